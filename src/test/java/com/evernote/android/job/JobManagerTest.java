/*
 * Exercises JobManager end to end under Robolectric. It covers scheduling through JobScheduler and
 * the platform job service, exact alarms with retry backoff, storage and replacement of requests,
 * and daily jobs that schedule their next run. The static RUNS list and result fields are how the
 * test jobs report runs and receive the result to return. They are synchronized or volatile
 * because jobs may run off the test thread. Each test starts from a cleared RUNS list and a new
 * JobManager.
 */
package com.evernote.android.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JobManagerTest {

    /**
     * Each entry is the run's k extra, or null when it is missing, joined by # to its failure
     * count; a daily run adds just daily.
     */
    static final List<String> RUNS = Collections.synchronizedList(new ArrayList<String>());
    static volatile Job.Result sResult;
    static volatile DailyJob.DailyJobResult sDailyResult;

    public static class TestJob extends Job {
        @Override
        protected Result onRunJob(Params params) {
            RUNS.add(params.getExtras().getString("k", null) + "#" + params.getFailureCount());
            return sResult;
        }
    }

    public static class TestDailyJob extends DailyJob {
        @Override
        protected DailyJobResult onRunDailyJob(Params params) {
            RUNS.add("daily");
            return sDailyResult;
        }
    }

    private Application mContext;
    private JobManager mManager;

    @Before
    public void setUp() {
        RUNS.clear();
        sResult = Job.Result.SUCCESS;
        // Clearing the static instance makes create build a new manager for this test rather than
        // reuse one from an earlier test.
        ReflectionHelpers.setStaticField(JobManager.class, "sInstance", null);
        mContext = RuntimeEnvironment.getApplication();
        mManager = JobManager.create(mContext);
        // Tags other than test and daily give null, so no job exists for them.
        mManager.addJobCreator(tag -> "test".equals(tag) ? new TestJob() : "daily".equals(tag) ? new TestDailyJob() : null);
    }

    @Test
    public void windowRequestRunsThroughJobSchedulerService() throws Exception {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("k", "v");
        int id = new JobRequest.Builder("test")
                .setExecutionWindow(10_000, 50_000)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setExtras(extras)
                .build()
                .schedule();

        JobInfo info = mContext.getSystemService(JobScheduler.class).getPendingJob(id);
        assertEquals(PlatformJobService.class.getName(), info.getService().getClassName());
        // A CONNECTED requirement is scheduled as JobInfo.NETWORK_TYPE_ANY, which asks for any
        // network.
        assertEquals(JobInfo.NETWORK_TYPE_ANY, info.getNetworkType());
        // The bounds allow the latency and the deadline to come out up to 1 s below the requested
        // 10 s and 50 s.
        assertTrue(info.getMinLatencyMillis() > 9_000 && info.getMinLatencyMillis() <= 10_000);
        assertTrue(info.getMaxExecutionDelayMillis() > 49_000 && info.getMaxExecutionDelayMillis() <= 50_000);

        PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
        JobParameters params = new JobParameters(null, null, id, new PersistableBundle(), new Bundle(), null, 0,
                false, false, false, null, null, null);
        // onStartJob returning true means the job goes on after the call returns. The test
        // therefore polls up to 200 times at 10 ms, about 2 s, for the service to be marked
        // finished.
        assertTrue(service.onStartJob(params));
        for (int i = 0; i < 200 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        // The run saw extra k as v and no earlier failures, and a successful one-off request is
        // removed afterwards.
        assertEquals(Collections.singletonList("v#0"), RUNS);
        assertTrue(mManager.getAllJobRequestsForTag("test").isEmpty());
    }

    @Test
    public void exactRequestSetsAlarmAndRescheduleBacksOff() {
        sResult = Job.Result.RESCHEDULE;
        int id = new JobRequest.Builder("test").setExact(60_000).build().schedule();

        ShadowAlarmManager alarms = shadowOf(mContext.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // An exact request becomes an alarm allowed to fire while the device idles. It targets
        // PlatformAlarmReceiver, with the job id as an extra.
        assertTrue(alarm.isAllowWhileIdle());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PlatformAlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra(PlatformAlarmReceiver.EXTRA_JOB_ID, -1));

        // runJob runs the job and returns its result. A RESCHEDULE keeps the same job id, raises
        // the failure count to 1, moves the start to 30 s and sets a new alarm.
        assertEquals(Job.Result.RESCHEDULE, mManager.runJob(id));
        JobRequest retry = mManager.getAllJobRequestsForTag("test").iterator().next();
        assertEquals(1, retry.getFailureCount());
        assertEquals(30_000, retry.getStartMs());
        assertNotNull(alarms.getNextScheduledAlarm());

        assertEquals(Job.Result.RESCHEDULE, mManager.runJob(id));
        // The same retry object now reads 60 s after a second failure, so the stored request is
        // updated in place.
        assertEquals(60_000, retry.getStartMs());

        sResult = Job.Result.SUCCESS;
        assertEquals(Job.Result.SUCCESS, mManager.runJob(id));
        assertEquals(3, RUNS.size());
        // The third run has no k extra, hence null, and two earlier failures. Success then removes
        // the request, and running the id again returns null.
        assertEquals("null#2", RUNS.get(2));
        assertTrue(mManager.getAllJobRequests().isEmpty());
        assertNull(mManager.runJob(id));
    }

    @Test
    public void requestsAreStoredAndUpdateCurrentReplacesTheTag() {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putIntArray("ids", new int[]{3, 4});
        extras.putStringArray("names", new String[]{"a", null});
        extras.putLong("long", 1L << 40);
        extras.putBoolean("flag", true);
        // This request is replaced by the next one, which sets setUpdateCurrent for the same tag.
        new JobRequest.Builder("test").setExecutionWindow(10_000, 20_000).build().schedule();
        int id = new JobRequest.Builder("test").startNow().setExtras(extras).setUpdateCurrent(true).build().schedule();

        // A new JobManager reads requests back from storage. It finds one request with the second
        // id and its extras of every type, including the null inside the string array.
        JobManager reloaded = new JobManager(mContext);
        assertEquals(1, reloaded.getAllJobRequestsForTag("test").size());
        JobRequest request = reloaded.getAllJobRequestsForTag("test").iterator().next();
        assertEquals(id, request.getJobId());
        assertArrayEquals(new int[]{3, 4}, request.getExtras().getIntArray("ids"));
        assertArrayEquals(new String[]{"a", null}, request.getExtras().getStringArray("names"));
        assertEquals(1L << 40, request.getExtras().getLong("long", 0));
        assertTrue(request.getExtras().getBoolean("flag", false));
        // A value of another type gives the default.
        assertEquals(-1, request.getExtras().getInt("long", -1));

        // cancelAllForTag returns how many requests it cancelled, and the removal persists, as a
        // new manager finds none.
        assertEquals(1, mManager.cancelAllForTag("test"));
        assertTrue(new JobManager(mContext).getAllJobRequests().isEmpty());
    }

    @Test
    public void dailyJobSchedulesTheNextDayUntilCancelled() {
        sDailyResult = DailyJob.DailyJobResult.SUCCESS;
        // The window runs from 1 h to 7 h into the day, so the request starts within a day and
        // spans 6 h.
        int first = DailyJob.schedule(new JobRequest.Builder("daily"), TimeUnit.HOURS.toMillis(1), TimeUnit.HOURS.toMillis(7), false);
        JobRequest request = mManager.getAllJobRequestsForTag("daily").iterator().next();
        assertTrue(request.getStartMs() < TimeUnit.DAYS.toMillis(1));
        assertEquals(TimeUnit.HOURS.toMillis(6), request.getEndMs() - request.getStartMs());

        // A successful daily run schedules the next day's request under a new id with the same 6 h
        // window.
        assertEquals(Job.Result.SUCCESS, mManager.runJob(first));
        JobRequest next = mManager.getAllJobRequestsForTag("daily").iterator().next();
        assertNotEquals(first, next.getJobId());
        assertEquals(TimeUnit.HOURS.toMillis(6), next.getEndMs() - next.getStartMs());

        sDailyResult = DailyJob.DailyJobResult.CANCEL;
        // A CANCEL result schedules no further run, so no daily request remains and RUNS holds
        // just the two runs.
        mManager.runJob(next.getJobId());
        assertTrue(mManager.getAllJobRequestsForTag("daily").isEmpty());
        assertEquals(2, RUNS.size());
    }
}
