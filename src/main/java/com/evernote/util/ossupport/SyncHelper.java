/*
 * Controls background sync through the platform sync-adapter framework for the app's system
 * accounts, driven by user preferences. Static helpers check login and the auto-sync preference
 * before delegating to a lazily created shared instance. That instance finds the system accounts
 * of one fixed type and, for each, toggles syncability, automatic sync and periodic sync. Periodic
 * intervals come from the sync interval preference plus random jitter, and when scheduling fails a
 * sync is started directly instead. An inactivity check compares recent account changes and app
 * launches against a threshold that a split test may override at class load.
 */
package com.evernote.util.ossupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.SplitTesting;
import com.evernote.client.gtm.TestId;
import com.evernote.properties.ReleaseProperties;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.TimeUtils;

import java.util.Iterator;
import java.util.Random;

public class SyncHelper {
    public static final Logger LOGGER = Logger.getLogger("SyncHelper");
    /**
     * Default inactivity window of four days, used when the split-test value is absent or cannot
     * be parsed.
     */
    public static final long INACTIVITY_THRESHOLD = TimeUtils.daysToMillis(4);
    /**
     * Effective threshold, set once by the static initializer; the split-test value is read as a
     * whole number of days.
     */
    public static long sInactivityThreshold = INACTIVITY_THRESHOLD;
    public static SyncHelper sInstance;

    static {
        try {
            String classictInactiveSyncTimeout = SplitTesting.getInstance().getValue(TestId.INACTIVITY_SYNC_TIMEOUT);
            if (!TextUtils.isEmpty(classictInactiveSyncTimeout)) {
                // A non-numeric value throws NumberFormatException, which the catch below handles
                // by restoring the default.
                sInactivityThreshold = TimeUtils.daysToMillis(Integer.parseInt(classictInactiveSyncTimeout));
            }
        } catch (Exception e) {
            LOGGER.error("Error parsing inactivity sync timeout", e);
            sInactivityThreshold = INACTIVITY_THRESHOLD;
        }
    }

    public static void cancelSyncAlarm(Context context) {
        SyncHelper.getInstance().stopAutomaticSync(context);
    }

    public static void cancelSyncAlarm(Context context, AppAccount account) {
        SyncHelper.getInstance().stopAutomaticSync(context, account);
    }

