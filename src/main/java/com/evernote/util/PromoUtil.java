/*
 * Manages promotional offers by keeping promo state in private shared-preference files,
 * downloading and shape-checking a promo list, testing each applicable promo against the server
 * and activating a chosen promo from the promo education screen. Old promo keys are moved out of
 * the app's main preferences the first time either promo file is requested. checkApplicablePromos
 * stamps a daily check time, calls downloadNewPromos, then passes each unverified promo to
 * checkPromoOnServer, inline or on new threads. activatePromo shows a progress dialog, makes the
 * server call on a background thread and handles the result on the activity's UI thread. The
 * instance methods share mPremiumCodeManager and mActivity.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.engine.oem.OEMEngine;
import com.evernote.help.FeatureDiscoveryUtil;
import com.evernote.http.RequestBuilderHelper;
import com.evernote.messages.MessageManager;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.properties.ReleaseProperties;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.landing.PromoEducationActivity;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoUtil {

    public static final Logger LOGGER = Logger.getLogger(PromoUtil.class);
    public static final boolean DEBUG = false;

    public static final String TEST_BUILD_PROPERTY = "testBuild";
    /**
     * Evaluated once when the class loads: true on internal builds or when the release property
     * testBuild is non-empty, and it gates the verbose logging below.
     */
    public static final boolean DEBUG_CONFIDENTIAL = Global.features().isInternalBuild() || !TextUtils.isEmpty(ReleaseProperties.getInstance(
            Evernote.getEvernoteApplicationContext()).getProperty(TEST_BUILD_PROPERTY));

    public static final String USED_PREFIX = "PROMO_USED_";
    public static final String VERIFIED_PREFIX = "PROMO_VERIFIED_";
    public static final String HIDDEN_PREFIX = "PROMO_HIDDEN_";
    public static final String POINTS_PREFIX = "PROMO_POINTS_";
    public static final String MONTHS_PREFIX = "PROMO_MONTHS_";
    public static final String SERVICE_LEVEL_PREFIX = "PROMO_SERVICE_LEVEL_";
    public static final String IS_EMAIL_PREFIX = "PROMO_IS_EMAIL_";

    /**
     * Every key in the main preferences that starts with one of these is moved into PREF_FILE by
     * moveToNewPrefFileIfNeeded; POINTS and MONTHS values are copied as ints and all others as
     * booleans.
     */
    public static final String[] PREFIXES = {
            USED_PREFIX,
            VERIFIED_PREFIX,
            HIDDEN_PREFIX,
            POINTS_PREFIX,
            MONTHS_PREFIX,
            SERVICE_LEVEL_PREFIX,
            IS_EMAIL_PREFIX
    };

    /**
     * Set to true when a promo without points is activated, because that path posts no status
     * notification here.
     */
    public static boolean sShouldShowPromoNotification = false;

    /**
     * Cached value of all activated promos.
     */
    public static Set<PCodeManager.Promo> sActivatedPromosSet = new HashSet<>();

    public static final String PRELOAD_FLAG_PREF = "PRELOAD_FLAG_PREF";
    /**
     * Millisecond timestamp of the last daily check in checkApplicablePromos; a Retry result
     * removes it so the next call checks again without waiting a day.
     */
    public static final String PROMO_CODE_LAST_SERVER_CHECKED = "PROMO_CODE_LAST_SERVER_CHECKED";
    /**
     * Written before the download is attempted, so a failed download also waits a full day unless
     * the caller forces it.
     */
    public static final String PROMOS_LAST_DOWNLOADED = "PROMOS_LAST_DOWNLOADED";
    public static final String EXTRA_PROMO_URL = "URL";
    public static final String EXTRA_PROMO_URL_RESPONSE = "URL_RESPONSE";
    public static final int REQUEST_PROMO_URL = 1;
    /**
     * PREF_FILE holds per-promo flags and both timestamps, while CACHE_PREF_FILE holds only the
     * downloaded promo JSON under CACHED_PROMOS.
     */
    public static final String PREF_FILE = "PromoUtil.pref";
    public static final String CACHE_PREF_FILE = "PromoUtilCache.pref";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String CACHED_PROMOS = "CACHED_PROMOS";
    /**
     * getPromoURL joins host, product and file into an HTTPS path; staging accounts get the stage
     * file instead of status.json.
     */
    public static final String AUTO_UPDATE_HOST = "update.promo.example";
    public static final String AUTO_UPDATE_PRODUCT = "ENAndroid";
    public static final String AUTO_UPDATE_FILE = "status.json";
    public static final String AUTO_UPDATE_FILE_STAGE = "status_stage.json";

    /**
     * Fetched lazily through PCodeManager.getInstance, and set back to null after a successful
     * download right after PCodeManager.clear(), so the next use obtains the manager again.
     */
    public PCodeManager mPremiumCodeManager = null;
    /**
     * Volatile because the background thread in activatePromo reads it while the UI may replace it
     * through updatePromoActivity.
     */
    public volatile PromoEducationActivity mActivity;
    /**
     * Both texts are written on the UI thread inside activatePromo's result callback.
     */
    public String mPromoMsg = null;
    public String mPromoTitle = null;

    /**
     * Both preference getters run the migration first, so callers never read a promo file that
     * still lacks data left in the main preferences.
     */
    public static SharedPreferences getCachePreferences(Context context) {
        moveToNewPrefFileIfNeeded(context);
        return context.getSharedPreferences(CACHE_PREF_FILE, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(Context context) {
        moveToNewPrefFileIfNeeded(context);
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * A non-staging account gets the path /public/ENAndroid/status.json on AUTO_UPDATE_HOST; a
     * staging account gets /public/ENAndroid/status_stage.json.
     */
    public static String getPromoURL(AppAccount account) {
        String promoUrl = Global.features().isStagingAccount(account) ? AUTO_UPDATE_FILE_STAGE : AUTO_UPDATE_FILE;
        return "https://" + AUTO_UPDATE_HOST + "/public/" + AUTO_UPDATE_PRODUCT + "/" + promoUrl;
    }

    public static boolean hasPromoBeenActivated(@Nullable PCodeManager.Promo promo) {
        if (promo == null) {
            if (DEBUG_CONFIDENTIAL) {
                LOGGER.warn("hasPromoBeenActivated - trying to check for null in activated set; returning false");
            }
            return false;
        }

        // Checks only the in-memory set, which starts empty in each process; membership relies on
        // Promo's equals and hashCode.
        boolean alreadyActivated = sActivatedPromosSet.contains(promo);

        if (DEBUG_CONFIDENTIAL) {
            LOGGER.debug("hasPromoBeenActivated - alreadyActivated = " + alreadyActivated);
        }

        return alreadyActivated;
    }

    /**
     * Returns true as soon as any key with VERIFIED_PREFIX exists, even if the value stored under
     * it is false.
     */
    public static boolean hasVerifiedPromos(Context context) {
        SharedPreferences pref = getPreferences(context);
        for (String key : pref.getAll().keySet()) {
            if (key.startsWith(VERIFIED_PREFIX)) {
                return true;
            }
        }
        return false;
    }

    public static void launchPromoIntent(final Context context, final PCodeManager.Promo promo) {
        if (DEBUG_CONFIDENTIAL) LOGGER.debug("launchPromoIntent - called");

        // When the OEM engine blocks native activation, nothing is launched and no runnable is
        // queued.
        if (OEMEngine.getInstance().blockNativePromoActivation()) {
            if (DEBUG_CONFIDENTIAL) LOGGER.warn("launchPromoIntent - blockNativePromoActivation returned true; aborting");
            return;
        }

        Runnable promoLauncher = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(context, PromoEducationActivity.class);
                // A non-Activity context has no task to start into, so Android requires
                // FLAG_ACTIVITY_NEW_TASK there.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    // A null promo launches nothing, and any exception from startActivity is
                    // swallowed, so callers get no failure signal.
                    if (promo != null) {
                        intent.putExtra("promo_prefix", promo.prefix);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }
        };

        // Starting an activity must happen on the main thread: an Activity uses runOnUiThread,
        // code already on the main looper runs directly, and any other thread posts to a
        // main-looper Handler.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(promoLauncher);
        } else if (Looper.getMainLooper() == Looper.myLooper()) {
            promoLauncher.run();
        } else {
            new Handler(Looper.getMainLooper()).post(promoLauncher);
        }
    }

    /**
     * Moves legacy promo data out of the main preferences and moves cached JSON from PREF_FILE
     * into CACHE_PREF_FILE; once it finishes, neither trigger key remains, so later calls return
     * at the first check.
     */
    public static void moveToNewPrefFileIfNeeded(Context context) {
        SharedPreferences preferencesFile = Preferences.getPreferences(context.getApplicationContext());
        SharedPreferences promoPreferencesFile = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        // Nothing to move unless the main file still has the last-checked stamp or the promo file
        // still holds cached JSON.
        if (!preferencesFile.contains(PROMO_CODE_LAST_SERVER_CHECKED) && !promoPreferencesFile.contains(CACHED_PROMOS)) {
            return;
        }

        SharedPreferences promoCachePreferencesFile = context.getSharedPreferences(CACHE_PREF_FILE, Context.MODE_PRIVATE);

        final SharedPreferences.Editor promoEditor = promoPreferencesFile.edit();
        if (preferencesFile.contains(PROMO_CODE_LAST_SERVER_CHECKED)) {
            promoEditor.putLong(PROMO_CODE_LAST_SERVER_CHECKED, preferencesFile.getLong(PROMO_CODE_LAST_SERVER_CHECKED, 0));
        }

        // Cached JSON from the main preferences takes priority; only when it is absent is the copy
        // in PREF_FILE moved across and removed from PREF_FILE.
        if (preferencesFile.contains(CACHED_PROMOS)) {
            promoCachePreferencesFile.edit().putString(CACHED_PROMOS, preferencesFile.getString(CACHED_PROMOS, null)).apply();
        } else if (promoPreferencesFile.contains(CACHED_PROMOS)) { //cached promos move from the promo file to the cache file
            promoCachePreferencesFile.edit().putString(CACHED_PROMOS, promoPreferencesFile.getString(CACHED_PROMOS, null)).apply();
            promoEditor.remove(CACHED_PROMOS);
        }

        ArrayList<String> keysToDelete = new ArrayList<>();
        Map<String, ?> keys = preferencesFile.getAll();
        // Each key is tested against every prefix, and each key that matches is both copied into
        // the promo editor and queued for deletion.
        for (String key : keys.keySet()) {
            for (String prefix : PREFIXES) {
                if (key.startsWith(prefix)) {
                    if (prefix == POINTS_PREFIX || prefix == MONTHS_PREFIX) {
                        promoEditor.putInt(key, preferencesFile.getInt(key, 0));
                    } else {
                        promoEditor.putBoolean(key, preferencesFile.getBoolean(key, false));
                    }
                    keysToDelete.add(key);
                }
            }
        }

        // The promo file is written before the keys are removed from the main preferences, so the
        // data is in place before the old copies are dropped.
        promoEditor.apply();

        SharedPreferences.Editor existingPrefEditor = preferencesFile.edit();
        for (String key : keysToDelete) {
            existingPrefEditor.remove(key);
        }

        // The last-checked stamp and cached JSON are removed from the main file in the same edit,
        // which keeps the early-return check at the top true from then on.
        existingPrefEditor.remove(PROMO_CODE_LAST_SERVER_CHECKED).remove(CACHED_PROMOS).apply();
    }

    /**
     * Add the given Promo to the internal activated-promo set.
     */
    public static void promoActivated(@Nullable PCodeManager.Promo promo) {
        // Null is ignored (logged only on debug builds), so the set never holds null.
        if (promo == null) {
            if (DEBUG_CONFIDENTIAL) {
                LOGGER.warn("promoActivated - trying to add a null Promo to activated set; aborting");
            }
            return;
        }

        if (DEBUG_CONFIDENTIAL) {
            LOGGER.debug("promoActivated - adding promo to activated set: " + promo.toString());
        }

        sActivatedPromosSet.add(promo);
    }

    //is there a video for any of the pre-verified promos
    public static boolean promoSupportsVideo(Context context) {
        // Returns false when there are no pre-verified promos.
        for (PCodeManager.Promo promo : PCodeManager.getInstance(context).getPreVerifiedPromos()) {
            if (promo.isVideoEnabled()) {
                return true;
            }
        }
        return false;
    }

    public static void trackPromoAction(PCodeManager.Promo promo, String action, boolean useDWReport) {
        if (promo == null) {
            return;
        }

        // Example: a plus promo with action started_promotion and useDWReport true sends a
        // data-warehouse event in category upgrade_basic labelled rglr_promotion_carousel_plus; a
        // non-plus promo gets the premium label.
        String label = promo.isPlus() ? "rglr_promotion_carousel_plus" : "rglr_promotion_carousel_premium";

        if (useDWReport) {
            GATracker.trackDataWarehouseEvent("upgrade_basic", action, label);
        } else {
            GATracker.trackEvent("upgrade_basic", action, label);
        }
    }

    public PromoUtil() {
    }

    public void activatePromo(final PromoEducationActivity activity, final PCodeManager.Promo promo, final PCodeManager.ActivateResponse webResponse) {
        Plurr plurr = Components.INSTANCE.find(activity, PlurrComponent.class).plurr();

        // Test promos return before mActivity is set or any dialog is shown, but the Plurr lookup
        // above has already run.
        if ((promo != null) && promo.isTestPromo) {
            return;
        }
        mActivity = activity;
        if (mPremiumCodeManager == null) {
            mPremiumCodeManager = PCodeManager.getInstance(mActivity.getApplicationContext());
        }

        // Dialog 828 stays up until the UI-thread callback below removes it, whatever the outcome.
        showDialog(mActivity, 828);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The application context is taken here on the background thread and reused later
                // for feature-discovery calls.
                final Context rtmpActivity = mActivity.getApplicationContext();

                PCodeManager.ActivateResponse activateResponse = null;
                // Email promos make no server call and leave the response null; for other promos a
                // supplied webResponse replaces the blocking activate() request.
                if (!promo.isEmail()) {
                    if (webResponse != null) {
                        activateResponse = webResponse;
                    } else {
                        // Try to activate the promo code with the server
                        activateResponse = mPremiumCodeManager.activate(promo);
                    }
                }

                final PCodeManager.ActivateResponse response = activateResponse;

                // Handle the result here
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Context context = Evernote.getEvernoteApplicationContext();

                        try {
                            // The progress dialog is removed only while the activity is alive, and
                            // exceptions from removeDialog are ignored.
                            if ((mActivity != null) && !mActivity.isPromoActivityDestroyed() && !mActivity.isFinishing()) {
                                mActivity.removeDialog(828);
                            }
                        } catch (Exception e) {
                        }

                        // Email promos count as activated without server confirmation and skip the
                        // tracking, notification and sync done for server activations.
                        if (promo.isEmail()) {
                            LOGGER.debug("email flow, no need to activate, just hide dialogs");
                            promo.setActivated();
                            mPremiumCodeManager.refreshApplicablePromos();
                            FeatureDiscoveryUtil.markComplete(Evernote.getEvernoteApplicationContext(), FeatureDiscoveryUtil.promo(promo.getPurchaseCode()));

                            mActivity.activationDone(Global.accountManager().getAccount().info());
                            return;
                        }

                        // A null response here means no result for a non-email promo; the dialog
                        // is already gone and no message is shown.
                        if (response == null) {
                            return;
                        }

                        // The points message is built before the switch; a failure case below
                        // replaces mPromoMsg, while the title stays set.
                        if (promo.hasPoints()) {
                            mPromoMsg = plurr.format(R.string.plural_promo_success_points, "N", Integer.toString(promo.getPoints()));
                            mPromoTitle = context.getString(R.string.redeemed_points);
                        }

                        switch (response) {
                            case Activated:
                                GATracker.trackEvent("promotion",
                                        "partnership_offer", "activate_success", 0L);
                                trackPromoAction(promo, "started_promotion", true);

                                promo.setActivated();
                                mPremiumCodeManager.refreshApplicablePromos();
                                if (promo.hasPoints()) {
                                    // Points promos get status notification id 1 built from the
                                    // prepared title and message; other promos only raise
                                    // sShouldShowPromoNotification.
                                    NotificationUtil.notifyStatus(context, mActivity.getAccount(), 1, new ENNotificationsBuilder(context)
                                            .setContentTitle(mPromoTitle)
                                            .setContentText(mPromoMsg)
                                            .build()
                                    );
                                } else {
                                    sShouldShowPromoNotification = true;
                                }

                                //cancel FD for this promo
                                FeatureDiscoveryUtil.markComplete(rtmpActivity, FeatureDiscoveryUtil.promo(promo.getPurchaseCode()));

                                // start the sync
                                SyncService.startSync(Evernote.getEvernoteApplicationContext(),
                                        new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP),
                                        "promo activated," + getClass().getName());

                                mActivity.activationDone(Global.accountManager().getAccount().info());

                                break;
                            case Ineligible:
                                GATracker.trackEvent("promotion",
                                        "partnership_offer", "Ineligible", 1L);
                                mPromoMsg = context.getString(promo.isPlus() ? R.string.promo_failed_ineligible_plus :
                                        R.string.promo_failed_ineligible_premium);
                                break;
                            case InUse:
                                GATracker.trackEvent("promotion",
                                        "partnership_offer", "InUse", 1L);
                                mPromoMsg = context.getString(promo.isPlus() ? R.string.promo_fail_inuse_plus : R.string.promo_fail_inuse_premium);
                                break;
                            case Retry:
                                GATracker.trackEvent("promotion",
                                        "partnership_offer", "Retry", 1L);
                                mPromoMsg = context.getString(R.string.network_is_unreachable);
                                break;
                            case Invalid:
                                GATracker.trackEvent("promotion",
                                        "partnership_offer", "Error", 1L);
                                mPromoMsg = context.getString(promo.isPlus() ? R.string.promo_error_plus : R.string.promo_error_premium);
                                break;
                        }
                        // Any failure other than Retry also marks the promo activated and clears
                        // its feature discovery, so it is not offered again; Retry leaves it
                        // available. Every non-Activated result then shows dialog 827 while the
                        // activity is alive.
                        if (response != PCodeManager.ActivateResponse.Activated) {
                            if (response != PCodeManager.ActivateResponse.Retry) {
                                //cancel FD for this promo
                                FeatureDiscoveryUtil.markComplete(rtmpActivity, FeatureDiscoveryUtil.promo(promo.getPurchaseCode()));
                                //make sure we don't keep track of this purchase anymore.
                                promo.setActivated();
                                mPremiumCodeManager.refreshApplicablePromos();
                            }
                            if (mActivity != null && !mActivity.isPromoActivityDestroyed() && !mActivity.isFinishing()) {
                                //show dialog
                                showDialog(mActivity, 827);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public void checkApplicablePromos(final Context context, AppAccountInfo accountInfo, final boolean force) {
        // Null accounts and business accounts are skipped entirely.
        if (accountInfo == null) {
            return;
        }
        if (accountInfo.isUserBusiness()) {
            return;
        }
        moveToNewPrefFileIfNeeded(context);
        // Has it been more than a day since we last checked?
        final SharedPreferences settings = getPreferences(context);
        final long currentTime = System.currentTimeMillis();
        final long lastCheckedTime = settings.getLong(PROMO_CODE_LAST_SERVER_CHECKED, 0);

        // Example: with lastCheckedTime 0, any current time passes; after a check at time T, the
        // next runs only once T plus one day has passed, and only while the network is reachable.
        if (((lastCheckedTime + TimeUtils.daysToMillis(1)) <= currentTime) && !Utils.isNetworkUnreachable(context)) {
            // The stamp is written before the work, so a concurrent call in the same window is
            // skipped; checkPromoOnServer removes it on Retry.
            settings.edit().putLong(PROMO_CODE_LAST_SERVER_CHECKED, currentTime).apply();

            // download the latest promos from the server.
            downloadNewPromos(accountInfo.getAccount(), context, false);

            // Go through each promo
            if (mPremiumCodeManager == null) {
                mPremiumCodeManager = PCodeManager.getInstance(context);
            }
            for (final PCodeManager.Promo promo : mPremiumCodeManager.getApplicablePromos()) {
                // If we've already verified it then just move on.
                if (promo.isVerified()) {
                    if (DEBUG_CONFIDENTIAL) LOGGER.debug("Promo already checked");
                    continue;
                }
                // Verify the promo code
                if (force) {
                    checkPromoOnServer(context, settings, promo);
                } else {
                    // Don't block the main thread waiting for network I/O
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            checkPromoOnServer(context, settings, promo);
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Needs mPremiumCodeManager to be non-null; checkApplicablePromos sets it before calling here.
     */
    public void checkPromoOnServer(final Context context, final SharedPreferences settings, final PCodeManager.Promo promo) {
        final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
        PCodeManager.ActivateResponse response;
        // A promo with a URL counts as Eligible without a network call; otherwise test() asks the
        // server.
        if (!TextUtils.isEmpty(promo.url)) {
            response = PCodeManager.ActivateResponse.Eligible;
        } else {
            response = mPremiumCodeManager.test(promo);
        }
        if (DEBUG_CONFIDENTIAL) {
            LOGGER.info("checkApplicablePromos()::prefix+id=" + promo.getPurchaseCode() +
                    " + Model=" + mPremiumCodeManager.getModel());
        }

        switch (response) {
            case Eligible:
                GATracker.trackEvent("internal_android_promotion",
                        "checkApplicablePromos", "Eligible", 1L);
                // Make note that we've already verified this code
                promo.setVerified(true);

                // mark feature discovery as not yet viewed
                Preferences.getPreferences(context).edit().putBoolean("feature_discovery_viewed", false).apply();

                mPremiumCodeManager.refreshApplicablePromos();
                // But if the promo is available, update the promo menu
                broadcaster.sendBroadcast(new Intent("com.obnevio.everconnection.action.ACTION_PROMO_ENABLED"));
                //update MessageManager for promos
                MessageManager.getInstance().refreshFromOutsideEvent(false);
                break;
            // Invalid, InUse and Ineligible are all tracked under the label Invalid and all hide
            // the promo by clearing its verified state.
            case Invalid:
            case InUse:
            case Ineligible:
                GATracker.trackEvent("internal_android_promotion",
                        "checkApplicablePromos", "Invalid", 1L);
                // Not a valid promo code/url or already used, so don't show it
                promo.setVerified(false);
                broadcaster.sendBroadcast(new Intent("com.obnevio.everconnection.action.ACTION_PROMO_DISABLED"));
                break;
            case Retry:
                GATracker.trackEvent("internal_android_promotion",
                        "checkApplicablePromos", "Retry", 1L);
                // Try again next time
                settings.edit().remove(PROMO_CODE_LAST_SERVER_CHECKED).apply();
                break;
        }
    }

    public void downloadNewPromos(AppAccount account, Context context, boolean force) {
        final SharedPreferences settings = getPreferences(context);
        final long currentTime = System.currentTimeMillis();
        final long lastDownloadedTime = settings.getLong(PROMOS_LAST_DOWNLOADED, 0);
        // Returns when the call is not forced and the last download is less than a day old, or
        // whenever the network is unreachable, even if forced.
        if (!force && (lastDownloadedTime + TimeUtils.daysToMillis(1)) > currentTime || Utils.isNetworkUnreachable(context)) {
            if (DEBUG_CONFIDENTIAL) {
                LOGGER.debug("downloadNewPromos(): " + ((lastDownloadedTime + TimeUtils.daysToMillis(1)) > currentTime ? "too soon" : "no network"));
            }
            return;
        }
        // Stamped before the request, so a failed download is not retried within a day unless
        // forced.
        settings.edit().putLong(PROMOS_LAST_DOWNLOADED, currentTime).apply();

        ResponseBody currentBody = null;
        try {
            String promoURL = getPromoURL(account);
            if (DEBUG_CONFIDENTIAL) {
                LOGGER.info("downloadNewPromos(): trying to download with URL: " + promoURL);
            }
            Request request = RequestBuilderHelper.createRequestBuilder(promoURL).build();
            // Executes synchronously and blocks the calling thread until the server responds.
            Response response = Global.httpClient().newCall(request).execute();
            currentBody = response.body();

            if (response.isSuccessful()) {
                if (currentBody != null) {
                    String json = currentBody.string();
                    if (DEBUG_CONFIDENTIAL) LOGGER.info("downloadNewPromos(), downloaded promos" + json);
                    // The cache is replaced only when the JSON passes the shape check, so a
                    // malformed reply leaves the previous list in place.
                    if (verifyPromoJSON(json)) {
                        if (DEBUG_CONFIDENTIAL) LOGGER.info("downloadNewPromos(), verified downloaded promos");
                        getCachePreferences(context).edit().putString(CACHED_PROMOS, json).apply();
                        PCodeManager.clear();
                        mPremiumCodeManager = null;
                    }
                } else {
                    // A failed HTTP status or a missing body is thrown into the catch below, where
                    // it is logged and then dropped.
                    throw new Exception("Failed to retrieve status JSON url, response body was null");
                }
            } else {
                throw new Exception("Failed to retrieve status JSON url, HTTP Response code: " + response.code());
            }
        } catch (Exception e1) {
            LOGGER.error("Couldn't Download new JSON Status");
            if (DEBUG_CONFIDENTIAL) LOGGER.error(" ", e1);
        } finally {
            // The body is closed on every path, including the exception paths.
            Util.closeQuietly(currentBody);
        }
    }

    /**
     * Checks only shape and discards every value: each element must be an object with string
     * arrays a, b and c, strings d, e and f, an int g and, if present, a boolean h. Malformed
     * JSON, a missing key or a wrong type throws and returns false; an empty array returns true.
     */
    public boolean verifyPromoJSON(String json) {
        try {
            JSONArray promos = new JSONArray(json);

            for (int i = 0; i < promos.length(); i++) {
                JSONObject appDescription = promos.getJSONObject(i);
                JSONArray appID = appDescription.getJSONArray("a");
                for (int j = 0; j < appID.length(); j++) {
                    appID.getString(j);
                }
                JSONArray countryCode = appDescription.getJSONArray("b");
                for (int j = 0; j < countryCode.length(); j++) {
                    countryCode.getString(j);
                }
                JSONArray deviceList = appDescription.getJSONArray("c");
                for (int j = 0; j < deviceList.length(); j++) {
                    deviceList.getString(j);
                }
                appDescription.getString("d");
                appDescription.getString("e");
                appDescription.getString("f");
                appDescription.getInt("g");
                if (appDescription.has("h")) {
                    appDescription.getBoolean("h");
                }
            }
            return true;
        } catch (Exception e) {
            if (DEBUG_CONFIDENTIAL) {
                LOGGER.error("promo verification failed", e);
            }
            LOGGER.error("verifyStatusJSON failed");
            return false;
        }
    }

    public void showDialog(PromoEducationActivity activity, int id) {
        // A null, finishing or destroyed activity is skipped, so late background callbacks do not
        // show dialogs on a dead screen.
        if ((activity != null) && !activity.isFinishing() && !activity.isPromoActivityDestroyed()) {
            activity.showDialog(id);
        }
    }

    /**
     * Sets the activity that shows the promo activation results.
     */
    public void updatePromoActivity(PromoEducationActivity activity) {
        // Lets a recreated screen receive the result of an activation still in flight, because the
        // result callback reads mActivity when it runs.
        mActivity = activity;
    }

}
