/*
 * Builds a DELETE-mode MultiNoteTaskResult from a map of note guid to an outcome already decided
 * by the caller. No note is deleted here; the background step only sorts each entry into the
 * success or failure list and counts it as an attempt.
 */
package com.evernote.asynctask;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.EvernoteFragment;

import java.util.HashMap;
import java.util.Map;

public class CoSpaceDeleteNoteAsyncTask extends MultiNoteAsyncTask {

    public static final Logger LOGGER = Logger.getLogger("CoSpaceDeleteNoteAsyncTask");

    public Map<String, Boolean> mNoteGuidsState;

    public CoSpaceDeleteNoteAsyncTask(EvernoteFragment evernoteFragment, @NonNull AppAccount appAccount, HashMap<String, Boolean> noteGuidsState) {
        super(evernoteFragment, appAccount);
        // Copied so that later changes to the caller's map do not change the tally; a null map
        // throws here.
        mNoteGuidsState = new HashMap<>(noteGuidsState);
    }

    @Override
    public MultiNoteTaskResult doInBackground(Void[] params) {
        MultiNoteTaskResult result = new MultiNoteTaskResult(mAccount, Mode.DELETE);
        LOGGER.debug("doInBackground - delete coop space " + mNoteGuidsState.size() + " note(s)");
        for (Map.Entry<String, Boolean> pair : mNoteGuidsState.entrySet()) {
            result.mAttempts++;
            // A false or null value is a failure. For example, {a=true, b=null} gives 2 attempts,
            // success [a] and failure [b].
            if (pair.getValue() != null && pair.getValue()) {
                result.addSuccessGuid(pair.getKey());
            } else {
                result.addFailureGuid(pair.getKey());
            }
        }
        return result;
    }
}
