/*
 * Checks that getAdvertisedDeviceLimit, with nothing cached in memory, reads the account limits
 * from the JSON stored in shared preferences.
 */
package com.evernote;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evernote.edam.type.AccountLimits;
import com.evernote.edam.type.ServiceLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Account limits cached on disk are served after a cold start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesTest {

    @Test
    public void theAdvertisedDeviceLimitIsReadFromTheLimitsOnDisk() {
        Application context = RuntimeEnvironment.getApplication();
        AccountLimits limits = new AccountLimits();
        limits.setUserAdvertisedDeviceLimit(3);
        // commit writes synchronously, so the read below sees the limits with the device limit 3.
        Preferences.CachedPreference.getSharedPreferences(context).edit().putString(Preferences.CachedPreference.PRO_ACCOUNT_LIMITS,
                Preferences.CachedPreference.accountLimitsToJSON(limits).toString()).commit();
        // as after a cold start: nothing cached in memory yet
        Preferences.CachedPreference.accountLimitsMap = null;
        try {
            // 3 can only come from the stored JSON, since the in-memory map was cleared.
            assertEquals(3, Preferences.CachedPreference.getAdvertisedDeviceLimit(context, ServiceLevel.PRO));
        } finally {
            // Cleared again so the loaded map does not leak into other tests.
            Preferences.CachedPreference.accountLimitsMap = null;
        }
    }
}
