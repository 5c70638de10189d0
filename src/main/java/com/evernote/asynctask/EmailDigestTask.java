/*
 * Writes the reminder-email digest setting to the server on a background thread and returns
 * whether the write succeeded. The first parameter chooses between a daily email and no email.
 * After the server write it forces a refresh of the user's info, and the sync connection is closed
 * in a finally block.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.notestore.UserSetting;
import com.evernote.edam.type.ReminderEmailConfig;
import com.evernote.util.ReminderUtil;

//This class saves the "Email Digest" setting to the server in a background thread

public class EmailDigestTask extends AsyncTask<Boolean, Void, Boolean> {

    private boolean mIsEmailEnabled;
    private AppAccountInfo mAccountInfo;
    private Context mContext;
    private static final Logger LOGGER = Logger.getLogger(EmailDigestTask.class);


    public EmailDigestTask(Context context, AppAccountInfo info) {
        // Only the application context is kept, so the running task does not hold on to the
        // caller's context.
        mContext = context.getApplicationContext();
        mAccountInfo = info;

    }

    @Override
    protected Boolean doInBackground(Boolean... params) {

        // Make sure we have an arg to write
        if (params == null || params.length == 0) {
            return false;
        }

        // Pull our boolean out of the input array
        mIsEmailEnabled = params[0];

        SyncConnection conn = null;
        boolean saved = false;
        try {
            // Attempt to write the value to the server
            LOGGER.debug("writing: " + mIsEmailEnabled + " to server");

            EvernoteSession session = EvernoteService.getSession(mContext, mAccountInfo);

            // The account's timezone is sent first, using the same session as the setting write.
            ReminderUtil.setTimezone(mAccountInfo.getAccount(), session);

            // True is written as SEND_DAILY_EMAIL and false as DO_NOT_SEND under the
            // RECEIVE_REMINDER_EMAIL user setting.
            conn = session.getSyncConnection();
            ((NoteStore.Client) conn.getClient()).updateUserSetting(session.getAuthenticationToken(), UserSetting.RECEIVE_REMINDER_EMAIL, mIsEmailEnabled ? ReminderEmailConfig.SEND_DAILY_EMAIL.toString() : ReminderEmailConfig.DO_NOT_SEND.toString());

            try {
                // Zeroing the last user-object sync time comes before the refresh; a failure
                // anywhere in this block is only logged and still counts as saved, because the
                // server write already went through.
                mAccountInfo.setLastUserObjectSyncTimeMillis(0);
                SyncService.refreshUserAndPremiumInfo(EvernoteService.getSession(mContext, mAccountInfo));
            } catch (Exception e) {
                LOGGER.error("failed to write preferences from user: ", e);
            }

            saved = true;
            LOGGER.debug("writing done");
        } catch (Exception e) {
            LOGGER.error("unable to save preference...", e);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }

        // False when the parameter is missing or when any step up to and including the server
        // write throws.
        return saved;
    }

}
