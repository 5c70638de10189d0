/*
 * Rate-limits OEM engine message pulls by keeping a refresh interval in minutes and the time of
 * the last pull, both mirrored into the "OEMEngineClock" preferences file so they survive
 * restarts. The shared instance loads both values once, when it is constructed. allowedToRefresh
 * compares them with the current time, while refreshLastRefreshTime, resetTimeLastRefreshed and
 * setNewRefreshRate update the field and storage together. Every instance method is synchronized
 * on the instance, so reads and writes of the two fields do not interleave.
 */
package com.evernote.engine.oem;

import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.TimeUtils;

public class OEMEngineClock
{

    public static final Logger LOGGER = Logger.getLogger(OEMEngineClock.class);

    // On first OEM engine message pull, set refresh rate to 1 day;
    // can be overridden via setNewRefreshRate.
    public static final int DEFAULT_REFRESH_RATE_MINUTES = 1440;
    /**
     * -1 marks "never pulled"; allowedToRefresh treats it as permission to pull at once.
     */
    public static final long DEFAULT_LAST_REFRESH = -1;

    public static final String FILE_NAME = "OEMEngineClock";
    public static final String REFRESH_RATE = "RefreshRate";
    public static final String LAST_REFRESH = "LastRefresh";

    public static OEMEngineClock sInstance = null;

    public int mRefreshRateMinutes;
    public long mLastRefresh;

    /**
     * Lazily creates one shared instance; synchronized on the class so concurrent first calls
     * create only one.
     */
    public static synchronized OEMEngineClock getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new OEMEngineClock();
        }
        return sInstance;
    }

    public OEMEngineClock()
    {
        // read the persisted data
        mRefreshRateMinutes = Preferences.getIntValue(FILE_NAME, REFRESH_RATE, DEFAULT_REFRESH_RATE_MINUTES);
        mLastRefresh = Preferences.getLongValue(FILE_NAME, LAST_REFRESH, DEFAULT_LAST_REFRESH);
    }

    /**
     * Checks whether the refresh rate has elapsed since the last OEM engine message pull.  Returns true if there
     * has been no pull yet or if Pref.Test.IGNORE_OEM_ENGINE_CLOCK value is true.
     */
    public synchronized boolean allowedToRefresh()
    {
        long timeNow = System.currentTimeMillis();

        // A stored -1, from a fresh install or from resetTimeLastRefreshed, lets the next pull
        // happen without waiting for the interval.
        if (mLastRefresh == DEFAULT_LAST_REFRESH)
        {
            return true;
        }

        if (Pref.Test.IGNORE_OEM_ENGINE_CLOCK.getValue())
        {
            LOGGER.debug("allowedToRefresh - IGNORE_OEM_ENGINE_CLOCK is true; returning true");
            return true;
        }

        LOGGER.debug("allowedToRefresh - minutes elapsed since last refresh = " +
                TimeUtils.getMinutesElapsed(mLastRefresh));
        // The rate is converted from minutes to milliseconds before the comparison; with the
        // 1440-minute default, a pull is allowed again once a full day has passed since
        // mLastRefresh.
        return TimeUtils.hasTimeElapsed(mLastRefresh, TimeUtils.minutesToMillis(mRefreshRateMinutes));
    }

    public synchronized int getCurrentRefreshRate()
    {
        return mRefreshRateMinutes;
    }

    public synchronized void refreshLastRefreshTime()
    {
        long timeNow = System.currentTimeMillis();
        mLastRefresh = timeNow;
        // Written to storage as well as to the field, so an instance created after a restart sees
        // the same time.
        Preferences.writeLong(FILE_NAME, LAST_REFRESH, timeNow);
    }

    public synchronized void resetTimeLastRefreshed(String callingMethod)
    {
        LOGGER.debug("resetTimeLastRefreshed - called from " + callingMethod + "; resetting time last refreshed");
        mLastRefresh = DEFAULT_LAST_REFRESH;
        // Persisting -1 makes the next allowedToRefresh return true, even after a restart.
        Preferences.writeLong(FILE_NAME, LAST_REFRESH, mLastRefresh);
    }

    public synchronized void setNewRefreshRate(int minutesToRefresh)
    {
        // Zero or negative rates are rejected and the previous rate stays in place.
        if (minutesToRefresh < 1)
        {
            LOGGER.warn("setNewRefreshRate - requesting a set below 1 minute; aborting");
            return;
        }
        
        // Abort if refresh rate has not changed
        if (minutesToRefresh == mRefreshRateMinutes)
        {
            LOGGER.debug("setNewRefreshRate - refresh rate has not changed; aborting");
            return;
        }
        
        mRefreshRateMinutes = minutesToRefresh;
        Preferences.writeInt(FILE_NAME, REFRESH_RATE, minutesToRefresh);
    }

}
