/*
 * Checks that SharedPrefUtils stores per-user values that clear() removes at logout, while values
 * stored through SharedPrefGlobalUtils outlive the clear.
 */
package com.obnevio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evernote.Evernote;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefUtilsTest {

    @Test
    public void userValuesAreClearedAtLogoutButGlobalOnesStay() {
        Context context = RuntimeEnvironment.getApplication();
        // clear() works on the application context, which the app sets at start
        Evernote.setEvernoteApplicationContext(context);
        // The list keeps its insertion order, b then a, rather than being sorted.
        SharedPrefUtils.putList(context, "guids", Arrays.asList("b", "a"));
        SharedPrefUtils.putBoolean(context, "flag", true);
        SharedPrefGlobalUtils.putBoolean(context, "agreed", true);

        assertEquals(List.of("b", "a"), SharedPrefUtils.getList(context, "guids"));
        // A missing list reads as empty and a missing string as an empty string, not null.
        assertTrue(SharedPrefUtils.getList(context, "none").isEmpty());
        assertEquals("", SharedPrefUtils.getString(context, "none"));

        SharedPrefUtils.clear();
        // After clear() the flag falls back to its default of false and the list is empty, but the
        // global agreement flag is still true.
        assertFalse(SharedPrefUtils.getBoolean(context, "flag", false));
        assertTrue(SharedPrefUtils.getList(context, "guids").isEmpty());
        assertTrue(SharedPrefGlobalUtils.getBoolean(context, "agreed", false));
    }
}
