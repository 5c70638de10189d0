/*
 * Holds one note that is being edited and writes it to disk and to the database. The editor's
 * state arrives through DraftSaveInterface. Content and attachments are written into a per-note
 * draft folder. Note, resource, snippet and thumbnail rows are then written through the account's
 * provider helpers, and a sync is requested. save, done and discard post numbered messages to a
 * DraftLooperThread, whose handler runs saveIntermediateInternal, doneInternal or discardInternal
 * one at a time. A holder count under mHolderLock defers done and discard until every hold is
 * released. Static helpers copy a note's rows and files into another notebook or account.
 */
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
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.eninkcontrol.util.InkPageSignature;
import com.evernote.ui.helper.Utils;
import com.evernote.util.DraftFileUtils;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.MimeUtil;
import com.evernote.util.SystemUtils;
import ext.android.content.ContextKt;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import org.json.JSONException;
import android.graphics.Bitmap;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.provider.ProviderUtils;
import com.obnevio.cospace.dbhelper.CoSpaceHelper;
import com.obnevio.supernote.paywall.apiservice.SuperNotePaywallInfoManager;
import com.obnevio.supernote.paywall.model.FreeTrialStatus;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import com.evernote.client.SyncService;
import com.evernote.database.type.Resource;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.util.MemoryStatus;
import com.evernote.util.ThumbnailUtils;
import com.evernote.util.ossupport.BitmapHelper;
import java.util.HashMap;
import android.os.Bundle;
import com.evernote.enml.ENMLInfo;
import com.evernote.provider.EvernoteUriMatcher;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.TextUtil;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import com.evernote.client.SyncServiceUtils;
import com.evernote.edam.type.Note;
import com.obnevio.everconnection.R;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import android.os.Message;
import androidx.annotation.WorkerThread;
import com.evernote.Pref;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.android.edam.note.repair.EnmlValidator;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.ui.helper.PermissionsHelper;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import com.evernote.client.EvernoteService;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.NotebookManager;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ToastUtils;
import com.evernote.validation.DataLossException;
import com.obnevio.supernote.editor.SuperNoteHelperKt;
import java.util.Map;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;
import com.evernote.util.LogUtil;
import com.evernote.util.Objects;

/**
 * Most fields are public and are read and written both on the caller's thread and on the looper
 * thread. mHolderLock guards only the holder count, the pending message and the posting done by
 * save, done and discard. File and provider work is serialised per note guid by
 * DraftManager.lockEditing and unlockEditing, which the methods below call in pairs inside
 * try/finally.
 */
public class Draft {

    /**
     * done() and discard() call this while holding mHolderLock, on the caller's thread, just
     * before the close message is posted. So the listener runs before any of the queued close work
     * has started.
     */
    public interface CloseListener {
        void onClose(Draft draft);
    }

    /**
     * Adds events beyond onSaveFinish. The static call…If helpers forward them only when the
     * callback is an instance of this interface, so a plain SaveCallback gets onSaveFinish and
     * nothing else.
     */
    public interface SaveCallbackExtended extends SaveCallback {
        void onBgSyncAborted();
        void onBgSyncFinished(Intent pendingIntent);
        /**
         * syncInternal passes the note guid here when it starts a background sync.
         * BgSyncSaveCallbackExtended keeps that guid so it can match it against later upload
         * broadcasts.
         */
        void onBgSyncStarted(String warmUpPayload);
        void onSaveAborted(@Nullable ValidationResult result);
        void onSaveSkipped();
        void onSyncFinished();
    }

    /**
     * callSaveFinishedIf calls onSaveFinish from the finally block of saveIntermediateInternal, so
     * it fires after a failed save as well as after a successful one.
     */
    public interface SaveCallback {
        void onSaveFinish();
    }

    public static final boolean DEBUG = false;
    public static final Logger LOGGER = Logger.getLogger("Draft");
    public static final boolean VERBOSE_LOG_FOR_DATA_LOSS = true;
    
    /**
     * Name of the ENML file inside a draft or note folder. createENML and createLocalContent
     * rename an existing file to this name plus ".prev" when validation fails, and
     * doesLastVersionExist checks for that backup under the draft subfolder.
     */
    public static final String CONTENT_FILENAME = "content.enml";

    /**
     * deleteTempFiles removes a file with this name from the draft folder using the literal
     * string, not this constant, so both have to change together.
     */
    public static final String EDITABLE_HTML_FILENAME = "note-editable.html";

    /**
     * Also deleted by deleteTempFiles through the literal string.
     */
    public static final String CE_EDITABLE_HTML_FILENAME = "note-ce-editable.html";

    /**
     * Also deleted by deleteTempFiles through the literal string. It differs from the content file
     * that setUnsavedContentFile points at.
     */
    public static final String UNSAVED_CONTENT_FILENAME = "unsaved_content.enml";

    /**
     * validateAndRepairEnml passes the same key, as a literal, to DraftSaveInterface.onSaveFinish
     * when the ENML can't be made valid.
     */
    public static final String ENML_VALIDATION_ERROR = "enml_val_err";

    /**
     * getContentReader opens this file in the YDoc folder when asked for the local YDoc.
     * getNoteContentPath writes it when the editor supplies a local YDoc URI.
     */
    public static final String Y_DOC_LOCAL_CONTENT_FILENAME = "local_content.ydoc";

    /**
     * Opened by getContentReader in the YDoc folder when isLocalYDoc is false.
     */
    public static final String Y_DOC_REMOTE_CONTENT_FILENAME = "remote_content.ydoc";

    /**
     * Holds the resources attached to this Draft.
     */
    public List<DraftResource> mAttachedResources = null;

    /**
     * These codes match the literal numbers in the looper's switch, in save, done, discard and
     * release, so changing a value here does not change the behaviour. Code 1 is an intermediate
     * save, with arg1 set to 1 when a sync should follow. saveIntermediateInternal removes queued
     * messages of this code when it starts, so several pending intermediate saves collapse into
     * the one that is running.
     */
    public static final int MSG_SAVE_INTERMEDIATE = 1;

    /**
     * Final save with sync. The handler calls saveIntermediateInternal with done and sync both
     * true, and that save ends in doneInternal.
     */
    public static final int MSG_SAVE_INTERMEDIATE_N_DONE = 2;

    /**
     * Close without a new content save: the handler calls doneInternal with a database update.
     * done() posts it, and release() calls done() again when this code is pending.
     */
    public static final int MSG_SAVE_DONE = 3;

    /**
     * Final save where the handler passes done true and bNeedSyncAfter false.
     * saveAndExitSynchronousSafe posts it when shouldSync is false.
     */
    public static final int MSG_SAVE_INTERMEDIATE_N_DONE_NON_SYNC = 5;

    /**
     * Posted by discard(); the handler runs discardInternal.
     */
    public static final int MSG_SAVE_DISCARD = 4;

    /**
     * Posted by save when explicitSave is true. It runs only saveRteNoteContent, which writes the
     * content files without touching note rows, and the message carries no callback.
     */
    public static final int MSG_SAVE_CONTENT_ONLY = 6;

    public static final String ANDROID_SOURCE = "mobile.android";

    public static final String WEB_CLIP_SOURCE = "web.clip";

    public static final String ANDROID_SOURCE_WEB_CLIPPER = "android.clipper.evernote";

    public static final String ANDROID_SOURCE_APPLICATION = "obnevio.connection.android";

    /**
     * createAndStoreThumbnailIfNeeded fills its canvas with the literal opaque white 0xFFFFFFFF,
     * which is the same colour as this constant.
     */
    @ColorInt
    public static final int THUMBNAIL_BG_COLOR = Color.WHITE;
    /**
     * When non-empty, correctNoteServiceLevel applies its space-owner rules.
     * saveIntermediateInternal also changes the note state mask on a content save if the target
     * account's notes helper reports that the note is not the space owner's. Null or empty skips
     * both paths.
     */
    public String coSpaceId = null;
    /**
     * Cached YDoc folder. getYDocPath recomputes it whenever it is null or the folder no longer
     * exists on disk. reinitDraft does not reset it.
     */
    public String yDocPath = null;
    
    /**
     * Used for resource strings, the content resolver fallback in createLocalContent, and as the
     * context every looper message passes into the save methods.
     */
    public final Context mContext;

    /**
     * Passed unchanged to DraftNoteDBHelper.updateNoteInDB on every save.
     */
    public boolean mIsForNoteCreatingFromUI = false;
    /**
     * Cached draft folder. getDraftPath rebuilds it when it is null or missing, and reinitDraft
     * nulls it after a guid or account change. addResource, removeResource and getNoteContentPath
     * join file names onto it directly, so getDraftPath must have run first.
     */
    public String mDraftPath = null;

    @NonNull
    public MetaInfo mMetaInfo = new MetaInfo();
    /**
     * Filled by initFromSavedNote for simple rich text. getContent hands the string out once and
     * then resets this field.
     */
    public String mContent = null;

    // for when someone sets the content explicitly, and we need to store it
    // some where until it gets saved
    public String mUnsavedContent;
    /**
     * Read only through isSimpleRichText, which also returns true when the common editor is
     * active, so setting this false doesn't force the file-based path.
     */
    public boolean mbIsSimpleRichText = true;

    /**
     * Decides noteType (1 when new, 2 otherwise). correctNoteServiceLevel uses it to give a fresh
     * note a service level.
     */
    public boolean mbIsNewNote = false;
    /**
     * Set to true after the first updateNoteInDB. While it is false, a change of notebook space is
     * applied to the metadata before the insert. Once it is true, the note is saved where it is
     * and then moved, and a change of notebook within the same space is detected.
     */
    public boolean mbIsNoteInserted = false;
    /**
     * USN the draft's content is based on. isNoteUSNChanged compares it with the stored row to
     * decide whether createENML merges. updateNote and the metadata-only conflict path set it, and
     * it becomes 0 when the local copy is moved to a new note.
     */
    public int mUSN = 0;

    /**
     * Set by initDraft after registering with DraftManager, and cleared by reinitDraft.
     * discardInternal uses it to choose between a full doneInternal and a plain cleanup;
     * deleteTempFiles does nothing while it is false.
     */
    public boolean mbIsInited = false;

    public CloseListener mCloseListener;
    /**
     * Once true, saveIntermediateInternal, doneInternal, discardInternal, updateNote and
     * notifyNoteConflict return without doing their work. doneInternal and discardInternal set it.
     */
    public boolean mbIsExited = false;
    /**
     * Chooses the folder layout. When true, getDraftPath and getYDocPath use the account's
     * per-note draft and YDoc folders; when false, both use the same global unsaved-note folder.
     * The main constructor sets it true, and a final save switches it on and calls reinitDraft so
     * the paths are recomputed.
     */
    public boolean mbIsAutoSaveEnabled = false;

    /**
     * Set by addResource when it copies a new file and by removeResource.
     * createAndStoreThumbnailIfNeeded returns at once while it is false.
     */
    public boolean mbRegenerateThumbnail = false;

    // path of the unsaved content file
    public String mUnsavedContentFilePath;
    /**
     * saveIntermediateInternal replaces it with the target account when a note that hasn't been
     * inserted yet changes notebook space. Every later provider call then goes to that account.
     */
    public AppAccount mAccount = null;
    /**
     * Reported by the editor. On a content save, a note whose class is outside the super-note
     * classes checked there becomes SUPER_NOTE when this is true, or goes back to EMPTY when it is
     * false and the class was SUPER_NOTE.
     */
    public boolean hasSpecialBlock = false;

    /**
     * Guards mNumHolders and mMsgAfterAllActionsFinished. It also serialises the posting in save,
     * done and discard with hold and release, so a deferred close can't slip between a count check
     * and the post.
     */
    public final Object mHolderLock = new Object();
    /**
     * -1 means nothing is pending; 3 is a deferred done and 4 a deferred discard. A later deferral
     * overwrites an earlier one, and release() replays the stored code when the last holder
     * leaves.
     */
    public int mMsgAfterAllActionsFinished = -1;
    /**
     * hold adds one and release subtracts one. release resets the count to zero instead of letting
     * it go negative.
     */
    public int mNumHolders = 0;
    /**
     * Bridge to the editor, which supplies content, metadata, tags, resources and conflict
     * answers. saveIntermediateInternal throws IllegalArgumentException when it is null.
     */
    public DraftSaveInterface mSaveInf = null;
    /**
     * Worker thread whose handler runs the posted save, done and discard work in posting order.
     * doneInternal and discardInternal quit its looper, which discards anything still queued.
     */
    public DraftLooperThread mLooper = null;

    /**
     * Holds the done flag of the latest saveIntermediateInternal call, so validateAndRepairEnml
     * can pass it to onSaveFinish when it reports a validation error.
     */
    public boolean mDone = false;

    /**
     * Tags last written for the note. saveIntermediateInternal passes this as the old list to
     * updateNoteTags and then replaces it with the editor's list. getTags returns a copy, so
     * callers can't change it.
     */
    @NonNull
    public List<String> mTagList = new ArrayList<>();
    /**
     * correctNoteServiceLevel and initNoteServiceLevel return at once when this is false.
     */
    public boolean isSuperNote = false;

    /**
     * Passes false in the fourth position to the six-argument constructor. Through that
     * constructor, the second argument ends up as the notebook guid given to setTargetNotebook,
     * the third as useProvidedNotebookGuid and false as isForNoteCreatingFromUI.
     */
    public Draft(Context context, String approxTitle, boolean isLinkedNote, DraftSaveInterface inf, AppAccount account) throws Exception {
        this(context, approxTitle, isLinkedNote, false, inf, account);
    }

    /**
     * Builds a new row for a note moving into a linked notebook. The notebook_guid is looked up in
     * LinkedNotebooks by linkedNotebookGuid and is null when no row matches. A new guid is
     * generated, usn is 0, and dirty, cached and was_moved are set. Position, address, reminder
     * and service level are copied only when metaInfo marks them as modified. The caller reads the
     * new guid and notebook guid back from the returned values.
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
        if(metaInfo.isModifiedPosition()) {
            metaInfo.getPosition().fillIn(cv, true);
            metaInfo.getAddress().fillIn(cv, true);
        }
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
        cv.put("was_moved", true);
        if (metaInfo.isModifiedHighestServiceLevel()) {
            cv.put("highest_service_level", metaInfo.getHighestServiceLevel());
        }
        return cv;
    }

    /**
     * Same columns as buildResourceValues plus linked_notebook_guid; cached and has_recognition
     * are stored as booleans here. width and height come from the DraftResource, and
     * createLinkedResource replaces them with decoded bounds when either one is 0. ink_signature
     * is present only when the resource has a signature.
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
     * Row for a note moving into a personal notebook. notebook_guid is taken as given,
     * note_share_date is reset to 0, and was_moved is not set. As in the linked variant, the
     * generated guid in the returned values is the new note's identity.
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
     * Row for a new attachment of a personal note. usn 0 with dirty true marks it as not yet
     * uploaded, timestamp is the current time, and has_recognition and reco_cached start false.
     * The resource guid is supplied by the caller, not generated here.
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
     * The call…If helpers accept any SaveCallback, including null: instanceof is false for null,
     * so a null callback or one of the base type receives no extended event.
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
     * Unlike the other helpers, this one needs only a non-null callback, because onSaveFinish
     * belongs to the base interface.
     */
    public static void callSaveFinishedIf(SaveCallback callBack) {
        if (callBack != null) {
            callBack.onSaveFinish();
        }
    }

    /**
     * Returns true when the note folder holds content.enml. Failing that, it returns true when
     * draft/content.enml.prev exists, which is the backup left when validation fails. A directory
     * with either name doesn't count, and an exception while resolving the folder is logged and
     * yields false.
     */
    public static boolean doesLastVersionExist(@NonNull AppAccount account, String guid, boolean preferSystemCache) {
        try {
            File file;
            final String noteFolder = account.getFileHelper().getNoteFolder(guid, preferSystemCache, false);
            final String enmlFile = noteFolder + "/" + CONTENT_FILENAME;
            file = new File(enmlFile);
            if (file.exists() && !file.isDirectory()) {
                return true;
            }
            // PREV also accounted in this
            final String prevEnmlFile = noteFolder + "/draft/" + CONTENT_FILENAME + ".prev";
            // The backup is looked for only in the draft subfolder of the same note folder.
            file = new File(prevEnmlFile);
            return file.exists() && !file.isDirectory();
        } catch (Exception e) {
            LOGGER.error(e);
        }

        return false;
    }

    /**
     * Compares input resource against the given resources and see if
     * any of them have a matching uri (ink resources are matched by hash instead).
     * @param attachedResources resources to search
     * @param resource DraftResource to be compared
     * @return The matching resource on a match, null otherwise.
     */
    public final DraftResource containsResourceUri(List<? extends DraftResource> attachedResources, DraftResource resource) {
        Uri uri = resource.getUri();

        // An ink resource matches only an ink entry with an equal hash, whatever its URI.
        // Arrays.equals treats two null hashes as equal, so two ink resources that have no hash
        // yet match each other.
        boolean isInk = TextUtils.equals(resource.mMime, "application/vnd.evernote.ink");

        for (DraftResource dr : attachedResources) {
            if (isInk) {
                if (TextUtils.equals(dr.mMime, "application/vnd.evernote.ink")
                        && Arrays.equals(dr.mResourceHash, resource.mResourceHash)) {
                    return dr;
                }
            }  else {
                // Each entry's getUri() is dereferenced, so every resource in the list needs a
                // URI. The first match in list order is returned.
                if (dr.getUri().equals(uri)) {
                    return dr;
                }
            }
        }
        return null;
    }

