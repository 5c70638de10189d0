/*
 * Gives the app one place to reach its SharedPreferences files. It holds key constants and typed
 * read/write helpers for the default file or a named file, string lists stored as JSON arrays, and
 * name=value pair lists built on those lists. The nested CachedPreference keeps server account
 * limits in their own file, one JSON string per service level. It mirrors them in a static EnumMap
 * that is loaded lazily from disk or replaced after a server fetch, both under the
 * CachedPreference class lock. clear wipes the default or a named file, keeping only the keys
 * listed in PERSISTENT_PREFS, then empties several other stores; XOR and SHA-256 helpers over
 * UTF-8 bytes sit alongside.
 */
package com.evernote;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.AccountLimits;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.edam.userstore.UserStore;
import com.evernote.engine.comm.CommEngineStateHelper;
import com.evernote.market.billing.transactions.BillingTransactions;
import com.evernote.messages.promo.TSDProducer;
import com.evernote.preferences.QuickNotePreferences;
import com.evernote.thrift.TException;
import com.evernote.util.ArraysUtil;
import com.evernote.util.Global;
import com.evernote.util.MemoryStatus;
import com.evernote.util.SystemUtils;
import com.evernote.util.TextUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> Manages application preferences utilizing Android SharedPreferences. </p>
 *
 * <pre>
 * Account limits are cached through CachedPreference; see
 * updateAccountLimits(SharedPreferences prefs, Client client) for the stored values.
 * </pre>
 */
public class Preferences {

    /**
     * Shared by this class and CachedPreference for every warning and error logged below.
     */
    public static final Logger LOGGER = Logger.getLogger("Preferences");
    public static final String LAST_UNMOUNT_MS = "LAST_UNMOUNT_MS";
    public static final String LAST_CRASH_TIME = "LAST_CRASH_TIME";
    /**
     * Listed in PERSISTENT_PREFS, so the first install time survives clear(), while
     * LAST_VERSION_INSTALL_TIME on the next line is not listed and is removed by it.
     */
    public static final String INSTALL_TIME = "FIRST_VERSION_INSTALL_TIME";
    public static final String LAST_VERSION_INSTALL_TIME = "LAST_VERSION_INSTALL_TIME";
    /**
     * Both version-code keys are in PERSISTENT_PREFS, so clear() keeps the current and previous
     * values.
     */
    public static final String VERSION_CODE = "version_code";
    public static final String PREV_VERSION_CODE = "prev_version_code";
    /**
     * Opened by getTestPreferences as a file of its own; clear(context) with no filename only
     * works on the default file, so this file is left as it is.
     */
    public static final String TEST_PREF_FILENAME = "com.evernote.test.prefs";
    public static final String SHORTCUT_INSTALLED_ON_HOME = "shortcut_installed_on_home";
    public static final String FEATURE_DISCOVERY_VIEWED = "feature_discovery_viewed";
    public static final String FEATURE_DISCOVERY_VERSION = "feature_discovery_version";
    public static final String CLIP_ACTIVITY_START_DIALOG_SHOW_TIME = "CLIP_ACTIVITY_START_DIALOG_SHOW_TIME";

    public static final String LAST_LAUNCH_TIME = "last_launch_time";
    public static final String USN_CHANGE_TIME = "usn_change_time";
    public static final String UPLOAD_COUNT = "upload_count";
    public static final String RATING_STATUS = "rating_status";

    public static final String WORK_CHAT_ATTACHMENT_TOOLTIP_SHOWN = "WORK_CHAT_ATTACHMENT_TOOLTIP_SHOWN";

    public static final String BACK_TO_WORK_CHAT_FROM_NOTE_TOOL_TIP_SHOWN = "BACK_TO_WORK_CHAT_FROM_NOTE_TOOL_TIP_SHOWN";
    public static final String BACK_TO_WORK_CHAT_FROM_NOTEBOOK_TOOL_TIP_SHOWN = "BACK_TO_WORK_CHAT_FROM_NOTEBOOK_TOOL_TIP_SHOWN";
    public static final String DEFAULT_BUSINESS_NOTEBOOK = "DEFAULT_BUSINESS_NOTEBOOK";
    public static final String OFFLINE_NOTEBOOKS_BUSINESS = "OFFLINE_NOTEBOOKS_BUSINESS";

    public static final String OPTION_MENU_CONTROL_ACTION_BAR = "OPTION_MENU_CONTROL_ACTION_BAR";
    public static final String CONSUMED_INVITE_TOKEN = "CONSUMED_INVITE_TOKEN";

    public static final String WIFI_SYNC_ONLY = "wifi_sync_only";
    public static final String SHOW_CONTEXT_CARDS = "SHOW_CONTEXT_CARDS";

    public static final String BIZ_SYNC_UPGRADE_V_583 = "BIZ_SYNC_UPGRADE_V_583";

    public static final String AUTO_SYNC_STOPPED_DUE_TO_INACTIVITY = "AUTO_SYNC_STOPPED_DUE_TO_INACTIVITY";

    public static final String SAVE_TO_PHOTO_GALLERY = "SAVE_TO_PHOTO_GALLERY";

    /**
     * The literal "PIN_ENABLED" is also registered in PUBLIC_PREFS with the SP_PAIR_GET code.
     */
    public static final String PIN_ENABLED = "PIN_ENABLED";
    public static final String PIN = "PIN";
    public static final String PIN_TIMEOUT = "PIN_TIMEOUT";
    public static final String PIN_SECRET = "PIN_SECRET";
    public static final String PINPAD_LOCKED = "PINPAD_LOCKED";

    // For Evernote 6.1
    public static final String UPGRADE_6_1_FILL_NOTE_RESTRICTIONS = "UPGRADE_6_1_FILL_NOTE_RESTRICTIONS";

    public static final String AUTO_SYNC = "auto_sync";

    // PDF first time feature discovery popup
    public static final String PDF_FIRST_TIME_MARKUP = "pdf_first_time_markup";
    public static final String PDF_FIRST_TIME_READ_MODE = "pdf_first_time_read_mode";

    // Canvas first time feature discovery popup
    public static final String CANVAS_FIRST_TIME_MARKUP = "canvas_first_time_markup";

    public static final String MSG_UPGRADE_VERSION = "MSG_UPGRADE_VERSION";

    public static final String USER_NEW_LANDING_REGISTERED_OR_LOGGED_IN = "USER_NEW_LANDING_REGISTERED_OR_LOGGED_IN";
    public static final String USER_NEW_LANDING_LAUNCH_TIME = "USER_NEW_LANDING_LAUNCH_TIME";

    // App update dialog
    public static final String APP_VERSION_THRESHOLD = "APP_VERSION_THRESHOLD";
    public static final String APP_UPDATE_REMINDER_SHOWN = "APP_UPDATE_REMINDER_SHOWN";