    public static synchronized SyncHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SyncHelper();
        }
        return sInstance;
    }

    /**
     * A one-day interval gets a fixed two-hour window; any other interval gets a third of itself,
     * e.g. 30 minutes (1,800,000 ms) yields 600,000 ms.
     */
    public static int getIntervalMaxJitter(long interval) {
        return interval == TimeUtils.daysToMillis(1) ? TimeUtils.hoursToMillis(2) : (int) (interval / 3);
    }

    /**
     * Returns true if we never want to sync because of inactivity.
     */
    public static boolean isSyncAlarmInactive(Context context) {
        return Preferences.getPreferences(context).getBoolean("AUTO_SYNC_STOPPED_DUE_TO_INACTIVITY", false);
    }

    /**
     * Picks a random offset centred on zero: nextInt gives 0 to max-1, then half of max is
     * subtracted. For one day max is 7,200,000 ms, so the offset lies between -3,600,000 and
     * 3,599,999. A max of zero or less makes nextInt throw, and the offset stays 0.
     */
    public static long jitter(long interval) {
        long jitter = 0;
        try {
            int max = getIntervalMaxJitter(interval);
            int randomJitter = new Random().nextInt(max);
            LOGGER.info("Jitter, max=" + max + "::interval=" + interval + "::jitter=" + randomJitter);
            jitter = (int) (((double) randomJitter) - ((double) max) * 0.5d);
        } catch (IllegalArgumentException e) {
            LOGGER.error("jitter()::interval=" + interval, e);
        }
        return jitter;
    }

    /**
     * Schedule the sync based on the auto sync interval preference.
     * Will only schedule if the user is logged in still and has not disabled auto sync
     * through the application preferences settings.
     */
    public static void scheduleSyncAlarmIfApplicable(Context context) {
        LOGGER.debug("scheduleSyncAlarmIfApplicable()");
        // Scheduling needs both the auto-sync preference and a logged-in account; otherwise only a
        // log line is written.
        if (!SyncHelper.getInstance().hasUserEnabledAutoSync(context) || !Global.accountManager().isLoggedIn()) {
            LOGGER.debug("setSyncAlarm()::not logged in or internal not set");
        } else {
            SyncHelper.getInstance().scheduleSync(context, "scheduleSyncAlarmIfApplicable," + SyncHelper.class.getName());
        }
    }

    /**
     * Start automatic sync based on the auto sync interval preference, if the user is logged in
     * and has not disabled auto sync.
     */
    public static void setSyncAlarm(Context context) {
        LOGGER.debug("setSyncAlarm()");
        if (!SyncHelper.getInstance().hasUserEnabledAutoSync(context) || !Global.accountManager().isLoggedIn()) {
            LOGGER.debug("setSyncAlarm()::not logged in or internal not set");
        } else {
            // Same guard as above, but this path also marks each account syncable and enables
            // automatic sync before scheduling.
            SyncHelper.getInstance().startAutomaticSync(context);
        }
    }

    /**
     * Returns true only when the newest account USN change and the last launch are both older than
     * the threshold and no account has an offline notebook. With four days, a launch five days ago
     * and a change six days ago go on to the notebook check, while a launch three days ago returns
     * false at once.
     */
    public static boolean shouldInactiveSyncAlarm(Context context) {
        long inactivityThreshold = sInactivityThreshold;
        // The test preference shrinks the window to one hour, but only on continuous-integration
        // or development builds.
        if (Pref.Test.SYNC_INACTIVITY_THRESHOLD.getValue()) {
            if (ReleaseProperties.getInstance(context).isContinuousIntegrationBuild() || ReleaseProperties.getInstance(context).isDevelopmentBuild()) {
                LOGGER.debug("isSyncAlarmInactive()::fake inactivity to 1 hr+++++++++++++++++");
                inactivityThreshold = TimeUtils.hoursToMillis(1);
            }
        }
        long now = System.currentTimeMillis();
        long lastUsnChangeMs = 0;
        for (AppAccountInfo account : AppAccountManagerUtil.allAccountInfos()) {
            // An account with no recorded change time is stamped with now, which counts as recent
            // activity and makes this call return false.
            if (account.getUsnChangedTime() == 0) {
                account.setUsnChangedTime(now);
            }
            if (lastUsnChangeMs == 0 || lastUsnChangeMs < account.getUsnChangedTime()) {
                lastUsnChangeMs = account.getUsnChangedTime();
            }
        }
        // When no launch time exists, one is recorded first so that the read below has a value.
        if (!Pref.LAST_LAUNCH_TIME.exists()) {
            Evernote.updateLaunchTime(context);
        }
        long lastLaunchMs = Pref.LAST_LAUNCH_TIME.getValue();
        LOGGER.debug(new StringBuilder("isSyncAlarmInactive()::now=")
                .append(now)
                .append("::USN changed time: ")
                .append(lastUsnChangeMs)
                .append(", Last launch time: ")
                .append(lastLaunchMs)
                .toString());
        // Recent activity on either signal is enough to keep sync active.
        if (now - lastUsnChangeMs <= inactivityThreshold || now - lastLaunchMs <= inactivityThreshold) {
            LOGGER.debug("isSyncAlarmInactive()::false");
            return false;
        }
        Cursor cur = null;
        Iterator iterator = Global.accountManager().getAccounts().iterator();
        boolean hasOfflineNotebooks = false;
        while (iterator.hasNext()) {
            AppAccount account = (AppAccount) iterator.next();
            try {
                // Results are OR-ed across accounts, so any account with a notebook marked offline
                // (offline=1) makes the method return false.
                cur = account.getQueryHelper().query(EvernoteContract.Notebooks.CONTENT_URI, new String[]{"guid"}, "offline=?", new String[]{String.valueOf(1)}, null);
                hasOfflineNotebooks |= cur != null && cur.getCount() > 0;
                if (cur != null) {
                    cur.close();
                }
            } catch (Exception e) {
                // A failed query is logged and counted as having no offline notebooks, and the
                // loop moves on to the next account.
                LOGGER.error("Unable to retrieve offline Notebooks" + e);
                if (cur != null) {
                    cur.close();
                }
            } catch (Throwable th) {
                // Other throwables still close the cursor before being rethrown.
                if (cur != null) {
                    cur.close();
                }
                throw th;
            }
        }
        return !hasOfflineNotebooks;
    }

    /**
     * Writes the same key that hasUserEnabledAutoSync reads; that key defaults to true when
     * absent.
     */
    public void enableUserAutoSync(Context context) {
        Preferences.getPreferences(context).edit().putBoolean("auto_sync", true).apply();
    }

    @NonNull
    public Account[] getAccountsByType(Context context) {
        // Returned on any failure so callers can loop without a null check; the error is also
        // reported.
        Account[] returnValue = new Account[0];
        try {
            return getSystemAccountManager(context).getAccountsByType("com.obnevio.everconnection");
        } catch (Exception e) {
            LOGGER.error("android.accounts.AppAccountManager failed to getAccountsByType()", e);
            SystemUtils.reportException(e);
            return returnValue;
        }
    }

    public final AccountManager getSystemAccountManager(Context context) {
        return AccountManager.get(context);
    }

    /**
     * @return False if the user has explicitly disabled the auto sync setting.
     * True otherwise
     */
    public boolean hasUserEnabledAutoSync(Context context) {
        return Preferences.getPreferences(context).getBoolean("auto_sync", true);
    }

    public boolean isAutoSyncEnabled(Context context) {
        Account[] accounts = getAccountsByType(context);
        // Only the first matching account is consulted; with no accounts the result is false.
        if (accounts.length > 0) {
            boolean doSync = ContentResolver.getSyncAutomatically(accounts[0], "com.obnevio.everconnection.yinxiangprovider");
            LOGGER.info("isAutoSyncEnabled()::GetSyncAuto=" + doSync);
            return doSync;
        }
        return false;
    }

    public boolean isMasterSyncEnabled(Context context) {
        // Reads the device-wide automatic sync switch rather than any per-account setting.
        return ContentResolver.getMasterSyncAutomatically();
    }

    public void requestSync(Context context) {
        Account[] accounts = getAccountsByType(context);
        // An empty extras bundle is passed for each account; with no accounts nothing is
        // requested.
        Bundle bundle = new Bundle();
        for (Account account : accounts) {
            ContentResolver.requestSync(account, "com.obnevio.everconnection.yinxiangprovider", bundle);
        }
    }

    public void scheduleSync(Context context, String cause) {
        long interval = 0;
        long nextSyncTime = 0;
        long jitter = 0;
        final SharedPreferences pref = Preferences.getPreferences(context);
        try {
            // The preference holds milliseconds as a string; an unparsable value makes the method
            // return without scheduling anything.
            String intervalStr = pref.getString("sync_interval", Preferences.SYNC_INTERVAL_MILLIS_DEFAULT);
            interval = Long.parseLong(intervalStr);
            // A zero or negative interval is replaced by the default and written back, so later
            // reads see a valid value.
            if (interval <= 0) {
                interval = Long.parseLong(Preferences.SYNC_INTERVAL_MILLIS_DEFAULT);
                pref.edit().putString("sync_interval", Preferences.SYNC_INTERVAL_MILLIS_DEFAULT).apply();
            }
            jitter = jitter(interval);
        } catch (NumberFormatException e) {
            return;
        }

        try {
            // The platform takes the period in seconds, so the milliseconds are divided by 1000;
            // e.g. 86,400,000 plus 1,000,000 of jitter gives 87,400 seconds.
            nextSyncTime = interval + jitter;
            LOGGER.info("Scheduling for " + (nextSyncTime / 1000) + " seconds");
            Account[] accounts = getAccountsByType(context);
            for (Account account : accounts) {
                ContentResolver.addPeriodicSync(account, "com.obnevio.everconnection.yinxiangprovider", new Bundle(), nextSyncTime / 1000);
            }
        } catch (Exception e) {
            // If the framework rejects the periodic sync, the error is reported and a failure to
            // report is ignored. A sync is then started at once through SyncService with the
            // caller's cause.
            try {
                SystemUtils.reportException(e);
            } catch (Exception ignore) {
            }
            SyncService.startSync(context, null, cause);
        }
    }

    public void setSyncInactive(Context context, boolean inactive) {
        Account[] accounts = getAccountsByType(context);
        for (Account account : accounts) {
            // Syncable flag is 0 when inactive and 1 otherwise.
            ContentResolver.setIsSyncable(account, "com.obnevio.everconnection.yinxiangprovider", !inactive ? 1 : 0);
        }
    }

    public void startAutomaticSync(Context context) {
        Account[] accounts = getAccountsByType(context);
        for (Account account : accounts) {
            ContentResolver.setIsSyncable(account, "com.obnevio.everconnection.yinxiangprovider", 1);
            ContentResolver.setSyncAutomatically(account, "com.obnevio.everconnection.yinxiangprovider", true);
            scheduleSync(context, "startAutomationSync," + getClass().getName());
        }
    }

    public void stopAutomaticSync(Context context) {
        Account[] accounts = getAccountsByType(context);
        for (Account account : accounts) {
            // Only automatic sync is turned off; syncability and any periodic sync registration
            // are left as they are.
            ContentResolver.setSyncAutomatically(account, "com.obnevio.everconnection.yinxiangprovider", false);
        }
    }

    /**
     * Requests a sync through android's sync adapter framework, unless the intent
     * carries sync options of an automatic sync.
     *
     * @param context Context
     * @param result  Intent that may carry the sync options
     */
    public void updateSyncAdapterStatus(Context context, Intent result) {
        // A null intent, or one without the options extra, requests a sync. With the extra
        // present, a missing or non-AUTO options object still requests one, and only options of an
        // automatic sync suppress the request.
        if (result != null) {
            if (result.hasExtra("com.evernote.extra.EXTRA_SYNC_OPTIONS")) {
                SyncService.SyncOptions options = (SyncService.SyncOptions) result.getParcelableExtra("com.evernote.extra.EXTRA_SYNC_OPTIONS");
                if (options == null || options.syncType != SyncService.SyncType.AUTO) {
                    SyncHelper.getInstance().requestSync(context);
                    return;
                }
                return;
            }
        }
        SyncHelper.getInstance().requestSync(context);
    }

    public void stopAutomaticSync(Context context, AppAccount account) {
        // A null account leaves every system account unchanged.
        if (account != null) {
            Account[] accounts = getAccountsByType(context);
            for (Account acct : accounts) {
                // System accounts are matched to the app account by the userId in their user data;
                // a missing or non-numeric value makes parseInt throw, which is logged and that
                // account skipped.
                String uid = getSystemAccountManager(context).getUserData(acct, "userId");
                try {
                    if (Integer.parseInt(uid) == account.getUserId()) {
                        ContentResolver.setSyncAutomatically(acct, "com.obnevio.everconnection.yinxiangprovider", false);
                    }
                } catch (NumberFormatException e) {
                    LOGGER.error("stopAutomaticSync: could not find associated user id on account", e);
                }
            }
        }
    }
}
