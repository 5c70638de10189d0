/*
 * Runs a job when its exact alarm fires: the job id comes from the intent, the run goes to
 * JobManager's executor, and the broadcast stays open until the run ends.
 */
package com.evernote.android.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm of an exact request; runs the request on a background thread while the
 * broadcast is kept open.
 */
public class PlatformAlarmReceiver extends BroadcastReceiver {

    static final String EXTRA_JOB_ID = "com.evernote.android.job.EXTRA_JOB_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1.
        final int jobId = intent.getIntExtra(EXTRA_JOB_ID, -1);
        final JobManager manager = JobManager.create(context);
        // goAsync has to be called inside onReceive; finish in the finally ends the broadcast even
        // when runJob throws.
        final PendingResult pendingResult = goAsync();
        manager.executeJob(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.runJob(jobId);
                } finally {
                    pendingResult.finish();
                }
            }
        });
    }
}
