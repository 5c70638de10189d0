/*
 * Background job that starts a message sync with the send-message action for the account in the
 * job extras, or the default account when the extras name none.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.job.Job;
import com.evernote.util.Global;

public class MessageSyncJob extends Job {

    public static final String TAG = "MessageSyncJob";

    public static final Logger LOGGER = Logger.getLogger("MessageSyncJob");

    @NonNull
    @Override
    public Result onRunJob(@NonNull Params params) {
        AppAccount account = Global.accountManager().getAccount(params.getExtras());
        if (account == null) {
            account = Global.accountManager().getAccount();
        }
        MessageSyncService.startSync(account, "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION");
        // Always reports success; no path here returns failure or retry.
        return Result.SUCCESS;
    }
}
