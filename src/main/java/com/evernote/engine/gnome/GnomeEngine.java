/*
 * Keeps a per-account record of devices used against the advertised device limit, and fetches and
 * hands out the server-built HTML for the upgrade choice screens. Counts are seeded for each
 * logged-in account when the engine initializes and refreshed from SyncState in syncComplete,
 * which broadcasts a state change when they move and may start a choice-screen preload. A preload
 * first resolves a price Single on the io scheduler and then runs preloadHtml, which builds the
 * URL (plus a multipart body for note-size and quota pages), performs a blocking HTTP call and
 * passes the result to htmlPreloadDone. That method either posts it to one supplied callback on
 * the main thread (page types 1 to 3) or offers it to the registered callbacks until one accepts
 * (page type 0). The showing flags set by the screens gate whether a choice screen may be shown at
 * all.
 */
package com.evernote.engine.gnome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote$5$$ExternalSyntheticOutline0;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.gtm.tests.EngineControllerTest;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.notestore.SyncState;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.engine.CommonEngine;
import com.evernote.engine.comm.CommEngine;
import com.evernote.http.RequestBuilderHelper;
import com.evernote.market.billing.provider.BillingProviderType;
import com.evernote.note.NoteNotesHelper;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ActivityUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.MimeUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.http.EvernoteOkHttpClient;
import com.google.auto.value.AutoValue;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Process-wide singleton obtained through getInstance; the callback list, the initialized flag and
 * the main-thread handler it uses come from CommonEngine.
 */
public class GnomeEngine extends CommonEngine<GnomeEngineCallbackInterface> {

    public static final Logger LOGGER = Logger.getLogger(GnomeEngine.class);

    /**
     * Static HTML with one link per choice action and a line of non-ASCII text; only
     * loadLocalTestHtml uses it, on internal builds, to render a choice screen without a network
     * call.
     */
    public static final String TEST_HTML = "<html>\n" +
            "<body>\n" +
            "<h1>你好，世界! - GnomeEngine.SAMPLE_HTML</h1>\n" +
            "<ul>\n" +
            "<li><a href=\"evernote://choice/purchase\">evernote://choice/purchase</a></li>" +
            "<li><a href=\"evernote://choice/purchase?serviceLevel=PLUS\">evernote://choice/purchase?serviceLevel=PLUS</a></li>" +
            "<li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM\">evernote://choice/purchase?serviceLevel=PREMIUM</a></li>" +
            "<li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&offerCode=ctxt_choice\">evernote://choice/purchase?serviceLevel=PLUS&offerCode=ctxt_choice</a></li>" +
            "<li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=ctxt_choice\">evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=ctxt_choice</a></li>" +
            "<li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&offerCode=choice\">evernote://choice/purchase?serviceLevel=PLUS&offerCode=choice</a></li>" +
            "<li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=choice\">evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=choice</a></li>" +
            "<li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=MONTHLY\">evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=MONTHLY</a></li>" +
            "<li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=YEARLY\">evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=YEARLY</a></li>" +
            "<li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=MONTHLY\">evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=MONTHLY</a></li>" +
            "<li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=YEARLY\">evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=YEARLY</a></li>" +
            "<li><a href=\"evernote://choice/logout\">evernote://choice/logout</a></li>" +
            "<li><a href=\"evernote://choice/close\">evernote://choice/close</a></li>" +
            "<br>UTF-8 character test: 你好，世界!, 「こんにちは世界!, 안녕하세요 세계!, Привет мир!<br>" +
            "</body>";

    /**
     * Help-page addresses exposed for other classes; no logic here reads them.
     */
    public static final String DEVICE_LIMIT_PAGE_URL = "https://help.example/hc/articles/218558068";
    public static final String PRICING_CHANGE_PAGE_URL = "https://help.example/hc/articles/219427987";

    /**
     * Timeouts passed on every preloadHtml call to EvernoteOkHttpClient.getHttpClient; they are
     * mutable statics, so a change applies to all later preloads.
     */
    public static int HTTP_CONNECTION_TIMEOUT = 60;
    public static int HTTP_READ_TIMEOUT = 60;
    public static int HTTP_WRITE_TIMEOUT = 60;

    /**
     * Set by the purchase screen through setOnPurchaseScreen; while true, shouldShowChoiceScreen
     * refuses to stack a choice screen over it.
     */
    public boolean mIsShowingPurchaseScreen;
    /**
     * Set through setShowingMessage; while true, shouldShowChoiceScreen declines a second choice
     * screen.
     */
    public boolean mIsShowingMessage;
    /**
     * Only stored and returned through the synchronized accessors; no logic in this class reads
     * it.
     */
    public boolean mDidUpgrade;

    /**
     * Form field name and its two values, used as the first part of the multipart body to tell the
     * server which page to build.
     */
    public static String PAGE_TYPE = "pageType";
    public static String PAGE_TYPE_NOTE = "NOTE_SIZE";
    public static String PAGE_TYPE_QUOTA = "QUOTA";

    /**
     * Form field names for one attachment; addResourceFormDataParts writes all four per resource,
     * so the server receives them as repeated groups.
     */
    public static String RESOURCE_GUID = "resourceGuid";
    public static String RESOURCE_NOTE_GUID = "resourceNoteGuid";
    public static String RESOURCE_NAME = "resourceName";
    public static String RESOURCE_SIZE = "resourceSize";

    /**
     * Form field names for one note; quota requests repeat this group once per note over quota.
     */
    public static String NOTE_GUID = "noteGuid";
    public static String NOTE_NAME = "noteName";
    public static String NOTE_SIZE = "noteSize";
    public static String NOTE_SIZE_ATTEMPTED = "noteSizeAttempted";

    /**
     * Lazily created by getInstance and never reset in this class, so shutdown leaves the same
     * instance in place for a later initialize.
     */
    public static GnomeEngine sInstance = null;

    /**
     * Device counts keyed by account user id; a missing key makes the two getters return -1, which
     * callers read as not loaded yet.
     */
    public SparseArray<DeviceLimitInfo> mDeviceLimitInfos = new SparseArray<>();

    /**
     * Synchronized so that two threads asking at once cannot each create an instance.
     */
    public static synchronized GnomeEngine getInstance() {
        if (sInstance == null) {
            sInstance = new GnomeEngine();
        }
        return sInstance;
    }

