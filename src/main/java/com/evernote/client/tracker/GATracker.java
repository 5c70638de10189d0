/*
 * Fans each analytics call out to two destinations. One is a Google Analytics hit, built as a
 * GaEvent and queued on a single background thread. The other is a Countly event, handed to the
 * lazily created CountlyTracker directly on the caller's thread. Both trackers are made on first
 * use under the class lock and may be null, so every path checks before using them. Session
 * dimensions (user id, level, counts, install referral) reach both sides through
 * setCustomDimension. A session is counted by started activities: the first start refreshes the
 * user, and the last stop dispatches stored hits.
 */
package com.evernote.client.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BootstrapUtils;
import com.evernote.client.newtracker.countly.CountlyWrapper;
import com.evernote.client.newtracker.countly.TrackerAdapter;
import com.evernote.config.ConfigurationManager;
import com.evernote.config.constants.CountlyConstants;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.util.Global;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static entry point for analytics. Every event goes to the Google Analytics tracker (through
 * {@link TrackerV4}, on one background thread) and to Countly (through {@link CountlyWrapper}).
 *
 * Data warehouse events carry the DATA_WAREHOUSE_EVENT dimension set to "1" and are always sent;
 * other Google Analytics hits are sent only while the server flag kept in
 * {@link Pref#WRITE_EVENTS_TO_GA_ENABLED} is on.
 */
public final class GATracker {

    public static final Logger LOGGER = Logger.getLogger(GATracker.class);

    /**
     * Google Analytics properties of the app and of the web clipper. The real property ids are not
     * part of this tree; these are placeholders.
     */
    public static final String TRACKING_ID = "UA-00000000-1";
    public static final String WEB_CLIP_TRACKING_ID = "UA-00000000-2";

    /**
     * Countly servers and app key (placeholders: the real ones are not part of this tree).
     */
    public static final String COUNTLY_PRODUCTION_SERVER_URL = "https://countly.app.vendor.example";
    public static final String COUNTLY_STAGE_SERVER_URL = "https://countly.stage.vendor.example";
    public static final String COUNTLY_APP_KEY = "countly-app-key";

    /**
     * Preferences that remember which unique events were already sent (when the caller passes none).
     */
    public static final String UNIQUE_EVENTS_PREFS = "GATrackerSharedPreferences";

    /**
     * Category used by the two-argument web clipper event.
     */
    public static final String WEB_CLIPPER_CATEGORY = "web_clipper";

    /**
     * Category shared by all search events below.
     */
    public static final String SEARCH_CATEGORY = "search";

    /**
     * Order matters: utmParameters fills its result in this order, and attribution reads indexes 0
     * to 3 as campaign, source, medium and content.
     */
    public static final String[] UTM_PARAMETERS = {"utm_campaign", "utm_source", "utm_medium", "utm_content"};

    /**
     * Number of started activities; the user is in a session while it is above zero.
     */
    public static final AtomicInteger sStartedActivities = new AtomicInteger();

    /**
     * Hits are built and sent on one thread, in the order they were tracked.
     */
    public static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(r -> {
        // A daemon thread doesn't hold up process exit, so hits still queued at that point are not
        // sent.
        Thread thread = new Thread(r, "GATracker");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Volatile so the double-checked creation in tracker and countly publishes fully built
     * instances; these fields are written only under the class lock.
     */
    public static volatile TrackerV4 sTracker;
    public static volatile TrackerV4 sWebClipTracker;
    /**
     * Null until countly() succeeds; a failed construction leaves it null, so the next call tries
     * again.
     */
    public static volatile CountlyTracker sCountly;
    /**
     * Remembered so that a CountlyTracker created later starts with the current logging setting.
     */
    public static volatile boolean sDebugLogging;

    private GATracker() {
    }

    /**
     * A custom dimension known to Countly by its readable name.
     */
    public static final class CustomDimension {
        private final String mReadableName;

        public CustomDimension(String readableName) {
            mReadableName = readableName;
        }

        public String getReadableName() {
            return mReadableName;
        }
    }

    /**
     * The Countly side: server and key from the constants above, switched by the remote config key
     * {@link CountlyConstants#COUNTLY_ENABLED} (on when the key is missing).
     */
    public static final class CountlyTracker extends CountlyWrapper {

        @Override
        public TrackerAdapter trackBuilder() {
            // Returns a new adapter bound to this wrapper on every call.
            return new TrackerAdapter(this);
        }

        @Override
        public String serverUrl() {
            // Chosen on each call, so the server follows the current production flag.
            return BootstrapUtils.isProduction() ? COUNTLY_PRODUCTION_SERVER_URL : COUNTLY_STAGE_SERVER_URL;
        }

        @Override
        public String appKey() {
            return COUNTLY_APP_KEY;
        }

        @Override
        public boolean isCountlyEnable() {
            Boolean enabled = ConfigurationManager.getInstance().getConfig(CountlyConstants.COUNTLY_ENABLED, Boolean.TRUE);
            // A missing key yields the TRUE default, and a null result also counts as enabled, so
            // Countly is off only when the config explicitly holds false.
            return enabled == null || enabled;
        }

        @Override
        public void enableDebugLogging(boolean enabled) {
            mCountly.setLoggingEnabled(enabled);
        }

        /**
         * The id is chosen again (device id once the privacy policy is accepted) and merged with the
         * data recorded under the previous one.
         */
        public void resetDeviceId() {
            mCountly.changeDeviceIdWithMerge(getUUid());
        }
    }

    //region trackers

    /**
     * The Countly tracker, made on first use. Null while it can't be made (for example before the
     * application context exists).
     */
    @Nullable
    public static CountlyWrapper getCountly() {
        // Same instance as countly(), typed as the base wrapper.
        return countly();
    }

    @Nullable
    public static CountlyTracker countly() {
        // The volatile read skips the lock once the tracker exists; the second read under the lock
        // stops two threads from both constructing one.
        CountlyTracker countly = sCountly;
        if (countly == null) {
            synchronized (GATracker.class) {
                countly = sCountly;
                if (countly == null) {
                    try {
                        // Debug logging is applied before publishing, so no caller sees the
                        // tracker with a stale setting; if construction throws, null is returned
                        // and sCountly stays unset.
                        countly = new CountlyTracker();
                        countly.enableDebugLogging(sDebugLogging);
                        sCountly = countly;
                    } catch (Exception e) {
                        LOGGER.error("Couldn't start Countly", e);
                        return null;
                    }
                }
            }
        }
        return countly;
    }

    @Nullable
    public static TrackerV4 tracker(boolean webClip) {
        // There are two separate slots, one per property; webClip selects both the slot and the
        // tracking id used to create it.
        TrackerV4 tracker = webClip ? sWebClipTracker : sTracker;
        if (tracker == null) {
            synchronized (GATracker.class) {
                tracker = webClip ? sWebClipTracker : sTracker;
                if (tracker == null) {
                    Context context = Evernote.getEvernoteApplicationContext();
                    // Without an application context nothing is cached, so a later call can still
                    // create the tracker.
                    if (context == null) {
                        return null;
                    }
                    tracker = new TrackerV4(Global.googleAnalytics(context)
                            .newTracker(webClip ? WEB_CLIP_TRACKING_ID : TRACKING_ID));
                    if (webClip) {
                        sWebClipTracker = tracker;
                    } else {
                        sTracker = tracker;
                    }
                }
            }
        }
        return tracker;
    }

    public static void enableDebugLogging(boolean enabled) {
        // The flag is stored first; if no tracker exists yet, countly() applies it at creation.
        sDebugLogging = enabled;
        CountlyTracker countly = sCountly;
        if (countly != null) {
            countly.enableDebugLogging(enabled);
        }
    }

    public static void resetCountlyDeviceId() {
        // Creates the tracker if needed, so the reset happens even before any event was tracked.
        CountlyTracker countly = countly();
        if (countly != null) {
            countly.resetDeviceId();
        }
    }

    public static void dispatchLocalHits() {
        Context context = Evernote.getEvernoteApplicationContext();
        if (context != null) {
            Global.googleAnalytics(context).dispatchLocalHits();
        }
    }

    //endregion

    //region sending

    /**
     * Queues a hit. It is logged when the test pref asks for it, sent when allowed and then recycled.
     */
    public static void send(@NonNull GaEvent event, boolean dataWarehouse) {
        // Everything below runs later on the executor thread, so the prefs are read at send time,
        // not at track time.
        sExecutor.execute(() -> {
            try {
                if (Pref.Test.LOG_GA_TRACK_EVENTS_TO_CONSOLE.getValue()) {
                    event.log(LOGGER);
                }
                // Data warehouse hits skip the server flag; all other hits need it on.
                if (dataWarehouse || Pref.WRITE_EVENTS_TO_GA_ENABLED.getValue()) {
                    TrackerV4 tracker = tracker(event.isWebClip());
                    if (tracker != null) {
                        event.send(tracker);
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Couldn't send analytics event", e);
            } finally {
                // The event is recycled whether it was sent, dropped or failed, so callers must
                // not touch it after calling send.
                event.recycle();
            }
        });
    }

    /**
     * The dimensions of an event: the given ones, plus DATA_WAREHOUSE_EVENT = "1" for a data
     * warehouse event (a given DATA_WAREHOUSE_EVENT is dropped from other events).
     */
    @NonNull
    public static Map<GoogleAnalyticsDimension, String> eventDimensions(@Nullable Map<GoogleAnalyticsDimension, String> dimensions,
                                                                        boolean dataWarehouse) {
        // Copies the input so the caller's map is never changed; for example, {USER_ID=x,
        // DATA_WAREHOUSE_EVENT=1} with dataWarehouse false becomes {USER_ID=x}.
        Map<GoogleAnalyticsDimension, String> result = dimensions == null ? new HashMap<>() : new HashMap<>(dimensions);
        if (dataWarehouse) {
            result.put(GoogleAnalyticsDimension.DATA_WAREHOUSE_EVENT, "1");
        } else {
            result.remove(GoogleAnalyticsDimension.DATA_WAREHOUSE_EVENT);
        }
        return result;
    }

    public static void sendEvent(String category, String action, String label, long value,
                                 @Nullable Map<GoogleAnalyticsDimension, String> dimensions, boolean dataWarehouse) {
        Map<GoogleAnalyticsDimension, String> eventDimensions = eventDimensions(dimensions, dataWarehouse);
        send(GaEvent.DefaultEvent.obtain(category, action, label, value, eventDimensions, null, false), dataWarehouse);
    }

    //endregion

    //region events

    public static void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, 0L);
    }

    public static void trackEvent(String category, String action, String label, long value) {
        // The hit is queued first, then Countly records on the calling thread; a null Countly
        // tracker only skips the second step.
        sendEvent(category, action, label, value, null, false);
        CountlyWrapper countly = countly();
        if (countly != null) {
            countly.trackEvent(category, action, label, value);
        }
    }

    /**
     * Google Analytics takes only a number as value: a text value goes to Countly only, and the
     * hit is sent without a value.
     */
    public static void trackEvent(String category, String action, String label, @Nullable String value) {
        // Google Analytics gets value 0 while Countly gets the text value.
        sendEvent(category, action, label, 0L, null, false);
        CountlyWrapper countly = countly();
        if (countly != null) {
            countly.trackEvent(category, action, label, value);
        }
    }

    /**
     * Like trackEvent, but Countly sends the event (and all queued ones) at once.
     */
    public static void trackEventImmediately(String category, String action, String label) {
        trackEventImmediately(category, action, label, 0L);
    }

    public static void trackEventImmediately(String category, String action, String label, long value) {
        sendEvent(category, action, label, value, null, false);
        // Asks Google Analytics to dispatch its stored hits right after queuing this one,
        // alongside Countly's immediate send.
        dispatchLocalHits();
        CountlyWrapper countly = countly();
        if (countly != null) {
            countly.trackEventImmediately(category, action, label, value);
        }
    }

    public static void trackEventWithCustomDimensions(String category, String action, String label,
                                                      @Nullable Map<GoogleAnalyticsDimension, String> customDimensions) {
        trackEventWithCustomDimensions(category, action, label, 0L, customDimensions, null);
    }

    public static void trackEventWithCustomDimensions(String category, String action, String label,
                                                      @Nullable Map<GoogleAnalyticsDimension, String> customDimensions,
                                                      @Nullable Map<String, String> extraDimensions) {
        trackEventWithCustomDimensions(category, action, label, 0L, customDimensions, extraDimensions);
    }

    public static void trackEventWithCustomDimensions(String category, String action, String label, long value,
                                                      @Nullable Map<GoogleAnalyticsDimension, String> customDimensions) {
        trackEventWithCustomDimensions(category, action, label, value, customDimensions, null);
    }

    /**
     * The Google Analytics dimensions go to both trackers; the extra (free-named) dimensions have no
     * Google Analytics slot and go to Countly only. An event whose dimensions hold
     * DATA_WAREHOUSE_EVENT = "1" counts as a data warehouse event.
     */
    public static void trackEventWithCustomDimensions(String category, String action, String label, long value,
                                                      @Nullable Map<GoogleAnalyticsDimension, String> customDimensions,
                                                      @Nullable Map<String, String> extraDimensions) {
        // Only the exact string "1" marks a data warehouse event. Any other value, such as "0", is
        // stripped from the Google Analytics copy by eventDimensions but still reaches Countly
        // unchanged.
        boolean dataWarehouse = customDimensions != null
                && "1".equals(customDimensions.get(GoogleAnalyticsDimension.DATA_WAREHOUSE_EVENT));
        sendEvent(category, action, label, value, customDimensions, dataWarehouse);
        CountlyWrapper countly = countly();
        if (countly != null) {
            // Null maps are swapped for empty ones before they reach Countly.
            countly.trackEventWithCustomENDimensions(category, action, label,
                    customDimensions == null ? Collections.emptyMap() : customDimensions,
                    extraDimensions == null ? Collections.emptyMap() : extraDimensions);
        }
    }

    public static void trackDataWarehouseEvent(String category, String action, String label) {
        trackDataWarehouseEvent(category, action, label, 0L);
    }

    public static void trackDataWarehouseEvent(String category, String action, String label, long value) {
        // The true flag adds DATA_WAREHOUSE_EVENT = "1" to the hit and lets it bypass the server
        // flag; Countly gets the same dimension as a single-entry map.
        sendEvent(category, action, label, value, null, true);
        CountlyWrapper countly = countly();
        if (countly != null) {
            countly.trackEventWithCustomENDimensions(category, action, label,
                    Collections.singletonMap(GoogleAnalyticsDimension.DATA_WAREHOUSE_EVENT, "1"));
        }
    }

    /**
     * The key under which a unique event is remembered.
     */
    @NonNull
    public static String uniqueEventKey(String category, String action, String label) {
        // Parts are joined by plain string concatenation, so a null part becomes "null"; for
        // example, (search, open, null) gives ga_unique_search_open_null.
        return "ga_unique_" + category + "_" + action + "_" + label;
    }

    /**
     * Returns true (and remembers the event in prefs) the first time an event is seen, false after.
     */
    public static boolean markFirstOccurrence(@NonNull SharedPreferences prefs, String category, String action, String label) {
        String key = uniqueEventKey(category, action, label);
        // The class lock makes check and write one step for threads in this process. apply updates
        // the in-memory prefs at once, so a second call sees the key before it reaches disk.
        synchronized (GATracker.class) {
            if (prefs.getBoolean(key, false)) {
                return false;
            }
            prefs.edit().putBoolean(key, true).apply();
            return true;
        }
    }

    /**
     * Sends the data warehouse event only the first time this category/action/label is seen in prefs.
     */
    public static void trackUniqueDataWarehouseEvent(@NonNull SharedPreferences prefs, String category, String action, String label) {
        // The event is marked before it is tracked; a second call with the same category, action
        // and label returns here without tracking.
        if (markFirstOccurrence(prefs, category, action, label)) {
            trackDataWarehouseEvent(category, action, label);
        }
    }

    /**
     * Sends the event only the first time this category/action/label is seen on this install.
     */
    public static void trackUniqueEvent(String category, String action, String label, long value) {
        // Uses the install-wide prefs file, unlike trackUniqueDataWarehouseEvent, where the caller
        // chooses the prefs.
        SharedPreferences prefs = Preferences.getPreferences(Evernote.getEvernoteApplicationContext(), UNIQUE_EVENTS_PREFS);
        if (markFirstOccurrence(prefs, category, action, label)) {
            trackEvent(category, action, label, value);
        }
    }

    public static void trackPageView(String screenName) {
        // Plain screen views need the server flag, unlike trackDataWarehouseScreenView.
        send(GaEvent.ScreenViewEvent.obtain(screenName, false), false);
        CountlyWrapper countly = countly();
        if (countly != null) {
            countly.trackPageView(screenName);
        }
    }

    public static void trackDataWarehouseScreenView(String screenName) {
        send(GaEvent.ScreenViewEvent.obtain(screenName, true), true);
        CountlyWrapper countly = countly();
        if (countly != null) {
            countly.trackDataWarehouseScreenView(screenName);
        }
    }

    public static void trackException(String description) {
        send(new GaEvent.ExceptionEvent(false, description), false);
        CountlyWrapper countly = countly();
        if (countly != null) {
            countly.trackException(description);
        }
    }

    /**
     * Google Analytics e-commerce hits, built with the measurement protocol fields.
     */
    public static void trackECommerceTransaction(String transactionId, String affiliation, double revenue, double shipping,
                                                 double tax, String currencyCode) {
        // Amounts are stored as text via String.valueOf, so 9.5 becomes "9.5"; sending with true
        // makes the hit go out regardless of the server flag.
        HitBuilders.TransactionBuilder builder = new HitBuilders.TransactionBuilder();
        builder.set("&ti", transactionId);
        builder.set("&ta", affiliation);
        builder.set("&tr", String.valueOf(revenue));
        builder.set("&ts", String.valueOf(shipping));
        builder.set("&tt", String.valueOf(tax));
        builder.set("&cu", currencyCode);
        send(new GaEvent.ECommerceEvent(builder), true);
        CountlyWrapper countly = countly();
        if (countly != null) {
            countly.trackECommerceTransaction(transactionId, affiliation, revenue, shipping, tax, currencyCode);
        }
    }

    public static void trackECommerceItem(String transactionId, String name, String sku, String category, double price,
                                          long quantity, String currencyCode) {
        // Works like the transaction: price and quantity are stored as text, and the hit is always
        // sent regardless of the server flag.
        HitBuilders.ItemBuilder builder = new HitBuilders.ItemBuilder();
        builder.set("&ti", transactionId);
        builder.set("&in", name);
        builder.set("&ic", sku);
        builder.set("&iv", category);
        builder.set("&ip", String.valueOf(price));
        builder.set("&iq", String.valueOf(quantity));
        builder.set("&cu", currencyCode);
        send(new GaEvent.ECommerceEvent(builder), true);
        CountlyWrapper countly = countly();
        if (countly != null) {
            countly.trackECommerceItem(transactionId, name, sku, category, price, quantity, currencyCode);
        }
    }

    /**
     * A web clipper event goes to the web clipper property, with the host as label.
     */
    public static void trackWebClipperEvent(String action, String host) {
        // The host serves as both label and host, and the hit goes to the web clipper property.
        trackWebClipperEvent(WEB_CLIPPER_CATEGORY, action, host, host, true);
    }

    public static void trackWebClipperEvent(String category, String action, String label, String host, boolean webClip) {
        // The webClip flag goes into the event, which send uses to pick the tracker; these are not
        // data warehouse hits, so they need the server flag.
        send(GaEvent.DefaultEvent.obtain(category, action, label, 0L, null, null, webClip), false);
        CountlyWrapper countly = countly();
        if (countly != null) {
            countly.trackWebClipperEvent(category, action, host, label);
        }
    }

    /**
     * The utm_campaign, utm_source, utm_medium and utm_content parameters of a uri (null for a
     * missing one), or null if it has none of them or can't be parsed.
     */
    @Nullable
    public static String[] utmParameters(@Nullable String uriString) {
        // Null or empty input returns before any parsing.
        if (TextUtils.isEmpty(uriString)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(uriString);
            // Android's Uri can't read query parameters of opaque uris such as mailto: ones, so
            // those are rejected here.
            if (!uri.isHierarchical()) {
                return null;
            }
            String[] values = new String[UTM_PARAMETERS.length];
            boolean any = false;
            for (int i = 0; i < UTM_PARAMETERS.length; i++) {
                values[i] = uri.getQueryParameter(UTM_PARAMETERS[i]);
                // For example, a query holding only utm_source=mail gives {null, "mail", null,
                // null}; if all four are null, the method returns null instead of an all-null
                // array.
                any |= values[i] != null;
            }
            return any ? values : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Attributes a deep link to its campaign; a uri without utm parameters is not tracked.
     */
    public static void trackGeneralCampaignAndTrafficSourceAttribution(String uriString) {
        String[] utm = utmParameters(uriString);
        if (utm == null) {
            return;
        }
        // The whole uri is the label and is also passed to the hit; Countly gets only the four
        // values, in UTM_PARAMETERS order.
        send(GaEvent.DefaultEvent.obtain("campaign", "deep_link", uriString, 0L, null, uriString, false), false);
        CountlyWrapper countly = countly();
        if (countly != null) {
            countly.trackGeneralCampaignAndTrafficSourceAttribution(utm[0], utm[1], utm[2], utm[3]);
        }
    }

    /**
     * Sends an install or campaign referral with the referrer's campaign parameters; an install
     * referrer is also kept as the INSTALL_REFERRAL session dimension.
     */
    public static void trackCampaignData(Context context, boolean installReferrer, String referrer) {
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        // A bare query string such as utm_source=x gets a store URL and "?" put in front so it can
        // be read as a uri; a referrer already holding "?" is used as is.
        String campaignUrl = referrer.contains("?") ? referrer : "https://play.google.com/store?" + referrer;
        if (installReferrer) {
            // Only install referrers become a session dimension, so later events in both trackers
            // carry it.
            setCustomDimension(GoogleAnalyticsDimension.INSTALL_REFERRAL, referrer);
        }
        send(GaEvent.DefaultEvent.obtain("campaign", installReferrer ? "install_referrer" : "referrer", referrer, 0L,
                null, campaignUrl, false), false);
        CountlyWrapper countly = countly();
        if (countly != null) {
            countly.trackEvent("campaign", installReferrer ? "install_referrer" : "referrer", referrer);
        }
    }

    public static void trackSearchExecuted(int filterBy, NotesHelper.Sort sort, int resultCount) {
        Map<GoogleAnalyticsDimension, String> dimensions = new HashMap<>();
        // The bucket goes into a dimension while the exact count becomes the event value.
        dimensions.put(GoogleAnalyticsDimension.SEARCH_RESULT_DISTRIBUTION, searchResultBucket(resultCount));
        if (sort != null) {
            dimensions.put(GoogleAnalyticsDimension.SEARCH_SORT_ORDER, sort.getAnalyaticsLabel());
        }
        // The label is "filter_" plus the number, e.g. filter_3; a null sort just leaves the sort
        // dimension out.
        trackEventWithCustomDimensions(SEARCH_CATEGORY, "search_executed", "filter_" + filterBy, resultCount, dimensions);
    }

    /**
     * Result counts are reported in buckets: "0", "1", "2-5", "6-10", "11-50", "51-100", "100+".
     */
    @NonNull
    public static String searchResultBucket(int count) {
        // Negative counts clamp to "0" and 1 stays "1"; each later branch includes its upper
        // bound, so 10 gives "6-10" and 101 gives "100+".
        if (count <= 1) {
            return String.valueOf(Math.max(count, 0));
        } else if (count <= 5) {
            return "2-5";
        } else if (count <= 10) {
            return "6-10";
        } else if (count <= 50) {
            return "11-50";
        } else if (count <= 100) {
            return "51-100";
        }
        return "100+";
    }

    public static void trackSearchSuggestionAccepted(int suggestionType, boolean contextSearch, boolean searchForSuggestion,
                                                     boolean businessSearch, boolean personalSearch) {
        // Business takes precedence over personal when both are set.
        String scope = businessSearch ? "business" : personalSearch ? "personal" : "all";
        // For example, type 2 with both context search and searchForSuggestion gives
        // type_2_context_search.
        String label = "type_" + suggestionType + (contextSearch ? "_context" : "") + (searchForSuggestion ? "_search" : "");
        trackEvent(SEARCH_CATEGORY, "suggestion_accepted_" + scope, label);
    }

    //endregion

    //region session and user

    public static boolean inSession() {
        return sStartedActivities.get() > 0;
    }

    /**
     * The first activity started after all were stopped begins a new session, with the user's
     * dimensions set again.
     */
    public static void trackActivityStart(Activity activity) {
        // getAndIncrement returns the old count, so only the step from 0 to 1 starts a session;
        // the Google Analytics session is cleared before the user dimensions are set again.
        if (sStartedActivities.getAndIncrement() == 0) {
            TrackerV4 tracker = tracker(false);
            if (tracker != null) {
                tracker.clearSession();
            }
            refreshUser();
        }
    }

    /**
     * When the last activity stops, the hits kept on the device are dispatched.
     */
    public static void trackActivityStop(Activity activity) {
        if (sStartedActivities.decrementAndGet() <= 0) {
            // Reset to 0 in case stops outnumbered starts, so the next start still sees 0 and
            // begins a session.
            sStartedActivities.set(0);
            dispatchLocalHits();
        }
    }

    /**
     * Sets a session dimension on both trackers; a null value clears it.
     */
    public static void setCustomDimension(GoogleAnalyticsDimension dimension, @Nullable String value) {
        TrackerV4 tracker = tracker(false);
        if (tracker != null) {
            // Removal of a null value edits the session map directly, under the tracker's lock,
            // which the user-id update in refreshUser also takes.
            synchronized (tracker) {
                if (value == null) {
                    tracker.mSessionCustomDims.remove(dimension);
                } else {
                    tracker.setCustomDimension(dimension, value);
                }
            }
        }
        CountlyWrapper countly = countly();
        if (countly != null) {
            if (value == null) {
                synchronized (countly) {
                    // Countly keys its map by the dimension's readable name, so removal uses that
                    // name.
                    countly.mCustomDimensionMap.remove(dimension.getReadableName());
                }
            } else {
                countly.setCustomDimension(dimension, value);
            }
        }
    }

    @Nullable
    public static AppAccountInfo defaultAccountInfo() {
        // Returns null when no account is logged in or when reading the account throws; callers
        // treat null as no user.
        try {
            AppAccount account = Global.accountManager().getAccount();
            return account != null && account.isLoggedIn() ? account.info() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the user dimensions (id, level, counts) of the logged in account and refreshes the
     * server flag that allows Google Analytics events.
     */
    public static void refreshUser() {
        AppAccountInfo info = defaultAccountInfo();
        // With no logged-in user, id and level are cleared, and the count dimensions are left as
        // they are.
        if (info == null) {
            setCustomDimension(GoogleAnalyticsDimension.USER_ID, null);
            setCustomDimension(GoogleAnalyticsDimension.USER_LEVEL, null);
            return;
        }
        String userId = String.valueOf(info.getUserId());
        TrackerV4 tracker = tracker(false);
        if (tracker != null) {
            synchronized (tracker) {
                // The Google Analytics tracker has its own user-id setter; Countly gets the id as
                // an ordinary USER_ID dimension.
                tracker.setUserIdCustomDimension(userId);
            }
        }
        CountlyWrapper countly = countly();
        if (countly != null) {
            countly.setCustomDimension(GoogleAnalyticsDimension.USER_ID, userId);
        }
        setCustomDimension(GoogleAnalyticsDimension.USER_LEVEL, getUserType(info));
        refreshCounts();
        try {
            // The emitted value is ignored here. An error, whether thrown now or delivered later,
            // is only logged, so refreshing the flag never fails a session start.
            Global.tracker().isWriteEventsToGoogleAnalyticsEnabled(Global.accountManager().getAccount())
                    .subscribe(enabled -> { }, e -> LOGGER.warn("Couldn't refresh the analytics flag", e));
        } catch (Exception e) {
            LOGGER.warn("Couldn't refresh the analytics flag", e);
        }
    }

    /**
     * The note and notebook counts of the logged in account as session dimensions.
     */
    public static void refreshCounts() {
        AppAccountInfo info = defaultAccountInfo();
        if (info == null) {
            return;
        }
        int notes = info.getNumberOfNotes();
        int notebooks = info.getNumberOfNotebooks();
        // -1 means not counted yet
        setCustomDimension(GoogleAnalyticsDimension.NOTE_COUNT, notes < 0 ? null : String.valueOf(notes));
        setCustomDimension(GoogleAnalyticsDimension.NOTEBOOK_COUNT, notebooks < 0 ? null : String.valueOf(notebooks));
    }

    /**
     * The service level in lower case ("basic", "plus", "premium", ...), "none" without account.
     */
    @NonNull
    public static String getUserType(@Nullable AppAccountInfo info) {
        if (info == null || info.getServiceLevel() == null) {
            return "none";
        }
        // Locale.US keeps the lower-casing the same on every device locale; for example, PLUS
        // gives "plus".
        return info.getServiceLevel().name().toLowerCase(Locale.US);
    }

    public static String getUpgradeCategory() {
        return getUpgradeCategory(null);
    }

    /**
     * The upgrade event category of the account ("upgrade_basic", "upgrade_plus", ...); for null, the
     * logged in account; "upgrade_basic" without account.
     */
    public static String getUpgradeCategory(@Nullable AppAccountInfo info) {
        if (info == null) {
            info = defaultAccountInfo();
        }
        // With no account from either source the category is upgrade_basic; otherwise the
        // account's own analytics value is used.
        return info == null ? "upgrade_basic" : info.getServiceLevelForAnalytics();
    }

    //endregion
}
