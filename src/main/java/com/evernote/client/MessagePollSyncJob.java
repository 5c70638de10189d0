/*
 * Background job that starts a polling message sync for the account named in the job extras,
 * falling back to the default account when the extras name none.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.job.Job;
import com.evernote.util.Global;

public class MessagePollSyncJob extends Job {

    public static final String TAG = "MessagePollSyncJob";

    public static final Logger LOGGER = Logger.getLogger("MessagePollSyncJob");

    @NonNull
    @Override
    public Result onRunJob(@NonNull Params params) {
        AppAccount account = Global.accountManager().getAccount(params.getExtras());
        if (account == null) {
            account = Global.accountManager().getAccount();
        }
        MessageSyncService.startPollSync(account);
        // Always reports success; no path here returns failure or retry.
        return Result.SUCCESS;
    }
}
