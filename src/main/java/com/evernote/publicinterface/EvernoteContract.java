package com.evernote.publicinterface;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.client.AppAccount;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.util.Global;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;

public class EvernoteContract {
    /**
     * Authority for the provider. AUTHORITY_URI on the next line repeats the same text as a
     * literal instead of being built from this constant, and getUserIdFromUri and prependUserId
     * also compare against that literal, so changing the authority means changing all four places.
     */
    public static final String AUTHORITY = "com.obnevio.everconnection.yinxiangprovider";
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.obnevio.everconnection.yinxiangprovider");
    /**
     * Arrays.asList gives a fixed-size list backed by an array, so add or remove throws
     * UnsupportedOperationException. Entries mix bare top-level types ("image", "video") with full
     * types such as "application/pdf", and the list itself does no prefix matching.
     */
    public static final List<String> DOWNLOADABLE_THUMBNAIL_MIME_TYPES = Arrays.asList("image", "application/pdf", "application/vnd.evernote.ink", "video");
    public static final Uri EVERNOTE_SCHEME_URI = Uri.parse("evernote://");
    /**
     * First path segment of every per-user URI: buildFromUserUri writes it, getUserIdFromUri
     * requires it, and the user id always follows it as the second segment.
     */
    public static final String PATH_SEGMENT_USER = "user";
    public static final String PERMISSION = "com.obnevio.everconnection.permission.APP_EVENT";
    public static final Uri OBNEVIO_SCHEME_URI = Uri.parse("everconnection://");
    /**
     * Four capture groups, each a run of characters other than "/", separated by single slashes;
     * for "a/b/c/d" groups 1 to 4 are a, b, c and d. The pattern has no anchors, so Matcher.find
     * can match four segments inside a longer path, while matches needs the whole input to be
     * exactly four segments.
     */
    public static final String SHARE_NOTEBOOK_LINK_PATTERN = "([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)";

    /**
     * CLASS retention keeps the annotation in class files but not at run time, so reflection
     * cannot see it; it declares no elements.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface LoginStatus {
    }

    public static Uri.Builder buildFromUserUri(int userId) {
        return AUTHORITY_URI.buildUpon().appendPath(PATH_SEGMENT_USER).appendPath(String.valueOf(Math.abs(userId)));
    }

    /**
     * linked chooses linked or personal notes, and inactive chooses the inactive variant.
     * (false,false) gives Notes.CONTENT_URI_ACTIVE ("notes"); (true,false) gives "notes/inactive";
     * (false,true) gives LinkedNotes.CONTENT_URI ("linkednotes"); (true,true) gives
     * "linkednotes/inactive". The active personal case returns "notes", not Notes.CONTENT_URI
     * ("allnotes").
     */
    public static Uri getBaseNoteUri(boolean inactive, boolean linked) {
        return linked ? inactive ? LinkedNotes.CONTENT_URI_INACTIVE : LinkedNotes.CONTENT_URI : inactive ? Notes.CONTENT_URI_INACTIVE : Notes.CONTENT_URI_ACTIVE;
    }

    /**
     * Appends to the caller's builder and returns it, so the builder passed in is changed and
     * should not be reused. Precedence is forContentClass, then fitToScreen, then the plain html
     * form. highlight is appended only when withHighlight is true, and it is ignored entirely when
     * forContentClass is set.
     */
    public static Uri getHtmlUriInternal(Uri.Builder builder, String highlight, boolean withHighlight, boolean fitToScreen, boolean forContentClass) {
        if (forContentClass) {
            // Produces ".../html/contentclass" whatever withHighlight, fitToScreen and highlight are.
            return builder.appendPath("html").appendPath("contentclass").build();
        }
        if (fitToScreen) {
            // The "scale" branch replaces "html" rather than adding to it. With builder
            // ".../user/5/notes/abc/content", withHighlight true and highlight "x", the result is
            // ".../user/5/notes/abc/content/scale/x".
            Uri.Builder scaleBuilder = builder.appendPath("scale");
            // appendPath encodes highlight as one segment, so a value such as "a b/c" becomes
            // a%20b%2Fc rather than two segments.
            if (withHighlight) {
                scaleBuilder.appendPath(highlight);
            }
            return scaleBuilder.build();
        }
        // The same example with fitToScreen and forContentClass false gives ".../content/html/x".
        // With withHighlight also false it ends at ".../content/html".
        Uri.Builder htmlBuilder = builder.appendPath("html");
        if (withHighlight) {
            htmlBuilder.appendPath(highlight);
        }
        return htmlBuilder.build();
    }

