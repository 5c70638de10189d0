/*
 * Adds each selected note to the account's shortcuts and records each one as a success or failure
 * in a CREATE_SHORTCUTS result. The current shortcut set is read once, and notes already in it
 * count as successes without a new addition. If the loop ends with at least one success, the
 * shortcut cache is reloaded and an update broadcast with sync is sent. An early return on
 * cancellation skips that refresh.
 */
package com.evernote.asynctask;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.AppAccount;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ShortcutAdditionTask;
import com.evernote.util.ShortcutUtils;

import java.util.List;
import java.util.Set;

public class CreateShortcutsAsyncTask extends MultiNoteAsyncTask {

    public static final Logger LOGGER = Logger.getLogger("CreateShortcutsAsyncTask");

    public List<String> mNoteGuids;
    public Context mContext;
    public String mLinkedNotebookGuid;

    public CreateShortcutsAsyncTask(EvernoteFragment evernoteFragment, @NonNull AppAccount appAccount
            , List<String> noteGuids, Context context, String linkedNotebookGuid) {

        super(evernoteFragment, appAccount);
        mNoteGuids = noteGuids;
        mContext = context;
        mLinkedNotebookGuid = linkedNotebookGuid;
    }

    @Override
    public MultiNoteTaskResult doInBackground(Void... params) {
        MultiNoteTaskResult result = new MultiNoteTaskResult(mAccount, Mode.CREATE_SHORTCUTS);
        // Read once before the loop, so additions made during the loop are not seen in it. A null
        // set means no note counts as already present.
        Set<String> shortcutsSet = mAccount.shortcuts().getCurrentShortcutsSet();
        for(String noteGuid:mNoteGuids) {
            if (isCancelled()) {
                LOGGER.debug("doInBackground - isCancelled() returned true so returning early");
                result.setOperationInterrupted(true);
                return result;
            }
            // Counted after the cancellation check, so an interrupted run counts only the notes it
            // actually reached.
            result.mAttempts++;
            // Ignore guid already in shortcuts.
            if ((shortcutsSet != null) && shortcutsSet.contains(ShortcutType.NOTE.getValue() + "_" + noteGuid)) {
                // Set entries are keyed as the NOTE type value, an underscore and the guid. A
                // match is counted as a success and no addition is made.
                LOGGER.debug("doInBackground - guid already in shortcuts; skipping addition");
                result.addSuccessGuid(noteGuid);
                continue;
            }
            try {
                // Each note gets its own addition task, run synchronously on this background
                // thread. The task's completion flag, not the absence of an exception, decides
                // success.
                ShortcutAdditionTask task = new ShortcutAdditionTask(
                        mContext, mAccount, ShortcutType.NOTE, noteGuid, mLinkedNotebookGuid, false,
                        null);
                task.doBackgroundWork(false);
                if (task.backgroundWorkCompletedSuccessfully()) {
                    result.addSuccessGuid(noteGuid);
                } else {
                    result.addFailureGuid(noteGuid);
                }
            } catch (Exception e) {
                LOGGER.error("doInBackground - exception thrown: ", e);
                result.addFailureGuid(noteGuid);
            }
        }

        LOGGER.debug("doInBackground - result.successes = " + result.getSuccesses().size());
        // Notes that were already present count as successes, so the cache reload and broadcast
        // can run even when nothing new was added.
        if (!result.getSuccesses().isEmpty()) {
            mAccount.shortcuts().initShortcutsCache(true);
            ShortcutUtils.dispatchShortcutsUpdatedBroadcastAndStartSync(mContext, "CreateShortcutsAsyncTask");
        }

        return result;
    }
}
