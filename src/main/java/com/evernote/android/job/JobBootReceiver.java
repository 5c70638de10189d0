/*
 * Answers only boot-completed and package-replaced broadcasts by asking JobManager.rescheduleAll
 * to register every stored request again.
 */
package com.evernote.android.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The platform forgets alarms and jobs on reboot (and the app's own alarms on an update); this
 * hands the stored requests to it again.
 */
public class JobBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            // create rather than instance, because after a reboot the process may start here
            // before anything else has built the manager.
            JobManager.create(context).rescheduleAll();
        }
    }
}
