/*
 * Holds one request's timing, conditions and extras, plus the id, schedule time and failure count
 * that JobManager fills in. The Builder checks and sets one timing mode, and build creates the
 * request. schedule passes it to JobManager.schedule, which calls setScheduled, and JobManager
 * calls reschedule after each RESCHEDULE. toJson and fromJson convert to and from the string
 * JobManager keeps in SharedPreferences, so a field that must survive a restart has to appear in
 * both.
 */
package com.evernote.android.job;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * A scheduled (or to be scheduled) run of the Job for a tag. The timing is one of: a window of
 * delays (setExecutionWindow, startNow), an exact delay (setExact), or a period (setPeriodic). The
 * delays count from the moment the request is scheduled.
 *
 * JobManager stores requests with their extras, so they survive a restart of the app; transient
 * extras stay in memory only.
 */
public final class JobRequest {

    public enum NetworkType {
        /** No network needed. */
        ANY,
        /** Runs only with a connected network. */
        CONNECTED
    }

    /** First back-off of a run that returns RESCHEDULE; doubled for each further failure. */
    static final long BACKOFF_MS = TimeUnit.SECONDS.toMillis(30);
    /**
     * Reached from the eleventh failure on: 30 s doubled ten times is 30720 s, above the 18000 s
     * of 5 hours, while nine doublings give 15360 s.
     */
    static final long MAX_BACKOFF_MS = TimeUnit.HOURS.toMillis(5);

    /**
     * Not final: 0 until setScheduled is called by schedule or fromJson.
     */
    private int mJobId;
    private final String mTag;
    /**
     * Not final because reschedule moves the window; both values are delays from mScheduledAt.
     */
    private long mStartMs;
    private long mEndMs;
    private final boolean mExact;
    private final long mIntervalMs;
    private final NetworkType mNetworkType;
    private final boolean mRequiresCharging;
    private final boolean mRequiresDeviceIdle;
    private final boolean mUpdateCurrent;
    private final PersistableBundleCompat mExtras;
    private final Bundle mTransientExtras;
    /**
     * Counts RESCHEDULE results; toJson persists it, so the back-off keeps growing after a
     * restart.
     */
    private int mFailureCount;
    /** System.currentTimeMillis() when scheduled; the window's delays count from it. */
    private long mScheduledAt;

    private JobRequest(Builder builder) {
        mTag = builder.mTag;
        mStartMs = builder.mStartMs;
        mEndMs = builder.mEndMs;
        mExact = builder.mExact;
        mIntervalMs = builder.mIntervalMs;
        mNetworkType = builder.mNetworkType;
        mRequiresCharging = builder.mRequiresCharging;
        mRequiresDeviceIdle = builder.mRequiresDeviceIdle;
        mUpdateCurrent = builder.mUpdateCurrent;
        // Never null after this, so getExtras and toJson need no null checks.
        mExtras = builder.mExtras != null ? builder.mExtras : new PersistableBundleCompat();
        mTransientExtras = builder.mTransientExtras != null ? builder.mTransientExtras : new Bundle();
    }

    /**
     * Schedules the request now.
     *
     * @return the job id, which identifies the request in JobManager
     */
    public int schedule() {
        // Throws IllegalStateException from JobManager.instance when create was not called.
        return JobManager.instance().schedule(this);
    }

    /**
     * Schedules the request on a background thread.
     */
    public void scheduleAsync() {
        // instance is read on the calling thread, so a missing create fails here rather than on
        // the executor; getJobId stays 0 until the schedule thread has run this.
        final JobManager manager = JobManager.instance();
        manager.execute(new Runnable() {
            @Override
            public void run() {
                manager.schedule(JobRequest.this);
            }
        });
    }

    /**
     * 0 until the request is scheduled.
     */
    public int getJobId() {
        return mJobId;
    }

    @NonNull
    public String getTag() {
        return mTag;
    }

    @NonNull
    public PersistableBundleCompat getExtras() {
        return mExtras;
    }

    /**
     * The earliest delay; for a periodic request, 0.
     */
    public long getStartMs() {
        return mStartMs;
    }

    /**
     * The latest delay; for a periodic request, the period.
     */
    public long getEndMs() {
        return mEndMs;
    }

    @NonNull
    Bundle getTransientExtras() {
        return mTransientExtras;
    }

    int getFailureCount() {
        return mFailureCount;
    }

    boolean isExact() {
        return mExact;
    }

    boolean isPeriodic() {
        // Only setPeriodic sets a positive interval; the window and exact setters reset it to 0.
        return mIntervalMs > 0;
    }

    long getIntervalMs() {
        return mIntervalMs;
    }

    NetworkType getNetworkType() {
        return mNetworkType;
    }

    boolean requiresCharging() {
        return mRequiresCharging;
    }

    boolean requiresDeviceIdle() {
        return mRequiresDeviceIdle;
    }

    boolean isUpdateCurrent() {
        return mUpdateCurrent;
    }

