package com.evernote.note.composer.draft;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.note.Reminder;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.NotebookManager;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.validation.DataLossException;
import com.obnevio.everconnection.R;
import com.obnevio.supernote.editor.SuperNoteHelperKt;

import ext.android.content.ContextKt;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Draft {
    public static final Logger LOGGER = Logger.getLogger("Draft");

    public boolean mbIsNoteInserted; // is the note created in DB yet?
    public boolean mDone;
    public final Context mContext;
    @NonNull
    public MetaInfo mMetaInfo;
    public List<DraftResource> mAttachedResources = null;
    @NonNull
    public List<String> mTagList = new ArrayList<>();
    public boolean mIsForNoteCreatingFromUI;
    public DraftLooperThread mLooper;
    public AppAccount mAccount;
    public boolean mbIsAutoSaveEnabled;
    public boolean mbIsExited;
    public String coSpaceId;
    public boolean hasSpecialBlock;
    public DraftSaveInterface mSaveInf;


    public interface SaveCallback {
        void onSaveFinish();
    }

    /**
     * Saves the editor state of this draft into the local database. Every exit, including the
     * early returns, runs the finally block, which calls onSaveFinish, releases the locks and
     * broadcasts any error code. When done is true, the save also finishes the draft through
     * doneInternal.
     */
    public void saveIntermediateInternal(final Context context, boolean done, boolean bNeedSyncAfter,
                                         boolean bUseAttachedResources, SaveCallback callback) throws Exception {
        LOGGER.debug("saveIntermediate()::done=" + done + "::mbIsExited=" + mbIsExited);
        mDone = done;
        int errorCode = 0; // error reported to the content class app
        int failureCode = 0; // set once a failed save has been reported
        String saveError = null;
        String guid = mMetaInfo.getGuid();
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

            // Pending messages of what 1 on the draft looper are dropped before this save runs.
            mLooper.mHandler.removeMessages(1);
            // if the note has already been exited, only report the failed save
            if (mbIsExited) {
                // Returning inside the try still runs the finally block, so onSaveFinish and the
                // unlocks happen. Error code 4 is then broadcast to the content class app, if it
                // has a helper.
                saveError = "already exited";
                errorCode = 4;
                return;
            }

            // enable auto save on the final save if it was not enabled yet
            if (!mbIsAutoSaveEnabled && done) {
                // reinitDraft runs after the flag is set, so the draft is set up again with auto
                // save on.
                mbIsAutoSaveEnabled = true;
                reinitDraft();
            }

            boolean contentChanged = mSaveInf.isContentChanged();
            LOGGER.debug("isContentChanged? " + contentChanged);

            // let the editor fill in the current metadata
            long oldNoteSize = mMetaInfo.getSize();
            // The old size and delta are read before getMetaInfo overwrites them. Say the size was
            // 1000 with a delta of 200, and the new size is 1500. The delta becomes 1500 - (1000 -
            // 200) = 700, and the notebook grows by 1500 - 1000 = 500.
            long oldNoteSizeDelta = mMetaInfo.getSizeDelta();
            mSaveInf.getMetaInfo(mMetaInfo);

            final String key = ContentClass.SAMSUNG_SNOTE.toString();
            String appData = mMetaInfo.getAppDataMapValue(key);

            if (null != appData) {
                // Control characters are removed from this app data before validation.
                appData = appData.replaceAll("\\p{Cc}", "");
                mMetaInfo.putAppDataMapValue(key, appData);
            }

            try {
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
                                if (title == null || title.length() < 1) {
                                    title = mContext.getString(R.string.untitled_note);
                                } else {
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
                            String appDataData = mMetaInfo.getAppDataMapValue(entry.getKey()).replaceAll("\\p{Cc}", "");
                            mMetaInfo.putAppDataMapValue(entry.getKey(), appDataData);
                        } else if (entry.getValue() == MetaInfoException.ErrorCode.INVALID_APP_DATA_LENGTH) {
                            // Oversized app data is cut to its first 4092 characters.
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

            // This is checked again after the target was set above. A note without a database row
            // is inserted straight into the target notebook and account, so no move step follows
            // for it.
            if (mMetaInfo.isModifiedNotebookSpace()) {
                LOGGER.debug("We're moving the note to a different notebook / acct.");
                if (!mbIsNoteInserted) {
                    LOGGER.debug("The note is not yet created. Set the target notebook data and account as the source and do an insert instead.");
                    mMetaInfo.applyNotebookSpaceChangeToTarget();

                    mAccount = accountToMove;
                    // The draft is set up again for the new account, and initDraft below runs
                    // against it.
                    reinitDraft();
                } else {
                    LOGGER.debug("The note is already created. Keep the target notebook and account, and do a move operation later after saving everything to the source.");
                }
            }

            long begin = System.currentTimeMillis();
            initDraft();

            getDraftPath();

            List<String> newTagList = mSaveInf.getTags();

            // tags are not updated for single notes
            if (mMetaInfo.isSingleNote()) {
                // A null list skips the tag update below and keeps mTagList as it was.
                newTagList = null;
            }

            // without resources from the editor, the attached resources are used
            List<DraftResource> resourcesToAdd = mSaveInf.getResources();
            int resourceAnchor = 0;
            if (resourcesToAdd == null) {
                if (bUseAttachedResources) {
                    resourcesToAdd = mAttachedResources;
                }
                // When the editor gives no resources, the anchor is the count of already attached
                // resources, even if those resources are not added. Otherwise it stays 0.
                resourceAnchor = mAttachedResources.size();
            }

            if (newTagList != null) {
                String tagNotebookGuid = null;
                String toMoveToNotebookGuid = mMetaInfo.getMoveToNotebookGuid();

                // Only a linked notebook gets its guid passed for tags. A pending move target
                // takes precedence over the current notebook.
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

            if (contentChanged) {
                final String path = getNoteContentPath(context, bUseAttachedResources, resourceAnchor, resourcesToAdd, SuperNoteHelperKt.isRteNote(mMetaInfo.getContentClass()));
                byte[] contentHash = FileUtils.getFileMD5(path).blockingGet();
                newContentLength = FileUtils.getContentLength(path);

                if (!TextUtils.isEmpty(coSpaceId)) {
                    if (!accountToMove.notes().isCoSpaceOwnerNote(guid)) {
                        mMetaInfo.setNoteStateMask(NoteStateMask.applyNoteStateMask(mMetaInfo.getNoteStateMask(), 0, 108));
                    }
                }

                if (NoteStateMask.isExceededEnmlSize(mMetaInfo.getNoteStateMask())) {
                    // 5242880 is 5 * 1024 * 1024 bytes. Content at or below it clears the exceeded
                    // flag. Content above it sets the flag, and the notification is sent only when
                    // the flag was not set before.
                    if (newContentLength <= 5242880L) {
                        mMetaInfo.setNoteStateMask(NoteStateMask.applyNoteStateMask(mMetaInfo.getNoteStateMask(), 0, 16));
                    }
                } else if (newContentLength > 5242880L) {
                    mMetaInfo.setNoteStateMask(NoteStateMask.applyNoteStateMask(mMetaInfo.getNoteStateMask(), 16, 0));
                    NotificationUtil.notifyUploadFailed(mAccount, mContext, mMetaInfo.getTitle(), guid, isLinked() ? mMetaInfo.getNotebookGuid() : null);
                }
                newNoteSize = mAccount.notes().computeNoteSize(newContentLength, mAttachedResources);

                if (NoteStateMask.isExceededSizeSet(mMetaInfo.getNoteStateMask()) &&
                        newNoteSize < accountToMove.info().getNoteSizeMax()) {
                    mMetaInfo.setNoteStateMask(NoteStateMask.applyNoteStateMask(mMetaInfo.getNoteStateMask(), 0, 4));
                }

                // Notes in linked notebooks use a fixed limit of 1000 resources. Other notes use
                // the account's own maximum.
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

                // Note and notebook sizes are tracked only for notes that are not linked.
                if (!isLinked()) {
                    mMetaInfo.setSize(newNoteSize);
                    mMetaInfo.setSizeDelta(newNoteSize - (oldNoteSize - oldNoteSizeDelta));
                    accountToMove.notebooks().
                            updateSize(mMetaInfo.getNotebookGuid(), newNoteSize - oldNoteSize);
                }
            }

            // This is read before mbIsNoteInserted is set after the database write, so only a note
            // that already had a row counts as a local change.
            boolean hasLocalChange = mbIsNoteInserted;
            String oldNoteParentNotebookGuid = null;
            boolean moveToOtherNotebook = false;

            if (mbIsNoteInserted && !mMetaInfo.isModifiedNotebookSpace()) {
                // A move between notebooks is detected only for a note already in the database
                // that stays in the same space. A null old parent never counts as a move.
                oldNoteParentNotebookGuid = mMetaInfo.getLinked() ? mAccount.notes().getLinkedNotebookGuidForNote(guid) :
                        mAccount.notes().getNotebookGuidForNote(guid, false);

                // notebook change
                moveToOtherNotebook = !mMetaInfo.getNotebookGuid().equals(oldNoteParentNotebookGuid)
                        && null != oldNoteParentNotebookGuid;
            }

            // keep the super note content class in line with the special blocks of the content
            if (contentChanged && !mMetaInfo.getContentClass().value()
                    .startsWith(ContentClass.PESO_SUPER_NOTE.value()) && !TextUtils.equals(mMetaInfo.getContentClass().value(), ContentClass.RTE_SUPER_NOTE.value())) {
                // Classes that start with the PESO super note value, and the RTE super note class,
                // are never changed here.
                if (hasSpecialBlock) {
                    mMetaInfo.setContentClass(ContentClass.SUPER_NOTE);
                } else if (mMetaInfo.getContentClass() == ContentClass.SUPER_NOTE) {
                    // no special blocks left
                    mMetaInfo.setContentClass(ContentClass.EMPTY);
                }
            }

            correctNoteServiceLevel();

            // create or update the note record/row
            new DraftNoteDBHelper(mAccount, mMetaInfo).updateNoteInDB(contentChanged, hasLocalChange, mIsForNoteCreatingFromUI, coSpaceId);
            // This is set only after updateNoteInDB returns. If the write throws, the next save
            // inserts again.
            mbIsNoteInserted = true;

            Reminder rem = mMetaInfo.getReminder();
            // add reminder notifications
            if (rem.isSetWithDate()) {
                NotificationUtil.updateReminderNotification(mAccount, guid, mMetaInfo.getLinked() ? mMetaInfo.getNotebookGuid() : null, rem.dueDate);
            }

            if (mMetaInfo.isModifiedNotebookSpace()) {
                // move the note upon saving to the new notebook
                oldNoteGuid = moveNoteDraftToDifferentSpace();
                originGuid = guid;
            } else if (moveToOtherNotebook) {
                NotebookUtil notebookUtil = mAccount.notebooks();

                // move note to different notebook
                if (!mMetaInfo.getLinked()) {
                    // update all counts
                    if (-1 == newNoteSize) {
                        newNoteSize = mAccount.notes().getNoteSize(guid);
                    }

                    // The note count drops by one in the old notebook and rises by one in the new
                    // notebook. The size moves with the note.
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
            if (null != snippet) {
                ContentValues values = new ContentValues();
                values.put("snippet", snippet);
                // The snippet row is updated if it exists. When no row matches, a new one is
                // inserted with usn 0.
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

            if (null != originGuid) {
                copyThumbnailFromOriginGuid(context, originGuid);
            }

            LOGGER.debug("saveIntermediate()::took" + (System.currentTimeMillis() - begin) + "ms");

            if (done) {
                doneInternal(mContext, true, callback);
            }
        } catch (Exception ex) {
            LOGGER.error("saveIntermediate()::error=", ex);
            SystemUtils.reportException(new DataLossException(ex));
            // This replaces errorCode in the broadcast in the finally block only when errorCode is
            // already nonzero. An exception alone sends no save error broadcast.
            failureCode = 9;

            ToastUtils.showToast(R.string.note_save_failed, 1);
        } finally {
            // Failures in the callbacks are caught so that the unlock steps below still run.
            try {
                mSaveInf.onSaveFinish(saveError, oldNoteGuid, done);
                AppIndexUtil.getAppIndexer().update(mAccount, oldNoteGuid, mMetaInfo.getLinked());
                callSaveFinishedIf(callback);
            } catch (Exception e) {
                LOGGER.error("saveIntermediate()::exception while executing callback", e);
            }

            try {
                // oldNoteGuid is the guid taken at the editing lock unless a move to another space
                // replaced it. In that case originGuid holds the first guid and is released as
                // well, so both guids end up unlocked.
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
            if (helper != null && errorCode != 0) {
                String appData = mMetaInfo.getAppDataMapValue(mMetaInfo.getContentClass().value());
                helper.broadcastNoteSaveError(oldNoteGuid, mMetaInfo.getContentClass(), appData, noteType(),
                        failureCode == 0 ? errorCode : failureCode);
            }

            // Only a save that is not final asks for a sync here. A final save ends through
            // doneInternal.
            if (!done && bNeedSyncAfter) {
                syncInternal(false, callback);
            }

            LOGGER.debug("Draft.saveIntermediateInternal() exited!");
        }
    }

}