    // Thumbnail database state
    public static final String THUMBNAIL_DB_CORRUPTED = "THUMBNAIL_DB_CORRUPTED";
    public static final String THUMBNAIL_DB_CORRUPTED_DELETED = "THUMBNAIL_DB_CORRUPTED_DELETED";
    // a flag for where the thumbnail database lives
    public static final String THUMBNAIL_ON_INTERNAL_STORAGE = "THUMBNAIL_ON_INTERNAL_STORAGE";

    public static final String NOTE_CLEANUP_VERSION = "NOTE_CLEANUP_VERSION";
    public static final String NOTE_CLEANUP_FAILURES = "NOTE_CLEANUP_FAILURES";

    //Quick Note
    public static final String QUICK_NOTE_BUTTON_CONFIGURATION_V3 = "QUICK_NOTE_BUTTON_CONFIGURATION_V3";
    /**
     * The constant named without a suffix holds the "_V2" key, and the _OLD constant holds the
     * unsuffixed string, so code reading these must go by the stored values, not the constant
     * names.
     */
    public static final String QUICK_NOTE_BUTTON_CONFIGURATION = "QUICK_NOTE_BUTTON_CONFIGURATION_V2";
    public static final String QUICK_NOTE_BUTTON_CONFIGURATION_OLD = "QUICK_NOTE_BUTTON_CONFIGURATION";

    @Deprecated
    public static final String USN = "usn";

    public static final String RENEW_EXPIRED_ACTIVITY_SHOWN = "RENEW_EXPIRED_ACTIVITY_SHOWN";
    public static final String RENEW_EXPIRING_ACTIVITY_SHOWN = "RENEW_EXPIRING_ACTIVITY_SHOWN";

    public static final String SHOW_EXPLORE_EVERNOTE = "show_explore_evernote";
    /**
     * One hour in milliseconds kept as a decimal string, "3600000", rather than as a number.
     */
    public static final String SYNC_INTERVAL_MILLIS_DEFAULT = String.valueOf(TimeUnit.HOURS.toMillis(1));

    public static final String SYNC_INTERVAL = "sync_interval";
    public static final String DYN_IMAGE_SEARCH_STATUS = "DYN_image_search_status";
    public static final String DYN_OFFLINE_STATUS = "DYN_offline_status";
    public static final String DYN_MULT_PLATFORM_STATUS = "DYN_multi_platform_status";
    public static final String LAST_VIEWED_NOTES = "last_viewed_notes";
    public static final String NOTIFICATION_INBOX_LINES = "notification_inbox_lines";
    public static final String FORCE_USER_INFO_UPDATE_ON_NEXT_SYNC = "FORCE_USER_INFO_UPDATE_ON_NEXT_SYNC";
    public static final String PREF_STORAGETRACK_LAST_USER_ID = "PREF_STORAGETRACK_LAST_USER_ID_V770";
    @Deprecated
    public static final String NOTEBOOKS_TO_SYNC = "notebooks_to_sync";
    public static final String LAST_NOTE_EDIT = "last_edit_time";

    //missed message invite info
    public static final String MISSED_MSG_INVITE_TOKEN = "MISSED_MSG_INVITE_TOKEN";
    public static final String MISSED_MSG_INVITE_URL = "MISSED_MSG_INVITE_URL";
    public static final String LAST_SYNC = "LAST_SYNC";

    public static final String ATTACHMENT_ACTION = "ATTACHMENT_ACTION";
    public static final String CAMPAIGN_DATA_SENT = "CAMPAIGN_DATA_SENT";

    public static final String HIDE_GO_PREMIUM_ON_HOMESCREEN = "HIDE_GO_PREMIUM";

    public static final String SAVED_TUTORIAL_CHECKLIST_GUID = "SAVED_TUTORIAL_CHECKLIST_GUID";

    public static final String VIDEO_CAPTURE_ENABLED = "VIDEO_CAPTURE_ENABLED";
    public static final String ENABLE_PROMOTION_FLOAT = "ENABLE_PROMOTION_FLOAT";
    public static final String ENABLE_PROMOTION_TOP = "ENABLE_PROMOTION_TOP";

    public static final String ENABLE_MULTISHOT_CAMERA = "ENABLE_MULTISHOT_CAMERA";

    public static final String OFFLINE_NOTEBOOKS_PERSONAL = "OFFLINE_NOTEBOOKS_PERSONAL";

    public static final String DEFAULT_PERSONAL_NOTEBOOK = "DEFAULT_PERSONAL_NOTEBOOK";

    /**
     * Mode codes read by getOrUpdateNameValue: GET reads a pair, UPDATE replaces or appends one,
     * REMOVE drops the matching one; the same codes appear as values in PUBLIC_PREFS.
     */
    public static final int SP_PAIR_GET = 1;
    public static final int SP_PAIR_UPDATE = 2;
    public static final int SP_PAIR_REMOVE = 3;

    public static final String ENABLE_OFFLINE_SEARCH = "ENABLE_OFFLINE_SEARCH";

    /**
     * Assigned once by the static block below as an unmodifiable view, so calling put or remove on
     * it throws UnsupportedOperationException.
     */
    public static Map<String, Integer> PUBLIC_PREFS;

