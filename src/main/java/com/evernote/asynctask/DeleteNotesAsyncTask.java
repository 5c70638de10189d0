/*
 * Deletes each selected note under an editing lock and returns a DELETE result whose action label
 * and listener offer an undo. The undo starts a RestoreNoteAsyncTask for the guids recorded as
 * successes. For each note the loop checks for cancellation, skips corrupted notes, locks editing
 * and switches to the note's updated guid if it changed. It then checks delete permission and
 * deletes, and it always unlocks and cleans up the helper.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.log.CriticalBreadcrumbLogger;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.PermissionsHelper;
import com.obnevio.everconnection.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class DeleteNotesAsyncTask extends MultiNoteAsyncTask {

    public static final Logger LOGGER = Logger.getLogger("DeleteNotesAsyncTask");

    public List<String> mNoteGuids;
    public boolean mIsLinked;

    public DeleteNotesAsyncTask(EvernoteFragment evernoteFragment, @NonNull AppAccount appAccount, List<String> noteGuids, boolean isLinked) {
        super(evernoteFragment, appAccount);
        mNoteGuids = noteGuids;
        mIsLinked = isLinked;
    }

    @Override
    public MultiNoteTaskResult doInBackground(Void... params) {
        final Context context = Evernote.getEvernoteApplicationContext(); //for strings
        // Holds the result so that the undo listener, built inside the result's own anonymous
        // class, can read its successes when clicked. It is filled just after construction, before
        // the result is returned.
        final AtomicReference<MultiNoteTaskResult> ref = new AtomicReference<>(null);
        MultiNoteTaskResult result = new MultiNoteTaskResult(mAccount, Mode.DELETE, 0) {
            @Override
            @Nullable
            public String getActionLabel() {
                return context.getString(R.string.undo);
            }

            @Override
            @Nullable
            public View.OnClickListener getActionListener() {
                // A new listener is built on each call. A click restores the success guids, which
                // are the updated guids wherever a note's guid changed; any error is only logged.
                return new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            new RestoreNoteAsyncTask((EvernoteFragment) mFragment, mAccount, ref.get().getSuccesses(), mIsLinked).executeMultiNoteTask();
                        } catch (Exception e) {
                            LOGGER.error("DeleteNotesAsyncTask(): error while trying to restore notes");
                        }
                    }
                };
            }

        };
        ref.set(result);
        for (String noteGuid : mNoteGuids) {
            // On cancellation the result is marked interrupted and returned with only the notes
            // handled so far.
            if (isCancelled()) {
                LOGGER.debug("doInBackground - isCancelled() returned true so returning early");
                result.setOperationInterrupted(true);
                return result;
            }
            result.mAttempts++;
            NotesHelper noteHelper = null;
            boolean isNoteDeleted = false;
            try {
                // Created outside the inner try, so the outer finally alone cleans up the helper,
                // including on the corrupted-note path.
                noteHelper = NotesHelper.create(mAccount, noteGuid, mIsLinked);

                // No delete on corrupted notes
                if (NoteStateMask.isCorrupted(noteHelper.getStateMask(0))) {
                    LOGGER.warn("doInBackground - skipped deleting a corrupted note");
                    result.addFailureGuid(noteGuid);
                    continue; // allow the finally block to run
                }

                try {
                    // The lock is first taken on the original guid. If the service reports a
                    // different current guid, the old lock is released, the old helper cleaned,
                    // and both the lock and the helper move to the new guid. Because noteGuid is
                    // reassigned, the finally below unlocks the guid locked last.
                    DraftManager.getInstance().lockEditing(noteGuid);
                    String updatedGuid = EvernoteService.getUpdatedGuid(mAccount, noteGuid, 0);
                    if (!noteGuid.equals(updatedGuid)) {
                        DraftManager.getInstance().unlockEditing(noteGuid);
                        noteGuid = updatedGuid;

                        noteHelper.clean();

                        DraftManager.getInstance().lockEditing(noteGuid);
                        noteHelper = NotesHelper.create(mAccount, noteGuid, mIsLinked);
                    }

                    // A note without delete permission is counted in mAttempts but added to
                    // neither the success list nor the failure list.
                    if (PermissionsHelper.getPermissions(mAccount, noteHelper.getGuid(0)).mNoDelete) {
                        LOGGER.debug("doInBackground - no permission to delete note; skipping");
                        continue;
                    }
                    // delete returns a count; any nonzero value means the note was deleted.
                    isNoteDeleted = noteHelper.delete(0) != 0;

                } catch (Exception e) {
                    LOGGER.error("doInBackground - exception thrown getting lock or deleting note: ", e);
                    // Any exception from locking, guid lookup, the permission check or the delete
                    // counts as a failed delete for this note only.
                    isNoteDeleted = false;
                } finally {
                    // Unlocking has its own try, so an error there is logged and the outcome below
                    // is still recorded.
                    try {
                        DraftManager.getInstance().unlockEditing(noteGuid);
                    } catch (Exception e) {
                        LOGGER.error("doInBackground - exception thrown unlocking note for editing: ", e);
                    }
                }
                if (isNoteDeleted) {
                    // Recorded under the guid after any update, so the result lists and the undo
                    // refer to the current guid.
                    CriticalBreadcrumbLogger.recordNoteDelete("via multi-select", noteHelper.getTitle(0));
                    result.addSuccessGuid(noteGuid);
                } else {
                    result.addFailureGuid(noteGuid);
                }
            } finally {
                if (noteHelper != null) {
                    noteHelper.clean();
                }
            }
        }
        return result;
    }
}
