/*
 * Undoes earlier note moves one at a time on a background thread. For each recorded move it locks
 * the note for editing, looks up the note's current GUID, notebook and title in the account it was
 * moved to, then runs a pre-check task and a move task synchronously back toward the previous
 * notebook and account. Every note counts as an attempt and is recorded as a success or failure by
 * its new GUID, and editing is unlocked in finally whatever happens.
 */
package com.evernote.asynctask;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.ui.EvernoteFragment;

import java.io.IOException;
import java.util.List;

public class UndoMoveNotesAsyncTask extends MultiNoteAsyncTask {
    public static final Logger LOGGER = Logger.getLogger("UndoMoveNotesAsyncTask");
    public List<MoveNotesAsyncTask.MoveNoteInfo> mMoveNotesInfo;

    public UndoMoveNotesAsyncTask(EvernoteFragment context, @NonNull AppAccount account, List<MoveNotesAsyncTask.MoveNoteInfo> moveNotesInfo) {
        super(context, account);
        mMoveNotesInfo = moveNotesInfo;
    }

    @Override
    public MultiNoteTaskResult doInBackground(Void... params) {
        MultiNoteTaskResult result = new MultiNoteTaskResult(mAccount, Mode.UNDO_MOVE);

        for (MoveNotesAsyncTask.MoveNoteInfo moveNoteInfo : mMoveNotesInfo) {
            result.mAttempts++;

            String newNoteTitle = null;
            String newNoteGuid = null;
            boolean error = false;
            try {
                // Source and destination swap for the undo: the move's target account and linked
                // flag describe where the note is now.
                boolean prevNotebookLinked = moveNoteInfo.mTargetNotebookLinked;
                AppAccount srcAccount = moveNoteInfo.mDstAccount;
                DraftManager.getInstance().lockEditing(moveNoteInfo.mNoteGuid);
                // Notebook and title are queried with the GUID getUpdatedGuid returns for the
                // recorded one.
                newNoteGuid = EvernoteService.getUpdatedGuid(srcAccount, moveNoteInfo.mNoteGuid, 0);
                final String newNotebookGuid = prevNotebookLinked ? srcAccount.notes().getLinkedNotebookGuidForNote(newNoteGuid) : srcAccount.notes().getNotebookGuidForNote(newNoteGuid, false);
                newNoteTitle = srcAccount.notes().getNoteTitle(newNoteGuid, prevNotebookLinked);
                MoveNotePreCheckAsyncTask undoMoveNotePreCheckerTask = new MoveNotePreCheckAsyncTask(/*context*/ Evernote.getEvernoteApplicationContext(),
                        srcAccount,
                        moveNoteInfo.mSrcAccount,
                        newNoteGuid,
                        newNotebookGuid,
                        prevNotebookLinked,
                        moveNoteInfo.mPrevNotebookGuid,
                        moveNoteInfo.mPrevNotebookLinked,
                        null,
                        newNoteTitle,
                        moveNoteInfo.mPrevNotebookName,
                        getClass().getName());
                // Both tasks' work runs inline on this thread instead of being started as separate
                // tasks, and the move runs only when the pre-check reports success.
                undoMoveNotePreCheckerTask.runInLegacyMode(false);
                undoMoveNotePreCheckerTask.doInBackgroundWork();
                if(undoMoveNotePreCheckerTask.backgroundWorkCompletedSuccessfully()) {
                    MoveNoteAsyncTask undoMoveNoteTask = new MoveNoteAsyncTask(undoMoveNotePreCheckerTask.getMoveNotePreCheckerBridgerHelper());
                    undoMoveNoteTask.doInBackgroundWork();
                    error = !undoMoveNoteTask.backgroundWorkCompletedSuccessfully();
                } else {
                    error = true;
                }
            } catch (Exception e) {
                error = true;
                LOGGER.error("doInBackground - exception thrown: ", e);
            } finally {
                try {
                    // Unlocks the recorded GUID, the same one locked above, even when the lookup
                    // or move threw.
                    DraftManager.getInstance().unlockEditing(moveNoteInfo.mNoteGuid);
                } catch (IOException e) {
                    //
                }
                if (error) {
                    // newNoteGuid is still null when the failure came before getUpdatedGuid
                    // returned.
                    result.addFailureGuid(newNoteGuid);
                    LOGGER.error("UNDO MOVE failed for note : " + newNoteTitle);
                } else {
                    result.addSuccessGuid(newNoteGuid);
                }
            }
        }

        return result;
    }
}