    public static int getUserIdFromUri(Uri uri) {
        if (uri == null) {
            return -1;
        }
        // The scheme comparison is exact and case-sensitive, so a URI written with an upper-case
        // scheme returns -1.
        if (!"content".equals(uri.getScheme())) {
            return -1;
        }
        if (!"com.obnevio.everconnection.yinxiangprovider".equals(uri.getAuthority())) {
            return -1;
        }
        // getPathSegments returns decoded segments, so an encoded id such as "%35" is seen as "5"
        // by the parse below.
        List<String> pathSegments = uri.getPathSegments();
        // A path of just "user" has one segment and is rejected here, before get(1) could throw.
        if (pathSegments.size() < 2) {
            return -1;
        }
        if (!PATH_SEGMENT_USER.equals(pathSegments.get(0))) {
            return -1;
        }
        try {
            return Integer.parseInt(pathSegments.get(1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static Uri prependUserId(Uri uri, int userId) {
        if (!uriHasUserId(uri) && "com.obnevio.everconnection.yinxiangprovider".equals(uri.getAuthority())) {
            Uri.Builder builder = buildFromUserUri(userId);
            // Segments arrive decoded and appendPath encodes them again, so an escaped slash
            // inside one segment stays inside that segment.
            for (String segment : uri.getPathSegments()) {
                builder.appendPath(segment);
            }
            uri = builder.build();
        }
        return uri;
    }

    /**
     * Inverse of prependUserId: drops the first two segments and copies the rest onto
     * AUTHORITY_URI, so user/5/notes/abc becomes notes/abc and a bare user/5 becomes the authority
     * URI itself. Query and fragment are not carried over. A URI without a parseable id, including
     * null, is returned unchanged.
     */
    public static Uri stripUserIdFromUri(Uri uri) {
        if (!uriHasUserId(uri)) {
            return uri;
        }
        List<String> pathSegments = uri.getPathSegments();
        Uri.Builder builder = AUTHORITY_URI.buildUpon();
        // Starting at index 2 skips "user" and the id; the remaining segments keep their order.
        for (int i = 2; i < pathSegments.size(); i++) {
            builder.appendPath(pathSegments.get(i));
        }
        return builder.build();
    }

    /**
     * True only when getUserIdFromUri finds a parseable id other than -1, so a path whose id is
     * literally -1 counts as having none.
     */
    public static boolean uriHasUserId(Uri uri) {
        return getUserIdFromUri(uri) != -1;
    }

    /**
     * Action strings for announcement download broadcasts; BROADCAST_EXTRA_NEW_SINCE_LAST_LAUNCH
     * is an extra key, not an action.
     */
    public static class AnnouncementsBroadcasts {
        public static final String BROADCAST_ACTION_NETWORK_ERROR_DOWNLOADING_ANNOUNCEMENTS = "com.obnevio.everconnection.action.ANNOUNCEMENTS_DOWNLOAD_NETWORK_ERROR";
        public static final String BROADCAST_ACTION_NEW_ANNOUNCEMENTS = "com.obnevio.everconnection.action.NEW_ANNOUNCEMENTS";
        public static final String BROADCAST_ACTION_NEW_ANNOUNCEMENT_THUMBNAILS = "com.obnevio.everconnection.action.NEW_ANNOUNCEMENTS_THUMBNAILS";
        public static final String BROADCAST_ACTION_NEW_COUNT_CHANGE = "com.obnevio.everconnection.action.ANNOUNCEMENTS_NEW_COUNT_CHANGE";
        public static final String BROADCAST_ACTION_START_DOWNLOADING_ANNOUNCEMENTS = "com.obnevio.everconnection.action.ANNOUNCEMENTS_START_DOWNLOAD";
        public static final String BROADCAST_ACTION_STOP_DOWNLOADING_ANNOUNCEMENTS = "com.obnevio.everconnection.action.ANNOUNCEMENTS_STOP_DOWNLOAD";
        public static final String BROADCAST_EXTRA_NEW_SINCE_LAST_LAUNCH = "ExtraNewSinceLastLaunch";
    }

    /**
     * Per-user resource URI builders; each starts from buildFromUserUri, so every path begins
     * user/<abs(userId)>.
     */
    public static class ResourceDataUris {
        /**
         * Gives user/<id>/resources/<resourceGuid>, or user/<id>/linkedresources/<resourceGuid>
         * when isLinked is true; appendPath escapes the guid as one segment.
         */
        public static Uri data(int userId, boolean isLinked, String resourceGuid) {
            return EvernoteContract.buildFromUserUri(userId).appendPath(isLinked ? LinkedResources.ROOT_SEGMENT : "resources").appendPath(resourceGuid).build();
        }

        /**
         * The three-argument data path plus a trailing "inkpng" segment, for example
         * user/5/resources/r1/inkpng.
         */
        public static Uri ink(int userId, boolean isLinked, String resourceGuid) {
            return EvernoteContract.buildFromUserUri(userId).appendPath(isLinked ? LinkedResources.ROOT_SEGMENT : "resources").appendPath(resourceGuid).appendPath("inkpng").build();
        }

        /**
         * Rooted at the note rather than at resources:
         * user/5/notes/<noteGuid>/resources_recodata/<resourceHash>, or under linkednotes when isLinked is true.
         */
        public static Uri reco(int userId, boolean isLinked, String noteGuid, String resourceHash) {
            return EvernoteContract.buildFromUserUri(userId).appendPath(isLinked ? LinkedNotes.ROOT_SEGMENT : "notes").appendPath(noteGuid).appendPath("resources_recodata").appendPath(resourceHash).build();
        }

        /**
         * Overload that includes a note segment: user/5/notes/<noteGuid>/resources/<resourceHash>. Here isLinked
         * switches the note root, not the resource root as in the three-argument data.
         */
        public static Uri data(int userId, boolean isLinked, String noteGuid, String resourceHash) {
            return EvernoteContract.buildFromUserUri(userId).appendPath(isLinked ? LinkedNotes.ROOT_SEGMENT : "notes").appendPath(noteGuid).appendPath("resources").appendPath(resourceHash).build();
        }
    }

    /**
     * Broadcast action strings. Receivers match on the exact value, so the value, not the constant
     * name, must stay stable; ACTION_LOGOUT_DONE and ACTION_LOGOUT_DONE_LEGACY differ only by the
     * ".V2" suffix.
     */
    public static final class BroadcastActions {
        public static final String ACTION_AFTER_GET_WECHAT_CODE = "com.obnevio.everconnection.action.ACTION_AFTER_GET_WECHAT_CODE";
        public static final String ACTION_APP_STARTED = "com.obnevio.everconnection.action.APP_STARTED";
        public static final String ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED = "com.obnevio.everconnection.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED";
        public static final String ACTION_BUY_TIMES_SUCCESS = "com.obnevio.everconnection.action.BUY_TIMES_SUCCESS";
        public static final String ACTION_CHUNK_DONE = "com.obnevio.everconnection.action.CHUNK_DONE";
        public static final String ACTION_CHUNK_STARTED = "com.obnevio.everconnection.action.CHUNK_STARTED";
        public static final String ACTION_CONTENT_DONE = "com.obnevio.everconnection.action.CONTENT_DONE";
        public static final String ACTION_CORRUPTION_CLEARED = "com.obnevio.everconnection.action.CORRUPTION_CLEARED";
        public static final String ACTION_DELAYED_NOTIFICATION = "com.obnevio.everconnection.action.ACTION_DELAYED_NOTIFICATION";
        public static final String ACTION_DISMISS_UPLOAD_NOTIFICATIONS = "com.obnevio.everconnection.action.ACTION_DISMISS_UPLOAD_NOTIFICATIONS";
        public static final String ACTION_EMPTY_TRASH = "com.obnevio.everconnection.action.ACTION_EMPTY_TRASH";
        public static final String ACTION_LINKED_NOTEBOOK_ADDED = "com.obnevio.everconnection.action.ACTION_LINKED_NOTEBOOK_ADDED";
        public static final String ACTION_LOGIN_RESULT = "com.obnevio.everconnection.action.LOGIN_RESULT";
        public static final String ACTION_LOGOUT_DONE = "com.obnevio.everconnection.action.LOGOUT_DONE.V2";
        public static final String ACTION_LOGOUT_DONE_LEGACY = "com.obnevio.everconnection.action.LOGOUT_DONE";
        public static final String ACTION_LOG_OUT = "com.obnevio.everconnection.action.LOG_OUT";
        public static final String ACTION_MARKET_ENABLED = "com.obnevio.everconnection.action.ACTION_MARKET_ENABLED";
        public static final String ACTION_MESSAGE_SENDING_FAILED = "com.obnevio.everconnection.action.MESSAGE_SENDING_FAILED";
        public static final String ACTION_MESSAGE_SEND_STARTED = "com.obnevio.everconnection.action.MESSAGE_SEND_STARTED";
        public static final String ACTION_MESSAGE_SYNC_DONE = "com.obnevio.everconnection.action.MESSAGE_SYNC_DONE";
        public static final String ACTION_METADATA_DONE = "com.obnevio.everconnection.action.METADATA_DONE";
        public static final String ACTION_NOTEBOOK_DELETED = "com.obnevio.everconnection.action.NOTEBOOK_DELETED";
        public static final String ACTION_NOTEBOOK_LOCAL_DELETED = "com.obnevio.everconnection.action.NOTEBOOK_LOCAL_DELETED";
        public static final String ACTION_NOTEBOOK_LOCAL_UPDATED = "com.obnevio.everconnection.action.NOTEBOOK_LOCAL_UPDATED";
        public static final String ACTION_NOTEBOOK_RENAMED = "com.obnevio.everconnection.action.NOTEBOOK_RENAMED";
        public static final String ACTION_NOTEBOOK_UPDATED = "com.obnevio.everconnection.action.NOTEBOOK_UPDATED";
        public static final String ACTION_NOTEBOOK_UPLOADED = "com.obnevio.everconnection.action.NOTEBOOK_UPLOADED";
        public static final String ACTION_NOTE_DELETED = "com.obnevio.everconnection.action.NOTE_DELETED";
        public static final String ACTION_NOTE_TO_PDF = "com.obnevio.everconnection.action.NOTE_TO_PDF";
        public static final String ACTION_NOTE_TO_TXT = "com.obnevio.everconnection.action.NOTE_TO_TXT";
        /**
         * The value ends in lower-case "voice", and the next one in "voice_choosed"; intent action
         * matching is case-sensitive.
         */
        public static final String ACTION_NOTE_TO_VOICE = "com.obnevio.everconnection.action.NOTE_TO_voice";
        public static final String ACTION_NOTE_TO_VOICE_CHOOSED = "com.obnevio.everconnection.action.NOTE_TO_voice_choosed";
        /**
         * Name and value do not line up with the next constant: this one carries the "_INTERNAL"
         * string, while ACTION_NOTE_UPDATED_3RD_PARTY carries the plain NOTE_UPDATED string.
         */
        public static final String ACTION_NOTE_UPDATED = "com.obnevio.everconnection.action.NOTE_UPDATED_INTERNAL";
        public static final String ACTION_NOTE_UPDATED_3RD_PARTY = "com.obnevio.everconnection.action.NOTE_UPDATED";
        public static final String ACTION_NOTE_UPLOADED = "com.obnevio.everconnection.action.NOTE_UPLOADED";
        public static final String ACTION_PINLOCK_STATE_CHANGE = "com.obnevio.everconnection.action.ACTION_PINLOCK_STATE_CHANGE";
        public static final String ACTION_PIN_SHOW_WIDGET_CHANGED = "com.obnevio.everconnection.action.ACTION_PIN_SHOW_WIDGET_CHANGED";
        public static final String ACTION_PLACE_DONE = "com.obnevio.everconnection.action.PLACE_DONE";
        public static final String ACTION_PLAYSTORE_INSTALL_REFERRER = "com.obnevio.everconnection.action.INSTALL_REFERRER";
        public static final String ACTION_PROMO_DISABLED = "com.obnevio.everconnection.action.ACTION_PROMO_DISABLED";
        public static final String ACTION_PROMO_ENABLED = "com.obnevio.everconnection.action.ACTION_PROMO_ENABLED";
        public static final String ACTION_PURCHASE_STATE_CHANGED = "com.obnevio.everconnection.action.ACTION_PURCHASE_STATE_CHANGED";
        public static final String ACTION_QUOTA_STATUS = "com.obnevio.everconnection.action.QUOTA_STATUS";
        public static final String ACTION_RECENT_NOTES_CHANGED = "com.obnevio.everconnection.action.ACTION_RECENT_NOTES_CHANGED";
        public static final String ACTION_RECO_DONE = "com.obnevio.everconnection.action.RECO_DONE";
        public static final String ACTION_REFRESH_HOMEFRAGMENT = "com.obnevio.everconnection.action.REFRESH_HOMEFRAGMENT";
        public static final String ACTION_REMINDER_DUE = "com.obnevio.everconnection.action.REMINDER_DUE";
        public static final String ACTION_REMINDER_UPDATED = "com.obnevio.everconnection.action.REMINDER_UPDATED";
        public static final String ACTION_REMINDER_VIEW_ORDER_CHANGED = "com.obnevio.everconnection.action.REMINDER_VIEW_ORDER_CHANGED";
        public static final String ACTION_RESOURCE_DONE = "com.obnevio.everconnection.action.RESOURCE_DONE";
        public static final String ACTION_RESOURCE_UPDATED = "com.obnevio.everconnection.action.ACTION_RESOURCE_UPDATED";
        public static final String ACTION_RESOURCE_UPLOADED = "com.obnevio.everconnection.action.ACTION_RESOURCE_UPLOADED";
        public static final String ACTION_RESOURCE_UPLOADING = "com.obnevio.everconnection.action.ACTION_RESOURCE_UPLOADING";
        public static final String ACTION_SAVE_NOTE_DONE = "com.obnevio.everconnection.action.SAVE_NOTE_DONE";
        public static final String ACTION_SEARCH_RESULT_RECEIVED = "com.obnevio.everconnection.action.SEARCH_RESULT_RECEIVED";
        public static final String ACTION_SEARCH_SUGGESTIONS_RECEIVED = "com.obnevio.everconnection.action.SEARCH_SUGGESTIONS_RECEIVED";
        public static final String ACTION_SERVICE_LEVEL_CHANGED = "com.obnevio.everconnection.action.ACTION_SERVICE_LEVEL_CHANGED";
        public static final String ACTION_SHORTCUTS_UPDATED = "com.obnevio.everconnection.action.SHORTCUTS_UPDATED";
        public static final String ACTION_SNIPPET_UPDATED = "com.obnevio.everconnection.action.ACTION_SNIPPET_UPDATED";
        public static final String ACTION_SSO_STATE_UPDATED = "com.obnevio.everconnection.action.ACTION_SSO_STATE_UPDATED";
        public static final String ACTION_START_TRANS_VOICE = "com.obnevio.everconnection.action.START_TRANS_VOICE";
        public static final String ACTION_SUBSCRIPTIONS_UPDATED = "com.obnevio.everconnection.action.SUBSCRIPTIONS_UPDATED";
        public static final String ACTION_SYNC_CANCELLED = "com.obnevio.everconnection.action.SYNC_CANCELLED";
        public static final String ACTION_SYNC_DONE = "com.obnevio.everconnection.action.SYNC_DONE";
        public static final String ACTION_SYNC_ERROR = "com.obnevio.everconnection.action.SYNC_ERROR";
        public static final String ACTION_SYNC_STARTED = "com.obnevio.everconnection.action.SYNC_STARTED";
        public static final String ACTION_TAG_DELETED = "com.obnevio.everconnection.action.TAG_DELETED";
        public static final String ACTION_TAG_RENAME_DONE = "com.obnevio.everconnection.action.ACTION_TAG_RENAME_DONE";
        public static final String ACTION_TAG_UPLOADED = "com.obnevio.everconnection.action.TAG_UPLOADED";
        public static final String ACTION_TASK_REMINDER_DUE = "com.obnevio.everconnection.action.TASK_REMINDER_DUE";
        public static final String ACTION_THREAD_STATE_UPDATED = "com.obnevio.everconnection.action.THREAD_STATE_UPDATED";
        public static final String ACTION_THUMBNAIL_DONE = "com.obnevio.everconnection.action.THUMBNAIL_DONE";
        public static final String ACTION_UPLOAD_FAILED_EXCEEDED_STORAGE = "com.obnevio.everconnection.action.ACTION_UPLOAD_FAILED_EXCEEDED_STORAGE";
        public static final String ACTION_USER_INFO_SYNC = "com.obnevio.everconnection.action.USER_INFO_SYNC";
        public static final String ACTION_USER_SYNC = "com.obnevio.everconnection.action.USER_SYNC";
        public static final String ACTION_WIDGET_APP_INSTALLED = "com.obnevio.everconnection.action.ACTION_WIDGET_APP_INSTALLED";
        public static final String ACTION_WIDGET_PINNED = "com.obnevio.everconnection.action.ACTION_WIDGET_PINNED";
        /**
         * Uses a different prefix from every other action in this class, so a filter built on the
         * shared prefix does not catch it.
         */
        public static final String ACTION_WIDGET_STATUS_NOTIFICATION = "com.evernote.widget.STATUS_NOTIFICATION";
        public static final String ACTION_WORKSPACE_UPLOADED = "com.obnevio.everconnection.action.WORKSPACE_UPLOADED";
        public static final String DB_CORRUPTED = "com.obnevio.everconnection.action.DB_CORRUPTED";
        public static final String DB_OPEN_CREATION_FAILED = "com.obnevio.everconnection.action.DB_OPEN_CREATION_FAILED";
        public static final String DB_READ_ONLY = "com.obnevio.everconnection.action.DB_READ_ONLY";
        public static final String GNOME_STATE_CHANGED = "com.obnevio.everconnection.action.GNOME_STATE_CHANGED";
        public static final String SDCARD_CHANGED = "com.obnevio.everconnection.action.SDCARD_CHANGED";

        /**
         * Collects the extras of a SAVE_NOTE_DONE broadcast on one Intent, created with that
         * action together with the builder. Setters change mIntent in place and return this for
         * chaining. build returns that same Intent, not a copy, so a setter called after build
         * still changes the Intent already handed out. Calling a setter twice overwrites the
         * earlier extra under the same key.
         */
        public static class SaveNoteDoneBuilder {
            /**
             * Public and mutable, so callers may also add extras directly; build does nothing
             * beyond returning it.
             */
            public Intent mIntent = new Intent(BroadcastActions.ACTION_SAVE_NOTE_DONE);

            /**
             * A null or ContentClass.EMPTY argument adds nothing. Otherwise inIntent true writes
             * the content class into the Intent through saveIn. inIntent false throws
             * IllegalArgumentException on internal builds and adds nothing on other builds, so the
             * same call passes silently there.
             */
            public SaveNoteDoneBuilder contentClass(boolean inIntent, ContentClass contentClass) {
                if (contentClass != null && !contentClass.equals(ContentClass.EMPTY)) {
                    if (inIntent) {
                        contentClass.saveIn(this.mIntent);
                    } else if (Global.features().isUserInternalBuild()) {
                        throw new IllegalArgumentException("Do not pass in content class as an extra to SAVE_NOTE_DONE. Otherwise third party apps will incorrectly listen to this broadcast.");
                    }
                }
                return this;
            }

            /**
             * Skips null and empty guids through TextUtils.isEmpty, so receivers find no old_guid
             * extra rather than an empty one; the key equals BroadcastExtras.EXTRA_OLD_GUID.
             */
            public SaveNoteDoneBuilder oldGuid(String oldGuid) {
                if (!TextUtils.isEmpty(oldGuid)) {
                    this.mIntent.putExtra("old_guid", oldGuid);
                }
                return this;
            }

            /**
             * No copy is made, and nothing checks that guid or any other extra was set before the
             * Intent is returned.
             */
            public Intent build() {
                return this.mIntent;
            }

            /**
             * 0 is ExtraNoteErrorCode.NO_ERROR, so errorCode(NO_ERROR) leaves the error_code extra
             * absent; any other value, for example ERROR_SAVE_FAILED (9), is stored as an int.
             */
            public SaveNoteDoneBuilder errorCode(int errorCode) {
                if (errorCode != 0) {
                    this.mIntent.putExtra(BroadcastExtras.ERROR_CODE, errorCode);
                }
                return this;
            }

            /**
             * Always written, so false is stored explicitly rather than left absent.
             */
            public SaveNoteDoneBuilder isLinked(boolean linked) {
                this.mIntent.putExtra(BroadcastExtras.EXTRA_LINKED_FLAG, linked);
                return this;
            }

            /**
             * Only true is written; for false the extra stays absent, which a reader using
             * getBooleanExtra with default false cannot tell from an explicit false.
             */
            public SaveNoteDoneBuilder isReminderChanged(boolean reminderChanged) {
                if (reminderChanged) {
                    this.mIntent.putExtra(BroadcastExtras.EXTRA_REMINDER_CHANGED, true);
                }
                return this;
            }

            /**
             * Always written; the literal key is the same string as
             * BroadcastExtras.EXTRA_TAGS_CHANGED, as isTitleChanged's key matches
             * EXTRA_TITLE_CHANGED.
             */
            public SaveNoteDoneBuilder isTagsChanged(boolean tagsChanged) {
                this.mIntent.putExtra("EXTRA_TAGS_CHANGED", tagsChanged);
                return this;
            }

            public SaveNoteDoneBuilder isTitleChanged(boolean titleChanged) {
                this.mIntent.putExtra("EXTRA_TITLE_CHANGED", titleChanged);
                return this;
            }

            /**
             * Only null is skipped here, unlike oldGuid and guid, so an empty string is still
             * stored.
             */
            public SaveNoteDoneBuilder linkedNotebookGuid(String linkedNotebookGuid) {
                if (linkedNotebookGuid != null) {
                    this.mIntent.putExtra(BroadcastExtras.EXTRA_LINKED_NOTEBOOK_GUID, linkedNotebookGuid);
                }
                return this;
            }

            /**
             * No range check: any int is stored, including values outside the ExtraNoteUpdateType
             * codes 1 to 4.
             */
            public SaveNoteDoneBuilder noteType(int noteType) {
                this.mIntent.putExtra(BroadcastExtras.EXTRA_NOTE_TYPE, noteType);
                return this;
            }

            /**
             * Stored as a long under the same key as BroadcastExtras.EXTRA_UPDATED_MS; receivers
             * must use getLongExtra, since reading a long extra as an int returns the default.
             */
            public SaveNoteDoneBuilder updatedMs(long updatedMs) {
                this.mIntent.putExtra("updated_ms", updatedMs);
                return this;
            }

            /**
             * A non-empty guid is written twice, under note_guid (EXTRA_NOTE_GUID) and under guid
             * (EXTRA_GUID), so readers of either key get the same value; null or empty writes
             * neither.
             */
            public SaveNoteDoneBuilder guid(String guid) {
                if (!TextUtils.isEmpty(guid)) {
                    this.mIntent.putExtra(BroadcastExtras.EXTRA_NOTE_GUID, guid);
                    this.mIntent.putExtra("guid", guid);
                }
                return this;
            }

            /**
             * Null is skipped and an empty string is stored; the key is also the value of
             * EXTRA.NOTEAPPDATA_VALUE.
             */
            public SaveNoteDoneBuilder appDataValue(String appDataValue) {
                if (appDataValue != null) {
                    this.mIntent.putExtra(BroadcastExtras.NOTEAPPDATA_VALUE, appDataValue);
                }
                return this;
            }

            /**
             * A null account is ignored; otherwise the account manager from Global writes the
             * account into the Intent in whatever form putAccount uses.
             */
            public SaveNoteDoneBuilder user(@Nullable AppAccount appAccount) {
                if (appAccount != null) {
                    Global.accountManager().putAccount(this.mIntent, appAccount);
                }
                return this;
            }
        }
    }

    /**
     * STATUS_FAIL is 0 and STATUS_SUCCESS is 1, so a status read with a default of 0 reads as a
     * failure when the extra is missing; the widget list-type values are plain strings.
     */
    public static final class BroadcastExtraValues {
        public static final int STATUS_FAIL = 0;
        public static final int STATUS_FAIL_IGNORE = 2;
        public static final int STATUS_FAIL_NETWORK = 3;
        public static final int STATUS_SSO_REQUIRED = 5;
        public static final int STATUS_SUCCESS = 1;
        public static final int STATUS_TWO_FACTOR_REQUIRED = 4;
        public static final String WIDGET_LIST_TYPE_LAST_UPDATED = "last_updated";
        public static final String WIDGET_LIST_TYPE_LAST_VIEWED = "last_viewed";
        public static final String WIDGET_LIST_TYPE_NOTEBOOK = "notebook";
        public static final String WIDGET_LIST_TYPE_REMINDERS = "reminders";
        public static final String WIDGET_LIST_TYPE_SAVED_SEARCH = "saved_search";
        public static final String WIDGET_LIST_TYPE_SHORTCUTS = "shortcuts";
        public static final String WIDGET_LIST_TYPE_TAG = "tag";
    }

    /**
     * MODE_REPLACE is 0, so an int read of MODE with default 0 yields replace when the extra is
     * absent.
     */
    public static class ContentClassExtra {
        public static final String CAMERA_OCR_KEY = "CAMERA_OCR_KEY";
        public static final String LINKEDNB_GUID = "LINKEDNB_GUID";
        public static final String MODE = "MODE";
        public static final int MODE_APPEND = 1;
        public static final int MODE_CHOOSE = 2;
        public static final int MODE_REPLACE = 0;
        public static final String NOTE_GUID = "NOTE_GUID";
        public static final String RES_URI_LIST = "RES_URI_LIST";
    }

    /**
     * Activity and service action strings. Each *_BG value ends in ".V2" and its *_BG_LEGACY twin
     * is the same string without it; NEW_NOTE's value is CREATE_NEW_NOTE. The widget actions use a
     * ".widget.action." namespace, except WIDGET_ANNOUNCEMENT under ".action.upsell.", and
     * VIEW_ACTION alone uses ".intent.action.".
     */
    public static class Actions {
        public static final String ACCOUNT_SETTINGS = "com.obnevio.everconnection.action.ACCOUNT_SETTINGS";
        public static final String ANNOUNCEMENTS = "com.obnevio.everconnection.action.ACTION_ANNOUNCEMENTS";
        public static final String AUTHORIZE = "com.obnevio.everconnection.action.AUTHORIZE";
        public static final String DELAYED_NOTE_ACTION = "com.obnevio.everconnection.action.DELAYED_NOTE_ACTION";
        public static final String DELETE_NOTE = "com.obnevio.everconnection.action.DELETE_NOTE";
        public static final String DELETE_NOTE_BG = "com.obnevio.everconnection.action.DELETE_NOTE.bg.V2";
        public static final String DELETE_NOTE_BG_LEGACY = "com.obnevio.everconnection.action.DELETE_NOTE.bg";
        public static final String DUMMY_ACTION = "com.obnevio.everconnection.action.DUMMY_ACTION";
        public static final String EDIT_NOTE = "com.obnevio.everconnection.action.EDIT_NOTE";
        public static final String GET_BOOTSTRAP_PROFILE_NAME = "com.obnevio.everconnection.action.GET_BOOTSTRAP_PROFILE_NAME";
        public static final String LOGIN = "com.obnevio.everconnection.action.LOGIN";
        public static final String MOLESKINE_GETTING_STARTED = "com.obnevio.everconnection.action.MOLESKINE_GETTING_STARTED";
        public static final String MOLESKINE_ORDER_NOW = "com.obnevio.everconnection.action.MOLESKINE_ORDER_NOW";
        public static final String NEW_ATTACHMENT_NOTE = "com.obnevio.everconnection.action.NEW_ATTACHMENT_NOTE";
        public static final String NEW_BUSINESS_CARD_NOTE = "com.obnevio.everconnection.action.NEW_BUSINESS_CARD_NOTE";
        public static final String NEW_HANDWRITING = "com.obnevio.everconnection.action.NEW_HANDWRITING";
        public static final String NEW_NOTE = "com.obnevio.everconnection.action.CREATE_NEW_NOTE";
        public static final String NEW_NOTE_BG = "com.obnevio.everconnection.action.CREATE_NEW_NOTE.bg.V2";
        public static final String NEW_NOTE_BG_LEGACY = "com.obnevio.everconnection.action.CREATE_NEW_NOTE.bg";
        public static final String NEW_NOTE_REMINDER = "com.obnevio.everconnection.action.CREATE_NEW_NOTE_REMINDER";
        public static final String NEW_PAGE_CAMERA_SNAPSHOT = "com.obnevio.everconnection.action.NEW_PAGE_CAMERA_SNAPSHOT";
        public static final String NEW_POST_IT_NOTE = "com.obnevio.everconnection.action.NEW_POST_IT_NOTE";
        public static final String NEW_SKITCH_NOTE = "com.obnevio.everconnection.action.NEW_SKITCH_NOTE";
        public static final String NEW_SNAPSHOT = "com.obnevio.everconnection.action.NEW_SNAPSHOT";
        public static final String NEW_SPEECH_TO_TEXT_NOTE = "com.obnevio.everconnection.action.NEW_SPEECH_TO_TEXT_NOTE";
        public static final String NEW_VIDEO_NOTE = "com.obnevio.everconnection.action.NEW_VIDEO_NOTE";
        public static final String NEW_VOICE_NOTE = "com.obnevio.everconnection.action.NEW_VOICE_NOTE";
        public static final String NOTE_PICKER = "com.obnevio.everconnection.action.NOTE_PICKER";
        public static final String ONBOARDING_RELAUNCH = "com.obnevio.everconnection.action.ONBOARDING_RELAUNCH_ACTION";
        public static final String OPEN_NOTE_LINK = "com.obnevio.everconnection.action.OPEN_NOTE_LINK";
        public static final String SEARCH = "com.obnevio.everconnection.action.SEARCH";
        public static final String SEARCH_NOTES = "com.obnevio.everconnection.action.SEARCH_NOTES";
        public static final String START_SYNC = "com.obnevio.everconnection.action.START_SYNC";
        public static final String SUPER_NOTE = "com.obnevio.everconnection.action.SUPER_NOTE";
        public static final String SWAP_RESOURCE = "com.obnevio.everconnection.action.SWAP_RESOURCE";
        public static final String UPDATE_NOTE = "com.obnevio.everconnection.action.UPDATE_NOTE";
        public static final String UPDATE_NOTE_BG = "com.obnevio.everconnection.action.UPDATE_NOTE.bg.V2";
        public static final String UPDATE_NOTE_BG_LEGACY = "com.obnevio.everconnection.action.UPDATE_NOTE.bg";
        public static final String VIEW_ACTION = "com.obnevio.everconnection.intent.action.VIEW";
        public static final String VIEW_MESSAGE_HOME = "com.obnevio.everconnection.action.VIEW_MESSAGE_HOME";
        public static final String VIEW_MESSAGE_NOTES_OVERVIEW = "com.obnevio.everconnection.action.VIEW_MESSAGE_NOTES_OVERVIEW";
        public static final String VIEW_MESSAGE_THREAD = "com.obnevio.everconnection.action.VIEW_MESSAGE_THREAD";
        public static final String VIEW_NOTE = "com.obnevio.everconnection.action.VIEW_NOTE";
        public static final String VIEW_NOTE_LIST = "com.obnevio.everconnection.action.VIEW_NOTELIST";
        public static final String VIEW_NOTE_LIST_TABLET = "com.obnevio.everconnection.action.VIEW_NOTELIST_TABLET";
        public static final String VIEW_NOTE_TABLET = "com.obnevio.everconnection.action.VIEW_NOTE_TABLET";
        public static final String VIEW_SEARCH_RESULT = "com.obnevio.everconnection.action.VIEW_SEARCH_RESULT";
        public static final String WIDGET_ANNOUNCEMENT = "com.obnevio.everconnection.action.upsell.WIDGET_ANNOUNCEMENT";
        public static final String WIDGET_ANNOUNCEMENTS_UPDATE = "com.obnevio.everconnection.widget.action.WIDGET_ANNOUNCEMENTS_UPDATE";
        public static final String WIDGET_NEW_ATTACHMENT = "com.obnevio.everconnection.widget.action.NEW_ATTACHMENT";
        public static final String WIDGET_NEW_BIZ_CARD_NOTE = "com.obnevio.everconnection.widget.action.WIDGET_NEW_BIZ_CARD_NOTE";
        public static final String WIDGET_NEW_HANDWRITING = "com.obnevio.everconnection.widget.action.NEW_HANDWRITING";
        public static final String WIDGET_NEW_NOTE = "com.obnevio.everconnection.widget.action.CREATE_NEW_NOTE";
        public static final String WIDGET_NEW_NOTE_NO_UI = "com.obnevio.everconnection.widget.action.CREATE_NEW_NOTE_NO_UI";
        public static final String WIDGET_NEW_PAGE_CAMERA_SNAPSHOT = "com.obnevio.everconnection.widget.action.NEW_PAGE_CAMERA_SNAPSHOT";
        public static final String WIDGET_NEW_QUICK_REMINDER = "com.obnevio.everconnection.widget.action.CREATE_NEW_QUICK_REMINDER";
        public static final String WIDGET_NEW_QUICK_SNAPSHOT = "com.obnevio.everconnection.widget.action.NEW_QUICK_SNAPSHOT";
        public static final String WIDGET_NEW_SKITCH_NOTE = "com.obnevio.everconnection.widget.action.NEW_SKITCH_NOTE";
        public static final String WIDGET_NEW_SNAPSHOT = "com.obnevio.everconnection.widget.action.NEW_SNAPSHOT";
        public static final String WIDGET_NEW_SPEECH_TO_TEXT_NOTE = "com.obnevio.everconnection.widget.action.NEW_SPEECH_TO_TEXT_NOTE";
        public static final String WIDGET_NEW_VIDEO_NOTE = "com.obnevio.everconnection.widget.action.NEW_VIDEO_NOTE";
        public static final String WIDGET_NEW_VOICE_NOTE = "com.obnevio.everconnection.widget.action.NEW_VOICE_NOTE";
        public static final String WIDGET_NOTE_SAVED = "com.obnevio.everconnection.widget.action.WIDGET_NOTE_SAVED";
        public static final String WIDGET_OCR = "com.obnevio.everconnection.widget.action.WIDGET_OCR";
        public static final String WIDGET_QUICK_NOTE = "com.obnevio.everconnection.widget.action.CREATE_QUICK_NOTE";
    }

    /**
     * COUNT is the path segment, and COUNT_URI is built from the same literal rather than from
     * COUNT.
     */
    public static final class Announcements {
        public static final String COUNT = "announcementscount";
        public static final Uri COUNT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "announcementscount");
    }

    /**
     * Both MIME constants hold the same vnd.android.cursor.dir value.
     */
    public static final class BusinessSearchFilter {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.dir/businessfilter";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "businessfilter");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/businessfilter";
    }

    public static final class BusinessTags {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "businesstags");
    }

    public static final class CoSpace {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "cospace");
    }

    public static final class CoSpaceMember {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "cospacemember");
    }

