package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.client.AppAccount;
import com.evernote.note.Reminder;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.validation.ValidationResult;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Draft {

    public interface CloseListener {
        void onClose(Draft draft);
    }

    public interface SaveCallbackExtended extends SaveCallback {
        void onBgSyncAborted();
        void onBgSyncFinished(Intent pendingIntent);
        void onBgSyncStarted(String warmUpPayload);
        void onSaveAborted(@Nullable ValidationResult result);
        void onSaveSkipped();
        void onSyncFinished();
    }

    public interface SaveCallback {
        void onSaveFinish();
    }

    public static final boolean DEBUG = false;
    public static final Logger LOGGER = Logger.getLogger("Draft");
    public static final boolean VERBOSE_LOG_FOR_DATA_LOSS = true;
    
    public static final String CONTENT_FILENAME = "content.enml";

    public static final String EDITABLE_HTML_FILENAME = "note-editable.html";

    public static final String CE_EDITABLE_HTML_FILENAME = "note-ce-editable.html";

    public static final String UNSAVED_CONTENT_FILENAME = "unsaved_content.enml";

    public static final String ENML_VALIDATION_ERROR = "enml_val_err";

    public static final String Y_DOC_LOCAL_CONTENT_FILENAME = "local_content.ydoc";

    public static final String Y_DOC_REMOTE_CONTENT_FILENAME = "remote_content.ydoc";

    public List<DraftResource> mAttachedResources = null;

    /**
     * Message codes for save steps. The numbers are not in step order, so each value must stay
     * unique rather than sequential.
     */
    public static final int MSG_SAVE_INTERMEDIATE = 1;

    public static final int MSG_SAVE_INTERMEDIATE_N_DONE = 2;

    public static final int MSG_SAVE_DONE = 3;

    public static final int MSG_SAVE_INTERMEDIATE_N_DONE_NON_SYNC = 5;

    public static final int MSG_SAVE_DISCARD = 4;

    public static final int MSG_SAVE_CONTENT_ONLY = 6;

    public static final String ANDROID_SOURCE = "mobile.android";

    public static final String WEB_CLIP_SOURCE = "web.clip";

    public static final String ANDROID_SOURCE_WEB_CLIPPER = "android.clipper.evernote";

    public static final String ANDROID_SOURCE_APPLICATION = "obnevio.connection.android";

    @ColorInt
    public static final int THUMBNAIL_BG_COLOR = Color.WHITE;

    public String coSpaceId;

    public String yDocPath;
    
    public final Context mContext;

    public boolean mIsForNoteCreatingFromUI = false;

    public String mDraftPath;

    @NonNull
    public MetaInfo mMetaInfo;

    public String mContent;

    public String mUnsavedContent;

    public boolean mbIsSimpleRichText;

    public boolean mbIsNewNote;

    public boolean mbIsNoteInserted;

    public int mUSN;

    public boolean mbIsInited;

    public CloseListener mCloseListener;

    public boolean mbIsExited;

    public boolean mbIsAutoSaveEnabled;

    public boolean mbRegenerateThumbnail;

    // path of the unsaved content file
    public String mUnsavedContentFilePath;

    public AppAccount mAccount;

    public boolean hasSpecialBlock;

    public final Object mHolderLock = new Object();

    public int mMsgAfterAllActionsFinished;

    public int mNumHolders;

    public DraftSaveInterface mSaveInf;

    public DraftLooperThread mLooper;

    public boolean mDone;

    @NonNull
    public List<String> mTagList = new ArrayList<>();

    public boolean isSuperNote;

    /**
     * Delegates with the extra boolean flag set to false.
     */
    public Draft(Context context, String approxTitle, boolean isLinkedNote, DraftSaveInterface inf, AppAccount account) throws Exception {
        this(context, approxTitle, isLinkedNote, false, inf, account);
    }

    /**
     * Builds a row for a copy of the note placed in a linked notebook. The local notebook_guid is
     * looked up from the linked notebook record. If no record matches linkedNotebookGuid, the
     * column is stored as null.
     */
    public static ContentValues buildLinkedNoteValuesForMove(@NonNull AppAccount account, MetaInfo metaInfo, String linkedNotebookGuid){
        String notebookGuid = (String) ENQueryBuilder.qh(EvernoteContract.LinkedNotebooks.CONTENT_URI)
                .projection("notebook_guid")
                .select("guid", linkedNotebookGuid)
                .fetch(account)
                .toValue(Converter.STRING)
                .orNull();

        //start to build the values
        ContentValues cv = new ContentValues();
        // A fresh guid and usn 0 make this a new, never-synced note rather than an update of the
        // source note. The dirty flag set below queues it for upload.
        cv.put("guid", Evernote.generateGuid());
        cv.put("created", metaInfo.getCreated());
        cv.put("updated", metaInfo.getUpdated());
        cv.put("notebook_guid", notebookGuid);
        cv.put("usn", 0);
        cv.put("subject_date", metaInfo.getSubjectDate());
        cv.put("source_app", metaInfo.getSourceApplication());
        cv.put("linked_notebook_guid", linkedNotebookGuid);
        cv.put("content_class", metaInfo.getContentClass().value());
        cv.put("deleted", 0);
        cv.put("is_active", true);
        cv.put("source", metaInfo.getSource());
        cv.put("conflict_guid", metaInfo.getConflictNoteGuid());
        // Position and address are written only when modified, so an untouched location leaves
        // those columns out of the row. This path passes true to fillIn where
        // buildNoteValuesForMove passes false, so keep each flag matched to its note type.
        if(metaInfo.isModifiedPosition()) {
            metaInfo.getPosition().fillIn(cv, true);
            metaInfo.getAddress().fillIn(cv, true);
        }
        // Reminder columns are likewise added only when the reminder was modified. Otherwise they
        // are absent rather than zeroed.
        if (metaInfo.isModifiedReminder()) {
            Reminder reminder = metaInfo.getReminder();
            cv.put("task_date", reminder.taskOrderAsLong());
            cv.put("task_due_date", reminder.dueDateAsLong());
            cv.put("task_complete_date", reminder.completionDateAsLong());
        }
        cv.put("title", metaInfo.getTitle());
        cv.put("titleQuality", metaInfo.getTitleQuality());
        cv.put("author", metaInfo.getAuthor());
        cv.put("source_url", metaInfo.getSourceUrl());
        cv.put("place_name", metaInfo.getPlaceName());
        cv.put("content_length", metaInfo.getContentLength());
        cv.put("content_hash", metaInfo.getContentHash());
        cv.put("dirty", true);
        cv.put("cached", true);
        // Of the two move builders, only the linked-note one sets was_moved.
        cv.put("was_moved", true);
        if (metaInfo.isModifiedHighestServiceLevel()) {
            cv.put("highest_service_level", metaInfo.getHighestServiceLevel());
        }
        return cv;
    }

    /**
     * Resource row for a note in a linked notebook. It holds the same columns as
     * buildResourceValues plus linked_notebook_guid. usn 0 with dirty true makes the resource
     * upload as new. The timestamp is the time of this call, not the resource's own time.
     */
    public static ContentValues buildLinkedResourceValues(
            @NonNull String guid,
            @NonNull String noteGuid,
            @NonNull DraftResource dr,
            String linkedNotebookGuid) {
        ContentValues cv = new ContentValues();

        cv.put("guid", guid);
        cv.put("note_guid", noteGuid);
        cv.put("hash", dr.mResourceHash);
        cv.put("length", dr.mLength);
        cv.put("filename", dr.mFileName);
        cv.put("cached", true);
        cv.put("timestamp", System.currentTimeMillis());
        cv.put("dirty", true);
        cv.put("has_recognition", false);
        cv.put("mime", dr.mMime);
        cv.put("width", dr.mWidth);
        cv.put("height", dr.mHeight);
        cv.put("usn", 0);
        cv.put("linked_notebook_guid", linkedNotebookGuid);
        cv.put("reco_cached", false);
        cv.put("camera_make", dr.mCameraMake);
        cv.put("camera_model", dr.mCameraModel);
        cv.put("attachment", dr.mIsAttachment);
        putInkSignature(cv, "ink_signature", dr.mInkSignature);

        return cv;
    }

    /**
     * Builds a row for a copy of the note in a personal notebook. It gets a new guid, usn 0 and
     * dirty true, like the linked variant. Sharing state is reset by setting note_share_date to 0.
     */
    public static ContentValues buildNoteValuesForMove(MetaInfo metaInfo, @NonNull String notebookGuid) {
        ContentValues cv = new ContentValues();

        cv.put("guid", Evernote.generateGuid());
        cv.put("notebook_guid", notebookGuid);
        cv.put("created", metaInfo.getCreated());
        cv.put("updated", metaInfo.getUpdated());
        cv.put("note_share_date", 0);
        cv.put("usn", 0);
        cv.put("subject_date", metaInfo.getSubjectDate());
        cv.put("source_app", metaInfo.getSourceApplication());
        cv.put("deleted", 0);
        cv.put("is_active", true);
        cv.put("content_class", metaInfo.getContentClass().value());
        cv.put("source", metaInfo.getSource());
        cv.put("title", metaInfo.getTitle());
        cv.put("titleQuality", metaInfo.getTitleQuality());
        cv.put("author", metaInfo.getAuthor());
        cv.put("source_url", metaInfo.getSourceUrl());
        cv.put("place_name", metaInfo.getPlaceName());
        cv.put("conflict_guid", metaInfo.getConflictNoteGuid());
        cv.put("content_length", metaInfo.getContentLength());
        cv.put("content_hash", metaInfo.getContentHash());
        cv.put("dirty", true);
        cv.put("cached", true);
        if(metaInfo.isModifiedPosition()) {
            metaInfo.getPosition().fillIn(cv, false);
            metaInfo.getAddress().fillIn(cv, false);
        }
        if (metaInfo.isModifiedReminder()) {
            Reminder reminder = metaInfo.getReminder();
            cv.put("task_date", reminder.taskOrderAsLong());
            cv.put("task_due_date", reminder.dueDateAsLong());
            cv.put("task_complete_date", reminder.completionDateAsLong());
        }
        if (metaInfo.isModifiedHighestServiceLevel()) {
            cv.put("highest_service_level", metaInfo.getHighestServiceLevel());
        }
        return cv;
    }

    /**
     * Resource row for a note outside linked notebooks. The guid and noteGuid are passed in, so
     * the caller decides the identity.
     */
    public static ContentValues buildResourceValues(
            @NonNull String guid,
            @NonNull String noteGuid,
            @NonNull DraftResource dr) {
        ContentValues cv = new ContentValues();
        cv.put("guid", guid);
        cv.put("note_guid", noteGuid);
        cv.put("hash", dr.mResourceHash);
        cv.put("length", dr.mLength);
        cv.put("filename", dr.mFileName);
        cv.put("cached", 1);
        cv.put("timestamp", System.currentTimeMillis());
        cv.put("dirty", true);
        cv.put("has_recognition", 0);
        cv.put("mime", dr.mMime);
        cv.put("width", dr.mWidth);
        cv.put("height", dr.mHeight);
        cv.put("usn", 0);
        cv.put("reco_cached", false);
        cv.put("camera_make", dr.mCameraMake);
        cv.put("camera_model", dr.mCameraModel);
        cv.put("attachment", dr.mIsAttachment);
        putInkSignature(cv, "ink_signature", dr.mInkSignature);

        return cv;
    }

    /**
     * instanceof is false for null, so a null callback is skipped without error. Plain
     * SaveCallback implementations never receive the extended events sent by these helpers.
     */
    public static void callBgSyncStartedIf(SaveCallback callBack, String warmUpPayload) {
        if (callBack instanceof SaveCallbackExtended) {
            ((SaveCallbackExtended) callBack).onBgSyncStarted(warmUpPayload);
        }
    }

    public static void callSaveSkippedIf(SaveCallback callBack) {
        if (callBack instanceof SaveCallbackExtended) {
            ((SaveCallbackExtended) callBack).onSaveSkipped();
        }
    }

    public static void callSaveAbortedIf(SaveCallback callBack, @Nullable ValidationResult result) {
        if (callBack instanceof SaveCallbackExtended) {
            ((SaveCallbackExtended) callBack).onSaveAborted(result);
        }
    }

    public static void callSyncFinishedIf(SaveCallback callBack) {
        if (callBack instanceof SaveCallbackExtended) {
            ((SaveCallbackExtended) callBack).onSyncFinished();
        }
    }

    /**
     * Unlike the extended events, onSaveFinish reaches any non-null callback, including a plain
     * SaveCallback.
     */
    public static void callSaveFinishedIf(SaveCallback callBack) {
        if (callBack != null) {
            callBack.onSaveFinish();
        }
    }

    /**
     * Returns true if the note folder holds the saved content file or, failing that, the .prev
     * copy inside its draft subfolder. Any exception, for example from resolving the folder, is
     * logged and reported as false.
     */
    public static boolean doesLastVersionExist(@NonNull AppAccount account, String guid, boolean preferSystemCache) {
        try {
            File file;
            final String noteFolder = account.getFileHelper().getNoteFolder(guid, preferSystemCache, false);
            final String enmlFile = noteFolder + "/" + CONTENT_FILENAME;
            file = new File(enmlFile);
            // A directory with the content file's name does not count as a saved version.
            if (file.exists() && !file.isDirectory()) {
                return true;
            }
            // PREV also accounted in this
            final String prevEnmlFile = noteFolder + "/draft/" + CONTENT_FILENAME + ".prev";
            file = new File(prevEnmlFile);
            return file.exists() && !file.isDirectory();
        } catch (Exception e) {
            LOGGER.error(e);
        }

        return false;
    }

}
