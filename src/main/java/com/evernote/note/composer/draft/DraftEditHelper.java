/*
 * Applies single edits to a stored note's draft, and rewrites image markup into en-note markup
 * with attached resources. Each instance method builds a DraftEditNote for the note and notebook
 * given to the constructor and hands it the mDraftInterface callback. It then applies one change
 * (an app-data value, an appended or replaced resource, or checklist states) and saves. The
 * callback copies any save error into mError, which the methods turn into an IOException. The
 * static helpers convert img tags to en-media tags backed by cached files, read resource rows from
 * the content provider, and run a resource swap for callers that hold only URIs.
 */
package com.evernote.note.composer.draft;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.edam.type.Note;
import com.evernote.enml.TagWriter;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.MaxNoteSizeReachedException;
import com.evernote.note.composer.NoteSizeRequiresUpgradeException;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.Global;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DraftEditHelper {

    public static final Logger LOGGER = Logger.getLogger(DraftEditHelper.class);
    public static final boolean DEBUG = false;

    public String mNoteGuid = null;
    public String mNotebookGuid = null;
    public boolean mIsLinked = false;
    public AppAccountInfo mAccountInfo = null;
    /**
     * Filled by the callback's onSaveFinish during a save; a non-empty value afterwards makes
     * appendResource, replaceResource and updateCheckBox throw IOException carrying it.
     */
    public String mError = null;
    public DraftEditNote mDraft = null;
    /**
     * Set after the first completed edit, so a later appendResource, replaceResource or
     * updateCheckBox on the same instance throws IOException before applying its change.
     */
    public boolean mIsDone = false;

    public static final String JPEG_MIME_TYPE = "image/jpeg";
    public static final String PNG_MIME_TYPE = "image/png";
    public static final String GIF_MIME_TYPE = "image/gif";
    public static final String PJPEG_MIME_TYPE = "image/pjpeg";
    /**
     * Written ahead of the converted body by replaceImgWithEnMedia, so the output starts with the
     * XML declaration and the en-note doctype.
     */
    public static final String ENML_DOC_PREFIX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">";
    /**
     * Handed to the draft as its resource list by the callback's getResources; nothing in this
     * class assigns it, so it stays null unless a caller sets it.
     */
    public ArrayList<DraftResource> mNewResList = null;

    public static final String PNG_EXTENSION = "png";
    public static final String GIF_EXTENSION = "gif";
    public static final String PJPEG_EXTENSION = "pjpeg";


    /**
     * Callback the draft consults while saving. It always allows the save and reports the content
     * as changed. It supplies mDraft.mContent as the body and mNewResList as the resources,
     * answers conflicts with NO_RESPONSE, and records the save's error message in mError.
     */
    public DraftSaveInterface mDraftInterface = new DraftSaveInterfaceBaseClass() {

        @Override
        public boolean onSaveStart() {
            return true;
        }

        @Override
        public boolean isContentChanged() {
            return true;
        }

        @Override
        public void setContentChanged(boolean isChanged) {
        }

        @Override
        public void getMetaInfo(MetaInfo info) {
        }

        @Override
        public void onMetaInfoChanged(MetaInfo info) {
        }

        @Override
        public Uri getSourceENMLUri() {
            return null;
        }

        @Override
        public String getSimpleRichTextContent() {
            if (mDraft.mContent != null) {
                return mDraft.mContent;
            }
            return null;
        }

        @Override
        public List<DraftResource> getResources() {
            return mNewResList != null ? mNewResList : null;
        }

        @Override
        public List<String> getTags() {
            return null;
        }

        @Override
        public Draft.ConflictResolution onConflictDetection(Note serverNote) {
            return Draft.ConflictResolution.NO_RESPONSE;
        }

        @Override
        public void onSaveFinish(String errMsg, String modifiedContent, boolean isSuccess) {
            // A null or empty errMsg overwrites any earlier error, so mError reflects only the
            // latest save.
            mError = errMsg;
        }

        @Override
        public void releaseNotelock() {
        }
    };

    public DraftEditHelper(String noteGuid, String notebookGuid, boolean isLnb, AppAccountInfo accountInfo) throws Exception {
        mNoteGuid = noteGuid;
        mNotebookGuid = notebookGuid;
        mIsLinked = isLnb;
        mAccountInfo = accountInfo;
    }

    /**
     * Stores one key/value pair in the draft's app-data map and saves; unlike the other edits it
     * neither checks mIsDone nor reports mError.
     */
    public void saveUpdates(Context context, String key, String value) throws Exception {
        mDraft = new DraftEditNote(context, mNoteGuid, mNotebookGuid, mIsLinked,
                0, mDraftInterface, mAccountInfo.getAccount());
        mDraft.getMetaInfo().putAppDataMapValue(key, value);
        mDraft.saveIntermediateInternal(context, true, true, false, null);
    }

    public void appendResource(Context context, DraftResource res, long required, boolean upgrade) throws Exception {
        LOGGER.debug("appendResource()::resource=" + res);

        mDraft = new DraftEditNote(context, mNoteGuid, mNotebookGuid, mIsLinked,
                1, mDraftInterface, mAccountInfo.getAccount());

        if (mIsDone) {
            throw new IOException();
        }
        // Runs before the append so an oversized resource throws before anything is written to the
        // draft.
        checkNoteSize(required, upgrade);
        mDraft.appendResource(context, res);
        mDraft.saveIntermediateInternal(context, true, true);
        mIsDone = true;
        // mError is set by onSaveFinish during the save above, so it can only be checked
        // afterwards.
        if (!TextUtils.isEmpty(mError)) {
            throw new IOException(mError);
        }
    }

    /**
     * @return new resUri.
     */
    public String replaceResource(Context context, DraftResource origRes, DraftResource newRes,
                                  AppAccountInfo accountInfo) throws Exception {
        LOGGER.debug("replaceResource()::origRes=" + origRes + "::destRes=" + newRes);

        mDraft = new DraftEditNote(context, mNoteGuid, mNotebookGuid, mIsLinked,
                1, mDraftInterface, mAccountInfo.getAccount());

        if (mIsDone) {
            throw new IOException();
        }
        String newUri = mDraft.replaceResource(context, origRes, newRes, accountInfo);
        mDraft.saveIntermediateInternal(context, true, true);
        mIsDone = true;

        if (!TextUtils.isEmpty(mError)) {
            throw new IOException(mError);
        }
        return newUri;
    }

    public void updateCheckBox(Context context, AppAccount account, int[] idIndex, boolean[] idValues,
            boolean conflictNote) throws Exception {
        LOGGER.debug("updateCheckBox() :: createConflictNote:" + conflictNote);
        HashMap<Integer, Boolean> map = new HashMap<>();
        // Pairs idIndex[i] with idValues[i], so idValues must be at least as long as idIndex; a
        // repeated index keeps the last value, e.g. indexes {2,2} with values {true,false} map 2
        // to false.
        for (int i = 0, size = idIndex.length; i < size; i++) {
            map.put(idIndex[i], idValues[i]);
        }
        mDraft = new DraftEditNote(context, mNoteGuid, mNotebookGuid, mIsLinked,
                1, mDraftInterface, mAccountInfo.getAccount());

        if (mIsDone) {
            throw new IOException();
        }
        mDraft.replaceChecklists(map);

        // On a conflict the changed checklists go to a copy of the draft saved as a new note, and
        // a sync is started, instead of saving over the current note.
        if (conflictNote) {
            DraftEditNote.copyDraftToNewNote(context, account, mNoteGuid, mNotebookGuid, mIsLinked);
            SyncService.startSync(context, null, "DraftEditHelper::updateCheckBox with conflict note");
        } else {
            mDraft.saveIntermediateInternal(context, true, true);
        }
        mIsDone = true;
        if (!TextUtils.isEmpty(mError)) {
            throw new IOException(mError);
        }
    }

    /**
     * Streams markup from reader to writer. Each img whose src has a non-empty cached file under
     * tempDirPath becomes a self-closed en-media tag, and one Attachment per such file is
     * returned. Other elements, attributes and text are copied through. On a parse or I/O failure
     * the error is logged and the resources gathered so far are returned, with the writer holding
     * partial output.
     */
    public static List<DraftResource> replaceImgWithEnMedia(Context context, Reader reader,
                                                        Writer writer, String tempDirPath) {
        ArrayList<DraftResource> resList = new ArrayList<>();

        LOGGER.debug("Start document parsing in replaceImgWithEnMedia");

        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(reader);
            TagWriter tagWriter = new TagWriter(writer);

            int event = xpp.getEventType();
            boolean skippingImgEndTag = false;
            // One digest is reused for every img in the document; urlToKey resets it before each
            // use.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Receives the start offset and the length of the current text within the parser's
            // buffer.
            int[] locators = new int[2];

            writer.append(ENML_DOC_PREFIX);
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tagName = xpp.getName();
                        boolean addEnMedia = false;
                        String mime = null, hash = null;
                        if ("img".equals(tagName.toLowerCase())) {
                            String src = xpp.getAttributeValue(null, "src");
                            if (src != null) {
                                // The cached copy of an image is named by the hex MD5 of its src
                                // URL, so the same URL always maps to the same file.
                                String key = urlToKey(src, md5);
                                String path = tempDirPath + "/" + key;

                                File file = new File(path);
                                if (file.isFile() && (file.length() > 0)) {

                                    // The type comes from the src suffix and defaults to JPEG:
                                    // 'a.png' gives PNG, 'b.gif' gives GIF, 'c.pjpeg' gives PJPEG,
                                    // while 'd.jpg' or a URL ending in a query string stays JPEG.
                                    mime = JPEG_MIME_TYPE;
                                    if (src.endsWith(PNG_EXTENSION)) {
                                        mime = PNG_MIME_TYPE;
                                    } else if (src.endsWith(GIF_EXTENSION)) {
                                        mime = GIF_MIME_TYPE;
                                    } else if (src.endsWith(PJPEG_EXTENSION)) {
                                        mime = PJPEG_MIME_TYPE;
                                    }

                                    DraftResource res = new Attachment(context, Uri.fromFile(file), 4,
                                            key, mime, file.length(), null, null);
                                    // The en-media tag carries this hash, which ties the tag to
                                    // the attachment added to resList.
                                    hash = res.hashString();
                                    resList.add(res);
                                    addEnMedia = true;
                                }
                            }
                        }

                        if (addEnMedia) {
                            writeEnMediaStartTag(tagWriter, hash, mime);
                            tagWriter.closeEmptyTag();
                        } else if (!xpp.isEmptyElementTag()) {
                            skippingImgEndTag = false;
                            writeStartTag(tagWriter, xpp);
                        } else {
                            // XmlPullParser reports a self-closed element as a start event
                            // followed by an end event. writeEmptyTag already closes the element
                            // here, and this flag makes the following END_TAG be skipped so it is
                            // not closed twice.
                            skippingImgEndTag = true;
                            writeEmptyTag(tagWriter, xpp);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // getTextCharacters returns the parser's own buffer, which can hold more
                        // than this text, so only the window given by locators is copied.
                        char[] array = xpp.getTextCharacters(locators);
                        tagWriter.text(new String(array, locators[0], locators[1]));
                        break;
                    case XmlPullParser.END_TAG:
                        // End tags named img are never written, because replaced images were
                        // already closed as empty en-media tags.
                        if (!skippingImgEndTag && !"img".equals(xpp.getName())) {
                            tagWriter.closeTag(xpp.getName());
                        }
                        // Cleared so that only the end event directly after an empty element is
                        // skipped.
                        skippingImgEndTag = false;
                }
                event = xpp.next();
            }
            LOGGER.debug("End document parsing in generateEnmlWithResources");
        } catch (XmlPullParserException | IOException e) {
            LOGGER.error("Failed to parse enml: ", e);
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("Failed to replaceImgWithEnMedia:" + e);
        }
        return resList;
    }

    /**
     * Writes the element name and its attributes, then closes it as an empty element.
     */
    public static void writeEmptyTag(TagWriter tagWriter, XmlPullParser xpp)
            throws IOException, XmlPullParserException {
        writeTagBody(tagWriter, xpp);
        tagWriter.closeEmptyTag();
    }

    /**
     * Ends the start tag with '>' so that child content and a later closeTag can follow.
     */
    public static void writeStartTag(TagWriter tagWriter, XmlPullParser xpp)
            throws IOException, XmlPullParserException {
        writeTagBody(tagWriter, xpp);
        tagWriter.append('>');
    }

    public static void writeTagBody(TagWriter tagWriter, XmlPullParser xpp)
            throws IOException, XmlPullParserException {
        tagWriter.openStartTag(xpp.getName());
        int numAttributes = xpp.getAttributeCount();
        for (int i = 0; i < numAttributes; ++i) {
            tagWriter.attribute(xpp.getAttributeName(i), xpp.getAttributeValue(i));
        }
    }

    /**
     * Leaves the tag open; the caller closes it, here with closeEmptyTag.
     */
    public static void writeEnMediaStartTag(TagWriter tagWriter, String hash, String mime)
            throws IOException {
        tagWriter.openStartTag("en-media");
        tagWriter.attribute("type", mime);
        tagWriter.attribute("hash", hash);
    }

    /**
     * Resets the shared digest so no earlier partial update mixes into this hash, then returns the
     * hex form of the MD5 of the URL's bytes.
     */
    public static String urlToKey(String url, MessageDigest md5) throws NoSuchAlgorithmException {
        md5.reset();
        byte[] bytes = EDAMUtil.stringToBytes(url);
        bytes = md5.digest(bytes);
        return EDAMUtil.bytesToHex(bytes, false);
    }

    /**
     * throws exception if the note would exceed the maximum note size
     */
    public void checkNoteSize(long required, boolean upgrade) throws Exception {
        // A non-positive requirement skips the check entirely, even when the draft is already over
        // the limit.
        if (required <= 0) {
            return;
        }
        long size = mDraft.getTotalResourceSizeInDraft();
        long maxSize = mAccountInfo.getNoteSizeMax();
        String errStr = "current notesize:" + size + " required:" + (size + required) +
                " maxAllowed:" + maxSize + " isUpgradeable:" + upgrade;
        // Example: 900 already in the draft, 200 required and a limit of 1000 give 1100 > 1000, so
        // the check throws. The upgrade flag chooses NoteSizeRequiresUpgradeException over
        // MaxNoteSizeReachedException.
        if (maxSize < size + required) {
            if (upgrade) {
                throw new NoteSizeRequiresUpgradeException(errStr);
            } else {
                throw new MaxNoteSizeReachedException(errStr);
            }
        }
    }

    /**
     * Builds a DraftResource for destUri. If the type segment contains "resources", it reads hash,
     * mime and length from the linked or personal resources table; otherwise it takes the hash
     * from the URI itself and leaves mime null and length 0.
     */
    public static DraftResource fetchResourceFromDB(Uri destUri, boolean isLinked, Context context) throws Exception {
        String type;
        String hash;
        int accountId = EvernoteContract.getUserIdFromUri(destUri);
        // When getUserIdFromUri returns -1, the type and hash are the first two path segments;
        // otherwise they follow two leading segments, at indexes 2 and 3.
        if (accountId == -1) {
            type = destUri.getPathSegments().get(0);
            hash = destUri.getPathSegments().get(1);
        } else {
            type = destUri.getPathSegments().get(2);
            hash = destUri.getPathSegments().get(3);
        }

        Cursor c = null;
        String mime = null;
        byte[] key = null;
        long length = 0;
        try {
            Uri uri = null;
            if (isLinked) {
                uri = EvernoteContract.LinkedResources.CONTENT_URI.buildUpon().appendPath(hash).build();
            } else {
                uri = EvernoteContract.Resources.CONTENT_URI.buildUpon().appendPath(hash).build();
            }
            // If no account exists for accountId, no query runs, so key stays null and a
            // resources-type URI ends in IOException.
            AppAccount account = Global.accountManager().getAccount(accountId);
            if (type.contains("resources")) {
                LOGGER.debug("processing old style resources uri");
                c = (account == null) ? null : account.getQueryHelper().query(uri, new String[]{"hash", "mime", "length"},
                        null, null, null);
                if (c != null && c.moveToFirst()) {
                    key = c.getBlob(0);
                    mime = c.getString(1);
                    length = c.getLong(2);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // A resources-type URI with no matching row fails here; any other URI takes its key from
        // the hex text in path segment 3.
        if ((key == null) && type.contains("resources")) {
            throw new IOException();
        } else if (key == null) {
            String s = destUri.getPathSegments().get(3);
            LOGGER.debug("pulling hash from uri - got: " + s);
            key = EDAMUtil.hexToBytes(s);
        }

        DraftResource newRes = new DraftResource(destUri, key, mime);
        newRes.mLength = length;

        return newRes;
    }

    /**
     * Looks up the row whose guid column equals the hash argument in the linked or personal table.
     * Its URI is then pointed at the data URI built from the account, the linked flag, the note
     * guid and the hash. Returns null when no row matches, and the cursor is closed in finally
     * even on an exception.
     */
    public static DraftResource getResource(AppAccount account, String hash, boolean isLinked) {
        DraftResource resource = null;
        Cursor c = null;
        try {
            if (isLinked) {
                c = account.getQueryHelper().query(
                        EvernoteContract.LinkedResources.CONTENT_URI, null, "guid=?",
                        new String[]{hash}, null);
            } else {
                c = account.getQueryHelper().query(
                        EvernoteContract.Resources.CONTENT_URI, null, "guid=?", new String[]{hash}, null);
            }
            if (c != null && c.moveToFirst()) {
                resource = new DraftResource(c, isLinked);
                Uri uri = EvernoteContract.ResourceDataUris.data(account.getUserId(), isLinked, resource.mNoteGuid, resource.hashString());
                resource.setUri(uri);
            }
            return resource;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * @return new resUri.
     */
    public static String replaceResource(String noteguid, String lnbId, Uri srcUri,
                                         Uri resultUri, boolean isLinked, Activity activity,
                                         AppAccountInfo accountInfo) throws Exception {
        // Resolves srcUri to the original resource the same way fetchResourceFromDB does and wraps
        // resultUri as a resource with no hash or mime. The swap then runs through a fresh helper,
        // whose mIsDone flag starts false.
        LOGGER.debug("replaceResource()::noteGuid=" + noteguid + "::srcUri=" + srcUri + "::resultUri=" + resultUri);
        String type;
        String hash;
        int accountId = EvernoteContract.getUserIdFromUri(srcUri);
        if (accountId == -1) {
            type = srcUri.getPathSegments().get(0);
            hash = srcUri.getPathSegments().get(1);
        } else {
            type = srcUri.getPathSegments().get(2);
            hash = srcUri.getPathSegments().get(3);
        }
        Cursor c = null;
        String mime = null;
        byte[] key = null;
        long length = 0;
        try {
            Uri uri;
            if (isLinked) {
                uri = EvernoteContract.LinkedResources.CONTENT_URI.buildUpon().appendPath(hash).build();
            } else {
                uri = EvernoteContract.Resources.CONTENT_URI.buildUpon().appendPath(hash).build();
            }
            AppAccount account = Global.accountManager().getAccount(accountId);
            if (type.contains("resources")) {
                LOGGER.debug("processing old style resources uri");
                c = (account == null) ? null : account.getQueryHelper().query(uri, new String[]{"hash", "mime", "length"},
                        null, null, null);
                if (c != null && c.moveToFirst()) {
                    key = c.getBlob(0);
                    mime = c.getString(1);
                    length = c.getLong(2);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (key == null && type.contains("resources")) {
            throw new IOException();
        }
        if (key == null) {
            String s = srcUri.getPathSegments().get(3);
            LOGGER.debug("pulling hash from uri - got: " + s);
            key = EDAMUtil.hexToBytes(s);
        }
        DraftResource origRes = new DraftResource(srcUri, key, mime);
        origRes.mLength = length;
        DraftResource newRes = new DraftResource(resultUri, null, null);
        String newResourceUri = new DraftEditHelper(noteguid, lnbId, isLinked, accountInfo).replaceResource(activity, origRes, newRes, accountInfo);
        LOGGER.debug("swap resource - got a newResourceUri: " + newResourceUri);
        return newResourceUri;
    }
}
