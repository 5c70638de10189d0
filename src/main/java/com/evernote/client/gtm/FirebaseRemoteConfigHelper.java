/*
 * Wraps Firebase Remote Config for split tests: initialize binds the shared FirebaseRemoteConfig
 * instance, refresh fetches and activates values on an io thread, and getStringValue and
 * logGroupToAnalytics read them and report group membership. Fetch time, a fetched flag for each
 * version code and event timestamps for each test live in one Preferences file, which
 * isConfigStale, shouldLogEvent and clearLoggedSplitTestEvents read and prune. Every path that
 * touches remote values is gated by canUseRemoteConfig, which as written returns false, so refresh
 * emits true at once, getStringValue returns null and logGroupToAnalytics returns before logging.
 */
package com.evernote.client.gtm;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.gtm.tests.RegAllocationTimeoutTest;
import com.evernote.client.tracker.GATracker;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.TextUtil;
import com.evernote.util.TimeUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;

public class FirebaseRemoteConfigHelper {
    /**
     * Local broadcast action sent after a fetch activates new values.
     */
    public static final String FIREBASE_CONFIGURATION_REFRESHED = "FIREBASE_CONFIGURATION_REFRESHED";

    public static final String FIREBASE_SETTINGS_FILENAME = "FirebaseRemoteConfigFile";
    /**
     * Used as a preference key whose boolean is set only after a successful fetch, so a new
     * version code makes isConfigStale report stale until a fetch succeeds under it.
     */
    public static final String VERSION_CODE_STRING = String.valueOf(808);

    /**
     * Suffix appended to a test id so each test gets its own event-timestamp key in the settings
     * file.
     */
    public static final String ALLOCATION_EVENT_TIMESTAMP_KEY = "_AllocationEventTimeStamp";
    public static final String FIREBASE_LAST_REFRESH_TIME_KEY = "LastFetchTime";
    /**
     * 0 when RegAllocationTimeoutTest reports the control group, otherwise 5000; decided once when
     * the class loads.
     */
    public static final long DELAY_FOR_STALE_LOADING = RegAllocationTimeoutTest.isControlGroup() ? 0L : 5000L;

    public static final Logger LOGGER = Logger.getLogger(FirebaseRemoteConfigHelper.class);
    public static FirebaseRemoteConfigHelper sInstance;

    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    public boolean mInitialized;
    public boolean mErrorOnInitialization;            //Set when initialization threw an exception
    /**
     * Test ids already reported as unset; static and held only in memory, so this guard resets
     * when the process restarts.
     */
    public static Set<String> sUnsetTestIdsSet = new HashSet<>();

    public static FirebaseRemoteConfigHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Stale when no fetch time was ever stored (the -1 default) or this version code's flag is
     * missing, so a fetch completed by an older build still counts as stale.
     */
    public static boolean isConfigStale() {
        boolean isStale = false;
        long lastLoadingTime = Preferences.getLongValue(FIREBASE_SETTINGS_FILENAME, FIREBASE_LAST_REFRESH_TIME_KEY, -1);
        if (lastLoadingTime == -1) {
            isStale = true;
            LOGGER.debug("isConfigStale - no configuration ever fetched");
        } else if (!Preferences.getBooleanValue(FIREBASE_SETTINGS_FILENAME, VERSION_CODE_STRING, false)) {
            isStale = true;
            LOGGER.debug("isConfigStale - no configuration ever fetched for this version code");
        }
        return isStale;
    }

    public static void setEventLoggedTimeStampToNow(String testId) {
        Preferences.writeLong(FIREBASE_SETTINGS_FILENAME, testId + ALLOCATION_EVENT_TIMESTAMP_KEY, System.currentTimeMillis());
    }

    public static boolean shouldLogEvent(@NonNull TestId id) {
        // A missing timestamp reads as 0, meaning never logged.
        long lastEventTimestamp = Preferences.getLongValue(FIREBASE_SETTINGS_FILENAME, id.getId() + ALLOCATION_EVENT_TIMESTAMP_KEY, 0);

        //If sendAnalyticsEventOnlyOnce, return true if timestamp has not been set, otherwise false
        if ((lastEventTimestamp > 0) && id.getBaseTest().sendAnalyticsEventOnlyOnce()) {
            // Tests that send only once stop here after their first logged event, however old it
            // is.
            return false;
        }
        // Otherwise logging is allowed again once 24 hours have passed since the stored timestamp.
        return TimeUtils.hasTimeElapsed(lastEventTimestamp, TimeUtils.hoursToMillis(24));
    }

