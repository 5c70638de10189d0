/*
 * Defines the per-account settings contract that concrete subclasses fill in. The id is fixed at
 * construction, the linked AppAccount and LoginInfo are held in public fields, and abstract
 * getters and setters are declared for account, subscription, business, sync, server-URL and UI
 * values. The string constants are preference keys, and PrefKey arrays group some of them with a
 * declared type per named file. Equality and hashing depend only on the user id, and toString
 * prints whatever name-value pairs the subclass returns from getProperties. Two static helpers
 * read and write one flag in the app-wide default SharedPreferences rather than per account.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.client.session.LoginInfo;
import com.evernote.edam.type.BusinessUserRole;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.edam.type.User;
import com.evernote.edam.type.UserLoginChannel;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.SyncStatus;

import java.util.List;

/**
 * Abstract base for one account's settings. The concrete members here use only the three public
 * fields and the app-wide default SharedPreferences, so they behave the same in every subclass.
 * Every stored per-account value is reached through the abstract methods, which each subclass must
 * implement.
 */
public abstract class AppAccountInfo {
    /**
     * Final and assigned only in the constructor, so equals and hashCode stay stable for the
     * object's lifetime. An instance can stay in a HashMap or HashSet without its hash changing.
     * The abstract setUserId cannot reassign it, because a final field can only be set here.
     */
    public final int mUserId;
    /**
     * Public and mutable: getAccount and setAccount are final wrappers, yet any code can also
     * assign the field directly. No constructor here sets it, so it stays null until something
     * assigns it.
     */
    public AppAccount mAccount;
    /**
     * Initialized to null and never assigned in this class. getLoginInfo is abstract, so filling
     * and reading this field is left to subclasses or to code with access to the public field.
     */
    public LoginInfo mLoginInfo = null;

    /**
     * Stores the id without any range check, so 0 or a negative id is kept like any other and then
     * drives equals and hashCode.
     */
    public AppAccountInfo(int accountId) {
        mUserId = accountId;
    }
    
