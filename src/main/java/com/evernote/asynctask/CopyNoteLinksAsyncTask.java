/*
 * Collects a link for each selected note and copies the links, one per line, to the clipboard. The
 * background step resolves each link, records success or failure, and appends found links to a
 * builder that onPostResult later reads. onPostResult runs the parent's handling first and touches
 * the clipboard only when the builder is non-empty.
 */
package com.evernote.asynctask;

import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.EvernoteFragment;

import java.util.Collection;

public class CopyNoteLinksAsyncTask extends MultiNoteAsyncTask {

    public static final Logger LOGGER = Logger.getLogger("CopyNoteLinksAsyncTask");
    public static final String SEPARATOR = "\n";

    public Collection<String> mNoteGuids;
    public boolean mIsLinked;
    /**
     * Written in doInBackground and read in onPostResult. It holds one "url\n" per note whose link
     * was found, so the text always ends with a newline.
     */
    public StringBuilder mResultStringBuilder;

    public CopyNoteLinksAsyncTask(EvernoteFragment evernoteFragment, @NonNull AppAccount appAccount
            , Collection<String> noteGuids, boolean isLinked) {
        super(evernoteFragment, appAccount);
        mNoteGuids = noteGuids;
        mIsLinked = isLinked;
        mResultStringBuilder = new StringBuilder();
    }

    @Override
    public MultiNoteTaskResult doInBackground(Void... params) {
        MultiNoteTaskResult result = new MultiNoteTaskResult(mAccount, MultiNoteAsyncTask.Mode.COPY_NOTE_LINKS);

        for (String noteGuid : mNoteGuids) {
            result.mAttempts++;
            // Only linked notes need their linked notebook guid to build the link; other notes
            // pass null.
            String linkedNotebookGuid = mIsLinked ? mAccount.notes().getLinkedNotebookGuidForNote(noteGuid) : null;
            String noteUrl = mAccount.notes().getNoteLink(noteGuid, linkedNotebookGuid);
            // A null or empty link is a failure and adds nothing to the text. For example, guids
            // [a, b] where b has no link give 2 attempts and the text "linkA\n".
            if (TextUtils.isEmpty(noteUrl)) {
                result.addFailureGuid(noteGuid);
            } else {
                result.addSuccessGuid(noteGuid);
                mResultStringBuilder.append(noteUrl).append(SEPARATOR);
            }
        }
        return result;
    }

    @CallSuper
    @Override
    public void onPostResult(MultiNoteTaskResult result, boolean canceled) {
        super.onPostResult(result, canceled);

        LOGGER.debug("onPostResult - mResultStringBuilder.length() = " + mResultStringBuilder.length());
        // When every note failed, the clipboard keeps whatever it held before.
        if (mResultStringBuilder.length() > 0) {
            com.evernote.publicinterface.Utils.setClipBoard(mResultStringBuilder.toString(), false);
        }
    }
}
