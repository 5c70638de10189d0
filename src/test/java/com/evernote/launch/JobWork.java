/*
 * Shadows the platform job scheduler so that Screens can run jobs as the system would. Next to
 * what the base shadow records, it keeps every enqueued job and work item in QUEUE, and every
 * accepted scheduled job in SCHEDULED with its run window. Screens polls next and due from its
 * follow loop, runs what they give, and calls finished after each run to move the window or cancel
 * the job. Both collections are static and touched by content-observer callbacks, so each access
 * locks the collection itself. put keeps one entry per job id and unregisters the content observer
 * of any entry it replaces or removes.
 */
package com.evernote.launch;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Android's job scheduler, keeping the work enqueued for a job (Robolectric's own keeps only the job), so that
 * {@link Screens} can hand it to the job's service as the system does; and the jobs scheduled with
 * {@code schedule}, with the times (on the device's elapsed-realtime clock) from which they may run and by which
 * they must, so that {@link Screens} runs them when they are due.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    /**
     * Pairs of {JobInfo, JobWorkItem} in enqueue order; next takes from the head. Being static, it
     * outlives any one scheduler instance.
     */
    static final Deque<Object[]> QUEUE = new ArrayDeque<>();

    /** A scheduled job as the system keeps it between its runs. */
    static final class Scheduled {
        final JobInfo job;
        /**
         * Elapsed-realtime millis before which the job is not due.
         */
        long earliest;
        /** The deadline (Long.MAX_VALUE: none); for a periodic job, the end of its current period. */
        long latest;
        /**
         * Rescheduled runs in a row, which set the backoff; a normal periodic run resets it.
         */
        int failures;
        /**
         * Set while a run is under way so that due skips the job; finished clears it.
         */
        boolean running;
        /** The content URIs that changed since the job was scheduled (a job with trigger URIs runs only after one). */
        final Set<Uri> triggered = new LinkedHashSet<>();
        /**
         * Non-null only for jobs with trigger URIs; put unregisters it when the entry is replaced
         * or removed.
         */
        ContentObserver observer;

        Scheduled(JobInfo job, long now) {
            this.job = job;
            // A periodic job's window is the last flex part of its interval: with a 15 min
            // interval and 5 min flex scheduled at t=0, earliest is 10 min and latest 15 min.
            if (job.isPeriodic()) {
                latest = now + job.getIntervalMillis();
                earliest = latest - job.getFlexMillis();
            } else {
                // A one-off job with no minimum latency is due at once; with no deadline, latest
                // stays Long.MAX_VALUE.
                earliest = job.hasEarlyConstraint() ? now + job.getMinLatencyMillis() : now;
                latest = job.hasLateConstraint() ? now + job.getMaxExecutionDelayMillis() : Long.MAX_VALUE;
            }
        }
    }

    static final Map<Integer, Scheduled> SCHEDULED = new LinkedHashMap<>();

    @Implementation
    @Override
    public int schedule(JobInfo job) {
        // The base shadow decides whether the job is accepted; only accepted jobs are tracked,
        // replacing any earlier entry with the same id.
        int result = super.schedule(job);
        if (result == JobScheduler.RESULT_SUCCESS) {
            Scheduled scheduled = new Scheduled(job, SystemClock.elapsedRealtime());
            if (job.getTriggerContentUris() != null) {
                // With no handler, onChange is called on the notifying thread, so the set is
                // changed under the SCHEDULED lock that due and Screens also take.
                scheduled.observer = new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        synchronized (SCHEDULED) {
                            scheduled.triggered.add(uri);
                        }
                    }
                };
                // Each trigger URI registers the same observer; changes below the URI count only
                // when its descendants flag is set.
                for (JobInfo.TriggerContentUri trigger : job.getTriggerContentUris()) {
                    RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(trigger.getUri(),
                            (trigger.getFlags() & JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS) != 0,
                            scheduled.observer);
                }
            }
            // Registered before the entry goes in, so if this entry is later replaced, put
            // unregisters its observer.
            put(job.getId(), scheduled);
        }
        return result;
    }

    @Implementation
    @Override
    public void cancel(int jobId) {
        super.cancel(jobId);
        // The scheduler's own cancel also lands here, which is how finished's cancel of a one-off
        // job removes its entry.
        put(jobId, null);
    }

    @Implementation
    @Override
    public void cancelAll() {
        super.cancelAll();
        synchronized (SCHEDULED) {
            // A copy of the keys, since put removes from the map being walked; the monitor is
            // reentrant, so put can lock it again.
            for (Integer id : new ArrayList<>(SCHEDULED.keySet())) {
                put(id, null);
            }
        }
    }

    /** Puts (or with null, removes) the scheduled job with this id; the one it replaces no longer watches content. */
    private static void put(int jobId, Scheduled scheduled) {
        Scheduled old;
        synchronized (SCHEDULED) {
            // Map.put and remove both return the entry that was there, so one variable covers
            // replacing and removing.
            old = scheduled == null ? SCHEDULED.remove(jobId) : SCHEDULED.put(jobId, scheduled);
        }
        // Unregistering happens after the lock is released.
        if (old != null && old.observer != null) {
            RuntimeEnvironment.getApplication().getContentResolver().unregisterContentObserver(old.observer);
        }
    }

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (QUEUE) {
            // Recorded before the base shadow's enqueue, so the pair is queued whatever that
            // returns.
            QUEUE.add(new Object[] {job, work});
        }
        int result = super.enqueue(job, work);
        // work for a job-intent service runs from QUEUE, not as a scheduled job
        put(job.getId(), null);
        return result;
    }

    /** The next job and its work item, or null. */
    static Object[] next() {
        synchronized (QUEUE) {
            // poll gives null on an empty queue, which ends the loop in Screens.runJobWork.
            return QUEUE.poll();
        }
    }

    /** The scheduled jobs not running whose time has come (their constraints are for the caller to check). */
    static List<Scheduled> due(long now) {
        List<Scheduled> due = new ArrayList<>();
        synchronized (SCHEDULED) {
            for (Scheduled scheduled : SCHEDULED.values()) {
                // A job with trigger URIs is never due until one of them changed, however long ago
                // earliest passed; latest is not checked here but by the caller's constraint
                // filter.
                if (!scheduled.running && now >= scheduled.earliest
                        && (scheduled.job.getTriggerContentUris() == null || !scheduled.triggered.isEmpty())) {
                    due.add(scheduled);
                }
            }
        }
        return due;
    }

    /**
     * Settles a job after its run, as the system does: one rescheduled (or stopped) backs off from now, linearly or
     * exponentially by its failures; a periodic one waits for its next period; any other is done. A job scheduled
     * again or cancelled while it ran is left as the app left it.
     */
    static void finished(Scheduled scheduled, boolean reschedule, long now) {
        synchronized (SCHEDULED) {
            scheduled.running = false;
            // Compared by identity: scheduling the same id again while it ran put a new Scheduled,
            // and cancelling removed it; in both cases this one is stale and its running flag is
            // all that changes.
            if (SCHEDULED.get(scheduled.job.getId()) != scheduled) {
                return;
            }
            if (reschedule) {
                scheduled.failures++;
                long backoff = scheduled.job.getInitialBackoffMillis();
                // Linear multiplies the initial backoff by the failure count; exponential doubles
                // it per failure after the first, with the shift capped at 20. With 30 s initial:
                // linear gives 30, 60, 90 s; exponential gives 30, 60, 120 s.
                backoff = scheduled.job.getBackoffPolicy() == JobInfo.BACKOFF_POLICY_LINEAR
                        ? backoff * scheduled.failures : backoff << Math.min(scheduled.failures - 1, 20);
                // The backoff is capped at five hours from now.
                scheduled.earliest = now + Math.min(backoff, 5 * 60 * 60 * 1000L);
                // A rescheduled periodic job must run at earliest, as latest equals it; a
                // rescheduled one-off loses its deadline.
                scheduled.latest = scheduled.job.isPeriodic() ? scheduled.earliest : Long.MAX_VALUE;
                return;
            }
            if (scheduled.job.isPeriodic()) {
                scheduled.failures = 0;
                // The next period follows the current one, or now when the run ended late. With a
                // 15 min interval, 5 min flex and latest at 15 min, finishing at 12 min gives
                // latest 30 and earliest 25; finishing at 20 min gives latest 35 and earliest 30.
                scheduled.latest = (scheduled.latest > now ? scheduled.latest : now) + scheduled.job.getIntervalMillis();
                scheduled.earliest = scheduled.latest - scheduled.job.getFlexMillis();
                return;
            }
            // A finished one-off job is cancelled through the system service, which reaches this
            // shadow's cancel and removes the entry; the SCHEDULED lock taken again there is
            // reentrant.
            RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).cancel(scheduled.job.getId());
        }
    }
}
