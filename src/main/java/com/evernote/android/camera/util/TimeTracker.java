/*
 * Keeps a sum and count of durations taken with SystemClock.elapsedRealtime, either one at a time
 * through startTrack and stopTrack or several at once under random ids. Both stop paths feed the
 * private add, which records the last duration and counts it only once the warm-up skips are used
 * up. Every public method is synchronized on the tracker, so the counters and the id map change
 * under one lock.
 */
package com.evernote.android.camera.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseArray;

import java.util.Random;

/**
 * Measures durations of a repeated operation and keeps their average. The first {@link #setSkipCount(int) skipped}
 * measurements (warm-up) are not counted. Parcelable so that the counted figures survive a configuration change;
 * running measurements are not kept.
 */
public class TimeTracker implements Parcelable {

    public static final Creator<TimeTracker> CREATOR = new Creator<TimeTracker>() {
        @Override
        public TimeTracker createFromParcel(Parcel source) {
            // The restored tracker has no running measurement, and the fields are read in the
            // order writeToParcel writes them.
            TimeTracker tracker = new TimeTracker();
            tracker.mSkipCount = source.readInt();
            tracker.mSkipped = source.readInt();
            tracker.mCount = source.readInt();
            tracker.mTotalMs = source.readLong();
            tracker.mLastTimeMs = source.readLong();
            return tracker;
        }

        @Override
        public TimeTracker[] newArray(int size) {
            return new TimeTracker[size];
        }
    };

    private static final Random RANDOM = new Random();

    private final SparseArray<Long> mStartTimes = new SparseArray<>();
    /**
     * -1 means no single measurement is running; elapsedRealtime never returns a negative value,
     * so the sign alone tells the two states apart.
     */
    private long mStartTime = -1;

    private int mSkipCount;
    private int mSkipped;

    private int mCount;
    private long mTotalMs;
    private long mLastTimeMs;

    public synchronized void setSkipCount(int skipCount) {
        mSkipCount = skipCount;
    }

    public synchronized void startTrack() {
        // Calling this again before stopTrack replaces the earlier start, so only the last start
        // is measured.
        mStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Stops the measurement started by {@link #startTrack()}. Without a started measurement nothing happens.
     */
    public synchronized void stopTrack() {
        if (mStartTime < 0) {
            return;
        }
        add(SystemClock.elapsedRealtime() - mStartTime);
        mStartTime = -1;
    }

    public synchronized void cancelTrack() {
        mStartTime = -1;
    }

    /**
     * Starts a measurement that can run in parallel to others.
     *
     * @return the id to pass to {@link #stopTrack(int)}
     */
    public synchronized int startTrackRandomId() {
        int id;
        do {
            // nextInt(Integer.MAX_VALUE) yields 0 to MAX_VALUE - 1, so ids are never negative; the
            // loop retries while an id is still in use.
            id = RANDOM.nextInt(Integer.MAX_VALUE);
        } while (mStartTimes.get(id) != null);
        mStartTimes.put(id, SystemClock.elapsedRealtime());
        return id;
    }

    public synchronized void stopTrack(int id) {
        Long start = mStartTimes.get(id);
        if (start == null) {
            return;
        }
        // Removing the id first means a second stopTrack with the same id finds nothing and adds
        // no duration.
        mStartTimes.remove(id);
        add(SystemClock.elapsedRealtime() - start);
    }

    /**
     * Runs under the lock of its synchronized callers. Example with skip count 2 and durations 50,
     * 40, 30, 20: the first two are skipped, the count becomes 2, the total 50, the average 25 and
     * the last time 20.
     */
    private void add(long durationMs) {
        mLastTimeMs = durationMs;
        if (mSkipped < mSkipCount) {
            mSkipped++;
            return;
        }
        mCount++;
        mTotalMs += durationMs;
    }

    /**
     * @return the average of the counted measurements in ms, 0 without any
     */
    public synchronized long getAverageMs() {
        // Integer division truncates: a total of 10 over 3 measurements gives 3.
        return mCount == 0 ? 0 : mTotalMs / mCount;
    }

    public synchronized int getCount() {
        return mCount;
    }

    public synchronized long getLastTimeMs() {
        return mLastTimeMs;
    }

    public synchronized void reset() {
        // The skip count is kept but mSkipped goes back to 0, so the warm-up measurements are
        // skipped again.
        mStartTimes.clear();
        mStartTime = -1;
        mSkipped = 0;
        mCount = 0;
        mTotalMs = 0;
        mLastTimeMs = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSkipCount);
        dest.writeInt(mSkipped);
        dest.writeInt(mCount);
        dest.writeLong(mTotalMs);
        dest.writeLong(mLastTimeMs);
    }
}