    long getScheduledAt() {
        return mScheduledAt;
    }

    void setScheduled(int jobId, long scheduledAt) {
        mJobId = jobId;
        mScheduledAt = scheduledAt;
    }

    /**
     * After a run that returned RESCHEDULE: counts the failure and moves the window to start after
     * the back-off, keeping its length. The back-off is 30 s, doubled for each earlier failure, at
     * most 5 hours.
     */
    void reschedule(long now) {
        mFailureCount++;
        // The shift is capped at 20 because Java masks a long shift to its low six bits and large
        // shifts overflow: uncapped, a count of 65 would shift by 64, act as 0 and give 30 s
        // again. From 20 on, the result is far above the cap, so min yields 5 hours.
        long backoff = Math.min(MAX_BACKOFF_MS, BACKOFF_MS << Math.min(mFailureCount - 1, 20));
        // A 0 to 60 s window after its first failure gets a 30 s back-off, so the end becomes 30 +
        // 60 = 90 s and the window runs 30 to 90 s from now.
        mEndMs = backoff + (mEndMs - mStartMs);
        mStartMs = backoff;
        // The delays now count from this moment, so JobManager's elapsed-time sum restarts here.
        mScheduledAt = now;
    }

    /**
     * A builder for another request with this one's tag, conditions and extras (a DailyJob's next
     * day).
     */
    Builder nextRunBuilder() {
        Builder builder = new Builder(mTag)
                .setRequiredNetworkType(mNetworkType)
                .setRequiresCharging(mRequiresCharging)
                .setRequiresDeviceIdle(mRequiresDeviceIdle);
        // The same extras object is shared rather than copied, so a change through either request
        // shows in both; timing, transient extras and updateCurrent are not carried, and build
        // throws until a timing is set.
        builder.mExtras = mExtras;
        return builder;
    }

    String toJson() throws JSONException {
        JSONObject extras = new JSONObject();
        // Each extra becomes a two-element array of type code and value, for example an int 3
        // under count gives "count":["i",3], because plain JSON cannot tell an int from a long.
        for (String key : mExtras.keySet()) {
            Object value = mExtras.get(key);
            String type;
            Object stored = value;
            if (value instanceof Boolean) {
                type = "b";
            } else if (value instanceof Integer) {
                type = "i";
            } else if (value instanceof Long) {
                type = "l";
            } else if (value instanceof String) {
                type = "s";
            } else if (value instanceof int[]) {
                type = "ia";
                JSONArray array = new JSONArray();
                for (int item : (int[]) value) {
                    array.put(item);
                }
                stored = array;
            } else if (value instanceof String[]) {
                type = "sa";
                JSONArray array = new JSONArray();
                for (String item : (String[]) value) {
                    // Null items are written as JSON null, which fromJson tests with isNull to
                    // restore a null element.
                    array.put(item == null ? JSONObject.NULL : item);
                }
                stored = array;
            } else {
                // A null value: the key is kept, as containsKey tells it apart from a missing one.
                type = "n";
                stored = JSONObject.NULL;
            }
            extras.put(key, new JSONArray().put(type).put(stored));
        }
        // Transient extras and updateCurrent are left out: the first live in memory only, and
        // schedule reads the second before the request is stored.
        return new JSONObject()
                .put("id", mJobId)
                .put("tag", mTag)
                .put("startMs", mStartMs)
                .put("endMs", mEndMs)
                .put("exact", mExact)
                .put("intervalMs", mIntervalMs)
                .put("networkType", mNetworkType.name())
                .put("requiresCharging", mRequiresCharging)
                .put("requiresDeviceIdle", mRequiresDeviceIdle)
                .put("failureCount", mFailureCount)
                .put("scheduledAt", mScheduledAt)
                .put("extras", extras)
                .toString();
    }

