/*
 * Schedules foreground syncs for each account while the app is visible, using the sync interval
 * sent by the server. Each account's user id maps to a lazily created ForegroundSyncTracker, which
 * computes the next sync time and the back-off. scheduleNextSync posts a task to the TaskHandler,
 * and when it runs it calls startSync only if the app is still visible. If the sync service
 * refuses to start, the same task is posted again after the minimum error delay. Synchronized
 * methods guard the tracker map that they all share.
 */
package com.evernote.client;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.gtm.DeviceFeatureFilter;
import com.evernote.edam.notestore.ClientSyncRateConfig;
import com.evernote.edam.notestore.SyncState;
import com.evernote.util.Global;
import com.evernote.util.RandomUtil;
import com.evernote.util.TaskHandler;
import com.evernote.util.Time;
import com.evernote.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Schedules foreground syncs per account, based on the sync intervals provided by the server.
 */
public class ForegroundSyncManager {
	public static final String PERSONAL = "Personal";
	public static final String BUSINESS = "Business";
	/**
	 * Id given to every posted sync task.
	 */
	public static final int SYNC = 1;
	public static final Logger LOGGER = Logger.getLogger("ForegroundSyncManager");
	/**
	 * The minimum (3 seconds) and maximum (30 minutes) error delays that each tracker receives.
	 */
	public static final long MIN_ERROR_DELAY = TimeUtils.secondsToMillis(3);
	public static final long MAX_ERROR_DELAY = TimeUtils.minutesToMillis(30);

	public final Context mContext;
	public final RandomUtil mRandom;
	public final TaskHandler mHandler;
	public final Map<Integer, ForegroundSyncTracker> mTrackers = new HashMap<>();
	public final long mMinErrorDelay;
	public final long mMaxErrorDelay;
	/**
	 * Drawn once when the manager is built and given to every tracker it creates.
	 */
	public final double mStartingJitter;
	public final Time mTime;
	public final boolean mInternalBuild;

	public ForegroundSyncManager(TaskHandler handler, Context context, Time time, RandomUtil random) {
		this(handler, context, time, random, MIN_ERROR_DELAY, MAX_ERROR_DELAY);
	}

	public ForegroundSyncManager(TaskHandler handler, Context context, Time time, RandomUtil random, long minErrorDelay, long maxErrorDelay) {
		mInternalBuild = Global.features().isInternalBuild();
		// The application context is kept rather than the caller's context, so the manager does
		// not hold on to the caller's context.
		mContext = context.getApplicationContext();
		mHandler = handler;
		mTime = time;
		mRandom = random;
		mMinErrorDelay = minErrorDelay;
		mMaxErrorDelay = maxErrorDelay;
		mStartingJitter = mRandom.random();
	}

	public synchronized void clear(@NonNull AppAccountInfo account) {
		mTrackers.remove(account.getUserId());
	}

	public long getOverride(String syncType, long interval) {
		// A null type fails here. Any type other than Personal or Business reads the
		// linked-notebook override.
		Objects.requireNonNull(syncType);
		long override;
		switch (syncType) {
			case PERSONAL:
				override = Pref.Test.OVERRIDE_SYNC_INTERVAL_PERSONAL.getValue();
				break;
			case BUSINESS:
				override = Pref.Test.OVERRIDE_SYNC_INTERVAL_BUSINESS.getValue();
				break;
			default:
				override = Pref.Test.OVERRIDE_SYNC_INTERVAL_LINKED.getValue();
				break;
		}
		// Only a positive override replaces the interval. For example, an interval of 70000 with
		// override 0 stays 70000, and with override 5000 it becomes 5000.
		if (override > 0) {
			interval = override;
		}
		return interval;
	}

	public TaskHandler.Task getSyncTask(AppAccount accountInfo) {
		return new TaskHandler.Task<AppAccount>(SYNC, accountInfo) {
			@Override
			public void run() {
				// Visibility is checked when the task runs, not when it is posted. A task with no
				// argument syncs the current account.
				if (Global.visibility().isApplicationVisible()) {
					AppAccount config = isArgSet() ? getArg() : Global.accountManager().getAccount();
					ForegroundSyncManager.this.startSync(config);
				}
			}
		};
	}