    // Keys that survive clear()
    public static final List<String> PERSISTENT_PREFS = Arrays.asList(
        Pref.Test.DEFAULT_TO_CHINA_PROFILE.getKey(),
        CAMPAIGN_DATA_SENT,

        RATING_STATUS,
        DYN_OFFLINE_STATUS,
        DYN_IMAGE_SEARCH_STATUS,
        DYN_MULT_PLATFORM_STATUS,
        Pref.DB_ON_SD_CARD.getKey(),

        // Shortcut
        SHORTCUT_INSTALLED_ON_HOME,

        Pref.USER_INACTIVE_NOTIFICATION_SENT.getKey(),

        // Feature Discovery
        FEATURE_DISCOVERY_VIEWED,
        FEATURE_DISCOVERY_VERSION,

        // Fake promo manager set up settings
        Pref.Test.PROMO_TEST_MCC.getKey(),
        Pref.Test.PROMO_TEST_MNC.getKey(),
        Pref.Test.PROMO_TEST_IMEI.getKey(),
        Pref.Test.PROMO_TEST_MODEL.getKey(),
        Pref.Test.PROMO_MAC_ADDRESS.getKey(),
        Pref.Test.PROMO_PRELOAD_FLAG.getKey(),
        // Storage related (do not delete these)
        Pref.Test.STORAGE_MIGRATION_SCENARIO.getKey(),
        Pref.Test.STORAGE_AVAILABLE_DATA_SIZE.getKey(),
        Pref.Test.GA_QUICK_DISPATCH_PERIOD.getKey(),
        // First Launch Tutorial Test Settings
        Pref.Test.FIRST_LAUNCH_TUTORIAL_ENABLED.getKey(),
        // Onboarding logic
        Pref.Test.ONBOARDING_OVERRIDE_USER_ID.getKey(),
        // Test override use webengine
        Pref.Test.FORCE_USE_WEB_EDITOR.getKey(),
        // Dialog settings
        Pref.Test.DISABLE_DIALOGS.getKey(),
        Pref.Test.SHADOW_SHOW_POPUP_DIALOG_WHEN_INVALID.getKey(),
        // Billing related
        Pref.Test.USE_MOCK_BILLING.getKey(),
        Pref.Test.ALWAYS_FAIL_PROMOTIONS_SHOWN_API.getKey(),
        Pref.Test.PREMIUM_SKU_OVERRIDE.getKey(),
        "pricing_event_enabled",
        // Background update
        Pref.Test.OVERRIDE_BACKGROUND_UPDATE_INTERVAL.getKey(),
        Pref.Test.QUICK_SYNC.getKey(),

        // Collect
        Pref.COLLECT_POPOVER_SHOWN.getKey(),
        Pref.COLLECT_FLE_CARD_ADDED_TO_SHOW.getKey(),
        Pref.COLLECT_FLE_CARD_DISMISSED.getKey(),
        Pref.COLLECT_POPOVER_CHECK_NUMBER.getKey(),

        Pref.PREF_USERID_LIST.getKey(),

        Pref.SKITTLE_FLE_SHOWN.getKey(),

        // logged out userIds
        Pref.PERSISTED_LOGGED_OUT_USERS.getKey(),

        // User Ids set for which the promo was clicked
        Pref.PROMO_CLICKED_USERS.getKey(),

        // Promo raw Ids set for which the promotion was clicked
        Pref.PROMO_CLICKED_IDS.getKey(),

        // Invites
        MISSED_MSG_INVITE_TOKEN,
        MISSED_MSG_INVITE_URL,
        CONSUMED_INVITE_TOKEN,

        // App Update
        VERSION_CODE,
        PREV_VERSION_CODE,

        // Context Education ( Hint popover )
        "DID_SHOW_CONTEXT_EDUCATION_KEY",
        "fd_context_card",

        // Common editor
        Pref.Test.CE_DEBUG.getKey(),
        Pref.Test.USE_COMMON_EDITOR_PAUSE.getKey(),
        Pref.USE_COMMON_EDITOR_MUTATION_OBSERVER.getKey(),
        Pref.Test.KEY_USE_EXTERNAL_COMMON_EDITOR.getKey(),
        Pref.Test.KEY_USE_EXTERNAL_MINDMAP_EDITOR.getKey(),

        // Personal landing page
        USER_NEW_LANDING_REGISTERED_OR_LOGGED_IN,

        // App update dialog
        APP_UPDATE_REMINDER_SHOWN,

        // Upsell
        "CLIPPER_UPSELL_SHOWN",

        //Quick Note
        Pref.QUICK_NOTE_NOTIFICATION.getKey(),

        Pref.Test.USE_TEST_HTML_OEM_ENGINE.getKey(),
        Pref.Test.IGNORE_OEM_ENGINE_CLOCK.getKey(),
        Pref.Test.USE_STAGE_OEM_ENVIRONMENT.getKey(),
        Pref.Test.ALLOW_IME_LOGS.getKey(),

        INSTALL_TIME,

        Pref.Test.NEVER_SHOW_DEFAULT_BUSINESS_NOTEBOOK_DIALOG.getKey(),

        Pref.USE_DARK_THEME.getKey()
    );

    static {
        // Each key maps to a mode code; most entries use SP_PAIR_GET or SP_PAIR_UPDATE, and
        // several use 4, which has no named constant in this class.
        Map<String, Integer> publicPrefs = new HashMap<>();

        publicPrefs.put("is_loggedin", SP_PAIR_UPDATE);
        publicPrefs.put("username", 4);

        publicPrefs.put("shardid", 4);
        publicPrefs.put("userid", SP_PAIR_UPDATE);

        publicPrefs.put("PIN_ENABLED", SP_PAIR_GET);

        publicPrefs.put(Pref.WIDGET_DISPLAY_DISPITE_PIN.getKey(), SP_PAIR_GET);

        publicPrefs.put(LAST_VIEWED_NOTES, 4);

        publicPrefs.put(VIDEO_CAPTURE_ENABLED, SP_PAIR_GET);

        publicPrefs.put("SERVICE_LEVEL", SP_PAIR_UPDATE);

        // The local HashMap is only reachable through this wrapper, so the set of keys is fixed
        // once class initialization finishes.
        PUBLIC_PREFS = Collections.unmodifiableMap(publicPrefs);
    }

    /**
     * Caches the server account limits in their own preferences file.
     */
    public static class CachedPreference {
        /**
         * Account limits live in this separate file, so clear(context) on the default file leaves
         * them in place.
         */
        public static final String FILE_NAME = "PREF_FILE_CACHED";
        public static final String ACC_LIMIT_LONG_UPLOAD_LIMIT = "ACC_LIMIT_LONG_UPLOAD_LIMIT";
        public static final String ACC_LIMIT_LONG_NOTE_SIZE_MAX = "ACC_LIMIT_LONG_NOTE_SIZE_MAX";
        public static final String ACC_LIMIT_LONG_RESOURCE_SIZE_MAX = "ACC_LIMIT_LONG_RESOURCE_SIZE_MAX";
        public static final String ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY = "ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY";
        public static final String ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX = "ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX";
        public static final String ACC_LIMIT_INT_USER_NOTE_COUNT_MAX = "ACC_LIMIT_INT_USER_NOTE_COUNT_MAX";
        public static final String ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX = "ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX";
        public static final String ACC_LIMIT_INT_USER_TAG_COUNT_MAX = "ACC_LIMIT_INT_USER_TAG_COUNT_MAX";
        public static final String ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX = "ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX";
        public static final String ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX = "ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX";
        public static final String ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX = "ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX";
        public static final String ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT = "ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT";
        /**
         * Holds the time in milliseconds of the last complete updateAccountLimits run;
         * forceAccountLimitRefreshOnNextCheck resets it to 0.
         */
        public static final String ACCOUNT_LIMITS_LAST_REFRESHED = "PREF_ACCOUNT_LIMITS_LAST_REFRESHED";

        /**
         * One key per service level, each storing a JSON object from accountLimitsToJSON;
         * PLUS_MINUS has no key of its own and shares BASIC_ACCOUNT_LIMITS.
         */
        public static final String BASIC_ACCOUNT_LIMITS = "PREF_BASIC_ACCOUNT_LIMITS";
        public static final String PRO_ACCOUNT_LIMITS = "PREF_PRO_ACCOUNT_LIMITS";
        public static final String PREMIUM_ACCOUNT_LIMITS = "PREF_PREMIUM_ACCOUNT_LIMITS";
        public static final String BUSINESS_ACCOUNT_LIMITS = "PREF_BUSINESS_ACCOUNT_LIMITS";
        public static final String PLUS_ACCOUNT_LIMITS = "PREF_PLUS_ACCOUNT_LIMITS";