    /**
     * Compares input resource against resources in {@link #mAttachedResources} and see if
     * any of them have the same MD5 hash and still exist in the database.
     * @param resHash byte array representing MD5 hash to compare against
     * @return true if resource with matching md5 hash was found, false otherwise
     */
    public final boolean containsResourceHash(byte[] resHash) {
        // Reads mAttachedResources directly, so the list must already be loaded; addResource
        // relies on this through manageResources.
        for (DraftResource dr : mAttachedResources) {
            // An in-memory hash match is not enough: the provider must still hold a row of this
            // note with that hash. The hashes are compared as lowercase hex, because SQLite's
            // hex() gives uppercase. A resource whose row was deleted counts as absent, so
            // addResource copies it again.
            if (Arrays.equals(resHash, dr.mResourceHash)) {
                // Check latest resources
                Cursor csr = null;
                try {
                    if (isLinked()) {
                        csr = mAccount.getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI,
                                new String[]{"guid"}, "note_guid=? AND lower(hex(hash)) = lower(?)",
                                new String[]{mMetaInfo.getGuid(), EDAMUtil.bytesToHex(resHash)},
                                null);
                    } else {
                        csr = mAccount.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI,
                                new String[]{"guid"}, "note_guid=? AND lower(hex(hash)) = lower(?)",
                                new String[]{mMetaInfo.getGuid(), EDAMUtil.bytesToHex(resHash)},
                                null);
                    }
                    if (csr != null) {
                        if (csr.moveToFirst()) {
                            return true;
                        }
                    }
                }
                catch (Exception e) {
                    // ignored, treated as not found
                }
                finally {
                    if (csr != null) {
                        csr.close();
                    }
                }
            }

        }

        return false;
    }

    /**
     * Stages one attachment in the draft folder as "<hex hash>.dat" and, when createNewGuid is
     * true, inserts its resource row and stores the new guid. If the note already has a stored
     * resource with the same hash, nothing is copied. Exceptions inside the main block, including
     * the copy-failure and empty-file IOExceptions, are logged and swallowed, so the caller can't
     * tell whether the copy happened. The method synchronises on this Draft, like updateResource
     * and removeResource.
     */
    public synchronized void addResource(Context context, DraftResource resource, boolean createNewGuid)
        throws Exception {
        LOGGER.debug("addResource()::" + resource.getUri() + "::" + resource.mMime);
        long oStart = System.currentTimeMillis();

        // Checked before anything else, because both the MIME lookup and the copy open the URI.
        if (resource.getUri() == null) {
            throw new IllegalArgumentException("uri is null");
        }

        // An empty MIME type is filled in from the URI, so later checks and the resource row see a
        // value.
        if (TextUtils.isEmpty(resource.mMime)) {
            String mimeType = MimeUtil.mimeTypeForUri(resource.getUri(), context);
            resource.mMime = mimeType;
        }

        ContentResolver cr = context.getContentResolver();

        try {
            // use the known hash or compute it from the file
            byte[] resHash = resource.mResourceHash;
            // A known hash is reused; otherwise the MD5 of the URI's bytes is computed, with the
            // note guid passed along.
            if (resHash == null) {
                resHash = DraftFileUtils.getMD5(mMetaInfo.getGuid(), context, resource.getUri());
            }

            long copySize = 0L;
            // compare binary hash with hash from all existing resource
            if (!containsResourceHash(resHash)) {
                // file is not found in the existing list, so we copy the file into
                // the temp resource directory
                resource.mResourceHash = resHash;

                String hash = EDAMUtil.bytesToHex(resHash);
                // Because the name comes from the content hash, two URIs with identical bytes
                // share one file. The ".dat" naming matches what removeResource deletes and what
                // the move code copies.
                File fileTarget = new File(mDraftPath + "/" + hash + ".dat");

                // file don't exist, copy it over
                InputStream resInputStream = cr.openInputStream(resource.getUri());
                copySize = FileUtils.copyFile(resInputStream, fileTarget);
                // copyFile returns -1 on failure and 0 for an empty source. Both cases throw into
                // the outer catch, which only logs, so the resource keeps its old length and has
                // no row.
                if (copySize == -1) {
                    throw new IOException("failed to copy original resource to the draft folder.");
                }

                if (copySize == 0) {
                    throw new IOException("file is empty");
                }

                resource.mLength = copySize;

                try {
                    // Extracting the ink signature is best effort. On failure the signature stays
                    // null and the row is written without an ink_signature column.
                    if (resource.mInkSignature == null) {
                        resource.mInkSignature =
                                InkPageSignature.extractInkPageSignature(mContext, resource.getUri(), resource.mMime);
                    }
                }
                catch (Exception e) {
                    LOGGER.debug("addResource()", e);
                }

                // create the resource row with a new guid
                if (createNewGuid) {
                    // Without createNewGuid the file is staged but no row is inserted, and
                    // resource.mGuid keeps its previous value.
                    if (isLinked()) {
                        String newResGuid = createLinkedResource(mMetaInfo.getGuid(), resource, mMetaInfo.getNotebookGuid());
                        resource.mGuid = newResGuid;
                    } else {
                        String newResGuid = createResource(mMetaInfo.getGuid(), resource);
                        resource.mGuid = newResGuid;
                    }

                }
                // Only a newly staged file marks the thumbnail as stale.
                mbRegenerateThumbnail = true;
            }

            // Set outside the branch as well, so a resource that matched a stored hash also
            // carries the hash. manageResources needs it to build the hash/MIME list.
            resource.mResourceHash = resHash;

            long oStop = System.currentTimeMillis();
            LOGGER.debug("addResource()::saving<" + copySize + ">took" + (oStop-oStart) + "ms");

        }
        catch (Exception e) {
            LOGGER.debug("addResource()::got an exception: " + e);
        }
    }

    /**
     * Linked notes and active personal notes live in different provider tables, so queries built
     * on this URI follow isLinked().
     */
    public Uri baseUri() {
        if (isLinked()) {
            return EvernoteContract.LinkedNotes.CONTENT_URI;
        } else {
            return EvernoteContract.Notes.CONTENT_URI_ACTIVE;
        }
    }

    /**
     * Moves the note together with its files (skipFilesCopy false). The note's editing lock is
     * held around the call and released even when the move throws.
     */
    public static String moveToDifferentNotebookSpace(
            Context context,
            @NonNull MetaInfo hostMetaInfo,
            @NonNull AppAccount origAccount,
            @NonNull AppAccount targetAccount) throws Exception{
        String guid = hostMetaInfo.getGuid();
        try {
            DraftManager.getInstance().lockEditing(guid);
            return moveNoteDataToDifferentSpace(context, hostMetaInfo, origAccount, targetAccount, false);
        } finally {
            DraftManager.getInstance().unlockEditing(guid);
        }
    }

    /**
     * Creates a copy of the note in the target notebook or account and retires the original. It
     * inserts the new note row, updates both notebooks' counts, repoints or deletes shortcuts, and
     * marks the old row inactive and dirty. It then copies attribute rows, resource rows with
     * their app data, and, unless skipFilesCopy is set, the content and ".dat" files into the new
     * draft folder. Returns the new guid, or null when the insert returned no URI.
     */
    public static String moveNoteDataToDifferentSpace(
            Context context,
            MetaInfo hostMetaInfo,
            @NonNull AppAccount origAccount,
            @NonNull AppAccount targetAccount,
            boolean skipFilesCopy) throws Exception {
        String guid = hostMetaInfo.getGuid();
        try {
            DraftManager.getInstance().lockEditing(guid);
            LOGGER.debug("static:moveToDifferentNotebookSpace()");

            String newNoteGuid = null;
            String newInvitedSpaceGuid = null;
            // For a dirty note the resource files are read from its draft path (getResourcePath);
            // for a clean note, from the non-draft path. This flag chooses between the two in the
            // file loop below.
            boolean fileAlreadyExists = origAccount.notes().isNoteDirty(guid, hostMetaInfo.getLinked());
            boolean isInvitedSpace = hostMetaInfo.getMoveToNotebookIsLinked();
            String origNotebookGuid = origAccount.notes().getNotebookGuidForNote(guid, hostMetaInfo.getLinked());
            ContentValues cv;
            // The destination's linked flag chooses both the values builder and the table. The new
            // guid and notebook guid are read back from cv, because insert returns only a URI.
            if (isInvitedSpace) {
                cv = buildLinkedNoteValuesForMove(targetAccount, hostMetaInfo, hostMetaInfo.getMoveToNotebookGuid());
            } else {
                cv = buildNoteValuesForMove(hostMetaInfo, hostMetaInfo.getMoveToNotebookGuid());
            }
            Uri newNoteUri = targetAccount.getWriteHelper().insert(isInvitedSpace ?
                    EvernoteContract.LinkedNotes.CONTENT_URI : EvernoteContract.Notes.CONTENT_URI_ACTIVE, cv);
            if (newNoteUri != null) {
                newNoteGuid = (String) cv.get("guid");
                newInvitedSpaceGuid = cv.getAsString("notebook_guid");

                // update the note counts of the source and target notebooks
                origAccount.notebooks().setNoteCount(origNotebookGuid, hostMetaInfo.getLinked(), false, 1);
                // Counts change only when the insert produced a URI, so a failed insert leaves
                // both notebooks' counts as they were.
                targetAccount.notebooks().setNoteCount(newInvitedSpaceGuid, hostMetaInfo.getMoveToNotebookIsLinked(), true, 1);
            }

            LOGGER.debug("moveNoteDataToDifferentSpace(): added new note guid=" + newNoteGuid);

            // if dest account is the same as the original account,
            // point the shortcuts to the new note guid,
            // else delete the note's shortcuts
            if (origAccount.equals(targetAccount)) {
                cv.clear();
                cv.put("identifier", newNoteGuid);
                if (hostMetaInfo.getMoveToNotebookIsLinked()) {
                    cv.put("linked_notebook_guid", newInvitedSpaceGuid);
                } else {
                    cv.putNull("linked_notebook_guid");
                }
                int shortcutUpdated = origAccount.getWriteHelper().update(EvernoteContract.Shortcuts.CONTENT_URI,
                        cv,
                        "identifier=?", new String[]{hostMetaInfo.getGuid()});
                // The preferences timestamp is bumped, the shortcut cache rebuilt and
                // SHORTCUTS_UPDATED broadcast only when at least one row changed.
                if (shortcutUpdated > 0) {
                    origAccount.info().setUserPreferencesLastUpdatedTime(System.currentTimeMillis());
                    LOGGER.debug("shortcuts changed due to note moving, notifying ui...");
                    origAccount.shortcuts().initShortcutsCache(true);

                    Intent intent = new Intent("com.obnevio.everconnection.action.SHORTCUTS_UPDATED");
                    ContextKt.sendEvernoteBroadcast(context, intent);
                }
            } else {
                // Only shortcuts of the NOTE type whose identifier is the old guid are deleted
                // from the source account.
                int deleted = origAccount.getDeleteHelper().delete(EvernoteContract.Shortcuts.CONTENT_URI,
                        "shortcut_type=? AND identifier=?", new String[]{ShortcutType.NOTE.getValue(), hostMetaInfo.getGuid()});
                if (deleted > 0) {
                    origAccount.info().setUserPreferencesLastUpdatedTime(System.currentTimeMillis());
                    origAccount.shortcuts().initShortcutsCache(true);

                    Intent intent = new Intent("com.obnevio.everconnection.action.SHORTCUTS_UPDATED");
                    ContextKt.sendEvernoteBroadcast(context, intent);
                }
            }

            // Runs before the original row is modified below, so it sees the original's state from
            // before the move.
            NoteMergeManager.stashCleanMetadata(origAccount, hostMetaInfo.getGuid(), hostMetaInfo.getLinked());

            // now mark orig note guid as inactive
            cv.clear();
            // The original row is not deleted. It is marked inactive and dirty, and its guid is
            // still used below to read attributes, resources and app data.
            if (hostMetaInfo.getLinked()) {
                cv.put("dirty", 1);
                cv.put("is_active", 0);
                origAccount.getWriteHelper().update(EvernoteContract.LinkedNotes.CONTENT_URI,
                        cv, "guid=?", new String[]{hostMetaInfo.getGuid()});
            } else {
                cv.put("dirty", 1);
                cv.put("is_active", 0);
                origAccount.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE,
                        cv, "guid=?", new String[]{hostMetaInfo.getGuid()});
            }

            LOGGER.debug("marked note guid as inactive =" + hostMetaInfo.getGuid());

            Cursor csr = null;
            try {
                // now copy and add note attributes and link to new guid
                // get attributes
                if (hostMetaInfo.getLinked()) {
                    csr = origAccount.getQueryHelper().query(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, null, "guid=?", new String[]{guid}, null);
                } else {
                    csr = origAccount.getQueryHelper().query(EvernoteContract.NoteAttributesData.CONTENT_URI, null, "guid=?", new String[]{guid}, null);
                }

                // Attribute rows are copied under the new guid. linked_notebook_guid is added only
                // for a linked destination, and all rows go into one bulkInsert.
                if (csr != null) {
                    if (csr.moveToFirst()) {
                        List<ContentValues> seq = new ArrayList<>(csr.getCount());
                        do {
                            cv = new ContentValues();
                            cv.put("guid", newNoteGuid);
                            cv.put("map_type", csr.getString(csr.getColumnIndex("map_type")));
                            cv.put("value", csr.getString(csr.getColumnIndex("value")));
                            cv.put("key", csr.getString(csr.getColumnIndex("key")));

                            if (hostMetaInfo.getMoveToNotebookIsLinked()) {
                                cv.put("linked_notebook_guid", hostMetaInfo.getMoveToNotebookGuid());
                            }
                            seq.add(cv);
                        } while (csr.moveToNext());
                        LOGGER.debug("adding note attribute data::count=" + seq.size());
                        Utils.bulkInsert(targetAccount, seq, true,
                                hostMetaInfo.getMoveToNotebookIsLinked() ? EvernoteContract.LinkedNoteAttributesData.CONTENT_URI : EvernoteContract.NoteAttributesData.CONTENT_URI);
                    }
                    // Closing and nulling the cursor lets the same variable hold the resources
                    // cursor next, while the finally block closes only whatever is still open.
                    csr.close();
                    csr = null;
                }

                String newDraftPath = null;

                // copy note contents and add a new note
                File newDraftDir = null;
                // With skipFilesCopy the caller copies the files itself, so no draft folder is
                // created here and newDraftPath stays null.
                if (!skipFilesCopy) {
                    newDraftDir = new File(targetAccount.getFileHelper().getNoteDraftFolder(newNoteGuid, hostMetaInfo.getMoveToNotebookIsLinked(), true));
                    newDraftPath = newDraftDir + "";

                    String origContentPath = origAccount.getFileHelper().getNoteContentPath(guid, hostMetaInfo.getLinked(), false, true);
                    FileUtils.copyFile(new File(origContentPath), new File(newDraftPath + "/content.enml"));
                }

                // update ResourceRows
                if (hostMetaInfo.getLinked()) {
                    // Resource rows are read from the source table that matches the original
                    // note's linked flag.
                    csr = origAccount.getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI, null, "note_guid=?", new String[]{guid}, null);
                } else {
                    csr = origAccount.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI, null, "note_guid=?", new String[]{guid}, null);
                }

                if (csr != null) {
                    if (csr.moveToFirst()) {
                        List<ContentValues> seq = new ArrayList<>(csr.getCount());
                        do {
                            cv = new ContentValues();
                            cv.put("note_guid", newNoteGuid);
                            // Each copied resource gets a new guid and is reset to usn 0, dirty,
                            // with recognition cleared. Every other listed column, including the
                            // hash, is copied from the old row.
                            String newGuid = Evernote.generateGuid();
                            cv.put("guid", newGuid);
                            cv.put("usn", 0);
                            cv.put("dirty", 1);
                            cv.put("has_recognition", 0);
                            cv.put("cached", csr.getInt(csr.getColumnIndex("cached")));
                            cv.put("attachment", csr.getString(csr.getColumnIndex("attachment")));
                            cv.put("camera_make", csr.getString(csr.getColumnIndex("camera_make")));
                            cv.put("camera_model", csr.getString(csr.getColumnIndex("camera_model")));
                            cv.put("filename", csr.getString(csr.getColumnIndex("filename")));
                            cv.put("height", csr.getInt(csr.getColumnIndex("height")));
                            cv.put("length", csr.getInt(csr.getColumnIndex("length")));
                            cv.put("longitude", csr.getDouble(csr.getColumnIndex("longitude")));
                            cv.put("altitude", csr.getDouble(csr.getColumnIndex("altitude")));
                            cv.put("latitude", csr.getDouble(csr.getColumnIndex("latitude")));
                            cv.put("reco_cached", 0);
                            cv.put("resource_file", csr.getString(csr.getColumnIndex("resource_file")));
                            byte[] hash = csr.getBlob(csr.getColumnIndex("hash"));
                            cv.put("hash", hash);
                            cv.put("source_url", csr.getString(csr.getColumnIndex("source_url")));
                            cv.put("timestamp", csr.getLong(csr.getColumnIndex("timestamp")));
                            cv.put("mime", csr.getString(csr.getColumnIndex("mime")));
                            cv.put("width", csr.getInt(csr.getColumnIndex("width")));
                            cv.put("ink_signature", csr.getString(csr.getColumnIndex("ink_signature")));
                            if (hostMetaInfo.getMoveToNotebookIsLinked()) {
                                cv.put("linked_notebook_guid", hostMetaInfo.getMoveToNotebookGuid());
                            }
                            seq.add(cv);

                            // The file name is the hex form of the hash, the same naming
                            // addResource uses, so the copied file lands where the new note
                            // expects it.
                            String resHash = EDAMUtil.bytesToHex(hash);

                            if (!skipFilesCopy) {
                                String originalPath = null;
                                if (fileAlreadyExists) {
                                    originalPath = origAccount.getFileHelper().getResourcePath(guid, resHash, hostMetaInfo.getLinked(), false);
                                } else {
                                    originalPath = origAccount.getFileHelper().getResourcePathNonDraft(guid, resHash, hostMetaInfo.getLinked(), false);
                                }
                                LOGGER.debug("src path exists? " + new File(originalPath).exists());
                                FileUtils.copyFile(new File(originalPath), new File(newDraftPath + "/" + resHash + ".dat"));
                            }

                            // App data is keyed by resource guid. It is read with the old resource
                            // guid and inserted with newGuid one row at a time, clearing the
                            // shared cv after each insert.
                            Cursor appDataCursor = null;
                            try {
                                if (hostMetaInfo.getLinked()) {
                                    appDataCursor = origAccount.getQueryHelper().query(EvernoteContract.LinkedResourceAppData.CONTENT_URI, null, "guid=?", new String[]{csr.getString(csr.getColumnIndex("guid"))}, null);
                                } else {
                                    appDataCursor = origAccount.getQueryHelper().query(EvernoteContract.ResourceAppData.CONTENT_URI, null, "guid=?", new String[]{csr.getString(csr.getColumnIndex("guid"))}, null);
                                }
                                if (appDataCursor != null && appDataCursor.moveToFirst()) {
                                    cv = new ContentValues();
                                    do {
                                        cv.put("guid", newGuid);
                                        cv.put("key", appDataCursor.getString(appDataCursor.getColumnIndex("key")));
                                        cv.put("value", appDataCursor.getString(appDataCursor.getColumnIndex("value")));
                                        if (hostMetaInfo.getMoveToNotebookIsLinked()) {
                                            cv.put("linked_notebook_guid", hostMetaInfo.getMoveToNotebookGuid());
                                        }
                                        targetAccount.getWriteHelper().insert(hostMetaInfo.getMoveToNotebookIsLinked() ? EvernoteContract.LinkedResourceAppData.CONTENT_URI : EvernoteContract.ResourceAppData.CONTENT_URI, cv);
                                        cv.clear();
                                    } while (appDataCursor.moveToNext());
                                }
                            } finally {
                                if (appDataCursor != null) {
                                    appDataCursor.close();
                                }
                            }
                        } while (csr.moveToNext());
                        LOGGER.debug("adding resources::count=" + seq.size());
                        Utils.bulkInsert(targetAccount, seq, true,
                                hostMetaInfo.getMoveToNotebookIsLinked() ? EvernoteContract.LinkedResources.CONTENT_URI : EvernoteContract.Resources.CONTENT_URI);
                    }

                    csr.close();
                    csr = null;
                }

                // Only the file-copying path updates sizes and switches mMetaInfo to the target
                // here. moveNoteDraftToDifferentSpace performs the same steps itself after its own
                // copying.
                if (!skipFilesCopy) {
                    // update size of the moved note and its target notebook
                    updateNBSizeForNotebookSpaceMove(hostMetaInfo, newInvitedSpaceGuid, targetAccount, newNoteGuid);

                    hostMetaInfo.applyNotebookSpaceChangeToTarget();
                    hostMetaInfo.setGuid(newNoteGuid);
                }

            } finally {
                if (csr != null) {
                    csr.close();
                }
            }

            return newNoteGuid;
        } finally {
            DraftManager.getInstance().unlockEditing(guid);
        }
    }

    /**
     * Applies only to a personal destination; linked destinations are left unchanged. The new
     * note's size is computed from its database rows and written as both size and size_delta, so
     * the whole note counts as a change. The same amount is added to the notebook when
     * notebookGuid is given.
     */
    public static void updateNBSizeForNotebookSpaceMove(
            MetaInfo metaInfo,
            String notebookGuid,
            @NonNull AppAccount targetAccount,
            String newNoteGuid) throws Exception{
        if (!metaInfo.getMoveToNotebookIsLinked()) {
            long nbSizeDelta = targetAccount.notes().computeNoteSizeFromDb(newNoteGuid);
            ContentValues cv = new ContentValues();
            cv.put("size", nbSizeDelta);
            cv.put("size_delta", nbSizeDelta);
            targetAccount.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE, cv, "guid=?", new String[]{newNoteGuid});
            if (notebookGuid != null) {
                targetAccount.notebooks().updateSize(notebookGuid, nbSizeDelta);
            }
        }
    }

    /**
     * Moves every file from the old guid's unsaved folder into the new guid's folder, which the
     * true flag creates, then deletes the old folder. Nothing happens when the old folder is
     * missing or is not a directory.
     */
    public static void moveUnSavedChanges(int noteId, String origGuid, String destGuid) throws FileNotFoundException {
        String origUnsavedNoteFolder = Global.file().getUnsavedNoteFolder(origGuid, false);
        String destUnsavedNoteFolder = Global.file().getUnsavedNoteFolder(destGuid, true);

        File origFolder = new File(origUnsavedNoteFolder);
        File destFolder = new File(destUnsavedNoteFolder);

        if (origFolder.exists() && origFolder.isDirectory()) {
            FileUtils.moveAllFiles(origFolder, destFolder);
            FileUtils.deleteDirectory(origFolder);
        }
    }


    /**
     * Stores the signature as JSON text. A null signature leaves the column absent; a
     * serialisation error is logged and reported and also leaves it absent.
     */
    public static void putInkSignature(ContentValues contentValues, String colKey, InkPageSignature pageSignature) {
        if (pageSignature != null) {
            try {
                contentValues.put(colKey, pageSignature.toJSON().toString());
            } catch (JSONException e) {
                LOGGER.debug("Failed to serialize ink signature", e);
                SystemUtils.reportException(e);
            }
        }
    }

    /**
     * Copies a moved note's stored thumbnail and snippet row to its new guid. It returns early
     * when the original has no thumbnail bitmap. Otherwise the snippet columns are copied to a row
     * for the current guid (update, else insert). The bitmap is stored and THUMBNAIL_DONE
     * broadcast only for an image or video MIME type. Any throwable is rethrown unchecked through
     * rethrow$.
     */
    public final void copyThumbnailFromOriginGuid(final Context context, final String originGuid) {
        try {
            Bitmap bitmap = ProviderUtils.getThumbnail(originGuid, mAccount);
            if (null == bitmap) {
                return;
            }

            // Get snippet row from original note.
            String[] projection = new String[]{
                    "mime_type",
                    "has_multiple_mime_types",
                    "res_count",
                    "bit_mask",
                    "res_guid",
            };

            Cursor cursor = null;
            try {
                cursor = mAccount.getQueryHelper().query(EvernoteContract.Snippets.CONTENT_URI,
                        projection, "note_guid=?", new String[]{originGuid}, null);

                // The columns below are read by index in the projection's order: 0 MIME, 1
                // multiple-MIME flag, 2 count, 3 bit mask, 4 resource guid.
                if (null != cursor && cursor.moveToFirst()) {

                    LOGGER.warn("SnippetsTable.MIME_TYPE =" + cursor.getString(0));
                    LOGGER.warn("SnippetsTable.HAS_MULTIPLE_MIME_TYPES =" + cursor.getInt(1));
                    LOGGER.warn("SnippetsTable.RESOURCE_COUNT =" + cursor.getInt(2));
                    LOGGER.warn("SnippetsTable.BITMASK =" + cursor.getInt(3));

                    ContentValues cv = new ContentValues();
                    // Update row in DB if it exists, otherwise insert new row.
                    cv.put("note_guid", mMetaInfo.getGuid());
                    cv.put("mime_type", cursor.getString(0));
                    cv.put("usn", 0);
                    cv.put("has_multiple_mime_types", cursor.getInt(1));
                    cv.put("res_count", cursor.getInt(2));
                    String resourceGuid = cursor.getString(4);
                    cv.put("res_guid", resourceGuid);
                    cv.putNull("res_guid");
                    cv.put("bit_mask", cursor.getInt(3));
                    // The update runs first and the insert only when no row matched, so calling
                    // this twice doesn't add a second snippet row for the note.
                    if (0 == mAccount.getWriteHelper().update(EvernoteContract.Snippets.CONTENT_URI, cv,
                            "note_guid=?", new String[]{mMetaInfo.getGuid()})) {
                        mAccount.getWriteHelper().insert(EvernoteContract.Snippets.CONTENT_URI, cv);
                    }

                    try {
                        // Only image and video thumbnails get a bitmap stored. For other types
                        // only the snippet row changes.
                        String mimeType = cursor.getString(0);
                        if (!TextUtils.isEmpty(mimeType)
                                && (mimeType.startsWith("image") || mimeType.startsWith("video"))) {

                            if (ProviderUtils.putThumbnail(mMetaInfo.getGuid(), bitmap, mAccount)) {
                                // The extras describe a single thumbnail at index 0 of 1, with usn
                                // 0 because the new note hasn't been uploaded.
                                Intent intent = new Intent("com.obnevio.everconnection.action.THUMBNAIL_DONE");
                                intent.putExtra("note_guid", mMetaInfo.getGuid());
                                intent.putExtra("usn", 0);
                                intent.putExtra("index", 0);
                                intent.putExtra("count", 1);
                                ContextKt.sendOrderedEvernoteBroadcast(context, intent);
                            }
                        }

                    } catch (Exception e) {
                        LOGGER.error("copyThumbnailFromOriginGuid()::Cannot write thumbnail", e);
                    }
                }
            } catch (Exception e) {
                LOGGER.error("copyThumbnailFromOriginGuid()::  exception", e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Correct the highest service level in note meta info according to the service level of
     * current operation user.
     */
    public final void correctNoteServiceLevel() {
        // Everything below runs only for super notes.
        if (!isSuperNote) {
            return;
        }

        // Only need to correct new note or notebook moved operation
        if (!mMetaInfo.isNotebookMoved() && !mbIsNewNote
                && mMetaInfo.getHighestServiceLevel() == null) {
            // Returns for an existing, unmoved note that has no level yet. An existing note that
            // already has a level continues, so that level can be raised below but never lowered.
            return;
        }

        // First, user's own service level
        int serviceLevel = mAccount.info().getServiceLevel().getValue();

        // An active free trial counts as PRO. If the paywall lookup fails, the account's own level
        // is kept and the error is logged.
        try {
            if (SuperNotePaywallInfoManager.Companion.getInstance().getPaywallInfo().getFreeTrialStatus()
                    == FreeTrialStatus.USING.getCode()) {
                serviceLevel = ServiceLevel.PRO.getValue();
            }
        } catch (Exception e) {
            LOGGER.error("Error getting freetrial status in paywall info.");
        }

        if (!TextUtils.isEmpty(coSpaceId)) {
            // note belong to cospace
            boolean isOwner = new CoSpaceHelper().isSpaceOwner(coSpaceId).onErrorReturnItem(false).blockingFirst(false);
            // The ownership check blocks the calling thread, and an error counts as not the owner.
            // For an owner, a note moved out of a linked notebook takes the user's level outright.
            if (isOwner) {
                // space owner
                if (mMetaInfo.isNotebookMoved() && mMetaInfo.isOriginNotebookLinked()) {
                    mMetaInfo.setHighestServiceLevel(serviceLevel);
                } else if (mbIsNewNote || (mMetaInfo.getHighestServiceLevel() != null && mMetaInfo.getHighestServiceLevel() < serviceLevel)) {
                    // Otherwise a new note takes the user's level, and an existing note is only
                    // raised. Example: a note at level 1 edited by a level-3 user becomes 3; a
                    // level-3 note edited by a level-1 user stays 3.
                    mMetaInfo.setHighestServiceLevel(serviceLevel);
                }
            } else {
                // space NON-owner
                if (mbIsNewNote) {
                    // A non-owner changes only new notes, which get BASIC; existing notes keep
                    // their level.
                    mMetaInfo.setHighestServiceLevel(ServiceLevel.BASIC.getValue());
                }
            }
        } else if ((!mMetaInfo.isNotebookMoved() && mMetaInfo.getLinked())
                || (mMetaInfo.isNotebookMoved() && mMetaInfo.isSuperTargetIsLinked())) {
            // linked notebook, or notebook moved to a linked target
            if (mMetaInfo.isNotebookMoved() || mbIsNewNote) {
                // A note that stays in a linked notebook, or moves into one, is set to BASIC only
                // when it is new or moved.
                mMetaInfo.setHighestServiceLevel(ServiceLevel.BASIC.getValue());
            }
        } else if (!mMetaInfo.isSingleNote()) {
            // Single notes get no correction at all. For other notes the owner rules above apply:
            // a move out of a linked notebook takes the user's level; otherwise new notes take it
            // and existing ones are only raised.
            if (mMetaInfo.isNotebookMoved() && mMetaInfo.isOriginNotebookLinked()) {
                // Moved out of a linked notebook
                mMetaInfo.setHighestServiceLevel(serviceLevel);
            } else if (mbIsNewNote || (mMetaInfo.getHighestServiceLevel() != null && mMetaInfo.getHighestServiceLevel() < serviceLevel)) {
                mMetaInfo.setHighestServiceLevel(serviceLevel);
            }
        }
    }

    /**
     * Rebuilds the note's snippet row and thumbnail after its attachments change. With no
     * resources it writes an empty snippet row. Otherwise it picks a cover resource, draws it
     * center-cropped into a square, and stores it. Without a cover, ThumbnailUtils picks a type
     * from the content class and the MIME types and no bitmap is stored. Any throwable is rethrown
     * unchecked through rethrow$.
     */
    public void createAndStoreThumbnailIfNeeded(Context ctx) {
        try {

            // Does nothing until addResource or removeResource has flagged a change.
            if (!mbRegenerateThumbnail) {
                return;
            }

            ContentClass ctClass = mMetaInfo.getContentClass();

            // don't create thumbnails for web clipping notes.
            if (ContentClass.WEB_CLIP.equals(ctClass)) {
                // Web clips are left with whatever thumbnail they already have, because the
                // deletion below hasn't run yet.
                return;
            }

            // The old thumbnail is deleted before the memory check and the bitmap allocation, so
            // returning early there leaves the note without a thumbnail rather than with a stale
            // one.
            SyncService.deleteNoteThumbnail(mAccount, mMetaInfo.getGuid(), false);

            ContentResolver resolver = ctx.getContentResolver();
            // mAttachedResources must already be loaded, because it is read directly here and in
            // the loops below.
            int resourceCount = mAttachedResources.size();

            if (resourceCount == 0) {
                LOGGER.debug("no attached resources, clearing thumbnail...");
                ContentValues values = new ContentValues();
                values.put("note_guid", mMetaInfo.getGuid());
                values.putNull("mime_type");
                values.put("usn", 0);
                values.put("has_multiple_mime_types", false);
                values.put("res_count", 0);
                values.putNull("res_guid");
                values.put("bit_mask", 0);

                if (mAccount.getWriteHelper().update(
                        EvernoteContract.Snippets.CONTENT_URI,
                        values,
                        "note_guid=?",
                        new String[]{mMetaInfo.getGuid()}) == 0) {
                    mAccount.getWriteHelper().insert(EvernoteContract.Snippets.CONTENT_URI, values);
                }
                return;
            }


            // Returns when MemoryStatus reports too little memory. The snippet row is then not
            // updated either.
            if (!MemoryStatus.enoughMemoryToContinue(ctx)) {
                return;
            }

            boolean hasMultipleMimeTypes = false;

            //check if all resources has same mime type
            HashMap<String, Boolean> map = new HashMap<String, Boolean>();
            for (DraftResource resource : mAttachedResources) {
                map.put(resource.mMime, true);
            }
            hasMultipleMimeTypes = map.size() > 0;

            String unsavedContent = getUnsavedContent();
            boolean hasContent = unsavedContent != null && TextUtils.getTrimmedLength(unsavedContent) > 0;
            // The thumbnail size depends on whether the unsaved content has non-blank text.
            int thumbnailSize = ThumbnailUtils.decideSnippetThumbnailSize(ctx, hasContent);

            String thumbnailMimeType = null;
            String thumbdbGuid = null;
            Uri resourceUri = null;
            int bitmask = 0;

            int originalWidth = 0;
            int originalHeight = 0;
            int minOldSize = 0;

            int min_side = ThumbnailUtils.minimumThumbnailSize();


            // Try to get resource for image
            for (DraftResource res : mAttachedResources) {
                // Entries with an empty MIME type are skipped. The scan picks either the first
                // usable video or the best image.
                String mime = res.mMime;

                if (TextUtils.isEmpty(mime)) {
                    continue;
                }

                // Stop at the PDF of a Skitch PDF note.
                if (!mMetaInfo.getContentClass().isEmpty() &&
                    ContentClass.SKITCH_PDF.equals(mMetaInfo.getContentClass()) &&
                    "application/pdf".equals(mime)) {
                    // When the note's content class is the PDF class checked above and this
                    // resource is a PDF, the scan stops, so images after it can't become the
                    // cover.
                    break;
                }
                else if (mime.toLowerCase().startsWith("video")) {
                    // A video from the app's own provider counts only if the query finds a row
                    // with cached = '1'. Other URIs are taken as they are. The first usable video
                    // ends the scan, but its MIME type is kept even when it isn't usable.
                    if (Utils.isEvernoteUri(res.getUri())) {
                        // get original image if it's cached
                        try {
                            Cursor cur = mAccount.getQueryHelper().query(res.getUri(), new String[]{"guid"}, "cached = '1'", null, null);
                            if (cur != null) {
                                try {
                                    while (cur.moveToNext()) {
                                        resourceUri = res.getUri();
                                        if (resourceUri != null) {
                                            break;
                                        }
                                    }
                                } finally {
                                    cur.close();
                                }
                            }
                        } catch (Exception e) {
                            LOGGER.error("getBitmap()::Bitmap was null", e);
                        }
                    } else {
                        resourceUri = res.getUri();
                    }

                    thumbnailMimeType = mime;
                    if (resourceUri == null) {
                        continue;
                    } else {
                        break;
                    }
                } else if (mime.toLowerCase().startsWith("image")) {

                    InputStream is = null;
                    // Only the bounds are decoded (inJustDecodeBounds), so comparing candidates
                    // doesn't allocate pixel memory.
                    try {

                        is = resolver.openInputStream(res.getUri());

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(is, null, options);
                        LOGGER.debug("read height & width of the file=" + options.outWidth + "::" + options.outHeight);

                        int newHeight = options.outWidth;
                        int newWidth = options.outHeight;
                        int oldSize = Math.min(newHeight, newWidth);

                        // keep the image with the largest shorter side above the minimum size
                        if ((newHeight > min_side) && (newWidth > min_side) && (oldSize > minOldSize)) {
                            // An image wins when both sides exceed min_side and its shorter side
                            // beats the best so far. Example with min_side 100: a 400×120 image
                            // (shorter 120) is replaced by a later 300×150 one (shorter 150).
                            minOldSize = oldSize;
                            resourceUri = res.getUri();
                            originalWidth = options.outWidth;
                            originalHeight = options.outHeight;
                            // An image with "postit" app data ends the scan at once. Its guid and
                            // bit mask 1 go into the snippet row.
                            if (res.mAppData != null && res.mAppData.containsKey("postit")) {
                                thumbdbGuid = res.mGuid;
                                bitmask = 1;
                                thumbnailMimeType = mime;
                                break;
                            }
                        }
                    }
                    catch (OutOfMemoryError e) {
                        LOGGER.error(e.toString(), e);
                    }
                    catch (FileNotFoundException e) {
                        LOGGER.error("Cannot read resource", e);
                    }
                    finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                // eat it
                            }
                        }
                    }
                    // thumbnailMimeType ends up as the MIME of the last image examined, whether or
                    // not that image became the cover.
                    thumbnailMimeType = mime;
                }
            }

            LOGGER.debug("thumbnail ::found resourceUri=" + resourceUri);

            Bitmap bitmap;

            if (resourceUri != null) {

                try {
                    // The thumbnail is a thumbnailSize square in RGB_565. If allocation runs out
                    // of memory, the method returns before the snippet row is written.
                    bitmap = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError oom) {
                    LOGGER.error("couldn't create bitmap because out of memory", oom);
                    return;
                }

                Canvas canvas = new Canvas(bitmap);
                final int w = bitmap.getWidth();
                final int h = bitmap.getHeight();
                // Painting white first gives letterboxed or failed decodes a white background.
                canvas.drawColor(0xFFFFFFFF);

                if (thumbnailMimeType.startsWith("video")) {
                    // For a video, the blank canvas bitmap is replaced by one built from the video
                    // URI at w×h.
                    bitmap = BitmapHelper.getInstance().getOptimisedUriThumbBitmap(mAccount, ctx, resourceUri, 1, w, h);
                } else {

                    InputStream is = null;
                    try {

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The sample size is the smaller ratio of original to target. Example: a
                        // 1600×1200 image with a 200 target gives min(8, 6) = 6, which the decoder
                        // rounds down to the power of two 4.
                        options.inSampleSize = Math.min(originalWidth / thumbnailSize, originalHeight / thumbnailSize);
                        options.inJustDecodeBounds = false;
                        is = resolver.openInputStream(resourceUri);

                        Bitmap original = BitmapFactory.decodeStream(is, null, options);
                        if (original != null) {
                            int cropW, cropH;
                            int originalW = original.getWidth();
                            int originalH = original.getHeight();

                            // center crop
                            if (originalW < originalH) {
                                // Portrait: the image is scaled so its width fills w, and the
                                // overflowing height is cut evenly. Example: 400×800 into 200×200
                                // gives cropH 400 and cropW 200, offsetY (400−200)>>1 = 100, so
                                // the destination rectangle is (0, −100, 200, 300).
                                cropH = (int) ((float) w / originalW * originalH);
                                if (cropH < h) {
                                    cropW = (int) ((float) h / cropH * w);
                                    cropH = h;
                                } else {
                                    cropW = w;
                                }
                                // The shift binds more loosely than the subtraction, so each
                                // offset is half the overflow, (crop − size) >> 1.
                                int offsetX = cropW - w >> 1;
                                int offsetY = cropH - h >> 1;

                                canvas.drawBitmap(original, new Rect(0, 0, originalW, originalH), new Rect(-offsetX, -offsetY, cropW + (-offsetX), cropH + (-offsetY)), null);
                            } else {
                                // Landscape: the height fills h, and the overflowing width is cut
                                // evenly. Example: 300×200 into 200×200 gives cropW 300 and
                                // offsetX 50, so the destination rectangle is (−50, 0, 250, 200).
                                // If the width still falls short of w, both sides are scaled up so
                                // the width fills.
                                cropW = (int) ((float) h / originalH * originalW);
                                if (cropW < w) {
                                    cropH = (int) ((float) w / cropW * h);
                                    cropW = w;
                                } else {
                                    cropH = h;
                                }
                                int offsetX = cropW - w >> 1;
                                int offsetY = cropH - h >> 1;

                                canvas.drawBitmap(original, new Rect(0, 0, originalW, originalH), new Rect(-offsetX, -offsetY, cropW + (-offsetX), cropH + (-offsetY)), null);
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        LOGGER.error(e.toString(), e);

                    } catch (FileNotFoundException e) {
                        LOGGER.error("Cannot read resource", e);

                    }finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                //eat it
                            }
                        }
                    }
                }
            } else {
                // No cover was found, so bitmap stays null. Only a type, guid and bit mask derived
                // from the MIME types are stored.
                bitmap = null;
                // if there is no cover image found in the attachment,
                // pick a thumbnail type from the content class and the mime types.
                List<com.evernote.edam.type.Resource> listOfResource = new ArrayList<>();

                for (Resource res : mAttachedResources) {
                    com.evernote.edam.type.Resource edamResource = new com.evernote.edam.type.Resource();
                    edamResource.setMime(res.mMime);
                    listOfResource.add(edamResource);
                }

                ThumbnailUtils.ResourceDesc desc = ThumbnailUtils.getThumbnailMimeType(
                        mMetaInfo.getContentClass().value(),
                        listOfResource.iterator());

                if (desc != null) {
                    thumbnailMimeType = desc.mimeType;
                    thumbdbGuid = desc.mGuid;
                    bitmask = desc.mBitMask;
                } else {
                    thumbnailMimeType = null;
                }
            }

            LOGGER.debug("Inserting Thumbnail into DB - type=" + thumbnailMimeType);
            // The snippet row is written whether or not a bitmap exists, with update-then-insert
            // so the note keeps one row.
            ContentValues values = new ContentValues();
            values.put("note_guid", mMetaInfo.getGuid());
            values.put("mime_type", thumbnailMimeType);
            values.put("usn", 0);
            values.put("has_multiple_mime_types", hasMultipleMimeTypes);
            values.put("res_count", resourceCount);
            values.put("res_guid", thumbdbGuid);
            values.put("bit_mask", bitmask);
            if (mAccount.getWriteHelper().update(
                    EvernoteContract.Snippets.CONTENT_URI,
                    values,
                    "note_guid=?",
                    new String[]{mMetaInfo.getGuid()}) == 0) {
                mAccount.getWriteHelper().insert(EvernoteContract.Snippets.CONTENT_URI, values);
            }

            try {
                // putThumbnail runs only for image or video types, and the broadcast is sent only
                // when it returns true.
                if (!TextUtils.isEmpty(thumbnailMimeType)
                        && (thumbnailMimeType.startsWith("image") || thumbnailMimeType.startsWith("video"))
                        && ProviderUtils.putThumbnail(mMetaInfo.getGuid(), bitmap, mAccount)) {
                    // Thumbnail updated, send a broadcast
                    Intent intent = new Intent("com.obnevio.everconnection.action.THUMBNAIL_DONE");
                    intent.putExtra("note_guid", mMetaInfo.getGuid());
                    intent.putExtra("usn", 0);
                    intent.putExtra("index", 0);
                    intent.putExtra("count", 1);
                    ContextKt.sendOrderedEvernoteBroadcast(ctx, intent);
                }
            } catch (Exception e) {
                LOGGER.error("Cannot write thumbnail", e);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Result of validateAndRepairEnml. mFile is the file the caller should use next: the input, or
     * a repaired temp file. mValidationError is true when the content couldn't be made valid.
     */
    public static final class RepairInfo {
        public String mFile = null;

        public boolean mValidationError = false;
    }

    /**
     * Writes the editor's current content as a complete ENML file at enmlFilePath. The content is
     * appended to enmlFilePath + "temp", from the unsaved content file or from the in-memory
     * string. It is merged with the saved note when the stored USN moved, then validated and
     * possibly repaired, and finally copied over the target. On a validation failure the existing
     * target is first renamed to ".prev"; a clean run deletes any old ".prev".
     */
    public void createENML(Context context, List<ENMLInfo.ResourceMimeEntry> resourceMimeEntries, String enmlFilePath) throws IOException {
        // When the stored row's USN differs from mUSN, resources whose hash isn't stored for the
        // note are dropped from the MIME list, and the content is merged after writing.
        boolean covertWebclip2Note = isNoteUSNChanged();
        if (covertWebclip2Note) {
            mergeResources(resourceMimeEntries);
        }
        String guid = this.mMetaInfo.getGuid();
        try {
            String fileToRepair;
            Writer writer;
            DraftManager.getInstance().lockEditing(guid);
            ENMLInfo enmlInfo = new ENMLInfo();
            File enmlFileTmpFile = new File(enmlFilePath + "temp");
            // createNewFile returns false if the temp file already exists, but the
            // FileOutputStream opened next truncates it anyway.
            enmlFileTmpFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(enmlFileTmpFile);
            writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream),
                    1024);
            File fileUnsaved = null;
            // Non-simple editors keep their content in the unsaved content file; simple rich text
            // keeps it in mUnsavedContent.
            if (!isSimpleRichText()) {
                fileUnsaved = new File(getUnsavedContentFilePath());
                enmlInfo.append(fileUnsaved, writer, null, resourceMimeEntries);
            } else {
                enmlInfo.append(new StringReader(getUnsavedContent()), writer, null, true, resourceMimeEntries);
            }
            try {
                writer.flush();
                // fsync runs before close, so the bytes are on disk before they are merged or
                // copied.
                fileOutputStream.getFD().sync();
                writer.close();
            } catch (Exception ex) {
                 LOGGER.error("writer error::" + ex.toString(), ex);
            }

            try {
                if (covertWebclip2Note) {
                    merge(context, enmlFilePath + "temp");
                }
                fileToRepair = enmlFilePath + "temp";
                try {
                    RepairInfo repairInfo = validateAndRepairEnml(fileToRepair);
                    // When repair produced a different file, the unrepaired temp file is deleted
                    // and the repaired file is what gets copied.
                    if (!TextUtils.equals(repairInfo.mFile, fileToRepair)) {
                        File file = new File(fileToRepair);
                        if (file.exists()) {
                            file.delete();
                        }
                        fileToRepair = repairInfo.mFile;
                    }

                    // keep the previous content aside when the ENML could not be validated
                    if(repairInfo.mValidationError){
                        File enmlFile = new File(enmlFilePath);
                        if(enmlFile.exists()){
                            enmlFile.renameTo(new File(enmlFilePath+".prev"));
                        }

                    }else {
                        // A clean validation deletes any backup left by an earlier failure.
                        File prevFile = new File(enmlFilePath+".prev");
                        if(prevFile.exists()){
                            prevFile.delete();
                        }
                    }
                }
                catch (Throwable th) {
                    // If validation throws, the error is only logged and the unvalidated temp file
                    // is copied as it is.
                    LOGGER.error(th);
                }

                FileUtils.copyFile(fileToRepair,enmlFilePath);
                // The temp file is deleted only after a successful copy. A copy error lands in the
                // catch below, and the target keeps its old content.
                enmlFileTmpFile.delete();
            } catch (Exception e) {
                LOGGER.error("rename error::" + e.toString(), e);
            }

            // The unsaved content file is deleted unless it is the target itself. When it is the
            // target, or for simple rich text, the in-memory unsaved content is cleared instead.
            if (fileUnsaved != null && !fileUnsaved.getPath().equals(enmlFilePath)) {
                fileUnsaved.delete();
            } else {
                setUnsavedContent(null);
            }

        } catch (IOException ex) {
            LOGGER.error("Unable to create new ENML for guid::" + guid, ex);
            throw ex;
        } finally {
            DraftManager.getInstance().unlockEditing(guid);
        }
    }

    /**
     * Inserts a LinkedResources row for the resource under a new guid and returns that guid.
     * Missing image dimensions are filled in by decoding the bounds. A missing file name is looked
     * up, in this order: from the linked resource row when the URI matches the provider path, from
     * _display_name for media URIs, from the last path segment for file URIs, and otherwise from
     * any provider's _display_name. App data rows are inserted after the resource row.
     */
    public String createLinkedResource(String noteGuid, DraftResource resource, String notebookGuid) {
        String guid = Evernote.generateGuid();
        ContentResolver contentResolver = Evernote.getEvernoteApplicationContext().getContentResolver();
        ContentValues contentValues = buildLinkedResourceValues(guid, noteGuid, resource, notebookGuid);
        LOGGER.debug("createLinkedResource()::noteGuid=" + noteGuid + " mime=" + resource.mMime);
        // Bounds are decoded only for image MIME types, and only when either stored dimension is
        // 0.
        if ((resource.mWidth == 0 || resource.mHeight == 0) && resource.mMime != null && resource.mMime.toLowerCase().startsWith("image")) {
            InputStream inputStream = null;
            try {
                inputStream = contentResolver.openInputStream(resource.getUri());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                // The decoder leaves outWidth and outHeight at -1 when it can't read the image, so
                // this check keeps the values from buildLinkedResourceValues.
                if (options.outWidth > 0 && options.outHeight > 0) {
                    contentValues.put("width", Integer.valueOf(options.outWidth));
                    contentValues.put("height", Integer.valueOf(options.outHeight));
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e2) {
                LOGGER.error("Unable to determine resource bounds", e2);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e3) {
                    }
                }
            } catch (Throwable th) {
                // Any other throwable closes the stream and propagates to the caller.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e4) {
                    }
                }
                throw th;
            }
        }
        if (resource.mFileName == null) {
            Cursor cursor = null;
            EvernoteUriMatcher sUriMatcher = new EvernoteUriMatcher(-1);
            // The matcher returns 1 for the provider's linkedresources/…/data path and -1 for
            // anything else.
            sUriMatcher.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedresources/$/data", 1);

            if(sUriMatcher.match(resource.getUri()) > 0){
                try {
                    String src = resource.getUri().toString();
                    // Cutting the last "/data" gives the URI of the resource row itself, from
                    // which filename is read. Example: ".../linkedresources/abc/data" becomes
                    // ".../linkedresources/abc".
                    Uri uri = Uri.parse(src.substring(0, src.lastIndexOf("/data")));
                    cursor = this.mAccount.getQueryHelper().query(uri, new String[]{"filename"}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            contentValues.put("filename", cursor.getString(0));
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (Utils.isAudioUri(resource.getUri()) || Utils.isImageUri(resource.getUri()) || Utils.isVideoUri(resource.getUri())) {
                try {
                    cursor = contentResolver.query(resource.getUri(), new String[]{"_display_name"}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            contentValues.put("filename", cursor.getString(0));
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (resource.getUri().getScheme().toLowerCase().equals("file")) {
                // For file URIs the file name is the last path segment.
                contentValues.put("filename", resource.getUri().getLastPathSegment());
            } else {
                try {
                    cursor = contentResolver.query(resource.getUri(),new String[]{"_display_name"},null,null,null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            contentValues.put("filename", cursor.getString(0));
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("createResource():: Failed to read file name.", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        this.mAccount.getWriteHelper().insert(EvernoteContract.LinkedResources.CONTENT_URI, contentValues);
        if (resource.mAppData != null) {
            createLinkedResourceAppData(guid, notebookGuid, resource.mAppData);
        }
        return guid;
    }

    /**
     * Inserts one LinkedResourceAppData row per bundle key, each tagged with the notebook guid.
     * Values are read with getString, so an entry that isn't a String is stored as null.
     */
    public final void createLinkedResourceAppData(String linkedResourceGuid, String notebookGuid, Bundle appData) {
        for (String key : appData.keySet()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("guid", linkedResourceGuid);
            contentValues.put("linked_notebook_guid", notebookGuid);
            contentValues.put("key", key);
            contentValues.put("value", appData.getString(key));
            this.mAccount.getWriteHelper().insert(EvernoteContract.LinkedResourceAppData.CONTENT_URI, contentValues);
        }
    }

    /**
     * Installs a ready-made file at newFilePath. Unless isWebClip is true, the file is first
     * validated and repaired, with the same ".prev" handling as createENML; getNoteContentPath
     * passes true for the YDoc file, which skips that step. The file is moved, and if the move
     * fails it is copied through the content resolver. If both fail, the method logs whether
     * source and target exist and throws an IOException whose message names the case.
     */
    public void createLocalContent(Uri tmpSourceFilePath, String newFilePath, boolean isWebClip) throws IOException {
        LOGGER.debug("createENML()::sourceENML=" + tmpSourceFilePath + "::newContentPath=" + newFilePath);
        String guid = this.mMetaInfo.getGuid();
        try {
            DraftManager.getInstance().lockEditing(guid);
            try {
                String tmpSourceFile = tmpSourceFilePath.getPath();
                if (!isWebClip) {
                    RepairInfo repairInfo = validateAndRepairEnml(tmpSourceFile);
                    if (!TextUtils.equals(tmpSourceFile, repairInfo.mFile)) {
                        File file = new File(tmpSourceFile);
                        if (file.exists()) {
                            file.delete();
                        }
                        // From here on, the repaired file is the source that gets moved.
                        tmpSourceFilePath = Uri.fromFile(new File(repairInfo.mFile));
                    }

                    if(repairInfo.mValidationError){
                        File enmlFile = new File(newFilePath);
                        if(enmlFile.exists()){
                            enmlFile.renameTo(new File(newFilePath+".prev"));
                        }

                    }else {
                        File prevFile = new File(newFilePath+".prev");
                        if(prevFile.exists()){
                            prevFile.delete();
                        }
                    }
                }
            }
            catch (Throwable th){
                LOGGER.error(th);
            }

            // errorCode keeps the errno name from the failed move, so the final exception can
            // report it unless the copy succeeds.
            boolean movedSucceed = false;
            String errorCode = null;
            try {
                movedSucceed = FileUtils.moveFileCanThrow(new File(tmpSourceFilePath.getPath()), new File(newFilePath));
            } catch (IOException ex) {
                LOGGER.error("move file failed with exception", ex);
                errorCode = getErrorCode(ex);
            }
            // fall back to copying through the content resolver when moving did not work
            if (!movedSucceed) {
                // The copy counts as successful only if more than 0 bytes were written, and
                // success clears the error from the move.
                try {
                    movedSucceed = FileUtils.copyFileCanThrow(this.mContext.getContentResolver().openInputStream(tmpSourceFilePath), new File(newFilePath)) > 0;
                    if (movedSucceed) {
                        errorCode = null;
                    }
                } catch (IOException ex2) {
                    LOGGER.error("copy file failed with exception", ex2);
                    errorCode = getErrorCode(ex2);
                }
            }
            if (!movedSucceed) {
                String source = "";

                try {
                    source = tmpSourceFilePath.getPath();
                    File src = new File(source);
                    boolean srcExists = src.exists();
                    if(!srcExists ) {
                        FileUtils.logMissingDirectory(src);
                    }
                    File tgt = new File(newFilePath);
                    boolean tgtExists = tgt.exists();
                    if (!tgtExists) {
                        FileUtils.logMissingDirectory(tgt);
                    }
                    LOGGER.debug("source = " + source + " tgt = " + newFilePath + " src exists = " + srcExists + " tgtExists = " + tgtExists);
                } catch(Throwable thr) {
                    LOGGER.error(thr);
                }
                
                // The source path is checked before the error code. getErrorCode yields only
                // EBUSY, ENOENT or null, so every failed install ends in one of these throws.
                if (source.contains("clip_content")) {
                    throw new IOException("createENML move failed for web clip");
                } else if (source.contains("enex")) {
                    throw new IOException("createENML move failed for ENEX import");
                } else if (errorCode == null) {
                    throw new IOException("createENML move failed");
                } else if (errorCode.equals("EBUSY")) {
                    throw new IOException("createENML move failed EBUSY");
                } else if (errorCode.equals("ENOENT")) {
                    throw new IOException("createENML move failed ENOENT");
                }
            }
        } finally {
            DraftManager.getInstance().unlockEditing(guid);
        }
    }

    /**
     * Personal-note version of createLinkedResource. It uses the same dimension and file-name
     * fallbacks but writes to Resources and ResourceAppData. Unlike the linked version, an
     * exception while decoding bounds or reading the provider row's filename is logged instead of
     * thrown.
     */
    public final String createResource(String noteGuid, DraftResource resource) {
        ContentResolver contentResolver = Evernote.getEvernoteApplicationContext().getContentResolver();
        String guid = Evernote.generateGuid();
        ContentValues contentValues = buildResourceValues(guid, noteGuid, resource);
        LOGGER.info("createResource()::resUri=" + resource.getUri() + " mime=" + resource.mMime + "::length=" + resource.mLength);
        if ((resource.mWidth == 0 || resource.mHeight == 0) && resource.mMime != null && resource.mMime.toLowerCase().startsWith("image")) {
            InputStream inputStream = null;
            try {
                inputStream = contentResolver.openInputStream(resource.getUri());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    contentValues.put("width", Integer.valueOf(options.outWidth));
                    contentValues.put("height", Integer.valueOf(options.outHeight));
                }
                
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            } catch (Exception e2) {
                LOGGER.error("Unable to determine resource bounds" + e2.toString(), e2);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e3) {
                    }
                }
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e4) {
                    }
                }
                throw th;
            }
        }
        if (resource.mFileName == null) {
            Cursor cursor = null;
            EvernoteUriMatcher sUriMatcher = new EvernoteUriMatcher(-1);
            sUriMatcher.addURI("com.obnevio.everconnection.yinxiangprovider", "resources/$/data", 1);

            // The matcher returns 1 only for the provider's resources/…/data path, so other URIs
            // fall through to the display-name lookups.
            if(sUriMatcher.match(resource.getUri()) > 0){
                try {
                    String src = resource.getUri().toString();
                    Uri uri = Uri.parse(src.substring(0, src.lastIndexOf("/data")));
                    cursor = this.mAccount.getQueryHelper().query(uri, new String[]{"filename"}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            contentValues.put("filename", cursor.getString(0));
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("Unable to determine Name", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (Utils.isAudioUri(resource.getUri()) || Utils.isImageUri(resource.getUri()) || Utils.isVideoUri(resource.getUri())) {
                try {
                    cursor = contentResolver.query(resource.getUri(), new String[]{"_display_name"}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            contentValues.put("filename", cursor.getString(0));
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (resource.getUri().getScheme().toLowerCase().equals("file")) {
                contentValues.put("filename", resource.getUri().getLastPathSegment());
            } else {
                try {
                    cursor = contentResolver.query(resource.getUri(),new String[]{"_display_name"},null,null,null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            contentValues.put("filename", cursor.getString(0));
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("createResource():: Failed to read file name.");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        // The resource row is inserted before its app data, so the app data rows refer to an
        // existing guid.
        this.mAccount.getWriteHelper().insert(EvernoteContract.Resources.CONTENT_URI, contentValues);
        if (resource.mAppData != null) {
            createResourceAppData(guid, resource.mAppData);
        }
        return guid;
    }

    /**
     * Inserts one ResourceAppData row per bundle key. Values are read with getString, so an entry
     * that isn't a String is stored as null.
     */
    public final void createResourceAppData(String resourceGuid, Bundle appData) {
        for (String key : appData.keySet()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("guid", resourceGuid);
            contentValues.put("key", key);
            contentValues.put("value", appData.getString(key));
            this.mAccount.getWriteHelper().insert(EvernoteContract.ResourceAppData.CONTENT_URI, contentValues);
        }
    }

    /**
     * Removes a non-simple editor's scratch files when the draft ends. If the global unsaved
     * folder for the guid exists, the whole folder is deleted and the draft-folder files are left.
     * Otherwise the editable HTML files and unsaved_content.enml are deleted from the draft
     * folder. Drafts that were never initialised, simple rich text and notes whose state mask is
     * corrupted are skipped. Errors are logged, never thrown.
     */
    public final void deleteTempFiles() {
        LOGGER.debug("deleteTempFile()::mbIsInited=" + mbIsInited);

        try {
            // nothing to delete if the draft was never initialized
            if (!mbIsInited) {
                return;
            }

            // Corrupted notes keep their scratch files.
            if (isSimpleRichText() || NoteStateMask.isCorrupted(mMetaInfo.getNoteStateMask())) {
                return;
            }

            final String folder = Global.file().getUnsavedNoteFolder(mMetaInfo.getGuid(),false);
            File file = new File(folder);
            if (file.exists()) {
                FileUtils.deleteDirectory(folder);
                return;
            }

            // getDraftPath may create the draft folder if it doesn't exist.
            file = new File(getDraftPath(), "note-editable.html");
            if (file.exists()) {
                LOGGER.debug("discard()::deleting " + file.getPath());
                file.delete();
            }

            file = new File(getDraftPath(), "note-ce-editable.html");
            if (file.exists()) {
                LOGGER.debug("discard()::deleting " + file.getPath());
                file.delete();
            }

            file = new File(getDraftPath(), "unsaved_content.enml");
            if (file.exists()) {
                LOGGER.debug("discard()::deleting " + file.getPath());
                file.delete();
            }
        } catch (Exception e) {
            LOGGER.error("deleteTempFiles()", e);
        }
    }

    /**
     * Discards the draft, or defers the discard until all holders have released it.
     *
     * @throws IOException
     *
     */
    public void discard() throws IOException {
        synchronized (mHolderLock) {
            // With no holders, the close listener runs here on the caller's thread and the discard
            // is queued. Otherwise code 4 is stored, and release() calls discard again when the
            // count reaches zero.
            if (mNumHolders <= 0) {
                if (mCloseListener != null) {
                    mCloseListener.onClose(this);
                }
                mLooper.mHandler.sendEmptyMessage(4);
            } else {
                mMsgAfterAllActionsFinished = 4;
            }
        }
    }

    /**
     * Runs on the looper. An initialised draft is closed through doneInternal without a database
     * update, so nothing is synced. One that was never initialised only deletes its temp files and
     * unregisters. The finally block always unregisters the guid and quits the looper, so nothing
     * posted later is handled.
     */
    public void discardInternal(Context context) throws Exception{
        LOGGER.debug("discard()::mbIsExited=" + mbIsExited);
        String guid = mMetaInfo.getGuid();
        try {
            DraftManager.getInstance().lockEditing(guid);
            // do nothing if the draft has already been closed
            if (mbIsExited) {
                return;
            }

            // The initialised path returns here; doneInternal then performs the cleanup, and the
            // finally below still runs.
            if (mbIsInited) {
                doneInternal(context, false, null);
                return;
            }

            // the draft was never initialized
            deleteTempFiles();
            DraftManager.getInstance().unregister(guid);
            mbIsExited = true;

        }  catch (Exception e) {
            LOGGER.error("discardInternal()::error=" + e.toString(), e);
            SystemUtils.reportException(e);
        } finally {
            // Unregistering again here covers the early return for an exited draft and the
            // exception path.
            DraftManager.getInstance().unlockEditing(guid);
            DraftManager.getInstance().unregister(guid);
            try {
                mLooper.mHandler.getLooper().quit();
            } catch ( Exception e ) {
               LOGGER.error("discard::lopper exit crashed" + e.toString(), e);
            }
        }
    }

    /**
     * Closes the draft, or defers closing until all holders have released it.
     */
    public void done() throws Exception {
        synchronized (mHolderLock) {
            // Same deferral as discard: without holders, the listener runs and code 3 is posted;
            // otherwise 3 is stored for release().
            if (mNumHolders <= 0) {
                if (mCloseListener != null) {
                    mCloseListener.onClose(this);
                }
                mLooper.mHandler.sendEmptyMessage(3);
            } else {
                mMsgAfterAllActionsFinished = 3;
            }
        }
    }

    /**
     * Last step of a draft's life. It regenerates the thumbnail if needed, removes temp files and
     * the note's cached HTML, and, when pIsUpdateDatabase is true, syncs through syncInternal with
     * forceSync true. The finally block unregisters, unlocks and quits the looper even when the
     * draft had already exited or a step threw.
     */
    public void doneInternal(Context pContext, boolean pIsUpdateDatabase, SaveCallback callback) throws Exception{
        LOGGER.debug("doneInternal()::mbIsExited=" + mbIsExited + "++++++++++++++++++++++++");
        String guid = mMetaInfo.getGuid();
        mMetaInfo.getNotebookGuid();
        try {
            DraftManager.getInstance().lockEditing(guid);
            if (mbIsExited) {
                return;
            }

            // The thumbnail is rebuilt before deleteTempFiles, because it reads the unsaved
            // content to size the thumbnail.
            createAndStoreThumbnailIfNeeded(pContext);
            deleteTempFiles();
            // clear the html versions of the note
            ProviderUtils.clearHtml(mAccount, guid, isLinked());
            // Reached from saveIntermediateInternal on a final save and from a code-3 message,
            // both with a database update. discardInternal passes false.
            if (pIsUpdateDatabase) {
                syncInternal(true, callback);
            }
            // Set only after the work succeeded; the finally block below runs in every case.
            mbIsExited = true;
        } finally {
            DraftManager.getInstance().unregister(guid);
            DraftManager.getInstance().unlockEditing(guid);

            try {
                mLooper.mHandler.getLooper().quit();
            } catch ( Exception e ) {
                LOGGER.error("discard::lopper exit crashed" + e.toString(), e);
            }
        }
    }

    /**
     * This is the interface to the ENML content of the note.
     *
     * @return : Reader
     * @throws IOException
     */
    public Reader getEnmlReader(boolean contentOnly) throws IOException {
        // contentOnly reads content.enml from the draft folder; otherwise the account's stored
        // ENML for the note is read. Either way the caller must close the reader.
        return getContentReader(contentOnly, false, false);
    }

    /**
     * This is the interface to the YDoc content of the note.
     *
     * @return : Reader
     * @throws IOException
     */
    public Reader getYDocReader(boolean contentOnly, boolean isYDoc, boolean isLocalYDoc) throws IOException {
        // With isYDoc false this behaves exactly like getEnmlReader.
        return getContentReader(contentOnly, isYDoc, isLocalYDoc);
    }

    public Reader getContentReader(boolean contentOnly, boolean isYDoc, boolean isLocalYDoc)
            throws IOException {
        InputStream in;
        // The YDoc branch ignores contentOnly and reads the local or remote YDoc file. It and the
        // draft branch may create their folders through getYDocPath and getDraftPath.
        if (isYDoc) {
            File file = new File(getYDocPath(),
                    isLocalYDoc ? "local_content.ydoc" : "remote_content.ydoc");
            in = new FileInputStream(file);
        } else {
            if (contentOnly) {
                // content only
                File file = new File(getDraftPath(), "content.enml");
                in = new FileInputStream(file);
            } else {
                in = mAccount.getFileHelper().readNoteEnml(mMetaInfo.getGuid(), isLinked());
            }
        }
        // InputStreamReader uses the platform default charset. The 2048-character buffer is only
        // for reading efficiency.
        return new BufferedReader(new InputStreamReader(in), 2048);
    }

    /**
     * This is a convenience method that will return a String version of the content.
     * It should be used sparingly as it could be memory demanding.
     *
     * @return : String
     * @throws IOException
     */
    public String getContent() throws IOException {
        // Non-simple editors keep their content in a file, so this method throws for them rather
        // than loading it.
        if (!isSimpleRichText()) {
            throw new IllegalArgumentException("This method must be used only for simple rich text");
        }
        // Loads through initFromSavedNote under the editing lock when nothing is cached.
        if (mContent == null) {
            String guid = mMetaInfo.getGuid();
            try {
                DraftManager.getInstance().lockEditing(guid);
                initFromSavedNote();
            } finally {
                DraftManager.getInstance().unlockEditing(guid);
            }
        }

        // cleared so that the next call reads the saved note again
        final String content = mContent;
        mContent = null;
        return content;
    }

    /**
     * Maps an IOException to the errno name found in its message. EBUSY is checked before ENOENT,
     * and any other message, including null, gives null.
     */
    public final String getErrorCode(IOException e) {
        if (e.getMessage() != null && e.getMessage().contains("EBUSY")) {
            return "EBUSY";
        }
        if (e.getMessage() != null && e.getMessage().contains("ENOENT")) {
            return "ENOENT";
        }
        return null;
    }

    public int getNumberOfHolders() {
        synchronized (mHolderLock) {
            return mNumHolders;
        }
    }

    public List<DraftResource> getResources() throws IOException {
        return getResources(false);
    }

    public void hasSpecialBlock(boolean hasBlock) {
        hasSpecialBlock = hasBlock;
    }

    /**
     * Every hold must be paired with a release. While any hold is outstanding, done, discard and a
     * final save are deferred instead of being posted.
     */
    public void hold() {
        synchronized (mHolderLock) {
            mNumHolders++;
            LOGGER.debug("hold(): " + mNumHolders);
        }
    }

    /**
     * Idempotent under the editing lock. The first call resolves, and creates, both draft folders
     * and registers this Draft with DraftManager under its guid. Later calls return at once until
     * reinitDraft clears the flag.
     */
    public void initDraft() throws Exception{
        String guid = mMetaInfo.getGuid();
        try {
            LOGGER.debug("initDraft::abt to get lock");
            DraftManager.getInstance().lockEditing(guid);
            if (mbIsInited) {
                return;
            }

            getDraftPath();
            DraftManager.getInstance().register(this, guid);
            mbIsInited = true;
        } finally {
            DraftManager.getInstance().unlockEditing(guid);
            LOGGER.debug("initDraft::release lock");
        }
    }



    public void initNoteServiceLevel() {
        if (!isSuperNote) {
            return;
        }

        if (mAccount == null || mMetaInfo == null || TextUtil.isEmpty(mMetaInfo.getGuid())) {
            return;
        }

        // Reads the level stored for the note; a null result leaves mMetaInfo's current level in
        // place.
        final Integer serviceLevel = mAccount.notes().getNoteServiceLevelByGuid(mMetaInfo.getGuid(), isLinked());
        if (serviceLevel != null) {
            mMetaInfo.setHighestServiceLevel(serviceLevel);
        }
    }

    public String getUnsavedContent() {
        return mUnsavedContent;
    }

    public String getUnsavedContentFilePath() {
        return mUnsavedContentFilePath;
    }

    /**
     * Resolves the YDoc folder under the editing lock. The path is recomputed when the cached one
     * is null or no longer exists: the account's YDoc folder when auto save is on, otherwise the
     * global unsaved-note folder. A folder that can't be created is reported and logged, but its
     * path is still returned.
     */
    public String getYDocPath() throws IOException {
        String guid = mMetaInfo.getGuid();
        try {
            LOGGER.debug("getYDocPath::abt to get lock");
            DraftManager.getInstance().lockEditing(guid);
            if (yDocPath == null || !new File(yDocPath).exists()) {
                if (mbIsAutoSaveEnabled) {
                    yDocPath = mAccount.getFileHelper().getNoteYDocFolder(
                            guid, isLinked(),true);
                } else {
                    yDocPath = Global.file().getUnsavedNoteFolder(guid, true);
                }

                File dir = new File(yDocPath);
                dir.mkdirs();
                if (!dir.isDirectory()) {
                    SystemUtils.reportException(new Exception("getYDocPath() Draft directory was not created!"));
                    FileUtils.logMissingDirectory(dir);
                }
            }

        } finally {
            DraftManager.getInstance().unlockEditing(guid);
            LOGGER.debug("getYDocPath::release lock::mDraftPath=" + yDocPath);
        }

        return yDocPath;
    }

    public String getDraftPath() throws IOException {
        // The YDoc folder is resolved first, so both folders exist after any call. With auto save
        // off, both resolve to the same unsaved-note folder.
        getYDocPath();
        String guid = mMetaInfo.getGuid();

        try {
            LOGGER.debug("getDraftPath::abt to get lock");
            DraftManager.getInstance().lockEditing(guid);
            // Same rule as getYDocPath: recomputed only when the cached path is null or missing,
            // so a path cached under an old guid stays in use until reinitDraft nulls it.
            if (mDraftPath == null || !new File(mDraftPath).exists()) {
                if (mbIsAutoSaveEnabled) {
                    mDraftPath = mAccount.getFileHelper().getNoteDraftFolder(
                            guid, isLinked(),true);
                } else {
                    mDraftPath = Global.file().getUnsavedNoteFolder(guid, true);
                }

                File dir = new File(mDraftPath);
                dir.mkdirs();
                if (!dir.isDirectory()) {
                    SystemUtils.reportException(new Exception("getDraftPath() Draft directory was not created!"));
                    FileUtils.logMissingDirectory(dir);
                }
            }

        } finally {
            DraftManager.getInstance().unlockEditing(guid);
            LOGGER.debug("getDraftPath::release lock::mDraftPath=" + mDraftPath);
        }

        return mDraftPath;
    }

    /**
     * The global common-editor switch overrides this draft's own flag.
     */
    public boolean isSimpleRichText() {
        return mbIsSimpleRichText || NavigationManager.useCommonEditor();
    }

    /**
     * Merges the old list of DraftResources into the new one.
     *
     */
    public void manageResources(Context context, final List<? extends DraftResource> oldList, final List<? extends
            DraftResource> newList, final List<ENMLInfo.ResourceMimeEntry> mimes, boolean resourceLocal, boolean
                                           preserveLocalUri) throws Exception {
        // Reconciles the stored attachments with the editor's list, matching by URI (or by hash
        // for ink). Unless preserveLocalUri is set, old entries missing from newList are removed,
        // and their rows deleted when resourceLocal is true.
        if (!preserveLocalUri) {
            for (final DraftResource oldEnt : oldList) {
                final Resource newEnt = containsResourceUri(newList, oldEnt);
                if (newEnt == null) {
                    removeResource(oldEnt, resourceLocal, false);
                }
            }
        }
        // New entries missing from oldList are added, with resourceLocal as createNewGuid. Entries
        // on both sides take the old hash. Every new entry adds a hash/MIME pair to mimes when the
        // list is not null.
        for (final DraftResource newEnt : newList) {
            final Resource oldEnt = containsResourceUri(oldList, newEnt);
            if (oldEnt == null) {
                addResource(context, newEnt, resourceLocal);
            } else {
                newEnt.mResourceHash = oldEnt.mResourceHash;
                // For a linked note whose notebook changed, the resource rows and their app data
                // are retagged with the new linked notebook guid.
                if (mMetaInfo.isModifiedNotebookGuid() && mMetaInfo.getLinked()) {
                    ContentValues values = new ContentValues();
                    values.put("linked_notebook_guid", mMetaInfo.getNotebookGuid());
                    updateResource(oldEnt.mResourceHash, values);

                    values = new ContentValues();
                    values.put("linked_notebook_guid", mMetaInfo.getNotebookGuid());
                    mAccount.getWriteHelper().update(EvernoteContract.LinkedResourceAppData.CONTENT_URI, values,
                            "guid=?", new String[]{oldEnt.mGuid});
                }
            }
            if (mimes != null) {
                mimes.add(new ENMLInfo.ResourceMimeEntry(newEnt.mResourceHash, newEnt.mMime));
            }
        }
    }

    public final boolean isBusinessNote(MetaInfo info) {
        return info != null && mAccount.notebooks().isBusinessNotebook(info.getNotebookGuid());
    }

    public boolean isLinked() {
        return mMetaInfo.getLinked();
    }

    /**
     * Reads the stored usn of the note and compares it with mUSN. A missing row counts as 0, so a
     * new draft with mUSN 0 reports no change; a query error reports false. Example: editing
     * started at usn 120 and sync stored 125, so this returns true and createENML merges.
     */
    public final boolean isNoteUSNChanged() {
        int editedUsn = mUSN;
        Cursor cursor = null;
        int currentUsn;
        try {
            if (isLinked()) {
                cursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedNotes.CONTENT_URI,
                        new String[]{"usn"}, "guid =? ", new String[]{mMetaInfo.getGuid()}, null);
            } else {
                cursor = mAccount.getQueryHelper().query(EvernoteContract.Notes.CONTENT_URI_ACTIVE,
                        new String[]{"usn"}, "guid =? ", new String[]{mMetaInfo.getGuid()}, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                currentUsn = cursor.getInt(0);
            } else {
                currentUsn = 0;
            }
        } catch (Exception e) {
            LOGGER.error("isNoteUSNChanged()::", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LOGGER.debug("isNoteUSNChanged()::editedUSN=" + editedUsn + "::currentUSN=" + currentUsn);
        if (editedUsn != currentUsn) {
            LOGGER.debug("isNoteUSNChanged()::Merge needed");
            return true;
        }
        return false;
    }

    public ArrayList<String> getTags() {
        return new ArrayList<>(mTagList);
    }

    public int getUSN() {
        return mUSN;
    }

    /**
     * Writes the current content into the draft folder and returns the path of its content.enml.
     * When the editor offers no ENML source URI, content comes from the editor as a string or
     * file, and createENML builds the file. Otherwise the ready-made ENML, plus a local YDoc when
     * present, are installed with createLocalContent. mDraftPath and yDocPath must be resolved
     * before the call.
     */
    public final String getNoteContentPath(Context context, boolean bOfflineMode, int dirtyFlag, List<DraftResource>
            resourceList, boolean resourceLocal) throws Exception {

        String noteContentPath = null;

        NoteContent pair = mSaveInf.getSourceUriPair();
        if (pair == null || pair.enmlUri == null) {
            if (isSimpleRichText()) {
                String contentPlText = mSaveInf.getSimpleRichTextContent();
                // A null string from the editor means the saved content is reloaded through
                // getContent. An empty string is wrapped into a complete ENML document.
                if (contentPlText == null) {
                    contentPlText = getContent();
                }
                else if (contentPlText.length() == 0) {
                    contentPlText = RichTextComposer.convertToCompleteENML(contentPlText);
                }
                setUnsavedContent(contentPlText);
            } else {
                setUnsavedContentFile();
            }
        }

        // dirtyFlag serves only as the list's initial capacity.
        List<ENMLInfo.ResourceMimeEntry> mimeEntries = new ArrayList<>(dirtyFlag);
        if (bOfflineMode) {
            // In offline mode the caller's resourceLocal is passed as preserveLocalUri and true as
            // resourceLocal, so stored rows are deleted and created as needed. The editor's list
            // then becomes mAttachedResources.
            this.manageResources(context, this.mAttachedResources, resourceList, mimeEntries, true, resourceLocal);
            this.mAttachedResources = resourceList;
        }

        noteContentPath = mDraftPath + "/" + "content.enml";

        // Used only when the editor supplied a local YDoc URI.
        String yDocContentPath = yDocPath + "/" + "local_content.ydoc";
        if (pair == null || pair.enmlUri == null) {
            createENML(context, mimeEntries, noteContentPath);
        } else {
            createLocalContent(pair.enmlUri, noteContentPath, false);
            if (pair.localYDocUri != null) {
                createLocalContent(pair.localYDocUri, yDocContentPath, true);
            }
        }

        return noteContentPath;
    }

    public MetaInfo getMetaInfo() {
        return mMetaInfo;
    }

    /**
     * Answer of notifyNoteConflict. NO_RESPONSE is also what it returns on errors or for another
     * guid. MOVED_LOCAL_TO_NEW_NOTE is returned both for a metadata-only change and after an
     * actual copy.
     */
    public enum ConflictResolution {
        NO_RESPONSE,
        MOVED_LOCAL_TO_NEW_NOTE,
        TAKE_LOCAL,
        LOCAL_DISCARDED,
        OVERWRITE_WITH_LATEST,
        UPDATE_EDITOR_WITH_SERVER_COPY;
    }

    /**
     * Merges the note's saved content with the content file at targetPath and writes the result back to targetPath.
     */
    public final void merge(final Context context, final String targetPath) {
        // Two inputs feed the merge: enmlReader reads the note's saved content.enml and
        // mergeEnmlReader reads the file at targetPath. The merged output goes to targetPath + ".merge" and
        // replaces targetPath only after it is fully written.
        Reader enmlReader = null;
        Reader mergeEnmlReader = null;
        InputStream orgEnmlInput = null;
        InputStream saveEnmlInput = null;
        Writer out = null;
        FileOutputStream mergeOutput = null;

        try {
            final File file = new File(targetPath);
            final String noteFile = mAccount.getFileHelper().getNoteFolder(mMetaInfo.getGuid(), isLinked(), false) +
                    "/content.enml";
            final File noteContentFile = new File(noteFile);
            final String mergeFilePath = targetPath + ".merge";
            final File mergeDst = new File(mergeFilePath);

            orgEnmlInput = new FileInputStream(file);
            saveEnmlInput = new FileInputStream(noteContentFile);
            enmlReader = new BufferedReader(new InputStreamReader(saveEnmlInput), 1024);
            mergeEnmlReader = new BufferedReader(new InputStreamReader(orgEnmlInput), 1024);
            mergeOutput = new FileOutputStream(mergeDst);
            out = new BufferedWriter(new OutputStreamWriter(mergeOutput));
            DateFormat dfl = android.text.format.DateFormat.getLongDateFormat(context);
            // The banner is the merge_content string with %d replaced by today's date in the
            // device's long date format.
            final String contentMergeDayDesc = context.getString(R.string.merge_content).replace("%d", dfl.format(new Date()));
            // The saved note's reader is passed first, then the banner, then the reader for the
            // file being saved.
            new ENMLInfo().merge(enmlReader, contentMergeDayDesc, mergeEnmlReader, out);
            enmlReader.close();
            mergeEnmlReader.close();
            // Flushes the merged bytes to disk before the rename. Without this, a crash could
            // leave targetPath replaced by a truncated file.
            mergeOutput.getFD().sync();
            out.close();
            // The rename is the only step that touches targetPath. If any earlier step throws, targetPath
            // keeps its old content and the error is only logged.
            boolean renamed = mergeDst.renameTo(file);
            // renameTo returns false instead of throwing, so a failed rename is visible only in
            // this log line, and targetPath stays as it was.
            LOGGER.info("Wrote merged content file: " + renamed);
        } catch (Exception e) {
            LOGGER.error("merge error::" + e.toString(), e);
        } finally {
            if (orgEnmlInput != null) {
                try {
                    orgEnmlInput.close();
                } catch (IOException e) {
                }
            }
            if (saveEnmlInput != null) {
                try {
                    saveEnmlInput.close();
                } catch (IOException e) {
                }
            }
            if (enmlReader != null) {
                try {
                    enmlReader.close();
                } catch (IOException e) {
                }
            }
            if (mergeEnmlReader != null) {
                try {
                    mergeEnmlReader.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    mergeOutput.getFD().sync();
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Clear the initialized state of the draft
     */
    public final void reinitDraft() {
        // Only the flag and the draft path are reset; yDocPath stays cached until its folder
        // disappears.
        mbIsInited = false;
        mDraftPath = null;
    }

    /**
     * The code is 1 for a new note and 2 otherwise. It is passed to content-class helpers and
     * broadcasts. A note moved to a new guid is reported with 4 separately in
     * saveIntermediateInternal.
     */
    public final int noteType() {
        return (mbIsNewNote ? 1 : 2);
    }

    /**
     * Clears the cached state, reloads from the saved note, then tells the editor. The editing
     * lock is not taken here.
     */
    public void notifyAcceptedServerNoteOnConflict(final Context context) throws IOException {
        reinitDraft();
        initFromSavedNote();
        mSaveInf.onAcceptedServerNoteOnConflict();
    }

    /**
     * Called when the stored copy of a note differs from this draft. It does nothing for an exited
     * draft or another guid. If the content hash, length and notebook match, only the USN and
     * title are taken over. Otherwise the editor decides: LOCAL_DISCARDED discards this draft, and
     * MOVED_LOCAL_TO_NEW_NOTE copies it to a new note and rebinds this Draft to it. The note lock
     * is released in the finally block unless the answer is UPDATE_EDITOR_WITH_SERVER_COPY.
     */
    public ConflictResolution notifyNoteConflict(final Context context, final Note note) throws IOException {
        LOGGER.debug("notifyNoteConflict()::" +"mbIsExited=" + mbIsExited
                +"::mMetaInfo.guid="+mMetaInfo.getGuid());

        final String noteGuid = note.getGuid();
        ConflictResolution result = ConflictResolution.NO_RESPONSE;

        try {
            // lock editing of the note while the conflict is handled
            DraftManager.getInstance().lockEditing(noteGuid);

            if (mbIsExited) {
                return ConflictResolution.NO_RESPONSE;
            }

            // Guids are compared without regard to case.
            if (mMetaInfo.getGuid().equalsIgnoreCase(noteGuid)) {
                // if the server copy has the same content and notebook as the local copy, only the metadata
                // changed, so we wont bother the user with a conflict resolution dialog
                if (SyncServiceUtils.contentsEqual(note, mMetaInfo.getContentHash(), mMetaInfo.getContentLength())
                        && note.getNotebookGuid().equals(mMetaInfo.getNotebookGuid())) {
                    LOGGER.debug("notifyNoteConflict()::just the meta is changed; dont bother the user");
                    mUSN = note.getUpdateSequenceNum();
                    mMetaInfo.setTitle(note.getTitle());
                    mSaveInf.onMetaInfoChanged(mMetaInfo);
                    return ConflictResolution.MOVED_LOCAL_TO_NEW_NOTE;
                }

                // Asks the editor, which may show a dialog; the editing lock stays held until this
                // returns.
                result = mSaveInf.onConflictDetection(note);
                LOGGER.debug("notifyNoteConflict()::result=" + result);


                if (result == ConflictResolution.LOCAL_DISCARDED) {
                    discardInternal(context);
                    return result;
                }

                //copy the current local draft to a seperate note and replace the draft reference to use the new note
                if (result == ConflictResolution.MOVED_LOCAL_TO_NEW_NOTE) {
                    String notebookGuid = null;
                    if (isLinked()) {
                        notebookGuid = mAccount.notes().getLinkedNotebookGuidForNote(mMetaInfo.getGuid());
                    }

                    // For a linked note the copy goes into the same linked notebook; for a
                    // personal note notebookGuid stays null.
                    String copyGuid = DraftEditNote.copyDraftToNewNote(context, mAccount, mMetaInfo.getGuid(), notebookGuid, isLinked());
                    DraftManager.getInstance().replace(mMetaInfo.getGuid(), copyGuid);
                    mMetaInfo.setGuid(copyGuid);

                    // reload the draft from the new note
                    reinitDraft();
                    // Cleared so the unsaved content path is rebuilt under the new guid's draft
                    // folder.
                    mUnsavedContentFilePath = null;
                    initFromSavedNote();
                    mUSN = 0; //we moved this version to a new note
                    mSaveInf.onMetaInfoChanged(mMetaInfo);
                }

                return result;
            }
        } catch (Exception e) {
            LOGGER.error("notifyNoteConflict()::error=" + e.toString(), e);
        } finally {
            //release the note lock and unlock editing
            try {
                //only drop the noteLock if there is a lock
                if(mAccount.getNoteLockManager().isNoteLocked(noteGuid)) {
                    if(result != ConflictResolution.UPDATE_EDITOR_WITH_SERVER_COPY) {
                        mSaveInf.releaseNotelock();
                    }
                }
            } catch (Throwable e) {
                LOGGER.error(e);
            }

            DraftManager.getInstance().unlockEditing(noteGuid);
        }
        // Reached only for another guid or after an exception.
        return ConflictResolution.NO_RESPONSE;
    }

    public void release() {
        synchronized (mHolderLock) {
            // An unmatched release is reported through throwExceptionIfInternalBuild, and the
            // count is reset to zero.
            if (mNumHolders <= 0) {
                SystemUtils.throwExceptionIfInternalBuild(
                        new IllegalStateException("release called when number of holders was zero or less."));
                mNumHolders = 0;
                return;
            }

            mNumHolders--;
            LOGGER.debug("release(): " + mNumHolders);

            // When the last holder leaves, a deferred done or discard runs from here while
            // mHolderLock is still held. Java monitors are reentrant, so those methods can enter
            // the same lock again.
            if (mNumHolders <= 0 && mMsgAfterAllActionsFinished != -1) {
                switch (mMsgAfterAllActionsFinished) {
                    case 3:
                        try {
                            LOGGER.debug("Draft is fully released, executing pending done");
                            done();
                        } catch (Exception e) {
                            LOGGER.error("Failed to execute pending message", e);
                        }
                        break;
                    case 4:
                        try {
                            LOGGER.debug("Draft is fully released, executing pending discard");
                            discard();
                        } catch (Exception e) {
                            LOGGER.error("Failed to execute pending message", e);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Removes from the given list every resource entry whose hash is not among the resources stored for this note.
     * @param unsavedMergedResources the resource entries to check; entries without a stored match are removed
     */
    public final void mergeResources(final List<ENMLInfo.ResourceMimeEntry> unsavedMergedResources) {
        LOGGER.debug("mergeResources()::start");
        // A null or empty list returns before any query.
        if(unsavedMergedResources == null || unsavedMergedResources.size() == 0) {
            LOGGER.debug("mergeResources()::No res were added");
            return;
        }

        Cursor cur = null;
        try {
            cur = mAccount.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI,
                    new String[]{"hash", "mime"},
                    "note_guid =?", new String[]{mMetaInfo.getGuid()}, null);

            //now compare the hashes
            if(cur != null) {
                final int count = cur.getCount();

                //iterate through the list and remove the entries that have no matching resource in the note
                final Iterator<ENMLInfo.ResourceMimeEntry> entryIter = unsavedMergedResources.iterator();
                while(entryIter.hasNext()) {
                    final ENMLInfo.ResourceMimeEntry entry = entryIter.next();

                    //iterate through the items in the cur and compare the hashes
                    boolean bFoundHash = false;
                    // Each entry scans the whole cursor, so the cost is entries × rows. Only the
                    // hash in column 0 is compared.
                    for(int i = 0; i < count; ++i) {
                        if(!cur.moveToPosition(i)) {
                            continue;
                        }

                        final byte[] hash = cur.getBlob(0);
                        if(Arrays.equals(hash, entry.hash)) {
                            bFoundHash = true;
                            break;
                        }
                    }

                    if(!bFoundHash) {
                        //remove this element since we did'nt find its hash among the note's resources
                        LOGGER.debug("Removing::" + entry.mimeType);
                        entryIter.remove();
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.debug("mergeResources()::Error" + e.toString(), e);

        } finally {
            if(cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Moves a note that is already inserted to another notebook space.
     * moveNoteDataToDifferentSpace copies the rows, with files skipped. Files are then copied into
     * the new draft folder, sizes updated, mMetaInfo switched to the target, and DraftManager
     * repointed. When the account is unchanged, the guid change is recorded for sync. The new guid
     * is left locked for editing; saveIntermediateInternal unlocks it as oldNoteGuid.
     */
    public final String moveNoteDraftToDifferentSpace() throws Exception {
        final String oldNoteGuid = mMetaInfo.getGuid();
        final AppAccount destAccount = mMetaInfo.getAccount();

        // mDraftPath must already be resolved; saveIntermediateInternal calls getDraftPath before
        // reaching here.
        final File origDraftFolder = new File(mDraftPath);
        final String newNoteGuid = moveNoteDataToDifferentSpace(mContext, mMetaInfo, mAccount, destAccount, true);
        final File destDraftFolder = new File(destAccount.getFileHelper().getNoteDraftFolder(newNoteGuid, mMetaInfo.getMoveToNotebookIsLinked(), true));

        //copy the draft related files (dats and enml) over to the new space.
        for(final File file : origDraftFolder.getParentFile().listFiles()) {
            // Only ".dat" and ".enml" files are taken from the parent folder. Everything directly
            // in the draft folder is copied next, overwriting same-named files from the parent.
            if(file.isDirectory()) {
                continue;
            }

            final String filename = file.getName();
            if(!filename.endsWith(".dat") && !filename.endsWith(".enml")) {
                continue;
            }

            final String dstPath = destDraftFolder.getPath() + "/" + file.getName();
            FileUtils.copyFile(file.getPath(), dstPath);
        }

        final File[] fileList = origDraftFolder.listFiles();

        for(final File file : fileList) {
            //now copy the files of the draft folder over
            if(file.isDirectory()) {
                continue;
            }
            final String dstPath = destDraftFolder.getPath() + "/" + file.getName();
            //now copy over the file
            FileUtils.copyFile(file.getPath(), dstPath);
        }

        // The destination notebook is read back from the new row, so the size update uses the guid
        // stored by the insert.
        final String destNBGuid = destAccount.notes().getNotebookGuidForNote(newNoteGuid, mMetaInfo.getMoveToNotebookIsLinked());

        //update the notebook sizes for the move
        updateNBSizeForNotebookSpaceMove(mMetaInfo, destNBGuid, destAccount, newNoteGuid);

        //now update the metadata
        mMetaInfo.applyNotebookSpaceChangeToTarget();
        mMetaInfo.setGuid(newNoteGuid);

        //lock editing of the new note
        DraftManager.getInstance().lockEditing(newNoteGuid);

        //replace in memory draft
        DraftManager.getInstance().replace(oldNoteGuid, newNoteGuid);

        // Guid updates are recorded only within one account.
        if(mAccount != null && mAccount.equals(destAccount)) {
            SyncServiceUtils.addGuidUpdate(mAccount, oldNoteGuid, newNoteGuid, mUSN);
        }
        return newNoteGuid;
    }

    /**
     * Carried in Message.obj. latch, when set, is counted down after the handler finishes, whether
     * or not the work threw. callback is passed to the save or done call.
     */
    public static class SaveMsgParams {

        public CountDownLatch latch;

        public SaveCallback callback;
    }

    /**
     * Passes null for coSpaceId and false for isSuperNote. Its second, third and fourth arguments
     * become the main constructor's notebookGuid, useProvidedNotebookGuid and
     * isForNoteCreatingFromUI.
     */
    public Draft(Context context, String noteGuid, boolean isLinkedNote, boolean isNewNote,
            DraftSaveInterface saveInterface, AppAccount account) throws Exception
    {
        this(context, noteGuid, isLinkedNote, isNewNote, saveInterface, account, null, false);
    }

    //
    // Attachments
    //

    /**
     * Returns a copy of the resources that are within this note, reloading them
     * from the saved note when they aren't loaded yet or a refresh is requested.
     */
    public List<DraftResource> getResources(boolean refresh) throws IOException
    {
        // When the list is loaded and no refresh is asked for, the saved note is not read again.
        if (mAttachedResources == null || refresh) {
            String noteGuid = mMetaInfo.getGuid();
            try {
                DraftManager.getInstance().lockEditing(noteGuid);
                initFromSavedNote();
            }
            finally {
                DraftManager.getInstance().unlockEditing(noteGuid);
            }
        }
        //making a copy of it so that if something changes during iteration we don't blow up
        return new ArrayList<>(mAttachedResources);
    }

    /**
     * Returns the input unchanged for a null, missing, directory or valid file. Otherwise it
     * repairs the file into a new temp file and returns that file when the result validates. When
     * repair fails, throws, or is turned off by the test preference, the note state mask is
     * changed with (1, 2), enml_val_err is reported to the editor, and mValidationError is set.
     * Every throwable is caught, so callers always get a RepairInfo.
     */
    public RepairInfo validateAndRepairEnml(String fileName)
    {
        RepairInfo info = new RepairInfo();
        info.mFile = fileName;
        if (fileName == null) {
            return info;
        }

        try {
            File enmlFile = new File(fileName);
            if (!enmlFile.exists()) {
                return info;
            }
            if (enmlFile.isDirectory()) {
                return info;
            }
            boolean enmlRepairAllowedInTestMode = true;

            // In non-public builds, test preferences can corrupt the file on purpose before
            // validation. Only CORRUPT_REPAIR_NOTE still allows the repair afterwards.
            if (!Evernote.isPublicBuild()) {
                boolean corruptRepairNote = Pref.Test.CORRUPT_REPAIR_NOTE.getValue();
                boolean corruptNote = Pref.Test.CORRUPT_NOTE.getValue();
                if (corruptNote || corruptRepairNote) {
                    EnmlValidator.corruptEnml(fileName);
                    enmlRepairAllowedInTestMode = corruptRepairNote;
                }
            }

            //See if the note is valid. If it is, do nothing else.
            if (EnmlValidator.isValidEnml(enmlFile, false)) {
                return info;
            }

            LOGGER.debug("enml is not valid:" + fileName);

            // With repair turned off, the original file stays as mFile, and the error is reported
            // through the flag and onSaveFinish.
            if (!enmlRepairAllowedInTestMode) {
                LOGGER.error("enml don't repair pref set");
                try {
                    mMetaInfo.setNoteStateMask(NoteStateMask.applyNoteStateMask(mMetaInfo.getNoteStateMask(),
                            1,
                            2));

                    mSaveInf.onSaveFinish("enml_val_err",
                            mMetaInfo.getGuid(), mDone);
                } catch (Throwable t) {LOGGER.error(t);}
                info.mValidationError = true;
                return info;
            }

            //Try to repair the note into a temporary file.
            File validatedFile = null;
            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(fileName);
                // The random guid in the name keeps concurrent repairs from sharing a temp file.
                String tmpFileName = "temp_" + Evernote.generateGuid() + "_repair.enml";

                validatedFile = Utils.createNewFile(tmpFileName, false);
                outputStream = new FileOutputStream(validatedFile);

                BufferedOutputStream tmpOutStream = new BufferedOutputStream(outputStream, 8192);

                EnmlValidator.repairEnml(new BufferedInputStream(inputStream, 8192), tmpOutStream);

                // The streams are flushed, synced and closed before the second validation, so the
                // validator reads the complete repaired file.
                inputStream.close();
                tmpOutStream.flush();
                outputStream.getFD().sync();
                outputStream.close();

                boolean valid = EnmlValidator.isValidEnml(validatedFile, true);

                if(valid) {
                    info.mFile = validatedFile.getAbsolutePath();
                    // the repaired file replaces the original, so it must not be deleted
                    validatedFile = null;
                }

                else {
                    LOGGER.error("enml validation failed after repair");
                    try {
                        mMetaInfo.setNoteStateMask(NoteStateMask.applyNoteStateMask(mMetaInfo.getNoteStateMask(),
                                1,
                                2));

                        mSaveInf.onSaveFinish("enml_val_err",
                                mMetaInfo.getGuid(), mDone);
                        info.mValidationError = true;
                    } catch (Throwable t) {LOGGER.error(t);}
                }

            } catch (Throwable t) {
                try {
                    LOGGER.error("enml validation failed", t);
                    mMetaInfo.setNoteStateMask(NoteStateMask.applyNoteStateMask(mMetaInfo.getNoteStateMask(),
                            1,
                            2));

                    mSaveInf.onSaveFinish("enml_val_err",
                            mMetaInfo.getGuid(), mDone);
                    info.mValidationError = true;
                } catch (Throwable t2) {LOGGER.error(t2);}
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable t3) {LOGGER.error(t3);}
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable t4) {LOGGER.error(t4);}
                }
                // The repaired file is deleted unless it became mFile. A valid repair nulls the
                // reference before this point.
                if (validatedFile != null) {
                    try {
                        if (validatedFile.exists()) {
                            validatedFile.delete();
                        }
                    } catch (Throwable t5) {LOGGER.error(t5);}
                }

            }
        } catch (Throwable t) {
            LOGGER.error("validateAndRepairEnml", t);
        }
        return info;
    }

    /**
     * Posts save work to the looper and returns at once. explicitSave takes precedence and posts
     * content-only code 6, which carries no callback. Otherwise a non-final save posts 1, with
     * arg1 set from shouldSync, and a final save posts 2 or 5 depending on shouldSync.
     */
    public void save(boolean done, boolean shouldSync,
            SaveCallback callback, boolean explicitSave)
    {
        SaveMsgParams params = new SaveMsgParams();
        params.callback = callback;

        synchronized (mHolderLock) {
            // A final save requested while holders exist stores a pending done and is posted as an
            // intermediate save instead, keeping shouldSync.
            if (done && mNumHolders > 0) {
                // this draft is already in use, so we should just enqueue the
                // save rather than trying to save
                // now.
                mMsgAfterAllActionsFinished = 3;
                done = false;
            }

            Message message;
            if (explicitSave) {
                LOGGER.debug("save(): MSG_SAVE_CONTENT_ONLY");
                message = mLooper.mHandler.obtainMessage(6);
                mLooper.mHandler.sendMessage(message);
            }
            else if (!done) {
                LOGGER.debug("save(): MSG_SAVE_INTERMEDIATE");
                message = mLooper.mHandler.obtainMessage(1);
                message.arg1 = shouldSync ? 1 : 0;
                message.obj = params;
                mLooper.mHandler.sendMessage(message);
            }
            else {
                if (shouldSync) {
                    LOGGER.debug("save(): MSG_SAVE_INTERMEDIATE_N_DONE");
                    message = mLooper.mHandler.obtainMessage(2);
                }
                else {
                    LOGGER.debug("save(): MSG_SAVE_INTERMEDIATE_N_DONE_NON_SYNC");
                    message =
                            mLooper.mHandler.obtainMessage(5);
                }
                message.obj = params;
                mLooper.mHandler.sendMessage(message);
            }
        }
    }

    public void save(boolean done, boolean shouldSync, SaveCallback callback) {
        save(done, shouldSync, callback, false);
    }

    public void saveAndExit() throws Exception {
        save(true, true, null);
    }

    /**
     * Runs the final save directly on the calling thread. saveAndExitSynchronousSafe uses it only
     * when it is already on the looper thread.
     */
    public void saveAndExitSynchronous(Context context, boolean shouldSync) throws Exception {
        saveIntermediateInternal(context, true, shouldSync);
    }

    public void saveAndExitSynchronousSafe(Context context,
            boolean shouldSync, long timeout) throws Exception
    {
        // From another thread, it posts code 2 or 5 and blocks on a latch until the handler
        // finishes. With timeout > 0 it waits at most that many milliseconds and then returns
        // either way; with 0 or less it waits indefinitely. On the looper thread itself the save
        // runs inline, because waiting there for its own queue would never end.
        if (Thread.currentThread().getId() != mLooper.getId()) {
            Message message = mLooper.mHandler.obtainMessage(
                    shouldSync ? 2 : 5);
            CountDownLatch latch = new CountDownLatch(1);
            SaveMsgParams params = new SaveMsgParams();
            params.latch = latch;
            message.obj = params;
            mLooper.mHandler.sendMessage(message);
            if (timeout > 0) {
                latch.await(timeout, TimeUnit.MILLISECONDS);
            } else {
                latch.await();
            }
        } else {
            saveAndExitSynchronous(context, shouldSync);
        }
    }

    /**
     * A final save using the attached resources, with no callback.
     */
    public void saveIntermediateInternal(Context context, boolean done,
            boolean shouldSync) throws Exception
    {
        saveIntermediateInternal(context, done, shouldSync, true, null);
    }

    public void setIsSimpleRichText(boolean bIsSimpleRichText) {
        mbIsSimpleRichText = bIsSimpleRichText;
    }

    public void setCloseListener(CloseListener msgHandler) {
        mCloseListener = msgHandler;
    }

    public void setUnsavedContent(String content) throws IOException
    {
        mUnsavedContent = content;
    }

    public void setUnsavedContentFile() throws IOException
    {
        // Points at content.enml in the draft folder only when no path is set yet; updateNote and
        // notifyNoteConflict clear the path first when the guid changes.
        if (mUnsavedContentFilePath == null) {
            mUnsavedContentFilePath = getDraftPath() + "/content.enml";
        }
    }

    @WorkerThread
    public final void syncInternal(boolean forceSync, SaveCallback callback) throws Exception
    {
        String guid = mMetaInfo.getGuid();

        // If NoteLockManager holds a lock on the note, the note is pushed to the server directly
        // and onSyncFinished is reported. For linked notes, the business flag and the notebook
        // restrictions are fetched first, blocking the thread. Errors are only logged. Without a
        // lock, a background sync is announced with the guid and a general app sync is started;
        // forceSync matters only on the locked path.
        NoteLockManager lockManager = mAccount.getNoteLockManager();
        if (lockManager.isNoteLocked(guid)) {
            try {
                LOGGER.debug("lock:Draft, note is currently locked, syncing");
                String notebookGuid = mMetaInfo.getNotebookGuid();
                boolean isBusinessNotebook = false;
                NotebookRestrictions notebookRestrictions = null;
                if (isLinked()) {
                    isBusinessNotebook =
                            mAccount.notebooks().isBusinessNotebook(notebookGuid);
                    notebookRestrictions = PermissionsHelper
                            .getNotebookRestrictions(mAccount, notebookGuid)
                            .blockingGet();
                }
                lockManager.updateServerNote(guid, isLinked(), isBusinessNotebook,
                        forceSync, notebookGuid, notebookRestrictions);
                callSyncFinishedIf(callback);
            } catch (Throwable t) {
                LOGGER.error("lock:syncnote", t);
            }
        } else {
            callBgSyncStartedIf(callback, guid);
            final SyncService.SyncOptions opts = new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP);
            SyncService.startSync(Evernote.getEvernoteApplicationContext(),
                    opts,
                    "draft note saved," + this.getClass().getName());
        }
    }

    @Override
    public String toString()
    {
        return "Draft{" +
                "mDone=" + mDone +
                ", mMetaInfo=" + mMetaInfo +
                ", mUSN=" + mUSN +
                ", mbIsNewNote=" + mbIsNewNote +
                ", mbIsSimpleRichText=" + mbIsSimpleRichText +
                ", mbIsInited=" + mbIsInited +
                ", isLinked()=" + isLinked() +
                ", mbIsExited=" + mbIsExited +
                ", mDraftPath='" + mDraftPath + '\'' +
                '}';
    }

    /**
     * Updates this note's resource rows whose hash matches. Both sides are lowercased, since
     * SQLite's hex() gives uppercase. The table is chosen by isLinked().
     */
    public synchronized void updateResource(byte[] hash, ContentValues values)
    {
        String hex = EDAMUtil.bytesToHex(hash);

        if(isLinked()) {
            mAccount.getWriteHelper().update(EvernoteContract.LinkedResources.CONTENT_URI, values,
                    "note_guid=? AND lower(hex(hash)) = lower(?)",
                    new String[]{ mMetaInfo.getGuid(), hex});
        }
        else {
            mAccount.getWriteHelper().update(EvernoteContract.Resources.CONTENT_URI, values,
                    "note_guid=? AND lower(hex(hash)) = lower(?)",
                    new String[]{ mMetaInfo.getGuid(), hex});
        }
    }

    /**
     * Removes one attachment. When getValues is true, the location, camera, filename and timestamp
     * columns of the stored row are captured into the returned values; otherwise null is returned.
     * The provider row is deleted when shouldRemove is true. The "<hash>.dat" file is deleted from
     * the draft folder, the thumbnail is flagged for regeneration, and the resource's stored
     * thumbnail is deleted.
     */
    public synchronized ContentValues removeResource(DraftResource res, boolean shouldRemove,
            boolean getValues) throws Exception
    {
        LOGGER.debug("removeResource()::" + res.getUri());
        ContentValues values = null;
        if (getValues) {
            values = new ContentValues();
        }

        long time = System.currentTimeMillis();

        String resourceGuid = res.getUri().getPathSegments().get(1);

        if (res.getUri() == null) {
            throw new IllegalArgumentException("uri not found at given position");
        }

        String resHashString = res.hashString();

        // grab the resource's metadata before it gets removed
        if (getValues) {
            Cursor c = null;
            try {

                if(isLinked()) {
                    c = mAccount.getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI,
                            new String[]{ "latitude", "longitude", "altitude", "camera_make", "camera_model",
                                    "filename", "timestamp" },
                            "note_guid=? AND lower(hex(hash)) = lower(?)",
                            new String[]{ mMetaInfo.getGuid(), resHashString},
                            null);
                }
                else {
                    c = mAccount.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI,
                            new String[]{ "latitude", "longitude", "altitude", "camera_make", "camera_model",
                                    "filename", "timestamp" },
                            "note_guid=? AND lower(hex(hash)) = lower(?)",
                            new String[]{ mMetaInfo.getGuid(), resHashString},
                            null);
                }

                // Only non-null columns are copied, and each is read as a string.
                if (c != null && c.moveToFirst()) {
                    String latitude = c.getString(0);
                    if (latitude != null) {
                        values.put("latitude", latitude);
                    }
                    String longitude = c.getString(1);
                    if (longitude != null) {
                        values.put("longitude", longitude);
                    }
                    String altitude = c.getString(2);
                    if (altitude != null) {
                        values.put("altitude", altitude);
                    }
                    String cameraMake = c.getString(3);
                    if (cameraMake != null) {
                        values.put("camera_make", cameraMake);
                    }
                    String cameraModel = c.getString(4);
                    if (cameraModel != null) {
                        values.put("camera_model", cameraModel);
                    }
                    String filename = c.getString(5);
                    if (filename != null) {
                        values.put("filename", filename);
                    }
                    String timestamp = c.getString(6);
                    if (timestamp != null) {
                        values.put("timestamp", timestamp);
                    }
                }

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        // now remove from the provider
        if (shouldRemove) {
            if(isLinked()) {
                mAccount.getDeleteHelper().delete(EvernoteContract.LinkedResources.CONTENT_URI,
                        "note_guid=? AND lower(hex(hash)) = lower(?)",
                        new String[]{ mMetaInfo.getGuid(), resHashString });
            }
            else {
                mAccount.getDeleteHelper().delete(EvernoteContract.Resources.CONTENT_URI,
                        "note_guid=? AND lower(hex(hash)) = lower(?)",
                        new String[]{ mMetaInfo.getGuid(), resHashString });
            }
        }
        //remove file
        File file = new File(mDraftPath + "/" + resHashString + ".dat");
        // The file is deleted even when shouldRemove is false, because manageResources always
        // clears staged files for dropped entries.
        file.delete();
        mbRegenerateThumbnail = true;
        LOGGER.debug("removeResource()::removing took" + (System.currentTimeMillis() - time) + "ms");
        ProviderUtils.deleteThumbnail(resourceGuid, isLinked(), mAccount);
        return values;

    }

    /**
     * Writes only the content files. Offline mode is off, so attachments are not reconciled and no
     * rows change. Returns the content.enml path.
     */
    public final String saveRteNoteContent(Context context) throws Exception
    {
        return getNoteContentPath(context, false, 0, null, true);
    }


    /**
     * update meta data and filename etc.
     */
    public void updateNote(int usn, String noteGuid, String newGuid) throws IOException
    {
        LOGGER.debug("updateNote()"
                + "::mbIsExited=" + mbIsExited
                + "::mMetaInfo.guid=" + mMetaInfo.getGuid()
                + "::old noteGuid=" + noteGuid
                + "::newNoteGuid noteGuid=" + newGuid
                + "::new usn=" + usn
                + "::current usn=" + mUSN);

        String currentGuid = mMetaInfo.getGuid();
        try {

            DraftManager.getInstance().lockEditing(currentGuid);
            // Exited drafts and other guids are ignored. Otherwise the new USN is taken. If a
            // different guid was assigned, mMetaInfo and DraftManager are re-keyed, unsaved files
            // are moved to the new guid's folder, and the draft paths are reset.
            if (!mbIsExited) {
                {
                    // check the noteGuid against meta-data
                    if (!noteGuid.equals(mMetaInfo.getGuid())) {
                        LOGGER.debug("updateNote::Not for us");
                    } else {
                        mUSN = usn;
                        if (!mMetaInfo.getGuid().equals(newGuid)) {
                            try {

                                // The new guid is locked as well as the old one while the draft is
                                // re-keyed, and it is released in the inner finally.
                                DraftManager.getInstance().lockEditing(newGuid);
                                mMetaInfo.setGuid(newGuid);

                                DraftManager.getInstance().replace(noteGuid, newGuid);

                                moveUnSavedChanges(mAccount.getUserId(), noteGuid, newGuid);

                                reinitDraft();

                                // With auto save off, the unsaved content file lives in the
                                // unsaved folder, so its path is rebuilt for the new guid.
                                if (!mbIsAutoSaveEnabled) {
                                    mUnsavedContentFilePath = null;
                                    setUnsavedContentFile();
                                }
                            } finally {
                                DraftManager.getInstance().unlockEditing(newGuid);
                                LOGGER.debug("updateNote::released lock" + newGuid);
                            }

                        } else {
                            // The same guid still gets reinitDraft, so the next save recomputes
                            // the folders.
                            reinitDraft();
                        }

                        LOGGER.debug("updateNote::Guid changed");
                    }

                }
            }

        } catch (Exception ex)
        {
            LOGGER.error("updateNote::error" + ex.toString(), ex);
        } finally
        {
            DraftManager.getInstance().unlockEditing(currentGuid);
        }

    }

    /**
     * Runs one save on the looper thread. It pulls metadata, tags, resources and content from the
     * editor and fixes invalid metadata. It locks and resolves the target notebook, writes content
     * and sizes, and updates the note row, reminder, notebook move, snippet and broadcasts. With
     * done it closes the draft. Exceptions are reported as data loss and shown in a toast, and
     * failureCode 9 then overrides errorCode. The finally block reports, unlocks and syncs.
     */
    public void saveIntermediateInternal(final Context context, boolean done, boolean bNeedSyncAfter,
                                         boolean bUseAttachedResources, SaveCallback callback) throws Exception {
        LOGGER.debug("saveIntermediate()::done=" + done + "::mbIsExited=" + mbIsExited);
        mDone = done;
        int errorCode = 0; // error reported to the content class app
        int failureCode = 0; // set once a failed save has been reported
        String saveError = null;
        String guid = mMetaInfo.getGuid();
        // Becomes the new guid after a move to another space, so the snippet, broadcasts,
        // onSaveFinish and unlock below use the new guid.
        String oldNoteGuid = guid; // guid the note is saved under
        String originGuid = null; // previous guid when the note was moved to a different space
        String oldNoteNotebookGuid = null;

        try {
            if (mSaveInf == null) {
                throw new IllegalArgumentException("auto save interface needs to be implemented");
            }
            if (!mSaveInf.onSaveStart()) {
                LOGGER.debug("saveIntermediateInternal()::Client said do not proceed");
            }

            DraftManager.getInstance().lockEditing(guid);

            LOGGER.debug("Draft.saveIntermediateInternal() entered!");

            // Queued intermediate saves are dropped because this save writes the latest state.
            mLooper.mHandler.removeMessages(1);
            // if the note has already been exited, only report the failed save
            if (mbIsExited) {
                // errorCode 4 reaches the content-class error broadcast in the finally block.
                saveError = "already exited";
                errorCode = 4;
                return;
            }

            // enable auto save on the final save if it was not enabled yet
            if (!mbIsAutoSaveEnabled && done) {
                // reinitDraft makes initDraft and getDraftPath below switch from the unsaved
                // folder to the account's draft folders.
                mbIsAutoSaveEnabled = true;
                reinitDraft();
            }

            boolean contentChanged = mSaveInf.isContentChanged();
            LOGGER.debug("isContentChanged? " + contentChanged);

            // let the editor fill in the current metadata
            long oldNoteSize = mMetaInfo.getSize();
            // The old size and delta are captured before getMetaInfo overwrites them, for the
            // delta arithmetic below.
            long oldNoteSizeDelta = mMetaInfo.getSizeDelta();
            mSaveInf.getMetaInfo(mMetaInfo);

            // The app data stored under this content class key has control characters (\p{Cc})
            // stripped before validation.
            final String key = ContentClass.SAMSUNG_SNOTE.toString();
            String appData = mMetaInfo.getAppDataMapValue(key);

            if (null != appData) {
                appData = appData.replaceAll("\\p{Cc}", "");
                mMetaInfo.putAppDataMapValue(key, appData);
            }

            try {
                // validate reports problems through MetaInfoException, with separate maps for
                // fields and for app data keys.
                mMetaInfo.validate();
            } catch (MetaInfoException e) {
                if (e.getErrors() != null) {
                    for (Map.Entry<MetaInfo.Field, MetaInfoException.ErrorCode> err : e.getErrors().entrySet()) {
                        if (err.getKey() == MetaInfo.Field.SOURCE_URL) {
                            LOGGER.debug("URL too long. Let's just save the URL in DB but NOT upload it in sync.");
                        }

                        if (err.getKey() == MetaInfo.Field.TITLE) {
                            String title = mMetaInfo.getTitle();
                            // an empty title becomes "untitled", a too long one is cut
                            if (err.getValue() == MetaInfoException.ErrorCode.INVALID_LENGTH) {
                                // Example: an empty title becomes the untitled_note string.
                                if (title == null || title.length() < 1) {
                                    title = mContext.getString(R.string.untitled_note);
                                } else {
                                    // Example: a 300-character title keeps its first 255
                                    // characters.
                                    title = title.substring(0, 255);
                                }
                            }
                            mMetaInfo.setTitle(title);
                        }
                    }
                }

                if (e.getAppDataErrors() != null) {
                    for (Map.Entry<String, MetaInfoException.ErrorCode> entry : e.getAppDataErrors().entrySet()) {
                        // an invalid app data key cannot be repaired, so the save stops here
                        if (entry.getValue() == MetaInfoException.ErrorCode.INVALID_LENGTH ||
                                entry.getValue() == MetaInfoException.ErrorCode.REGEX_MISMATCH) {
                            saveError = "app data key has invalid length or has invalid chars";
                            errorCode = 2;
                            return;
                        } else if (entry.getValue() == MetaInfoException.ErrorCode.APP_DATA_REGEX_MISMATCH) {
                            // Values that fail the pattern have their control characters stripped.
                            String appDataData = mMetaInfo.getAppDataMapValue(entry.getKey()).replaceAll("\\p{Cc}", "");
                            mMetaInfo.putAppDataMapValue(entry.getKey(), appDataData);
                        } else if (entry.getValue() == MetaInfoException.ErrorCode.INVALID_APP_DATA_LENGTH) {
                            // Values that are too long are cut to 4092 characters.
                            String appDataData = mMetaInfo.getAppDataMapValue(entry.getKey()).substring(0, 4092);
                            mMetaInfo.putAppDataMapValue(entry.getKey(), appDataData);
                        }
                    }
                }

                // the metadata has been corrected, but the error is still reported
                errorCode = 2;
            }

            AppAccount accountToMove = mMetaInfo.getAccount();
            final boolean moveToDifferentSpace = mMetaInfo.isModifiedNotebookSpace();

            // lock the notebook the note is saved into
            if (moveToDifferentSpace) {
                // The locked guid is kept in oldNoteNotebookGuid, so the finally block unlocks
                // that same guid even after getUpdatedGuid replaces the target.
                oldNoteNotebookGuid = mMetaInfo.getMoveToNotebookGuid();
                NotebookManager.getInstance().lockEditing(oldNoteNotebookGuid);
                final String notebookGuid = NotebookManager.getInstance().getUpdatedGuid(accountToMove, oldNoteNotebookGuid);
                mMetaInfo.setNotebookSpaceChange(notebookGuid, mMetaInfo.getMoveToNotebookIsLinked());

            } else {
                oldNoteNotebookGuid = mMetaInfo.getNotebookGuid();
                NotebookManager.getInstance().lockEditing(oldNoteNotebookGuid);
                final String notebookGuid = NotebookManager.getInstance().getUpdatedGuid(accountToMove, oldNoteNotebookGuid);
                mMetaInfo.setTargetNotebook(notebookGuid, mMetaInfo.getLinked());
            }

            // A note that hasn't been inserted is simply created in the target, with mAccount
            // switched to the target account. An inserted note is saved where it is and moved
            // after the database write.
            if (mMetaInfo.isModifiedNotebookSpace()) {
                LOGGER.debug("We're moving the note to a different notebook / acct.");
                if (!mbIsNoteInserted) {
                    LOGGER.debug("The note is not yet created. Set the target notebook data and account as the source and do an insert instead.");
                    mMetaInfo.applyNotebookSpaceChangeToTarget();

                    mAccount = accountToMove;
                    reinitDraft();
                } else {
                    LOGGER.debug("The note is already created. Keep the target notebook and account, and do a move operation later after saving everything to the source.");
                }
            }

            long begin = System.currentTimeMillis();
            // initDraft and getDraftPath run after any account or guid switch, so the folders
            // match the note being written.
            initDraft();

            getDraftPath();

            List<String> newTagList = mSaveInf.getTags();

            // tags are not updated for single notes
            if (mMetaInfo.isSingleNote()) {
                newTagList = null;
            }

            // without resources from the editor, the attached resources are used
            List<DraftResource> resourcesToAdd = mSaveInf.getResources();
            // When the editor gives no list, resourceAnchor becomes the attached count, later used
            // as the initial capacity of the MIME list. With bUseAttachedResources false,
            // resourcesToAdd then stays null.
            int resourceAnchor = 0;
            if (resourcesToAdd == null) {
                if (bUseAttachedResources) {
                    resourcesToAdd = mAttachedResources;
                }
                resourceAnchor = mAttachedResources.size();
            }

            // Tags go with a linked notebook guid when the destination, or the unmoved note, is
            // linked; for a personal notebook it stays null.
            if (newTagList != null) {
                String tagNotebookGuid = null;
                String toMoveToNotebookGuid = mMetaInfo.getMoveToNotebookGuid();

                if (toMoveToNotebookGuid != null) {
                    if (mMetaInfo.getMoveToNotebookIsLinked()) {
                        tagNotebookGuid = mMetaInfo.getMoveToNotebookGuid();
                    }
                } else if (isLinked()) {
                    tagNotebookGuid = mMetaInfo.getNotebookGuid();
                }

                EvernoteService.updateNoteTags(accountToMove,
                        guid, tagNotebookGuid, mTagList, newTagList);
                mTagList = newTagList;
            }

            // build the note content
            long newNoteSize = -1; // doesn't incl resource binary datas
            long newContentLength = -1;

            // Content, hashes, sizes and limit flags are recomputed only when the editor reports a
            // content change.
            if (contentChanged) {
                // bUseAttachedResources doubles as the offline flag, so resources are reconciled
                // only on that path.
                final String path = getNoteContentPath(context, bUseAttachedResources, resourceAnchor, resourcesToAdd, SuperNoteHelperKt.isRteNote(mMetaInfo.getContentClass()));
                byte[] contentHash = FileUtils.getFileMD5(path).blockingGet();
                newContentLength = FileUtils.getContentLength(path);

                // In a space, the note state mask changes when the target account's notes helper
                // reports that the note is not the space owner's.
                if (!TextUtils.isEmpty(coSpaceId)) {
                    if (!accountToMove.notes().isCoSpaceOwnerNote(guid)) {
                        mMetaInfo.setNoteStateMask(NoteStateMask.applyNoteStateMask(mMetaInfo.getNoteStateMask(), 0, 108));
                    }
                }

                // The limit is 5242880 bytes, 5 × 1024 × 1024. If the size flag is set and the
                // length is back at or below it, 16 goes in the mask call's third argument. If the
                // flag is not set and the length is over, 16 goes in the second argument and an
                // upload-failed notification is posted.
                if (NoteStateMask.isExceededEnmlSize(mMetaInfo.getNoteStateMask())) {
                    if (newContentLength <= 5242880L) {
                        mMetaInfo.setNoteStateMask(NoteStateMask.applyNoteStateMask(mMetaInfo.getNoteStateMask(), 0, 16));
                    }
                } else if (newContentLength > 5242880L) {
                    mMetaInfo.setNoteStateMask(NoteStateMask.applyNoteStateMask(mMetaInfo.getNoteStateMask(), 16, 0));
                    NotificationUtil.notifyUploadFailed(mAccount, mContext, mMetaInfo.getTitle(), guid, isLinked() ? mMetaInfo.getNotebookGuid() : null);
                }
                // The size includes the content length plus the attached resources.
                newNoteSize = mAccount.notes().computeNoteSize(newContentLength, mAttachedResources);

                // The size-exceeded flag is only cleared here, never set.
                if (NoteStateMask.isExceededSizeSet(mMetaInfo.getNoteStateMask()) &&
                        newNoteSize < accountToMove.info().getNoteSizeMax()) {
                    mMetaInfo.setNoteStateMask(NoteStateMask.applyNoteStateMask(mMetaInfo.getNoteStateMask(), 0, 4));
                }

                // Linked notes allow 1000 resources; personal notes use the account's maximum. The
                // flag is updated in both directions, with a notification when it is newly set.
                boolean tooManyResources = mAttachedResources.size() > (mMetaInfo.getLinked() ? 1000 : mAccount.info().getUserNoteResourceCountMax());
                if (NoteStateMask.isExceededNumResources(mMetaInfo.getNoteStateMask()) &&
                        !tooManyResources) {
                    mMetaInfo.setNoteStateMask(NoteStateMask.applyNoteStateMask(mMetaInfo.getNoteStateMask(), 0, 32));
                } else if (!NoteStateMask.isExceededNumResources(mMetaInfo.getNoteStateMask()) && tooManyResources) {
                    mMetaInfo.setNoteStateMask(NoteStateMask.applyNoteStateMask(mMetaInfo.getNoteStateMask(), 32, 0));
                    NotificationUtil.notifyUploadFailed(mAccount, mContext, mMetaInfo.getTitle(), guid, isLinked() ? mMetaInfo.getNotebookGuid() : null);
                }

                mMetaInfo.setContentHash(contentHash);
                mMetaInfo.setContentLength(newContentLength);

                // Sizes are tracked only for personal notes. Example: old size 1000 with delta 200
                // and new size 1500 gives delta 1500 − (1000 − 200) = 700, and adds 500 to the
                // notebook.
                if (!isLinked()) {
                    mMetaInfo.setSize(newNoteSize);
                    mMetaInfo.setSizeDelta(newNoteSize - (oldNoteSize - oldNoteSizeDelta));
                    accountToMove.notebooks().
                            updateSize(mMetaInfo.getNotebookGuid(), newNoteSize - oldNoteSize);
                }
            }

            // Holds whether the note was inserted by an earlier save, which DraftNoteDBHelper
            // receives as hasLocalChange.
            boolean hasLocalChange = mbIsNoteInserted;
            String oldNoteParentNotebookGuid = null;
            boolean moveToOtherNotebook = false;

            // A notebook change within the same space is detected only for an inserted note. A
            // null stored notebook counts as no move.
            if (mbIsNoteInserted && !mMetaInfo.isModifiedNotebookSpace()) {
                oldNoteParentNotebookGuid = mMetaInfo.getLinked() ? mAccount.notes().getLinkedNotebookGuidForNote(guid) :
                        mAccount.notes().getNotebookGuidForNote(guid, false);

                // notebook change
                moveToOtherNotebook = !mMetaInfo.getNotebookGuid().equals(oldNoteParentNotebookGuid)
                        && null != oldNoteParentNotebookGuid;
            }

            // keep the super note content class in line with the special blocks of the content
            if (contentChanged && !mMetaInfo.getContentClass().value()
                    .startsWith(ContentClass.PESO_SUPER_NOTE.value()) && !TextUtils.equals(mMetaInfo.getContentClass().value(), ContentClass.RTE_SUPER_NOTE.value())) {
                // Content classes that start with the PESO_SUPER_NOTE value, or equal
                // RTE_SUPER_NOTE, are left unchanged.
                if (hasSpecialBlock) {
                    mMetaInfo.setContentClass(ContentClass.SUPER_NOTE);
                } else if (mMetaInfo.getContentClass() == ContentClass.SUPER_NOTE) {
                    // no special blocks left
                    mMetaInfo.setContentClass(ContentClass.EMPTY);
                }
            }

            // Runs before the database write, so the corrected level is what gets stored.
            correctNoteServiceLevel();

            // create or update the note record/row
            new DraftNoteDBHelper(mAccount, mMetaInfo).updateNoteInDB(contentChanged, hasLocalChange, mIsForNoteCreatingFromUI, coSpaceId);
            // Set after the first write, so the next save updates this row instead of inserting
            // again.
            mbIsNoteInserted = true;

            Reminder rem = mMetaInfo.getReminder();
            // add reminder notifications
            if (rem.isSetWithDate()) {
                // A reminder notification is updated only when the reminder has a date; linked
                // notes also pass their notebook guid.
                NotificationUtil.updateReminderNotification(mAccount, guid, mMetaInfo.getLinked() ? mMetaInfo.getNotebookGuid() : null, rem.dueDate);
            }

            if (mMetaInfo.isModifiedNotebookSpace()) {
                // move the note upon saving to the new notebook
                oldNoteGuid = moveNoteDraftToDifferentSpace();
                // originGuid is the guid before the move. It drives the move broadcast, the
                // thumbnail copy and the second unlock below.
                originGuid = guid;
            } else if (moveToOtherNotebook) {
                NotebookUtil notebookUtil = mAccount.notebooks();

                // move note to different notebook
                if (!mMetaInfo.getLinked()) {
                    // update all counts
                    if (-1 == newNoteSize) {
                        // When the content didn't change, newNoteSize is still -1, so the stored
                        // size is fetched for the count and size transfer.
                        newNoteSize = mAccount.notes().getNoteSize(guid);
                    }

                    notebookUtil.setNoteCount(oldNoteParentNotebookGuid, mMetaInfo.getLinked(), false, 1);
                    notebookUtil.setNoteCount(mMetaInfo.getNotebookGuid(), mMetaInfo.getLinked(), true, 1);

                    notebookUtil.updateSize(oldNoteParentNotebookGuid, -newNoteSize);
                    notebookUtil.updateSize(mMetaInfo.getNotebookGuid(), newNoteSize);
                } else {
                    final String newNoteParentOriginalNotebookGuid =
                            mAccount.notebooks().getOriginalNotebookGuid(mMetaInfo.getNotebookGuid());
                    final String originalOldNoteParentNotebookGuid =
                            mAccount.notebooks().getOriginalNotebookGuid(oldNoteParentNotebookGuid);

                    // update all counts
                    notebookUtil.setNoteCount(originalOldNoteParentNotebookGuid, mMetaInfo.getLinked(), false, 1);
                    notebookUtil.setNoteCount(newNoteParentOriginalNotebookGuid, mMetaInfo.getLinked(), true, 1);
                }
            }

            // create or update the snippet
            final String snippet = mAccount.notes().generateSnippet(oldNoteGuid, mMetaInfo.getLinked());
            // The snippet row is updated, or inserted with usn 0 when no row matched.
            if (null != snippet) {
                ContentValues values = new ContentValues();
                values.put("snippet", snippet);
                if (mAccount.getWriteHelper().update(EvernoteContract.Snippets.CONTENT_URI, values,
                        "note_guid=?", new String[]{oldNoteGuid})
                        == 0) {
                    values.put("note_guid", oldNoteGuid);
                    values.put("usn", 0);
                    mAccount.getWriteHelper().insert(EvernoteContract.Snippets.CONTENT_URI, values);
                }
            }

            // broadcast note saved
            ContentClassAppHelper helper = mMetaInfo.getContentClass().getAppHelper();
            // A content-class helper, when present, sends its own broadcast instead of the generic
            // save-done one.
            if (helper != null) {
                helper.broadcastNoteSaved(mMetaInfo, noteType());
            } else {
                EvernoteContract.BroadcastActions.SaveNoteDoneBuilder builder = new EvernoteContract.BroadcastActions.SaveNoteDoneBuilder()
                        .guid(oldNoteGuid)
                        .isTagsChanged(true)
                        .isTitleChanged(mMetaInfo.isModifiedTitle())
                        .isReminderChanged(mMetaInfo.isModifiedReminder())
                        .user(mAccount);
                if (null != originGuid) { // the note got a new guid by the move
                    builder.oldGuid(originGuid)
                            .noteType(4)
                            .isLinked(mMetaInfo.getLinked());
                } else {
                    builder.noteType(this.noteType());
                }
                ContextKt.sendEvernoteBroadcast(mContext, builder.build());
            }

            if (mMetaInfo.isModifiedReminder()) {
                ReminderUtil.startReminderService(context);
            }

            // A note moved to a new guid takes over the original's thumbnail.
            if (null != originGuid) {
                copyThumbnailFromOriginGuid(context, originGuid);
            }

            LOGGER.debug("saveIntermediate()::took" + (System.currentTimeMillis() - begin) + "ms");

            if (done) {
                // A final save ends here. doneInternal syncs, so the finally block skips its own
                // sync when done is true.
                doneInternal(mContext, true, callback);
            }
        } catch (Exception ex) {
            LOGGER.error("saveIntermediate()::error=", ex);
            // Wrapped as DataLossException before reporting, and failureCode 9 then overrides any
            // metadata errorCode in the broadcast.
            SystemUtils.reportException(new DataLossException(ex));
            failureCode = 9;

            ToastUtils.showToast(R.string.note_save_failed, Toast.LENGTH_LONG);
        } finally {
            try {
                // Runs whether the save succeeded or not; saveError carries the early-exit reasons
                // set above.
                mSaveInf.onSaveFinish(saveError, oldNoteGuid, done);
                AppIndexUtil.getAppIndexer().update(mAccount, oldNoteGuid, mMetaInfo.getLinked());
                callSaveFinishedIf(callback);
            } catch (Exception e) {
                LOGGER.error("saveIntermediate()::exception while executing callback", e);
            }

            try {
                // The pre-move guid is unlocked separately when the note moved, because both guids
                // were locked.
                DraftManager.getInstance().unlockEditing(oldNoteGuid);

                if (null != originGuid) {
                    DraftManager.getInstance().unlockEditing(originGuid);
                }
            } catch (Exception e) {
                LOGGER.error("saveIntermediate()::unable to unlock editing of note", e);
            }

            // the notebook guid may still be null here
            try {
                NotebookManager.getInstance().unlockEditing(oldNoteNotebookGuid);
            } catch (Exception ex) {
                // nothing to do here
            }

            ContentClassAppHelper helper = mMetaInfo.getContentClass().getAppHelper();
            // The error broadcast goes out only to content-class helpers and only when errorCode
            // is set; failureCode takes precedence when non-zero.
            if (helper != null && errorCode != 0) {
                String appData = mMetaInfo.getAppDataMapValue(mMetaInfo.getContentClass().value());
                helper.broadcastNoteSaveError(oldNoteGuid, mMetaInfo.getContentClass(), appData, noteType(),
                        failureCode == 0 ? errorCode : failureCode);
            }

            // Only a non-final save syncs here.
            if (!done && bNeedSyncAfter) {
                syncInternal(false, callback);
            }

            LOGGER.debug("Draft.saveIntermediateInternal() exited!");
        }
    }

    public Draft(
            Context context,
            String notebookGuid,
            boolean useProvidedNotebookGuid,
            boolean isForNoteCreatingFromUI,
            DraftSaveInterface draftSaveInterface,
            AppAccount account,
            String coSpaceId,
            boolean isSuperNote) throws Exception {
        // Main constructor. It stores the collaborators, turns auto save on and sets the target
        // notebook. It then starts the looper thread and waits until mLooper reports isInit, so
        // mLooper.mHandler is ready before any save can be posted.
        mSaveInf = draftSaveInterface;
        mAccount = account;
        mIsForNoteCreatingFromUI = isForNoteCreatingFromUI;
        mContext = context;
        this.coSpaceId = coSpaceId;
        this.isSuperNote = isSuperNote;
        mbIsAutoSaveEnabled = true;
        mMetaInfo.setTargetNotebook(notebookGuid, useProvidedNotebookGuid);

        mLooper = new DraftLooperThread(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CountDownLatch latch = null;
                SaveCallback callback = null;

                try {
                    // Codes 3, 4 and 6 are posted without params, so latch and callback stay null
                    // for them.
                    if (msg.obj instanceof SaveMsgParams) {
                        SaveMsgParams params = ((SaveMsgParams) msg.obj);
                        latch = params.latch;
                        callback = params.callback;
                    }

                    // 1: save, 2: sync save without validation, 3: done, 4: discard, 5: sync save, 6: save RTE content
                    switch (msg.what) {
                        // Code 1 is a non-final save, with arg1 deciding whether a sync follows.
                        // Code 2 passes done and sync both true; code 5 passes done true and
                        // bNeedSyncAfter false.
                        case 1:
                            saveIntermediateInternal(mContext, false, msg.arg1 > 0, true, callback);
                            break;
                        case 2:
                            saveIntermediateInternal(mContext, true, true, true, callback);
                            break;
                        case 3:
                            doneInternal(mContext, true, callback);
                            break;
                        case 4:
                            discardInternal(mContext);
                            break;
                        case 5:
                            saveIntermediateInternal(mContext, true, false, true, callback);
                            break;
                        case 6:
                            saveRteNoteContent(mContext);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any exception is logged and the message still counts as handled.
                    LOGGER.debug("mWorkerHandler()::error=" + e.toString(), e);
                } finally {
                    // Counting down in the finally block releases a thread blocked in
                    // saveAndExitSynchronousSafe even when the save threw.
                    if (latch != null) {
                        latch.countDown();
                    }
                }

                return true;
            }
        });
        mLooper.start();

        try {
            while (!mLooper.isInit()) {
                wait();
            }
        } catch (InterruptedException e) {
            LOGGER.error("error" + e.toString(), e);
        }
    }

    /**
     * Returns null in this class.
     */
    public Uri getEditableHTML(Context context) throws IOException {
        return null;
    }

    /**
     * Has an empty body in this class. getContent, getResources, notifyNoteConflict and
     * notifyAcceptedServerNoteOnConflict call it to fill mContent and mAttachedResources.
     */
    public void initFromSavedNote() throws IOException {
    }

    /**
     * A SaveCallbackExtended whose only built-in behaviour is in onBgSyncStarted. It listens for
     * upload and sync-end broadcasts and turns them into onBgSyncFinished or onBgSyncAborted,
     * unregistering itself after the first relevant one. The other callbacks do nothing unless a
     * subclass overrides them.
     */
    public abstract static class BgSyncSaveCallbackExtended implements SaveCallbackExtended {
        public Context mContext;
        public String localGuid;

        public BgSyncSaveCallbackExtended(Context context, String localGuid) {
            mContext = context;
            this.localGuid = localGuid;
        }

        @Override
        public void onSaveAborted(@Nullable ValidationResult result) {
        }

        @Override
        public void onSaveSkipped() {
        }

        @Override
        public void onSyncFinished() {
        }

        @Override
        public void onBgSyncStarted(String newGuid) {
            // The guid passed by syncInternal replaces the one given to the constructor, so
            // matching uses the guid the sync started with.
            localGuid = newGuid;
            LOGGER.debug("SaveCallbackExtended::onBgSyncStarted registering BroadcastReceiver");
            IntentFilter filter = new IntentFilter("com.obnevio.everconnection.action.NOTE_UPLOADED");
            filter.addAction("com.obnevio.everconnection.action.SYNC_CANCELLED");
            filter.addAction("com.obnevio.everconnection.action.SYNC_DONE");
            filter.addAction("com.obnevio.everconnection.action.SYNC_ERROR");
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LOGGER.debug("SaveCallbackExtended::onReceive " + LogUtil.prettyPrint(intent));
                    // this will be called whenever upload has successfully finished, or sync has aborted
                    if ("com.obnevio.everconnection.action.NOTE_UPLOADED".equals(intent.getAction())) {
                        // Matching either the new guid or old_guid keeps the receiver working when
                        // the upload changed the note's guid.
                        if (Objects.equals(BgSyncSaveCallbackExtended.this.localGuid, intent.getStringExtra("guid"))
                                || Objects.equals(BgSyncSaveCallbackExtended.this.localGuid, intent.getStringExtra("old_guid"))) {
                            BgSyncSaveCallbackExtended.this.onBgSyncFinished(intent);
                            BgSyncSaveCallbackExtended.this.mContext.unregisterReceiver(this);
                        }
                    } else {
                        // Any of the other three actions ends the wait as aborted, whichever note
                        // it concerns.
                        BgSyncSaveCallbackExtended.this.onBgSyncAborted();
                        BgSyncSaveCallbackExtended.this.mContext.unregisterReceiver(this);
                    }
                }
            };
            // From API 33 (TIRAMISU) on, a runtime receiver needs an export flag.
            // RECEIVER_NOT_EXPORTED accepts broadcasts only from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(receiver, filter);
            }
        }

        @Override
        public void onBgSyncAborted() {
        }

        @Override
        public void onBgSyncFinished(Intent intent) {
        }
    }


    /**
     * Throws the given throwable without declaring it as a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable escapes unchanged. The
        // declared RuntimeException return type only lets callers write "throw rethrow$(...)".
        throw (T) thrown;
    }
}
