/*
 * Moves one note into another notebook on a background thread and reports the outcome with a
 * toast. If the isPersonalToPersonal or isBusinessToBusiness flag is set, the note's local rows
 * are rewritten in place: notebook guid, dirty flag, note counts, and either notebook sizes or,
 * for the business branch, shortcuts, attribute data, resource rows and tags. Otherwise the note
 * is downloaded when needed, its draft metadata is pointed at the target, and
 * Draft.moveToDifferentNotebookSpace performs the move and returns a new guid. Exceptions thrown
 * along either path are kept in mException, which onPostExecute reads to choose the toast. The
 * target notebook stays locked for editing during the whole background run.
 */
package com.evernote.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.draft.MetaInfoHelper;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.DialogHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.evernote.util.NotebookManager;
import com.evernote.util.ReminderUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.supernote.paywall.apiservice.SuperNotePaywallInfoManager;
import com.obnevio.supernote.paywall.model.FreeTrialStatus;

import ext.android.content.ContextKt;

import java.io.IOException;

public class MoveNoteAsyncTask extends AsyncTask<Void, Void, Void> {

    public static final Logger LOGGER = Logger.getLogger(MoveNoteAsyncTask.class.getSimpleName());

    /**
     * Carries every input the move needs from the caller to the task. The fields are public and
     * mutable, and doInBackgroundWork overwrites targetNotebookGuid with a freshly resolved value.
     */
    public static class MoveNotePreCheckBridgeHelper {
        public Context context;
        public AppAccount sourceAccount;
        public AppAccount targetAccount;
        public String srcNoteGuid;
        public String srcNotebookGuid;
        public String targetNotebook;
        public boolean isSrcNotebookLinked;
        public boolean isTargetNotebookLinked;
        public DialogHelper dialogHelper;
        public String title;
        public String notebookName; //for toast tgt
        public String analyticsName;
        public Exception preCheckException;
        public boolean[] reminderStatus;
        public String targetNotebookGuid;
        public String tgtNotebookString;
        public boolean isPersonalToPersonal;
        public boolean isBusinessToBusiness;
        public NotebookUtil.LinkedNotebookInfo srcInfo, tgtInfo;
        public boolean notehasReminder;
        public boolean notehasDuedateReminder;


        public MoveNotePreCheckBridgeHelper(Context _context, AppAccount _sourceAccount, AppAccount _targetAccount, String _srcNoteGuid, String _srcNotebookGuid, boolean _isSrcNotebookLinked, String _targetNotebook,
                                            boolean _isTargetNotebookLinked, DialogHelper _dialogHelper, String _title, String _notebookName, String _analyticsName, Exception _preCheckException,
                                            String _targetNotebookGuid, boolean _isPersonalToPersonal, boolean _isBusinessToBusiness, NotebookUtil.LinkedNotebookInfo _srcInfo, NotebookUtil.LinkedNotebookInfo _tgtInfo,
                                            boolean _notehasReminder, boolean _notehasDuedateReminder) {

            context = _context;
            sourceAccount = _sourceAccount;
            // A null target account means the move stays inside the source account, so later code
            // can use targetAccount without a null check.
            targetAccount = _targetAccount == null ? _sourceAccount : _targetAccount;
            srcNoteGuid = _srcNoteGuid;
            srcNotebookGuid = _srcNotebookGuid;
            isSrcNotebookLinked = _isSrcNotebookLinked;
            targetNotebook = _targetNotebook;
            isTargetNotebookLinked = _isTargetNotebookLinked;
            dialogHelper = _dialogHelper;
            title = _title;
            notebookName = _notebookName;
            analyticsName = _analyticsName;
            preCheckException = _preCheckException;
            targetNotebookGuid = _targetNotebookGuid;
            isPersonalToPersonal = _isPersonalToPersonal;
            isBusinessToBusiness = _isBusinessToBusiness;
            srcInfo = _srcInfo;
            tgtInfo = _tgtInfo;
            notehasReminder = _notehasReminder;
            notehasDuedateReminder = _notehasDuedateReminder;
        }

    }

    /**
     * Holds the move parameters for the task's whole life; doInBackgroundWork, onCancelled and
     * onPostExecute all read it.
     */
    public MoveNotePreCheckBridgeHelper mMoveInfo;
    /**
     * Set only by the catch block in doInBackgroundWork; null afterwards means the move went
     * through.
     */
    public Exception mException;
    /**
     * Filled only by the cross-space branch, from the return value of
     * Draft.moveToDifferentNotebookSpace.
     */
    public String mNewNoteGuid;

    public MoveNoteAsyncTask(MoveNotePreCheckBridgeHelper info) {
        mMoveInfo = info;
    }

