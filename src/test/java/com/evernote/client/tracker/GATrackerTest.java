/*
 * Calls the static helpers behind GATracker directly with plain inputs. The tests cover how event
 * dimensions get the data warehouse flag, how a unique event is remembered in shared preferences,
 * how utm parameters are taken from a deep link and how search result counts are bucketed.
 */
package com.evernote.client.tracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.android.tracker.google.GoogleAnalyticsDimension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GATrackerTest {

    @Test
    public void dataWarehouseFlagFollowsTheKindOfEvent() {
        Map<GoogleAnalyticsDimension, String> given =
                Collections.singletonMap(GoogleAnalyticsDimension.DATA_WAREHOUSE_EVENT, "1");
        // With no dimensions given and a data warehouse event, the flag is added with the value
        // "1".
        assertEquals("1", GATracker.eventDimensions(null, true).get(GoogleAnalyticsDimension.DATA_WAREHOUSE_EVENT));
        // For another kind of event the flag is dropped even when the caller passed it in, so the
        // result follows the kind of event, not the input map.
        assertFalse(GATracker.eventDimensions(given, false).containsKey(GoogleAnalyticsDimension.DATA_WAREHOUSE_EVENT));
    }

    @Test
    public void aUniqueEventIsMarkedOnlyOnce() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("ga-test", Context.MODE_PRIVATE);
        // The first call for a triple records it and returns true; the same triple again returns
        // false.
        assertTrue(GATracker.markFirstOccurrence(prefs, "upgrade_basic", "show_TSD", "immediate"));
        assertFalse(GATracker.markFirstOccurrence(prefs, "upgrade_basic", "show_TSD", "immediate"));
        // Changing only the last value makes a new key, so it counts as a first occurrence again.
        assertTrue(GATracker.markFirstOccurrence(prefs, "upgrade_basic", "show_TSD", "suitable"));
    }

    @Test
    public void utmParametersOfADeepLink() {
        // The result has four slots, with campaign first and source second; parameters missing
        // from the link stay null.
        assertArrayEquals(new String[]{"spring", "mail", null, null},
                GATracker.utmParameters("app://open?utm_campaign=spring&utm_source=mail"));
        // A link with no utm parameter at all gives null rather than an array of nulls.
        assertNull(GATracker.utmParameters("app://open?x=1"));
    }

    @Test
    public void searchResultCountsGoInBuckets() {
        // Zero has its own bucket. A count of 5 falls in "2-5", so that upper bound is inclusive,
        // and 101 lands in the open-ended "100+" bucket.
        assertEquals("0", GATracker.searchResultBucket(0));
        assertEquals("2-5", GATracker.searchResultBucket(5));
        assertEquals("100+", GATracker.searchResultBucket(101));
    }
}
