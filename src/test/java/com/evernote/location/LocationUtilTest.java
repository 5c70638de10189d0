/*
 * Checks which of two location fixes LocationUtil.isBetterLocation prefers, by their age, accuracy
 * and provider.
 */
package com.evernote.location;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilTest {

    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void newerOrMoreAccurateFixWins() {
        Location current = fix("gps", 100_000, 20);
        // More than two minutes newer wins even at 500 m against 20 m.
        assertTrue(LocationUtil.isBetterLocation(fix("network", 100_000 + LocationUtil.TWO_MINUTES + 1, 500), current));
        // More than two minutes older loses even at 5 m.
        assertFalse(LocationUtil.isBetterLocation(fix("network", 100_000 - LocationUtil.TWO_MINUTES - 1, 5), current));
        // Ten seconds older but more accurate, 10 m against 20 m, still wins.
        assertTrue(LocationUtil.isBetterLocation(fix("network", 90_000, 10), current));
        // newer but less accurate: only from the same provider, and not by more than 200 m
        assertTrue(LocationUtil.isBetterLocation(fix("gps", 110_000, 50), current));
        assertFalse(LocationUtil.isBetterLocation(fix("network", 110_000, 50), current));
        // 300 m against 20 m is 280 m worse, so even the same provider loses.
        assertFalse(LocationUtil.isBetterLocation(fix("gps", 110_000, 300), current));
    }
}
