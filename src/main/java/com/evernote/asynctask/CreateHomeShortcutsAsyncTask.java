/*
 * Creates a home-screen shortcut for each selected note and records each one as a success or
 * failure in a CREATE_HOME_SHORTCUTS result. Before each note the loop checks for cancellation; if
 * cancelled, it marks the result interrupted and returns it with what has been done so far. A
 * single progress toast is shown once the first note has been tried.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.AndroidShortcuts;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.List;

public class CreateHomeShortcutsAsyncTask extends MultiNoteAsyncTask {

    public static final Logger LOGGER = Logger.getLogger("CreateHomeShortcutsAsyncTask");

    public List<String> mNoteGuids;
    public Context mContext;
    public boolean mIsLinked;

    public CreateHomeShortcutsAsyncTask(EvernoteFragment evernoteFragment, @NonNull AppAccount appAccount
            , List<String> noteGuids, Context context, boolean isLinked) {

        super(evernoteFragment, appAccount);
        mNoteGuids = noteGuids;
        mContext = context;
        mIsLinked = isLinked;
    }

    @Override
    public MultiNoteTaskResult doInBackground(Void... params) {
        MultiNoteTaskResult result = new MultiNoteTaskResult(mAccount, MultiNoteAsyncTask.Mode.CREATE_HOME_SHORTCUTS);
        // The toast is only shown for the first note
        boolean mShowToast = true;
        for(String noteGuid:mNoteGuids) {
            // Notes after the cancellation point are neither tried nor counted in mAttempts.
            if (isCancelled()) {
                LOGGER.debug("doInBackground - isCancelled() returned true so returning early");
                result.setOperationInterrupted(true);
                return result;
            }
            try {
                AndroidShortcuts.createNoteShortcut(noteGuid,
                        mContext, mAccount, mIsLinked, false);
                result.addSuccessGuid(noteGuid);
            } catch (Exception e) {
                LOGGER.error("doInBackground - exception thrown: ", e);
                result.addFailureGuid(noteGuid);
            }finally {
                // Done in finally so that the attempt is counted and the toast is considered
                // whether creation succeeded or threw.
                result.mAttempts++;
                if (mShowToast) {
                    // The wording depends on the size of the whole list, not on the notes left. A
                    // one-note list gets the singular message; two or more get the plural.
                    if (mNoteGuids.size() > 1) {
                        ToastUtils.showToast(R.string.creating_shortcuts, Toast.LENGTH_SHORT );
                    } else {
                        ToastUtils.showToast(R.string.creating_shortcut, Toast.LENGTH_SHORT );
                    }
                    mShowToast = false;
                }
            }
        }
        return result;
    }
}
