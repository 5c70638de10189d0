/*
 * Variant of the log-sending task that targets one account and one note. The background step
 * writes the same support summary to the shared buffer. It then zips that account's logs together
 * with data for the note with the given GUID, passing isLinked through to the zipping helper.
 * Dialogs, cancellation and sharing come unchanged from the parent.
 */
package com.evernote.util;

import com.evernote.client.AppAccount;
import com.evernote.ui.BetterActivityInterface;

import java.io.File;

public class SendLogWithNoteTask extends SendLogTask {
    public String mNoteGuid;
    public boolean mIsLinked;
    public AppAccount mAccount;

    public SendLogWithNoteTask(AppAccount account, BetterActivityInterface activity,
                               String noteGuid, boolean isLinked) {
        super(activity);
        mNoteGuid = noteGuid;
        mIsLinked = isLinked;
        mAccount = account;
    }

    @Override
    public File doInBackgroundInternal() {
        mStringBuilder.append(LogUtil.getSupportSummary(mAppContext, true))
                      .append(LogUtil.LINE_SEPARATOR)
                      .append(LogUtil.LINE_SEPARATOR);
        return LogUtil.getAccountLogsZippedWithEnml(mAccount,
                                                       mAppContext,
                                                       mStringBuilder.toString(),
                                                       mNoteGuid,
                                                       mIsLinked);
    }
}