    /**
     * Seeds device counts from every logged-in account and then sets the initialized flag; it does
     * nothing on a second call, with a null context, or when EngineControllerTest blocks engines.
     */
    public void initialize(final Context context) {
        LOGGER.debug("initialize - called");

        // Repeating refreshDeviceCounts here would only rewrite the same map, so a second call
        // returns early.
        if (mInitialized) {
            LOGGER.warn("initialize - already initialized; aborting!");
            return;
        }

        if (context == null) {
            LOGGER.warn("initialize - context is null; aborting!");
            return;
        }

        if (!EngineControllerTest.enginesAllowedToInitialize()) {
            LOGGER.warn("initialize - EngineControllerTest does not allow initialization; aborting");
            return;
        }

        // mark the engine as initialized so that if anyone calls gnomeEngineInitialized they will
        // get a positive response
        refreshDeviceCounts("initialize", context);
        // Set even when refreshDeviceCounts returned early because nobody is logged in, so the map
        // can be empty on an initialized engine until syncComplete fills it.
        mInitialized = true;
    }

    /**
     * Clears local state only when the base class agrees to shut down; otherwise the counts and
     * the initialized flag stay as they were.
     */
    @Override
    public boolean shutdown() {
        if (!super.shutdown()) {
            LOGGER.error("shutdown - super.shutdown returned false so aborting shutdown");
            return false;
        }

        // Dropping the counts makes getCurrentDevicesUsed and getAdvertisedDeviceLimit return -1
        // until the next initialize or sync.
        mDeviceLimitInfos.clear();
        mInitialized = false;
        return true;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    //================================================
    //===          Public App Signal methods       ===
    //================================================

    public void addGnomeEngineCallbackInterface(@NonNull String key, @NonNull GnomeEngineCallbackInterface gnomeEngineCallbackInterface) {
        // Registered callbacks receive default choice screens through choiceScreenHtmlLoaded; when
        // none are registered, preloadChoiceScreenHtml skips the preload altogether.
        LOGGER.debug("addGnomeEngineCallbackInterface - called with key = " + key);
        super.addEngineCallbackInterface(key, gnomeEngineCallbackInterface);
    }

    /**
     * Removes the callback stored under this key in the base engine's list.
     */
    public void removeGnomeEngineCallbackInterface(@NonNull String key) {
        LOGGER.debug("removeGnomeEngineCallbackInterface - called with key = " + key);
        super.removeEngineCallbackInterface(key);
    }

    /**
     * Synchronized on the engine so that screens on different threads see the latest value.
     */
    public synchronized void setShowingMessage(boolean isShowingMessage) {
        if (DEBUG) LOGGER.debug("setShowingMessage - setting mIsShowingMessage to " + isShowingMessage);
        mIsShowingMessage = isShowingMessage;
    }

    /**
     * Synchronized accessor for mDidUpgrade; paired with setDidUpgrade.
     */
    public synchronized boolean getDidUpgrade() {
        return mDidUpgrade;
    }

    public synchronized void setDidUpgrade(boolean didUpgrade) {
        if (DEBUG) LOGGER.debug("setDidUpgrade - setting mDidUpgrade to " + didUpgrade);
        mDidUpgrade = didUpgrade;
    }

    /**
     * Called by the purchase screen on entry and exit so that choice screens are held back while
     * it is open.
     */
    public synchronized void setOnPurchaseScreen(boolean isOnPurchaseScreen) {
        if (DEBUG) LOGGER.debug("setOnPurchaseScreen - setting mIsShowingPurchaseScreen to " + isOnPurchaseScreen);
        mIsShowingPurchaseScreen = isOnPurchaseScreen;
    }

    /**
     * Reports the flag only and never triggers initialization; use the boolean overload for lazy
     * setup.
     */
    public boolean gnomeEngineInitialized() {
        return mInitialized;
    }

    /**
     * Lazily initializes using the first active Activity as the context when asked to and the base
     * engine is not yet initialized; it returns false if no Activity is alive or initialize
     * declined.
     */
    public final boolean gnomeEngineInitialized(boolean needsInitialize) {
        if (!isEngineInitialized() && needsInitialize) {
            Context context = getContext();
            if (context != null) {
                initialize(context);
            } else {
                LOGGER.warn("gnomeEngineInitialized - engine not initialized yet and unable to get non-null Context");
            }
        }

        return mInitialized;
    }

    /**
     * Entry point after a sync: stores the new device counts, broadcasts a local
     * GNOME_STATE_CHANGED intent if either count moved, and may start a default choice-screen
     * preload.
     */
    public void syncComplete(@NonNull AppAccount account, @Nullable SyncState syncState) {
        if (!gnomeEngineInitialized(true)) {
            LOGGER.warn("syncState - gnomeEngineInitialized returned false; aborting!");
            return;
        }

        // Checked after lazy initialization, so a null syncState still triggers initialize before
        // returning.
        if (syncState == null) {
            LOGGER.warn("syncComplete - syncState is null; aborting!");
            return;
        }

        if (account == null) {
            LOGGER.warn("syncComplete - null account info, !");
            return;
        }

        // Read before the map entry is replaced so that the change check below compares the old
        // values with the new; both are -1 when no entry existed yet.
        int oldCurrentDevicesUsed = getCurrentDevicesUsed(account);
        int oldAdvertisedDeviceLimit = getAdvertisedDeviceLimit(account);

        // The used count comes from the server's SyncState, while the limit comes from the account
        // info, so the two can be updated at different moments.
        int newCurrentDevicesUsed = syncState.getCurrentDevicesUsed();

        int newAdvertisedDeviceLimit = account.info().getUserAdvertisedDeviceLimit();

        // Replaces any earlier entry for this user id, so only the latest pair is kept.
        mDeviceLimitInfos.put(account.getUserId(), DeviceLimitInfo.create(newCurrentDevicesUsed, newAdvertisedDeviceLimit));

        LOGGER.debug("syncComplete - mCurrentDevicesUsed = " + newCurrentDevicesUsed + "; mAdvertisedDeviceLimit = " + newAdvertisedDeviceLimit);
        // For example, an entry of 2 used and limit 3 followed by a sync reporting 3 used triggers
        // the broadcast; an unchanged pair sends nothing. The first sync after an empty map always
        // differs, because the stored values were -1.
        if (oldCurrentDevicesUsed != newCurrentDevicesUsed ||
            oldAdvertisedDeviceLimit != newAdvertisedDeviceLimit) {
            LOGGER.debug("syncComplete - device values or can show Gnome stuff has changed; sending GNOME_STATE_CHANGED broadcast");

            Context context = getContext();
            if (context != null) {
                Intent broadcastIntent = new Intent("com.obnevio.everconnection.action.GNOME_STATE_CHANGED");

                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                localBroadcastManager.sendBroadcast(broadcastIntent);
            } else {
                LOGGER.warn("syncComplete - unable to get valid context to send GNOME_STATE_CHANGED broadcast");
            }
        }

        // The preload is asynchronous and will itself return early when no callback is registered.
        if (shouldShowChoiceScreen(syncState)) {
            preloadChoiceScreenHtml(account, false);
        }
    }

    //================================================
    //===               Internal Logic             ===
    //================================================
    public final int getCurrentDevicesUsed(AppAccount account) {
        // Returns -1 for an account that has no entry yet, which keeps
        // shouldShowManageConnectedDevices from acting on missing data.
        DeviceLimitInfo deviceLimitInfo = mDeviceLimitInfos.get(account.getUserId());
        if (deviceLimitInfo == null) {
            return -1;
        }

        return deviceLimitInfo.getCurrentDevicesUsed();
    }

    /**
     * Same -1 convention as getCurrentDevicesUsed for accounts with no entry.
     */
    public final int getAdvertisedDeviceLimit(AppAccount account) {
        DeviceLimitInfo deviceLimitInfo = mDeviceLimitInfos.get(account.getUserId());
        if (deviceLimitInfo == null) {
            return -1;
        }

        return deviceLimitInfo.getAdvertisedDeviceLimit();
    }

    /**
     * Runs the gates in order: the server flag, an active Activity, network reachability, no
     * choice screen already showing, no purchase screen, and no fullscreen CommEngine placement;
     * the first gate that fails ends the check with false.
     */
    public final boolean shouldShowChoiceScreen(@NonNull SyncState syncState) {

        LOGGER.debug("shouldShowChoiceScreen - called");

        // if the server / client has told us we shouldn't show the choice screen, we won't show it
        if (!syncState.isShowChoiceScreen()) {
            LOGGER.debug("shouldShowChoiceScreen - isShowChoiceScreen() returned false; aborting!");
            return false;
        }

        // we can't show the choice screen if we don't have a valid ancestor context
        Context context = getContext();
        // getContext returns null when no Activity is alive, for instance while the app is in the
        // background.
        if (context == null) {
            LOGGER.error("shouldShowChoiceScreen - no valid context found to check network connectivity; returning false");
            return false;
        }

        // no network, we should not show the choice screen
        if (Utils.isNetworkUnreachable(context)) {
            LOGGER.error("shouldShowChoiceScreen - network is unreachable; returning false");
            return false;
        }

        // don't stack the choice screen
        if (mIsShowingMessage) {
            LOGGER.debug("shouldShowChoiceScreen - already showing choice screen; returning false");
            return false;
        }

        // don't show on top of purchase screens
        if (mIsShowingPurchaseScreen) {
            LOGGER.debug("shouldShowChoiceScreen - currently showing purchase screen; returning false");
            return false;
        }

        // don't show if we're in a message
        if (CommEngine.getInstance().isShowingPlacement(CommEnginePlacement.FULLSCREEN)) {
            LOGGER.debug("shouldShowChoiceScreen - CommEngine is showing a message; returning false");
            return false;
        }

        LOGGER.debug("shouldShowChoiceScreen - returning true");
        return false;
    }

    public final void preloadChoiceScreenHtml(final AppAccount account, boolean ignoreCheckShowChoiceScreen) {
        boolean success = gnomeEngineInitialized(true);

        if (!success) {
            LOGGER.warn("preloadChoiceScreenHtml - engine is not initialized; aborting");
            return;
        }

        // if there isn't anybody listening, we're probably in the background, there probably
        // isn't much point to pre-loading the HTML
        if (isEngineInterfaceListEmpty()) {
            // Reached when no screen has registered a callback; choiceScreenHtmlLoaded would have
            // nothing to offer the HTML to.
            LOGGER.warn("preloadChoiceScreenHtml - engine interface list is empty so we're probably in the background; aborting");
            return;
        }

        // Copied into a final local so that the anonymous Consumer can capture it.
        final boolean f_ignoreCheckShowChoiceScreen = ignoreCheckShowChoiceScreen;
        // The price map is ignored. The HTML request starts only after the price Single finishes,
        // so getProductDataString can read prices fetched by this call.
        preloadPriceInformation(account).
                subscribeOn(Schedulers.io()).
                subscribe(new Consumer<Map<String, Price>>() {
                    @Override
                    public void accept(Map<String, Price> stringPriceMap) throws Exception {
                        preloadHtml(account, 0, f_ignoreCheckShowChoiceScreen, null);
                    }
                });
    }

    /**
     * Loads the manage-devices page (page type 1) and delivers it through the given callback on
     * the main thread, even when the load fails, in which case the URL and HTML are null.
     */
    public void preloadManageDevicesHtml(final AppAccount account, final GnomeEngineCallbackInterface gnomeEngineCallbackInterface) {
        boolean success = gnomeEngineInitialized(true);

        if (!success) {
            LOGGER.warn("preloadManageDevicesHtml - engine is not initialized; aborting");
            return;
        }

        // preloadHtml asserts that it is off the UI thread, which is why it runs inside this
        // io-scheduled subscriber rather than directly.
        preloadPriceInformation(account).
                subscribeOn(Schedulers.io()).
                subscribe(new Consumer<Map<String, Price>>() {
                    @Override
                    public void accept(Map<String, Price> stringPriceMap) throws Exception {
                        preloadHtml(account, 1, false, gnomeEngineCallbackInterface);
                    }
                });
    }

    /**
     * Quota page: no note guid or attempted file, so createQuotaPostData is chosen by the pageType
     * the caller passes (3 for quota).
     */
    public void preloadQuotaChoiceScreen(final AppAccount account, final int pageType, final boolean isLinked, final GnomeEngineCallbackInterface gnomeEngineCallbackInterface) {
        preloadNoteChoiceScreen(account, pageType, null, null, isLinked, gnomeEngineCallbackInterface);
    }

    /**
     * Note-size or quota page: fetches prices on the io scheduler, then calls preloadHtml with the
     * note details needed to build the form body; the given callback receives the result on the
     * main thread.
     */
    public void preloadNoteChoiceScreen(final AppAccount account,
                                        final int pageType,
                                        final String noteGuid,
                                        final String noteAttemptedFile,
                                        final boolean isLinked,
                                        final GnomeEngineCallbackInterface gnomeEngineCallbackInterface) {
        // Lazy initialization here means a caller that has not initialized the engine still gets a
        // load attempt while an Activity is alive.
        boolean success = gnomeEngineInitialized(true);

        if (!success) {
            LOGGER.warn("preloadQuotaLimitChoiceScreen - engine is not initialized; aborting");
            return;
        }

        // The price map itself is dropped; the fetch only needs to finish before preloadHtml reads
        // the cached prices.
        preloadPriceInformation(account).
                subscribeOn(Schedulers.io()).
                subscribe(new Consumer<Map<String, Price>>() {
                    @Override
                    public void accept(Map<String, Price> stringPriceMap) throws Exception {
                        preloadHtml(account, pageType, false, gnomeEngineCallbackInterface, noteGuid, noteAttemptedFile, isLinked);
                    }
                });
    }

    /**
     * Convenience overload for page types 0 and 1, which need no note data, so the note guid,
     * attempted file and linked flag are passed as null.
     */
    public final void preloadHtml(final AppAccount account,
                             final int pageType,
                             final boolean ignoreCheckShowChoiceScreen,
                             final GnomeEngineCallbackInterface gnomeEngineCallbackInterface) {
        preloadHtml(account, pageType, ignoreCheckShowChoiceScreen, gnomeEngineCallbackInterface, null, null, null);
    }

    // page types: 0 = default choice screen, 1 = manage devices, 2 = note size, 3 = quota
    public final void preloadHtml(final AppAccount account,
                             final int pageType,
                             final boolean ignoreCheckShowChoiceScreen,
                             final GnomeEngineCallbackInterface gnomeEngineCallbackInterface,
                             @Nullable final String noteGuid,
                             @Nullable final String noteAttemptedFile,
                             @Nullable final Boolean isLinked) {

        // Blocks on a network call, so it must run on a worker thread; the assertion catches a
        // call from the UI thread.
        Utils.assertNotUIThread();
        boolean success = gnomeEngineInitialized(true);

        if (!success) {
            LOGGER.warn("preloadHtml - gnomeEngineInitialized returned false; aborting!");
            return;
        }

        if (account == null) {
            LOGGER.warn("preloadHtml - accountInfo is null; aborting");
            return;
        }

        // formBody stays null for page types 0 and 1, so only the note-size and quota pages send
        // multipart data.
        Uri.Builder uriBuilder;
        MultipartBody formBody = null;
        // base URL without query params, handed to the callbacks together with the HTML
        final String requestUrl;

        // Page types 2 and 3 use the quota-limit endpoint and a form body; any other value,
        // including 0 and 1, uses the choice endpoint and query parameters.
        if (pageType == 2 || pageType == 3) {

            uriBuilder = createQuotaLimitScreenUriBuilder(account.info());
            // Captured before any query parameter is appended, so callbacks get the bare endpoint
            // URL; for example, serviceUrl plus /QuotaLimitChoice.action without clientDebugMode.
            requestUrl = uriBuilder.toString();

            // Debug flag only on internal builds with the test preference on.
            if (Global.features().isInternalBuild() && Pref.Test.DEBUG_CHOICE_SCREEN.getValue()) {
                LOGGER.warn("preloadHtml - adding debug flag to choice screen loading");
                uriBuilder.appendQueryParameter("clientDebugMode", "true");
            }

            // Page type 2 needs the note guid and attempted file; 3 sends all notes over quota for
            // the linked or personal store.
            if (pageType == 2) {
                formBody = createNotesPostData(account, noteGuid, noteAttemptedFile, isLinked);
            } else {
                formBody = createQuotaPostData(account, isLinked);
            }

            // Only createNotesPostData can return null (note metadata not found); the callback is
            // still told, with a null URL and HTML, so the screen can react.
            if (formBody == null) {
                htmlPreloadDone(account.info(), pageType, null, null, gnomeEngineCallbackInterface);
                return;
            }

        } else {
            // Default and manage-devices pages share one endpoint; pageType 1 switches the query
            // to manageDevices=true instead of prefetch=true.
            uriBuilder = createChoiceScreenUriBuilder(account.info());
            requestUrl = uriBuilder.toString();

            // getContext may return null, in which case the billing-dependent
            // isSubscriptionsSupported flag is left out.
            appendQueryParamsToChoiceScreenUri(uriBuilder, account.info(), getContext(),
                    pageType == 1, ignoreCheckShowChoiceScreen);

            // Product data is optional; a failure while building the JSON is logged and the
            // request still goes out without it.
            try {
                String productData = getProductDataString(account.info());

                if (Pref.Test.DEBUG_CHOICE_SCREEN.getValue()) {
                    LOGGER.debug("preloadHtml - productData = " + productData);
                }

                // An empty or null result adds no productData parameter at all, rather than an
                // empty one.
                if (!TextUtils.isEmpty(productData)) {
                    uriBuilder.appendQueryParameter("productData", productData);
                }
            } catch (Exception e) {
                LOGGER.error("preloadHtml - exception thrown getting product data: ", e);
            }
        }

        // Full URL including query parameters; this is what is requested, while requestUrl is what
        // the callbacks receive.
        String url = uriBuilder.toString();
        LOGGER.debug("getRequestBuilder - url = " + url);
        // The auth token and the form body (null for page types 0 and 1) are handed to
        // RequestBuilderHelper to build the request.
        Request.Builder builder = RequestBuilderHelper.createRequestBuilder(url, account.info().getAuthToken(), formBody);

        // Held outside the try block so that the finally block can close it on every path.
        Response response = null;
        // Tracks whether htmlPreloadDone was already called inside the try or catch block, so that
        // the finally block reports exactly once.
        boolean preloadDone = false;
        try {
            // Synchronous execute; the calling io thread waits for up to the configured timeouts.
            response = EvernoteOkHttpClient.getHttpClient(false, false, false, HTTP_CONNECTION_TIMEOUT,
                    HTTP_READ_TIMEOUT, HTTP_WRITE_TIMEOUT).
                    newCall(builder.build()).execute();

            // This path and the two failure returns below report through trackGnomeEvent, whose
            // non-empty description also files a non-fatal GnomeException, and then reach the
            // finally block for the empty result.
            if (response == null) {
                trackGnomeEvent(pageType, "failed", "Null response from pre-fetch request");
                LOGGER.warn("preloadHtml - response is null; aborting");
                return;
            }

            if (Global.features().isInternalBuild() && response.headers() != null) {
                LOGGER.debug("preloadHtml - response.headers = " + response.headers().toString());
            }

            // Redirect or other non-200 codes count as failures, for example a 304 is tracked as
            // Non-200 code from pre-fetch request 304.
            if (response.code() != 200) {
                // everything that isn't 200 is an error for us
                trackGnomeEvent(pageType, "failed", "Non-200 code from pre-fetch request " + response.code());
                LOGGER.warn("preloadHtml - response code (" + response.code() + ") is not 200; aborting");
                return;
            }

            // Reads the whole body into memory; the body must be read before closeResponse runs in
            // the finally block.
            String htmlContent = response.body().string();

            // An empty page is treated as a failure so that no callback is handed blank HTML.
            if (TextUtils.isEmpty(htmlContent)) {
                trackGnomeEvent(pageType, "failed", "Pre-fetched HTML content is empty");
                LOGGER.error("preloadHtml - htmlContent is empty; aborting");
                return;
            }

            // Success passes the bare requestUrl together with the body; for page type 0 this is
            // where registered callbacks get the chance to display it.
            htmlPreloadDone(account.info(), pageType, requestUrl, htmlContent, gnomeEngineCallbackInterface);
            preloadDone = true;
        } catch (Exception e) {
            LOGGER.error("preloadHtml - exception thrown: ", e);
            htmlPreloadDone(account.info(), pageType, null, null, gnomeEngineCallbackInterface);
            preloadDone = true;
        } finally {
            // Runs on every path, so the response is released even after an early return.
            EvernoteOkHttpClient.closeResponse(response);
            // every path that did not report a result yet reports an empty one
            if (!preloadDone) {
                htmlPreloadDone(account.info(), pageType, null, null, gnomeEngineCallbackInterface);
            }
        }
    }

    /**
     * Builds a FORM multipart body with pageType QUOTA followed by a note group and its resource
     * groups for each note over quota in the linked or personal store.
     */
    public final MultipartBody createQuotaPostData(AppAccount account, Boolean linked) {
        // A null list still yields a valid body holding only the pageType part.
        List<String> guids = account.notes().getAllNoteGuidsExceedingQuota(linked);

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // Written first so that the server sees the page type before any repeated note groups.
        multipartBodyBuilder.addFormDataPart(GnomeEngine.PAGE_TYPE, GnomeEngine.PAGE_TYPE_QUOTA);

        // Each note opens its own NotesHelper, which is cleaned on both the skip path and the
        // normal path.
        if (guids != null) {
            for (String guid : guids) {
                NotesHelper notesHelper = NotesHelper.create(account, EvernoteContract.getBaseNoteUri(false, linked), guid);
                NoteNotesHelper noteNotesHelper = new NoteNotesHelper(getContext(), notesHelper, false);
                MetaInfo metaInfo = noteNotesHelper.metaInfo();
                // A note whose metadata cannot be read is skipped rather than aborting the whole
                // body.
                if (metaInfo == null) {
                    notesHelper.clean();
                    continue;
                }
                multipartBodyBuilder.addFormDataPart(GnomeEngine.NOTE_GUID, metaInfo.getGuid());
                multipartBodyBuilder.addFormDataPart(GnomeEngine.NOTE_NAME, metaInfo.getTitle());
                // Current size is the attempted size minus the pending delta; for example, getSize
                // 30 and getSizeDelta 5 send noteSize 25 and noteSizeAttempted 30.
                multipartBodyBuilder.addFormDataPart(GnomeEngine.NOTE_SIZE, String.valueOf(metaInfo.getSize() - metaInfo.getSizeDelta()));
                multipartBodyBuilder.addFormDataPart(GnomeEngine.NOTE_SIZE_ATTEMPTED, String.valueOf(metaInfo.getSize()));
                addResourcesFormDataParts(multipartBodyBuilder, noteNotesHelper);
                notesHelper.clean();
            }
        }

        return multipartBodyBuilder.build();
    }

    /**
     * Builds the note-size body: pageType NOTE_SIZE, the note's guid, title and sizes, a group per
     * existing resource, and a final group for the file that failed to fit; it returns null when
     * the note metadata is missing.
     */
    public final MultipartBody createNotesPostData(AppAccount account, String noteGuid, String noteAttemptedFile, Boolean linked) {
        // pull out the note metaInfo so we can plug in title, size, etc
        NotesHelper notesHelper = NotesHelper.create(account, EvernoteContract.getBaseNoteUri(false, linked), noteGuid);
        NoteNotesHelper noteNotesHelper = new NoteNotesHelper(getContext(), notesHelper, false);
        MetaInfo metaInfo = noteNotesHelper.metaInfo();
        // This early return skips notesHelper.clean, unlike the normal path below.
        if (metaInfo == null) {
            return null;
        }

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        multipartBodyBuilder.addFormDataPart(PAGE_TYPE, PAGE_TYPE_NOTE);
        multipartBodyBuilder.addFormDataPart(NOTE_GUID, metaInfo.getGuid());
        multipartBodyBuilder.addFormDataPart(NOTE_NAME, metaInfo.getTitle());
        multipartBodyBuilder.addFormDataPart(NOTE_SIZE, String.valueOf(metaInfo.getSize()));
        // Size of the file the user tried to add, read through the Context from its string path.
        long attemptedResourceLength =
                FileUtils.retrieveFileSize(getContext(), noteAttemptedFile);
        // Attempted size is the note plus the new file; for example, a note of 100 and a file of
        // 20 send noteSize 100 and noteSizeAttempted 120.
        multipartBodyBuilder.addFormDataPart(NOTE_SIZE_ATTEMPTED, String.valueOf(metaInfo.getSize() + attemptedResourceLength));

        // add in the form data for exisiting resources
        addResourcesFormDataParts(multipartBodyBuilder, noteNotesHelper);

        // add in the form data for the attempted resource
        try {
            // The attempted file is wrapped as an Attachment so it can use the same four-field
            // group as the existing resources.
            Attachment attemptedResource = new Attachment(getContext(), Uri.parse(noteAttemptedFile), 0, null,
                    MimeUtil.mimeTypeForFile(noteAttemptedFile), attemptedResourceLength, null, null);
            attemptedResource.mNoteGuid = noteGuid;
            // The file has no server guid yet, so the fixed marker NONE tells it apart from
            // existing resources.
            attemptedResource.mGuid = "NONE";
            addResourceFormDataParts(multipartBodyBuilder, attemptedResource);
        } catch (IOException ignore) {
            LOGGER.error("createNotesPostData - unable to create attachment");
        }

        // Releases the helper opened at the top once all form parts have been read from it.
        notesHelper.clean();

        return multipartBodyBuilder.build();
    }

    /**
     * Appends one resource group of guid, note guid, file name and length, in that order; the
     * length is sent as a decimal string.
     */
    public final void addResourceFormDataParts(MultipartBody.Builder multipartBodyBuilder, DraftResource draftResource) {
        multipartBodyBuilder.addFormDataPart(RESOURCE_GUID, draftResource.mGuid);
        multipartBodyBuilder.addFormDataPart(RESOURCE_NOTE_GUID, draftResource.mNoteGuid);
        multipartBodyBuilder.addFormDataPart(RESOURCE_NAME, draftResource.mFileName);
        multipartBodyBuilder.addFormDataPart(RESOURCE_SIZE, String.valueOf(draftResource.mLength));
    }

    /**
     * Adds one group per resource on the note; if reading the resources fails partway, the groups
     * already added stay in the body.
     */
    public final void addResourcesFormDataParts(MultipartBody.Builder multipartBodyBuilder, NoteNotesHelper noteNotesHelper) {
        try {
            for (DraftResource draftResource : noteNotesHelper.allResources()) {
                addResourceFormDataParts(multipartBodyBuilder, draftResource);
            }
        } catch (IOException ignore) {
            LOGGER.error("addResourceFormDataParts - unable to get all resources");
        }
    }

    /**
     * Routes a preload result: page types 1 to 3 go to the one supplied callback, and any other
     * value goes to the registered callbacks through choiceScreenHtmlLoaded.
     */
    public final void htmlPreloadDone(final AppAccountInfo accountInfo,
                                 final int pageType,
                                 @Nullable final String baseUrl,
                                 @Nullable final String htmlContent,
                                 final GnomeEngineCallbackInterface gnomeEngineCallbackInterface) {

        // For these page types the callback is told even on failure, with a null URL and HTML, so
        // the waiting screen can close or report an error.
        if (pageType == 1 || pageType == 2 || pageType == 3) {
            // Callbacks touch the UI, so delivery is posted to the main-thread handler held by the
            // base engine.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // show the choice screen from the main thread
                    if (gnomeEngineCallbackInterface != null) {
                        gnomeEngineCallbackInterface.showChoiceScreen(accountInfo.getAccount(), baseUrl, htmlContent);
                    } else {
                        LOGGER.warn("htmlPreloadDone - gnomeEngineCallbackInterface is null");
                    }
                }
            });

