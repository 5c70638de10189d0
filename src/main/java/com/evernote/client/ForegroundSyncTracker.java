/*
 * Schedules the next sync time for each caller identifier, growing a delay on repeated errors and
 * spreading out first-time delays. A round starts with setBackOffDelay, which puts a pending delay
 * for an identifier. setNextSyncDelay may then replace that delay after a success.
 * calculateNextSyncTime turns all pending delays into absolute times, returns the earliest, and
 * moves them into the last-used delays that the next back-off grows from. All four maps are shared
 * state and every public method locks on the tracker.
 */
package com.evernote.client;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.RandomUtil;
import com.evernote.util.Time;

import java.util.HashMap;
import java.util.Map;

public class ForegroundSyncTracker {
    public static final Logger LOGGER = Logger.getLogger("ForegroundSyncTracker");
    public final RandomUtil mRandom;
    public final Time mTime;
    public long mMinErrorDelay;
    public long mMaxErrorDelay;
    /**
     * Multiplier for an identifier's first requested delay; the four-argument constructor passes
     * 1, which leaves that delay unchanged.
     */
    public final double mInitialJitter;
    public static final String PERSONAL = "Personal";
    public static final String BUSINESS = "Business";

    /**
     * Pending delays waiting for calculateNextSyncTime, which empties this map.
     */
    public final Map<String, Long> nextSyncDelayMap = new HashMap<String, Long>();
    /**
     * Delays used by the last calculation; back-off grows from these, and a key here means the
     * identifier is no longer on its first delay.
     */
    public final Map<String, Long> lastSyncDelayMap = new HashMap<String, Long>();
    /**
     * Absolute due times in epoch millis; entries persist across rounds until overwritten.
     */
    public final Map<String, Long> nextSyncMap = new HashMap<String, Long>();
    /**
     * Consecutive back-off calls since the last setNextSyncDelay, which resets the count to 0.
     */
    public final Map<String, Integer> errorCountMap = new HashMap<String, Integer>();

    public ForegroundSyncTracker(Time time, RandomUtil random, long minErrorDelay, long maxErrorDelay) {
        this(time, random, minErrorDelay, maxErrorDelay, 1);
    }

    public ForegroundSyncTracker(Time time, RandomUtil random, long minErrorDelay, long maxErrorDelay, double initialJitter) {
        // This class will create a precalculated next sync time (in epoch time) value which is based on one or more
        // parties (SyncChunks) requesting a guarantee that it would sync.
        mTime = time;
        mRandom = random;
        mMinErrorDelay = minErrorDelay;
        mMaxErrorDelay = maxErrorDelay;
        mInitialJitter = initialJitter;
    }

    public synchronized void setBackOffDelay() {
        // Only identifiers that have passed through calculateNextSyncTime at least once are backed
        // off here.
        for (String identifier : lastSyncDelayMap.keySet()) {
            setBackOffDelay(identifier);
        }
    }

    public synchronized void setBackOffDelay(String identifier) {
        Integer errorCount = errorCountMap.get(identifier);
        // The base is the last used delay, or the minimum for an identifier that was never
        // calculated.
        long delay = lastSyncDelayMap.containsKey(identifier) ? lastSyncDelayMap.get(identifier) : mMinErrorDelay;
        // The first error after a reset reuses the base delay without growth.
        if (errorCount == null || errorCount == 0) {
            // Initial case, set error count to 1, and set the delay.
            nextSyncDelayMap.put(identifier, delay);
            errorCountMap.put(identifier, 1);
        } else {
            // A delay already at or above the maximum is kept as it is.
            if (delay < mMaxErrorDelay) {
                // The old value was less than the max, multiply it
                delay = (long) ((mRandom.random() * 0.8 + 0.6) * delay + delay);
                if (delay > mMaxErrorDelay) {
                    delay = mMaxErrorDelay;
                }
            }
            nextSyncDelayMap.put(identifier, delay);
            errorCountMap.put(identifier, errorCount + 1);
        }
    }

    public synchronized long calculateNextSyncTime() throws IllegalStateException {
        // Recalculate the next sync times from the pending delays.
        long now = mTime.currentTimeMillis();

        // Only pending delays are re-based on now; other identifiers keep their earlier due times.
        for (Map.Entry<String, Long> entry : nextSyncDelayMap.entrySet()) {
            nextSyncMap.put(entry.getKey(), now + entry.getValue());
        }

        // This throws only if no identifier has been scheduled in any round.
        if (nextSyncMap.isEmpty()) {
            throw new IllegalStateException("Must call at least one setBackOffDelay or setNextSyncDelay prior to calculateNextSyncTime");
        }

        String minChunk = "null";
        long min = Long.MAX_VALUE;

        StringBuilder sb = new StringBuilder("calculateNextSyncTime() --> ");
        for (Map.Entry<String, Long> entry : nextSyncMap.entrySet()) {
            sb.append(entry.getKey()).append(":").append(entry.getValue() - mTime.currentTimeMillis()).append(", ");
            if (entry.getValue() < min) {
                min = entry.getValue();
                minChunk = entry.getKey();
            }
        }
        sb.append(" smallest = ").append(minChunk).append(":").append(min);
        LOGGER.debug(sb.toString());
        // This is reached only when every stored time equals Long.MAX_VALUE, and then 0 is
        // returned.
        if (min == Long.MAX_VALUE) {
            min = 0;
        }

        // Consumed delays become the base for the next back-off and end first-time jitter for
        // these identifiers.
        lastSyncDelayMap.putAll(nextSyncDelayMap);
        nextSyncDelayMap.clear();
        return min;
    }

    public synchronized boolean isTimeToSync(@Nullable String identifier) {
        if (identifier == null) {
            throw new IllegalArgumentException("Can't have null identifier.");
        }
        // An identifier with no scheduled time counts as due.
        return !nextSyncMap.containsKey(identifier) || nextSyncMap.get(identifier) <= mTime.currentTimeMillis();
    }

    public synchronized void setNextSyncDelay(@Nullable String identifier, long delay) {
        if (identifier == null) {
            throw new IllegalArgumentException("Can't have null identifier.");
        } else if (nextSyncDelayMap.get(identifier) == null) {
            throw new IllegalStateException("Must call setBackOffDelay before setNextSyncDelay");
        }
        // Resetting the count makes the next setBackOffDelay reuse the last delay instead of
        // growing it.
        errorCountMap.put(identifier, 0);

        if (delay < 0) {
            delay = 0;
        }
        if (!lastSyncDelayMap.containsKey(identifier)) {
            LOGGER.debug("setNextSyncDelay: first time setting sync delay for " + identifier + ", choosing a random delay between 0 and " + delay);
            // With a jitter of 0.25, a first delay of 60000 becomes 15000.
            delay = (long) (delay * mInitialJitter);
        }
        LOGGER.debug("setNextSyncDelay: " + identifier + " : " + delay);
        nextSyncDelayMap.put(identifier, delay);
    }
}
