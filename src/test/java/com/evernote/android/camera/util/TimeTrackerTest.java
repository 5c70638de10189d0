/*
 * Checks TimeTracker's counting and averaging with a paused main looper. idleFor moves
 * Robolectric's clock by exactly the given time, so the asserted durations are exact. Single
 * measurements run through startTrack and stopTrack; parallel ones use the id that
 * startTrackRandomId returns.
 */
package com.evernote.android.camera.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

/** Warm-up measurements are skipped and the average covers only counted ones. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TimeTrackerTest {

    @Test
    public void skipsWarmUpAndAverages() {
        TimeTracker tracker = new TimeTracker();
        tracker.setSkipCount(1);
        measure(tracker, 500);
        measure(tracker, 100);
        // With a skip count of 1 the 500 ms run is dropped, leaving 100 and 300 ms: a count of 2
        // and an average of 200.
        measure(tracker, 300);
        assertEquals(2, tracker.getCount());
        assertEquals(200, tracker.getAverageMs());
        assertEquals(300, tracker.getLastTimeMs());

        // a stop without start and a cancelled measurement count nothing
        tracker.stopTrack();
        tracker.startTrack();
        tracker.cancelTrack();
        tracker.stopTrack();
        assertEquals(2, tracker.getCount());
    }

    @Test
    public void parallelMeasurementsById() {
        TimeTracker tracker = new TimeTracker();
        int first = tracker.startTrackRandomId();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int second = tracker.startTrackRandomId();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The first measurement spans both idles, 200 ms, and the second only the last one, 100
        // ms, so the average is 150.
        tracker.stopTrack(first);
        tracker.stopTrack(second);
        assertEquals(2, tracker.getCount());
        assertEquals(150, tracker.getAverageMs());
    }

    private static void measure(TimeTracker tracker, long ms) {
        tracker.startTrack();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        tracker.stopTrack();
    }
}
