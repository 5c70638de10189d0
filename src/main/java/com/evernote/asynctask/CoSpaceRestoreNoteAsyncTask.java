/*
 * Converts a caller-supplied map of note guid to restore outcome into a RESTORE-mode
 * MultiNoteTaskResult. No restoring is done here: each map entry adds one attempt and lands in the
 * success or failure list according to its flag.
 */
package com.evernote.asynctask;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.EvernoteFragment;

import java.util.HashMap;
import java.util.Map;

public class CoSpaceRestoreNoteAsyncTask extends MultiNoteAsyncTask {

    public static final Logger LOGGER = Logger.getLogger("CoSpaceRestoreNoteAsyncTask");

    public Map<String, Boolean> mNoteGuidsState;
    public boolean mIsLinked;

    public CoSpaceRestoreNoteAsyncTask(EvernoteFragment evernoteFragment, @NonNull AppAccount appAccount, HashMap<String, Boolean> noteGuidsState, boolean isLinked) {
        super(evernoteFragment, appAccount);
        mIsLinked = isLinked;
        // The map is copied, so the caller can reuse or clear its own map after starting the task.
        mNoteGuidsState = new HashMap<>(noteGuidsState);
    }

    @Override
    public MultiNoteTaskResult doInBackground(Void[] params) {
        MultiNoteTaskResult result = new MultiNoteTaskResult(mAccount, Mode.RESTORE);
        LOGGER.debug("doInBackground - restoring coop space " + mNoteGuidsState.size() + " note(s)");
        for (Map.Entry<String, Boolean> pair : mNoteGuidsState.entrySet()) {
            result.mAttempts++;
            // Unboxing is guarded against null, so a missing outcome becomes a failure instead of
            // throwing. {x=false, y=true} gives 2 attempts, 1 success and 1 failure.
            if (pair.getValue() != null && pair.getValue()) {
                result.addSuccessGuid(pair.getKey());
            } else {
                result.addFailureGuid(pair.getKey());
            }
        }
        return result;
    }
}
