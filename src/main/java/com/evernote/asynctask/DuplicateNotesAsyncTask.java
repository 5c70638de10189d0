/*
 * Duplicates a list of notes into one target notebook on a background thread, one note at a time.
 * For each guid it looks up the source notebook, builds a single-note DuplicateNoteAsyncTask and
 * runs its background work synchronously on this thread. It then records the guid as a success or
 * a failure in a MultiNoteTaskResult. Cancellation is checked before each note, so a cancelled run
 * returns the partial result with the interrupted flag set.
 */
package com.evernote.asynctask;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.EvernoteFragment;

import java.util.List;

public class DuplicateNotesAsyncTask extends MultiNoteAsyncTask
{
    private static final Logger LOGGER = Logger.getLogger("DuplicateNotesAsyncTask");

    private List<String> mNoteGuids;
    private EvernoteFragment mEvernoteFragment;
    private String mTargetNotebookGuid;
    private boolean mIsLinked;
    private boolean mIsTargetLinked;
    private String targetCoSpaceId, targetCoSpaceNotebookId;

    public DuplicateNotesAsyncTask(
            EvernoteFragment fragment,
            @NonNull AppAccount account,
            List<String> mNoteGuids,
            boolean isLinked,
            String targetNotebookGuid,
            boolean isTargetLinked,
            String targetCoSpaceId,
            String targetCoSpaceNotebookId
    ) {
        super(fragment, account);
        this.mEvernoteFragment = fragment;
        this.mNoteGuids = mNoteGuids;
        this.mIsLinked = isLinked;
        this.mTargetNotebookGuid = targetNotebookGuid;
        this.mIsTargetLinked = isTargetLinked;
        this.targetCoSpaceId = targetCoSpaceId;
        this.targetCoSpaceNotebookId = targetCoSpaceNotebookId;
    }

    @Override
    protected MultiNoteTaskResult doInBackground(Void... params)
    {
        MultiNoteTaskResult result = new MultiNoteTaskResult(mAccount, Mode.DUPLICATE);

        for (String guid: mNoteGuids) {
            try {
                if (isCancelled()) {
                    LOGGER.debug("doInBackground - isCancelled() returned true so returning early");
                    result.setOperationInterrupted(true);
                    return result;
                }

                // Counted before the work, so failed notes count too; with three guids and a
                // cancel seen before the third, attempts ends at two.
                result.mAttempts += 1;

                // Notes in a linked notebook resolve their source notebook through the linked
                // lookup, others through the personal one.
                String srcNotebookGuid = mIsLinked ?
                        mAccount.notes().getLinkedNotebookGuidForNote(guid) :
                        mAccount.notes().getNotebookGuidForNote(guid, false);
                DuplicateNoteAsyncTask duplicateTask = new DuplicateNoteAsyncTask(mEvernoteFragment, guid, srcNotebookGuid, mIsLinked, mTargetNotebookGuid, mIsTargetLinked, targetCoSpaceId, targetCoSpaceNotebookId, null);

                // Runs in place on this background thread rather than as a separate task, so notes
                // are duplicated strictly one after another.
                duplicateTask.doBackgroundWork();

                if (duplicateTask.backgroundWorkCompletedSuccessfully()) {
                    result.addSuccessGuid(guid);
                } else {
                    result.addFailureGuid(guid);
                }

            } catch (Exception e) {
                // Any exception, from the notebook lookup or from the duplication, fails only this
                // guid, and the loop goes on to the next one.
                LOGGER.error("doInBackground - exception thrown: ", e);
                result.addFailureGuid(guid);
            }
        }

        return result;
    }

}