        /**
         * Null until the first load; getAccountLimits, refreshCachedAccountLimits and
         * getAdvertisedDeviceLimit read or replace it while holding the CachedPreference class
         * lock, and updateAccountLimits swaps it under the same lock.
         */
        public static EnumMap<ServiceLevel, AccountLimits> accountLimitsMap;

        /**
         * Sizes are longs because the larger ones do not fit an int: 10 * 1024 * MB is 10,240 *
         * 1,048,576 = 10,737,418,240 bytes, and the int product 10 * 1024 is promoted to long when
         * multiplied by MB.
         */
        public static final long MB = 1024L * 1024L;
        /**
         * Fallbacks used when a cached entry cannot be parsed or read; the basic value is 60 *
         * 1,048,576 = 62,914,560 bytes.
         */
        public static final long BASIC_ACCOUNT_UPLOAD_LIMIT = 60 * MB; //60MB
        public static final long PLUS_ACCOUNT_UPLOAD_LIMIT = 1024 * MB; //1024MB
        public static final long PREMIUM_ACCOUNT_UPLOAD_LIMIT = 10 * 1024 * MB; //10GB
        public static final long BUSINESS_ACCOUNT_UPLOAD_LIMIT = 10 * 1024 * MB; //10GB
        public static final long PRO_ACCOUNT_UPLOAD_LIMIT = 20 * 1024 * MB; //20GB

        /**
         * 25 * 1,048,576 = 26,214,400 bytes, the fallback in getAccountNoteMaxSizeAsString when
         * the cached map has no usable entry.
         */
        public static final long BASIC_ACCOUNT_NOTE_SIZE_MAX = 25 * MB;         //25MB
        public static final long PRO_ACCOUNT_NOTE_SIZE_MAX = 300 * MB;         //300MB

        /**
         * Goes through Preferences.getPreferences(Context, String), so the file opens in
         * MODE_PRIVATE.
         */
        public static SharedPreferences getSharedPreferences(Context context) {
            return Preferences.getPreferences(context, FILE_NAME);
        }

        /**
         * Writes 0 as the last-refresh time with apply(); the in-memory accountLimitsMap is not
         * touched, so the current limits stay in use until a reload or update replaces them.
         */
        public static void forceAccountLimitRefreshOnNextCheck() {
            getSharedPreferences(Evernote.getEvernoteApplicationContext()).edit()
                .putLong(ACCOUNT_LIMITS_LAST_REFRESHED, 0L).apply();
        }

        /**
         * Writes one entry per field under the same keys that getPreferenceAsAccountLimits reads
         * back with getInt or getLong; if a put throws, the error is logged and the object is
         * returned holding only the fields put before it.
         */
        public static JSONObject accountLimitsToJSON(AccountLimits value) {
            JSONObject object = new JSONObject();
            try {
                object.put(ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY, value.getUserMailLimitDaily());
                object.put(ACC_LIMIT_LONG_NOTE_SIZE_MAX, value.getNoteSizeMax());
                object.put(ACC_LIMIT_LONG_RESOURCE_SIZE_MAX, value.getResourceSizeMax());
                object.put(ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX, value.getUserLinkedNotebookMax());
                object.put(ACC_LIMIT_LONG_UPLOAD_LIMIT, value.getUploadLimit());
                object.put(ACC_LIMIT_INT_USER_NOTE_COUNT_MAX, value.getUserNoteCountMax());
                object.put(ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX, value.getUserNotebookCountMax());
                object.put(ACC_LIMIT_INT_USER_TAG_COUNT_MAX, value.getUserTagCountMax());
                object.put(ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX, value.getNoteTagCountMax());
                object.put(ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX, value.getUserSavedSearchesMax());
                object.put(ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX, value.getNoteResourceCountMax());
                object.put(ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT, value.getUserAdvertisedDeviceLimit());
            } catch (Exception e) {
                LOGGER.error("accountLimitsToJSON - exception thrown converting AccountLimit to JSON: ", e);
            }

            return object;
        }

        @Nullable
        public static AccountLimits getPreferenceAsAccountLimits(Context context, String key) {
            // A level that was never written yields "", which new JSONObject rejects with a
            // JSONException, so that case lands in the fallback branch below.
            String jsonText = getSharedPreferences(context).getString(key, "");
            // This object is returned on every path, including after a parse failure.
            AccountLimits value = new AccountLimits();

            try {
                JSONObject object = new JSONObject(jsonText);

                // getInt and getLong throw when a key is absent or not numeric, so one bad field
                // ends the parse; fields already set on value stay set.
                value.setUserMailLimitDaily(object.getInt(ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY));
                value.setNoteSizeMax(object.getLong(ACC_LIMIT_LONG_NOTE_SIZE_MAX));
                value.setResourceSizeMax(object.getLong(ACC_LIMIT_LONG_RESOURCE_SIZE_MAX));
                value.setUserLinkedNotebookMax(object.getInt(ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX));
                value.setUploadLimit(object.getLong(ACC_LIMIT_LONG_UPLOAD_LIMIT));
                value.setUserNoteCountMax(object.getInt(ACC_LIMIT_INT_USER_NOTE_COUNT_MAX));
                value.setUserNotebookCountMax(object.getInt(ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX));
                value.setUserTagCountMax(object.getInt(ACC_LIMIT_INT_USER_TAG_COUNT_MAX));
                value.setNoteTagCountMax(object.getInt(ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX));
                value.setUserSavedSearchesMax(object.getInt(ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX));
                value.setNoteResourceCountMax(object.getInt(ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX));
                value.setUserAdvertisedDeviceLimit(object.getInt(ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT));
            } catch (Exception e) {
                LOGGER.error("unable to convert JSON to account limits");
                // Fall back to the default upload limit for the service level
                switch (key) {
                    // Only the upload limit is filled here; other fields keep what the parse set
                    // before failing, or their defaults. A BUSINESS key gets the premium value,
                    // 10,737,418,240 bytes, and a key matching no case gets no upload limit at
                    // all.
                    case BASIC_ACCOUNT_LIMITS:
                        value.setUploadLimit(BASIC_ACCOUNT_UPLOAD_LIMIT);
                        break;
                    case PLUS_ACCOUNT_LIMITS:
                        value.setUploadLimit(PLUS_ACCOUNT_UPLOAD_LIMIT);
                        break;
                    case PREMIUM_ACCOUNT_LIMITS:
                    case BUSINESS_ACCOUNT_LIMITS:
                        value.setUploadLimit(PREMIUM_ACCOUNT_UPLOAD_LIMIT);
                        break;
                    case PRO_ACCOUNT_LIMITS:
                        value.setUploadLimit(PRO_ACCOUNT_UPLOAD_LIMIT);
                        break;
                }
            }

            return value;
        }

