/*
 * Keeps the requests in memory and in SharedPreferences, and keeps AlarmManager and JobScheduler
 * in step with them. schedule assigns an id, stores the request and registers it; the platform
 * later calls runJob with that id, and finish then removes, keeps or reschedules the request.
 * cancel clears memory, storage and both schedulers. All changes happen under the instance lock,
 * and one job id serves as map key, storage key suffix, JobScheduler id and alarm request code.
 */
package com.evernote.android.job;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.utils.CompatUtils;

import org.json.JSONException;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Schedules JobRequests and runs their Jobs.
 *
 * Requests are stored in SharedPreferences (one JSON entry per request) and handed to the platform:
 * exact requests to AlarmManager, which fires PlatformAlarmReceiver; all others to JobScheduler,
 * which starts PlatformJobService with the request's network, charging and idle conditions. Both
 * run the request through {@link #runJob}. After a reboot JobBootReceiver hands the stored requests
 * to the platform again.
 */
public final class JobManager {

    /**
     * The file name and key layout must stay stable, or the constructor finds none of the requests
     * stored by an earlier run.
     */
    static final String PREFS_NAME = "evernote_jobs";
    private static final String KEY_NEXT_ID = "next_job_id";
    private static final String KEY_REQUEST_PREFIX = "job_";

    private static volatile JobManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    /**
     * CopyOnWriteArraySet keeps insertion order for createJob, ignores a creator added twice, and
     * lets a run iterate while another thread adds one.
     */
    private final Set<JobCreator> mJobCreators = new CopyOnWriteArraySet<>();
    /** The stored requests by job id; the same objects that runs and cancels look at. */
    private final Map<Integer, JobRequest> mRequests = new TreeMap<>();
    /** Scheduling calls, one after another in call order. */
    private final ExecutorService mScheduleExecutor = Executors.newSingleThreadExecutor();
    /** Job runs, each on its own thread so a long job does not hold up the others. */
    private final ExecutorService mJobExecutor = Executors.newCachedThreadPool();

    /**
     * Loads every stored request once, so the map is complete before any run or cancel. An entry
     * that fails to parse, such as a non-string value or an unknown network type, is logged and
     * deleted rather than failing on every start; the id counter key lacks the job_ prefix and is
     * skipped.
     */
    JobManager(@NonNull Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(KEY_REQUEST_PREFIX)) {
                try {
                    JobRequest request = JobRequest.fromJson((String) entry.getValue());
                    mRequests.put(request.getJobId(), request);
                } catch (JSONException | RuntimeException e) {
                    JobConfig.log(Log.ERROR, "Dropping unreadable job request " + entry.getKey(), e);
                    mPrefs.edit().remove(entry.getKey()).apply();
                }
            }
        }
    }

    /**
     * Creates the manager on the first call; later calls return the same one.
     */
    @NonNull
    public static JobManager create(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (JobManager.class) {
                if (sInstance == null) {
                    sInstance = new JobManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * @throws IllegalStateException before create was called
     */
    @NonNull
    public static JobManager instance() {
        JobManager manager = sInstance;
        if (manager == null) {
            throw new IllegalStateException("JobManager.create() was not called");
        }
        return manager;
    }

    public void addJobCreator(@NonNull JobCreator jobCreator) {
        mJobCreators.add(jobCreator);
    }

    /**
     * Stores the request and hands it to the platform.
     *
     * @return the request's new job id
     */
    synchronized int schedule(@NonNull JobRequest request) {
        // Done before an id is taken, so the new request, not yet in mRequests, is not among those
        // cancelled.
        if (request.isUpdateCurrent()) {
            cancelAllForTag(request.getTag());
        }
        // Ids start at 1 and only grow, so a getJobId of 0 means unscheduled. apply updates the
        // in-memory preferences at once, so the next call sees the raised counter: the first call
        // reads 1, stores 2 and returns 1.
        int jobId = mPrefs.getInt(KEY_NEXT_ID, 1);
        mPrefs.edit().putInt(KEY_NEXT_ID, jobId + 1).apply();
        request.setScheduled(jobId, System.currentTimeMillis());
        store(request);
        scheduleOnPlatform(request);
        JobConfig.log("Scheduled " + request);
        return jobId;
    }

    /**
     * Cancels the request with this id: it is removed and will not run.
     *
     * @return whether such a request existed
     */
    public synchronized boolean cancel(int jobId) {
        // Storage and platform are cleared even for an id that is not in the map; the return value
        // only reports whether the map held it.
        JobRequest request = mRequests.remove(jobId);
        mPrefs.edit().remove(KEY_REQUEST_PREFIX + jobId).apply();
        cancelOnPlatform(jobId);
        return request != null;
    }

    /**
     * @return how many requests were cancelled
     */
    public synchronized int cancelAllForTag(@NonNull String tag) {
        int cancelled = 0;
        // Iterates a copy, so cancel can remove from mRequests inside the loop; the monitor is
        // reentrant, so the nested synchronized call does not block.
        for (JobRequest request : getAllJobRequestsForTag(tag)) {
            if (cancel(request.getJobId())) {
                cancelled++;
            }
        }
        return cancelled;
    }

    /**
     * The requests that are scheduled and have not finished, in job id order.
     */
    @NonNull
    public synchronized Set<JobRequest> getAllJobRequests() {
        // A copy in TreeMap key order that callers can iterate without the lock; its elements are
        // the live request objects.
        return new LinkedHashSet<>(mRequests.values());
    }

    @NonNull
    public synchronized Set<JobRequest> getAllJobRequestsForTag(@NonNull String tag) {
        Set<JobRequest> requests = new LinkedHashSet<>();
        for (JobRequest request : mRequests.values()) {
            if (tag.equals(request.getTag())) {
                requests.add(request);
            }
        }
        return requests;
    }

    /**
     * Used by scheduleAsync: one thread means asynchronous schedules take their ids in submission
     * order.
     */
    void execute(@NonNull Runnable runnable) {
        mScheduleExecutor.execute(runnable);
    }

    void executeJob(@NonNull Runnable runnable) {
        mJobExecutor.execute(runnable);
    }

    /**
     * Runs the Job of the request with this id, on the calling thread, and then settles the
     * request: a periodic one stays; RESCHEDULE stores and schedules it again after its back-off;
     * any other result removes it. A Job that throws counts as FAILURE.
     *
     * @return the result, or null when no such request is stored (it was cancelled)
     */
    @Nullable
    Job.Result runJob(int jobId) {
        JobRequest request;
        // Only the lookup holds the lock; the Job runs without it, so schedule, cancel and other
        // runs are not held up.
        synchronized (this) {
            request = mRequests.get(jobId);
        }
        if (request == null) {
            JobConfig.log("No request " + jobId + " to run");
            return null;
        }
        // With no creator for the tag the result is FAILURE, which deletes a one-off request.
        Job job = createJob(request.getTag());
        Job.Result result;
        if (job == null) {
            JobConfig.log(Log.WARN, "No JobCreator makes a job for tag " + request.getTag(), null);
            result = Job.Result.FAILURE;
        } else {
            try {
                result = job.runJob(mContext, new Job.Params(request));
            } catch (Throwable t) {
                JobConfig.log(Log.ERROR, "Job " + request + " failed", t);
                result = Job.Result.FAILURE;
            }
        }
        finish(request, result);
        JobConfig.log("Finished " + request + " with " + result);
        return result;
    }

    private synchronized void finish(JobRequest request, Job.Result result) {
        // Compared by identity: cancel removes the entry, so a request cancelled during the run is
        // neither removed again nor stored again by RESCHEDULE.
        if (mRequests.get(request.getJobId()) != request) {
            return; // cancelled while running
        }
        // A periodic request stays registered with JobScheduler whatever the result, and its
        // failure count is not raised.
        if (request.isPeriodic()) {
            return;
        }
        if (result == Job.Result.RESCHEDULE) {
            // The moved window and the higher failure count are written to storage, and
            // scheduleOnPlatform replaces the job or alarm registered under the same id.
            request.reschedule(System.currentTimeMillis());
            store(request);
            scheduleOnPlatform(request);
        } else {
            mRequests.remove(request.getJobId());
            mPrefs.edit().remove(KEY_REQUEST_PREFIX + request.getJobId()).apply();
        }
    }

    /**
     * Hands every stored request to the platform again, as after a reboot the platform has
     * forgotten them. Windows keep counting from when each request was scheduled.
     */
    synchronized void rescheduleAll() {
        for (JobRequest request : mRequests.values()) {
            scheduleOnPlatform(request);
        }
    }

    @Nullable
    private Job createJob(String tag) {
        for (JobCreator creator : mJobCreators) {
            Job job = creator.create(tag);
            if (job != null) {
                return job;
            }
        }
        return null;
    }

    private void store(JobRequest request) {
        mRequests.put(request.getJobId(), request);
        try {
            mPrefs.edit().putString(KEY_REQUEST_PREFIX + request.getJobId(), request.toJson()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException("Cannot store " + request, e);
        }
    }

    private void scheduleOnPlatform(JobRequest request) {
        long now = System.currentTimeMillis();
        if (request.isExact()) {
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // An absolute wall-clock moment counted from the original schedule time, so
            // rescheduleAll keeps it; a moment already past makes AlarmManager fire right away.
            long triggerAt = request.getScheduledAt() + request.getStartMs();
            PendingIntent operation = alarmIntent(request.getJobId(), PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, operation);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, operation);
            }
            return;
        }
        JobInfo.Builder builder = new JobInfo.Builder(request.getJobId(), new ComponentName(mContext, PlatformJobService.class))
                .setRequiredNetworkType(request.getNetworkType() == JobRequest.NetworkType.CONNECTED
                        ? JobInfo.NETWORK_TYPE_ANY : JobInfo.NETWORK_TYPE_NONE)
                .setRequiresCharging(request.requiresCharging())
                .setRequiresDeviceIdle(request.requiresDeviceIdle());
        if (request.isPeriodic()) {
            builder.setPeriodic(request.getIntervalMs());
        } else {
            // The delays shrink by the time since scheduling, floored at 0. A 10 to 20 minute
            // window registered again 4 minutes in gets latency 6 and deadline 16 minutes; 25
            // minutes in both are 0, so it runs as soon as conditions allow.
            long elapsed = now - request.getScheduledAt();
            builder.setMinimumLatency(Math.max(0, request.getStartMs() - elapsed))
                    .setOverrideDeadline(Math.max(0, request.getEndMs() - elapsed));
        }
        JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A refusal is only logged; the request stays stored and rescheduleAll offers it again.
        if (jobScheduler.schedule(builder.build()) != JobScheduler.RESULT_SUCCESS) {
            JobConfig.log(Log.ERROR, "JobScheduler refused " + request, null);
        }
    }

    /**
     * Both schedulers are cleared because only the id is known here; FLAG_NO_CREATE yields null
     * when no alarm intent exists for it, so none is created just to be cancelled.
     */
    private void cancelOnPlatform(int jobId) {
        ((JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(jobId);
        PendingIntent operation = alarmIntent(jobId, PendingIntent.FLAG_NO_CREATE);
        if (operation != null) {
            ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
            operation.cancel();
        }
    }

    private PendingIntent alarmIntent(int jobId, int flags) {
        Intent intent = new Intent(mContext, PlatformAlarmReceiver.class)
                .putExtra(PlatformAlarmReceiver.EXTRA_JOB_ID, jobId);
        // The job id is the request code because Intent equality ignores extras: with one shared
        // code every alarm would map to a single PendingIntent, and FLAG_UPDATE_CURRENT would
        // overwrite its id.
        return PendingIntent.getBroadcast(mContext, jobId, intent, CompatUtils.compatMutableFlag(flags, false));
    }
}
