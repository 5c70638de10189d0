/*
 * Static helpers for the web clipping flow. They find pending clip requests in the local note
 * database, rewrite clip notes, and build ENML bodies for status, failure and login-required
 * notes. addClipRequests reads the note tables (personal and linked) together with their attribute
 * tables, and queues a ClipInfo for each note whose attributes mark this device. The update
 * methods write values back through the account's write helper, keyed by the note guid. Other
 * helpers check that the account's service host resolves, parse hosts, validate URLs and pick a
 * per-site user agent from a static map that is filled once when the class loads.
 */
package com.evernote.clipper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.Note;
import com.evernote.note.composer.GoogleDrive;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftEditNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSaveInterfaceBaseClass;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.richtext.EvernoteHtml;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.Utils;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.obnevio.everconnection.R;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ClipperUtil {

    public static final Logger LOGGER = Logger.getLogger("ClipperUtil");

    /**
     * Keys for clip metadata kept as note application data. addClipRequests reads the type, device
     * id and local uuid keys, and accountHasClipNotes looks only for the type key.
     */
    public static final String APP_DATA_ANDROID_CLIP_TYPE = "ANDROID_CLIP_TYPE";
    public static final String APP_DATA_ANDROID_CLIP_ATTEMPT = "ANDROID_CLIP_ATTEMPT";
    public static final String APP_DATA_ANDROID_CLIP_DEVICE_ID = "ANDROID_CLIP_DEVICE_ID";
    public static final String APP_DATA_ANDROID_CLIP_LOCAL_UUID = "APP_DATA_ANDROID_CLIP_LOCAL_UUID";
    public static final String APP_DATA_CLIP_SUCCESS = "comObnevioClipSuccess";

    public static final String APP_DATA_CLIPBOARD_WEBCLIP = "comObnevioClipboardWebclip";
    public static final String APP_DATA_CLIPBOARD_WEBCLIP_URL = "comObnevioClipboardWebclipUrl";

    /**
     * Placeholders in order are the icon hash, width, height, status text, link href and link
     * label; formatFailStatusNote fills them.
     */
    public static final String ENML_CLIP_FAIL_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            "<!DOCTYPE en-note SYSTEM \"http://xml.notes.example/pub/enml2.dtd\">" +
            "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">" +
            "<div style=\"text-align:center;\">" +
            "<en-media type=\"image/png\" hash=\"%s\" width=\"%d\" height=\"%d\"/><br/><br/>" +
            "<font color=\"#808080\">%s</font>" +
            "<font color=\"#808080\">可在桌面端使用<a href=\"https://www.notes.example/product/webclipper/\">剪藏插件</a>来保存</font>" +
            "<br /><br />" +
            "<font style=\"word-break: break-all;\">原文链接: <a href=\"%s\">%s</a></font>" +
            "</div></en-note>";

    /**
     * Placeholders are the icon hash, width, height and status text, filled by formatStatusNote.
     */
    public static final String ENML_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            "<!DOCTYPE en-note SYSTEM \"http://xml.notes.example/pub/enml2.dtd\">" +
            "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">" +
            "<div style=\"text-align:center;\">" +
            "<en-media type=\"image/png\" hash=\"%s\" width=\"%d\" height=\"%d\"/><br/><br/>" +
            "<font color=\"#808080\">%s</font>" +
            "</div></en-note>";

    /**
     * Milliseconds (20 seconds) that isInternetAvailable waits for the host lookup before treating
     * the network as unavailable.
     */
    public static final int INTERNET_LOOKUP_TIMEOUT = 20000;
    /**
     * Fallback returned by the one-argument getHostFromUrl when the string is not a parseable URL.
     */
    public static final String UNKNOWN_HOST = "unknown host";

    public static final String CLIP_CONTENT_ENML_FILE = "clip_content.enml";
    public static final String TEMP_CONTENT_ENML_FILENAME = "temp_content.enml";
    public static final String CLIP_IMAGE_URLS_FILE = "clip_image_urls.data";

    public static final String HIDE_CLIP_TAG = "?hide=true";
    public static final String HELP_PAGE = "/webclipper/android/";

    /**
     * The href placeholder comes before the label, so makeButton passes url first even though its
     * own parameters take the text first.
     */
    public static final String BUTTON = "<a style=\"text-decoration: none; color: #2dbe60; border: 1px solid #808080; padding: 10px 50px; border-radius: 5px;\" href=\"%s\">%s</a>";
    public static final String GREEN_COLOR_HEX = "#2dbe60";
    public static final String GREY_COLOR_HEX = "#808080";
    public static final String SRC = "src";
    /**
     * Placeholders are the message, the link href and the button label; updateLoginRequiredClip
     * fills them, and the link markup repeats the BUTTON styling.
     */
    public static final String LOGIN_REQUIRED_CLIP_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            "<!DOCTYPE en-note SYSTEM \"http://xml.notes.example/pub/enml2.dtd\">" +
            "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">" +
            "<div style=\"text-align:center;\">%s<br/><br/>" +
            "<a style=\"text-decoration: none; color: #2dbe60; border: 1px solid #808080; padding: 10px 50px; border-radius: 5px;\" href=\"%s\">%s</a>" +
            "</div></en-note>";

    public static final String GOOGLEBOT = "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 5X Build/MMB29P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.96 Mobile Safari/537.36 (compatible; Googlebot/2.1; +http://www.google.com/bot.html)";
    public static final String CHROME_OSX = "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 5 Build/M4B30Z) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.158 Mobile Safari/537.36";
    public static final String FIREFOX_OSX = "Mozilla/5.0 (Android 6.0.1; Mobile; rv:60.0) Gecko/60.0 Firefox/60.0";

    /**
     * Suffixes checked by isSourceImage; the match is case-sensitive, so ".PNG" or ".JPG" is not
     * recognised.
     */
    public static final String[] IMAGE_EXTENSIONS = new String[]{".png", ".pjpeg", ".gif", ".jpeg", ".jpg"};

    /**
     * Keys are matched by getRecommendedUserAgent as substrings of the whole url, not only of its
     * host.
     */
    public static final Map<String, String> USER_AGENT_MAPPING;

    // user agent to use per domain; a null value means no particular user agent
    static {
        USER_AGENT_MAPPING = new HashMap<>();
        USER_AGENT_MAPPING.put("forbes.com", GOOGLEBOT);
        USER_AGENT_MAPPING.put("zhihu.com", GOOGLEBOT);
        USER_AGENT_MAPPING.put("baidu.com", GOOGLEBOT);
        USER_AGENT_MAPPING.put("qingmang.me", CHROME_OSX);
        // Because this value is null, getRecommendedUserAgent returns null for matching urls
        // instead of falling back to the default agent.
        USER_AGENT_MAPPING.put("nikkei.com", null);
    }

    /**
     * Resolves the account's service host on a separate single-thread executor and waits at most
     * INTERNET_LOOKUP_TIMEOUT. It returns true only when an address came back, and the assertion
     * means it must be called off the UI thread.
     */
    public static boolean isInternetAvailable(AppAccount account) {
        Utils.assertNotUIThread();
        boolean ok = true;
        InetAddress address = null;

        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(new Callable<InetAddress>() {
                @Override
                public InetAddress call() throws Exception {
                    try {
                        // Any lookup error, such as an unknown host, is turned into null, so a
                        // failed resolution counts as offline rather than as an exception.
                        return InetAddress.getByName(account.info().getServiceHost());
                    } catch (Exception e) {
                        return null;
                    }
                }
            });
            // A timeout, interruption or execution failure throws here and is swallowed below;
            // address stays null and the method returns false.
            address = future.get(INTERNET_LOOKUP_TIMEOUT, TimeUnit.MILLISECONDS);
            future.cancel(true);
        } catch (Exception ignored) {

        }
        ok = !(address == null || address.toString().equals(""));

        return ok;
    }

    public static String makeButton(String buttonText, String url) {
        return String.format(ClipperUtil.BUTTON, url, buttonText);
    }

    public static String getHostFromUrl(String url) {
        return getHostFromUrl(url, UNKNOWN_HOST);
    }

    public static String getHostFromUrl(String url, String errorHost) {
        String host = errorHost;
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException ignored) {
        }
        return host;
    }

    /**
     * A null url gives false; otherwise the whole string must match the platform's web URL
     * pattern, not just contain a URL.
     */
    public static boolean isValidUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    public static String getAndroidId(ContentResolver resolver) {
        return Utils.getDeviceId();
    }

    /**
     * The url is HTML-escaped before it goes into the attribute, so "a.png?x=1&y=2" becomes
     * src="a.png?x=1&amp;y=2".
     */
    public static String imageUrlToEnml(String url) {
        return "<" + "img" + " " + SRC + "=" + "\"" + encodeText(url) + "\"" + "></" + "img" + ">";
    }

    /**
     * Passes null through instead of escaping it, so callers may hand in optional values.
     */
    private static String encodeText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * True if any note carries the clip-type attribute. The linked attribute table is queried only
     * when the personal one has no match, and whichever cursors were opened are closed in finally.
     */
    public static boolean accountHasClipNotes(AppAccount account) {
        Cursor cursor = null;
        Cursor linkedCursor = null;
        try {
            cursor = account.getQueryHelper().query(EvernoteContract.NoteAttributesData.CONTENT_URI,
                    new String[]{"key"},
                    "key=?", new String[]{APP_DATA_ANDROID_CLIP_TYPE}, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                linkedCursor = account.getQueryHelper().query(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI,
                        new String[]{"key"},
                        "key=?", new String[]{APP_DATA_ANDROID_CLIP_TYPE}, null);

                return linkedCursor != null && linkedCursor.getCount() > 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (linkedCursor != null) {
                linkedCursor.close();
            }
        }
    }


    /**
     * Personal requests are queued before linked ones, so a consumer polling the queue handles all
     * personal clips first.
     */
    public static Queue<ClipInfo> getRequests(AppAccount account, String contentClass) {
        Queue<ClipInfo> clipInfos = new LinkedList<>();

        ContentResolver resolver = Evernote.getEvernoteApplicationContext().getContentResolver();

        addClipRequests(account, contentClass, resolver, clipInfos, false);

        addClipRequests(account, contentClass, resolver, clipInfos, true);

        return clipInfos;
    }

    /**
     * Adds the clips of the given content class that were requested on this device to the queue
     */
    public static void addClipRequests(AppAccount account, String contentClass, ContentResolver resolver, Queue<ClipInfo> clipInfos, boolean linked) {
        Cursor cursor = null;

        // The linked variant reads different providers and adds the linked notebook guid column,
        // which ClipInfo.create receives; it stays null for personal notes.
        Uri notesUri = linked ? EvernoteContract.LinkedNotes.CONTENT_URI : EvernoteContract.Notes.CONTENT_URI_ACTIVE;
        Uri attrUri = linked ? EvernoteContract.LinkedNoteAttributesData.CONTENT_URI : EvernoteContract.NoteAttributesData.CONTENT_URI;

        String[] columns = linked ? new String[]{"guid", "title", "source_url", "linked_notebook_guid"}
                : new String[]{"guid", "title", "source_url"};

        try {
            cursor = account.getQueryHelper().query(notesUri,
                    columns,
                    "content_class=?", new String[]{contentClass}, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String noteGuid = null;

                    Cursor attrNoteCursor = null;
                    try {
                        // The guid is read first so that a later failure in this row can name the
                        // note in the log.
                        noteGuid = cursor.getString(cursor.getColumnIndex("guid"));
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        String sourceUrl = cursor.getString(cursor.getColumnIndex("source_url"));
                        String linkedNotebookGuid = linked ? cursor.getString(cursor.getColumnIndex("linked_notebook_guid")) : null;
                        String clipType = ClipInfo.ClipType.ARTICLE.getDbValue(); // article unless the note's attributes name another clip type
                        String clipLocalUUID = null;

                        // lookup the extra attributes
                        attrNoteCursor = account.getQueryHelper().query(attrUri,
                                new String[]{"key",
                                        "value"},
                                "guid=?",
                                new String[]{noteGuid}, null);

                        // collect all the attributes to see if we need them
                        if (attrNoteCursor != null && attrNoteCursor.moveToFirst()) {
                            boolean sameDevice = false;

                            do {
                                String key = attrNoteCursor.getString(attrNoteCursor.getColumnIndex("key"));
                                String value = attrNoteCursor.getString(attrNoteCursor.getColumnIndex("value"));

                                // The device match can come from any attribute row; once set,
                                // sameDevice stays true, so the order of the rows does not matter.
                                if (APP_DATA_ANDROID_CLIP_DEVICE_ID.equals(key) && getAndroidId(resolver).equals(value)) {
                                    sameDevice = true;
                                } else if (APP_DATA_ANDROID_CLIP_TYPE.equals(key)) {
                                    clipType = value;
                                } else if (APP_DATA_ANDROID_CLIP_LOCAL_UUID.equals(key)) {
                                    clipLocalUUID = value;
                                }
                            } while (attrNoteCursor.moveToNext());

                            // only requests made on this device that have a source url are queued
                            if (sameDevice && !TextUtil.isEmpty(sourceUrl)) {
                                clipInfos.add(ClipInfo.create(account, title, noteGuid, linkedNotebookGuid, clipType, sourceUrl, clipLocalUUID));
                            }
                        }

                    } catch (Exception ex) {
                        // A failure on one note is logged and the scan continues with the next
                        // note; the outer catch ends the scan but keeps everything already queued.
                        LOGGER.error("Error getting request for " + noteGuid + ". Moving on to next clip.", ex);
                    } finally {
                        if (attrNoteCursor != null) {
                            attrNoteCursor.close();
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LOGGER.error("Error getting requests:" + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets titleQuality to 3 for a real title, and to 0 when the title is null or equals the app's
     * untitled-note string. This keeps placeholder titles from counting as real ones.
     */
    public static void updateTitle(AppAccount account, ClipInfo clipInfo, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // only update titleQuality if we actually have a title
        if (title != null && !Evernote.getEvernoteApplicationContext().getString(R.string.untitled_note).equals(title)) {
            values.put("titleQuality", 3);
        } else {
            values.put("titleQuality", 0);
        }
        updateValuesOfNote(account, clipInfo, values);
    }

    public static void updateContentClass(AppAccount account, ClipInfo clipInfo, String contentClass) {
        ContentValues values = new ContentValues();
        values.put("content_class", contentClass);

        updateValuesOfNote(account, clipInfo, values);
    }

    /**
     * The target table follows clipInfo.isLinked, and only the row whose guid matches the clip's
     * note guid is updated.
     */
    public static void updateValuesOfNote(AppAccount account, ClipInfo clipInfo, ContentValues values) {
        Uri uri = clipInfo.isLinked() ? EvernoteContract.LinkedNotes.CONTENT_URI : EvernoteContract.Notes.CONTENT_URI_ACTIVE;
        account.getWriteHelper().update(uri, values, "guid=?", new String[]{clipInfo.getNoteGuid()});
    }

    /**
     * Turns an existing note into a login-required placeholder. It records a tracking event, opens
     * the note as a draft whose callbacks supply the new body and the clip type, and then
     * saveAndExit runs the save. Exceptions from the draft propagate to the caller.
     */
    public static void updateLoginRequiredClip(AppAccount account, Context context, String noteGuid, String notebookGuid, boolean isLinked, String sourceUrl) throws Exception {
        GATracker.trackWebClipperEvent("reclip_login", sourceUrl);
        DraftEditNote updateNote = new DraftEditNote(context, noteGuid, notebookGuid, isLinked, new DraftSaveInterfaceBaseClass() {

            @Override
            public Uri getSourceENMLUri() throws IOException {
                // The message and button label come from resources, and the source url is
                // HTML-escaped before it becomes the button href.
                String content = String.format(LOGIN_REQUIRED_CLIP_TEMPLATE,
                        context.getString(R.string.cant_clip_login_message),
                        encodeText(sourceUrl),
                        context.getString(R.string.view_original_article));

                // The body is written to a file in the unsaved-notes directory, and its file URI
                // is what the draft reads as the new content.
                File contentFile = new File(Global.file().getUnsavedNotesPath(), "clip_template.xml");
                FileUtils.saveToFile(contentFile.getAbsolutePath(), content);

                return Uri.fromFile(contentFile);
            }

            @Override
            public List<String> getTags() {
                return null;
            }

            @Override
            public void releaseNotelock() {
            }

            @Override
            public void setContentChanged(boolean contentChanged) {
                // Do nothing
            }

            @Override
            public boolean isContentChanged() {
                // Always reporting a change makes the save write the new body instead of skipping
                // it.
                return true;
            }

            @Override
            public String getSimpleRichTextContent() throws IOException {
                return null;
            }

            @Override
            public List<DraftResource> getResources() {
                return null;
            }

            @Override
            public Draft.ConflictResolution onConflictDetection(Note remoteNote) {
                return Draft.ConflictResolution.NO_RESPONSE;
            }

            @Override
            public void onMetaInfoChanged(MetaInfo metaInfo) {
                // Do nothing
            }

            @Override
            public void getMetaInfo(MetaInfo metaInfo) {
                // Marks the note with the LOGIN_REQUIRED clip type, which addClipRequests later
                // reads back as the clip's type.
                metaInfo.putAppDataMapValue(APP_DATA_ANDROID_CLIP_TYPE, ClipInfo.ClipType.LOGIN_REQUIRED.getDbValue());
            }

            @Override
            public boolean onSaveStart() {
                // Do nothing, just keep going
                return true;
            }
        }, account);
        updateNote.saveAndExit();
    }


    /**
     * The status text passes through replaceSpecialChars before formatting, and the icon hash goes
     * through SVGIconUtil.formatHash to fill the en-media tag.
     */
    public static String formatStatusNote(SVGIconUtil.Icon canIcon, String statusText) {
        statusText = EvernoteHtml.replaceSpecialChars(statusText);

        return String.format(ENML_TEMPLATE,
                SVGIconUtil.formatHash(canIcon.hash),
                canIcon.width, canIcon.height,
                statusText);
    }

    /**
     * The status text uses replaceSpecialChars, while the url and label are HTML-escaped
     * separately, because one fills the href and the other fills the link text.
     */
    public static String formatFailStatusNote(SVGIconUtil.Icon canIcon, String statusText, String url, String sourceLabel) {
        statusText = EvernoteHtml.replaceSpecialChars(statusText);
        return String.format(ENML_CLIP_FAIL_TEMPLATE,
                SVGIconUtil.formatHash(canIcon.hash),
                canIcon.width, canIcon.height,
                statusText,
                encodeText(url),
                encodeText(sourceLabel)
        );
    }

    /**
     * Links of some kinds, such as Google Drive links, are not clipped
     *
     * @return true if this url is of an excluded link type
     */
    @SuppressWarnings("RedundantIfStatement")
    public static boolean isExcludedLinkType(String url) {
        // The drive-link check is the only exclusion applied here.
        if (GoogleDrive.isDriveLink(url)) {
            return true;
        }
        return false;
    }

    @Nullable
    public static String getRecommendedUserAgent(String url) {
        // An empty or null url gets the default crawler agent.
        if (TextUtils.isEmpty(url)) {
            return GOOGLEBOT;
        }
        for (String re : USER_AGENT_MAPPING.keySet()) {
            if (url.contains(re)) {
                return USER_AGENT_MAPPING.get(re);
            }
        }
        return GOOGLEBOT;
    }


    /**
     * Plain suffix test: "photo.jpg" is true but "photo.jpg?w=200" is false, because the query
     * string comes after the extension.
     */
    public static boolean isSourceImage(String url) {
        for (String extension : IMAGE_EXTENSIONS) {
            if (url.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

}