    static JobRequest fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        PersistableBundleCompat extras = new PersistableBundleCompat();
        // The getters throw JSONException on a missing or mistyped key, and NetworkType.valueOf
        // throws IllegalArgumentException on an unknown name; JobManager's constructor catches
        // both and drops the entry.
        JSONObject storedExtras = object.getJSONObject("extras");
        for (Iterator<String> keys = storedExtras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray entry = storedExtras.getJSONArray(key);
            switch (entry.getString(0)) {
                case "b":
                    extras.putBoolean(key, entry.getBoolean(1));
                    break;
                case "i":
                    extras.putInt(key, entry.getInt(1));
                    break;
                case "l":
                    extras.putLong(key, entry.getLong(1));
                    break;
                case "s":
                    extras.putString(key, entry.getString(1));
                    break;
                case "ia": {
                    JSONArray array = entry.getJSONArray(1);
                    int[] values = new int[array.length()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = array.getInt(i);
                    }
                    extras.putIntArray(key, values);
                    break;
                }
                case "sa": {
                    JSONArray array = entry.getJSONArray(1);
                    String[] values = new String[array.length()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = array.isNull(i) ? null : array.getString(i);
                    }
                    extras.putStringArray(key, values);
                    break;
                }
                // Covers n and any unknown code: a null String keeps the key present, as toJson
                // wrote it.
                default:
                    extras.putString(key, null);
                    break;
            }
        }
        Builder builder = new Builder(object.getString("tag"))
                .setRequiredNetworkType(NetworkType.valueOf(object.getString("networkType")))
                .setRequiresCharging(object.getBoolean("requiresCharging"))
                .setRequiresDeviceIdle(object.getBoolean("requiresDeviceIdle"))
                .setExtras(extras);
        // Set directly rather than through setExecutionWindow, setExact or setPeriodic, which each
        // overwrite mExact and mIntervalMs, so the four stored values come back as written.
        builder.mStartMs = object.getLong("startMs");
        builder.mEndMs = object.getLong("endMs");
        builder.mExact = object.getBoolean("exact");
        builder.mIntervalMs = object.getLong("intervalMs");
        JobRequest request = new JobRequest(builder);
        // Restored after construction because the constructor never sets the failure count, id or
        // schedule time.
        request.mFailureCount = object.getInt("failureCount");
        request.setScheduled(object.getInt("id"), object.getLong("scheduledAt"));
        return request;
    }

    @Override
    public String toString() {
        return "request{id=" + mJobId + ", tag=" + mTag + "}";
    }

    public static final class Builder {

        private final String mTag;
        /**
         * -1 means no timing setter was called; build rejects it, and every setter stores a start
         * of at least 0.
         */
        private long mStartMs = -1;
        private long mEndMs = -1;
        private boolean mExact;
        private long mIntervalMs;
        private NetworkType mNetworkType = NetworkType.ANY;
        private boolean mRequiresCharging;
        private boolean mRequiresDeviceIdle;
        private boolean mUpdateCurrent;
        private PersistableBundleCompat mExtras;
        private Bundle mTransientExtras;

        /**
         * @param tag the tag that JobCreators map to a Job
         */
        public Builder(@NonNull String tag) {
            mTag = tag;
        }

        /**
         * Runs as soon as possible.
         */
        public Builder startNow() {
            // A zero-length window at 0, which JobManager turns into latency and deadline 0.
            return setExecutionWindow(0, 0);
        }

        /**
         * Runs at some moment between startMs and endMs after scheduling.
         */
        public Builder setExecutionWindow(long startMs, long endMs) {
            // A start equal to the end is allowed, as setExact and startNow need.
            if (startMs < 0 || endMs < startMs) {
                throw new IllegalArgumentException("Invalid window " + startMs + ".." + endMs);
            }
            mStartMs = startMs;
            mEndMs = endMs;
            mExact = false;
            mIntervalMs = 0;
            return this;
        }

        /**
         * Runs exactly exactMs after scheduling, through an alarm, also when the device is idle.
         */
        public Builder setExact(long exactMs) {
            // Order matters: setExecutionWindow clears mExact, so the flag is set after it; a
            // negative delay throws from there.
            setExecutionWindow(exactMs, exactMs);
            mExact = true;
            return this;
        }

        /**
         * Runs once in every period, until cancelled. The platform runs a period no shorter than 15
         * minutes.
         */
        public Builder setPeriodic(long intervalMs) {
            // The window becomes 0 to the period, and mExact is cleared, so the request always
            // goes through JobScheduler.setPeriodic, never an alarm.
            if (intervalMs <= 0) {
                throw new IllegalArgumentException("Invalid period " + intervalMs);
            }
            mStartMs = 0;
            mEndMs = intervalMs;
            mExact = false;
            mIntervalMs = intervalMs;
            return this;
        }

        public Builder setExtras(PersistableBundleCompat extras) {
            mExtras = extras;
            return this;
        }

        public Builder setTransientExtras(Bundle transientExtras) {
            mTransientExtras = transientExtras;
            return this;
        }

        public Builder setRequiredNetworkType(NetworkType networkType) {
            mNetworkType = networkType;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            mRequiresCharging = requiresCharging;
            return this;
        }

        public Builder setRequiresDeviceIdle(boolean requiresDeviceIdle) {
            mRequiresDeviceIdle = requiresDeviceIdle;
            return this;
        }

        /**
         * When true, scheduling first cancels every other request with the same tag.
         */
        public Builder setUpdateCurrent(boolean updateCurrent) {
            mUpdateCurrent = updateCurrent;
            return this;
        }

        /**
         * @throws IllegalArgumentException when no timing was set
         */
        public JobRequest build() {
            if (mStartMs < 0) {
                throw new IllegalArgumentException("No timing set for " + mTag
                        + ": call startNow, setExecutionWindow, setExact or setPeriodic");
            }
            return new JobRequest(this);
        }

        @NonNull
        PersistableBundleCompat getExtras() {
            // Created on first use so package code can add extras before build; the request then
            // uses this same object.
            if (mExtras == null) {
                mExtras = new PersistableBundleCompat();
            }
            return mExtras;
        }
    }
}
