/*
 * Bridges the Android sync framework to SyncService: onPerformSync, which
 * AbstractThreadedSyncAdapter runs on its own thread, decides whether to start an automatic sync
 * now, defer it, or wait for a sync already in progress. getDelay derives the deferral from
 * mLastSync, loaded from the LAST_SYNC preference at the start of each onPerformSync, and the
 * user's sync interval. After a sync is started, serviceWait blocks until it finishes, and
 * LAST_SYNC is then updated.
 */
package com.evernote.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.util.ossupport.SyncHelper;

import java.util.Calendar;
import java.util.Random;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    public static final String TAG = "SyncAdapter";
    public static final Logger LOGGER = Logger.getLogger(TAG);

    public static final String STARTED_FROM_ADAPTER = "started_from_adapter";

    public static final String KEY_MANUAL = "manual_sync";

    /**
     * Static and refreshed from LAST_SYNC on each onPerformSync; 0 when never synced, which makes
     * the elapsed time large enough to skip the too-early delay.
     */
    public static long mLastSync;

    public final Context mContext;

    public final AccountManager mAccountManager;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
        mAccountManager = AccountManager.get(context);
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContext = context;
        mAccountManager = AccountManager.get(context);
    }

    /**
     * the default sync framework wants to kick off syncs at the given interval,
     * regardless of we're already syncing we will stick to the syncs we choose and simply
     * ignore the default
     * @param force true if user forced the sync
     * @return number of seconds to wait
     */
    public final long getDelay(boolean force) {
        long delay = 0;
        if (force) {
            return delay;
        }
        Calendar cal = Calendar.getInstance();
        int minutes = cal.get(Calendar.MINUTE);
        final long now = System.currentTimeMillis();

        final long syncWait = Long.parseLong(Preferences.getPreferences(mContext).getString("sync_interval", Preferences.SYNC_INTERVAL_MILLIS_DEFAULT));
        // The minimum gap is the interval minus half the maximum jitter; e.g. an interval of
        // 3,600,000 ms and a jitter of 600,000 ms give 3,300,000 ms.
        final long minIntervalSinceLastSync = syncWait - (SyncHelper.getIntervalMaxJitter(syncWait) / 2);

        final long timeSinceLastSync = now - mLastSync;
        // With that minimum, a last sync 3,000,000 ms ago leaves 300,000 ms, returned as 300
        // seconds; integer division drops any partial second.
        if (timeSinceLastSync < minIntervalSinceLastSync) {
            long waitFor = minIntervalSinceLastSync - timeSinceLastSync;
            LOGGER.info("onPerformSync()::Too Early, delaying until " + waitFor + "ms");
            delay = waitFor / 1000;
        } else if (minutes >= 59 || minutes == 0) {
            // wait a random amount of time b/t 5 and 10 minutes
            delay = 300 + (new Random().nextInt(300));
            // nextInt(300) yields 0 to 299, so the delay is 300 to 599 seconds, applied only at
            // minute 59 or 0 and only when the too-early case did not apply.
            LOGGER.debug("getDelay()::on top of the hour, waiting=" + delay + " seconds");
        }
        return delay;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        mLastSync = Preferences.getPreferences(getContext()).getLong("LAST_SYNC", 0);
        LOGGER.debug("onPerformSync()::entered method");
        if (SyncService.isSyncing()) {
            LOGGER.debug("onPerformSync()::already syncing");
            // Blocks this framework thread until the running sync ends, then returns without
            // starting another sync.
            serviceWait();
            return;
        }
        boolean force = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
        long delay = getDelay(force);
        if (delay > 0) {
            LOGGER.debug("onPerformSync()::waiting to sync until " + delay + " seconds");
            // delayUntil takes the seconds getDelay computed; returning here starts no sync and
            // leaves LAST_SYNC unchanged.
            syncResult.delayUntil = delay;
            return;
        }

        LOGGER.debug("onPerformSync()::starting automatic sync");

        LOGGER.debug("onPerformSync() " + authority);

        SyncService.SyncOptions options = new SyncService.SyncOptions();
        options.syncType = SyncService.SyncType.AUTO;

        // LAST_SYNC is written only when startSync reports a start, and only after waiting for
        // that sync to finish.
        if (SyncService.startSync(Evernote.getEvernoteApplicationContext(), options, "sync adapter," + SyncAdapter.this.getClass().getName())) {
            serviceWait();
            Preferences.getPreferences(getContext()).edit().putLong("LAST_SYNC", System.currentTimeMillis()).apply();
        }
    }

    @Override
    public void onSyncCanceled() {

        GATracker.trackEvent("internal_android_sync", SyncAdapter.class.getSimpleName(), "Canceled", 0);
        SyncService.cancelSync();
    }

    public final void serviceWait() {
        LOGGER.debug("serviceWait()::about to wait");
        SyncService.waitUntilSyncFinished();
        LOGGER.debug("serviceWait()::finished waiting");
    }
}
