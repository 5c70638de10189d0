/*
 * Assigns the user to split-test buckets and serves test values from a Google Tag Manager
 * container whose values are kept in LocalContainer. onApplicationStart fills mStorage on a loader
 * thread, from disk or the bundled default container, and then releases mFirstLoadLatch. Both
 * getValue and fetchFromServer wait on that latch before they read or refresh. Server fetches,
 * background updates and login changes replace the ContainerHolder under the instance lock, and
 * they copy a container into mStorage only when its min-app-version check passes. Refreshes and
 * analytics dispatches share one worker thread, and the data layer carries account, device and
 * bucket values to Tag Manager.
 */
package com.evernote.client.gtm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.location.LocationUtil;
import com.evernote.properties.ReleaseProperties;
import com.evernote.util.AccessibilityUtil;
import com.evernote.util.ChinaUtils;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.TimeUtils;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.obnevio.everconnection.R;
import com.obnevio.privacy.PrivacyUtil;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SplitTesting {
    public static final Logger LOGGER = Logger.getLogger(SplitTesting.class);
    /**
     * Key in SPLIT_TESTING_PREFS that holds the wall-clock time of the last background update.
     * onBackgroundUpdate reads it with a default of 0, so the first call is never held back by the
     * interval.
     */
    public static final String PREF_KEY_LAST_REFRESH_MS = "0";
    /**
     * 12 hours: 1000*60*60*12 = 43,200,000 ms, the minimum gap between unforced background
     * updates; the int product fits without overflow before widening to long.
     */
    public static final long DEFAULT_REFRESH_INTERVAL_MS = 1000 * 60 * 60 * 12;
    /**
     * 15 days = 1,296,000,000 ms, still below Integer.MAX_VALUE, so the int multiplication does
     * not overflow. Unforced updates stop once the last launch is older than this.
     */
    public static final long STOP_REFRESH_THRESHOLD_MS = 1000 * 60 * 60 * 24 * 15;
    public static final boolean DEBUG = false;
    /**
     * Bucket ids are hash % 100, so they always fall in 0..99.
     */
    public static final int TOTAL_BUCKETS = 100;

    public static final String CONTAINER_ID_RELEASE = "YOUR_GTM_RELEASE_CONTAINER_ID";

    public static final String CONTAINER_ID_QA = "YOUR_GTM_QA_CONTAINER_ID";
    /**
     * Passed with TimeUnit.SECONDS to fetchFromServer by background updates, refresh and
     * switchContainer.
     */
    public static final long BACKGROUND_UPDATE_TIMEOUT = 30; // seconds
    /**
     * Private preferences file shared by the cached per-test hashes and the last-refresh
     * timestamp.
     */
    public static final String SPLIT_TESTING_PREFS = "split_testing_debug_prefs";
    /**
     * Modes for mTestFakeValues: DONT_TEST reads real values, RETURN_NULL makes getValue return
     * null, and RETURN_TRASH makes it return a fresh GUID.
     */
    public static final int DONT_TEST = 0;
    public static final int RETURN_NULL = 1;
    public static final int RETURN_TRASH = 2;
    /**
     * Seconds to wait in onBootstrap and in the fallback fetch of updateWithNewDataLayer.
     */
    public static final long SHORT_TIMEOUT = 2;
    /**
     * Created lazily by getInternalInstance under the class lock.
     */
    public static SplitTesting sSplitTestingInstance;
    /**
     * Last value handed out for each entry key. getValue uses it only to decide whether to log a
     * changed value, and it writes the map from whatever thread calls it.
     */
    public Map<String, String> mPreviouslyReturnedValues = new HashMap<>();
    /**
     * Count of one. The first of these releases it: the loader thread's finally, the 3-second
     * timer, the blocked-data branch, or an error in onApplicationStart. Once it reaches zero,
     * later awaits return at once.
     */
    public CountDownLatch mFirstLoadLatch;
    // single worker thread for container refreshes and analytics hit dispatches
    public ExecutorService mWorkerExecutor;
    // Used to defer loading values from the container w/o a lot of callbacks and
    // latches in the app startup code
    public volatile boolean mOnApplicationStartCalled;
    public int mTestFakeValues = DONT_TEST;
    public Context mContext;
    /**
     * Volatile, so reads on other threads see a holder or store set under the lock.
     * mContainerHolder is assigned only inside synchronized(this) blocks.
     */
    public volatile LocalContainer mStorage;
    public volatile ContainerHolder mContainerHolder;

    /**
     * Nothing loads here. mOnApplicationStartCalled stays false until onApplicationStart runs, so
     * getValue does not block on the fresh latch before then.
     */
    public SplitTesting(Context ctx) {
        mContext = ctx;
        mStorage = LocalContainer.getInstance();
        mFirstLoadLatch = new CountDownLatch(1);
        mWorkerExecutor = Executors.newSingleThreadExecutor();
        mOnApplicationStartCalled = false;
    }

    /**
     * True when either ChinaUtils check holds. In that case fetchFromServer does nothing and
     * loadDefaultContainer reads only the bundled resource.
     */
    public static boolean disableAccessToGTMServer() {
        return ChinaUtils.hasChinaProfile() || ChinaUtils.isKnownChinaDevice();
    }

    /**
     * Reduces the cached hash to 0..99. Example: a hash of 4660 gives bucket 60. With no account
     * info the hash is 0, so the bucket is 0.
     */
    public static int getBucketIdForTest(Context context, String testId, boolean useVersionCodeInHash) {
        return (int) (getHashForTestId(context, testId, useVersionCodeInHash) % TOTAL_BUCKETS);
    }

    /**
     * Returns a non-negative hash for each user and test, computed once and then served from
     * SPLIT_TESTING_PREFS.
     */
    public static long getHashForTestId(Context context, String testId, boolean useVersionCodeInHash) {

        final AppAccountInfo accountInfo = Global.defaultAccount().info();
        if (accountInfo == null) {
            LOGGER.warn("getHashForTestId - accountInfo is null; returning 0");
            return 0;
        }
        String userIdTestId;
        // The cache key is userId_testId, with _808 appended when useVersionCodeInHash is set, so
        // the two variants of one test are cached separately.
        final SharedPreferences prefs = context.getSharedPreferences(SPLIT_TESTING_PREFS, Context.MODE_PRIVATE);
        userIdTestId = Integer.toString(accountInfo.getUserId()) + "_" + testId;

        if (useVersionCodeInHash) {
            userIdTestId = userIdTestId + "_808";
        }
        // -1 marks a missing entry. A stored hash is never -1, because Math.abs leaves it
        // non-negative.
        if (prefs.getLong(userIdTestId, -1L) != -1L) {
            return prefs.getLong(userIdTestId, -1L);
        }

        byte[] bytes;
        bytes = null;
        try {
            // MD5 of the user id concatenated with the test id, plus 808 when requested. Unlike
            // the cache key, no underscores separate the parts.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            if (useVersionCodeInHash) {
                md.update((accountInfo.getUserId() + testId + "808").getBytes());
            } else {
                md.update((accountInfo.getUserId() + testId).getBytes());
            }
            bytes = md.digest();
            // Only the last two digest bytes are used. Java bytes are signed, so the sum spans
            // -32896..32639 before Math.abs. Example: 0x12 and 0x34 give 18*256+52 = 4660, while
            // 0xFF and 0xFF give -256-1 = -257, which becomes 257.
            long hash = (bytes[bytes.length - 2] << 8) + bytes[bytes.length - 1];
            hash = Math.abs(hash);
            // apply() writes asynchronously. The hash is returned at once, and later calls read it
            // from the cache.
            prefs.edit().putLong(userIdTestId, hash).apply();
            return hash;
        } catch (Exception e) {
            LOGGER.error("getHashForTestId - exception thrown: ", e);
        }
        LOGGER.warn("getHashForTestId - reached end of method. This should not happen! Returning 0.");
        return 0L;
    }

    /**
     * Delegates to Global.splitTest(); the synchronized modifier only holds the class lock around
     * that call.
     */
    public static synchronized SplitTesting getInstance() {
        return Global.splitTest();
    }

    /**
     * Builds the instance with the application context on first use; the class lock stops two
     * threads from each creating one.
     */
    public static synchronized SplitTesting getInternalInstance() {
        if (sSplitTestingInstance == null) {
            sSplitTestingInstance = new SplitTesting(Evernote.getEvernoteApplicationContext());
        }
        return sSplitTestingInstance;
    }

    /**
     * Helper for getting the user id. Its used to pull from shared preferences whether the user id has been overriden.
     */
    public static int getUserId(AppAccountInfo account) {
        // Sentinel for an unset override; any other parsed value replaces the account's id.
        final int DEFAULT_ONBOARDING_OVERRIDE_USER_ID = -1;
        // A null account yields user id 0.
        int userId = 0;
        if (account != null) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(Evernote.getEvernoteApplicationContext());
            userId = account.getUserId();
            String overrideUserId = Pref.Test.ONBOARDING_OVERRIDE_USER_ID.getValue();

            // A non-numeric override is logged and ignored, leaving the account's own id in place.
            if (overrideUserId != null) {
                try {
                    int overriddenUserId = Integer.parseInt(Pref.Test.ONBOARDING_OVERRIDE_USER_ID.getValue());
                    if (overriddenUserId != DEFAULT_ONBOARDING_OVERRIDE_USER_ID) {
                        userId = overriddenUserId;
                        LOGGER.info("ABTesting user id has been overridden");
                    }
                } catch (Throwable e) {
                    LOGGER.error("Couldn't parse override userid for ABTesting", e);
                }
            }
        }
        return userId;
    }

    /**
     * Test hook: from now on getValue returns null for every test.
     */
    public void alwaysReturnNull() {
        mTestFakeValues = RETURN_NULL;
    }

    /**
     * Test hook: from now on getValue returns a new GUID on each call.
     */
    public void alwaysReturnRandomValue() {
        mTestFakeValues = RETURN_TRASH;
    }

    /**
     * Logs the stored entries through LocalContainer.dump when storage exists.
     */
    public void dumpLocalContainer() {
        if (mStorage != null) {
            mStorage.dump();
        }
    }

    /**
     * Blocks until the first load latch is released. The latch is counted down only along
     * onApplicationStart's paths, so onApplicationStart must have run first.
     */
    public final void fetchFromServer(long timeout, TimeUnit units) {
        if (SplitTesting.disableAccessToGTMServer()) {
            LOGGER.debug("won't fetchFromServer() since access is disabled");
        } else {
            LOGGER.debug("fetchFromServer()");
            try {
                mFirstLoadLatch.await();
                LOGGER.debug("fetchFromServer(): entering synchronized block");
                // Holder checks and replacement run under the instance lock, which
                // loadDefaultContainer, pushDataLayerValues, switchContainer and
                // updateWithNewDataLayer also take.
                synchronized (this) {
                    LOGGER.debug("fetchFromServer(): entered synchronized block");
                    // With no usable holder, it loads one that prefers the server copy over the
                    // bundled resource. It keeps the holder only if the load succeeded and the
                    // version check passes, then stores the container only if a refresh finishes
                    // in time.
                    if (mContainerHolder == null || mContainerHolder.getContainer() == null) {
                        LOGGER.debug("\tcontainer holder not available, getting one from tag manager...");
                        PendingResult<ContainerHolder> pending = TagManager.getInstance(mContext).loadContainerPreferNonDefault(getContainerId(), R.raw.gtm_default_container);
                        ContainerHolder container = pending.await(timeout, units);
                        Container c = container.getContainer();
                        if (container.getStatus().isSuccess() && containerIsForThisAppVersion(c)) {
                            mContainerHolder = container;
                            if (refreshWithTimeout(mContainerHolder, timeout, units)) {
                                // Stores c, the container read from the holder before the refresh
                                // ran.
                                mStorage.update(c);
                            }
                        }
                    } else {
                        LOGGER.debug("\tcontainer holder available, refreshing ... ");
                        // With an existing holder, it refreshes first and reads the container only
                        // after a refresh that finished in time.
                        if (refreshWithTimeout(mContainerHolder, timeout, units)) {
                            LOGGER.debug("\t... success!");
                            Container container = mContainerHolder.getContainer();
                            if (container == null) {
                                // A null container after a successful refresh is reported, and the
                                // stored values stay as they were.
                                SystemUtils.reportException(new Exception("possible GTM throttling?"));
                            } else if (containerIsForThisAppVersion(container)) {
                                mStorage.update(container);
                            }
                        } else {
                            LOGGER.debug("\t... failed");
                        }
                    }
                }
            } catch (Throwable t) {
                SystemUtils.reportException(t);
                LOGGER.error("error", t);
            } finally {
                LOGGER.debug("fetchFromServer(): end synchronized block");
            }
        }
    }

    /**
     * Waits for the first load and records the access, as getValue does.
     */
    public boolean getBooleanValue(TestId test) {
        return getBooleanValue(test, true /* waitForLoad */, true);
    }

    public boolean getBooleanValue(TestId test, boolean waitForLoad) {
        return getBooleanValue(test, waitForLoad, true);
    }

    /**
     * A non-null USE_DIFFERENT_TAG_MANAGER preference overrides the build-based choice;
     * switchContainer writes that preference.
     */
    public final String getContainerId() {
        if (Pref.Test.USE_DIFFERENT_TAG_MANAGER.getValue() != null) {
            return Pref.Test.USE_DIFFERENT_TAG_MANAGER.getValue();
        } else {
            return Global.features().isPublicBuild() ? CONTAINER_ID_RELEASE : CONTAINER_ID_QA;
        }
    }

    /**
     * Business accounts report business whatever their service level, and a null or unmatched
     * level reports basic. The account must be non-null.
     */
    public final String getTierMacroValue(AppAccountInfo account) {
        if (account.isUserBusiness()) {
            return "business";
        }
        ServiceLevel serviceLevel = account.getServiceLevel();
        if (serviceLevel == null) {
            return "basic";
        }
        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            return "plus";
        }
        if (serviceLevel.equals(ServiceLevel.PREMIUM)) {
            return "premium";
        }
        if (serviceLevel.equals(ServiceLevel.PRO)) {
            return "pro";
        }
        return "basic";
    }

    public String getValue(TestId testId) {
        return getValue(testId, true);
    }

    public String getValue(TestId testId, boolean waitForLoad) {
        return getValue(testId, waitForLoad, true);
    }

    /**
     * Reads min-app-version and accepts the container when 808 is at least that value: a minimum
     * of 800 passes and 900 fails. A null container or a failed read gives false.
     */
    public final boolean containerIsForThisAppVersion(Container container) {
        if (container == null) {
            return false;
        }

        boolean isCurrentContainerForThisApp = false;
        try {
            int minVersion = (int) container.getLong("min-app-version");
            isCurrentContainerForThisApp = 808 >= minVersion;
            LOGGER.debug("container version is " + minVersion);
            LOGGER.debug("container is for this app version? " + isCurrentContainerForThisApp);
        } catch (Exception e) {
            SystemUtils.reportException(e);
            return false;
        }
        return isCurrentContainerForThisApp;
    }

    /**
     * Loads only when no holder is set yet, so a holder from an earlier load is never replaced by
     * the bundled defaults.
     */
    public void loadDefaultContainer() throws Exception {
        try {
            LOGGER.debug("loadDefaultContainer(): entering synchronized block");
            synchronized (this) {
                LOGGER.debug("loadDefaultContainer(): entered synchronized block");
                if (mContainerHolder == null) {
                    TagManager mgr = TagManager.getInstance(mContext);
                    // we can either call 1) loadContainerPreferNonDefault if we want to check the server
                    // or 2) loadContainerDefaultOnly if we want to skip the server request and just
                    // load the raw resource file
                    PendingResult<ContainerHolder> pending = disableAccessToGTMServer() ?
                            mgr.loadContainerDefaultOnly(getContainerId(), R.raw.gtm_default_container) :
                            mgr.loadContainerPreferNonDefault(getContainerId(), R.raw.gtm_default_container);

                    ContainerHolder containerHolder = pending.await(0, TimeUnit.SECONDS);
                    Container container = containerHolder.getContainer();
                    // All three conditions must hold, including isDefault(), so a server copy
                    // returned by loadContainerPreferNonDefault is not kept here.
                    if (containerHolder.getStatus().isSuccess() && containerIsForThisAppVersion(container) && container.isDefault()) {
                        mContainerHolder = containerHolder;
                        mStorage.update(mContainerHolder.getContainer());
                    } else {
                        LOGGER.debug("\tfailed to load default container!");
                    }
                } else {
                    LOGGER.debug("\tcontainer holder is already instantiated, not loading default container");
                }
            }
        } finally {
            LOGGER.debug("loadDefaultContainer(): done. exit synchronized block");
        }
    }

    /**
     * Asynchronously requests split testing data. The call returns immediately, and the splits are
     * requested on a background thread. Subsequent calls return most recent requested values.
     *
     * @param isUpgrade if the application was upgraded recently
     */
    public void onApplicationStart(final boolean isUpgrade) {
        try {
            // Set first, so getValue calls made from now on wait on the latch.
            mOnApplicationStartCalled = true;
            LOGGER.debug("onApplicationStart()");
            // With data usage blocked nothing loads. The latch is released at once, so waiting
            // readers go on to whatever mStorage holds.
            if (SystemUtils.needToBlockDataUsage()) {
                LOGGER.debug("onApplicationStart() -- usage blocked, latch down");
                mFirstLoadLatch.countDown();
            } else {
                Thread loadSavedValuesThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            LOGGER.debug("onApplicationStart() -- loader thread");
                            pushDataLayerValues(Global.defaultAccount());

                            // After an upgrade, values saved on disk are dropped and refilled from
                            // the default container. Otherwise the disk copy is used, and the
                            // default container only when nothing was saved.
                            if (isUpgrade) {
                                LOGGER.debug("\tis app upgrade, clearing saved values and loading from default container");
                                mStorage.clearDisk();
                                loadDefaultContainer();
                            } else {
                                LOGGER.debug("\tloading saved values from internal storage");
                                boolean savedValuesLoaded = mStorage.loadFromDisk();
                                if (!savedValuesLoaded) {
                                    LOGGER.debug("\tno saved values, loading from default container");
                                    loadDefaultContainer();
                                } else {
                                    LOGGER.debug("\tloaded saved values from internal storage");
                                }
                            }
                        } catch (Throwable t) {
                            SystemUtils.reportException(t);
                        } finally {
                            LOGGER.debug("onApplicationStart() -- loader thread, latch down");
                            // Released in finally, so the latch opens even when loading throws.
                            mFirstLoadLatch.countDown();
                        }
                    }
                };
                loadSavedValuesThread.start();

                // Safety timer that releases the latch after 3 seconds even if the loader is still
                // running, so readers wait at most about that long after start.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        LOGGER.debug("onApplicationStart() -- timer, latch down");
                        mFirstLoadLatch.countDown();
                    }
                }, 3000L);
            }
        } catch (Throwable t) {
            // An error while starting still releases the latch, so readers are not left waiting.
            SystemUtils.reportException(t);
            LOGGER.debug("onApplicationStart() -- error, latch down");
            mFirstLoadLatch.countDown();
        }
    }

    /**
     * Unforced calls are dropped when the last launch is over 15 days old, when under 12 hours
     * have passed since the last update, or when a session is active. force skips all three
     * checks.
     */
    public void onBackgroundUpdate(boolean force) {
        // check last time refresh
        SharedPreferences sharedPref = mContext.getSharedPreferences(SPLIT_TESTING_PREFS, Context.MODE_PRIVATE);

        if (!force) {

            // don't refresh container while not used for a long time
            final SharedPreferences prefs = Preferences.getPreferences(mContext);
            // A missing last_launch_time defaults to now, so the staleness check passes.
            long lastLaunchTime = prefs.getLong("last_launch_time", System.currentTimeMillis());
            if (System.currentTimeMillis() - lastLaunchTime > STOP_REFRESH_THRESHOLD_MS) {
                LOGGER.debug("background update ignored -- user hasn't used the app for over 15 days");
                return;
            }

            long lastRefreshTime = sharedPref.getLong(PREF_KEY_LAST_REFRESH_MS, 0);
            // Example: after an update at 08:00, a call at 14:00 is ignored, and one at 20:00 or
            // later goes through.
            if (System.currentTimeMillis() < lastRefreshTime + DEFAULT_REFRESH_INTERVAL_MS) {
                LOGGER.debug("background update ignored -- hasn't been 12 hours yet.");
                return;
            }
        }

        if (!force && GATracker.inSession()) {
            LOGGER.debug("background update ignored -- user is in session");
        } else {
            LOGGER.debug("background update -- fetch new container values from server");
            fetchFromServer(BACKGROUND_UPDATE_TIMEOUT, TimeUnit.SECONDS);
        }
        // Written whenever the time checks pass, even when an active session skipped the fetch, so
        // the next attempt waits another 12 hours. commit() writes synchronously.
        sharedPref.edit().putLong(PREF_KEY_LAST_REFRESH_MS, System.currentTimeMillis()).commit();
    }

    public void onBootstrap() {
        LOGGER.debug("onBootstrap()");
        // Short 2-second fetch used at bootstrap.
        fetchFromServer(SHORT_TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * Called if a user has logged in or out to refresh the container with server side values for this user.
     */
    public void onUserLogin() {
        // update the container
        pushDataLayerValues(Global.defaultAccount());
        // Copies the held container into storage after the new data layer values are pushed.
        updateWithNewDataLayer();
    }

    public void onUserLogout() {
        // update the container
        pushDataLayerValues(null);
        updateWithNewDataLayer();
    }

    /**
     * Pushes account, device and app values plus the test buckets to the GTM data layer.
     */
    public void pushDataLayerValues(@Nullable AppAccount account) {
        try {
            // A logged-out user is pushed with the literal id logged-out.
            String userId = "logged-out";
            if (account != null) {
                userId = String.valueOf(SplitTesting.getUserId(account.info()));
            }
            if (!TextUtils.isEmpty(userId)) {
                userId.substring(userId.length() - 1, userId.length());
            }
            LOGGER.debug("pushDataLayerValues - entering synchronized block");
            // The pushes run under the instance lock, so they do not interleave with container
            // loads, fetches or container switches.
            synchronized (this) {
                LOGGER.debug("pushDataLayerValues - entered synchronized block");
                DataLayer dataLayer = TagManager.getInstance(mContext).getDataLayer();
                if (account != null) {
                    AppAccountInfo accountInfo = account.info();
                    dataLayer.push("evernote_service", accountInfo.isChinaProfile() ? "obnevio" : "evernote");
                    dataLayer.push("tier", SplitTesting.this.getTierMacroValue(accountInfo));
                    // Account age in whole days by integer division: an account created 10.5 days
                    // ago pushes 10.
                    dataLayer.push("user_age", (System.currentTimeMillis() - accountInfo.getAccountCreatedDate()) / TimeUtils.daysToMillis(1));
                }
                Context context = Evernote.getEvernoteApplicationContext();

                dataLayer.push("global_user_id", userId);
                dataLayer.push("tablet", TabletUtil.isTablet());

                // device info
                dataLayer.push("model", Build.MODEL);
                dataLayer.push("manufacturer", Build.MANUFACTURER);
                dataLayer.push("brand", Build.BRAND);
                dataLayer.push("product", Build.PRODUCT);
                dataLayer.push("device", Build.DEVICE);

                // app info
                dataLayer.push("locale", Locale.getDefault().toString());
                dataLayer.push("keyboard", KeyboardUtil.getIme());
                dataLayer.push("country", LocationUtil.getBestKnownCountry(context));
                dataLayer.push("accessibility", AccessibilityUtil.numberOfEnabledAccessibilityServices(context));
                dataLayer.push("sdk_int", Build.VERSION.SDK_INT);
                ReleaseProperties releaseProperties = ReleaseProperties.getInstance(context);
                dataLayer.push("build_type", releaseProperties.getProperty(ReleaseProperties.Property.BUILD_TYPE));
                dataLayer.push("referral", releaseProperties.getReferralCode());
                // push the bucket of each v2 test, keyed by its test id

                for (TestId t : TestId.values()) {
                    if (t.isV2Test()) {
                        String testId = t.toString();
                        boolean useVersionCodeInHash = t.useVersionCodeInBucketCalculation();
                        dataLayer.push(testId, getBucketIdForTest(mContext, testId, useVersionCodeInHash));
                    }
                }

                // Session figures come from the default account, not from the account argument.
                pushSessionInformation(dataLayer);
            }
        } catch (Throwable t) {
            // A failure is reported and the remaining pushes are skipped; values pushed before the
            // failure stay in the data layer.
            SystemUtils.reportException(t);
        } finally {
            LOGGER.debug("pushDataLayerValues - exit synchronized block");
        }
    }

    /**
     * Pushes four statistics from the default account's session tracker, fetching the tracker
     * again for each one.
     */
    public void pushSessionInformation(DataLayer dataLayer) {
        dataLayer.push("num_days_active", Global.defaultAccount().sessionTracker().getNumberOfDaysOfActivity());
        dataLayer.push("active_time_of_day", Global.defaultAccount().sessionTracker().getMostActiveTimeOfDay());
        dataLayer.push("num_sessions", Global.defaultAccount().sessionTracker().getNumberOfSessions());
        dataLayer.push("most_active_day_of_week", Global.defaultAccount().sessionTracker().getMostActiveDayOfWeek());
    }

    /**
     * Runs refresh() on the single worker thread and waits up to the timeout. It returns true only
     * if the task finished in time. A timed-out refresh keeps running on the worker, and later
     * tasks queue behind it.
     */
    public final boolean refreshWithTimeout(final ContainerHolder container, long timeout, TimeUnit unit) {
        LOGGER.debug("refreshing container ...");
        boolean success;
        final CountDownLatch latch = new CountDownLatch(1);
        mWorkerExecutor.submit(new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("... calling refresh ... ");
                try {
                    if (container != null) {
                        container.refresh();
                    }
                } catch (Throwable t) {
                    // Refresh errors are reported, and the finally still counts the latch down, so
                    // the caller's wait ends with success.
                    SystemUtils.reportException(t);
                    LOGGER.error("error", t);
                } finally {
                    try {
                        latch.countDown();
                    } catch (Throwable t) {
                        // ignored
                    }
                }
            }
        });

        try {
            success = latch.await(timeout, unit);
        } catch (InterruptedException e) {
            // An interrupted wait counts as failure.
            success = false;
        }
        if (success) {
            Container c = container.getContainer();
            if (c != null) {
                c.zzmn();
                container.getContainer().getContainerId();
            } else {
                LOGGER.debug("... success? " + success + " container is null");
            }
        } else {
            LOGGER.debug("... failed, wait timed out (probably hit the TagManager deadlock");
        }
        return success;
    }

    /**
     * For developer use only. Fetches the container from the server again, off the calling thread.
     */
    public void refresh() {
        // Runs the 30-second fetch on a new thread, so the caller does not block on the latch or
        // the network.
        new Thread(() -> fetchFromServer(BACKGROUND_UPDATE_TIMEOUT, TimeUnit.SECONDS)).start();
    }

    /**
     * For developer use only. Switches between the QA and production containers.
     */
    public void switchContainer(int index) {
        // Public builds never switch. Other builds release the current holder, so the next fetch
        // loads the chosen container.
        if (Global.features().isPublicBuild()) {
            LOGGER.debug("switchContainer(): this is a public build, lets not switch containers");
        } else {
            String containerId;
            synchronized (this) {
                if (mContainerHolder != null) {
                    mContainerHolder.release();
                }
                mContainerHolder = null;
                // Index 0 picks the release container id; any other index picks the QA id.
                containerId = index == 0 ? CONTAINER_ID_RELEASE : CONTAINER_ID_QA;
            }
            // Saved before fetching, so getContainerId returns the new id when fetchFromServer
            // loads a holder.
            Pref.Test.USE_DIFFERENT_TAG_MANAGER.setValueImmediate(containerId);
            fetchFromServer(BACKGROUND_UPDATE_TIMEOUT, TimeUnit.SECONDS);
        }
    }

    /**
     * Track that a user has seen the test id being run for use in data analysis.
     *
     * @param testId Test in question.
     */
    public void trackEntryAccessToAnalytics(@NonNull TestId testId) {
        try {
            // Delegates to LocalContainer by the test's string id; exceptions are only logged.
            mStorage.trackEntryAccessToAnalytics(testId.toString());
        } catch (Exception e) {
            LOGGER.error("trackEntryAccessToAnalytics - exception thrown: ", e);
        }
    }

    /**
     * Copies the held container into storage, as after a data-layer push on login or logout. It
     * does nothing when no holder is set.
     */
    public final void updateWithNewDataLayer() {
        Container freshContainer;
        try {
            LOGGER.debug("updateWithNewDataLayer(): entering synchronized block");
            synchronized (this) {
                LOGGER.debug("updateWithNewDataLayer(): entered synchronized block");
                if (mContainerHolder != null) {
                    freshContainer = mContainerHolder.getContainer();
                    if (freshContainer == null) {
                        SystemUtils.reportException(new Exception("possible GTM throttling?"));
                        // Falls back to a short server fetch while still holding the lock. Java
                        // monitors are reentrant, so fetchFromServer's own synchronized block can
                        // still proceed.
                        fetchFromServer(SHORT_TIMEOUT, TimeUnit.SECONDS);
                    } else if (containerIsForThisAppVersion(freshContainer)) {
                        mStorage.update(freshContainer);
                    }
                }
            }
        } catch (Throwable t) {
            LOGGER.error("error", t);
            SystemUtils.reportException(t);

        } finally {
            LOGGER.debug("updateWithNewDataLayer(): exit synchronized block");
        }
    }

    // code path for getting values from the cell
    public boolean getBooleanValue(TestId testId, boolean waitForLoad, boolean trackEntryAccess) {
        String value = getValue(testId, waitForLoad, trackEntryAccess);
        // Null or empty values give false. Otherwise only a case-insensitive true parses as true,
        // so values like yes or 1 also give false.
        if (TextUtils.isEmpty(value)) {
            LOGGER.warn("getBooleanValue - for test id, " + testId.name() + " getValue returned empty string; returning false");
            return false;
        } else {
            return Boolean.parseBoolean(value);
        }
    }

    /**
     * Requests a new value for an attribute
     *
     * @param testId the ID for the split to request
     * @return the value for this attr, a string representation. NULL if: waiting for the first load
     * was interrupted, if there is an error reading the value, or the test ID does not exist.
     */
    public String getValue(TestId testId, boolean waitForLoad, boolean trackEntryAccess) {
        // The test modes return before any wait or storage read.
        if (mTestFakeValues == RETURN_NULL) {
            return null;
        }
        if (mTestFakeValues == RETURN_TRASH) {
            return Evernote.generateGuid();
        }

        // Blocks only after onApplicationStart has run, and then until the latch is released.
        if (waitForLoad && mOnApplicationStartCalled) {
            try {
                System.currentTimeMillis();
                mFirstLoadLatch.await();
            } catch (Throwable t) {
                // An interrupted wait returns null.
                return null;
            }
        }

        String result = null;
        try {
            LocalContainer.Entry entry = mStorage.getValue(testId.toString(), trackEntryAccess);
            // Each tracked read queues a hit dispatch on the worker, behind any pending container
            // refresh. The dispatch runs only when the privacy agreement check passes.
            if (trackEntryAccess) {
                // dispatch pending analytics hits if the user agreed to the privacy policy
                mWorkerExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (PrivacyUtil.checkIsAgree()) {
                            GATracker.dispatchLocalHits();
                        }
                    }
                });
            }

            if (entry != null) {
                // Logs only when the value differs from the last one returned for this key, so
                // repeated reads stay quiet.
                String lastValue = mPreviouslyReturnedValues.get(entry.key);
                if (!entry.value.equals(lastValue)) {
                    LOGGER.debug("\tgot value [" + entry.gaCategory + ", " + entry.gaAction + ", " + entry.gaLabel + ", " + entry.value + "]");
                }

                mPreviouslyReturnedValues.put(entry.key, entry.value);
                result = entry.value;
            }

        } catch (Throwable t) {
            // Any read error is reported and yields null.
            SystemUtils.reportException(t);
        }
        return result;
    }

}
