/*
 * Builds a bare preference with a chosen key and passes it to the debug screen's click handler.
 * The test then checks whether the handler claims the click by returning true.
 */
package com.evernote.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;

import com.evernote.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The debug screen's click handler reports only the two threshold keys as handled. */
@RunWith(RobolectricTestRunner.class)
public class TestPreferenceActionsTest {

    /**
     * Every call builds a fresh preference and a fresh handler, with null as the handler's
     * argument, so no state carries over between clicks.
     */
    private static boolean click(String key) {
        Preference preference = new Preference(RuntimeEnvironment.getApplication());
        preference.setKey(key);
        return new TestPreferenceActions(null).onPreferenceClick(preference);
    }

    @Test
    public void thresholdKeysAreHandledAndOthersPassOn() {
        assertTrue(click(Pref.Test.SYNC_INACTIVITY_THRESHOLD.getKey()));
        assertTrue(click(Pref.Test.HTTP_SLOW.getKey()));
        // A key with no action, and a preference without a key, fall through to false.
        assertFalse(click("create_snote_linked"));
        // setKey(null) leaves the preference without a key, and the handler must return false for
        // it rather than throw.
        assertFalse(click(null));
    }
}
