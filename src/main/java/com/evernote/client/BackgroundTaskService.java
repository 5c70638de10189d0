/*
 * Runs recurring background work as a scheduled Job, in two kinds told apart by job tag and by a
 * TASK_TYPE extra. A LOCAL run does only the on-device tasks and reschedules the next local run.
 * An ALL run also contacts the server and queues the next ALL run, which waits for network.
 * Scheduling first cancels the pending jobs of that kind, and the next time comes from the
 * eight-hour interval, a random first-run offset, the welcome-notification time or a tester
 * override. The static sRanOnce flag and the pending ALL requests stop repeated first-time
 * requests from starting extra chains.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobUtil;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.client.gtm.SplitTesting;
import com.evernote.messages.EvernoteGCM;
import com.evernote.messages.MessageManager;
import com.evernote.messages.WelcomeNotificationsUtil;
import com.evernote.sync.SyncTaskManager;
import com.evernote.util.Global;
import com.evernote.util.LogUtil;
import com.evernote.util.PCodeManager;
import com.evernote.util.SystemUtils;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.Random;

public class BackgroundTaskService extends Job {

    public static final Logger LOGGER = Logger.getLogger(BackgroundTaskService.class);
    /**
     * Extra keys read by onRunJob; requests built by scheduleJob carry only TASK_TYPE, so both
     * booleans default to false there.
     */
    public static final String RUN_IF_FIRST_TIME = "RUN_IF_FIRST_TIME";
    public static final String TASK_TYPE = "TASK_TYPE";
    public static final String JOB_TAG_LOCAL = "BackgroundTaskService_LOCAL";
    public static final String JOB_TAG_ALL = "BackgroundTaskService_ALL";
    public static final String RESCHEDULE_ALL_TASK = "RESCHEDULE_ALL_TASK";

    public enum TaskType {
        LOCAL(JOB_TAG_LOCAL),
        ALL(JOB_TAG_ALL);

        private final String mJobTag;

        TaskType(String jobTag) {
            mJobTag = jobTag;
        }

        public String getJobTag() {
            return mJobTag;
        }
    }

    // Set once the job has run; a first-time request is skipped afterwards
    public static volatile boolean sRanOnce = false;
    /**
     * Hours between ALL runs, and also the upper bound of the random first-run offset.
     */
    public static final int BACKGROUND_TASK_RUN_INTERVAL = 8;

    @NonNull
    @Override
    public Result onRunJob(final Params params) {
        final long start = System.currentTimeMillis();
        try {
            final Context context = getContext().getApplicationContext();
            final boolean runIfFirstTime = params.getExtras().getBoolean(RUN_IF_FIRST_TIME, false);
            // A first-time request is dropped once this process has run the job or once an ALL job
            // is pending.
            if (runIfFirstTime && (sRanOnce || isAllTaskAlarmScheduled())) {
                LOGGER.info("BackgroundTaskService: Service is already scheduled, return");
                return Result.SUCCESS;
            }
            sRanOnce = true;
            final String taskType = params.getExtras().getString(TASK_TYPE, null);
            // Any value other than LOCAL counts as ALL, including a missing extra.
            final boolean isAllTaskType = !TextUtils.equals(taskType, TaskType.LOCAL.name());

            doNonServerTasks();
            scheduleNextLocalTaskIfNeeded();
            // A first run places the next ALL run at a random point within the next eight hours,
            // rather than a full interval away.
            if (runIfFirstTime || isAllTaskType || params.getExtras().getBoolean(RESCHEDULE_ALL_TASK, false)) {
                scheduleNextAllTask(context, runIfFirstTime);
            }
            // For a first-time request, server work is left to the scheduled ALL run.
            if (!runIfFirstTime && isAllTaskType) {
                doServerTasks();
            }
        } catch (Exception e) {
            // Failures are logged and reported, but the job still returns SUCCESS, so no retry is
            // requested.
            LOGGER.error("BackgroundTaskService error", e);
            SystemUtils.reportException(e);
        } finally {
            final long end = System.currentTimeMillis();
            LOGGER.debug("BackgroundTaskService: total time to run = " + (end - start) + " millis");
        }
        return Result.SUCCESS;
    }

    /**
     * Each helper catches its own exceptions, so a failing step skips the rest of that helper but
     * not the scheduling that follows in onRunJob.
     */
    public final void doNonServerTasks() {
        try {
            LogUtil.logDebug(LOGGER, "doNonServerTasks");
            final MessageManager messageManager = MessageManager.getInstance();
            messageManager.showWelcomeNotification(getContext().getApplicationContext());
            PCodeManager.isPreloadFlagSet(true);
        } catch (Exception e) {
            LOGGER.error("doNonServerTasks error", e);
        }
    }

    public final void doServerTasks() {
        try {
            LogUtil.logDebug(LOGGER, "doServerTasks - called");
            StorageMigrationJob.doExternalMigrationRequest(getContext());
            SyncTaskManager.runSyncTasks();
            final MessageManager messageManager = MessageManager.getInstance();
            messageManager.showBackgroundMessage(getContext().getApplicationContext());
            messageManager.refreshFromOutsideEvent(false, true);
            EvernoteGCM.getInstance().refreshRegistration();

            final boolean hasOverride = Pref.Test.OVERRIDE_BACKGROUND_UPDATE_INTERVAL.getValue() != null;
            SplitTesting.getInstance().onBackgroundUpdate(hasOverride);

        } catch (Exception e) {
            LOGGER.error("doServerTasks error", e);
        }
    }

    public static void enqueueIfNeeded() {
        // Starts a first-time ALL job immediately, only when none has run in this process and none
        // is pending.
        if (!sRanOnce && !isAllTaskAlarmScheduled()) {
            LOGGER.debug("Attempting to launch BackgroundTaskService");
            enqueue(TaskType.ALL, true, false);
        }
    }

    public static void getTheBackgroundTaskRunningAgain() {
        // Clearing the flag lets the next first-time request run again in this process.
        sRanOnce = false;
    }

    public static void enqueue(@NonNull final TaskType taskType, final boolean runIfFirstTime, final boolean rescheduleAllTask) {
        final PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putBoolean(RUN_IF_FIRST_TIME, runIfFirstTime);
        extras.putString(TASK_TYPE, taskType.name());
        extras.putBoolean(RESCHEDULE_ALL_TASK, rescheduleAllTask);
        final JobRequest jobRequest = new JobRequest.Builder(taskType.getJobTag())
                .setExtras(extras)
                .startNow()
                .build();
        jobRequest.scheduleAsync();
    }

    public static boolean isAllTaskAlarmScheduled() {
        return JobManager.instance().getAllJobRequestsForTag(TaskType.ALL.getJobTag()).size() > 0;
    }

    public static boolean isLocalTaskAlarmScheduled() {
        return JobManager.instance().getAllJobRequestsForTag(TaskType.LOCAL.getJobTag()).size() > 0;
    }

    public static void onUserLogin() {
        LOGGER.debug("User logged in, schedule local tasks");
        scheduleNextLocalTaskIfNeeded();
    }

    public static void onUserLogout() {
        LOGGER.debug("User logged out, cancel local tasks");
        // Only LOCAL jobs are cancelled; the ALL chain keeps running.
        cancelJob(TaskType.LOCAL);
    }

    public static void cancelAllAlarms() {
        cancelJob(TaskType.LOCAL);
        cancelJob(TaskType.ALL);
    }

    public static void cancelJob(final TaskType taskType) {
        final int numJobsRemoved = JobManager.instance().cancelAllForTag(taskType.getJobTag());
        if (numJobsRemoved > 0) {
            LOGGER.info("BackgroundTaskService:cancelJob TaskType:" + taskType);
        }
    }

    public static void scheduleJob(final long alarmTime, final TaskType taskType) {
        // Cancelling first makes each call a replacement for the pending jobs of that tag, not an
        // addition.
        cancelJob(taskType);
        // The delay is at least one second, so a time 5,000 ms in the past gives a 1,000 ms delay;
        // the window opens and closes at the same delay.
        final long delay = Math.max(1000L, alarmTime - System.currentTimeMillis());
        final PersistableBundleCompat extra = new PersistableBundleCompat();
        extra.putString(TASK_TYPE, taskType.name());
        final JobRequest.Builder builder = new JobRequest.Builder(taskType.getJobTag())
                .setExecutionWindow(delay, delay)
                .setExtras(extra);
        if (TaskType.ALL.equals(taskType)) {
            // Only ALL runs, which do the server tasks, wait for a network connection.
            builder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
        }
        builder.build().scheduleAsync();
        LOGGER.info("BackgroundTaskService: scheduleJob time = " + JobUtil.timeToString(delay) + " TaskType:" + taskType);
    }

    public static long scheduleNextAllTask(final Context ctx, final boolean randomize) {
        final long nextAllTaskAlarmTime = getNextAllTaskTime(randomize);
        BackgroundTaskService.scheduleJob(nextAllTaskAlarmTime, TaskType.ALL);
        LOGGER.info("BackgroundTaskService: nextAllTaskAlarm scheduled");
        return nextAllTaskAlarmTime;
    }

    public static long getNextAllTaskTime(boolean randomize) {
        long nextAllTaskAlarmTime;
        if (randomize) {
            // Random first-run time: now plus anywhere from 0 up to just under eight hours.
            nextAllTaskAlarmTime = System.currentTimeMillis() + getRandomOffset();
        } else {
            nextAllTaskAlarmTime = System.currentTimeMillis() + TimeUtils.hoursToMillis(BACKGROUND_TASK_RUN_INTERVAL);
        }

        // A positive tester override replaces either choice; for example, an override of 30
        // seconds gives now + 30,000 ms.
        long override = getBackgroundUpdateIntervalOverride();
        if (override > 0) {
            nextAllTaskAlarmTime = System.currentTimeMillis() + override;
        }
        return nextAllTaskAlarmTime;
    }

    public static void scheduleNextLocalTaskIfNeeded() {
        // Schedule a local task only if it is due before the next full task

        long nextAllTaskAlarmTime = getNextAllTaskTime(false);
        long nextLocalTaskAlarmTime = getNextLocalTaskTime();

        // A local run is scheduled only when a positive time is known and it falls before now plus
        // the ALL interval; an ALL run also does the local tasks.
        if (nextLocalTaskAlarmTime > 0 && nextLocalTaskAlarmTime < nextAllTaskAlarmTime) {
            BackgroundTaskService.scheduleJob(nextLocalTaskAlarmTime, TaskType.LOCAL);
        } else {
            LOGGER.info("scheduleNextLocalTaskIfNeeded - no special local needs so skipping");
        }
    }

    public static long getNextLocalTaskTime() {
        long nextLocalAlarmTime = WelcomeNotificationsUtil.getNextNotificationTime();
        long override = getBackgroundUpdateIntervalOverride();
        if (override > 0) {
            nextLocalAlarmTime = System.currentTimeMillis() + override;
        }
        return nextLocalAlarmTime;
    }

    @SuppressWarnings("ConstantConditions")
    public static long getBackgroundUpdateIntervalOverride() {
        // The override applies only on CI and dev builds, and the preference holds a number of
        // seconds as text.
        if (Global.features().isCIBuild() || Global.features().isDevBuild()) {
            String value = Pref.Test.OVERRIDE_BACKGROUND_UPDATE_INTERVAL.getValue();
            if (value != null) {
                long intervalMillis = -1L;
                try {
                    // For example, "90" becomes 90,000 ms; text that isn't an integer shows a
                    // toast and returns -1, which callers treat as no override, as they do 0.
                    intervalMillis = TimeUtils.secondsToMillis(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    ToastUtils.showToast(R.string.invalid_no_number, Toast.LENGTH_LONG);
                    LOGGER.error("tester didn't input an integer");
                }
                return intervalMillis;
            }
        }
        return -1L;
    }

    public static long getRandomOffset() {
        // The bound is eight hours in milliseconds, 28,800,000, so the offset lies in [0,
        // 28,800,000).
        return new Random().nextInt(TimeUtils.hoursToMillis(BACKGROUND_TASK_RUN_INTERVAL));
    }
}