    /**
     * Only meaningful after doInBackgroundWork has run, because mException starts as null and
     * would otherwise report success.
     */
    public boolean backgroundWorkCompletedSuccessfully() {
        return mException == null;
    }

    /**
     * Returns null in every case; success or failure is reported through mException and
     * mNewNoteGuid instead.
     */
    public Void doInBackgroundWork(Void... params) {
        // The resolved guid is stored back into mMoveInfo so that the finally block unlocks
        // exactly the guid that was locked.
        mMoveInfo.targetNotebookGuid = NotebookManager.getInstance().getUpdatedGuid(mMoveInfo.targetAccount, mMoveInfo.targetNotebook);
        try {
            NotebookManager.getInstance().lockEditing(mMoveInfo.targetNotebookGuid);
            LOGGER.debug("starting note move...");
            String noteStartGuid = null;

            // In-place branch: the note stays in the same account and only its local rows are
            // rewritten.
            if (mMoveInfo.isPersonalToPersonal || mMoveInfo.isBusinessToBusiness) {

                // Every row update below is keyed on noteStartGuid, the guid returned by
                // getUpdatedGuid, rather than on srcNoteGuid.
                noteStartGuid = EvernoteService.getUpdatedGuid(
                        mMoveInfo.sourceAccount, mMoveInfo.srcNoteGuid, 0);
                ContentValues values = new ContentValues();

                if (mMoveInfo.isBusinessToBusiness) {
                    GATracker.trackEvent(
                            "internal_android_option",
                            mMoveInfo.analyticsName,
                            "move_business_to_business", 0);
                    // tgtInfo supplies two guids: mOriginalGuid goes into notebook_guid and mGuid
                    // into linked_notebook_guid. The was_moved flag is set only in this business
                    // branch.
                    values.put("notebook_guid", mMoveInfo.tgtInfo.mOriginalGuid);
                    values.put("linked_notebook_guid", mMoveInfo.tgtInfo.mGuid);
                    values.put("dirty", true);
                    values.put("was_moved", true);

                    // Called before the row is rewritten, so whatever it stashes reflects the note
                    // before the move.
                    NoteMergeManager.stashCleanMetadata(mMoveInfo.sourceAccount, noteStartGuid, true);

                    // The note counts are adjusted only when at least one LinkedNotes row was
                    // updated, so a missing note leaves both counts alone.
                    if (mMoveInfo.sourceAccount.getWriteHelper().update(EvernoteContract.LinkedNotes.CONTENT_URI, values,
                            "guid=?", new String[] { noteStartGuid }) > 0) {
                        mMoveInfo.sourceAccount.notebooks().setNoteCount(mMoveInfo.srcInfo.mOriginalGuid, mMoveInfo.isSrcNotebookLinked, false, 1);
                        mMoveInfo.sourceAccount.notebooks().setNoteCount(mMoveInfo.tgtInfo.mOriginalGuid, mMoveInfo.isTargetNotebookLinked, true, 1);
                    }

                    //Update note shortcuts
                    values.clear();
                    values.put("linked_notebook_guid", mMoveInfo.tgtInfo.mGuid);
                    // Only note shortcuts whose identifier matches the moved guid are changed.
                    // When any row changes, the preference timestamp is bumped, the shortcut cache
                    // is reloaded and listeners get the SHORTCUTS_UPDATED broadcast.
                    if (mMoveInfo.sourceAccount.getWriteHelper().update(EvernoteContract.Shortcuts.CONTENT_URI, values,
                            "shortcut_type=? AND identifier=?", new String[] { ShortcutType.NOTE.getValue(), noteStartGuid }) > 0) {
                        mMoveInfo.sourceAccount.info().setUserPreferencesLastUpdatedTime(System.currentTimeMillis());
                        mMoveInfo.sourceAccount.shortcuts().initShortcutsCache(true);

                        Intent intent = new Intent("com.obnevio.everconnection.action.SHORTCUTS_UPDATED");
                        ContextKt.sendEvernoteBroadcast(mMoveInfo.context, intent);
                    }

                    //Update LinkedNoteAttributesData
                    values.clear();
                    values.put("linked_notebook_guid", mMoveInfo.tgtInfo.mGuid);
                    // The number of updated rows is ignored here, unlike the note and shortcut
                    // updates.
                    mMoveInfo.sourceAccount.getWriteHelper().update(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, values,
                            "guid=?", new String[] { noteStartGuid });

                    //Update LinkedResourceAppData
                    values.clear();
                    // Gathers the note's resource guids, because LinkedResourceAppData is keyed by
                    // resource guid and not by note guid.
                    Cursor srcRscCursor = mMoveInfo.sourceAccount.getQueryHelper().query(
                            EvernoteContract.LinkedResources.CONTENT_URI,
                            new String[] { "guid" },
                            "note_guid =?", new String[] { noteStartGuid },
                            null);
                    if (srcRscCursor != null) {
                        try {
                            if (srcRscCursor.moveToFirst()) {
                                do {
                                    // Values are set again on each pass and cleared after it, so
                                    // each update carries only linked_notebook_guid.
                                    values.put("linked_notebook_guid", mMoveInfo.tgtInfo.mGuid);
                                    mMoveInfo.sourceAccount.getWriteHelper().update(EvernoteContract.LinkedResourceAppData.CONTENT_URI, values,
                                            "guid=?", new String[] { srcRscCursor.getString(0) });
                                    values.clear();
                                } while (srcRscCursor.moveToNext());
                            }
                        } finally {
                            // Closed in finally so the cursor is released even if an update inside
                            // the loop throws.
                            srcRscCursor.close();
                        }
                    }

                    //Update LinkedResources
                    values.clear();
                    // Unlike the app data rows, the resource rows themselves are also marked
                    // dirty.
                    values.put("linked_notebook_guid", mMoveInfo.tgtInfo.mGuid);
                    values.put("dirty", true);

                    mMoveInfo.sourceAccount.getWriteHelper().update(EvernoteContract.LinkedResources.CONTENT_URI, values,
                            "note_guid=?", new String[] { noteStartGuid });

                    //Set tag mapping
                    mMoveInfo.sourceAccount.tags().moveBusinessNoteTags(noteStartGuid, mMoveInfo.tgtInfo.mGuid);
                } else {
                    // Personal branch: only notebook_guid and dirty change. The target is
                    // targetNotebookGuid, resolved at the top of the method.
                    GATracker.trackEvent(
                            "internal_android_option",
                            mMoveInfo.analyticsName,
                            "move_personal_to_personal", 0);
                    values.put("notebook_guid", mMoveInfo.targetNotebookGuid);
                    values.put("dirty", true);

                    NoteMergeManager.stashCleanMetadata(mMoveInfo.sourceAccount, noteStartGuid, false);

                    // Updates through the active-notes URI, keyed on the resolved guid.
                    if (mMoveInfo.sourceAccount.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE, values,
                            "guid=?", new String[] { noteStartGuid }) > 0) {
                        // Counts and sizes change only when the update hit a row. The note's size
                        // moves from one notebook to the other: a note of 2048 has 2048 subtracted
                        // from the source notebook and added to the target.
                        mMoveInfo.sourceAccount.notebooks().setNoteCount(mMoveInfo.srcNotebookGuid, mMoveInfo.isSrcNotebookLinked, false, 1);
                        mMoveInfo.sourceAccount.notebooks().setNoteCount(mMoveInfo.targetNotebookGuid, mMoveInfo.isTargetNotebookLinked, true, 1);

                        //update notebook total size according to the note size
                        long noteSize = mMoveInfo.sourceAccount.notes().getNoteSize(noteStartGuid);
                        //remove the source notebook's size
                        mMoveInfo.sourceAccount.notebooks().updateSize(mMoveInfo.srcNotebookGuid, -noteSize);
                        //add the target notebook's size
                        mMoveInfo.sourceAccount.notebooks().updateSize(mMoveInfo.targetNotebookGuid, noteSize);
                    }


                }

                // Sent for both in-place cases with the caller's srcNoteGuid, since the guid does
                // not change on this path.
                ContextKt.sendEvernoteBroadcast(mMoveInfo.context,
                        new EvernoteContract.BroadcastActions.SaveNoteDoneBuilder()
                                .guid(mMoveInfo.srcNoteGuid)
                                .noteType(4)
                                .isReminderChanged(mMoveInfo.notehasReminder).build());
            } else {//move between different notebook spaces

                // Picks the analytics label from the link flags and business ids. For example, an
                // unlinked source with a tgtInfo whose mBusinessId is 0 sends no event, and an
                // unlinked source with a null tgtInfo sends move_personal_to_joined.
                if (!mMoveInfo.isSrcNotebookLinked) {
                    if (mMoveInfo.tgtInfo != null) {
                        if (mMoveInfo.tgtInfo.mBusinessId != 0) {
                            GATracker.trackEvent("internal_android_option", mMoveInfo.analyticsName,
                                    "move_personal_to_business", 0);
                        }
                    } else {
                        GATracker.trackEvent("internal_android_option", mMoveInfo.analyticsName,
                                "move_personal_to_joined", 0);
                    }
                } else {
                    if (mMoveInfo.srcInfo != null) {
                        if (mMoveInfo.srcInfo.mBusinessId != 0) {
                            GATracker.trackEvent("internal_android_option", mMoveInfo.analyticsName,
                                    mMoveInfo.isTargetNotebookLinked ? "move_business_to_joined" : "move_business_to_personal", 0);
                        }
                    } else if (mMoveInfo.isTargetNotebookLinked) {
                        GATracker.trackEvent("internal_android_option", mMoveInfo.analyticsName,
                                mMoveInfo.tgtInfo.mBusinessId != 0 ? "move_joined_to_business" : "move_joined_to_joined", 0);
                    } else {
                        GATracker.trackEvent("internal_android_option", mMoveInfo.analyticsName,
                                "move_joined_to_personal", 0);
                    }
                }

                LOGGER.debug("checking if resource has been downloaded");
                // A download is requested only when getCurrentUsn returns a positive value for the
                // note.
                if (mMoveInfo.sourceAccount.notes().getCurrentUsn(mMoveInfo.srcNoteGuid, mMoveInfo.isSrcNotebookLinked) > 0) {
                    mMoveInfo.sourceAccount.downloadManager().downloadNote(mMoveInfo.srcNoteGuid,
                            mMoveInfo.srcNotebookGuid, mMoveInfo.isSrcNotebookLinked);
                }
                LOGGER.debug("checking complete - resource has been downloaded");
                // guid of the note currently locked for editing
                String lockedGuid = mMoveInfo.srcNoteGuid;
                // lockedGuid records which note guid currently holds the draft lock, so the
                // finally block below releases the right one.
                DraftManager.getInstance().lockEditing(lockedGuid);

                try {
                    // When the metadata is found under srcNoteGuid, that guid is kept. Otherwise
                    // the lock moves to the updated guid and the metadata is loaded again under
                    // it.
                    MetaInfo metaInfo = MetaInfoHelper.getMetaInfo(mMoveInfo.sourceAccount, mMoveInfo.srcNoteGuid, mMoveInfo.isSrcNotebookLinked);
                    if (metaInfo != null) {
                        metaInfo.setGuid(mMoveInfo.srcNoteGuid);
                    } else {
                        //switch to the updated note guid
                        lockedGuid = null;
                        DraftManager.getInstance().unlockEditing(mMoveInfo.srcNoteGuid);
                        noteStartGuid = EvernoteService.getUpdatedGuid(mMoveInfo.sourceAccount, mMoveInfo.srcNoteGuid, 0);

                        // An empty result, or one equal to the old guid, is treated as failure.
                        // The exception reaches the outer catch and becomes mException.
                        if (TextUtils.isEmpty(noteStartGuid) || noteStartGuid.equals(mMoveInfo.srcNoteGuid)) { //validate
                            throw new Exception("old and new guid not valid");
                        }
                        LOGGER.info("changing the note guid to =" + noteStartGuid);
                        DraftManager.getInstance().lockEditing(noteStartGuid);
                        lockedGuid = noteStartGuid;
                        metaInfo = MetaInfoHelper.getMetaInfo(mMoveInfo.sourceAccount, noteStartGuid, mMoveInfo.isSrcNotebookLinked);
                        // Only this branch copies the user id from the target account into the
                        // metadata.
                        metaInfo.setGuid(noteStartGuid).setUserIdFromAccount(mMoveInfo.targetAccount);
                    }
                    // The source notebook goes to setTargetNotebook and the target notebook to
                    // setNotebookSpaceChange, both with their own linked flags.
                    metaInfo.setTargetNotebook(mMoveInfo.srcNotebookGuid, mMoveInfo.isSrcNotebookLinked);
                    metaInfo.setNotebookSpaceChange(mMoveInfo.targetNotebookGuid, mMoveInfo.isTargetNotebookLinked);

                    try {
                        // Service level chosen by link flags: linked to linked gives BASIC; linked
                        // to unlinked uses the current account's level, raised to PRO while a free
                        // trial is in use; unlinked to linked gives BASIC; unlinked to unlinked
                        // leaves it unchanged.
                        if (mMoveInfo.isSrcNotebookLinked) {
                            if (mMoveInfo.isTargetNotebookLinked) {
                                metaInfo.setHighestServiceLevel(ServiceLevel.BASIC.getValue());
                            } else {
                                int nSubscription = Global.accountManager().getAccount().info().getServiceLevel().getValue();
                                if (SuperNotePaywallInfoManager.Companion.getInstance().getPaywallInfo().getFreeTrialStatus() == FreeTrialStatus.USING.getCode()) {
                                    nSubscription = ServiceLevel.PRO.getValue();
                                }
                                metaInfo.setHighestServiceLevel(nSubscription);
                            }
                        } else {
                            if (mMoveInfo.isTargetNotebookLinked) {
                                metaInfo.setHighestServiceLevel(ServiceLevel.BASIC.getValue());
                            }
                        }
                    } catch (Exception e) {
                        // Errors here are only logged, so the move still goes ahead with whatever
                        // service level the metadata already has.
                        LOGGER.debug("MoveNoteAsyncTask::set note service level got an exception: " + e);
                    }

                    // The returned guid is what newNoteGuid reports and what the broadcast below
                    // sends as the note's new guid.
                    mNewNoteGuid = Draft.moveToDifferentNotebookSpace(mMoveInfo.context, metaInfo, mMoveInfo.sourceAccount, mMoveInfo.targetAccount);
                    ContextKt.sendEvernoteBroadcast(
                            mMoveInfo.context,
                            new EvernoteContract.BroadcastActions.SaveNoteDoneBuilder()
                                    .noteType(4)
                                    .oldGuid(mMoveInfo.srcNoteGuid)
                                    .guid(mNewNoteGuid)
                                    .isLinked(mMoveInfo.isTargetNotebookLinked)
                                    .isReminderChanged(mMoveInfo.notehasReminder)
                                    .user(mMoveInfo.targetAccount)
                                    .build());
                } finally {
                    // lockedGuid is null between unlocking the old guid and locking the new one,
                    // so an exception in that window passes null here.
                    DraftManager.getInstance().unlockEditing(lockedGuid);
                }

            }

            //reload reminders if the note has a due date reminder
            if (mMoveInfo.notehasDuedateReminder) {
                // Runs for both branches, and only when the note had a due-date reminder.
                ReminderUtil.startReminderService(Evernote.getEvernoteApplicationContext());
            }

            // Runs after either branch so that the local changes are pushed to the server.
            SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "note move," + this.getClass().getName());

        } catch (Exception e) {
            // Any failure above, including the guid validation, is logged, reported and kept for
            // onPostExecute. No rollback is done.
            LOGGER.error("[POTENTIAL-DATA-LOSS] Move note failed.", e);
            SystemUtils.reportException(e);
            mException = e;
        } finally {
            try {
                // Always releases the target notebook lock taken at the top, whether the move
                // failed or not. An IOException during unlock is ignored.
                NotebookManager.getInstance().unlockEditing(mMoveInfo.targetNotebookGuid);
            } catch (IOException e) {
                //do nothing
            }
        }

        return null;
    }

    /**
     * In-place moves keep the note's identity, so they return srcNoteGuid. Cross-space moves
     * return the guid from Draft, which stays null if the move failed.
     */
    public String newNoteGuid() {
        if (mMoveInfo.isPersonalToPersonal || mMoveInfo.isBusinessToBusiness)
            return mMoveInfo.srcNoteGuid;
        return mNewNoteGuid;
    }

    @Override
    public void onCancelled() {
        // Cancelling only dismisses the progress dialog; background work already done is not
        // undone.
        if (mMoveInfo.dialogHelper != null) {
            mMoveInfo.dialogHelper.dismiss();
        }
    }

    @Override
    public Void doInBackground(Void... paramVarArgs) {
        // Delegates to doInBackgroundWork so the same work can also be called directly, without
        // the AsyncTask.
        return doInBackgroundWork(paramVarArgs);
    }

    @Override
    public void onPostExecute(Void noteResult) {
        if (mMoveInfo.dialogHelper != null) {
            mMoveInfo.dialogHelper.dismiss();
        }
        // On failure, the toast says the network is unreachable when it is, and otherwise shows a
        // generic failure message.
        if (mException != null) {
            LOGGER.error("move note failed", mException);
            if (Utils.isNetworkUnreachable(mMoveInfo.context)) { //check network connection
                ToastUtils.showToast(mMoveInfo.context.getResources().getString(
                        R.string.network_is_unreachable), Toast.LENGTH_LONG);
            } else {
                ToastUtils.showToast(mMoveInfo.context.getResources().getString(
                        R.string.operation_failed), Toast.LENGTH_LONG);
            }
        } else {
            // The format tokens are replaced by hand: %1$s becomes the note title and %2$s the
            // target notebook name.
            String msg = mMoveInfo.context.getResources().getString(
                    R.string.note_moved).replace("%1$s", mMoveInfo.title).replace("%2$s", mMoveInfo.notebookName);
            ToastUtils.showToast(msg, Toast.LENGTH_LONG);
        }
    }
}
