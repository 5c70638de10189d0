/*
 * Stores the window's start and end in the request extras, so each run can work out the next day's
 * window from them. schedule() turns the times of day into a delay from now and a window length.
 * onRunJob wraps the subclass's onRunDailyJob and reschedules in its finally through the request's
 * nextRunBuilder.
 */
package com.evernote.android.job;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * A job that runs once a day inside a window given as times of day (milliseconds after local
 * midnight). After each run the request for the next day is scheduled, unless the run returns
 * {@link DailyJobResult#CANCEL} or the request came from {@link #startNowOnce}.
 */
public abstract class DailyJob extends Job {

    public enum DailyJobResult {
        /** Keep the daily schedule. */
        SUCCESS,
        /** End the daily schedule. */
        CANCEL
    }

    /**
     * Extras keys; the builder's existing extras are kept and these are added to them.
     */
    static final String EXTRA_START_MS = "com.evernote.android.job.DailyJob.EXTRA_START_MS";
    static final String EXTRA_END_MS = "com.evernote.android.job.DailyJob.EXTRA_END_MS";
    static final String EXTRA_ONCE = "com.evernote.android.job.DailyJob.EXTRA_ONCE";

    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @NonNull
    protected abstract DailyJobResult onRunDailyJob(@NonNull Params params);

    /**
     * Schedules the first daily run on a background thread.
     *
     * @param startMs the window's start, in ms after midnight
     * @param endMs   the window's end, in ms after midnight; before startMs means the next day
     */
    public static void scheduleAsync(@NonNull final JobRequest.Builder builder, final long startMs, final long endMs) {
        JobManager.instance().execute(new Runnable() {
            @Override
            public void run() {
                schedule(builder, startMs, endMs, false);
            }
        });
    }

    /**
     * Runs the job once, now, without touching its daily schedule.
     *
     * @return the id of the request
     */
    public static int startNowOnce(@NonNull JobRequest.Builder builder) {
        // The flag travels in the extras so that onRunJob can recognise a one-off run and skip
        // rescheduling.
        PersistableBundleCompat extras = builder.getExtras();
        extras.putBoolean(EXTRA_ONCE, true);
        return builder.startNow().setExtras(extras).build().schedule();
    }

    /**
     * @param afterRun true when called after a run, which happened in today's window: a window
     *                 starting at this very moment is then tomorrow's
     */
    static int schedule(@NonNull JobRequest.Builder builder, long startMs, long endMs, boolean afterRun) {
        Calendar now = Calendar.getInstance();
        // The current local time of day in milliseconds.
        long timeOfDay = TimeUnit.HOURS.toMillis(now.get(Calendar.HOUR_OF_DAY))
                + TimeUnit.MINUTES.toMillis(now.get(Calendar.MINUTE))
                + TimeUnit.SECONDS.toMillis(now.get(Calendar.SECOND))
                + now.get(Calendar.MILLISECOND);
        // Adding DAY before the modulo keeps the result between 0 and DAY-1 when the start has
        // already passed. At 10:00 with a start of 08:00, (8h - 10h + 24h) % 24h = 22h, which is
        // tomorrow at 08:00.
        long startDelay = (startMs - timeOfDay + DAY) % DAY;
        if (afterRun && startDelay == 0) {
            startDelay = DAY;
        }
        // The same wrap handles windows that cross midnight: a start of 22:00 and an end of 02:00
        // give (2h - 22h + 24h) % 24h = 4h.
        long windowLength = (endMs - startMs + DAY) % DAY;

        PersistableBundleCompat extras = builder.getExtras();
        extras.putLong(EXTRA_START_MS, startMs);
        extras.putLong(EXTRA_END_MS, endMs);
        // The window is relative to now: it opens after startDelay and closes windowLength later.
        return builder.setExecutionWindow(startDelay, startDelay + windowLength).setExtras(extras).build().schedule();
    }

    @NonNull
    @Override
    protected final Result onRunJob(@NonNull Params params) {
        PersistableBundleCompat extras = params.getExtras();
        DailyJobResult result = null;
        try {
            result = onRunDailyJob(params);
        } finally {
            // A run that throws keeps the schedule as well; only CANCEL ends it.
            if (result != DailyJobResult.CANCEL && !extras.getBoolean(EXTRA_ONCE, false)) {
                // Start and end come back from the extras, so every later day keeps the window of
                // the first schedule.
                schedule(params.getRequest().nextRunBuilder(), extras.getLong(EXTRA_START_MS, 0),
                        extras.getLong(EXTRA_END_MS, 0), true);
            }
        }
        // Anything but SUCCESS is reported as FAILURE, so a CANCEL run also counts as failed, even
        // though it only ends the schedule.
        return result == DailyJobResult.SUCCESS ? Result.SUCCESS : Result.FAILURE;
    }
}