	public final synchronized ForegroundSyncTracker getTracker(@NonNull AppAccount account) {
		// Trackers are keyed by user id, so every account object with the same user id shares one
		// tracker.
		if (mTrackers.containsKey(account.getUserId())) {
			return mTrackers.get(account.getUserId());
		} else {
			ForegroundSyncTracker tracker = new ForegroundSyncTracker(mTime, mRandom, mMinErrorDelay, mMaxErrorDelay, mStartingJitter);
			mTrackers.put(account.getUserId(), tracker);
			return tracker;
		}
	}

	public synchronized boolean isTimeToSync(@NonNull AppAccount account, String type) {
		// When the app is hidden, the answer is false and the tracker is not consulted.
		if (!Global.visibility().isApplicationVisible()) {
			if (mInternalBuild) {
				LOGGER.info("isTimeToSync - app not visible");
			}
			return false;
		}
		boolean result = getTracker(account).isTimeToSync(type);
		if (mInternalBuild) {
			LOGGER.debug("isTimeToSync: " + type + " : " + result);
		}
		return result;
	}

	/**
	 * Schedule the next foreground sync for the account, if the feature is enabled and the app is visible.
	 */
	public synchronized void scheduleNextSync(@NonNull AppAccount account) {
		if (!DeviceFeatureFilter.Feature.DYNAMIC_FOREGROUND_SYNC.isEnabled()) {
			LOGGER.info("scheduleNextSync - disabled by tag manager");
			return;
		}
		if (!Global.visibility().isApplicationVisible()) {
			LOGGER.info("scheduleNextSync - app not visible");
			return;
		}

		try {
			ForegroundSyncTracker tracker = getTracker(account);
			long nextSync = tracker.calculateNextSyncTime() - mTime.currentTimeMillis();

			// Never use a time < 0
			nextSync = Math.max(nextSync, 0);

			LOGGER.debug("scheduleNextSync nextSync: " + nextSync);

			sendRequestToHandler(account, nextSync);
		} catch (IllegalStateException e) {
			LOGGER.error("Failed to schedule next sync", e);
		}
	}

	public void sendRequestToHandler(AppAccount account, long nextSync) {
		mHandler.runInMs(getSyncTask(account), nextSync, true);
	}

	public synchronized void setBackOffDelay(@NonNull AppAccount account, String timeStamp) {
		getTracker(account).setBackOffDelay(timeStamp);
	}

	public synchronized void setBackOffDelay(@NonNull AppAccount account) {
		getTracker(account).setBackOffDelay();
	}

	public synchronized void setNextSync(@NonNull AppAccount account, String timeStamp, SyncState state) {
		// Falls back to 70000 ms when the sync state carries no rate config.
		long defaultInterval = 70000;
		ClientSyncRateConfig config = state.getClientSyncRateConfig();
        if (config != null) {
            defaultInterval = config.getSyncStateIntervalMillis();
        }

		// timeStamp is also used as the sync type for the override lookup, so Personal, Business
		// or another type picks which override applies.
		long interval = getOverride(timeStamp, defaultInterval);
		getTracker(account).setNextSyncDelay(timeStamp, interval);
	}

	public synchronized void startSync(AppAccount accountInfo) {
		if (!accountInfo.isValid()) {
			return;
		}

		SyncService.SyncOptions options = new SyncService.SyncOptions(accountInfo, false, SyncService.SyncType.FOREGROUND, false);
		// A refused start is retried after the fixed minimum error delay, not the tracker's
		// back-off.
		if (!SyncService.startSync(mContext, options, "Foreground Sync based on server provided interval" + getClass().getName())) {
			sendRequestToHandler(accountInfo, mMinErrorDelay);
		}
	}
}