    public static final class CoSpaceNote {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "cospacenote");
    }

    public static final class CoSpaceNotebook {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "cospacenotebook");
    }

    /**
     * Four context endpoints (notebook, tag, business notebook, business tag), each with a URI and
     * MIME types; each *_CONTENT_ITEM_TYPE holds the same cursor.dir value as the matching
     * *_CONTENT_TYPE.
     */
    public static final class ContextSearchFilter {
        public static final Uri BUSINESS_NOTEBOOK_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "businessnotebookcontext");
        public static final String BUSINESS_NOTEBOOK_CONTENT_TYPE = "vnd.android.cursor.dir/businessnotebookcontext";
        public static final Uri TAG_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "tagcontext");
        public static final String TAG_CONTENT_TYPE = "vnd.android.cursor.dir/tagcontext";
        public static final Uri BUSINESS_TAG_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "businesstagcontext");
        public static final String BUSINESS_TAG_CONTENT_TYPE = "vnd.android.cursor.dir/businesstagcontext";
        public static final Uri NOTEBOOK_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "notebookcontext");
        public static final String NOTEBOOK_CONTENT_ITEM_TYPE = "vnd.android.cursor.dir/notebookcontext";
        public static final String NOTEBOOK_CONTENT_TYPE = "vnd.android.cursor.dir/notebookcontext";
        public static final String TAG_CONTENT_ITEM_TYPE = "vnd.android.cursor.dir/tagcontext";
    }

    /**
     * Each value equals its constant name, except DELAYED_MAX_SYNC_WAIT_MS, EXTRA_EDITED and
     * EXTRA_USN, whose values drop the "_MS" or "EXTRA_" part.
     */
    public static class EXTRA {
        public static final String AUTHOR = "AUTHOR";
        public static final String BASE_URL = "BASE_URL";
        public static final String CONTENT_CLASS = "CONTENT_CLASS";
        public static final String CO_SPACE_GUID = "CO_SPACE_GUID";
        public static final String CO_SPACE_NOTEBOOK_GUID = "CO_SPACE_NOTEBOOK_GUID";
        public static final String DELAYED_INTENT = "DELAYED_INTENT";
        public static final String DELAYED_MAX_SYNC_WAIT_MS = "DELAYED_MAX_SYNC_WAIT";
        public static final String EXTRA_EDITED = "EDITED";
        public static final String EXTRA_USN = "USN";
        public static final String FILE_NAME = "FILE_NAME";
        public static final String FORCE_NO_UI = "FORCE_NO_UI";
        public static final String FROM_THIRD_PARTY_APP = "FROM_THIRD_PARTY_APP";
        public static final String FULL_SCREEN = "FULL_SCREEN";
        public static final String FULL_SCREEN_ONLY = "FULL_SCREEN_ONLY";
        public static final String LATITUDE = "LATITUDE";
        public static final String LINKED_NOTEBOOK_GUID = "LINKED_NOTEBOOK_GUID";
        public static final String LONGITUDE = "LONGITUDE";
        public static final String NEW_NOTE_SKIP_VIEW_MODE = "NEW_NOTE_SKIP_VIEW_MODE";
        public static final String NOTEAPPDATA_KEY = "NOTEAPPDATA_KEY";
        public static final String NOTEAPPDATA_VALUE = "NOTEAPPDATA_VALUE";
        public static final String NOTEBOOK_GUID = "NOTEBOOK_GUID";
        public static final String NOTE_GUID = "NOTE_GUID";
        public static final String NOTIFY = "NOTIFY";
        public static final String NO_WAIT_GUID_AVAILABILITY = "NO_WAIT_GUID_AVAILABILITY";
        public static final String OPENED_FROM_LOGOUT = "OPENED_FROM_LOGOUT";
        public static final String QUICK_NOTE = "QUICK_NOTE";
        public static final String QUICK_SEND = "QUICK_SEND";
        public static final String REMINDER_COMPLETE = "REMINDER_COMPLETE";
        public static final String REMINDER_ORDER = "REMINDER_ORDER";
        public static final String REMINDER_TIME = "REMINDER_TIME";
        public static final String RESOURCE = "RESOURCE";
        public static final String RESOURCE_LIST = "RESOURCE_LIST";
        public static final String SAVED_ACTION_TAKEN = "SAVED_ACTION_TAKEN";
        public static final String SOURCE = "SOURCE";
        public static final String SOURCE_APP = "SOURCE_APP";
        public static final String SOURCE_URL = "SOURCE_URL";
        public static final String TAG_NAME_LIST = "TAG_NAME_LIST";
    }

    /**
     * NO_ERROR is 0 and the error codes cover 1 to 9 with no gaps.
     */
    public static final class ExtraNoteErrorCode {
        public static final int ERROR_GUID_NOT_FOUND = 7;
        public static final int ERROR_INVALID_REQUEST = 2;
        public static final int ERROR_NOTEBOOK_NOT_WRITEABLE = 8;
        public static final int ERROR_NOTE_SIZE_TOO_BIG = 5;
        public static final int ERROR_NO_ACCOUNT = 1;
        public static final int ERROR_SAVE_FAILED = 9;
        public static final int ERROR_SD_CARD_FULL = 6;
        public static final int ERROR_SD_CARD_NOT_MOUNTED = 3;
        public static final int ERROR_UNKNOWN = 4;
        public static final int NO_ERROR = 0;
    }

    /**
     * Codes run 1 to 4 with no 0, so a missing note_type extra read with default 0 matches none of
     * them.
     */
    public static final class ExtraNoteUpdateType {
        public static final int NOTE_TYPE_NEW_NOTE = 1;
        public static final int NOTE_TYPE_NOTE_DELETE = 3;
        public static final int NOTE_TYPE_NOTE_EDIT = 2;
        public static final int NOTE_TYPE_NOTE_MOVE = 4;
    }

    public static final class Identities {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/identity";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/identity";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "identities");
    }

    public static final class Library {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "library");
    }

    public static final class LinkedNoteAttributesData {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/linkednoteattrdata";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "linkednoteattrdata");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/linkednoteattrdata";
    }

    public static final class LinkedNoteTags {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/linkednotetag";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "linkednotetags");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/linkednotetag";
    }

    public static final class LinkedResourceAppData {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/linkedresourceappdata";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "linkedresourceappdata");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/linkedresourceappdata";
    }

    /**
     * ROOT_SEGMENT also feeds ResourceDataUris and, through CONTENT_URI, LinkedThumbnailData, so
     * changing the value moves those paths too.
     */
    public static final class LinkedResources {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/linkedresource";
        public static final String ROOT_SEGMENT = "linkedresources";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, ROOT_SEGMENT);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/linkedresource";
    }

    /**
     * Shares its MIME type strings with SearchHistory but has its own path, linked_searchhistory.
     */
    public static final class LinkedSearchHistory {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/searchhistory";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "linked_searchhistory");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/searchhistory";
    }

    /**
     * BUSINESS and NOT_BUSINESS are 1 and 0; the MIME types are the same linkednote strings as in
     * LinkedNotes.
     */
    public static final class LinkedSearches {
        public static final int BUSINESS = 1;
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "linkedsearch");
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/linkednote";
        public static final Uri CONTENT_BUSINESS_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "businesssearch");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/linkednote";
        public static final int NOT_BUSINESS = 0;
    }

    public static final class LinkedTags {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/linkedtag";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "linkedtags");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/linkedtag";
    }

    public static final class NoteAttributesData {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/noteattrdata";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "noteattrdata");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/noteattrdata";
    }

    public static final class NoteTags {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/notetag";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "notetags");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/notetag";
    }

    /**
     * CONTENT_URI points at "allnotes", while CONTENT_URI_ACTIVE ("notes") is the base that
     * getContentUri here and the ThumbnailData and NoteSnippet helpers append to. Those guid
     * helpers return URIs without a user id; getUserContentUri always includes one.
     */
    public static final class Notes {
        /**
         * Index of content_length in PROJECTION.
         */
        public static final int COLUMN_CONTENT_LENGTH = 0;
        public static final Uri CONTENT_URI_ACTIVE;
        public static final Uri CONTENT_URI_INACTIVE;
        public static final Uri CONTENT_URI_PERSONAL;
        public static final Uri CONTENT_URI_SNIPPET_RESOURCES;
        public static final Uri CONTENT_URI_SNIPPET_RESOURCES_SUMMARY;
        public static final String LOCATIONS = "notelocations";
        public static final Uri LOCATIONS_URI;
        /**
         * These two strings and ALL_ACCOUNT_NOTES_CONTENTCLASS_PATH contain "*" or "$" and are
         * never turned into URIs here; the underscored path constants are the ones used to build
         * URIs.
         */
        public static final String RELATED_NOTES_BY_KEYWORD_PATH = "relatednotes/*/*";
        public static final String RELATED_NOTES_PATH = "relatednotes/$";
        public static final String ROOT_SEGMENT = "notes";
        public static final String SNIPPET_RESOURCES = "notessnippetresources";
        public static final String SNIPPET_RESOURCES_SUMMARY = "notesnippetresourcessummary";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "allnotes");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/note";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/note";
        public static final String _ALL_ACCOUNT_NOTES_PATH_ = "allaccountnotes";
        public static final Uri CONTENT_URI_ALL_ACCOUNT_NOTES = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, _ALL_ACCOUNT_NOTES_PATH_);
        public static final String _ALL_ACCOUNT_NOTES_CONTENTCLASS_PATH_ = "allaccountnotes/contentclass";
        public static final Uri CONTENT_URI_ALL_ACCOUNT_CONTENTCLASS_NOTES = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, _ALL_ACCOUNT_NOTES_CONTENTCLASS_PATH_);
        public static final String ALL_ACCOUNT_NOTES_CONTENTCLASS_PATH = "allaccountnotes/contentclass/*";
        public static final String[] PROJECTION = {"content_length"};
        public static final String _RELATED_NOTES_PATH_ = "relatednotes";
        public static final Uri CONTENT_URI_RELATED_NOTES = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, _RELATED_NOTES_PATH_);
        /**
         * Built from the same "relatednotes" path as CONTENT_URI_RELATED_NOTES, so the two URIs
         * are equal.
         */
        public static final Uri CONTENT_URI_RELATED_NOTES_BY_KEYWORD = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, _RELATED_NOTES_PATH_);

        static {
            // Static initializers run in source order, so the field initializers above have
            // already run when this block assigns the six blank finals; each must be assigned
            // exactly once here or the class does not compile.
            Uri uri = EvernoteContract.AUTHORITY_URI;
            CONTENT_URI_ACTIVE = Uri.withAppendedPath(uri, "notes");
            CONTENT_URI_PERSONAL = Uri.withAppendedPath(uri, "personal_notes");
            // withAppendedPath treats its argument as already encoded, so the slash yields two
            // segments, notes and inactive.
            CONTENT_URI_INACTIVE = Uri.withAppendedPath(uri, "notes/inactive");
            CONTENT_URI_SNIPPET_RESOURCES = Uri.withAppendedPath(uri, SNIPPET_RESOURCES);
            CONTENT_URI_SNIPPET_RESOURCES_SUMMARY = Uri.withAppendedPath(uri, SNIPPET_RESOURCES_SUMMARY);
            LOCATIONS_URI = Uri.withAppendedPath(uri, LOCATIONS);
        }

        /**
         * appendEncodedPath treats noteGuid as already encoded, so slashes in it start new segments:
         * "abc/snippet" yields notes/abc/snippet. Any character that needs escaping must be
         * escaped by the caller.
         */
        public static Uri getContentUri(String noteGuid) {
            return CONTENT_URI_ACTIVE.buildUpon().appendEncodedPath(noteGuid).build();
        }

        /**
         * Wraps getUserContentUri and getHtmlUriInternal: for userId 5, guid g and all flags false
         * the result is .../user/5/notes/g/content/html, with highlight ignored.
         */
        public static Uri getHtmlUri(int userId, String noteGuid, String highlight, boolean withHighlight, boolean fitToScreen, boolean forContentClass) {
            return EvernoteContract.getHtmlUriInternal(getUserContentUri(userId, noteGuid), highlight, withHighlight, fitToScreen, forContentClass);
        }

        /**
         * appendPath encodes noteGuid as a single segment, so a slash in it becomes %2F instead of a
         * separator. Unlike getContentUri, this path always carries the user id.
         */
        public static Uri.Builder getUserContentUri(int userId, String noteGuid) {
            // The builder is returned unbuilt so getHtmlUriInternal can keep appending.
            return EvernoteContract.buildFromUserUri(userId).appendPath("notes").appendPath(noteGuid).appendPath("content");
        }
    }

    public static final class Notebooks {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/notebook";
        public static final String RECENT_NOTEBOOKS_ENDPOINT = "recentNotebooks";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "notebooks");
        public static final Uri RECENT_NOTEBOOKS_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, RECENT_NOTEBOOKS_ENDPOINT);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/notebook";
    }

    /**
     * COLUMN_VAR_TYPE 0 and COLUMN_VALUE 1 index PROJECTION. USERNAME and
     * USERNAME_OF_PERSONAL_ACCT are the same key, while the two login keys are different strings.
     */
    public static final class Preference {
        public static final int COLUMN_VALUE = 1;
        public static final int COLUMN_VAR_TYPE = 0;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/preference";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "preference");
        public static final String IS_LOGGED_IN = "is_logged_in_v2";
        public static final String IS_LOGGED_IN_WITH_PERSONAL_ACCT = "is_loggedin";
        public static final String[] PROJECTION = {"var_type", "value"};
        public static final String PIN_ENABLED = "PIN_ENABLED";
        public static final String SERVICE_LEVEL = "SERVICE_LEVEL";
        public static final String SHARDID = "shardid";
        /**
         * TYPE_* codes run 1 to 4; none is 0.
         */
        public static final int TYPE_BOOLEAN = 1;
        public static final int TYPE_INT = 2;
        public static final int TYPE_LONG = 3;
        public static final int TYPE_STRING = 4;
        public static final String USERID = "userid";
        public static final String USERNAME = "username";
        public static final String USERNAME_OF_PERSONAL_ACCT = "username";
    }

    /**
     * BIZNESS_CONTENT_URI is built from the same literal as BUSINESS_RECENT_SEARCH; both MIME
     * constants hold the cursor.dir value.
     */
    public static final class RecentSearchResults {
        public static final Uri BIZNESS_CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "business_recentsearch");
        public static final String BUSINESS_RECENT_SEARCH = "business_recentsearch";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "recentsearch");
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.dir/recentsearch";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/recentsearch";
    }

    public static final class RecentlyViewedBusinessNotes {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "recentlyviewedbusinessnotes");
    }

    /**
     * COLUMN_LINKED_NOTEBOOK_GUID 0 and COLUMN_NOTE_GUID 1 index PROJECTION in that order.
     */
    public static final class RecentlyViewedNotes {
        public static final int COLUMN_LINKED_NOTEBOOK_GUID = 0;
        public static final int COLUMN_NOTE_GUID = 1;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/recentlyviewednote";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "recentlyviewednotes");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/recentlyviewednote";
        public static final String[] PROJECTION = {"linked_notebook_guid", "note_guid"};
    }

    public static final class RecentlyViewedPersonalNotes {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/recentlyviewedpersonalnote";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "recentlyviewedpersonalnotes");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/recentlyviewedpersonalnote";
    }

    public static final class RecentlyViewedPersonalNotesExcludeNotOwnedCospaceNotes {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "recentlyviewedpersonalnotesexcludenotownedcospacenotes");
    }

    public static final class ReminderNotes {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "remindernotes");
        public static final Uri CONTENT_URI_BUSINESS = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "businessremindernotes");
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/remindernotes";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/remindernotes";
    }

    /**
     * ResourceDataUris writes the same "resources" value as a literal rather than using
     * ROOT_SEGMENT, and ThumbnailData.getResourceContentUri builds on CONTENT_URI.
     */
    public static final class Resources {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/resource";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/resource";
        public static final String ROOT_SEGMENT = "resources";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, ROOT_SEGMENT);
    }

    public static final class ResourceAppData {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/resourceappdata";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/resourceappdata";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "resourceappdata");
    }

    public static final class ErrorLogs {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/errorlog";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "errorlogs");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/errorlog";
    }

    public static final class SearchIndex {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/searchindex";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/searchindex";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "searchindex");
    }

    /**
     * TYPE names a column, and TYPE_* are integer kinds 0 to 6, with 0 for TYPE_SUGGESTION.
     */
    public static class SearchSuggestions {
        public static final String ALL_CONTENT_TYPE = "vnd.android.cursor.dir/searchfilterall";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/searchfilter";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/searchfilter";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "searchfilter");
        public static final Uri CONTENT_URI_ALL = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "searchfilterall");
        public static final Uri CONTENT_URI_LINKED = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "linkedsearchfilter");
        public static final String IS_BUSINESS = "is_business";
        public static final String NAME = "name";
        public static final String QUERY = "query";
        public static final String TYPE = "type";
        public static final int TYPE_HISTORY = 1;
        public static final int TYPE_LINKED_NOTEBOOK = 5;
        public static final int TYPE_NOTE = 6;
        public static final int TYPE_NOTEBOOK = 3;
        public static final int TYPE_SAVED_SEARCH = 4;
        public static final int TYPE_SUGGESTION = 0;
        public static final int TYPE_TAG = 2;
    }

    /**
     * Reuses the note MIME type strings of Notes under the search and searchall paths.
     */
    public static final class Searches {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/note";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/note";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "search");
        public static final Uri CONTENT_URI_ALL = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "searchall");
    }

    /**
     * PERSONAL_CONTENT_URI is built from the same literal as PERSONAL_SAVED_SEARCH; both MIME
     * constants hold the cursor.dir value.
     */
    public static final class SavedSearchResults {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "savedsearch");
        public static final Uri PERSONAL_CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "personal_savedsearch");
        public static final String PERSONAL_SAVED_SEARCH = "personal_savedsearch";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.dir/savedsearch";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/savedsearch";
    }

    public static final class SavedSearches {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "savedsearches");
        public static final String GUID = "guid";
        public static final String NAME = "name";
        public static final String QUERY = "query";
        /**
         * Columns of saved_searches (SavedSearchesTableUpgrade): the three scope flags, include the
         * account itself, include personal linked notebooks, include business notebooks.
         */
        public static final String EN_SEARCH = "is_include_account";
        public static final String SCOPE = "is_personal_linked_notebooks";
        public static final String ON_BUSINESS = "is_business";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/savedsearch";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/savedsearch";
        /**
         * TYPE indexes this array: 0 type, 1 name, 2 query, 3 guid.
         */
        public static final String[] PROJECTION = {"type", "name", "query", "guid"};
        public static final int TYPE = 0;
    }

    /**
     * The provider maps this path to the search_definitions table (Uris.SEARCH_DEFINITION).
     */
    public static final class SearchDefinitions {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "searchdefinition");
    }

    /**
     * Same path as RecentSearchResults.CONTENT_URI. The provider builds the recent-search rows
     * itself (SearchHelper.queryRecentResults, personal history) and applies neither the selection
     * on ON_PERSONAL nor the "personal" query parameter.
     */
    public static final class RecentSearch {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "recentsearch");
        public static final String ON_PERSONAL = "personal";
    }

    public static final class SearchHistory {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "searchhistory");
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/searchhistory";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/searchhistory";
    }

    public static final class SearchResults {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "searchresult");
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/searchresult";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/searchresult";
    }

    public static final class SmartTags {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "smarttags");
    }

    /**
     * CONTENT_ITEM_TYPE here is the notethumbnail item type, while CONTENT_TYPE is the snippets
     * directory type.
     */
    public static final class Snippets {
        public static final String ENDPOINT = "snippets";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, ENDPOINT);
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/notethumbnail";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/snippets";
        public static final String NOTEBOOK_ENDPOINT = "snippets_for_notebook";
        public static final Uri NOTEBOOK_CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, NOTEBOOK_ENDPOINT);
    }

    /**
     * Each *_URI is built from a literal equal to its *_ENDPOINT constant rather than from the
     * constant, except CONTENT_URI and UNSYNCED_LINKED_NB_URI.
     */
    public static final class Shortcuts {
        public static final String CACHE_ENDPOINT = "cache";
        public static final Uri CACHE_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "cache");
        public static final String COUNT_ENDPOINT = "shortcuts_count";
        public static final Uri COUNT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "shortcuts_count");
        public static final String DECREMENT_ENDPOINT = "shortcuts_decrement";
        public static final Uri DECREMENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "shortcuts_decrement");
        public static final String DETAILED_ENDPOINT = "detailed_shortcuts";
        public static final Uri DETAILED_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "detailed_shortcuts");
        public static final String ENDPOINT = "shortcuts";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, ENDPOINT);
        public static final String INCREMENT_ENDPOINT = "shortcuts_increment";
        public static final Uri INCREMENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "shortcuts_increment");
        public static final String UNSYNCED_LINKED_NBS = "unsynced_linked_nbs";
        public static final Uri UNSYNCED_LINKED_NB_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, UNSYNCED_LINKED_NBS);
    }

    public static final class ShortcutsLog {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "shortcutslog");
        public static final String ENDPOINT = "shortcutslog";
    }

    /**
     * COLUMN_WIDTH 0, COLUMN_HEIGHT 1, COLUMN_BYTES 2 and BITMAP_CONFIG 3 index PROJECTION: width,
     * height, pixel_bytes, format.
     */
    public static class ThumbnailData {
        public static final int BITMAP_CONFIG = 3;
        public static final int COLUMN_BYTES = 2;
        public static final int COLUMN_HEIGHT = 1;
        public static final int COLUMN_WIDTH = 0;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/notethumbnail/data";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/notethumbnail/data";
        public static final String[] PROJECTION = {"width", "height", "pixel_bytes", "format"};

        /**
         * Gives notes/<guid>/thumbnail/data with no user id; the guid is appended as encoded text
         * and not escaped.
         */
        public static Uri getContentUri(String noteGuid) {
            return Notes.CONTENT_URI_ACTIVE.buildUpon().appendEncodedPath(noteGuid).appendPath("thumbnail").appendPath("data").build();
        }

        /**
         * Same shape under "resources": resources/<resourceGuid>/thumbnail/data.
         */
        public static Uri getResourceContentUri(String resourceGuid) {
            return Resources.CONTENT_URI.buildUpon().appendEncodedPath(resourceGuid).appendPath("thumbnail").appendPath("data").build();
        }
    }

    /**
     * Inherits PROJECTION and the column indexes and declares its own MIME types and URI helpers.
     * Static methods are hidden, not overridden, so the class named at the call site decides:
     * ThumbnailData.getContentUri builds a notes path and LinkedThumbnailData.getContentUri a
     * linkednotes path.
     */
    public static final class LinkedThumbnailData extends ThumbnailData {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/linkednotethumbnail/data";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/linkednotethumbnail/data";

        public static Uri getContentUri(String noteGuid) {
            return LinkedNotes.CONTENT_URI.buildUpon().appendEncodedPath(noteGuid).appendPath("thumbnail").appendPath("data").build();
        }

        /**
         * Gives linkedresources/<guid>/thumbnail/data, guid appended as encoded text.
         */
        public static Uri getResourceContentUri(String resourceGuid) {
            return LinkedResources.CONTENT_URI.buildUpon().appendEncodedPath(resourceGuid).appendPath("thumbnail").appendPath("data").build();
        }
    }

    /**
     * COLUMN_SNIPPET 0, COLUMN_THUMB_MIME_TYPE 1 and COLUMN_RESOURCE_COUNT 2 index PROJECTION,
     * whose third column is named column_resource_count.
     */
    public static class NoteSnippet {
        public static final int COLUMN_RESOURCE_COUNT = 2;
        public static final int COLUMN_SNIPPET = 0;
        public static final int COLUMN_THUMB_MIME_TYPE = 1;
        public static final int COLUMN_UNIQUE_MIME_TYPES = 3;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/notesnippet";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/notesnippet";
        public static final String[] PROJECTION = {"snippet", "thumb_mime_type", "column_resource_count"};

        /**
         * Gives notes/<guid>/snippet, with no user id.
         */
        public static Uri getContentUri(String noteGuid) {
            return Notes.CONTENT_URI_ACTIVE.buildUpon().appendEncodedPath(noteGuid).appendPath("snippet").build();
        }
    }

    /**
     * The static getContentUri hides the parent's, so callers choose personal or linked by the
     * class they name; this one gives linkednotes/<guid>/snippet.
     */
    public static final class LinkedNoteSnippet extends NoteSnippet {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/linkednotesnippet";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/linkednotesnippet";

        public static Uri getContentUri(String noteGuid) {
            return LinkedNotes.CONTENT_URI.buildUpon().appendEncodedPath(noteGuid).appendPath("snippet").build();
        }
    }

    public static final class WebSocket {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "websocket");
    }

    public static final class Tags {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/tag";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "tags");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/tag";
    }

    public static final class LinkedNotebooks {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/linkednotebook";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "linkednotebooks");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/linkednotebook";
        public static final String RECENT_LINKED_NOTEBOOKS_ENDPOINT = "recentLinkedNotebooks";
        public static final Uri RECENT_LINKED_NOTEBOOKS_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, RECENT_LINKED_NOTEBOOKS_ENDPOINT);
        public static final String RECENT_BUSINESS_NOTEBOOKS_ENDPOINT = "recentBusinessNotebooks";
        public static final Uri RECENT_BUSINESS_NOTEBOOKS_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, RECENT_BUSINESS_NOTEBOOKS_ENDPOINT);

        /**
         * notebookGuid is taken as an encoded path, so it may carry several segments.
         */
        public static Uri getContentUri(String notebookGuid) {
            return CONTENT_URI.buildUpon().appendEncodedPath(notebookGuid).build();
        }
    }

    /**
     * ROOT_SEGMENT feeds CONTENT_URI, getUserContentUri and ResourceDataUris, so personal and
     * linked paths differ only in this segment: user/5/notes/g/content against
     * user/5/linkednotes/g/content.
     */
    public static final class LinkedNotes {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/linkednote";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/linkednote";
        public static final String LINKED_NOTES_AND_NOTEBOOKS_ENDPOINT = "linkednotesandnotebooks";
        public static final Uri CONTENT_URI_ALL_NOTES = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "alllinkednotes");
        public static final Uri CONTENT_URI_ALL_BUSINESS_NOTES = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "allbusinessnotes");
        public static final Uri CONTENT_URI_ALL_ACTIVE_BUSINESS_NOTES = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "allactivebusinessnotes");
        public static final String ROOT_SEGMENT = "linkednotes";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, ROOT_SEGMENT);
        /**
         * The slash stays a separator, giving the two segments linkednotes and inactive, the URI
         * getBaseNoteUri returns for inactive linked notes.
         */
        public static final Uri CONTENT_URI_INACTIVE = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "linkednotes/inactive");
        public static final String LOCATIONS = "linkedlocations";
        public static final Uri LOCATIONS_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, LOCATIONS);
        public static final Uri CONTENT_WITH_NOTEBOOKS = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, LINKED_NOTES_AND_NOTEBOOKS_ENDPOINT);
        public static final String SNIPPET_RESOURCES = "linkednotessnippetresources";
        public static final Uri CONTENT_URI_SNIPPET_RESOURCES = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, SNIPPET_RESOURCES);
        public static final String SNIPPET_RESOURCES_SUMMARY = "linkednotessnippetresourcessummary";
        public static final Uri CONTENT_URI_SNIPPET_RESOURCES_SUMMARY = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, SNIPPET_RESOURCES_SUMMARY);

        /**
         * Gives linkednotes/<guid>, guid appended as encoded text, no user id.
         */
        public static Uri getContentUri(String noteGuid) {
            return CONTENT_URI.buildUpon().appendEncodedPath(noteGuid).build();
        }

        /**
         * Same flow as Notes.getHtmlUri under linkednotes; with fitToScreen true, withHighlight
         * true and highlight "x" it yields .../user/5/linkednotes/g/content/scale/x.
         */
        public static Uri getHtmlUri(int userId, String noteGuid, String highlight, boolean withHighlight, boolean fitToScreen, boolean forContentClass) {
            return EvernoteContract.getHtmlUriInternal(getUserContentUri(userId, noteGuid), highlight, withHighlight, fitToScreen, forContentClass);
        }

        /**
         * appendPath escapes noteGuid as one segment; the builder stays unbuilt for
         * getHtmlUriInternal.
         */
        public static Uri.Builder getUserContentUri(int userId, String noteGuid) {
            return EvernoteContract.buildFromUserUri(userId).appendPath(ROOT_SEGMENT).appendPath(noteGuid).appendPath("content");
        }
    }

    public static final class OutboundMessages {
        public static final String ATTACHMENTS = "attachments";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "outboundmessages");
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/outboundmessage";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/outboundmessage";
    }

    public static final class OutboundMessageThreadChanges {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "outboundmessagethreadchanges");
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/outboundmessagethreadchange";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/outboundmessagethreadchange";
    }

    public static final class OutboundMessageThreads {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "outboundmessagethreads");
        public static final String PARTICIPANTS = "participants";
        public static final String MESSAGES = "messages";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/outboundmessagethread";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/outboundmessagethread";
    }

    public static final class MessageThreads {
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/messagethread";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/messagethread";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "messagethreads");

        /**
         * String.valueOf keeps any minus sign, so threadId 42 gives messagethreads/42/participants
         * and -1 gives messagethreads/-1/participants.
         */
        public static Uri getParticipantsUri(long threadId) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(threadId)).appendPath("participants").build();
        }

        /**
         * Same shape as getParticipantsUri, ending in withremovedparticipants instead of
         * participants.
         */
        public static Uri getRemovedParticipantsIncludedUri(long threadId) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(threadId)).appendPath("withremovedparticipants").build();
        }
    }

    public static final class Messages {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "messages");
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/message";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/message";
    }

    /**
     * CONTENT_URI is the flat messagethreadchanges path, while getUriWithIdentities nests the same
     * segment under MessageThreads.
     */
    public static final class MessageThreadChanges {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "messagethreadchanges");

        /**
         * Gives messagethreads/<threadId>/messagethreadchanges; appendEncodedPath adds no
         * escaping, and neither the digits and minus sign nor the fixed letters need any.
         */
        public static Uri getUriWithIdentities(long threadId) {
            return MessageThreads.CONTENT_URI.buildUpon().appendEncodedPath(String.valueOf(threadId)).appendEncodedPath("messagethreadchanges").build();
        }
    }

    public static final class MessageAttachments {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "messageattachments");
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/messageattachment";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/messageattachment";
    }

    public static final class MessageThreadParticipants {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "messagethreadparticipants");
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/messagethreadparticipant";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/messagethreadparticipant";
    }

    public static final class SyncState {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "syncstate");
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/syncstate";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/syncstate";
    }

    public static final class SyncErrors {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "syncerrors");
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/syncerror";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/syncerror";
    }

    public static final class GuidUpdates {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "guidupdates");
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/guidupdate";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/guidupdate";
    }

    public static final class UserProfiles {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "userprofiles");
    }

    public static final class SharedNotes {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "sharednotes");
    }

    /**
     * SaveNoteDoneBuilder writes several of these strings as literals (old_guid, guid, updated_ms
     * and the two *_CHANGED keys), so changing a value here does not change what the builder
     * writes.
     */
    public static final class BroadcastExtras {
        public static final String CONTENT_CLASS = "CONTENT_CLASS";
        public static final String ERROR_CODE = "error_code";
        public static final String EXTRA_BUNDLE_LIST = "bundle_list";
        public static final String EXTRA_COUNT = "count";
        public static final String EXTRA_CREATED_MS = "created_ms";
        public static final String EXTRA_DELETED_MS = "deleted_ms";
        public static final String EXTRA_DISMISS_KEYGUARD = "EXTRA_DISMISS_KEYGUARD";
        public static final String EXTRA_DUE_DATE = "reminder_due_date";
        public static final String EXTRA_EMAIL_SUBSCRIPTION_GUIDS = "email_subscription_guids";
        public static final String EXTRA_EMPTY_TRASH_COUNT = "EXTRA_EMPTY_TRASH_COUNT";
        public static final String EXTRA_ENML = "EXTRA_ENML";
        public static final String EXTRA_FIRST_SYNC = "is_first_sync";
        public static final String EXTRA_GET_INVITATION_ERROR = "EXTRA_GET_INVITATION_ERROR";
        public static final String EXTRA_GUID = "guid";
        public static final String EXTRA_HASH = "hash";
        public static final String EXTRA_HAS_NEW_ATTACHMENTS = "EXTRA_HAS_NEW_ATTACHMENTS";
        public static final String EXTRA_HAS_NEW_IDENTITIES = "EXTRA_HAS_NEW_IDENTITIES";
        public static final String EXTRA_ID = "EXTRA_ID";
        public static final String EXTRA_INDEX = "index";
        public static final String EXTRA_IS_BUSINESS = "is_business";
        public static final String EXTRA_IS_EDITABLE = "is_editable";
        public static final String EXTRA_IS_NEW_NOTEBOOK = "EXTRA_IS_NEW_NOTEBOOK";
        /**
         * Like EXTRA_QUOTA, the stored key string does not follow the constant name, so receivers
         * must use the constant rather than a string derived from the name.
         */
        public static final String EXTRA_IS_PDF_ANNOTATION_AVAILABLE = "is_evernote_premium";
        public static final String EXTRA_LINKED_FLAG = "is_linked_flag";
        public static final String EXTRA_LINKED_NOTEBOOK_GUID = "linked_notebook_guid";
        public static final String EXTRA_LOW_MEMORY = "EXTRA_LOW_MEMORY";
        public static final String EXTRA_MAX_USN = "max_usn";
        public static final String EXTRA_MESSAGE = "message";
        public static final String EXTRA_MESSAGE_IDS = "EXTRA_MESSAGE_IDS";
        public static final String EXTRA_MESSAGE_INVITE_SERVICE_URL = "EXTRA_MESSAGE_INVITE_SERVICE_URL";
        public static final String EXTRA_MESSAGE_INVITE_TOKEN = "EXTRA_MESSAGE_INVITE_TOKEN";
        public static final String EXTRA_NAME = "name";
        public static final String EXTRA_NEW_NOTEBOOK_NAME = "notebook_new_name";
        public static final String EXTRA_NOTEBOOK_GUID = "notebook_guid";
        public static final String EXTRA_NOTEBOOK_GUIDS = "notebook_guids";
        public static final String EXTRA_NOTEBOOK_NAME = "notebook_name";
        public static final String EXTRA_NOTE_GUID = "note_guid";
        public static final String EXTRA_NOTE_RESOURCES_UPDATED = "EXTRA_NOTE_RESOURCES_UPDATED";
        public static final String EXTRA_NOTE_TYPE = "note_type";
        public static final String EXTRA_NO_SUBSCRIPTION_GUIDS = "no_subscription_guids";
        public static final String EXTRA_OLD_GUID = "old_guid";
        public static final String EXTRA_OLD_NOTEBOOK_GUID = "old_notebook_guid";
        public static final String EXTRA_ORIGINAL_URI = "original_uri";
        public static final String EXTRA_QUOTA = "time_taken";
        public static final String EXTRA_REMINDER_CANCELED = "reminder_canceled";
        public static final String EXTRA_REMINDER_CHANGED = "reminder_changed";
        public static final String EXTRA_REPLACEMENT_URI = "replacement_uri";
        public static final String EXTRA_RESOURCE_URI_LIST = "resource_uri_list";
        public static final String EXTRA_SEARCH_QUERY = "SEARCH_QUERY";
        public static final String EXTRA_SEARCH_QUERY_STRING = "SEARCH_QUERY_STRING";
        public static final String EXTRA_SERVICE_LEVEL_NEW = "EXTRA_SERVICE_LEVEL_NEW";
        public static final String EXTRA_SERVICE_LEVEL_OLD = "EXTRA_SERVICE_LEVEL_OLD";
        public static final String EXTRA_SOURCE = "source";
        public static final String EXTRA_STACK_NAME = "stack_name";
        public static final String EXTRA_START_USN = "start_usn";
        public static final String EXTRA_SUBSCRIBTION_GUIDS = "subscription_guids";
        public static final String EXTRA_SUCCESS = "success";
        public static final String EXTRA_SYNC_TYPE = "sync_type";
        public static final String EXTRA_TAGS_CHANGED = "EXTRA_TAGS_CHANGED";
        public static final String EXTRA_TAG_NAME = "EXTRA_TAG_NAME";
        public static final String EXTRA_TASK_GUID = "task_guid";
        public static final String EXTRA_TASK_TYPE = "task_type";
        public static final String EXTRA_THREAD_ID = "EXTRA_THREAD_ID";
        public static final String EXTRA_THREAD_IDS = "EXTRA_THREAD_IDS";
        public static final String EXTRA_TIME_FINISHED = "time_finished";
        public static final String EXTRA_TITLE = "title";
        public static final String EXTRA_TITLE_CHANGED = "EXTRA_TITLE_CHANGED";
        public static final String EXTRA_TYPE = "type";
        public static final String EXTRA_UPDATED_MS = "updated_ms";
        public static final String EXTRA_UPDATED_RESOURCE_URI = "updated_resource_uri";
        public static final String EXTRA_USN = "usn";
        public static final String FRAGMENT_ID = "FRAGMENT_ID";
        /**
         * Same string as EXTRA.NOTEAPPDATA_VALUE; CONTENT_CLASS above likewise equals
         * EXTRA.CONTENT_CLASS.
         */
        public static final String NOTEAPPDATA_VALUE = "NOTEAPPDATA_VALUE";
        public static final String RESULT_ERROR = "error";
        public static final String RESULT_EXTRA = "extra";
        public static final String RESULT_STATUS = "status";
        public static final String SEARCH_TESTING_ID = "SEARCH_TESTING_ID";
        public static final String SEARCH_TESTING_QUERY = "SEARCH_TESTING_QUERY";
        public static final String WIDGET_LIST_TYPES = "WIDGET_LIST_TYPES";
        public static final String WECHAT_CODE = "WECHAT_CODE";
    }

    /**
     * NETWORK_ERROR is 0, so it is what an int read with default 0 returns when no code was set.
     */
    public static final class GetMessageInvitationError {
        public static final int ALREADY_CLAIMED = 1;
        public static final int NETWORK_ERROR = 0;
        public static final int UNKNOWN_ERROR = 2;
    }
}