    /**
     * Derives a name purely from the id by concatenation: id 5 yields "5.pref", id 0 yields
     * "0.pref" and id -3 yields "-3.pref". It is static and touches no storage, so it can be
     * called before any instance exists, and equal ids always give equal names.
     */
    public static String getPrefName(int accountId) {
        return accountId + ".pref";
    }
    /**
     * Reads from the app's default SharedPreferences rather than a per-account store, so all
     * accounts on the device share one answer. A key that was never written reads as false, and
     * the caller must pass a Context.
     */
    public static boolean isProQuotaDialogShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_PRO_QUOTA_REACHED_DLG_SHOWN", false);
    }
    /**
     * Writes the key that isProQuotaDialogShown reads, through the statically obtained application
     * context, so callers need no Context of their own. apply() updates the in-memory copy at once
     * and writes to disk in the background, so the next read sees the new value even before the
     * disk write finishes.
     */
    public static void setProQuotaDialogShown(boolean val) {
        PreferenceManager.getDefaultSharedPreferences(Evernote.getEvernoteApplicationContext()).edit().putBoolean("PREF_PRO_QUOTA_REACHED_DLG_SHOWN", val).apply();
    }

    /**
     * Checks identity first, then an exact runtime-class match, then compares only the id. Two
     * instances of different subclasses are never equal, even with the same id. mAccount,
     * mLoginInfo and all stored settings play no part: two objects of one subclass built with id 7
     * are equal even if only one has an account attached.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof keeps the relation symmetric across subclasses. A
        // null argument is rejected here, before the cast can fail.
        if (o == null || getClass() != o.getClass()) return false;

        AppAccountInfo that = (AppAccountInfo) o;

        return mUserId == that.mUserId;
    }

    /**
     * Builds a multi-line dump from getProperties. For a subclass returning the pairs (a, 1) and
     * (b, 2) with a "\n" separator, the result is "AppAccountInfo {", then "  a=1" and "  b=2" on
     * their own lines, then "}". An empty list yields only the header line and the closing brace,
     * and the header always names this base class, not the subclass.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // The separator is read once from the system property and appended after the header and
        // after every property line, so the closing brace always starts a fresh line.
        String newLine = System.getProperty("line.separator");

        b.append("AppAccountInfo {");
        b.append(newLine);

        // Lines follow the order of the subclass's list. StringBuilder.append prints a null first
        // or second as the text null, while a null list itself would throw a NullPointerException
        // at this loop.
        for (Pair<String, String> prop : getProperties()) {
            b.append("  ");
            b.append(prop.first);
            b.append("=");
            b.append(prop.second);
            b.append(newLine);
        }

        b.append("}");
        return b.toString();
    }

    /**
     * Returns the id unchanged, matching equals, which also looks only at mUserId, so equal
     * objects always share a hash. For example, id 42 hashes to 42, and accounts with distinct ids
     * never collide.
     */
    @Override
    public int hashCode() {
        return mUserId;
    }
    
    /**
     * Final, so no subclass can change how the account is fetched. It returns the field as it is,
     * which is whatever setAccount or a direct write to the public field stored last.
     */
    @NonNull
    public final AppAccount getAccount() {
        return mAccount;
    }
    /**
     * Only assigns the field: nothing checks that the account belongs to mUserId, and nothing is
     * persisted or notified.
     */
    public final void setAccount(@NonNull AppAccount account) {
        mAccount = account;
    }
    /**
     * Always returns the constructor argument; values passed to the abstract setUserId never reach
     * it.
     */
    public final int getUserId() {
        return mUserId;
    }

    /**
     * Not tied to this account: it asks the process-wide Login singleton about the currently
     * selected bootstrap profile, so every instance gives the same answer at a given moment.
     * isChinaProfile further down is abstract and answered per subclass, so the two can disagree.
     */
    public boolean isChinaProfileLastSelect() {
        return Login.getInstance().isSelectedBootstrapProfileChinaProfile();
    }

    // constants

    public static final String EDAM_HOST = "www.evernote.com";
    /**
     * Bare host names with no scheme, port or path, so anything that needs a full URL must add
     * those parts itself.
     */
    public static final String STAGE_EDAM_HOST = "stage.evernote.com";
    public static final int HAS_NOT_STARTED_TRIAL = -1;
    public static final String USER_EMAIL_AVAILABLE = "email_available";

    /**
     * Preference key strings. Saved values are addressed by the string value, not the constant
     * name, and the two often differ in spelling and case (WEB_PREFIX_URL is
     * "AcctInfoWebPrefixUrl"). SharedPreferences keys are case-sensitive, so code must use these
     * constants instead of retyping the strings. Changing a string makes values saved under the
     * old text unreachable.
     */
    public static final String UPLOAD_OVER_75 = "upload_over_75";
    public static final String UPLOAD_OVER_95 = "upload_over_95";
    public static final String UPLOAD_OVER_50 = "upload_over_50";
    public static final String UPLOADED = "uploaded";
    public static final String UPLOAD_LIMIT = "upload_limit";
    /**
     * Naming styles are mixed within one group: "upload_limit" is lower case while
     * "USER_STORAGE_LIMIT" is upper case, so the stored form cannot be guessed from the constant's
     * name.
     */
    public static final String USER_STORAGE_LIMIT = "USER_STORAGE_LIMIT";
    public static final String PREFERENCES_USN = "PREFERENCES_USN";
    public static final String UPLOAD_LIMIT_END = "upload_limit_end";
    public static final String USERNAME = "username";
    public static final String USERID = "userid";
    public static final String SHARDID = "shardid";
    public static final String PRIVILEGE = "privalege";
    public static final String WEB_PREFIX_URL = "AcctInfoWebPrefixUrl";
    public static final String AUTH_TOKEN = "encrypted_authtoken";
    public static final String PASSWORD = "encrypted_password";
    public static final String GOOGLE_DRIVE_ACCT = "GoogleDriveAcct";
    public static final String NOTEBOOK_SHARING_ENABLED = "BootstrapNotebookSharingEnabled";
    public static final String NOTE_SHARING_ENABLED = "BootstrapNoteSharingEnabled";
    public static final String TWITTER_ENABLED = "BootstrapTwitterEnabled";
    public static final String FACEBOOK_ENABLED = "BootstrapFacebookEnabled";
    public static final String GIFT_SUBSCRIPTIONS_ENABLED = "BootstrapGiftSubscriptionsEnabled";
    public static final String SPONSORED_ACCOUNTS_ENABLED = "BootstrapSponsoredAccountsEnabled";
    public static final String USER_EMAIL = "email";
    public static final String EMAIL_VERIFIED = "email_verified";
    public static final String PREMIUMSTATUS = "premium_status";
    public static final String POINTS = "available_points";
    public static final String SUBSCRIPTION_PENDING = "premium_pending";
    public static final String CURRENT_SKU = "current_sku";
    public static final String COMMERCE_SERVICE = "commerce_service";
    public static final String SUBSCRIPTION_RECURRING = "premium_recurring";
    public static final String SUBSCRIPTION_EXPIRATION_DATE = "SUBSCRIPTION_EXPIRATION_DATE";
    public static final String SUBSCRIPTION_CANCELLATION_PENDING = "SUBSCRIPTION_CANCELLATION_PENDING";
    public static final String NEXT_PAYMENT_DUE = "premium_expiration";
    public static final String NUMBER_OF_NOTES = "NUMBER_OF_NOTES";
    public static final String NUMBER_OF_NOTEBOOKS = "NUMBER_OF_NOTEBOOKS";
    public static final String NUMBER_OF_TAGS = "NUMBER_OF_TAGS";
    public static final String NUMBER_OF_LINKED_NBS = "NUMBER_OF_LINKED_NOTEBOOKS";
    public static final String NUMBER_OF_LINKED_TAGS = "NUMBER_OF_LINKED_TAGS";
    public static final String NUMBER_OF_PLACES = "NUMBER_OF_PLACES";
    public static final String NUMBER_OF_SKITCHES = "NUMBER_OF_SKITCHES";
    public static final String NUMBER_OF_BUSINESS_NOTES = "NUMBER_OF_BUSINESS_NOTES";
    public static final String UPDATED_BUSINESS_NOTES = "UPDATED_BUSINESS_NOTES";
    public static final String USER_NOTEBOOK = "USER_NOTEBOOK";
    public static final String COLLAPSED_STACKS = "collapsed_stacks";
    public static final String PREMIUM_GROUP_ACCOUNT_OWNER = "premium_group_owner";
    public static final String PREMIUM_GROUP_ACCOUNT_MEMBER = "premium_group_member";
    public static final String DEFAULT_NOTEBOOK = "default_notebook";
    public static final String DEFAULT_BUSINESS_NB = "DEFAULT_BUSINESS_NB";
    public static final String LOCAL_DEFAULT_BUSINESS_NB = "LOCAL_DEFAULT_BUSINESS_NB";
    public static final String LOCAL_DEFAULT_NOTEBOOK = "local_default_notebook";
    public static final String DEFAULT_BUSINESS_CARD_NB = "DEFAULT_BUSINESS_CARD_NB";
    public static final String KEY_ZY_NOTEBOOK_GUID = "ZY_NOTEBOOK_GUID";
    public static final String EVERNOTE_DESKTOP_DOWNLOAD_URL = "www.evernote.com/download";
    public static final String YXBJ_DESKTOP_DOWNLOAD_URL = "www.obnevio.com/download";
    public static final String EVERNOTE_EMAIL = "evernote_email";
    public static final String DISPLAY_USER_NAME = "displayusername";
    public static final String USER_TIMEZONE = "timezone";
    public static final String USER_PREMIUM_STATUS = "user_premium_status";
    public static final String PREMIUM_EXTENDABLE = "premium_extendable";
    public static final String INCENTIVE_NAME = "incentive_name";
    public static final String IS_AUTOINCENTIVE = "is_autoincentive";
    public static final String SERVICE_LEVEL = "SERVICE_LEVEL";
    public static final String LAST_ACCOUNT_STATE = "last_account_state";
    public static final String PREMIUM_START_MS = "premium_start";
    public static final String PREMIUM_STOP_MS = "premium_stop";
    public static final String LAST_PURCHASE_COMPLETED = "last_purchase_completed";
    public static final String LAST_EMAIL_CONFIRMATION = "last_email_confirm";
    public static final String PREMIUM_UPGRADE_MS = "PREMIUM_UPGRADE_MS";
    public static final String BUSINESS_ID = "BUSINESS_ID";
    public static final String CAN_ACCESS_BUSINESS = "CAN_ACCESS_BUSINESS";
    public static final String BUSINESS_USER_EMAIL = "BUSINESS_USER_EMAIL";
    public static final String BUSINESS_NAME = "BUSINESS_NAME";
    public static final String BUSINESS_SSO_NEEDED = "BUSINESS_SSO_NEEDED";
    public static final String BUSINESS_ENABLE_SSO_DONE = "BUSINESS_ENABLE_SSO_DONE";
    public static final String NUMBER_OF_SHORTCUTS = "NUMBER_OF_SHORTCUTS";
    public static final String BUSINESS_ROLE = "BUSINESS_ROLE";
    /**
     * Another key whose stored text differs from its constant name: SHORTCUT_ADDED_ON_ANDROID is
     * kept as "ADDED_SHORTCUT". Search saved data by the string, not by the constant.
     */
    public static final String SHORTCUT_ADDED_ON_ANDROID = "ADDED_SHORTCUT";
    public static final String SHORTCUTS_VIEWED = "SHORTCUTS_VIEWED";

    public static final String DESKTOP_UPSELL_CHECK_DONE = "DESKTOP_UPSELL_CHECK_DONE";
    public static final String DESKTOP_UPSELL_CHECK_ACTIVE = "DESKTOP_UPSELL_CHECK_ACTIVE";
    /**
     * DESKTOP_UPSELL_CHECK_DATE is stored under "DESKTOP_UPSELL_RESELL_DATE". Neither it nor
     * DESKTOP_INSTALL_EMAIL_SENT is listed in UPSELL_PREFS, unlike the CHECK_DONE and CHECK_ACTIVE
     * keys just above.
     */
    public static final String DESKTOP_UPSELL_CHECK_DATE = "DESKTOP_UPSELL_RESELL_DATE";
    public static final String DESKTOP_INSTALL_EMAIL_SENT = "DESKTOP_INSTALL_EMAIL_SENT";

    public static final String DID_DISMISS_NB_SUBSCRIPTION_BANNER = "DID_DISMISS_NB_SUBSCRIPTION_BANNER";
    public static final String DISMISSED_NB_REMINDER_DIALOGS_LIST = "DISMISSED_NB_REMINDER_DIALOGS_LIST";

    public static final String SAW_BUSINESS_EMAIL_TOAST = "SAW_BUSINESS_EMAIL_TOAST";

    public static final String REFER_A_FRIEND_UPSELL_TIMES = "REFER_A_FRIEND_UPSELL_TIMES";
    public static final String REFER_A_FRIEND_PREMIUM_LAUNCHED = "REFER_A_FRIEND_PREMIUM_LAUNCHED";

    public static final String IS_GNOME_WARMING_PERIOD = "IS_GNOME_WARMING_PERIOD";
    public static final String ONE_CLICK_ACCOUNT_CREATION_DATE = "ONE_CLICK_ACCOUNT_CREATION_DATE";
    public static final String ONE_CLICK_SET_PASSWORD_URL = "ONE_CLICK_SET_PASSWORD_URL";

    public static final String IS_SHORTCUTS_COLLAPSED = "IS_SHORTCUTS_COLLAPSED";
    public static final String SEARCH_INDEXED = "SEARCH_INDEXED";
    public static final String SEARCH_INDEXING_IN_PROGRESS = "SEARCH_INDEXING_IN_PROGRESS";
    public static final String GNOME_ACTIVE = "GNOME_ACTIVE";
    public static final String USER_LINKED_NOTEBOOK_MAX = "USER_LINKED_NOTEBOOK_MAX";
    public static final String USER_NOTE_RESOURCE_COUNT_MAX = "USER_NOTE_RESOURCE_COUNT_MAX";
    public static final String USER_NOTEBOOK_MAX = "USER_NOTEBOOK_MAX";
    public static final String USER_MAIL_LIMIT_DAILY = "USER_MAIL_LIMIT_DAILY";
    public static final String SYNC_STATUS_MSG = "SYNC_STATUS_MSG";
    public static final String SYNC_STATUS_PROGRESS = "SYNC_STATUS_PROGRESS";
    public static final String SYNC_STATUS = "SYNC_STATUSE";
    public static final String SYNC_STATUS_FLAGS = "SYNC_STATUS_FLAGS";
    public static final String SYNC_STATUS_NOTEBOOK = "SYNC_STATUS_NOTEBOOK";
    public static final String PREVIOUS_SERVICE_LEVEL = "previous_service_level";
    public static final String CAN_PURCHASE_PRO = "can_purchase_pro";
    public static final String CAN_PURCHASE_PLUS = "can_purchase_plus";
    public static final String CAN_PURCHASE_PREMIUM = "can_purchase_premium";
    public static final String PREMIUM_IS_AMAZON_RECURRING = "premium_amazon_recurring";
    public static final String PREMIUM_IS_PAYPAL_RECURRING = "premium_paypal_recurring";

    public static final String PHOTO_URL = "photo_url";
    public static final String PHOTO_LAST_UPDATED = "photo_last_updated";

    public static final String HAS_WORK_CHATS = "has_work_chats";

    public static final String HOME_ENABLE_PLACES_ITEM = "HOME_ENABLE_PLACES_ITEM";
    public static final String HOME_ENABLE_SKITCH_ITEM = "HOME_ENABLE_SKITCH_ITEM";
    public static final String HOME_ENABLE_SNOTE_ITEM = "HOME_ENABLE_SNOTE_ITEM";
    public static final String HOME_ENABLE_MARKET_ITEM = "HOME_ENABLE_MARKET_ITEM";
    public static final String HOME_ENABLE_EXPLORE_ITEM = "HOME_ENABLE_EXPLORE_ITEM";

    public static final String DID_COPY_RESOURCES_TO_SNIPPETS = "DID_COPY_RESOURCES_TO_SNIPPETS";

    public static final String REMINDER_EMAIL_DIGESTS = "reminder_email_digests";
    public static final String AUTH_FAILURE_MSG = "AUTH_FAILURE_MSG";
    public static final String TSP_SETUP_STARTED = "tsp_setup_started";
    public static final String TSP_SETUP_PENDING = "tsp_setup_pending";

    public static final String PREMIUM_EXPIRED_TIME = "account_expired_time";

    public static final String BIZ_NOTE_STORE_URL = "BIZ_NOTE_STORE_URL";
    public static final String BIZ_SHARD_ID = "BIZ_SHARD_ID";
    public static final String BIZ_WEB_API_PREFIX = "BIZ_WEB_API_PREFIX";
    public static final String BIZ_VAULT_USER_ID = "BIZ_VAULT_USER_ID";
    public static final String BIZ_UPLOADED_SIZE = "BIZ_UPLOADED_SIZE";
    public static final String WORKSPACE_DASHBOARD_URL = "WORKSPACE_DASHBOARD_URL";

    /**
     * Stored as "MESSAGING_GCM_ID" rather than text matching the constant. Of the other three keys
     * in this group, GCM_SHARED_SECRET and GCM_APP_VERSION keep their constant names as text,
     * while GCM_REGISTRATION_ID_SENT_TO_SERVER is shortened to "GCM_REG_ID_SENT_TO_SERVER".
     */
    public static final String GCM_REGISTRATION_ID = "MESSAGING_GCM_ID";
    public static final String GCM_SHARED_SECRET = "GCM_SHARED_SECRET";
    public static final String GCM_APP_VERSION = "GCM_APP_VERSION";
    public static final String GCM_REGISTRATION_ID_SENT_TO_SERVER = "GCM_REG_ID_SENT_TO_SERVER";

    public static final String NOTE_SIZE_MAX = "NOTE_SIZE_MAX";
    public static final String MATERIAL_SIZE_MAX = "MATERIAL_SIZE_MAX";
    public static final String RESOURCE_SIZE_MAX = "RESOURCE_SIZE_MAX";

    /**
     * Several URL keys carry an "AcctInfo" or "Bootstrap" prefix in their stored text that the
     * constant names do not show.
     */
    public static final String WEB_SOCKET_URL = "AcctInfoWebSocketUrl";
    public static final String SERVICE_URL = "BootstrapServiceUrl";
    public static final String USER_STORE_URL = "AcctInfoUserStoreUrl";
    public static final String NOTE_STORE_URL = "AcctInfoNoteStoreUrl";
    public static final String MESSAGE_STORE_URL = "AcctInfoMessageStoreUrl";
    public static final String UTILITY_URL = "AcctInfoUtilityApiUrl";
    public static final String COMM_ENGINE_URL = "AcctInfoCommEngineUrl";
    public static final String WEB_UI_URL = "BootstrapWebUiUrl";
    public static final String SUPPORT_URL = "BootstrapSupportUrl";
    public static final String MARKETING_URL = "BootstrapMarketingUrl";
    public static final String EMAIL_GATEWAY = "BootstrapEmailGateway";
    public static final String CARDSCAN_URL = "BootstrapCardscanUrl";
    public static final String SERVICE_HOST = "BootstrapServiceHost";
    public static final String BOOTSTRAP_SERVER_URL = "BootstrapServerUrl";
    public static final String BOOTSTRAP_SERVER_PORT = "BootstrapServerPort";
    public static final String BOOTSTRAP_PROFILE_NAME = "BootstrapProfileName";
    public static final String BOOTSTRAP_PROFILE_UPDATE_VERSION = "BootstrapProfileUpdateVersion";

    /**
     * Deprecated: each use compiles with a warning. The constant is still public, so existing
     * references keep working.
     */
    @Deprecated
    public static final String ACTIVE_USER_CONTEXT = "ACTIVE_USER_CONTEXT";

    // startup and setup
    public static final String SETUP_IN_PROGRESS = "SETUP_IN_PROGRESS";
    public static final String SETUP_RESULT = "SETUP_RESULT";
    public static final String LOGIN_DATE = "loginDate";

    public static final String LAST_SERVER_ACC_INFO_TIMESTAMP = "Last_server_acc_info_timestamp";
    public static final String LAST_USER_OBJECT_SYNC_TIME = "LAST_USER_OBJECT_SYNC_TIME";
    public static final String DB_CREATED = "DB_CREATED";
    public static final String USER_DEVICES_USED = "USER_DEVICES_USED";
    public static final String USER_ADVERTISED_DEVICE_LIMIT = "USER_ADVERTISED_DEVICE_LIMIT";
    public static final String LAST_SEEN_UPDATE_COUNT = "LAST_SEEN_UPDATE_COUNT";
    public static final String LAST_USER_REFRESH_TIME = "last_user_refresh_time";
    public static final String VALID_UNTIL = "VALID_UNTIL";
    /**
     * Stored under the dotted text "SyncState.currentStorageUsed", unlike the plain words used for
     * most keys. The dot is simply part of the key, since SharedPreferences keys are arbitrary
     * strings.
     */
    public static final String SERVER_ACCOUNT_SIZE = "SyncState.currentStorageUsed";
    public static final String LAST_UPDATED_BUSINESS_NOTES_TIME = "LAST_UPDATED_BUSINESS_NOTES_TIME";
    public static final String ACCOUNT_CREATED_DATE = "account_created_date";
    public static final String LAST_USN_CHANGE_TIME = "LAST_USN_CHANGE";
    public static final String LAST_DB_FILEPATH = "LAST_DB_FILEPATH";
    /**
     * The only key here ending in an underscore. Appending any text to it yields a distinct key,
     * so it can serve as the shared start of a family of entries.
     */
    public static final String PARTNERSHIP_SPECIAL_UPLOAD_BLOCKED_UNTIL = "snote_upload_blocked_until_";

    public static final String SHORTCUTS_LAST_LOCAL_UPDATED_TIME = "SHORTCUTS_LAST_LOCAL_UPDATED_TIME";
    public static final String SHOULD_MIGRATE_THUMBNAILS = "SHOULD_MIGRATE_THUMBNAILS";

    public static final String USER_BINDED_MOBILE = "USER_BINDED_MOBILE";

    public enum Flag {
        EMPTY_TRASH("EMPTY_TRASH"),
        SYNC_LINKED_NOTEBOOKS("sync_linked_notebooks"),
        SYNC_BUSINESS_NOTEBOOKS("sync_business_notebooks"),
        MOVE_SNIPPET_TO_DB("move_snippet_to_db"),
        RUN_HOTFIX_FOR_MISSING_SHAREKEY("run_hotfix_for_missing_sharekey"),
        SYNC_SAVED_SEARCHES("sync_saved_searches"),
        BIZ_SYNC_UPGRADE_V_583("BIZ_SYNC_UPGRADE_V_583"),
        /**
         * The semicolon closes the constant list so that the field and constructor can follow. The
         * comma before it is legal and lets a new constant be added on its own line.
         */
        ;

        /**
         * Public and final, so the field and getPrefString always give the same string.
         */
        public final String prefString;

        /**
         * Enum constructors are implicitly private; each constant runs this once, during class
         * initialization.
         */
        Flag(String prefString) {
            this.prefString = prefString;
        }

        public String getPrefString() {
            return prefString;
        }
    }

    // Don't change the names of these preference files --- you'll lose users' settings.
    public static final String UPSELL_PREF_FILE = "upsell";
    /**
     * The five file names line up with the five PrefKey arrays below only by naming:
     * UPSELL_PREF_FILE with UPSELL_PREFS, COMMON_SYNC_FILE with COMMON_SYNC_PREFS,
     * UI_SETTINGS_FILE with UI_SETTINGS_PREFS, SYNC_STATE_PREF_FILE with SYNC_PREFS and
     * COUNT_PREF_FILE with COUNT_PREFS. Nothing in this class connects a file to its array, so
     * code that uses one must pick the other itself.
     */
    public static final String COMMON_SYNC_FILE = "common_sync";
    public static final String UI_SETTINGS_FILE = "ui_settings";
    public static final String SYNC_STATE_PREF_FILE = "sync_state";
    public static final String COUNT_PREF_FILE = "counts";

    /**
     * Each entry pairs a key with a declared type. Five of the seven are BOOLEAN,
     * DISMISSED_NB_REMINDER_DIALOGS_LIST is STRING and REFER_A_FRIEND_UPSELL_TIMES is INT. A
     * declared type has to match what is actually stored, because SharedPreferences' typed getters
     * throw ClassCastException when, for example, getInt meets a String value.
     */
    public static final Preferences.PrefKey[] UPSELL_PREFS = new Preferences.PrefKey[] {
            new Preferences.PrefKey(Preferences.PrefType.BOOLEAN, DESKTOP_UPSELL_CHECK_DONE),
            new Preferences.PrefKey(Preferences.PrefType.BOOLEAN, DESKTOP_UPSELL_CHECK_ACTIVE),
            new Preferences.PrefKey(Preferences.PrefType.BOOLEAN, DID_DISMISS_NB_SUBSCRIPTION_BANNER),
            new Preferences.PrefKey(Preferences.PrefType.STRING, DISMISSED_NB_REMINDER_DIALOGS_LIST),
            new Preferences.PrefKey(Preferences.PrefType.BOOLEAN, SAW_BUSINESS_EMAIL_TOAST),
            new Preferences.PrefKey(Preferences.PrefType.INT, REFER_A_FRIEND_UPSELL_TIMES),
            new Preferences.PrefKey(Preferences.PrefType.BOOLEAN, REFER_A_FRIEND_PREMIUM_LAUNCHED),
    };

    /**
     * Three entries: the two search-index keys are BOOLEAN and UPLOADED is LONG. Reading UPLOADED
     * through an int getter would throw ClassCastException against a stored long.
     */
    public static final Preferences.PrefKey[] COMMON_SYNC_PREFS = new Preferences.PrefKey[] {
            new Preferences.PrefKey(Preferences.PrefType.BOOLEAN, SEARCH_INDEXED),
            new Preferences.PrefKey(Preferences.PrefType.BOOLEAN, SEARCH_INDEXING_IN_PROGRESS),
            new Preferences.PrefKey(Preferences.PrefType.LONG, UPLOADED),
    };

    /**
     * One STRING key, COLLAPSED_STACKS, followed by five BOOLEAN home-item keys.
     * IS_SHORTCUTS_COLLAPSED is declared above but is not among these six.
     */
    public static final Preferences.PrefKey[] UI_SETTINGS_PREFS = new Preferences.PrefKey[] {
            new Preferences.PrefKey(Preferences.PrefType.STRING, COLLAPSED_STACKS),
            new Preferences.PrefKey(Preferences.PrefType.BOOLEAN, HOME_ENABLE_PLACES_ITEM),
            new Preferences.PrefKey(Preferences.PrefType.BOOLEAN, HOME_ENABLE_SKITCH_ITEM),
            new Preferences.PrefKey(Preferences.PrefType.BOOLEAN, HOME_ENABLE_SNOTE_ITEM),
            new Preferences.PrefKey(Preferences.PrefType.BOOLEAN, HOME_ENABLE_MARKET_ITEM),
            new Preferences.PrefKey(Preferences.PrefType.BOOLEAN, HOME_ENABLE_EXPLORE_ITEM),
    };

    /**
     * Five sync-status keys: the message and the notebook are STRING, while progress, status and
     * flags are INT.
     */
    public static final Preferences.PrefKey[] SYNC_PREFS = new Preferences.PrefKey[] {
            new Preferences.PrefKey(Preferences.PrefType.STRING, SYNC_STATUS_MSG),
            new Preferences.PrefKey(Preferences.PrefType.INT, SYNC_STATUS_PROGRESS),
            new Preferences.PrefKey(Preferences.PrefType.INT, SYNC_STATUS),
            new Preferences.PrefKey(Preferences.PrefType.INT, SYNC_STATUS_FLAGS),
            new Preferences.PrefKey(Preferences.PrefType.STRING, SYNC_STATUS_NOTEBOOK),
    };

    /**
     * Eleven entries: ten INT counters, plus LAST_UPDATED_BUSINESS_NOTES_TIME as the only LONG.
     * The entries run in the same order as the parameters of setEntityCounts further down, from
     * notes through shortcuts to the business-note update time.
     */
    public static final Preferences.PrefKey[] COUNT_PREFS = new Preferences.PrefKey[] {
            new Preferences.PrefKey(Preferences.PrefType.INT, NUMBER_OF_NOTES),
            new Preferences.PrefKey(Preferences.PrefType.INT, NUMBER_OF_TAGS),
            new Preferences.PrefKey(Preferences.PrefType.INT, NUMBER_OF_LINKED_TAGS),
            new Preferences.PrefKey(Preferences.PrefType.INT, NUMBER_OF_NOTEBOOKS),
            new Preferences.PrefKey(Preferences.PrefType.INT, NUMBER_OF_LINKED_NBS),
            new Preferences.PrefKey(Preferences.PrefType.INT, NUMBER_OF_PLACES),
            new Preferences.PrefKey(Preferences.PrefType.INT, NUMBER_OF_SKITCHES),
            new Preferences.PrefKey(Preferences.PrefType.INT, NUMBER_OF_BUSINESS_NOTES),
            new Preferences.PrefKey(Preferences.PrefType.INT, UPDATED_BUSINESS_NOTES),
            new Preferences.PrefKey(Preferences.PrefType.INT, NUMBER_OF_SHORTCUTS),
            new Preferences.PrefKey(Preferences.PrefType.LONG, LAST_UPDATED_BUSINESS_NOTES_TIME),
    };

    @Nullable
    public abstract SharedPreferences getPrefs();

    /**
     * If an implementation forwards these to SharedPreferences, the listener is held only weakly
     * there. The caller must then keep its own strong reference, or callbacks can stop once the
     * listener is garbage-collected. Unregistering needs the same instance that was registered.
     */
    public abstract void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);
    public abstract void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    /**
     * Two separate no-argument void methods; neither reports success, so a failure can surface
     * only as an exception thrown by the implementation.
     */
    public abstract void persist();
    public abstract void persistSyncState();

    /**
     * The first of many paired overloads where one form adds a trailing boolean. This class gives
     * the shorter form no body, so how it treats that missing boolean is decided in each subclass.
     */
    public abstract void setUserPrivilege(int val, boolean persist);
    public abstract void setUserPrivilege(int val);

    public abstract int getUserPrivilege();

    public abstract boolean isUserPrivilegeSet();
    /**
     * All of these level predicates are abstract, and this class defines no ordering among levels.
     * Relations implied by names such as isUserBusinessOrBetter therefore come only from the
     * subclass.
     */
    public abstract boolean isUserBusiness();
    public abstract boolean isUserBusinessOrBetter();
    public abstract boolean isUserBusinessOnlyAccount();
    public abstract boolean isUserPersonalOnlyAccount();
    public abstract boolean isOpenIDUser();
    public abstract boolean isUpgradeable();
    public abstract boolean isUserPro();
    public abstract boolean isUserPremium();
    public abstract boolean isUserPremiumOrBetter();
    /**
     * Takes the level as a String rather than a ServiceLevel, so the text comparison rules belong
     * to the implementation.
     */
    public abstract boolean matchesUserServiceLevel(String serviceLevel);


    public abstract boolean getHasWorkChats();

    public abstract void setHasWorkChats(boolean val);
    public abstract void setHasWorkChats(boolean val, boolean persist);
    public abstract int getLastAccountState();
    public abstract void setLastAccountState(int val);
    public abstract void setLastAccountState(int val, boolean persist);

    public abstract void setMessageStoreUrl(String val, boolean persist);
    public abstract String getMessageStoreUrl();

    public abstract String getUtilityUrl();
    public abstract void setUtilityUrl(String val);
    public abstract void setUtilityUrl(String val, boolean persist);

    public abstract void setUserNotebook(String val);
    public abstract String getUserNotebook();

    public abstract String getZYNotebookGuid();
    public abstract void setZYNotebookGuid(String guid);

    public abstract String getLocalDefaultNotebook();
    public abstract void setLocalDefaultNotebook(String guid);

    public abstract String getPremiumStatus();
    public abstract void setPremiumStatus(String val);

    public abstract String getPremiumCommerceService();
    public abstract void setPremiumCommerceService(String val);
    public abstract void setPremiumCommerceService(String val, boolean persist);

    /**
     * The recurrence predicates (this one, isSubscriptionRecurring next and two more near the end)
     * are each abstract, and nothing in this class relates one to another.
     */
    public abstract boolean isRecurring();

    public abstract boolean isSubscriptionRecurring();
    public abstract void setIsSubscriptionRecurring(boolean val, boolean persist);

    public abstract long getSubscriptionInfoValidUntil();
    public abstract void setSubscriptionInfoValidUntil(long date, boolean persist);

    public abstract boolean isSubscriptionCancellationPending();
    public abstract void setSubscriptionCancellationPending(boolean val, boolean persist);

    public abstract String getUserWebSocketUrl();
    public abstract void setUserWebSocketUrl(String val);
    public abstract void setUserWebSocketUrl(String val, boolean persist);

    public abstract String getServiceUrl();
    public abstract void setServiceUrl(String val, boolean persistNow);

    public abstract String getServiceHost();
    public abstract void setServiceHost(String host, boolean persistNow);

    public abstract String getUserStoreUrl();
    public abstract void setUserStoreUrl(String idpOverrideUserStoreUrl);
    public abstract void setUserStoreUrl(String val, boolean persist);

    /**
     * Abstract even though mLoginInfo is a public field of this class. Whether the getter returns
     * that field, fills it or builds something else is up to the subclass.
     */
    public abstract LoginInfo getLoginInfo();

    public abstract String getNotestoreUrl();
    public abstract void setNotestoreUrl(String val);
    public abstract void setNotestoreUrl(String val, boolean persist);

    public abstract String getShardId();
    public abstract void setShardId(String val);
    public abstract void setShardId(String val, boolean persist);

    public abstract String getBusinessNoteStoreUrl();

    public abstract void setBusinessNoteStoreUrl(String val);
    public abstract long getBusinessNotesLastUpdatedTime();
    public abstract void setBusinessNotesLastUpdatedTime(long bNotesLastUpdatedTime);

    public abstract String getBusinessShardId();

    public abstract void setBusinessShardId(String val);

    public abstract String getBusinessWebApiUrlPrefix();

    public abstract void setBusinessWebApiUrlPrefix(String val);

    public abstract int getBusinessVaultUserId();

    public abstract void setBusinessVaultUserId(int val);

    public abstract int getUpdatedBusinessNotes();

    public abstract void setUpdatedBusinessNoteCount(int val);

    public abstract void clearUpdatedBusinessNoteCount();
    public abstract String getIncentiveName();
    public abstract void setIncentiveName(String val);

    public abstract void setIsAutoIncentive(boolean isAuto);

    public abstract String getDefaultNotebook();
    public abstract void setDefaultNotebookGuid(String val);
    public abstract void setDefaultNotebookGuid(String val, boolean persist);

    public abstract String getDefaultBusinessNotebook();
    public abstract void setDefaultBusinessNotebook(String val);

    public abstract String getLocalDefaultBusinessNotebook();
    public abstract void setLocalDefaultBusinessNotebook(String guid);

    public abstract String getDefaultPersonalNotebook();

    public abstract String getDefaultBusinessCardNotebook();
    public abstract void setDefaultBusinessCardNotebook(String linkedNotebookGuid);

    public abstract boolean isUserLegacyBusinessAccount();

    public abstract int getAvailablePoints();
    public abstract void setAvailablePoints(int points, boolean persist);

    public abstract void setNumberOfTag(int type);
    public abstract void setNumberOfLinkedTags(int type);
    public abstract void setNumberOfNotebooks(int type);
    public abstract void setNumberOfLinkedNotebooks(int type);
    public abstract void setNumberOfPlaces(int type);

    @NonNull
    public abstract String getUsername();
    public abstract void setUsername(String val);
    public abstract void setUsername(String val, boolean persist);

    public abstract String getName();

    /**
     * Abstract and separate from mUserId, which is final, so getUserId keeps returning the
     * constructor id whatever value is passed here.
     */
    abstract public void setUserId(int val);
    abstract public void setUserId(int val, boolean persist);

    public abstract String getPassword();

    @Nullable
    public abstract String getAuthToken();
    public abstract void setAuthToken(String val);
    public abstract void setAuthToken(String val, boolean persist);

    public abstract void clearAuthToken();
    public abstract void clearSavedPassword();

    public abstract boolean isServiceLevelSet();

    public abstract void setServiceLevel(ServiceLevel val);
    public abstract void setServiceLevel(ServiceLevel val, boolean persist);
    /**
     * Deprecated, so every caller compiles with a warning.
     */
    @Deprecated
    public abstract void setEncodedPassword(String encodedPassword);

    public abstract long getLoginDate();
    public abstract void setLoginDate(long val, boolean persist);

    public abstract void setPremiumExpiredTime(long val);

    public abstract void setCanUpsellDesktop(boolean val);
    public abstract boolean canUpsellDesktop();

    /**
     * Get service level color resource ID.
     */
    public abstract int getServiceLevelColorResId();

    /**
     * Get service level as a String. For analytics.
     */
    public abstract String getServiceLevelForAnalytics();

    /**
     * Both this getter and setGcmRegistrationId take an appVersion alongside the id. An
     * implementation can therefore tell a registration stored under one app version from a lookup
     * made under another.
     */
    public abstract String getGcmRegistrationId(int appVersion);

    public abstract void setGcmRegistrationId(String registrationId, int appVersion);
    public abstract void setGcmRegistrationIdSentToServer(String registrationId);

    public abstract byte[] getGcmSharedSecret();
    public abstract void setGcmSharedSecret(byte[] secret);

    public abstract String getGcmRegistrationIdSentToServer();

    public abstract String getGcmLastRegistrationId();
    public abstract boolean anyActiveGcmRegistration();

    public abstract void setNotebookSharingEnabled(boolean enabled, boolean persist);
    public abstract boolean isNotebookSharingEnabled();
    public abstract void setNoteSharingEnabled(boolean enabled, boolean persistNow);
    public abstract boolean isNoteSharingEnabled();
    public abstract void setTwitterEnabled(boolean enabled, boolean persistNow);
    public abstract boolean isTwitterEnabled();
    public abstract void setFacebookEnabled(boolean enabled, boolean persistNow);
    public abstract boolean isFacebookEnabled();
    public abstract void setGiftSubscriptionsEnabled(boolean enabled, boolean persistNow);
    public abstract boolean isGiftSubscriptionsEnabled();
    public abstract void setSponsoredAccountsEnabled(boolean enabled, boolean persistNow);
    public abstract boolean isSponsoredAccountsEnabled();

    public abstract void setLastUserObjectSyncTimeMillis(long time);
    public abstract long getLastUserObjectSyncTime();

    public abstract void setPreviousServiceLevel(ServiceLevel serviceLevel, boolean persist);
    public abstract ServiceLevel getPreviousServiceLevel();

    public abstract ServiceLevel getNextServiceLevel();


    public abstract int getNumberOfNotes();
    public abstract int getNumberOfTags();
    public abstract int getNumberOfLinkedTags();
    public abstract int getNumberOfNotebooks();
    public abstract int getNumberOfLinkedNotebooks();
    public abstract int getNumberOfPlaces();
    public abstract int getNumberOfShortcuts();


    public abstract int getNumberOfBusinessNotes();
    public abstract void setNumberOfShortcuts(int type);

    /**
     * Takes a raw key string instead of naming one entity, unlike the per-entity getters around
     * it.
     */
    public abstract int getNumberOf(String key);

    /**
     * Eleven positional ints of one type, so the compiler cannot catch two swapped arguments.
     * Callers must pass them in this order: notes, tags, linked tags, notebooks, linked notebooks,
     * places, skitches, business notes, updated business notes, shortcut, then the last
     * business-note update time. This is also the entry order of COUNT_PREFS.
     */
    public abstract void setEntityCounts(int notesCount, int tagsCount, int linkedTagsCount,
                                         int notebooksCount, int linkedNotebooksCount, int placesCount,
                                         int skitchesCount, int businessNotesCount, int updatedBusinessNotesCount,
                                         int shortcut, int lastBusinessNoteUpdateTime);

    public abstract boolean isAvailablePointsSet();
    /**
     * Unlike most setters, it takes a whole User and returns a boolean, whose meaning the
     * implementation defines.
     */
    public abstract boolean setEmailAddressVerifiedFromUser(User user, boolean persist);
    public abstract boolean isEmailAddressVerified();
    public abstract void setEmailAddressVerified(boolean isVerified);
    public abstract void setEmailAddressVerified(boolean isVerified, boolean persist);

    public abstract boolean isEvernoteEmployee();
    public abstract long getEmailAddressLastConfirmed();
    public abstract void setEmailAddressLastConfirmed(long val);
    public abstract void setEmailAddressLastConfirmed(long val, boolean persist);

    public abstract boolean isSubscriptionPending();
    /**
     * Despite the is-prefix, this overload returns void and takes a value plus a persist flag, so
     * it writes; the no-argument form just above reads.
     */
    public abstract void isSubscriptionPending(boolean val, boolean persist);

    public abstract boolean isUserEmailAvailable();
    public abstract void setUserEmailAvailable(boolean isAvailable);

    public abstract void setPhotoLastUpdatedTime(long val);
    public abstract void setPhotoLastUpdatedTime(long val, boolean persist);
    public abstract long getPhotoLastUpdatedTime();

    public abstract void setPhotoUrl(String photoUrl);
    public abstract void setPhotoUrl(String photoUrl, boolean persist);
    public abstract String getPhotoUrl();

    public abstract boolean isGroupAccountOwner();
    public abstract void setIsGroupAccountOwner(boolean isGroupAccountOwner, boolean persist);

    public abstract boolean isGroupAccountMember();
    public abstract void setIsGroupAccountMember(boolean isGroupAccountMember, boolean persist);

    // user optional settings
    public abstract String getUserMobile();
    /**
     * The getter and setter types differ: the mobile value is read back as a String but set from a
     * UserLoginChannel, so the implementation does the conversion.
     */
    public abstract void setUserMobile(UserLoginChannel channel);

    public abstract String getDisplayUsername();
    public abstract void setDisplayUsername(String val);
    public abstract void setDisplayUsername(String val, boolean persist);

    public abstract void setUserEvernoteEmail(String val);
    public abstract void setUserEvernoteEmail(String val, boolean persist);
    public abstract String getUserEvernoteEmail();

    public abstract String getUserTimezone();
    public abstract void setUserTimezone(String val);
    public abstract void setUserTimezone(String val, boolean persist);

    public abstract void setUserMailLimitDaily(int val);

    public abstract void setUserMailLimitDaily(int val, boolean persist);
    public abstract int getUserMailLimitDaily();


    public abstract void setUserNotebookMax(int val, boolean persist);
    public abstract int getUserNotebookMax();

    public abstract void setUserLinkedNotebookMax(int val, boolean persist);
    public abstract int getUserLinkedNotebookMax();

    public abstract void setNoteResourceCountMax(int val, boolean persist);
    public abstract int getUserNoteResourceCountMax();

    public abstract void setMaterialSizeMax(long val);

    public abstract void setMaterialSizeMax(long val, boolean persist);
    public abstract long getMaterialSizeMax();

    public abstract void setNoteSizeMax(long val);

    public abstract void setNoteSizeMax(long val, boolean persist);
    public abstract long getNoteSizeMax();

    public abstract void setResourceSizeMax(long val);

    public abstract void setResourceSizeMax(long val, boolean persist);
    public abstract long getResourceSizeMax();

    public abstract void setUserStorageLimit(long val, boolean persist);
    public abstract long getServiceAccountSize();

    public abstract void setServiceAccountSize(long val, boolean persist);
    @WorkerThread
    public abstract long getLocalAccountSize() throws Exception;

    public abstract long getUploadedSize();

    public abstract void setUploadedSize(long val);

    /**
     * Takes an int percentage, while the upload size and limit accessors around it use long
     * values.
     */
    public abstract void setUploadedPercentage(int percentage);
    public abstract void setUploadedPercentage(int percentage, boolean persist);

    public abstract boolean isNotifiedUploadOver50();

    public abstract boolean isNotifiedUploadOver75();

    public abstract boolean isNotifiedUploadOver95();

    public abstract long getUsnChangedTime();
    public abstract void setUsnChangedTime(long val);

    public abstract long getUploadLimit();

    public abstract void setUploadLimit(long val);
    public abstract void setUploadLimit(long val, boolean persist);

    public abstract long getUploadCycleEndMS();

    public abstract void setUploadCycleEndMS(long val);
    public abstract void setUploadCycleEndMS(long val, boolean persist);

    public abstract boolean isReminderSubscriptionBannerDismissedForNotebook(String notebookGuid);
    /**
     * Varargs: callers may pass zero, one or many GUIDs, or a String array. With no arguments, the
     * implementation receives an empty array.
     */
    public abstract void setReminderSubscriptionBannerDismissedForNotebooks(String... notebookGuids);

    public abstract void setPdfTrialEnd(long val);

    public abstract boolean getIsAutoIncentive();

    public abstract long getNextPaymentDue();
    public abstract void setNextPaymentDue(long val);
    public abstract void setNextPaymentDue(long val, boolean persist);

    public abstract void setLastPurchaseCompleteTime(long val);
    public abstract void setLastPurchaseCompleteTime(long val, boolean persist);
    public abstract long getLastPurchaseCompleteTime();

    public abstract int getCurrentDevicesUsed();
    public abstract void setCurrentDevicesUsed(int val, boolean persist);

    public abstract int getUserAdvertisedDeviceLimit();
    public abstract void setUserAdvertisedDeviceLimit(int val, boolean persist);

    public abstract long getAccountCreatedDate();

    public abstract void setAccountCreatedDate(long val, boolean persist);
    public abstract long getSubscriptionExpirationDate();
    public abstract void setSubscriptionExpirationDate(long val, boolean persist);

    public abstract long getLastServerAccInfoTimestamp();
    public abstract void setLastServerAccInfoTimestamp(long val);
    public abstract void setLastServerAccInfoTimestamp(long val, boolean persist);

    public abstract void setUserEmail(String val);
    public abstract void setUserEmail(String val, boolean persist);
    public abstract String getUserEmail();

    public abstract String getCurrentInternalSku();
    public abstract void setCurrentInternalSku(String sku, boolean persist);

    public abstract void setCanPurchasePremium(boolean canPurchasePremium, boolean persist);
    public abstract boolean canPurchasePremium();

    public abstract void setCanPurchasePro(boolean canPurchasePro, boolean persist);
    public abstract boolean canPurchasePro();

    public abstract void setCanPurchasePlus(boolean canPurchasePlus, boolean persist);
    public abstract boolean canPurchasePlus();

    public abstract boolean isDBCreated();
    public abstract void setIsDBCreated(boolean val);
    public abstract void setIsDBCreated(boolean val, boolean persist);

    public abstract boolean canExtendSubscription();
    public abstract boolean isExistingUser();

    public abstract boolean isUserPlus();

    public abstract boolean isUserPlusOrBetter();


    public abstract int getPreferencesUsn();

    public abstract void setPreferencesUsn(int usn);
    public abstract void setPreferencesUsn(int usn, boolean persist);

    public abstract boolean areEmailDigestsEnabled();

    public abstract void setEmailDigestsEnabled(boolean emailDigestsEnabled);
    public abstract void setEmailDigestsEnabled(boolean emailDigestsEnabled, boolean persist);

    public abstract boolean areUserPreferencesLocallyModified();

    public abstract long getUserPreferencesLastUpdatedTime();

    public abstract void setUserPreferencesLastUpdatedTime(long time);
    public abstract void setUserPreferencesLastUpdatedTime(long time, boolean persist);

    public abstract void clearUserPreferencesData();

    public abstract boolean isOneClickAccount();
    public abstract long getOneClickAccountCreationDate();
    public abstract void setOneClickAccountCreationDate(long oneClickAccountCreationDate);

    public abstract boolean isCommEngineUrlSet();
    public abstract String getCommEngineUrl();
    public abstract void setCommEngineUrl(String val, boolean persist);
    public abstract String getWebUiUrl();
    public abstract void setWebUiUrl(String val, boolean persist);
    /**
     * One call stores both url and port, which are read back separately through
     * getBootstrapServerUrl and getBootstrapServerPort.
     */
    public abstract void setBootstrapServerInfo(String url, int port, boolean persist);
    public abstract void setEmailGateway(String gateway, boolean persist);
    public abstract String getEmailGateway();

    @NonNull
    public abstract String getCardscanUrl();
    public abstract void setCardscanUrl(String cardscanUrl, boolean persist);

    @NonNull
    public abstract String getMarketingUrl();
    public abstract void setMarketingUrl(String marketingUrl, boolean persist);

    public abstract String getWebPrefixUrl();
    public abstract void setWebPrefixUrl(String val);
    public abstract void setWebPrefixUrl(String val, boolean persist);

    public abstract int getBootstrapAppVersion();
    public abstract void setBootstrapAppVersion(int val, boolean persist);

    /**
     * One of the few methods that needs a Context passed in; its effect is defined by the
     * subclass.
     */
    public abstract void clean(Context context);
    public abstract long getSetupUserInProgressTime();

    public abstract void setExtendedProperty(String shardFilePrefix, String val);
    public abstract String getExtendedProperty(String shardFilePrefix);

    public abstract void setFlag(@NonNull Flag flag);
    public abstract void clearFlag(@NonNull Flag flag);
    public abstract boolean isFlagSet(@NonNull Flag flag);

    public abstract String getGoogleDriveAcct();
    public abstract void setGoogleDriveAcct(String googleDriveAcctName);

    public abstract long getPremiumTimeStartMS();
    public abstract long getPremiumTimeEndMS();
    /**
     * start comes before end and both are long, so a swapped pair still compiles. The two-argument
     * form and the persist form take them in the same order.
     */
    public abstract void setPremiumTimeLimitMS(long start, long end);
    public abstract void setPremiumTimeLimitMS(long start, long end, boolean persist);

    public abstract void setPremiumUpgradeMS(long val, boolean persist);
    public abstract long getPremiumUpgradeMS();

    public abstract boolean hasNeverPaid();
    public abstract boolean isPayingUser();
    public abstract int getPremiumOrderStatus();
    public abstract void setPremiumOrderStatus(int val, boolean persist);

    // business
    public abstract boolean isUserBusinessId(int id);
    public abstract void clearBusinessUserInfo();
    public abstract void setBusinessName(String val);
    public abstract void setBusinessName(String val, boolean persist);
    public abstract void setBusinessId(int val);
    public abstract void setBusinessId(int val, boolean persist);
    public abstract void setCanAccessBusiness(boolean val);
    public abstract void setBusinessEnableSSODone(boolean val);
    public abstract boolean isBusinessEnableSSODone();
    public abstract void setIsBusinessSSONeeded(boolean isSSONeeded);
    public abstract boolean isBusinessSSONeeded();
    public abstract void setBusinessUserEmail(String email, boolean persist);

    public abstract void setLastUserRefreshTimeMS(long val);
    public abstract void setLastUserRefreshTimeMS(long val, boolean persist);
    public abstract long getLastUserRefreshTimeMS();

    @NonNull
    public abstract ServiceLevel getServiceLevel();
    public abstract boolean canAccessBusiness();
    public abstract int getBusinessId();
    @Nullable
    public abstract String getBusinessName();
    public abstract int getBusinessRole();
    /**
     * An asymmetric pair: the role is set from a BusinessUserRole but read back as an int through
     * getBusinessRole.
     */
    public abstract void setBusinessRole(BusinessUserRole role);
    public abstract long getBusinessUploadedSize();
    public abstract void setBusinessUploadedSize(long val);
    public abstract String getBusinessUserEmail();
    public abstract String getCollapsedStacks();
    public abstract void setCollapsedStacks(String val);
    public abstract void setIsShortcutsCollapsed(boolean val);
    public abstract boolean isShortcutsCollapsed();
    public abstract void setIsSearchIndexed(boolean val);
    public abstract boolean isSearchIndexed();
    public abstract void setIsSearchIndexingInProgress(boolean val);
    public abstract boolean isSearchIndexingInProgress();
    public abstract void setIsGnomeActive(boolean val, boolean persist);
    public abstract boolean isGnomeActive();
    public abstract String getWorkspaceDashboardUrl();
    public abstract void setWorkspaceDashboardUrl(String workspaceDashboardUrl, boolean isPersist);
    public abstract void setIsGnomeWarmingPeriod(boolean val, boolean persist);
    public abstract boolean isGnomeWarmingPeriod();

    public abstract void setSetupUserInProgress(boolean val);
    public abstract boolean isSetupUserResultSuccessful();
    public abstract void setSetupUserResult(boolean val);

    /**
     * The persist choice is named save here, rather than persist as in most setters.
     */
    public abstract void setLastSeenUpdateCount(int val, boolean save);
    public abstract int getLastSeenUpdateCount();

    /**
     * Answered per account by the subclass, unlike isChinaProfileLastSelect near the top, which
     * consults the global Login state.
     */
    public abstract boolean isChinaProfile();
    public abstract void setBootstrapProfileName(String bootstrapProfileFilePath, boolean isPersist);
    public abstract String getBootstrapProfileName();
    public abstract String getBootstrapServerUrl();
    public abstract int getBootstrapServerPort();

    public abstract void setLastDBFilePath(String lastDBFileName);
    public abstract void setLastDBFilePath(String lastDBFileName, boolean persist);
    /**
     * A third variant for the same value, next to the one-argument and persist overloads. Each is
     * abstract, so their differences live in the subclass.
     */
    public abstract void setLastDBFilePathAndCommit(String lastDBFileName);
    public abstract String getLastDBFilePath();

    public abstract void setShouldUpgradeThumbnails(boolean shouldUpgradeThumbnails);
    public abstract boolean shouldUpgradeThumbnails();

    public abstract void setPartnershipUploadBlockedUntil(long blockedUntil);
    /**
     * Each partnership setter and getter comes in a form with a partnership name and a form
     * without one.
     */
    public abstract void setPartnershipUploadBlockedUntil(String partnershipName, long blockedUntil);
    public abstract long getPartnershipUploadBlockedUntil();
    public abstract long getPartnershipUploadBlockedUntil(String partnershipName);

    public abstract boolean isTeamStarterPackSetupPending();
    public abstract boolean isTeamStarterPackSetupStarted();
    public abstract void setTeamStarterPackSetupPending();
    public abstract void setTeamStarterPackSetupStarted();
    public abstract void setTeamStarterPackSetupCompleted();

    public abstract boolean didUserAddShortcutOnAndroid();
    public abstract void setUserAddedShortcutOnAndroid();
    public abstract boolean didCopyResourcesToSnippets();
    public abstract void setCopiedResourcesToSnippets();
    public abstract void setUserSawShortcuts(boolean val);
    public abstract boolean didUserSeeShortcuts();
    public abstract void setUserSawBusinessEmailToast();
    public abstract boolean didUserSeeBusinessEmailToast();
    public abstract void setReferAFriendUpsellTrials(int trials);
    public abstract int getReferAFriendUpsellTrials();

    public abstract boolean isAmazonRecurring();
    public abstract void setisAmazonRecurring(boolean val);
    public abstract void setisAmazonRecurring(boolean val, boolean persist);
    public abstract boolean isPaypalRecurring();
    public abstract void setisPaypalRecurring(boolean val);
    public abstract void setisPaypalRecurring(boolean val, boolean persist);

    public abstract long getPdfTrialEnd();
    public abstract long getPremiumExpiredTime();

    public abstract boolean isHomePlacesEnabled();
    public abstract void setHomePlacesEnabled(boolean val);
    public abstract boolean isHomeSkitchEnabled();
    public abstract void setHomeSkitchEnabled(boolean val);
    public abstract boolean isHomeSnoteEnabled();
    public abstract void setHomeSnoteEnabled(boolean val);
    public abstract boolean isHomeMarketEnabled();
    public abstract void setHomeMarketEnabled(boolean val);
    public abstract boolean isHomeExploreEnabled();
    public abstract void setHomeExploreEnabled(boolean val);

    public abstract void setAuthFailureMsg(String msg);
    public abstract String getAuthFailureMsg();
    public abstract boolean isNameSet();

    public abstract void setSupportUrl(String supportUrl, boolean persist);
    public abstract String getSupportUrl();

    @NonNull
    public abstract SyncStatus getSyncStatus();
    public abstract void setSyncStatus(@NonNull SyncStatus status);

    /**
     * The only input toString uses: each Pair's first becomes the printed name and its second the
     * value, in list order. What appears in toString output is therefore entirely the
     * implementation's choice.
     */
    public abstract List<Pair<String, String>> getProperties();

    public abstract long getDesktopUpsellCheckDate();
    public abstract void setDesktopUpsellCheckDate(long date);
    public abstract boolean isDesktopUpsellCheckDone();
    public abstract void setDesktopUpsellCheckDone(boolean done);
    /**
     * getDesktopEmailSent returns a long and its setter takes a long, unlike the boolean DONE
     * accessors just above it.
     */
    public abstract long getDesktopEmailSent();
    public abstract void setDesktopEmailSent(long emailSent);

    public abstract void setOneClickPasswordUrl(String oneClickPasswordUrl);
    public abstract String getOneClickPasswordUrl();

    /**
     * Another value-and-persist pair; the one-argument form below leaves the persist choice to the
     * subclass.
     */
    public abstract void setUserPreactivated(boolean preactivated, boolean persist);
    public abstract void setUserPreactivated(boolean preactivated);
}
