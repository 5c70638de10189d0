package com.obnevio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefUtilsTest {

    @Test
    public void userValuesAreClearedAtLogoutButGlobalOnesStay() {
        Context context = ApplicationProvider.getApplicationContext();
        SharedPrefUtils.putList(context, "guids", Arrays.asList("b", "a"));
        SharedPrefUtils.putBoolean(context, "flag", true);
        SharedPrefGlobalUtils.putBoolean(context, "agreed", true);

        assertEquals(List.of("b", "a"), SharedPrefUtils.getList(context, "guids"));
        assertTrue(SharedPrefUtils.getList(context, "none").isEmpty());
        assertEquals("", SharedPrefUtils.getString(context, "none"));

        SharedPrefUtils.clear();
        assertFalse(SharedPrefUtils.getBoolean(context, "flag", false));
        assertTrue(SharedPrefUtils.getList(context, "guids").isEmpty());
        assertTrue(SharedPrefGlobalUtils.getBoolean(context, "agreed", false));
    }
}