        /**
         * PLUS_MINUS and BASIC return the same key. A level with no case logs an error, then
         * throws IllegalStateException in dev builds and returns the BASIC key otherwise.
         */
        public static String getPreferenceKeyForServiceLevel(ServiceLevel serviceLevel) {
            switch (serviceLevel) {
                case PLUS_MINUS:
                case BASIC:
                    return BASIC_ACCOUNT_LIMITS;
                case PREMIUM:
                    return PREMIUM_ACCOUNT_LIMITS;
                case BUSINESS:
                    return BUSINESS_ACCOUNT_LIMITS;
                case PLUS:
                    return PLUS_ACCOUNT_LIMITS;
                case PRO:
                    return PRO_ACCOUNT_LIMITS;
                default:
                    LOGGER.error("Missing service level");
                    if (Global.features().isDevBuild()) {
                        throw new IllegalStateException("not implemented");
                    }
                    return BASIC_ACCOUNT_LIMITS;
            }
        }

        public static synchronized void refreshCachedAccountLimits(Context context) {
            // Loads every ServiceLevel. PLUS_MINUS reads the BASIC entry, where
            // updateAccountLimits stores its limits.
            accountLimitsMap = new EnumMap<ServiceLevel, AccountLimits>(ServiceLevel.class);
            // Each get parses its own JSON string, so one corrupt level falls back alone without
            // affecting the others; the whole method holds the class lock, so synchronized readers
            // never see the map half filled.
            accountLimitsMap.put(ServiceLevel.BASIC, getPreferenceAsAccountLimits(context, BASIC_ACCOUNT_LIMITS));
            accountLimitsMap.put(ServiceLevel.PLUS, getPreferenceAsAccountLimits(context, PLUS_ACCOUNT_LIMITS));
            accountLimitsMap.put(ServiceLevel.PREMIUM, getPreferenceAsAccountLimits(context, PREMIUM_ACCOUNT_LIMITS));
            accountLimitsMap.put(ServiceLevel.BUSINESS, getPreferenceAsAccountLimits(context, BUSINESS_ACCOUNT_LIMITS));
            accountLimitsMap.put(ServiceLevel.PRO, getPreferenceAsAccountLimits(context, PRO_ACCOUNT_LIMITS));
            accountLimitsMap.put(ServiceLevel.PLUS_MINUS, getPreferenceAsAccountLimits(context, BASIC_ACCOUNT_LIMITS));
        }

        public static void updateAccountLimits(SharedPreferences prefs, UserStore.Client client) throws
            EDAMUserException, TException {
            // Makes one getAccountLimits call per ServiceLevel constant. PLUS_MINUS and BASIC
            // write to one key, so whichever comes later in values() order is the string left on
            // disk, while the in-memory map keeps both under separate keys.
            SharedPreferences.Editor editor = prefs.edit();
            // The new map is filled locally and published only once complete. If getAccountLimits
            // throws partway, the cache keeps its previous map and the editor is never applied, so
            // disk keeps the previous values and timestamp.
            EnumMap<ServiceLevel, AccountLimits> limits = new EnumMap<>(ServiceLevel.class);
            for (ServiceLevel serviceLevel : ServiceLevel.values()) {
                AccountLimits value = client.getAccountLimits(serviceLevel);

                JSONObject object = accountLimitsToJSON(value);
                editor.putString(getPreferenceKeyForServiceLevel(serviceLevel), object.toString());

                limits.put(serviceLevel, value);
            }

            // The new map goes in with one reference assignment under the lock held by the
            // synchronized readers, so they see either the old map or the complete new one.
            synchronized (CachedPreference.class) {
                accountLimitsMap = limits;
            }

            // The timestamp is written only after every level was fetched; apply() then commits
            // the level strings and the timestamp together.
            editor.putLong(ACCOUNT_LIMITS_LAST_REFRESHED, System.currentTimeMillis());
            editor.apply();
        }

        /**
         * Cache of server account limits
         */
        @NonNull
        public synchronized static EnumMap<ServiceLevel, AccountLimits> getAccountLimits(Context context) {
            // Loads from disk on first use only; after that the same map object is handed out,
            // even if the file changes, until refreshCachedAccountLimits or updateAccountLimits
            // replaces it.
            if (accountLimitsMap == null) {
                refreshCachedAccountLimits(context);
            }

            return accountLimitsMap;
        }

        /**
         * Get the max upload limit based on the user's service level.
         *
         * @param serviceLevel The service level of the user.
         * @return The max upload size limit in human readable string
         */
        public static String getAccountUploadLimitAsString(@NonNull ServiceLevel serviceLevel) {
            long limit;

            try {
                // If the map has no entry for the level, get returns null and getUploadLimit
                // throws; the catch below handles that along with any other failure.
                limit = getAccountLimits(Evernote.getEvernoteApplicationContext()).get(serviceLevel).getUploadLimit();
            } catch (Exception e) {
                LOGGER.error(" Failed to get upload limit information");
                LOGGER.error(" Context = " + Evernote.getEvernoteApplicationContext());
                // This logging calls getAccountLimits again, which runs a load from disk if the
                // map is still null at that point.
                LOGGER.error(" Accounts object = " + getAccountLimits(Evernote.getEvernoteApplicationContext()));
                LOGGER.error(" Service Level = " + serviceLevel);
                SystemUtils.reportException(e);
                // Falls back to the basic upload limit, 62,914,560 bytes, so a formatted string is
                // still returned.
                limit = BASIC_ACCOUNT_UPLOAD_LIMIT;
            }

            return MemoryStatus.formatSize(limit);
        }

        /**
         * Get the max note size for the service level, textual representation.
         *
         * @return The max note size limit in human readable string
         */
        public static String getAccountNoteMaxSizeAsString(@NonNull ServiceLevel serviceLevel) {
            long limit;

            try {
                // Same lookup as the upload limit but reads getNoteSizeMax; on any failure it
                // logs, reports the exception and uses 26,214,400 bytes.
                limit = getAccountLimits(Evernote.getEvernoteApplicationContext()).get(serviceLevel).getNoteSizeMax();
            } catch (Exception e) {
                LOGGER.error(" Failed to get upload limit information");
                LOGGER.error(" Context = " + Evernote.getEvernoteApplicationContext());
                LOGGER.error(" Accounts object = " + getAccountLimits(Evernote.getEvernoteApplicationContext()));
                LOGGER.error(" Service Level = " + serviceLevel);
                SystemUtils.reportException(e);
                limit = BASIC_ACCOUNT_NOTE_SIZE_MAX;
            }

            return MemoryStatus.formatSize(limit);
        }

