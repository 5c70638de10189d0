/*
 * Restores one or more trashed notes in the background, collecting per-note outcomes into a
 * MultiNoteTaskResult in RESTORE mode. Both constructors feed a copy of the guid list, and
 * doInBackground walks it, counting each attempt and filing each guid as success or failure by
 * whether the account's restore call returns more than zero. mIsLinked picks the note URI for
 * every restore. Cancellation is checked before each note and stops the loop with the result
 * marked interrupted.
 */
package com.evernote.asynctask;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.EvernoteFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RestoreNoteAsyncTask extends MultiNoteAsyncTask {

    /** Log tag define */
    public static final Logger LOGGER = Logger.getLogger("RestoreNoteAsyncTask");

    // Set to true if trashed note were created in linked notebooks
    public boolean mIsLinked = false;

    public List<String> mNoteGuidsList;

    public RestoreNoteAsyncTask(EvernoteFragment fragment, @NonNull AppAccount account,
            String noteGuid, boolean isLinked) {
        this(fragment, account, Collections.singletonList(noteGuid), isLinked);
    }

    public RestoreNoteAsyncTask(EvernoteFragment fragment, @NonNull AppAccount account,
            List<String> noteGuids, boolean isLinked) {
        super(fragment, account);
        mIsLinked = isLinked;
        // Copied so the loop does not depend on the caller's list, including the singleton list
        // from the other constructor.
        mNoteGuidsList = new ArrayList<String>(noteGuids);
    }

    @Override
    public MultiNoteTaskResult doInBackground(Void[] params) {
        MultiNoteTaskResult result = new MultiNoteTaskResult(mAccount, Mode.RESTORE);
        LOGGER.debug("doInBackground - restoring " + mNoteGuidsList.size() + " note(s)");
        Iterator<String> iter = mNoteGuidsList.iterator();

        while (iter.hasNext()) {

            // If we're cancelled we should consider the entire operation
            // cancelled
            if (isCancelled()) {
                LOGGER.debug("doInBackground - isCancelled() returned true so returning early");
                result.setOperationInterrupted(true);
                return result;
            }

            result.mAttempts++;
            String guid = iter.next();
            Uri uri = EvernoteContract.getBaseNoteUri(true, mIsLinked);
            if (mAccount.notes().restore(guid, uri, true, true) > 0) {
                result.addSuccessGuid(guid);
            } else {
                result.addFailureGuid(guid);
            }
        }

        return result;
    }
}
