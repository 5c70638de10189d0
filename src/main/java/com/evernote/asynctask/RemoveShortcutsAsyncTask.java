/*
 * Removes note shortcuts for a list of guids on a background thread and collects the outcome for
 * each guid in a MultiNoteTaskResult. Each guid is checked against the account's current shortcut
 * set, deleted through ShortcutDeletionTask if it is present, and recorded as a success or a
 * failure. When there is at least one success, the shortcut cache is rebuilt and a
 * shortcuts-updated broadcast with a sync is dispatched.
 */
package com.evernote.asynctask;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.AppAccount;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.shortcuts.ShortcutDeletionTask;

import java.util.List;
import java.util.Set;

public class RemoveShortcutsAsyncTask extends MultiNoteAsyncTask {

    public static final Logger LOGGER = Logger.getLogger("RemoveShortcutsAsyncTask");

    public List<String> mNoteGuids;
    public Context mContext;
    public boolean mIsLinked;
    public String mLinkedNotebookGuid;

    public RemoveShortcutsAsyncTask(EvernoteFragment fragment, @NonNull AppAccount account, List<String> guids, Context context, boolean isLinked, String linkedNotebookGuid) {
        super(fragment, account);
        mNoteGuids = guids;
        mContext = context;
        mIsLinked = isLinked;
        mLinkedNotebookGuid = linkedNotebookGuid;
    }

    @Override
    public MultiNoteTaskResult doInBackground(Void... params) {
        MultiNoteAsyncTask.MultiNoteTaskResult result = new MultiNoteAsyncTask.MultiNoteTaskResult(mAccount, Mode.REMOVE_SHORTCUTS);

        // A null set turns off the membership check, so every guid goes through the deletion.
        Set<String> guidSet = mAccount.shortcuts().getCurrentShortcutsSet();
        for (String guid : mNoteGuids) {
            // Checked before each guid. A cancelled run returns the partial result marked as
            // interrupted and skips the cache refresh below.
            if (isCancelled()) {
                LOGGER.debug("doInBackground - isCancelled() returned true so returning early");
                result.setOperationInterrupted(true);
                return result;
            }

            result.mAttempts++;
            // Shortcut keys are the note type value, an underscore and the guid. A note with no
            // such key counts as a success without any deletion.
            if (guidSet != null && !guidSet.contains(ShortcutType.NOTE.getValue() + "_" + guid)) {
                LOGGER.debug("doInBackground - guid already not in shortcuts; skipping removal");
                result.addSuccessGuid(guid);
                continue;
            }
            try {
                ShortcutDeletionTask task =
                        new ShortcutDeletionTask(mContext, mAccount, ShortcutType.NOTE, guid, mLinkedNotebookGuid, mIsLinked, null);
                // Runs the deletion on this thread. Either an exception or an unsuccessful
                // completion records the guid as a failure.
                task.doBackgroundWork(false);
                if (task.backgroundWorkCompletedSuccessfully()) {
                    result.addSuccessGuid(guid);
                } else {
                    result.addFailureGuid(guid);
                }
            } catch (Exception e) {
                LOGGER.error("doInBackground - exception thrown: ", e);
                result.addFailureGuid(guid);
            }
        }
        LOGGER.debug("doInBackground - result.successes = " + result.getSuccesses().size());

        // Skipped guids count as successes, so this refresh also runs when nothing was actually
        // deleted.
        if (!result.getSuccesses().isEmpty()) {
            mAccount.shortcuts().initShortcutsCache(true);
            ShortcutUtils.dispatchShortcutsUpdatedBroadcastAndStartSync(mContext, "RemoveShortcutsAsyncTask");
        }
        return result;
    }
}
