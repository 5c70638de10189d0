package com.evernote.note.composer.draft;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.android.edam.note.repair.EnmlValidator;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncService;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A note-in-progress.
 */
public class Draft
{
    public static final Logger LOGGER = Logger.getLogger("Draft");

    public interface SaveCallback {
        public void onSaveFinish();
    }

    public interface CloseListener {
        void onClose(Draft draft);
    }

    /**
     * mFile is the ENML path to use after validation; mValidationError marks that validation or
     * repair failed.
     */
    public static final class RepairInfo {
        public String mFile = null;

        public boolean mValidationError = false;
    }

    /**
     * Passed as Message.obj. latch is set for callers that block until the save ends, callback for
     * asynchronous saves.
     */
    public static class SaveMsgParams {

        public CountDownLatch latch;

        public SaveCallback callback;
    }

    public boolean mbIsNewNote = false;

    public boolean mbIsInited = false;

    public boolean mbIsSimpleRichText = false;

    // for when someone sets the content explicitly, and we need to store it
    // some where until it gets saved
    public String mUnsavedContent;

    public String mUnsavedContentFilePath;

    public boolean mDone = false;

    public boolean mbRegenerateThumbnail = false;

    public DraftLooperThread mLooper;

    public DraftSaveInterface mSaveInf;

    @NonNull
    public MetaInfo mMetaInfo;

    public int mUSN;

    public boolean mbIsAutoSaveEnabled;

    public boolean mbIsExited;

    public CloseListener mCloseListener;

    /**
     * Guards mNumHolders and the save-message decision in save.
     */
    public final Object mHolderLock;

    public int mNumHolders;

    public AppAccount mAccount;

    public String mDraftPath;

    public List<DraftResource> mAttachedResources = null;

    public int mMsgAfterAllActionsFinished;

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
        // The reload runs under the note's editing lock; the finally releases it even if
        // initFromSavedNote throws.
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
     * Never throws. mFile stays the given path unless a repaired copy validates, in which case it
     * becomes that copy's absolute path. A null, missing or directory path returns without an
     * error flag. Every failure sets mValidationError and reports "enml_val_err" through mSaveInf.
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
            // Only non-public builds honour these test prefs. Either one corrupts the file first,
            // and CORRUPT_NOTE alone also disables repair, so the failure path runs.
            boolean enmlRepairAllowedInTestMode = true;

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

            // With repair disabled, the note state is updated and the error reported without
            // writing any file.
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
                // A generated guid makes each temp file name unique, so concurrent repairs do not
                // share a file.
                String tmpFileName = "temp_" + Evernote.generateGuid() + "_repair.enml";

                validatedFile = Utils.createNewFile(tmpFileName, false);
                outputStream = new FileOutputStream(validatedFile);

                BufferedOutputStream tmpOutStream = new BufferedOutputStream(outputStream, 8192);

                EnmlValidator.repairEnml(new BufferedInputStream(inputStream, 8192), tmpOutStream);

                // Buffered bytes must be flushed before the sync, or they never reach the
                // descriptor. The sync and close come before the file is validated again.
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
                // The temp file is deleted on every path where it did not become the result,
                // including exceptions.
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
     * Saves are never done on the caller's thread; a message is posted to the draft looper.
     * Holding mHolderLock keeps the holder check, the done downgrade and the enqueue atomic.
     * explicitSave wins over done and shouldSync, and its message carries neither params nor
     * callback.
     */
    public void save(boolean done, boolean shouldSync,
            SaveCallback callback, boolean explicitSave)
    {
        SaveMsgParams params = new SaveMsgParams();
        params.callback = callback;

        synchronized (mHolderLock) {
            // While holders exist, a final save is downgraded to an intermediate one and the
            // finish is deferred through mMsgAfterAllActionsFinished. The caller gets no error or
            // signal that this happened.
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
                // arg1 carries shouldSync as 1 or 0.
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

    public void saveAndExitSynchronous(Context context, boolean shouldSync) throws Exception {
        saveIntermediateInternal(context, true, shouldSync);
    }

    /**
     * Waits for the looper to finish an exit save. With a timeout above 0 it waits at most that
     * many milliseconds, otherwise indefinitely. The await result is ignored, so after a timeout
     * the method returns without knowing whether the save finished.
     */
    public void saveAndExitSynchronousSafe(Context context,
            boolean shouldSync, long timeout) throws Exception
    {
        // Thread ids are compared because mLooper is itself a thread. On that thread the save runs
        // inline: posting and then waiting on the latch would block the only thread that can
        // handle the message.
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

    /**
     * Sets the path only once, as content.enml inside the draft directory; to repoint it, null it
     * first. No file is created.
     */
    public void setUnsavedContentFile() throws IOException
    {
        if (mUnsavedContentFilePath == null) {
            mUnsavedContentFilePath = getDraftPath() + "/content.enml";
        }
    }

    /**
     * Blocks on the notebook restrictions lookup, hence worker-thread only. A locked note is
     * pushed through the lock manager, and the callback is notified only if that succeeds; errors
     * are logged and swallowed. Otherwise a full app sync starts and only the started callback
     * runs here.
     */
    @WorkerThread
    public final void syncInternal(boolean forceSync, SaveCallback callback) throws Exception
    {
        String guid = mMetaInfo.getGuid();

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
     * Rows are matched on note guid plus the stored hash as hex, compared case-insensitively.
     * Linked notes use the linked resources table.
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
     * With getValues, the metadata columns are read before any delete and only non-null ones are
     * copied; otherwise null is returned. The draft's <hash>.dat file is deleted and the thumbnail
     * flagged for regeneration even when shouldRemove is false.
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

        // The resource guid is taken from the second path segment of the uri and used to delete
        // its cached thumbnail.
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
        // The delete result is ignored, so a missing file is not an error.
        file.delete();
        mbRegenerateThumbnail = true;
        LOGGER.debug("removeResource()::removing took" + (System.currentTimeMillis() - time) + "ms");
        ProviderUtils.deleteThumbnail(resourceGuid, isLinked(), mAccount);
        return values;

    }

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

        // Captured before any guid change, so the outer finally unlocks the same guid it locked
        // even after setGuid replaces it.
        String currentGuid = mMetaInfo.getGuid();
        try {

            DraftManager.getInstance().lockEditing(currentGuid);
            if (!mbIsExited) {
                {
                    // check the noteGuid against meta-data
                    if (!noteGuid.equals(mMetaInfo.getGuid())) {
                        LOGGER.debug("updateNote::Not for us");
                    } else {
                        mUSN = usn;
                        if (!mMetaInfo.getGuid().equals(newGuid)) {
                            try {

                                DraftManager.getInstance().lockEditing(newGuid);
                                mMetaInfo.setGuid(newGuid);

                                DraftManager.getInstance().replace(noteGuid, newGuid);

                                moveUnSavedChanges(mAccount.getUserId(), noteGuid, newGuid);

                                reinitDraft();

                                if (!mbIsAutoSaveEnabled) {
                                    // Cleared first because setUnsavedContentFile only fills a
                                    // null path.
                                    mUnsavedContentFilePath = null;
                                    setUnsavedContentFile();
                                }
                            } finally {
                                DraftManager.getInstance().unlockEditing(newGuid);
                                LOGGER.debug("updateNote::released lock" + newGuid);
                            }

                        } else {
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
}