    public static final boolean DEBUG = Global.features().isUserInternalBuild();

    /**
     * Synchronized and guarded by mInitialized, so concurrent or repeated calls set up at most
     * once.
     */
    public final synchronized void initialize() {
        try {
            LOGGER.debug("initialize - initialization started");

            if (mInitialized) {
                LOGGER.warn("initialize - already initialized so skipping");
                return;
            }

            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            if (Global.features().isDevBuild()) {
                FirebaseRemoteConfigSettings firebaseRemoteConfigSettings =
                        new FirebaseRemoteConfigSettings.Builder()
                                .setDeveloperModeEnabled(true)
                                .build();
                // Developer mode is what lets refresh use its 30-second cache expiration.
                mFirebaseRemoteConfig.setConfigSettings(firebaseRemoteConfigSettings);
            }

            dumpKeyValuePairsToLog("initialize");
            LOGGER.debug("initialize - initialization completed");
        } catch (Exception e) {
            LOGGER.error("initialize - exception thrown initializing: ", e);
            // The finally block still marks initialization done, so a failed initialize is not
            // retried; callers can check mErrorOnInitialization.
            mErrorOnInitialization = true;
        } finally {
            mInitialized = true;
        }
    }

    public Single<Boolean> refresh() {
        return refresh(false);
    }