        /**
         * Pull the advertised device limit out of the cached account limits. Return -1 if none or cache empty.
         *
         * @param serviceLevel Service level of current user
         * @param context      Context for refreshing account limits
         * @return advertisedDeviceLimit or -1
         */
        public synchronized static int getAdvertisedDeviceLimit(@Nullable Context context, @Nullable ServiceLevel serviceLevel) {
            // Defensive
            if (serviceLevel == null) {
                // A null level returns -1 before the cache is touched.
                LOGGER.warn("getAdvertisedDeviceLimit - serviceLevel is null; returning -1");
                return -1;
            }

            // if ACCOUNT_LIMITS hasn't been initialized yet, read off disk
            if (CachedPreference.accountLimitsMap == null) {
                // Tries a lazy load from disk, the same load getAccountLimits performs, but only
                // if a context is available.
                LOGGER.debug("getAdvertisedDeviceLimit - ACCOUNT_LIMITS is null; refreshing cached values");

                if (context == null) {
                    // Without a context the map cannot be loaded, so -1 is returned and the cache
                    // stays null for the next caller.
                    LOGGER.warn("getAdvertisedDeviceLimit - unable to refresh cached limits because context is null");
                    return -1;
                }

                CachedPreference.refreshCachedAccountLimits(context);
            }

            // If accountLimitsMap is full return advertised device limit for service level
            if (accountLimitsMap.size() == ServiceLevel.values().length) {
                // The size check is against the number of ServiceLevel constants; an EnumMap holds
                // each constant at most once, so when the sizes match, every level, including the
                // one asked for, has a key. If the sizes differ, -1 is returned even if the asked
                // level is present.
                return accountLimitsMap.get(serviceLevel).getUserAdvertisedDeviceLimit();
            } else {
                LOGGER.warn("getAdvertisedDeviceLimit - ACCOUNT_LIMITS is not proper size; returning -1");
                return -1;
            }
        }

        /**
         * Return the note size limit formatted as a string for UI display.
         */
        public static String getNoteSizeLimitAsString(Context context, @NonNull ServiceLevel serviceLevel) {
            // There is no catch here, unlike getAccountNoteMaxSizeAsString, so a missing entry or
            // a load failure reaches the caller as an exception.
            long size = getAccountLimits(context).get(serviceLevel).getNoteSizeMax();
            return MemoryStatus.formatSize(size);
        }
    }

    /**
     * what type of Data we are storing in Preference.
     */
    public enum PrefType {
        /**
         * Values a PrefKey can declare for its stored data.
         */
        BOOLEAN, INT, LONG, FLOAT, STRING;
    }

    /**
     * Pairs a key string with its PrefType; both fields are public and can be reassigned after
     * construction.
     */
    public static class PrefKey {
        //key from shared preference
        public String key;
        //type of data we are storing in preference
        public PrefType type;

        public PrefKey(PrefType pType, String pKey) {
            this.type = pType;
            this.key = pKey;
        }
    }

