/*
 * Runs a scheduled job for JobScheduler: onStartJob hands the run to JobManager's executor, keyed
 * by the platform job id, and reports back through jobFinished once runJob returns or throws.
 */
package com.evernote.android.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Started by JobScheduler when a request's window and conditions are met; runs the request on a
 * background thread. Needs a manifest entry with android.permission.BIND_JOB_SERVICE.
 */
public class PlatformJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        final JobManager manager = JobManager.create(this);
        manager.executeJob(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.runJob(params.getJobId());
                } finally {
                    // JobManager reschedules by itself, so the platform never has to.
                    jobFinished(params, false);
                }
            }
        });
        // True tells JobScheduler the work goes on on another thread, so it holds the job until
        // jobFinished is called.
        return true;
    }

    /**
     * The run goes on until its Job returns; it is not retried because of the stop.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