            // Only a real page counts as shown, and trackNotesQuotaEvent records it only for page
            // types 2 and 3.
            if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(htmlContent)) {
                trackNotesQuotaEvent(pageType, "shown");
            }
            return;
        }

        // A failed default preload is dropped silently here, because preloadHtml already tracked
        // the failure.
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(htmlContent)) {
            LOGGER.warn("htmlPreloadDone - baseUrl and/or htmlContent is invalid");
            return;
        }


        // Reached only with a non-empty URL and HTML for page types other than 1, 2 and 3.
        choiceScreenHtmlLoaded(accountInfo, baseUrl, htmlContent);
    }

    /**
     * Every path returns a Single. A missing account info, a missing provider, an unsupported
     * provider or a failed fetch yields an empty map, so the HTML preload still runs.
     */
    public Single<Map<String, Price>> preloadPriceInformation(AppAccount account) {
        // Every non-null result is a Single that succeeds, because fetch errors become an empty
        // map through onErrorReturnItem.
        AppAccountInfo accountInfo = account.info();
        if (accountInfo == null) {
            LOGGER.warn("preloadPriceInformation - accountInfo is null; aborting");
            return Single.just(Collections.<String, Price>emptyMap());
        }

        // The provider decides which price source to query; getContext may return null here.
        BillingUtil billingUtil = accountInfo.getAccount().billingUtil();
        BillingProviderType billingProviderType = billingUtil.getBillingProviderType(getContext());

        if (billingProviderType == null) {
            LOGGER.warn("preloadPriceInformation - billingProviderType is null; aborting");
            return Single.just(Collections.<String, Price>emptyMap());
        }

        // Prices fetched here are later read back by getProductDataString from the BillingUtil,
        // which is why the HTML request waits for this Single.
        if (billingProviderType.equals(BillingProviderType.GOOGLE)) {
            return billingUtil.fetchGooglePlaySkuPrices().onErrorReturnItem(Collections.<String, Price>emptyMap());
        } else if (billingProviderType.equals(BillingProviderType.WEB)) {
            return billingUtil.fetchWebSkuToPriceMap().onErrorReturnItem(Collections.<String, Price>emptyMap());
        }

        return Single.just(Collections.<String, Price>emptyMap());
    }

    /**
     * Same value as getCurrentDevicesUsed, including -1 for an account with no entry.
     */
    public int getConnectedDeviceCount(AppAccount account) {
        return getCurrentDevicesUsed(account);
    }

    /**
     * Uses the first non-null active Activity as the engine's context, so results depend on which
     * screens are open.
     */
    @Nullable
    public final Context getContext() {
        try {
            // An exception while listing activities is logged and treated the same as having no
            // Activity.
            for(Activity activity : ActivityUtil.getAllActiveActivities()) {
                if (activity != null) {
                    return activity;
                }
            }
        } catch(Exception e) {
            LOGGER.error("getContext - exception thrown: ", e);
        }

        return null;
    }

    /**
     * Builds a JSON string holding the provider name and the SKU and price pairs for the four
     * known internal SKUs; unknown, empty or unpriced entries are skipped.
     */
    @Nullable
    public final String getProductDataString(@Nullable AppAccountInfo accountInfo) throws Exception {
        if (accountInfo == null) {
            return null;
        }

        BillingUtil billingUtil = accountInfo.getAccount().billingUtil();
        BillingProviderType billingProviderType = billingUtil.getBillingProviderType(getContext());

        Map<String, Price> skuToPriceMap = null;

        JSONObject returnObject = new JSONObject();
        // GOOGLE and WEB read cached maps that preloadPriceInformation filled; any other provider,
        // including null, gets only a provider entry.
        if (BillingProviderType.GOOGLE.equals(billingProviderType)) {
            returnObject.put("provider", "google");
            skuToPriceMap = billingUtil.getSkuToPriceMap();
        } else if (BillingProviderType.WEB.equals(billingProviderType)) {
            returnObject.put("provider", "web");
            skuToPriceMap = billingUtil.getInternalSkuToWebPriceMap();
        } else {
            // Returns at once, so no SKU or price keys are added for this branch.
            returnObject.put("provider", "amazon");
            return returnObject.toString();
        }

        // Still returns the provider entry, for example {"provider":"web"}, when no prices are
        // cached.
        if (skuToPriceMap == null) {
            LOGGER.warn("getProductDataString - skuToPriceMap is null; returning now");
            return returnObject.toString();
        }

        BillingUtil.internalLogPricingInfo(skuToPriceMap, "GnomeEngine/getProductDataString");

        // Iteration order does not matter because each known SKU writes its own pair of keys.
        for(Map.Entry<String, Price> skuPriceEntry : skuToPriceMap.entrySet()) {
            String internalSku = skuPriceEntry.getKey();
            Price price = skuPriceEntry.getValue();

            if (TextUtils.isEmpty(internalSku)) {
                LOGGER.warn("getProductDataString - internalSku is empty; skipping this entry");
                continue;
            }

            if (price == null) {
                LOGGER.warn("getProductDataString - price is null; skipping this entry");
                continue;
            }

            // Maps an internal SKU to its JSON key pair; for example, an entry plus_1year adds
            // plusYearSku set to the price's product SKU and plusYearPrice set to its price
            // string.
            String skuKey;
            String priceKey;
            if ("plus_1mon".equals(internalSku)) {
                skuKey = "plusMonthSku";
                priceKey = "plusMonthPrice";
            } else if ("plus_1year".equals(internalSku)) {
                skuKey = "plusYearSku";
                priceKey = "plusYearPrice";
            } else if ("premium_1mon".equals(internalSku)) {
                skuKey = "premiumMonthSku";
                priceKey = "premiumMonthPrice";
            } else if ("premium_1year".equals(internalSku)) {
                skuKey = "premiumYearSku";
                priceKey = "premiumYearPrice";
            } else {
                LOGGER.error("getProductDataString - internal sku could not be matched; skipping");
                continue;
            }

            // these are only set if they matched
            returnObject.put(skuKey, price.getProductSku());
            returnObject.put(priceKey, price.getPriceString());
        }

        return returnObject.toString();
    }

    /**
     * Records a screen event under the analytics category for the page type, and also reports a
     * non-fatal GnomeException when a description is given.
     */
    public final void trackGnomeEvent(final int pageType, String eventAction, @Nullable String eventDescription) {
        // Failure calls pass a description and so create an exception report, while success events
        // pass null and only track.
        if (!TextUtils.isEmpty(eventDescription)) {
            LOGGER.warn("trackGnomeEvent - reporting non-fatal GnomeException with errorMessage = " + eventDescription);
            SystemUtils.reportException(new GnomeException(eventDescription));
        }

        // Page types 0 and 1 share the device_choice category; other values go to
        // trackNotesQuotaEvent only for 2 and 3.
        if (pageType == 0 || pageType == 1) {
            GATracker.trackDataWarehouseEvent("device_choice", "choice_show", eventAction);
        } else if (pageType == 2 || pageType == 3) {
            trackNotesQuotaEvent(pageType, eventAction);
        }
    }

    /**
     * Success path for the default screen; passing a null description avoids an exception report.
     */
    public final void trackDefaultChoiceScreenEvent(final String eventAction) {
        trackGnomeEvent(0, eventAction, null);
    }

    /**
     * Picks the analytics category by page type: 2 for note size, 3 for quota, 4 for business
     * card; any other value records nothing.
     */
    public final void trackNotesQuotaEvent(final int pageType, final String eventAction) {
        if (pageType == 2) {
            GATracker.trackDataWarehouseEvent("notesize_choice", "choice_show", eventAction);
        } else if (pageType == 3) {
            GATracker.trackDataWarehouseEvent("quota_choice", "choice_show", eventAction);
        } else if (pageType == 4) {
            GATracker.trackDataWarehouseEvent("business_card_choice", "choice_show", eventAction);
        }
    }

    /**
     * Offers a loaded default choice screen to the registered callbacks and stops at the first one
     * whose showChoiceScreen returns true.
     */
    public final void choiceScreenHtmlLoaded(final AppAccountInfo accountInfo, final String url, final String htmlContent) {
        List<GnomeEngineCallbackInterface> gnomeEngineCallbackInterfaces = getEngineInterfaceList();
        // the callbacks may care about the order they are called in; we give higher preference
        // to later-registered callbacks
        Collections.reverse(gnomeEngineCallbackInterfaces);

        // Runs on the thread that called htmlPreloadDone, which for preloads is the io thread, not
        // the main thread.
        for (GnomeEngineCallbackInterface gnomeEngineCallbackInterface : gnomeEngineCallbackInterfaces) {
            if (gnomeEngineCallbackInterface.showChoiceScreen(accountInfo.getAccount(), url, htmlContent)) {
                // once someone has handled showing the choice screen we bail
                trackDefaultChoiceScreenEvent("shown");
                return;
            }
        }

        // Reached when the list is empty or every callback declined; the description also files a
        // GnomeException report.
        trackGnomeEvent(0, "failed", "No interfaces found to show content");
        LOGGER.warn("showChoiceScreen - no interface handled showing the choice screen; returning false");
    }


    /**
     * Appends layout, either manageDevices or prefetch, the web-subscription flag and
     * internal-build debug flags; for example, a phone prefetch with WEB billing adds
     * layout=android_phone&prefetch=true&isSubscriptionsSupported=true.
     */
    public static void appendQueryParamsToChoiceScreenUri(@Nullable Uri.Builder uriBuilder,
                                                             @Nullable AppAccountInfo accountInfo,
                                                             @Nullable Context context,
                                                             boolean isManagingDevices,
                                                             boolean ignoreCheckShowChoiceScreen) {
        if (uriBuilder == null) {
            LOGGER.error("appendQueryParamsToChoiceScreenUri - builder is null; aborting");
            return;
        }

        // The server picks a tablet or phone layout from this value.
        if (TabletUtil.isTablet()) {
            uriBuilder.appendQueryParameter("layout", "android_tablet");
        } else {
            uriBuilder.appendQueryParameter("layout", "android_phone");
        }

        // Exactly one of manageDevices or prefetch is sent, chosen by the page type the caller
        // passes.
        if (isManagingDevices) {
            uriBuilder.appendQueryParameter("manageDevices", "true");
        } else {
            uriBuilder.appendQueryParameter("prefetch", "true");
        }

        // Without both account info and a context the billing provider cannot be read, so
        // isSubscriptionsSupported is left out.
        if (accountInfo != null && context != null) {
            BillingProviderType billingProviderType = accountInfo.getAccount().billingUtil().getBillingProviderType(context);
            if (billingProviderType != null && billingProviderType.equals(BillingProviderType.WEB)) {
                LOGGER.debug("appendQueryParamsToChoiceScreenUri - adding isSubscriptionsSupported to query params");
                uriBuilder.appendQueryParameter("isSubscriptionsSupported", "true");
            } else {
                LOGGER.debug("appendQueryParamsToChoiceScreenUri - not WEB billing");
            }
        } else {
            LOGGER.warn("appendQueryParamsToChoiceScreenUri - accountInfo and/or context is null");
        }

        // Both debug parameters are limited to internal builds; on other builds
        // ignoreCheckShowChoiceScreen is ignored.
        if (Global.features().isInternalBuild()) {
            if (Pref.Test.DEBUG_CHOICE_SCREEN.getValue()) {
                LOGGER.warn("appendQueryParamsToChoiceScreenUri - adding debug flag to choice screen loading");
                uriBuilder.appendQueryParameter("clientDebugMode", "true");
            }

            if (ignoreCheckShowChoiceScreen) {
                LOGGER.warn("appendQueryParamsToChoiceScreenUri - adding ignoreCheckShowChoiceScreen flag to choice screen loading");
                uriBuilder.appendQueryParameter("ignoreCheckShowChoiceScreen", "true");
            }
        }
    }

    /**
     * Appends the quota endpoint path to the account's service URL, giving
     * serviceUrl/QuotaLimitChoice.action; the caller adds parameters to the returned builder.
     */
    public static Uri.Builder createQuotaLimitScreenUriBuilder(@NonNull AppAccountInfo accountInfo) {
        return Uri.parse(accountInfo.getServiceUrl() + "/QuotaLimitChoice.action").buildUpon();
    }

    /**
     * Appends the default choice endpoint path, giving serviceUrl/GnomeChoice.action.
     */
    public static Uri.Builder createChoiceScreenUriBuilder(@NonNull AppAccountInfo accountInfo) {
        return Uri.parse(accountInfo.getServiceUrl() + "/GnomeChoice.action").buildUpon();
    }

    /**
     * Shows the manage-devices entry only for BASIC accounts whose used device count is above the
     * advertised limit, once both counts are known.
     */
    public boolean shouldShowManageConnectedDevices(AppAccount account) {
        if (!gnomeEngineInitialized(true)) {
            LOGGER.warn("shouldShowManageConnectedDevices - gnomeEngineInitialized returned false; returning false");
            return false;
        }

        // A test preference that bypasses every other check, including the service level and the
        // device counts.
        if (Pref.Test.FORCE_MANAGE_DEVICES_DRAWER.getValue()) {
            LOGGER.warn("shouldShowManageConnectedDevices - FORCE_MANAGE_DEVICES_DRAWER is on; returning true");
            return true;
        }

        AppAccountInfo accountInfo = account.info();

        if (accountInfo == null) {
            LOGGER.warn("shouldShowManageConnectedDevices - accountInfo is null; returning false");
            return false;
        }

        ServiceLevel serviceLevel = accountInfo.getServiceLevel();
        if (serviceLevel == null) {
            LOGGER.warn("shouldShowManageConnectedDevices - service level is null; returning false");
            return false;
        }

        // we don't show unless this is a Basic user
        if (!serviceLevel.equals(ServiceLevel.BASIC)) {
            LOGGER.debug("shouldShowManageConnectedDevices - service level is not Basic; returning false");
            return false;
        }

        // Both values are -1 when no sync or refresh has stored counts for this user.
        int currentDevicesUsed = getCurrentDevicesUsed(account);
        int advertisedDeviceLimit = getAdvertisedDeviceLimit(account);
        LOGGER.debug("shouldShowManageConnectedDevices - mCurrentDevicesUsed = " + currentDevicesUsed +
            "; mAdvertisedDeviceLimit = " + advertisedDeviceLimit);

        // Zero or negative counts, including the -1 placeholder, are treated as not loaded.
        if (currentDevicesUsed <= 0) {
            LOGGER.warn("shouldShowManageConnectedDevices - device count not ready yet; returning false");
            return false;
        }

        if (advertisedDeviceLimit <= 0) {
            LOGGER.warn("shouldShowManageConnectedDevices - device count not ready yet; returning false");
            return false;
        }

        // Strictly greater; for example, 3 used with a limit of 2 returns true, and 2 with a limit
        // of 2 returns false.
        boolean shouldShow = currentDevicesUsed > advertisedDeviceLimit;
        LOGGER.debug("shouldShowManageConnectedDevices - returning = " + shouldShow);
        return shouldShow;
    }

    /**
     * Internal-build helper that sends TEST_HTML to the registered callbacks for the default
     * account without a network request.
     */
    public void loadLocalTestHtml() {

        if (!Global.features().isInternalBuild()) {
            LOGGER.error("loadLocalTestHtml - called on non-internal build; aborting");
            return;
        }

        // Passes about:blank as the URL, so callbacks receive the HTML without a real server
        // endpoint.
        choiceScreenHtmlLoaded(Global.defaultAccount().info(), "about:blank", TEST_HTML);
    }

    /**
     * Internal-build helper that preloads with ignoreCheckShowChoiceScreen set, which adds that
     * flag to the request so the server can skip its own show check.
     */
    public void forceLoadChoiceScreenHtml(final AppAccount account) {
        if (!Global.features().isInternalBuild()) {
            LOGGER.warn("forceLoadChoiceScreenHtml - called on non-internal build; aborting");
            return;
        }

        preloadChoiceScreenHtml(account, true);
    }

    /**
     * Rebuilds each logged-in account's entry from its stored account info; caller is used only in
     * the log line.
     */
    public final void refreshDeviceCounts(@NonNull String caller, @Nullable Context pool) {
        LOGGER.debug("refreshDeviceCounts - caller = " + caller);

        if (pool == null) {
            LOGGER.warn("refreshDeviceCounts - context is null; aborting!");
            return;
        }

        // Returns without touching the map, so counts stay as they were when nobody is logged in.
        if (!Global.accountManager().isLoggedIn()) {
            return;
        }

        // load/initialize in-memory values
        Iterator iterator = Evernote$5$$ExternalSyntheticOutline0.m();
        // Each element is cast to AppAccount; one entry per account is written.
        while (iterator.hasNext()) {
            AppAccount appAccount = (AppAccount) iterator.next();

            if (DEBUG) LOGGER.debug("initialize - user id = " + appAccount.getUserId());
            int currentDevicesUsed = appAccount.info().getCurrentDevicesUsed();
            int advertisedDeviceLimit = appAccount.info().getUserAdvertisedDeviceLimit();
            // Overwrites any entry left by an earlier sync with the values from the stored account
            // info.
            mDeviceLimitInfos.put(appAccount.getUserId(), DeviceLimitInfo.create(currentDevicesUsed, advertisedDeviceLimit));
            LOGGER.debug("refreshDeviceCounts - mCurrentDevicesUsed = " + currentDevicesUsed +
                    "; mAdvertisedDeviceLimit = " + advertisedDeviceLimit);
        }
    }

    /**
     * Immutable pair of device counts for one user; AutoValue generates the implementation,
     * including value-based equals and hashCode.
     */
    @AutoValue
    public abstract static class DeviceLimitInfo {
        public abstract int getCurrentDevicesUsed();
        public abstract int getAdvertisedDeviceLimit();

        /**
         * Only way to build an instance; it passes both ints straight to the generated class.
         */
        public static DeviceLimitInfo create(int currentDevicesUsed, int advertisedDeviceLimit) {
            return new AutoValue_GnomeEngine_DeviceLimitInfo(currentDevicesUsed, advertisedDeviceLimit);
        }
    }
}