    /**
     * Returns the default SharedPreferences file.
     */
    public static SharedPreferences getPreferences(Context context) {
        // The default file always opens in MODE_PRIVATE through this overload.
        return getPreferences(context, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(Context context, int mode) {
        return getPreferences(context, getDefaultPreferencesName(context), mode);
    }

    public static String getDefaultPreferencesName(Context context) {
        // Yields "<package name>_preferences", the name the framework's default shared preferences
        // use, so both routes reach one file.
        return context.getPackageName() + "_preferences";
    }

    /**
     * Uses the application context, so callers with no Context of their own can still open a named
     * file.
     */
    public static SharedPreferences getPreferences(String name) {
        return getPreferences(Evernote.getEvernoteApplicationContext(), name);
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return getPreferences(context, name, Context.MODE_PRIVATE);
    }

    /**
     * Every getPreferences overload ends in this call.
     */
    public static SharedPreferences getPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    public static SharedPreferences getDefaultPreferences() {
        return getPreferences(Evernote.getEvernoteApplicationContext());
    }

    public static SharedPreferences getTestPreferences() {
        // Opens TEST_PREF_FILENAME in MODE_PRIVATE through the application context.
        return getPreferences(Evernote.getEvernoteApplicationContext(), TEST_PREF_FILENAME);
    }

    /*
     ******************* Convenience static getters and setters for singular values
     ******************* Given file; key version
     */

    public static void writeString(@Nullable String filename, @Nullable String key, String value) {
        // A null filename or key logs a warning and writes nothing; a null value is allowed, and
        // SharedPreferences treats putString with null as removing the key.
        if (filename != null && key != null) {
            getPreferences(filename).edit().putString(key, value).apply();
        } else {
            LOGGER.warn("writeString - filename and/or key is null; aborting");
        }
    }

    @Nullable
    public static String getStringValue(@Nullable String filename, @Nullable String key, @Nullable String defaultValue) {
        // A null filename or key returns defaultValue without opening any file.
        if (filename == null || key == null) {
            LOGGER.warn("getStringValue - filename and/or key is null; returning defaultValue");
            return defaultValue;
        } else {
            return getPreferences(filename).getString(key, defaultValue);
        }
    }

    /*
     ******************* Convenience static getters and setters for singular values
     ******************* Default file; key version
     */

    public static boolean getBooleanValue(@Nullable String key, boolean defaultValue) {
        // A null key returns defaultValue without the warning that most other getters in this
        // class log.
        return key == null ? defaultValue : getDefaultPreferences().getBoolean(key, defaultValue);
    }

    public static void writeBoolean(@Nullable String key, boolean value) {
        if (key == null) {
            LOGGER.warn("writeBoolean - attempting to write boolean with null key; aborting");
        } else {
            // apply() updates the shared in-memory store at once and writes to disk in the
            // background, so the method reports no write failure.
            getDefaultPreferences().edit().putBoolean(key, value).apply();
        }
    }

    public static void writeInt(@Nullable String key, int value) {
        if (key == null) {
            LOGGER.warn("writeInt - attempting to write int with null key; aborting");
        } else {
            getDefaultPreferences().edit().putInt(key, value).apply();
        }
    }

    public static void writeLong(@Nullable String key, long value) {
        if (key == null) {
            LOGGER.warn("writeLong - attempting to write long with null key; aborting");
        } else {
            getDefaultPreferences().edit().putLong(key, value).apply();
        }
    }

    public static void writeString(@Nullable String key, @Nullable String value) {
        if (key == null) {
            LOGGER.warn("writeString - attempting to write string with null key; aborting");
        } else {
            // Passing a null value removes the key from the default file.
            getDefaultPreferences().edit().putString(key, value).apply();
        }
    }

    public static int getIntValue(@Nullable String key, int defaultValue) {
        if (key == null) {
            LOGGER.warn("getStringValue - key is null; returning defaultValue");
            return defaultValue;
        } else {
            // A stored value of another type under this key makes getInt throw ClassCastException;
            // no default is substituted for that case.
            return getDefaultPreferences().getInt(key, defaultValue);
        }
    }

    public static long getLongValue(@Nullable String key, long defaultValue) {
        if (key == null) {
            LOGGER.warn("getLongValue - key is null; returning defaultValue");
            return defaultValue;
        } else {
            return getDefaultPreferences().getLong(key, defaultValue);
        }
    }

    @Nullable
    public static String getStringValue(@Nullable String key, @Nullable String defaultValue) {
        if (key == null) {
            LOGGER.warn("getStringValue - key is null; returning defaultValue");
            return defaultValue;
        } else {
            return getDefaultPreferences().getString(key, defaultValue);
        }
    }

    /*
     ******************* Convenience static template getters and setters for string lists.
     ******************* List is stored to file as JSONArray (of Strings).
     ******************* Default file; key version
     */

    @Nullable
    public static List<String> getStringList(@Nullable String key) throws JSONException {
        // Returns null both for a null key and for a key with nothing stored, so the two cases
        // cannot be told apart from the result; a stored "[]" gives an empty list instead.
        if (key == null) {
            LOGGER.warn("getStringList - key is null; returning null");
            return null;
        } else {
            String value = getDefaultPreferences().getString(key, null);
            if (value == null) {
                return null;
            } else {
                // A stored value that is not a JSON array throws JSONException to the caller.
                JSONArray jsonArray = new JSONArray(value);
                List<String> returnArray = new ArrayList<>(jsonArray.length());

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Elements come back in stored order; for example "[\"a=1\",\"b=2\"]" yields a
                    // two-element list, "a=1" then "b=2".
                    returnArray.add(jsonArray.getString(i));
                }

                return returnArray;
            }
        }
    }

    public static void writeStringList(@Nullable String key, @Nullable List<String> list) {
        // An empty key aborts as well as a null one; an empty list is still written, as "[]".
        if (list == null || TextUtils.isEmpty(key)) {
            LOGGER.warn("writeStringList - list or key is null; aborting");
        } else {
            // The whole list is written again as one JSON array string, replacing any earlier
            // value under the key.
            JSONArray jsonArray = new JSONArray(list);
            getDefaultPreferences().edit().putString(key, jsonArray.toString()).apply();
        }
    }

    public static void incrementAndWriteInt(@Nullable String key, int defaultValue) {
        if (key == null) {
            LOGGER.warn("incrementAndWriteInt - key is null; aborting");
        } else {
            // Reads then writes as two separate calls: with the key absent and a default of 0 it
            // stores 1, and a stored 4 becomes 5.
            int value = getIntValue(key, defaultValue);
            writeInt(key, ++value);
        }
    }

    /*
     ******************* Template and Customized methods to work with custom string array stored
     ***************** as "name=value" pairs in a given prefs.
     */

    /**
     * Preference implemented in this manner stores and retrieve value for a name.
     *
     * @param prefName Name of preference that stores othername=value pairs.
     * @param name     Name of othername for which value needs to be retrieved.
     * @param value    value that needs to be set against 'name'.
     * @param mode     SP_PAIR_GET / SP_PAIR_UPDATE / SP_PAIR_REMOVE
     * @return value against 'name'
     */
    public static String getOrUpdateNameValue(String prefName, String name, String value, int mode) {
        try {
            // Each element has the form "name=value"; a stored value that is not a JSON array
            // throws JSONException, which the catch below turns into a null result.
            List<String> list = getStringList(prefName);

            if (list != null && list.size() > 0) {
                for (String prefsValue : list) {
                    // Java's split drops trailing empty parts, so "color=red" gives ["color",
                    // "red"] but "flag=" gives ["flag"], which GET then reports as "".
                    String[] arrValue = prefsValue.split("=");

                    // Names match ignoring case, and only the first matching element is acted on.
                    if (arrValue[0] != null && arrValue[0].equalsIgnoreCase(name)) {
                        if (mode == SP_PAIR_GET) {
                            return (arrValue.length > 1) ? arrValue[1] : "";
                        } else {
                            // The loop is left through the return below right after the list
                            // changes, so iteration never goes on over the changed list.
                            list.remove(prefsValue);
                            if (mode == SP_PAIR_UPDATE) {
                                // An UPDATE with an empty value keeps a non-empty stored one: with
                                // "color=red" stored, update("color", "") re-adds "color=red" at
                                // the end of the list. Otherwise the new pair is appended using
                                // the stored spelling of the name, so the pair moves to the end
                                // either way.
                                if (TextUtil.isEmpty(value) && arrValue.length >= 2 && !TextUtil.isEmpty(arrValue[1])) {
                                    list.add(prefsValue);
                                } else {
                                    list.add(arrValue[0] + "=" + value);
                                }
                            }
                            // REMOVE and UPDATE both rewrite the full list under prefName.
                            writeStringList(prefName, list);
                        }

                        // Every mode other than GET returns null, even after a successful change.
                        return null;
                    }
                }

                // No element matched: UPDATE appends the new pair, while GET and REMOVE write
                // nothing and reach the final return null.
                if (mode == SP_PAIR_UPDATE) {
                    list.add(name + "=" + value);
                    writeStringList(prefName, list);
                }
            } else {
                // An absent or empty list: GET returns null without writing, UPDATE writes a
                // one-element list, and REMOVE writes an empty list, "[]".
                list = new ArrayList<String>();
                if (mode == SP_PAIR_GET) {
                    return null;
                } else if (mode == SP_PAIR_UPDATE) {
                    list.add(name + "=" + value);
                }

                writeStringList(prefName, list);
                return null;
            }
        } catch (JSONException e) {
            // Any JSON failure ends the call with a null result and no write.
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /*
     ******************* Template methods to work with named files
     */

    public static void writeBoolean(@Nullable String filename, @Nullable String key, boolean value) {
        if (filename == null || key == null) {
            LOGGER.warn("writeBoolean - filename and/or key is null; aborting");
        } else {
            // Named-file setters open the file through the application context in MODE_PRIVATE and
            // commit with apply().
            getPreferences(filename).edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBooleanValue(@Nullable String filename, @Nullable String key, boolean defaultValue) {
        if (filename == null || key == null) {
            LOGGER.warn("getBooleanValue - filename and/or key is null; returning defaultValue");
            return defaultValue;
        }
        // Named-file getters return defaultValue when the key is absent, the same as the
        // default-file ones.
        return getPreferences(filename).getBoolean(key, defaultValue);
    }

    public static void writeInt(@Nullable String filename, @Nullable String key, int value) {
        if (filename != null && key != null) {
            getPreferences(filename).edit().putInt(key, value).apply();
        } else {
            LOGGER.warn("writeInt - filename and/or key is null; aborting");
        }
    }

    public static int getIntValue(@Nullable String filename, @Nullable String key, int defaultValue) {
        if (filename != null && key != null) {
            return getPreferences(filename).getInt(key, defaultValue);
        } else {
            LOGGER.warn("getIntValue - filename and/or key is null; returning defaultValue");
            return defaultValue;
        }
    }

    public static void writeLong(@Nullable String filename, @Nullable String key, long value) {
        if (filename != null && key != null) {
            getPreferences(filename).edit().putLong(key, value).apply();
        } else {
            LOGGER.warn("writeLong - filename and/or key is null; aborting");
        }
    }

    public static long getLongValue(@Nullable String filename, @Nullable String key, long defaultValue) {
        if (filename == null || key == null) {
            LOGGER.warn("getLongValue - filename and/or key is null; returning defaultValue");
            return defaultValue;
        }
        return getPreferences(filename).getLong(key, defaultValue);
    }

    /*
     ******************* Template methods to encrypt/decrypt byte arrays to String type
     */

    /**
     * Encrypt the message/plainText by XOR with key
     *
     * @param plainOrCryptText source which needs to be encrypted.
     * @param key              key that is used to encrypt the source plainText
     * @return encrypted byte[]
     */
    @Nullable
    public static byte[] encrypt(@Nullable String plainOrCryptText, @Nullable String key) {
        // Both inputs must be non-null; the log names each one that is missing, so with both null
        // the message reads "encrypt():: plainOrCryptText key is/are null".
        if (plainOrCryptText == null || key == null) {
            String emptyField = "";
            emptyField = (plainOrCryptText == null) ? emptyField + " plainOrCryptText" : emptyField;
            emptyField = (key == null) ? emptyField + " key" : emptyField;
            LOGGER.error("encrypt()::" + emptyField + " is/are null");
            return null;
        }
        byte[] returnBytes = null;
        try {
            // The text is converted to UTF-8 bytes, and that new array is changed in place and
            // returned.
            returnBytes = plainOrCryptText.getBytes("UTF-8");
            byte[] keyBytes = key.getBytes("UTF-8");

            int len = returnBytes.length;
            int keyLen = keyBytes.length;

            // Each byte is XORed with the key bytes in a cycle: a 5-byte text with a 2-byte key
            // uses key bytes 0, 1, 0, 1, 0. Empty text gives an empty array, while an empty key
            // with non-empty text makes i % keyLen divide by zero and throw ArithmeticException.
            for (int i = 0; i < len; i++) {
                int ki = i % keyLen;
                returnBytes[i] = (byte) (returnBytes[i] ^ keyBytes[ki]);
            }
        } catch (UnsupportedEncodingException exc) {
            LOGGER.error("encrypt()::" + exc.toString(), exc);
        }
        return returnBytes;
    }

    /**
     * Decrypt the message/plainText by XOR with key
     *
     * @param encryptedText source which needs to be decrypted.
     * @param key           key that is used to decrypt the source plainText
     * @return decrypted source
     */
    @Nullable
    public static byte[] decrypt(@Nullable String encryptedText, @Nullable String key) {
        // XOR with the same key twice gives back the original bytes, so decrypting is the same
        // operation as encrypting.
        return encrypt(encryptedText, key);
    }

    /**
     * Hash the plainText followed by the key with SHA-256
     *
     * @param plainText source which needs to be hashed.
     * @param key       key that is appended to the source plainText
     * @return hash byte[]
     */
    @Nullable
    public static byte[] sha256Hash(@Nullable String plainText, @Nullable String key) {
        // Either input being null logs an error and returns null without hashing.
        if (plainText == null || key == null) {
            LOGGER.error("plainText or key is null");
            return null;
        }

        byte[] returnBytes = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] plainTextBytes = plainText.getBytes("UTF-8");
            byte[] keyBytes = key.getBytes("UTF-8");

            // Feeding the text bytes and then the key bytes gives the SHA-256 of their
            // concatenation, a 32-byte digest; if the digest cannot be made, the exception is
            // logged and null is returned.
            md.update(plainTextBytes);
            md.update(keyBytes);

            returnBytes = md.digest();
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException exc) {
            LOGGER.error(exc.toString(), exc);
        }

        return returnBytes;
    }

    /*
     ******************* Template methods to work with arbitrary files.
     *********** Delete SharedPreferences by key(s)
     */

    public static void delete(@Nullable String... keys) {
        // Null or empty keys are a no-op; otherwise every key is removed from the default file in
        // one editor batch.
        if (ArraysUtil.isEmpty(keys)) {
            return;
        }
        deleteValues(getDefaultPreferences().edit(), Arrays.asList(keys));
    }

    public static void deleteValueFromFile(String filename, @Nullable Collection<String> keys) {
        // Opens the named file through the application context in MODE_PRIVATE; null or empty keys
        // leave it untouched.
        deleteValues(getPreferences(Evernote.getEvernoteApplicationContext(), filename).edit(), keys);
    }

    public static void deleteValues(@Nullable SharedPreferences.Editor editor, @Nullable Collection<String> keys) {
        // Does nothing for a null editor or empty keys, so callers need not check these
        // themselves.
        if (editor == null || ArraysUtil.isEmpty(keys)) {
            return;
        }

        for (String key : keys) {
            editor.remove(key);
        }

        // A single apply() commits all removals together.
        editor.apply();
    }

    /**
     * Get all the keys from a file.
     *
     * @param filename File whose keys to query
     * @return all the keys from {@code filename}
     */
    public static Set<String> getKeysForFile(String filename) {
        try {
            // Any exception, including from opening the file, is logged and turns into an empty
            // set.
            return getPreferences(Evernote.getEvernoteApplicationContext(), filename).getAll().keySet();
        } catch (Exception e) {
            LOGGER.error("getKeysForFile - exception thrown: ", e);
            return Collections.emptySet();
        }
    }

    /*
    * Clear all the Preferences except the persistent ones.
    */
    public static void clear(@Nullable Context context) {
        // A null filename makes the two-argument clear work on the default file.
        clear(context, null);
    }

    public static void clear(@Nullable Context context, @Nullable String filename) {
        LOGGER.debug("clear()");

        //Defensive.
        if (context == null) {
            LOGGER.error("clear - context is null; aborting");
            return;
        }
        // A null or empty filename selects the default file; any other name opens that file in
        // MODE_PRIVATE.
        SharedPreferences preferences = TextUtils.isEmpty(filename) ?
                getPreferences(context) :
                getPreferences(context, filename);
        Map<String, ?> all = preferences.getAll();

        // Keys come from getAll, and removals are only staged in the editor, so the file does not
        // change while the keys are walked.
        Iterator<String> keys_iterator = all.keySet().iterator();
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        while (keys_iterator.hasNext()) {
            String key = keys_iterator.next();

            // List of short-lived preferences
            if (!PERSISTENT_PREFS.contains(key)) {
                // Keys absent from PERSISTENT_PREFS are removed; contains scans that list once for
                // each stored key.
                preferencesEditor.remove(key);
            }
        }

        // After this apply, the stores below are emptied whether the default file or a named file
        // was cleared: sync task preferences, TSDProducer preferences, billing transactions, the
        // comm engine state and quick note data.
        preferencesEditor.apply();

        //Clear out sync tasks preferences also
        SyncTaskPreference.getSharedPreferences(context).edit().clear().apply();

        TSDProducer.TSDProducerPreference.getSharedPreferences(context).edit().clear().apply();

        BillingTransactions.getInstance().removeAllTransactions();

        CommEngineStateHelper.wipeCommEngineStatePreferences();

        QuickNotePreferences.deleteAllInfo(context);
    }
}
