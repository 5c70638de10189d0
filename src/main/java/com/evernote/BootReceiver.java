/*
 * On boot completion it marks all notifications dismissed, whether or not a user is logged in. For
 * logged-in accounts it then starts the reminder service if needed and schedules the background
 * sync alarm. Broadcasts with any other action do nothing beyond logging.
 */
package com.evernote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.ReminderService;
import com.evernote.messages.MessageManager;
import com.evernote.util.Global;
import com.evernote.util.ossupport.SyncHelper;

public class BootReceiver extends BroadcastReceiver {

    public static final Logger LOGGER = Logger.getLogger("BootReceiver");


    @Override
    public void onReceive(Context context, Intent intent) {
        LOGGER.debug("BootReceiver::onReceive()");

        // Runs before the login check, so notifications are dismissed even when no account is
        // logged in.
        if(intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            MessageManager.getInstance().markAllNotificationsDismissed();
        }

        if (!Global.accountManager().isLoggedIn()) {
            LOGGER.debug("Not logged in");
            return;
        }
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Context appContext = context.getApplicationContext();
            // start reminder service
            ReminderService.startServiceIfNeeded();
            // if needed, set alarm for background sync
            SyncHelper.scheduleSyncAlarmIfApplicable(appContext);
        }
    }
}
