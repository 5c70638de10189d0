package com.evernote.launch;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Android's job scheduler, keeping the work enqueued for a job (Robolectric's own keeps only the job), so that
 * {@link Screens} can hand it to the job's service as the system does.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    static final Deque<Object[]> QUEUE = new ArrayDeque<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (QUEUE) {
            QUEUE.add(new Object[] {job, work});
        }
        return super.enqueue(job, work);
    }

    /** The next job and its work item, or null. */
    static Object[] next() {
        synchronized (QUEUE) {
            return QUEUE.poll();
        }
    }
}