    //Refresh settings -- emits true right away if remote config can't be used or data usage is blocked
    public Single<Boolean> refresh(boolean forceNetworkRefresh) {
        // Both early exits emit true without fetching, so subscribers treat a skipped refresh like
        // a success.
        if (!canUseRemoteConfig()) {
            return Single.just(true);
        }

        if (SystemUtils.needToBlockDataUsage()) {
            return Single.just(true);
        }

        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) throws Exception {
                LOGGER.debug("refresh - called");
                long cacheExpiration = TimeUtils.hoursToSeconds(12); // 12 hrs in seconds
                // Precedence: a forced refresh uses 0, so cached values count as expired;
                // developer mode uses 30 seconds; otherwise cached values up to 43,200 seconds (12
                // hours) old are accepted.
                if (forceNetworkRefresh) {
                    cacheExpiration = 0;
                } else if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                    LOGGER.debug("refresh - setting cache expiration to aggressively lower value");
                    cacheExpiration = 30; // 30 seconds
                }
                mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        try {
                            LOGGER.debug("refresh/onComplete - fetch task completed");
                            if (task.isSuccessful()) {
                                // Fetched values apply only once activated, and the return value
                                // decides whether the broadcast below is sent.
                                boolean newConfigActivated = mFirebaseRemoteConfig.activateFetched();
                                LOGGER.debug("refresh/onComplete - newConfigActivated = " + newConfigActivated);

                                dumpKeyValuePairsToLog("refresh");

                                // Storing the time and the version-code flag only on success is
                                // what clears the stale state that isConfigStale checks.
                                Preferences.writeLong(FIREBASE_SETTINGS_FILENAME, FIREBASE_LAST_REFRESH_TIME_KEY, System.currentTimeMillis());
                                Preferences.writeBoolean(FIREBASE_SETTINGS_FILENAME, VERSION_CODE_STRING, true);

                                if (newConfigActivated) {
                                    //Inform listeners that configuration has been refreshed
                                    Intent intent = new Intent(FIREBASE_CONFIGURATION_REFRESHED);
                                    LocalBroadcastManager.getInstance(Evernote.getEvernoteApplicationContext()).sendBroadcast(intent);
                                }

                                // Every branch emits onSuccess and never onError, so failures
                                // reach subscribers as false rather than as errors.
                                emitter.onSuccess(true);
                            } else {
                                LOGGER.error("refresh/onComplete - task was unsuccessful " + task.getResult());
                                emitter.onSuccess(false);
                            }
                        } catch (Exception e) {
                            LOGGER.error("refresh/onComplete - exception thrown: ", e);
                            emitter.onSuccess(false);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    public final void dumpKeyValuePairsToLog(@NonNull String calledBy) {
        // Only internal builds log values; the dump runs at initialize and after each successful
        // fetch.
        if (!Global.features().isInternalBuild()) {
            return;
        }

        try {
            // A null prefix asks for all keys.
            Set<String> keys = mFirebaseRemoteConfig.getKeysByPrefix(null);

            if (keys == null || keys.isEmpty()) {
                LOGGER.warn("dumpKeyValuePairsToLog - getKeysByPrefix returned an empty set");
            }

            for (String s : keys) {
                if (s == null) {
                    LOGGER.error("dumpKeyValuePairsToLog/" + calledBy + " - key is null; skipping");
                    continue;
                }

                LOGGER.info("dumpKeyValuePairsToLog/" + calledBy + " - " + s + " -> " + mFirebaseRemoteConfig.getString(s));

            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so logging never breaks initialize or the fetch
            // callback.
            LOGGER.error("dumpKeyValuePairsToLog/" + calledBy + " - exception thrown: ", e);
        }
    }

    public final synchronized boolean canUseRemoteConfig() {
        // Returning false here disables every remote-config path in this class.
        return false;
    }

    public void clearLoggedSplitTestEvents() {
        // Keeps the fetch time and version-code flag and deletes the rest of the file, where the
        // event timestamps for each test are written, so shouldLogEvent afterwards treats each
        // test as never logged.
        Set<String> eventIds = Preferences.getKeysForFile(FIREBASE_SETTINGS_FILENAME);
        eventIds.remove(FIREBASE_LAST_REFRESH_TIME_KEY);
        eventIds.remove(VERSION_CODE_STRING);
        Preferences.deleteValueFromFile(FIREBASE_SETTINGS_FILENAME, eventIds);
    }

    @Nullable
    public String getStringValue(@NonNull TestId testId) {
        if (!canUseRemoteConfig()) {
            return null;
        }

        try {
            // Remote Config keys are the TestId's id string.
            return mFirebaseRemoteConfig.getString(testId.getId());
        } catch (Exception e) {
            LOGGER.error("getStringValue - exception thrown getting value for testId " + testId.name(), e);
            return null;
        }
    }

    public void logGroupToAnalytics(@NonNull TestId id, @Nullable String groupName) {
        String testId = id.getId();        //Extracted for logging and warnings
        if (!canUseRemoteConfig()) {
            return;
        }

        if (TextUtil.isEmpty(testId)) {
            LOGGER.warn("logGroupToAnalytics - called with empty testId parameter; aborting");
            return;
        }

        //If groupName is empty, we are missing this testId and should log SPLIT_TEST_NOT_SET
        if (TextUtil.isEmpty(groupName)) {
            //If we have already logged that we are missing this event, don't log again
            if (sUnsetTestIdsSet.contains(testId)) {
                // Reports an unset test at most once per testId per process, through
                // sUnsetTestIdsSet.
                return;
            }

            // Stays empty if reading the fetch status throws, so the event is still sent with an
            // empty label.
            String lastFetchStatus = "";
            try {
                lastFetchStatus += mFirebaseRemoteConfig.getInfo().getLastFetchStatus();
            } catch (Exception e) {
                LOGGER.error("logGroupToAnalytics - exception thrown getting last fetch status: ", e);
            }

            LOGGER.warn("logGroupToAnalytics - logging unset event with lastFetchStatus = " + lastFetchStatus);
            GATracker.trackEvent("split_test_not_set", testId, lastFetchStatus);
            sUnsetTestIdsSet.add(testId);
            return;
        }

        // Events for set groups are rate-limited by shouldLogEvent, and the timestamp is written
        // only after the event is sent.
        if (shouldLogEvent(id)) {

            String groupAction = id.getSplitTestAction();
            if (DEBUG) {
                LOGGER.debug("logGroupToAnalytics - logging split_test event: (" + groupAction + " , " + groupName + ")");
            }
            GATracker.trackDataWarehouseEvent("split_test", groupAction, groupName);
            setEventLoggedTimeStampToNow(testId);
        }
    }

    public static class SingletonHolder {
        /**
         * Holder-class idiom: the JVM creates the instance during class initialization, which
         * happens on the first getInstance call.
         */
        public static final FirebaseRemoteConfigHelper instance = new FirebaseRemoteConfigHelper();
    }
}
