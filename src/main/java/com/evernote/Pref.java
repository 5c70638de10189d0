/*
 * Defines the app-wide typed preference handles. Each handle pairs a key with a default and reads
 * and writes an Android SharedPreferences store, which is an account's store, a named file or the
 * default file. Every BasePref constructor appends the new handle to PREFS_LIST or
 * TEST_PREFS_LIST, depending on its test flag, so both registries fill as the static fields of
 * Pref and Pref.Test are initialized. Reads go through each subclass's getValue. Writes go
 * setValue, then transformInput, then commitValue on an editor, then apply or commit. init walks
 * the registries to seed values not yet stored, and the Test* subclasses return only their
 * defaults unless the build is internal.
 */
package com.evernote;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.client.AppAccountPref;
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder;
import com.evernote.preferences.RxPreferences;
import com.evernote.ui.NoteAttachmentDialog;
import com.evernote.util.Base64Util;
import com.evernote.util.Global;
import com.evernote.util.TimeUtils;
import com.evernote.util.function.Optional;

import io.reactivex.Observable;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Application-level preferences.
 * See AppAccountPref for per-Account prefs
 */
public class Pref {

    /**
     * Define preferences here, use Name (uppercase) for the variables and match
     * the preference key value to the pref key
     */

    public static final String UPSELL_PREF_FILE = "global_upsell.pref";

    /**
     * Registry of every handle constructed with a false test flag, appended in construction order
     * by the BasePref constructor. Nothing removes entries, so any handle created later at
     * runtime, such as the timestamp TimePref an ExpiringPref builds, is also appended here.
     */
    public static ArrayList<BasePref> PREFS_LIST = new ArrayList<>();
    /**
     * Registry of handles constructed with a true test flag. Nested Test fields register only once
     * the Pref.Test class itself has been initialized, so this list holds none of them before that
     * class is first touched.
     */
    public static ArrayList<BasePref> TEST_PREFS_LIST = new ArrayList<>();
    /**
     * Shared logger used by the encrypted, set and test-preference code paths below to report
     * parse and store errors rather than throw them.
     */
    public static final Logger LOGGER = Logger.getLogger("Pref");

    public static final BooleanPref SKITTLE_FLE_SHOWN = new BooleanPref("SKITTLE_FLE_SHOWN", false);

    public static final BooleanPref SKITTLE_FLE_COMPLETED = new BooleanPref("SKITTLE_FLE_COMPLETED", false);

    public static final BooleanPref USE_FOLLOW_SYSTEM = new BooleanPref("USE_FOLLOW_SYSTEM", true);

    public static final BooleanPref USE_DARK_THEME = new BooleanPref("USE_DARK_THEME", false);

    public static final BooleanPref USE_COMMON_EDITOR_MUTATION_OBSERVER = new BooleanPref("use_common_editor_mutation_observer", false);

    public static final BooleanPref RICH_LINKS_ENABLED = new BooleanPref("rich_links_enabled", true);

    /**
     * Defaults to -1L, which is distinct from any timestamp-like positive value, so readers can
     * tell a never-written state apart from a stored one.
     */
    public static final LongPref PLAY_SERVICES_TRACKED = new LongPref("PLAY_SERVICES_TRACKED", -1L);

    public static final BooleanPref COLLECT_DOCUMENTS = new BooleanPref("COLLECT_DOCUMENTS_ENABLED", true);

    public static final BooleanPref COLLECT_POPOVER_SHOWN = new BooleanPref("COLLECT_POPOVER_SHOWN", false);

    public static final BooleanPref ALLOW_WORK_CHAT_LOADING_SCREEN = new BooleanPref("ALLOW_WORK_CHAT_LOADING_SCREEN", false);

    public static final BooleanPref SEARCH_UPSELL_DIALOG_ENABLED = new BooleanPref("SEARCH_UPSELL_DIALOG_ENABLED", true);

    public static final BooleanPref COLLECT_FLE_CARD_ADDED_TO_SHOW = new BooleanPref("COLLECT_FLE_CARD_ADDED_TO_SHOW", false);

    public static final BooleanPref COLLECT_FLE_CARD_DISMISSED = new BooleanPref("COLLECT_FLE_CARD_DISMISSED", false);

    public static final BooleanPref SHOW_WORK_CHAT = new BooleanPref("SHOW_WORK_CHAT", true);

    public static final BooleanPref OPENID_SHOW_ASSOCIATE_SUCCESS = new BooleanPref("openid_show_associate_success", false);

    public static final BooleanPref SEND_CRASHES_ON_STARTUP = new BooleanPref("send_crashes_on_startup", false);

    public static final BooleanPref NOTIFIED_USER_FORCIBLY_SIGNED_OUT = new BooleanPref("notified_user_forcibly_signed_out", false);

    public static final BooleanPref OFFLINE_NB_UPSELL_ON_NB_OPEN_SHOWN = new BooleanPref("offline_nb_upsell_on_nb_open_shown", false);

    /**
     * The stored key text differs from the field name, so code that finds the entry by key must
     * use the key exactly as written here.
     */
    public static final BooleanPref GPS_ANDOR_NETWORK_LOCATION_ENABLED = new BooleanPref("GpsAndOrNetworkUseEnabled", true);

    public static final BooleanPref OFFLINE_NOTEBOOKS_UPSELL_NOTIFICATIONS_REMINDER_SET = new BooleanPref("OFFLINE_NOTEBOOKS_UPSELL_NOTIFICATIONS_REMINDER_SET", false);

    // pref used to indicate that we've already shown the free trial interstitial
    public static final BooleanPref FREE_TRIAL_INTERSTITIAL_SHOWN = new BooleanPref("FREE_TRIAL_INTERSTITIAL_SHOWN", false);

    /**
     * Both notification prefs below live in the default file; the second one's stored key again
     * differs from its field name.
     */
    public static final BooleanPref XG_CLICK_ALLOW_NOTIFICATION_DIALOG = new BooleanPref("XG_CLICK_ALLOW_NOTIFICATION_DIALOG", false);
    public static final BooleanPref XG_ALLOW_NOTIFICATION = new BooleanPref("XG_MESSAGE_NOTIFICATION_ENABLED", true);

    public static final BooleanPref REMIND_CLIPPER = new BooleanPref("REMIND_CLIPPER_ENABLED", true);
    public static final BooleanPref XG_BIND_ACCOUNT = new BooleanPref("XG_BIND_ACCOUNT", false);

    public static final BooleanPref OFFLINE_NOTEBOOKS_UPSELL_ACTIVATED_FOR_3RD_NB = new BooleanPref("OFFLINE_NOTEBOOKS_UPSELL_ACTIVATED_FOR_3RD_NB", false);

    public static final BooleanPref OFFLINE_NOTEBOOKS_UPSELL_SEEN = new BooleanPref("OFFLINE_NOTEBOOKS_UPSELL_SEEN", false);

    /**
     * Defaults to false, so the toolbar stays off until something writes true under this key.
     */
    public static final BooleanPref RICH_TEXT_TOOLBAR_ENABLED = new BooleanPref("PREF_RICH_TEXT_TOOLBAR_ENABLED", false);

    public static final BooleanPref WIDGET_DIALOG_SHOWN = new BooleanPref("WIDGET_DIALOG_SHOWN", false);
    public static final BooleanPref WIDGET_HINT_SHOWN = new BooleanPref("WIDGET_HINT_SHOWN", false);

    /**
     * Integer counter starting at 0; IntPref.increment and incrementBy change it one
     * read-modify-write at a time.
     */
    public static final IntPref PRONUNCIATION_CREATED = new IntPref("PRONUNCIATION_CREATED", 0);

    public static final BooleanPref HUAWEI_PENKIT_ENABLE = new BooleanPref("HUAWEI_PENKIT_ENABLE", false);

    public static final BooleanPref HANDWRITING_FIRST_SHOW = new BooleanPref("HANDWRITING_FIRST_SHOW", true);

    public static final BooleanPref PROMPT_CREATE_FIRST_TEXT_NOTE = new BooleanPref("PROMPT_CREATE_FIRST_TEXT_NOTE", true);

    public static final BooleanPref RECORDING_TRANSLATE_TIP = new BooleanPref("RECORDING_TRANSLATE_TIP", true);

    public static final BooleanPref RTE_GUIDE_HAS_SHOW = new BooleanPref("RTE_GUIDE_ENABLE", false);


    /**
     * Still constructed and registered in PREFS_LIST despite the deprecation marker, so it appears
     * in getAllPreferences and findPrefByKey results.
     */
    @Deprecated
    public static final BooleanPref ENABLE_AUTO_TITLE = new BooleanPref("ENABLE_AUTO_TITLE", false);

    public static final BooleanPref ENABLE_AUTO_TITLE_LOCATION = new BooleanPref("ENABLE_AUTO_TITLE_LOCATION", false);

    public static final BooleanPref ENABLE_AUTO_TITLE_CALENDAR = new BooleanPref("ENABLE_AUTO_TITLE_CALENDAR", false);

    /**
     * The third argument is the test flag; false sends this handle to PREFS_LIST and the default
     * store, not the test store.
     */
    public static final BooleanPref SHARED_WITH_ME_FLE_SHOWN = new BooleanPref("SHARED_WITH_ME_FLE_SHOWN", false, false);

    // track whether the user has intentionally launched the app from the launcher or some other place that initiates the launcher activity
    public static final BooleanPref APP_LAUNCHED_BY_USER_ONCE = new BooleanPref("APP_LAUNCHED_BY_USER_ONCE", false, false);

    public static final BooleanPref MOVE_TO_XAUTH = new BooleanPref("MOVE_TO_XAUTH", false);

    public static final BooleanPref DB_ON_SD_CARD = new BooleanPref("DB_ON_SD_CARD", false);

    public static final BooleanPref SHOW_OFFLINE_NOTEBOOK_UPSELL = new BooleanPref("SHOW_OFFLINE_NOTEBOOK_UPSELL", false);

    public static final BooleanPref QUICK_NOTE_NOTIFICATION = new BooleanPref("QuickNoteNotification", false);

    public static final BooleanPref MEDIA_PLAYER_SHOW_REMAINING_TIME = new BooleanPref("media_player_show_remaining_time", false);

    /**
     * The default is computed once, at class initialization, from the default attachment-group
     * order, so changing that default later does not alter values already stored.
     */
    public static final BooleanPref SHARED_WITH_ME_REVERSE_SORT_BY = new BooleanPref("SHARED_WITH_ME_REVERSE_SORT_BY", MessageAttachmentGroupOrder.defaultValue().getReverse());

    public static final BooleanPref USER_INACTIVE_NOTIFICATION_SENT = new BooleanPref("USER_INACTIVE_NOTIFICATION_SENT", false);

    public static final BooleanPref PIN_LOCK_FINGERPRINT_ENABLED = new BooleanPref("PIN_LOCK_FINGERPRINT_ENABLED", false);

    public static final BooleanPref CE_PHONE_NUMBER_ENABLED = new BooleanPref("CE_PHONE_NUMBER_ENABLED", true);

    // tracks whether we should display the next reminder dialog as the first, or as the second (if false, or as absent if necessary)
    public static final BooleanPref TRACK_NEXT_REMINDER_AS_FIRST_REMINDER = new BooleanPref("TRACK_NEXT_REMINDER_AS_FIRST_REMINDER", false);

    /**
     * Stored in its own named file rather than the default file, because a non-empty filename
     * makes getSharedPrefs open that file.
     */
    public static final BooleanPref EXISTING_USER_ELIGIBLE_FOR_HVA = new BooleanPref("hva_global.pref",
            "EXISTING_USER_ELIGIBLE_FOR_HVA", false, false);

    public static final BooleanPref SHOWN_PLAY_SERVICES_UPDATE = new BooleanPref("SHOWN_PLAY_SERVICES_UPDATE", true);

    /**
     * A null default means getValue returns null when nothing is stored, and writing null through
     * putString removes the key.
     */
    public static final StringPref NB_GUID_FOR_OFFLINE_NB_UPSELL = new StringPref("nb_guid_for_offline_nb_upsell", null);

    /**
     * Defaults to the empty string rather than null, so callers can use string methods on the
     * result without a null check.
     */
    public static final StringPref PREF_USERID_LIST = new StringPref("PREF_USERID_LIST", "");

    public static final StringPref LAST_LIST_FORMAT = new StringPref("PREF_LAST_LIST_FORMAT", null);

    public static final StringPref LAST3_TEXT_FORMAT   = new StringPref("PREF_LAST3_TEXT_FORMAT", "");

    public static final StringPref RICH_TEXT_TOOLBAR_SCROLL_STATE = new StringPref("PREF_RICH_TEXT_TOOLBAR_SCROLL_STATE", null);

    public static final StringPref SKITTLE_DEFAULT_CONFIG_ID = new StringPref("skittle_default_config_id", null);

    public static final StringPref SEARCH_CONTEXT_BYTES_INFO = new StringPref("SEARCH_CONTEXT_BYTES_INFO", null);

    /**
     * The stored key text does not match the field name; renaming either side would leave existing
     * stored values under the old key.
     */
    public static final StringPref VERSION_UNSUPPORTED = new StringPref("version_supported", null);

    public static final BooleanPref WIDGET_DISPLAY_DISPITE_PIN = new BooleanPref("WIDGET_DISPLAY_DISPITE_PIN", false);


    /**
     * The three widget onboarding flags below share one named file, so clearing that file resets
     * all three together.
     */
    public static final BooleanPref WIDGET_FLE_USER_HAS_ADDED_WIDGET = new BooleanPref("WidgetFle.pref", "widget_fle_user_has_added_widget_at_least_once", false, false);

    public static final BooleanPref WIDGET_FLE_SEEN_BOOL = new BooleanPref("WidgetFle.pref", "widget_fle_seen_bool", false, false);

    public static final BooleanPref WIDGET_FLE_COMPLETED_BOOL = new BooleanPref("WidgetFle.pref", "widget_fle_completed_bool", false, false);


    /**
     * The registration and login attempt values below mostly share the "REG_PREF" file with null
     * defaults; only ATTEMPTED_USERNAME uses the default file and REG_PREF_WECHAT_LOGIN its own
     * file.
     */
    public static final StringPref REG_PREF_ATTEMPTED_USER_ID = new StringPref("REG_PREF", "REG_PREF_ATTEMPTED_USER_ID", null, false);
    public static final StringPref REG_PREF_ATTEMPTED_EMAIL = new StringPref("REG_PREF", "REG_PREF_ATTEMPTED_EMAIL", null, false);
    public static final StringPref REG_PREF_ATTEMPTED_MOBILE = new StringPref("REG_PREF", "REG_PREF_ATTEMPTED_MOBILE", null, false);
    public static final StringPref REG_PREF_ATTEMPTED_OTP = new StringPref("REG_PREF", "REG_PREF_ATTEMPTED_OTP", null, false);
    public static final StringPref REG_PREF_ATTEMPTED_PASS = new StringPref("REG_PREF", "REG_PREF_ATTEMPTED_PASS", null, false);
    public static final StringPref REG_PREF_SET_PASSWORD_URL = new StringPref("REG_PREF", "REG_PREF_SET_PASSWORD_URL", null, false);
    public static final BooleanPref REG_PREF_ONE_CLICK = new BooleanPref("REG_PREF", "REG_PREF_ONE_CLICK", false, false);
    public static final StringPref REG_PREF_GOOGLE_TOKEN = new StringPref("REG_PREF", "REG_PREF_GOOGLE_TOKEN", null, false);
    public static final StringPref LOGIN_PREF_ATTEMPTED_USER = new StringPref("REG_PREF", "LOGIN_PREF_ATTEMPTED_USER", null, false);
    public static final StringPref LOGIN_PREF_ATTEMPTED_PASS = new StringPref("REG_PREF", "LOGIN_PREF_ATTEMPTED_PASS", null, false);
    public static final BooleanPref LOGIN_PREF_AUTO_RETRY = new BooleanPref("REG_PREF", "LOGIN_PREF_AUTO_RETRY", false, false);
    public static final StringPref REGISTRATION_APP_VERSION = new StringPref("REG_PREF", "REGISTRATION_APP_VERSION", null, false);
    public static final StringPref ATTEMPTED_USERNAME = new StringPref("attempted_username", null);
    public static final BooleanPref REG_PREF_WECHAT_LOGIN = new BooleanPref("WECHAT_REG_PREF", "REG_PREF_WECHAT_LOGIN", false, false);
    public static final StringPref REGISTRATION_ALLOCATION_GROUP = new StringPref("REG_PREF", "REGISTRATION_ALLOCATION_GROUP", "", false);

    public static final BooleanPref LOGIN_GOOGLE_UNDERGOING = new BooleanPref("googleLoginUnderGoint", false);

    /**
     * Integer default of 2000; the unit is set by whichever code reads it.
     */
    public static final IntPref COMMON_EDITOR_UNDO_REDO_TIMEOUT = new IntPref("common_editor_undo_redo_timeout", 2000);

    /**
     * Defaults to -1, a value outside the range of positive ids, so an unset state is easy to
     * detect.
     */
    public static final IntPref USER_ID_ON_LOG_OUT = new IntPref("USER_ID_ON_LOG_OUT", -1);

    /**
     * Stores an enum ordinal, so reordering the order-type enum would change what already-stored
     * integers mean.
     */
    public static final IntPref SHARED_WITH_ME_SORT_BY = new IntPref("MessageNotesOverviewSORT_BY_NEW", MessageAttachmentGroupOrder.defaultValue().getOrderType().ordinal());

    public static final IntPref PIN_LOCK_FAILED_ATTEMPTS = new IntPref("failed_attempts", 0);

    public static final IntPref QUICK_NOTIFICATION_NOTE_CONTEXT = new IntPref("quick_notification_note_context", 0);

    public static final IntPref CLIPPER_LAST_USED_USER_ID = new IntPref("clipper_last_used_id", 0);

    /**
     * Defaults to Integer.MAX_VALUE, so a note-count threshold comparison never passes until a
     * real value is written.
     */
    public static final IntPref SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES = new IntPref("SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES", Integer.MAX_VALUE);

    public static final IntPref COLLECT_POPOVER_CHECK_NUMBER = new IntPref("COLLECT_POPOVER_CHECK_NUMBER", 0);

    public static final IntPref HVA_CARD_POSITION = new IntPref("HVA_CARD_POSITION", 0);

    /**
     * The default packs a start and an end value into one string separated by a slash; the reader
     * splits it apart.
     */
    public static final StringPref EVERHUB_RED_POINT_START_END = new StringPref("EVERHUB_RED_POINT_START_END", "1970-01-01 00:00/1970-01-01 00:00");

    public static final IntPref EVERHUB_RED_POINT_SHOW_COUNT = new IntPref("EVERHUB_RED_POINT_SHOW_COUNT", 0);

    public static final StringPref EVERHUB_ENTRANCE_ICON_URL = new StringPref("EVERHUB_ENTRANCE_ICON_URL", "");

    /**
     * The stored key text suggests a time range although the field holds an icon address string;
     * the key stays as written so stored values keep matching.
     */
    public static final StringPref EVERHUB_POPUP_ICON_URL = new StringPref("EVERHUB_POPUP_START_END", "");

    public static final IntPref EVERHUB_POPUP_SHOW_COUNT = new IntPref("EVERHUB_POPUP_SHOW_COUNT", 0);

    public static final BooleanPref EVERHUB_POPUP_SHOW = new BooleanPref("EVERHUB_POPUP_SHOW", false);

    public static final LongPref EVERHUB_POPUP_LAST_DISMISS_TIME = new LongPref("EVERHUB_POPUP_LAST_DISMISS_TIME", 0L);

    /**
     * These three timestamps live in UPSELL_PREF_FILE instead of the default file, so they are
     * isolated from the default-file entries.
     */
    public static final TimePref DOC_SEARCH_RESULT_FREQUENCY = new TimePref(Pref.UPSELL_PREF_FILE, "doc_search_result_frequency", 0L);

    public static final TimePref DOC_SEARCH_GLOBAL_COOL_DOWN_TIME = new TimePref(Pref.UPSELL_PREF_FILE, "doc_search_global_cool_down_time", 0L);

    public static final TimePref DOC_SEARCH_VIEW_MSG_FREQUENCY = new TimePref(Pref.UPSELL_PREF_FILE, "doc_search_view_message_frequency", 0L);

    public static final TimePref REINTRODUCE_CARDS_DURATION = new TimePref("REINTRODUCE_CARDS_DURATION", 0L);

    public static final IntPref PREF_ACTIVE_USERID = new IntPref("PREF_ACTIVE_USERID", 0);

    public static final IntPref NUM_OF_NEW_ANNOUNCEMENTS = new IntPref("NUM_OF_NEW_ANNOUNCEMENTS", -1);

    /**
     * The default comes from the attachment type's integer value, not from its ordinal.
     */
    public static final IntPref LAST_SELECTED_ATTACHMENT_TYPE = new IntPref("PREF_LAST_SELECTED_ATTACHMENT_TYPE", NoteAttachmentDialog.AttachmentType.TAKE_PHOTO.getValue());

    public static final IntPref LAST_SELECTED_ATTACHMENT_ATTACH_TYPE = new IntPref("PREF_LAST_SELECTED_ATTACHMENT_ATTACH_TYPE", -1);

    public static final IntPref LAST_SELECTED_ATTACHMENT_CREATE_TYPE = new IntPref("PREF_LAST_SELECTED_ATTACHMENT_CREATE_TYPE", -1);

    public static final IntPref SVG_CRASH_COUNT = new IntPref("SVG_CRASH_COUNT", 0);

    public static final IntPref OVERRIDE_NOTE_BODY_SIZE = new IntPref("override_note_body_size", 50);

    public static final IntPref HVA_CAROUSEL_POSITION = new IntPref("HVA_CAROUSEL_POSITION", 0);

    public static final TimePref APP_INDEX_SERVICE_LAST_INDEXED = new TimePref("app_index_service_last_indexed", 0L);

    /**
     * The default is the wall-clock time when Pref is class-initialized, so it differs between
     * processes until init writes a real value.
     */
    public static final TimePref INSTALL_DATE = new TimePref("FIRST_VERSION_INSTALL_TIME", System.currentTimeMillis());

    public static final TimePref LAST_LAUNCH_TIME = new TimePref("last_launch_time", 0L);

    public static final TimePref DISABLE_SYNC_TEMPORARILY = new TimePref("disable_sync", 0L);

    public static final TimePref LAST_SSO_NEEDED_DIALOG_SHOWN_TIMESTAMP = new TimePref("LAST_SSO_NEEDED_DIALOG_SHOWN_TIMESTAMP", 0L);

    public static final TimePref SHOW_QUOTA_UPSELL_TIMESTAMP = new TimePref("SHOW_QUOTA_UPSELL_TIMESTAMP", 0L);

    public static final TimePref HVA_CARD_LAST_SEEN_TIME = new TimePref("HVA_CARD_LAST_SEEN_TIME", 0L);

    public static final TimePref USER_FIRST_LANDING = new TimePref("USER_FIRST_LANDING", 0L);

    public static final TimePref HVA_EXISTING_USER_START_TIMESTAMP = new TimePref("HVA_EXISTING_USER_START_TIMESTAMP", 0L);

    public static final TimePref HVA_CAMERA_LAST_USED_TIMESTAMP = new TimePref("HVA_CAMERA_LAST_USED_TIMESTAMP", 0L);

    public static final TimePref HVA_PHOTOS_LIBRARY_USED_TIMESTAMP = new TimePref("HVA_PHOTOS_LIBRARY_USED_TIMESTAMP", 0L);

    /**
     * Holds an integer as a decimal string; use getValueInt or setValue(int) to convert.
     */
    public static final IntStringPref CAMERA_RESULT_TYPE = new IntStringPref("CAMERA_RESULT_TYPE", ResultType.DEFAULT.getId());

    /**
     * Each set default is its own empty HashSet instance, which SetPref.getValue returns as is
     * when the key is absent.
     */
    public static final IntSetPref PERSISTED_LOGGED_OUT_USERS = new IntSetPref("PERSISTED_LOGGED_OUT_USERS", new HashSet<>());

    public static final IntSetPref PROMO_CLICKED_USERS = new IntSetPref("USER_PROMOT_CLICKED_TABLE", new HashSet<>());

    public static final IntSetPref PROMO_CLICKED_IDS = new IntSetPref("PROMO_CLICKED_IDS_TABLE", new HashSet<>());

    public static final BooleanPref WRITE_EVENTS_TO_GA_ENABLED = new BooleanPref("WRITE_EVENTS_TO_GA_ENABLED", true);

    public static final LongPref WRITE_EVENTS_TO_GA_CHECKED_TIMESTAMP = new LongPref("WRITE_EVENTS_TO_GA_CHECKED_TIMESTAMP", 0L);

    public static final TimePref EDITOR_TRACKED = new TimePref("EDITOR_TRACKED", 0L);

    public static final BooleanPref TRANSLATION_TO_SERVER_ENABLE = new BooleanPref("TRANSLATION_TO_SERVER_ENABLE", false);

    public static final BooleanPref SHOW_TASK_PROMPT = new BooleanPref("show_task_prompt", false);

    public static final BooleanPref SHOW_AUDIO_TRANSCRIPTION_PROMPT = new BooleanPref("show_audio_transcription_prompt", false);

    /**
     * Defaults to the empty string, so an unstored value still reads as a non-null string.
     */
    public static final StringPref PREF_ANDROID_ID = new StringPref("PREF_ANDROID_ID", "");

    public static class Test {
        /**
         * Every TestBooleanPref, TestStringPref and TestLongPref in this class reads the test
         * store and registers in TEST_PREFS_LIST; on non-internal builds their getValue returns
         * the default.
         */
        public static final TestBooleanPref FORCE_PROMO_EMAIL = new TestBooleanPref(
                "force_promo_email", false);

        public static final TestBooleanPref USE_STAGE_OEM_ENVIRONMENT = new TestBooleanPref(
                "use_stage_oem_environment", true);

        public static final TestBooleanPref ALLOW_BACK_BUTTON_CHOICE_SCREEN = new TestBooleanPref(
                "allow_back_button_choice_screen", false);

        public static final TestBooleanPref ALLOW_IME_LOGS = new TestBooleanPref(
                "allow_ime_logs", false);

        public static final TestBooleanPref APPINDEX_USE_GENERIC_IMAGE = new TestBooleanPref(
                "app_index_use_generic_image", false);

        public static final TestBooleanPref FORCE_UNSUPPORTED_VERSION_BEFORE_LOGIN = new TestBooleanPref(
                "force_unsupported_version_before_login", false);

        public static final TestBooleanPref FORCE_UNSUPPORTED_VERSION_AFTER_LOGIN = new TestBooleanPref(
                "force_unsupported_version_after_login", false);

        public static final TestBooleanPref USE_COMMON_EDITOR_PAUSE = new TestBooleanPref(
                "use_common_editor_pause", false);

        public static final TestBooleanPref DELAY_NOTE_LOCK_POLL_FREQUENCY = new TestBooleanPref(
                "delay_note_lock_poll_frequency", false);
        public static final TestBooleanPref DELAY_NOTE_LOCK_ACQUISITION = new TestBooleanPref(
                "delay_note_lock_acquisition", false);
        public static final TestBooleanPref ALLOW_SYNC_FROM_EDITOR = new TestBooleanPref(
                "allow_sync_from_editor", false);
        public static final TestBooleanPref CLIENT_OUTDATED_ERROR = new TestBooleanPref(
                "clientOutdated_error", false);

        public static final TestBooleanPref LEAK_CANARY = new TestBooleanPref(
                "leak_canary", false);

        public static final TestBooleanPref STRICT_MODE = new TestBooleanPref(
                "strict_mode", false);

        public static final TestBooleanPref RX_STACK_TRACES = new TestBooleanPref(
                "enable_rx_stack_traces", false);

        public static final TestBooleanPref CRASH_IMMEDIATELY = new TestBooleanPref(
                "crash_immediately", false);

        public static final TestBooleanPref FORCE_DB_OPEN_ERROR = new TestBooleanPref(
                "force_db_open_error", false);

        public static final TestBooleanPref REPORT_CRASHES_ON_DEV = new TestBooleanPref(
                "report_crashes_on_internal", false);

        public static final TestBooleanPref FORCE_MANAGE_DEVICES_DRAWER = new TestBooleanPref(
                "force_manage_devices_drawer", false);

        public static final TestBooleanPref DEBUG_CHOICE_SCREEN = new TestBooleanPref(
                "debug_choice_screen", false);

        public static final TestBooleanPref MOCK_WEBVIEW_UPDATE = new TestBooleanPref(
                "mock_webview_update", false);

        public static final TestBooleanPref DELAY_OFFLINE_NOTEBOOK_DOWNLOAD = new TestBooleanPref(
                "delay_offline_notebook_download", false);

        public static final TestBooleanPref USE_TEST_HTML_OEM_ENGINE = new TestBooleanPref(
                "use_test_html_oem_engine", false);

        public static final TestBooleanPref IGNORE_OEM_ENGINE_CLOCK = new TestBooleanPref(
                "ignore_oem_engine_clock", false);

        public static final TestBooleanPref FORCE_UPSYNC_TO_FAIL = new TestBooleanPref(
                "force_upsync_to_fail", false);

        public static final TestBooleanPref SLOW_PERSONAL_ACCOUNT_SYNC = new TestBooleanPref(
                "SLOW_PERSONAL_ACCOUNT_SYNC", false);

        public static final TestBooleanPref MANUAL_SYNC_ONLY = new TestBooleanPref(
                "manual_sync_only", false);

        public static final TestBooleanPref SIMULATE_CHINA_DATA_LAUNCH = new TestBooleanPref(
                "ask_for_block_data_usage", false);

        public static final TestBooleanPref ALWAYS_FAIL_PROMOTIONS_SHOWN_API = new TestBooleanPref(
                "always_fail_promotions_shown", false);

        public static final TestBooleanPref USE_WEB_BILLING = new TestBooleanPref(
                "use_web_billing", false);

        public static final TestBooleanPref STOP_AFTER_GOOGLE_PURCHASE = new TestBooleanPref(
                "stop_after_google_purchase", false);

        public static final TestBooleanPref USE_MOCK_BILLING = new TestBooleanPref(
                "use_mock_billing", false);

        public static final TestBooleanPref FAIL_FETCHING_PRICES = new TestBooleanPref(
                "force_google_play_to_fail_fetching_prices", false);

        public static final TestBooleanPref USE_TEST_SKU_FOR_GOOGLE_PLAY = new TestBooleanPref(
                "use_test_sku_for_google_play", false);

        public static final TestBooleanPref ALWAYS_SHOW_CHURN_REDUCTION = new TestBooleanPref(
                "always_show_churn_reduction", false);

        public static final TestBooleanPref APP_UPDATE_DIALOG_FOR_LOGGED_OUT_USERS = new TestBooleanPref(
                "app_update_dialog_for_logged_out_user", false);

        public static final TestBooleanPref DISABLE_PHASED_ROLLOUT = new TestBooleanPref(
                "disable_phased_rollout", false);

        public static final TestBooleanPref HTTP_SLOW = new TestBooleanPref(
                "testp_http_slow", false);

        public static final TestBooleanPref SYNC_WITH_DELAY = new TestBooleanPref(
                "sync_time_out", false);

        public static final TestBooleanPref GA_QUICK_DISPATCH_PERIOD = new TestBooleanPref(
                "ga_quick_dispatch_period", false);

        public static final TestBooleanPref TEST_CARDS_NOTE_LIST = new TestBooleanPref(
                "test_pref_test_cards_note_list", false);

        public static final TestBooleanPref ALWAYS_LOADING = new TestBooleanPref(
                "test_pref_always_loading", false);

        public static final TestBooleanPref USAGE_SIMULATE_NO_USER_INTERACTION = new TestBooleanPref(
                "usage_no_user_interaction", false);

        public static final TestBooleanPref PROMO_PRELOAD_FLAG = new TestBooleanPref(
                "test_preload_flag", false);

        public static final TestBooleanPref QUICK_SYNC = new TestBooleanPref(
                "quick_sync", false);

        public static final TestBooleanPref SYNC_INACTIVITY_THRESHOLD = new TestBooleanPref(
                "sync_inactivity_threshold", false);

        public static final TestBooleanPref SIMULATE_NETWORK_FAILURE_AFTER_NOTE_CREATE = new TestBooleanPref(
                "simulate_nw_failure_after_note_create", false);

        public static final TestBooleanPref DO_NOT_RECOVER_NOTE_WHEN_SERVER_VALIDATION_FAILS = new TestBooleanPref(
                "do_not_recover_note", false);

        public static final TestBooleanPref CORRUPT_REPAIR_NOTE = new TestBooleanPref(
                "corrupt_repair_edit_note", false);

        public static final TestBooleanPref CORRUPT_NOTE = new TestBooleanPref(
                "corrupt_edit_note", false);

        public static final TestBooleanPref CORRUPT_SHOW_EDIT_NOTE = new TestBooleanPref(
                "corrupt_show_edit_note", false);

        public static final TestBooleanPref CORRUPT_RES_FILENAME = new TestBooleanPref(
                "corrupt_resource_filename", false);

        public static final TestBooleanPref EDITOR_DO_NOT_CHECK_SIZE = new TestBooleanPref(
                "editor_do_not_check_size", false);

        public static final TestBooleanPref NOTE_UPLOAD_FAILURE_QUOTA_SIMULATION = new TestBooleanPref(
                "note_upload_failure_quota", false);

        public static final TestBooleanPref MARKET_USE_LOCALE_COUNTRY = new TestBooleanPref(
                "market_use_locale_country", false);

        public static final TestBooleanPref DIRECT_DOWNLOAD_SKITCH = new TestBooleanPref(
                "direct_download_skitch", false);

        public static final TestBooleanPref FIRST_LAUNCH_TUTORIAL_ENABLED = new TestBooleanPref(
                "first_launch_tutorial_enabled", true);

        public static final TestBooleanPref FORCE_USE_WEB_EDITOR = new TestBooleanPref(
                "force_use_web_editor", false);

        public static final TestBooleanPref DISABLE_DIALOGS = new TestBooleanPref(
                "disable_dialogs", false);

        public static final TestBooleanPref SHADOW_SHOW_POPUP_DIALOG_WHEN_INVALID = new TestBooleanPref(
                "test_pref_shadow_show_popup_when_invalid", false);

        public static final TestBooleanPref INCREASE_NOTEBOOK_PRESENCE_WINDOW = new TestBooleanPref(
                "increase_notebook_presence_window", false);

        public static final TestBooleanPref FAKE_VIEW_PRESENCE = new TestBooleanPref(
                "test_fake_view_presence", false);

        public static final TestBooleanPref FAIL_ALL_MESSAGES = new TestBooleanPref(
                "test_fail_all_message_sends", false);

        public static final TestBooleanPref TEST_USE_CHROME_FOR_MESSAGE_INVITE = new TestBooleanPref(
                "test_use_chrome", false);

        public static final TestBooleanPref LOG_GA_TRACK_EVENTS_TO_CONSOLE = new TestBooleanPref(
                "log_ga_track_events_to_console", false);

        public static final TestBooleanPref FORCE_DISABLE_GA_EVENTS = new TestBooleanPref(
                "FORCE_DISABLE_GA_EVENTS", false);

        public static final TestBooleanPref FORCE_ENABLE_KOCHAVA = new TestBooleanPref(
                "FORCE_ENABLE_KOCHAVA", false);

        public static final TestBooleanPref USE_MARKET_TEST_URL = new TestBooleanPref(
                "use_market_test_url", false);

        public static final TestBooleanPref SKIP_CACHED_SEARCH_RESULTS = new TestBooleanPref(
                "skip_cached_search_results", false);

        public static final TestBooleanPref FAIL_AT_NETWORK_SEARCHES = new TestBooleanPref(
                "fail_at_network_searches", false);

        /**
         * One of the few test flags that defaults to true, so non-internal builds always read true
         * here.
         */
        public static final TestBooleanPref SERVICE_USE_HTTPS = new TestBooleanPref(
                "service_use_https", true);

        public static final TestBooleanPref ALLOW_CLIENT_OPENID_TOKEN_VALIDATION = new TestBooleanPref(
                "allow_client_side_google_openid_token_validation", false);

        public static final TestBooleanPref PRINT_APPINDEX_LOG = new TestBooleanPref(
                "allow_appindex_log", false);

        public static final TestBooleanPref NEVER_SHOW_DEFAULT_BUSINESS_NOTEBOOK_DIALOG = new TestBooleanPref(
                "never_show_default_business_notebook_dialog", false);

        public static final TestBooleanPref ALLOW_INJECTING_COMM_ENGINE_MESSAGES = new TestBooleanPref(
                "allow_inject_test_content_comm_engine", false);

        public static final TestBooleanPref OVERRIDE_LOGIN_RESTRICTIONS = new TestBooleanPref(
                "override_login_multi_account_restrictions", false);

        public static final TestBooleanPref PRINT_STACKTRACES = new TestBooleanPref(
                "print_stack_traces", false);

        public static final TestBooleanPref SIMULATE_SSO_CACHE_DELAY = new TestBooleanPref(
                "simulate_sso_cache_delay", false);

        public static final TestBooleanPref USE_FAKE_GOOGLE_BILLING = new TestBooleanPref(
                "use_fake_google_billing", false);

        public static final TestBooleanPref USE_MESSAGE_LANDING_ACTIVITY = new TestBooleanPref(
                "use_message_landing_activity", false);

        public static final TestBooleanPref DEFAULT_TO_CHINA_PROFILE = new TestBooleanPref(
                "default_to_china_profile", false);

        public static final TestBooleanPref EXPIRE_BUSINESS_AUTH = new TestBooleanPref(
                "expire_business_auth", false);

        public static final TestBooleanPref ALLOW_LIVE_STROKES_RENDERING_TOGGLES = new TestBooleanPref(
                "ALLOW_LIVE_STROKES_RENDERING_TOGGLES", false);

        public static final TestBooleanPref CE_DELAY_ATTACH = new TestBooleanPref(
                "ce_delay_attach", false);

        public static final TestBooleanPref CE_DELAY_STOP_RECORD = new TestBooleanPref(
                "ce_delay_stop_record", false);

        public static final TestBooleanPref SHOW_CE_CRASH_BUTTON = new TestBooleanPref(
                "show_ce_crash_button", false);

        public static final TestBooleanPref INSTALL_LOCALHOST_INTERCEPTOR = new TestBooleanPref(
                "install_localhost_interceptor", false);

        public static final TestBooleanPref CE_DEBUG = new TestBooleanPref(
                "CE_DEBUG", false);

        public static final TestBooleanPref FORCE_ENABLE_WORKSPACES = new TestBooleanPref(
                "FORCE_ENABLE_WORKSPACES", false);

        public static final TestBooleanPref FORCE_REPORT_SPACY_CLIENT = new TestBooleanPref(
                "FORCE_REPORT_SPACY_CLIENT", false);

        public static final TestBooleanPref SHOW_WORKSPACE_LINKS = new TestBooleanPref(
                "show_workspace_links", false);

        public static final TestBooleanPref BLOCK_JAVASCRIPT_CALLBACKS = new TestBooleanPref(
                "block_javascript_callbacks", false);

        public static final TestBooleanPref TPNS_ONLY_FOR_TEST_KEY = new TestBooleanPref(
                "TPNS_ONLY_FOR_TEST_KEY", false);

        public static final TestBooleanPref KEY_USE_EXTERNAL_COMMON_EDITOR = new TestBooleanPref(
                "key_use_external_common_editor", false);

        public static final TestBooleanPref KEY_USE_EXTERNAL_MINDMAP_EDITOR = new TestBooleanPref(
                "key_use_external_mindmap_editor", false);

        public static final TestBooleanPref KEY_USE_EXTERNAL_SUPER_TEMPLATE_EDITOR = new TestBooleanPref(
                "key_use_external_super_template_editor", false);

        public static final TestBooleanPref FORCE_UPDATE_SUPERNOTE_PAYWALL_INFO = new TestBooleanPref(
                "FORCE_UPDATE_PAYWALL_INFO", false);

        /**
         * Empty-string default; any non-empty value only takes effect on internal builds.
         */
        public static final TestStringPref CONFIG_FLUTTER_PROXY_URL = new TestStringPref(
                "config_flutter_proxy_url", "");

        public static final TestBooleanPref DISABLE_SMART_LOCK = new TestBooleanPref(
                "disable_smart_lock", false);

        /**
         * Numeric test setting kept as a string, so it can be read with StringPref.getIntValue,
         * which falls back to a given default when parsing fails.
         */
        public static final TestStringPref FAKE_VIEW_PRESENCE_COUNT = new TestStringPref(
                "test_fake_view_presence_count", "2");

        /**
         * The device-identity test strings below default to null, so on non-internal builds their
         * getValue returns null.
         */
        public static final TestStringPref PROMO_TEST_MCC = new TestStringPref(
                "test_mcc", null);

        public static final TestStringPref PROMO_TEST_MNC = new TestStringPref(
                "test_mnc", null);

        public static final TestStringPref PROMO_TEST_IMEI = new TestStringPref(
                "test_imei", null);

        public static final TestStringPref PROMO_TEST_MODEL = new TestStringPref(
                "test_model", null);

        public static final TestStringPref PROMO_MAC_ADDRESS = new TestStringPref(
                "test_mac_address", null);

        public static final TestStringPref USE_DIFFERENT_TAG_MANAGER = new TestStringPref(
                "use_different_tag_manager", null);

        public static final TestStringPref ONBOARDING_OVERRIDE_USER_ID = new TestStringPref(
                "onboarding_override_user_id", null);

        public static final TestStringPref OVERRIDE_BACKGROUND_UPDATE_INTERVAL = new TestStringPref(
                "override_background_update_interval", null);

        public static final TestStringPref SET_PREMIUM_EXPIRING = new TestStringPref(
                "fake_premium_expiring", null);

        /**
         * String defaults such as "-1" and "0" below act as sentinels compared by their readers.
         */
        public static final TestStringPref SET_SUBSCRIPTION_EXPIRED = new TestStringPref(
                "set_subscription_expired", "-1");

        public static final TestStringPref PRICING_EN_SERVER_ERROR = new TestStringPref(
                "pricing_en_server_error", "0");

        public static final TestStringPref OVERRIDE_LOCALE = new TestStringPref(
                "overrideLocale", "-1");

        public static final TestStringPref PREMIUM_SKU_OVERRIDE = new TestStringPref(
                "premiumSkuOverride", "0");

        public static final TestStringPref STORAGE_AVAILABLE_DATA_SIZE = new TestStringPref(
                "availableDataSize", "");

        public static final TestStringPref SERVICE_TYPE = new TestStringPref(
                "useDifferentService", null);

        public static final TestStringPref OEM_ENGINE_CHECK_MESSAGES_DELAY_MS = new TestStringPref(
                "OEMEngineFastCheckDelay", "");

        public static final TestStringPref OEM_ENGINE_GET_MESSAGE_DELAY_MS = new TestStringPref(
                "OEMEngineRefreshDelay", "");

        public static final TestStringPref STORAGE_MIGRATION_SCENARIO = new TestStringPref(
                "storageMigrationScenario", "0");

        public static final TestStringPref EXTERNAL_COMMON_EDITOR_URL = new TestStringPref(
                "external_common_editor_url", "");

        public static final TestStringPref EXTERNAL_MINDMAP_EDITOR_URL = new TestStringPref(
                "external_mindmap_editor_url", "");

        public static final TestStringPref EXTERNAL_SUPER_TEMPLATE_EDITOR_URL = new TestStringPref(
                "external_super_template_editor_url", "");

        /**
         * The default is a literal markup sample that internal builds can load instead of real
         * note content.
         */
        public static final TestStringPref FORCE_LOAD_ENML = new TestStringPref(
                "force_load_enml", "x<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note><div>ddddd</div><div>br &amp; br clear only</div><div><br />= br only <br /><br /> = " +
                "br clear only <br clear=\"none\" /><br clear=\"none\" />END</div></en-note>");

        /**
         * The default is a long literal HTML fragment built by string concatenation; the pieces
         * join with no separators, so breaks inside words are harmless.
         */
        public static final TestStringPref FORCE_HTML_PASTE_CONTENT = new TestStringPref(
                "force_html_paste_content", "x<p style=\"margin-top: 1.5rem; margin-bottom: 1.5rem; color: rgb(73, 73, 73); font-family: &quot;Slab Serif&quot;, sans-serif; font-size: 17px; font-style: " +
                        "normal; font-variant: normal; font-weight: normal; letter-spacing: normal; line-height: 28.05px; orphans: auto; text-align: start; text-indent: 0px; text-transform: none; " +
                        "white-space: normal; widows: 1; word-spacing: 0px; -webkit-text-stroke-width: 0px; background-color: rgb(252, 252, 252);\"><span>a<span>b</span>c</span></p><p style=\"margin" +
                        "-top: 1.5rem; margin-bottom: 1.5rem; color: rgb(73, 73, 73); font-family: &quot;Slab Serif&quot;, sans-serif; font-size: 17px; font-style: normal; font-variant: normal; " +
                        "font-weight: normal; letter-spacing: normal; line-height: 28.05px; orphans: auto; text-align: start; text-indent: 0px; text-transform: none; white-space: normal; widows: 1; wo" +
                        "rd-spacing: 0px; -webkit-text-stroke-width: 0px; background-color: rgb(252, 252, 252);\"><span>= text.</span></p><p style=\"margin-top: 1.5rem; margin-bottom: 1.5rem; color" +
                        ": rgb(73, 73, 73); font-family: &quot;Slab Serif&quot;, sans-serif; font-size: 17px; font-style: normal; font-variant: normal; font-weight: normal; letter-spacing: normal; line-hei" +
                        "ght: 28.05px; orphans: auto; text-align: start; text-indent: 0px; text-transform: none; white-space: normal; widows: 1; word-spacing: 0px; -webkit-text-stroke-width: 0px; backgr" +
                        "ound-color: rgb(252, 252, 252);\"><span>=<span><span class=\"Apple-converted-space\">\u00A0</span>text.</span></span></p>");

        /**
         * The default is a fixed local address; outside internal builds getValue still returns it,
         * since TestStringPref falls back to the default.
         */
        public static final TestStringPref SERVICE_BOOTSTRAP_URL = new TestStringPref(
                "service_bootstrap_url", "http://10.0.2.2:8080");

        public static final TestStringPref TEST_PREF_SEARCH = new TestStringPref(
                "test_pref_search", "");

        /**
         * Long test overrides default to -1L, which marks that no override is set.
         */
        public static final TestLongPref OVERRIDE_SYNC_INTERVAL_PERSONAL = new TestLongPref(
                "override_sync_interval_personal", -1L);

        public static final TestLongPref OVERRIDE_SYNC_INTERVAL_LINKED = new TestLongPref(
                "override_sync_interval_linked", -1L);

        public static final TestLongPref OVERRIDE_SYNC_INTERVAL_BUSINESS = new TestLongPref(
                "override_sync_interval_business", -1L);

        public static final TestLongPref DELAY_UPLOAD_MS = new TestLongPref(
                "delay_upload_ms", -1L);

        public static final TestLongPref DELAY_CE_NOTE_CONTENT_LOAD_MS = new TestLongPref(
                "delay_ce_note_content_load_ms", -1L);

        /**
         * Size overrides default to 0, which marks that no override is set.
         */
        public static final TestIntPref OVERRIDE_NOTE_TITLE_SIZE = new TestIntPref(
                "override_note_title_size", 0);

        public static final TestIntPref OVERRIDE_NOTEBOOK_NAME_SIZE = new TestIntPref(
                "override_notebook_name_size", 0);

        public static final TestIntPref OVERRIDE_SECTION_LABEL_SIZE = new TestIntPref(
                "override_section_label_size", 0);

        public static final TestIntPref OVERRIDE_NOTEBOOK_TITLE_SIZE = new TestIntPref(
                "override_notebook_title_size", 0);

        public static final TestIntPref OVERRIDE_NOTEBOOK_SUMMARY_SIZE = new TestIntPref(
                "override_notebook_summary_size", 0);

        public static final TestIntPref OVERRIDE_NOTE_SUMMARY_SIZE = new TestIntPref(
                "override_note_summary_size", 0);

        public static final TestIntPref OVERRIDE_NOTELIST_NOTE_TITLE_SIZE = new TestIntPref(
                "override_notelist_note_title_size", 0);

        /**
         * A plain mutable static rather than a stored preference: it resets to 0 on every process
         * start and is never written to any file.
         */
        public static long sLastSSOTime = 0L;

        /**
         * A plain BooleanPref, not a TestBooleanPref, so it is read from the default store and
         * honoured on every build type.
         */
        public static final BooleanPref DISABLE_WELCOME_INTRO_CARDS = new BooleanPref("DISABLE_WELCOME_INTRO_CARDS", false);

    }

    /**
     * String pref stored in the test store and registered in TEST_PREFS_LIST through the true test
     * flag passed to the StringPref constructor.
     */
    public static class TestStringPref extends StringPref {

        public TestStringPref(final String key, final String defaultValue) {
            // The true flag routes this handle to TEST_PREFS_LIST, which init seeds on internal
            // builds.
            super(key, defaultValue, true);
        }

        @Override
        public SharedPreferences getSharedPrefs() {
            // Overriding getSharedPrefs also redirects exists, clear, setValue and the observe
            // methods to the test store, because they all call this method.
            return Global.testPrefs();
        }

        @Override
        public String getValue() {
            // Outside internal builds the stored value is ignored entirely, even if one is
            // present, and the default is returned.
            if (!Global.features().isInternalBuild()) {
                return getDefaultValue();
            }

            return super.getValue();
        }
    }

    /**
     * Boolean test pref stored in the test store; on non-internal builds it returns the default,
     * or false when the default is null.
     */
    public static class TestBooleanPref extends BooleanPref {

        public TestBooleanPref(final String key, final Boolean defaultValue) {
            // Passes the test flag so the handle joins TEST_PREFS_LIST.
            super(key, defaultValue, true);
        }

        @Override
        public SharedPreferences getSharedPrefs() {
            // As with TestStringPref, every read and write path of this handle uses the test
            // store.
            return Global.testPrefs();
        }

        @NonNull
        @Override
        public Boolean getValue() {
            if (!Global.features().isInternalBuild()) {
                final Boolean defaultVal = getDefaultValue();
                // Unboxing a null default would throw, so null is mapped to false to honour the
                // NonNull contract.
                return defaultVal == null ? false : defaultVal;
            }

            return super.getValue();
        }
    }

    /**
     * Integer test pref read from the test store; non-internal builds get the default, which may
     * be null here because it is returned unboxed.
     */
    public static final class TestIntPref extends IntPref {

        public TestIntPref(final String key, final Integer defaultValue) {
            // Calls the two-argument IntPref constructor, which passes no test flag.
            super(key, defaultValue);
        }

        @Override
        public SharedPreferences getSharedPrefs() {
            // Redirects every read and write of this handle to the test store.
            return Global.testPrefs();
        }

        @Override
        public Integer getValue() {
            if (!Global.features().isInternalBuild()) {
                // Returns the boxed default directly, so a null default yields null.
                return getDefaultValue();
            }

            return super.getValue();
        }
    }

    /**
     * Long test pref in the test store; non-internal builds get the default, or 0L when it is
     * null.
     */
    public static final class TestLongPref extends LongPref {

        public TestLongPref(final String key, final Long defaultValue) {
            // Passes the test flag so the handle joins TEST_PREFS_LIST.
            super(key, defaultValue, true);
        }

        @Override
        public SharedPreferences getSharedPrefs() {
            // Redirects every read and write of this handle to the test store.
            return Global.testPrefs();
        }

        @NonNull
        @Override
        public Long getValue() {
            if (!Global.features().isInternalBuild()) {
                final Long defaultValue = getDefaultValue();
                // Null is mapped to 0L, matching the NonNull annotation on getValue.
                return defaultValue == null ? 0L : defaultValue;
            }

            return super.getValue();
        }
    }

    /**
     * Base handle for one stored value: it picks the store, registers itself and funnels every
     * write through transformInput and commitValue. Subclasses supply getValue and commitValue,
     * and may override transformInput or getSharedPrefs.
     */
    public abstract static class BasePref<T> {

        @NonNull
        public final String key;

        @Nullable
        public final String filename;

        /**
         * The annotation is not enforced at runtime; several StringPref definitions pass null, so
         * getDefaultValue can return null.
         */
        @NonNull
        public final T defaultValue;

        /**
         * Mutable and public; when non-null it takes precedence over filename in getSharedPrefs.
         */
        public AppAccountPref accountPref;

        /**
         * Convenience constructors below all funnel into the five-argument constructor, filling in
         * a null filename, a false test flag or a null account as needed.
         */
        public BasePref(@NonNull final String key,
                        @NonNull final T defaultValue) {
            this(null, key, defaultValue, false);
        }

        public BasePref(@NonNull final String key,
                        @NonNull final T defaultValue,
                        final AppAccountPref accountPref) {
            this(null, key, defaultValue, false, accountPref);
        }

        public BasePref(@Nullable final String filename,
                        @NonNull final String key,
                        @NonNull final T defaultValue) {
            this(filename, key, defaultValue, false);
        }

        public BasePref(@Nullable final String filename,
                        @NonNull final String key,
                        @NonNull final T defaultValue,
                        final boolean test) {
            this(filename, key, defaultValue, test, null);
        }

        public BasePref(@Nullable final String filename,
                        @NonNull final String key,
                        @NonNull final T defaultValue,
                        final boolean test,
                        final AppAccountPref accountPref) {
            // Fields are assigned before the handle is registered, so anything scanning the
            // registries finds key and defaultValue already set.
            this.accountPref = accountPref;
            this.key = key;
            this.filename = filename;
            this.defaultValue = defaultValue;

            // Registration happens for every instance, including per-account and runtime-created
            // handles, so the registries can hold several handles with the same key.
            if (test) {
                TEST_PREFS_LIST.add(this);
            } else {
                PREFS_LIST.add(this);
            }
        }

        public final void clear() {
            // Removes the key through a fresh editor and applies it asynchronously; later reads
            // then fall back to the default.
            clear(getSharedPrefs().edit());
        }

        /**
         * @return true if preference exists in Shared preferences
         */
        public final boolean exists() {
            // Tests only this key in the chosen store; a stored value equal to the default still
            // counts as existing.
            return getSharedPrefs().contains(getKey());
        }

        public final T getDefaultValue() {
            // Returns the value given at construction, including any value captured at
            // class-initialization time such as INSTALL_DATE's.
            return defaultValue;
        }

        public final String getKey() {
            // The key is the same for every store this handle might read, so handles in different
            // files can share a key.
            return key;
        }

        /**
         * Hook applied by setValue before commitValue. The base version is the identity, while
         * subclasses map null to a storable value or encrypt the input.
         */
        public T transformInput(T input) {
            return input;
        }

        public Observable<Optional<T>> observe() {
            // Emits on each change event for this key: the freshly read value when the key is
            // present, or an empty Optional when the key was removed.
            return observeInner().map(event -> {
                if (event.getPreferences().contains(key)) {
                    return Optional.of(getValue());
                } else {
                    return Optional.empty();
                }
            });
        }

        public final Observable<RxPreferences.ChangeEvent> observeInner() {
            // Builds a new change stream over the current store on every call and keeps only
            // events whose key equals this handle's key.
            return RxPreferences.create(getSharedPrefs())
                    .observe()
                    .filter(event -> key.equals(event.getKey()));
        }

        public Observable<T> observeWithDefault() {
            // Substitutes the default when the key was removed and drops consecutive equal values;
            // for example, removing a key whose default equals the last emitted value emits
            // nothing.
            return observeInner()
                    .map(event -> event.getPreferences().contains(key) ? getValue() : getDefaultValue())
                    .distinctUntilChanged();
        }

        public SharedPreferences getSharedPrefs() {
            // Store choice is ordered: an account's store wins, then a null or empty filename
            // selects the default file, and any other filename selects that named file.
            if (accountPref != null) {
                return accountPref.sharedPreferences();
            } else if (TextUtils.isEmpty(filename)) {
                return Preferences.getDefaultPreferences();
            } else {
                return Preferences.getPreferences(filename);
            }
        }

        /**
         * Using this method assumes that you provided a proper default value
         * in the pref definition
         */
        public final void resetToDefaultValue() {
            // Writes the default through setValue, so the key then exists; for a null String
            // default the write goes through putString with null, which removes the key instead.
            setValue(getDefaultValue());
        }

        public final void setValue(final T value) {
            // Asynchronous write: apply updates the in-memory store at once and persists to disk
            // in the background.
            setValue(getSharedPrefs().edit(), value, true);
        }

        public final void setValueImmediate(final T value) {
            // Synchronous write: commit blocks the calling thread until the value is on disk, so
            // avoid it on the main thread.
            setValue(getSharedPrefs().edit(), value, false);
        }

        public final void setValue(final SharedPreferences.Editor editor,
                                   final T value,
                                   final boolean asynchronous) {
            // transformInput runs before commitValue, so the editor receives the converted value,
            // for example false for a null Boolean or ciphertext for an encrypted pref.
            commitValue(editor, transformInput(value));

            // The flag picks apply versus commit on the same editor after the value is staged.
            if (asynchronous) {
                editor.apply();
            } else {
                editor.commit();
            }
        }

        /**
         * Each subclass decides how a missing key, a null key or a null default is read.
         */
        public abstract T getValue();

        /**
         * Stages the already-transformed value on the editor without applying it; setValue, add
         * and remove apply or commit afterwards.
         */
        public abstract void commitValue(SharedPreferences.Editor editor, T value);

        public final void clear(final SharedPreferences.Editor editor) {
            // Applies the given editor, so any other changes already staged on it are applied at
            // the same time.
            editor.remove(getKey());
            editor.apply();
        }
    }

    /**
     * Boolean handle whose reads and writes never produce null: reads fall back to false and null
     * inputs are stored as false.
     */
    public static class BooleanPref extends BasePref<Boolean> {
        public BooleanPref(final String key, final Boolean defaultValue) {
            // Two-argument form: default file and the non-test registry.
            super(key, defaultValue);
        }

        public BooleanPref(final String key, final Boolean defaultValue, final boolean testPref) {
            // A null filename here means the default file, unless a subclass overrides
            // getSharedPrefs.
            super(null, key, defaultValue, testPref);
        }

        public BooleanPref(final String filename, final String key, final Boolean defaultValue, final boolean testPref) {
            super(filename, key, defaultValue, testPref);
        }

        public BooleanPref(String key, Boolean defaultValue, AppAccountPref accountPref) {
            super(null, key, defaultValue, false, accountPref);
        }

        public BooleanPref(String key, Boolean defaultValue, boolean testValue, AppAccountPref accountPref) {
            super(null, key, defaultValue, testValue, accountPref);
        }

        @Override
        public void commitValue(SharedPreferences.Editor editor, @NonNull Boolean value) {
            // Receives a value already passed through transformInput, so unboxing here cannot see
            // null from setValue.
            editor.putBoolean(getKey(), value);
        }

        @NonNull
        @Override
        public Boolean getValue() {
            // A null default is treated as false before it is passed to getBoolean.
            final boolean defaultValue = getDefaultValue() == null ? false : getDefaultValue();
            // A null key short-circuits to the default without touching the store.
            if (getKey() == null) {
                return defaultValue;
            }
            return getSharedPrefs().getBoolean(getKey(), defaultValue);
        }

        @Override
        public Boolean transformInput(Boolean input) {
            // setValue(null) therefore stores false rather than removing the key.
            return input != null ? input : false;
        }

        public void toggle() {
            // Reads, negates and writes back in two steps without locking, so two toggles on
            // different threads may end with the same value.
            setValue(!getValue());
        }
    }

    /**
     * String handle whose stored form is encrypted and base64-encoded, with a per-key random
     * secret kept beside it in the same store.
     */
    public static class StringEncryptedPref extends StringPref {

        /**
         * Suffix appended to the value key to name the entry that holds that value's secret; for a
         * key "k" the secret lives under "k-key".
         */
        public static final String SECRET_PREF_SUFFIX = "-key";

        public StringEncryptedPref(String key, String defaultValue) {
            // Defaults to the default file and the non-test registry.
            super(null, key, defaultValue, false);
        }

        public StringEncryptedPref(String filename, String key, String defaultValue, boolean testPref) {
            super(filename, key, defaultValue, testPref);
        }

        @Override
        public void commitValue(SharedPreferences.Editor editor, String value) {
            // Stores whatever transformInput produced, which is already ciphertext, so this writes
            // it unchanged.
            editor.putString(getKey(), value);
        }

        @Override
        public String getValue() {
            try {
                // Reads the stored text, base64-decodes it and decrypts it with this key's secret;
                // a missing value reaches these calls as null.
                final byte[] integer = Preferences.decrypt(Base64Util.safeDecode(getSharedPrefs().getString(getKey(), null)), getEncryptionSecret());
                // Decrypted bytes become a string in the platform default charset, the same
                // charset transformInput used on the way in.
                return new String(integer, Charset.defaultCharset());

            } catch (Exception e) {
                LOGGER.error("getValue - error getting value for IntEncryptedPref: ", e);
                // Any failure in reading, decoding or decrypting is logged and turned into the
                // plain default, so callers never see an exception.
                return getDefaultValue();
            }
        }

        @Override
        public String transformInput(String input) {
            if (input == null) {
                // A null input stays null, so putString then removes the key instead of storing
                // ciphertext.
                return null;
            }

            // Encrypts with this key's secret, turns the cipher bytes into a string in the default
            // charset, then base64-encodes that string for storage.
            return Base64Util.safeEncode(new String(Preferences.encrypt(input, getEncryptionSecret()), Charset.defaultCharset()));
        }

        public final String getEncryptionSecret() {
            // The secret is created lazily on first use; clear removes only the value key, so the
            // secret entry survives.
            String uuid = getSharedPrefs().getString(getKey() + SECRET_PREF_SUFFIX, null);
            if (uuid == null) {
                // If the secret entry is removed, a new random secret is generated here, and any
                // value already stored was encrypted with a different secret.
                uuid = UUID.randomUUID().toString();
                // Saved with apply, so the new secret is visible to reads in this process at once.
                getSharedPrefs().edit().putString(getKey() + SECRET_PREF_SUFFIX, uuid).apply();
            }
            return uuid;
        }
    }

    /**
     * Integer counter stored through the encrypted string path as its decimal text.
     */
    public static class IntEncryptedPref extends StringEncryptedPref {

        public IntEncryptedPref(String filename, String key, int defaultValue) {
            // The integer default is kept as its decimal string, so getDefaultValue returns for
            // example "0".
            super(filename, key, String.valueOf(defaultValue), false);
        }

        public int getIntDefaultValue() {
            // Parses the string default back to int; Integer.valueOf throws for non-numeric text.
            return Integer.valueOf(getDefaultValue());
        }

        public int getIntValue() {
            try {
                // Decrypts and parses the stored text; a parse failure falls back to the parsed
                // default.
                return Integer.valueOf(getValue());
            } catch (Exception e) {
                LOGGER.error("getIntValue - error getting value for IntEncryptedPref: ", e);
                return Integer.valueOf(getDefaultValue());
            }
        }

        public void setIntValue(int value) {
            // Concatenates onto an empty string to get the decimal text, for example 7 becomes
            // "7", which setValue then encrypts.
            setValue("" + value);
        }

        public void increment() {
            // Read-modify-write without locking: a stored "4" becomes "5".
            setIntValue(getIntValue() + 1);
        }
    }

    /**
     * Integer stored as decimal text in the default file, exposed through int helpers.
     */
    public static class IntStringPref extends StringPref {
        public IntStringPref(String key, int defaultValue) {
            // The default is kept as a string, for example 3 becomes "3".
            super(key, String.valueOf(defaultValue));
        }

        public int getDefaultValueInt() {
            return parse(getDefaultValue());
        }

        public int getValueInt() {
            return parse(getValue());
        }

        public final int parse(String s) {
            // Null maps to -1 and other text goes through Integer.parseInt, which throws
            // NumberFormatException for input such as "" or "abc".
            return s == null ? -1 : Integer.parseInt(s);
        }

        public void setValue(int value) {
            // Converts to decimal text and uses the String setValue, so the write is asynchronous.
            setValue(String.valueOf(value));
        }
    }

    // A stored value that is considered expired once its freshness interval has elapsed since the last refresh.
    public static abstract class ExpiringPref<T> {

        /**
         * Companion timestamp marking the last successful refresh; it is read by isExpired and
         * written by refresh.
         */
        public TimePref mTimePref;
        /**
         * Maximum age allowed before the value counts as expired, in the units
         * TimeUtils.hasTimeElapsed expects.
         */
        public long mFreshnessInterval;
        /**
         * Wrapped handle that holds the value itself; the expiry logic never changes its key or
         * store.
         */
        public BasePref<T> mPref;

        public ExpiringPref(@NonNull BasePref<T> pref, long freshnessInterval) {
            mPref = pref;
            // The timestamp key is the wrapped key plus "_timestamp" (key "foo" gives
            // "foo_timestamp"), using the same account store if there is one and otherwise the
            // default file. Each construction builds a new TimePref.
            mTimePref = mPref.accountPref != null ? new TimePref(pref.getKey() + "_timestamp", 0L, mPref.accountPref) : new TimePref(pref.getKey() + "_timestamp", 0L);
            mFreshnessInterval = freshnessInterval;
        }

        /**
         * Use with caution, return value doesn't contain info about whether the stored value expired
         */
        public T getLastValue() {
            // Reads the wrapped handle directly and ignores the timestamp.
            return mPref.getValue();
        }

        public Optional<T> getValue() {
            // Expired means empty, even though the last value is still stored.
            if (isExpired()) {
                return Optional.empty();
            } else {
                return Optional.of(mPref.getValue());
            }
        }

        public boolean isExpired() {
            // Compares the last refresh time with the freshness interval through TimeUtils.
            return mTimePref.hasElapsed(mFreshnessInterval);
        }

        @WorkerThread
        public boolean refresh() {
            // Order matters: the value is stored before the timestamp is stamped, so the timestamp
            // only moves after a new value has been written.
            try {
                T value = refreshInner();
                mPref.setValue(value);
                mTimePref.setToNow();
                return true;
            } catch (Exception e) {
                // Any exception from refreshInner or the writes returns false and leaves the old
                // timestamp, so the value keeps its previous expiry.
                return false;
            }
        }

        /**
         * Produces the fresh value; it may block and may throw, which refresh turns into false.
         */
        @WorkerThread
        public abstract T refreshInner() throws Exception;
    }

    /**
     * Integer handle with counter helpers; null inputs are stored as 0.
     */
    public static class IntPref extends BasePref<Integer> {
        public IntPref(final String key, final Integer defaultValue) {
            super(key, defaultValue);
        }

        public IntPref(String key, Integer defaultValue, AppAccountPref accountPref) {
            // Account-scoped form: reads and writes go to that account's store.
            super(key, defaultValue, accountPref);
        }

        @Override
        public void commitValue(SharedPreferences.Editor editor, @NonNull Integer value) {
            // Unboxes the transformed value, which transformInput has already made non-null.
            editor.putInt(getKey(), value);
        }

        public void increment() {
            // Both helpers delegate to incrementBy with +1 or -1.
            incrementBy(1);
        }

        public void decrement() {
            incrementBy(-1);
        }

        public void incrementBy(int by) {
            // Read-modify-write without locking, using Java int arithmetic, so Integer.MAX_VALUE
            // plus 1 wraps to Integer.MIN_VALUE.
            setValue(getValue() + by);
        }

        @Override
        public Integer getValue() {
            // A null key short-circuits to the default without touching the store.
            if (getKey() == null) {
                return getDefaultValue();
            }

            // getInt takes the default as a primitive, so the boxed default is unboxed here.
            return getSharedPrefs().getInt(getKey(), getDefaultValue());
        }

        @Override
        public Integer transformInput(Integer input) {
            // setValue(null) stores 0 rather than removing the key.
            return input != null ? input : 0;
        }
    }

    /**
     * Long handle; unlike IntPref, null inputs are stored as the handle's default rather than 0.
     */
    public static class LongPref extends BasePref<Long> {
        public LongPref(final String key, final Long defaultValue) {
            // Two-argument form: default file and the non-test registry.
            super(key, defaultValue);
        }

        public LongPref(String key, Long defaultValue, AppAccountPref accountPref) {
            super(key, defaultValue, accountPref);
        }

        public LongPref(String key, Long defaultValue, boolean testValue) {
            // Lets subclasses such as TestLongPref pass the test flag.
            super(null, key, defaultValue, testValue);
        }

        public LongPref(String filename, String key, Long defaultValue) {
            // Named-file form, used by TimePref's three-argument constructor.
            super(filename, key, defaultValue, false);
        }

        @Override
        public void commitValue(SharedPreferences.Editor editor, Long value) {
            // Receives the transformed value, which is the default when the caller passed null.
            editor.putLong(getKey(), value);
        }

        @NonNull
        @Override
        public Long getValue() {
            // A null default is read as 0 before the store lookup.
            final long defaultValue = getDefaultValue() == null ? 0 : getDefaultValue();
            if (getKey() == null) {
                return defaultValue;
            }
            // Reads the stored long, or the default when the key is absent.
            return getSharedPrefs().getLong(getKey(), defaultValue);
        }

        @Override
        public Long transformInput(Long input) {
            // For example, a TimePref with default 0L stores 0 when given null.
            return input == null ? getDefaultValue() : input;
        }
    }

    /**
     * Long handle holding a wall-clock millisecond timestamp, with helpers for setting it to now
     * and testing elapsed time.
     */
    public static final class TimePref extends LongPref {
        public TimePref(String key, Long defaultValue) {
            super(key, defaultValue);
        }

        public TimePref(String key, Long defaultValue, AppAccountPref accountPref) {
            // Account-scoped form; ExpiringPref uses it when the wrapped handle has an account.
            super(key, defaultValue, accountPref);
        }

        public TimePref(String filename, String key, Long defaultValue) {
            // Named-file form, used by the timestamps in UPSELL_PREF_FILE.
            super(filename, key, defaultValue);
        }

        public boolean hasElapsed(long interval) {
            // Passes the stored timestamp and the interval to TimeUtils to decide whether that
            // much time has passed.
            return TimeUtils.hasTimeElapsed(getValue(), interval);
        }

        public Long getValueOrNow() {
            long time = getValue();
            // The boxed default is unboxed for a numeric comparison, so a stored value equal to
            // the default, such as 0 when never set, yields the current time instead.
            return getDefaultValue() == time ? System.currentTimeMillis() : time;
        }

        public void setToNow() {
            // Stamps System.currentTimeMillis through the asynchronous setValue path.
            setValue(System.currentTimeMillis());
        }
    }

    /**
     * Set handle stored as an Android string set; subclasses convert each item to and from a
     * string.
     */
    public abstract static class SetPref<T> extends BasePref<Set<T>> {

        public SetPref(@NonNull String key, @NonNull Set<T> defaultValue) {
            // Constructors mirror BasePref's, choosing the default file or a named file and the
            // test flag.
            super(key, defaultValue);
        }

        public SetPref(@Nullable String filename, @NonNull String key, @NonNull Set<T> defaultValue) {
            super(filename, key, defaultValue);
        }

        public SetPref(@Nullable String filename, @NonNull String key, @NonNull Set<T> defaultValue, boolean test) {
            super(filename, key, defaultValue, test);
        }

        /**
         * May throw on bad input; getValue catches and skips such items.
         */
        public abstract T deserializeItem(String serialized);

        /**
         * Must give each item a string that deserializeItem turns back into an equal item.
         */
        public abstract String serializeItem(T item);

        @Override
        public Set<T> getValue() {
            // A null key returns the default set instance itself, not a copy.
            if (getKey() == null) {
                return getDefaultValue();
            }

            // An absent key also returns the shared default instance, so callers that change the
            // returned set change the default; add and remove copy first to avoid this.
            if (!getSharedPrefs().contains(getKey())) {
                return getDefaultValue();
            }

            // The contains check above ensures stringSet is non-null here.
            Set<String> stringSet = getSharedPrefs().getStringSet(getKey(), null);
            // A new set is built so the set returned by getStringSet is never modified.
            Set<T> set = new HashSet<>(stringSet.size());

            for (String s: stringSet) {
                try {
                    // Items that fail to convert are logged and skipped; for an IntSetPref, stored
                    // {"3", "x"} reads as {3}.
                    set.add(deserializeItem(s));
                } catch (Throwable throwable) {
                    LOGGER.error("failed to parse int", throwable);
                }
            }
            return set;
        }

        @Override
        public void commitValue(SharedPreferences.Editor editor, Set<T> value) {
            if (value == null) {
                // Storing a null set through putStringSet removes the key.
                editor.putStringSet(getKey(), null);
                return;
            }
            // Converts each item to its string form in a new set, so later changes to the caller's
            // set do not reach the editor.
            Set<String> stringSet = new HashSet<>(value.size());
            for (T item: value) {
                stringSet.add(serializeItem(item));
            }

            editor.putStringSet(getKey(), stringSet);
        }

        public synchronized void add(T item) {
            // Copies the current value before changing it, so neither the default set nor a
            // previously returned set is modified.
            final Set<T> value = new HashSet<>(getValue());
            // Adding an item already present leaves the set unchanged but still writes it back.
            value.add(item);
            // synchronized covers only this handle instance within this process; other handles on
            // the same key are not coordinated.
            final SharedPreferences.Editor editor = getSharedPrefs().edit();
            commitValue(editor, value);
            editor.apply();
        }

        public synchronized void remove(T item) {
            // Same copy-change-write sequence as add; removing an absent item writes back an
            // unchanged set.
            final Set<T> value = new HashSet<>(getValue());
            value.remove(item);
            final SharedPreferences.Editor editor = getSharedPrefs().edit();
            commitValue(editor, value);
            editor.apply();
        }
    }

    /**
     * Set of integers stored as their decimal strings.
     */
    public static class IntSetPref extends SetPref<Integer> {

        public IntSetPref(String key, Set<Integer> defaultValue) {
            super(key, defaultValue);
        }

        @Override
        public Integer deserializeItem(String serialized) {
            // Integer.valueOf throws NumberFormatException for non-numeric entries, which
            // SetPref.getValue logs and skips.
            return Integer.valueOf(serialized);
        }

        @Override
        public String serializeItem(Integer item) {
            // Decimal text, for example 42 becomes "42".
            return item.toString();
        }
    }

    /**
     * Set of strings stored as they are, with no conversion.
     */
    public static class StringSetPref extends SetPref<String> {

        public StringSetPref(@NonNull String key, @NonNull Set<String> defaultValue) {
            super(key, defaultValue);
        }

        @Override
        public String deserializeItem(String serialized) {
            // Identity conversion in both directions, so stored entries equal the items.
            return serialized;
        }

        @Override
        public String serializeItem(String item) {
            return item;
        }
    }

    /**
     * Plain string handle; null defaults and null inputs are allowed, and writing null removes the
     * key.
     */
    public static class StringPref extends BasePref<String> {
        public StringPref(String key, String defaultValue) {
            // Two-argument form: default file and the non-test registry.
            super(key, defaultValue);
        }

        public StringPref(String key, String defaultValue, AppAccountPref accountPref) {
            super(key, defaultValue, accountPref);
        }

        public StringPref(String key, String defaultValue, boolean test) {
            // Lets TestStringPref pass the test flag with a null filename.
            super(null, key, defaultValue, test);
        }

        public StringPref(String filename, String key, String defaultValue, boolean test) {
            // Named-file form, used by the REG_PREF entries and by StringEncryptedPref.
            super(filename, key, defaultValue, test);
        }

        @Override
        public String transformInput(String input) {
            // Overrides the base hook with the same identity behaviour, so a null input reaches
            // putString as null.
            return input;
        }

        @Override
        public void commitValue(SharedPreferences.Editor editor, String value) {
            // Writes the transformed value; for StringEncryptedPref, which overrides this, that
            // value is ciphertext.
            editor.putString(getKey(), value);
        }

        @Override
        public String getValue() {
            // A null key short-circuits to the default without touching the store.
            if (getKey() == null) {
                return getDefaultValue();
            } else {
                // Returns the stored string, or the default, which may be null, when the key is
                // absent.
                return getSharedPrefs().getString(getKey(), getDefaultValue());
            }
        }

        public int getIntValue(int defaultValue) {
            try {
                // "12" parses to 12; null, "" or "abc" make parseInt throw, and the argument is
                // returned instead.
                return Integer.parseInt(getValue());
            } catch (Exception ignored) {
                return defaultValue;
            }
        }

        public boolean startsWith(@NonNull final String prefix) {
            final String data = getValue();
            // A null value never matches, instead of throwing.
            return data != null && data.startsWith(prefix);
        }

        public boolean startsWithIgnoreCase(@NonNull final String prefix) {
            final String data = getValue();
            // Both sides are lower-cased with the default locale before comparing, so "ABCdef"
            // matches the prefix "abc".
            return data != null && data.toLowerCase().startsWith(prefix.toLowerCase());
        }
    }

    /**
     * Scans only PREFS_LIST in registration order and returns the first handle whose key matches,
     * so test prefs are never found and a key shared by several handles resolves to the earliest
     * one. Returns null when nothing matches.
     */
    public static BasePref findPrefByKey(String key) {
        for (BasePref pref : PREFS_LIST) {
            if (pref.getKey().equals(key)) {
                return pref;
            }
        }
        return null;
    }

    public static List<BasePref> getAllPreferences() {
        // Builds a new list sized for both registries, so callers can change it without affecting
        // the registries. Non-test handles come first, then test handles.
        ArrayList<BasePref> result = new ArrayList<>(PREFS_LIST.size() + TEST_PREFS_LIST.size());
        result.addAll(PREFS_LIST);
        result.addAll(TEST_PREFS_LIST);
        return result;
    }

    /**
     * Initialize all Preferences
     */
    public static void init() {
        // Seeds stored values at startup. The default file is opened only to read the legacy
        // install-time key below.
        SharedPreferences defaultPrefs = Preferences.getDefaultPreferences();

        // Copied so that appending test handles below never changes PREFS_LIST.
        List<BasePref> prefsList = new ArrayList<>(PREFS_LIST);
        // Test prefs are seeded and checked only on internal builds; other builds leave them
        // unstored, and their getValue returns defaults anyway.
        if (Global.features().isInternalBuild()) {
            // Write the default value for every test preference that is not stored yet
            for (BasePref basePref : TEST_PREFS_LIST) {
                // Writing only missing entries keeps any value already chosen on an internal
                // build.
                if (!basePref.exists()) {
                    basePref.resetToDefaultValue();
                }
            }

            // Appended so that the checks below also consider the test handles, including
            // Test.FORCE_ENABLE_WORKSPACES.
            prefsList.addAll(TEST_PREFS_LIST);
        }

        // Only the three handles named below get special seeding; every other missing entry stays
        // absent and reads its default.
        for (BasePref item : prefsList) {
            if (!item.exists()) {
                // Identity comparison is intended: each handle is a single static instance.
                if (item == INSTALL_DATE) {
                    // for backwards compat, we write the install date into the first version install date
                    final long value = defaultPrefs.getLong("LAST_VERSION_INSTALL_TIME", (long) INSTALL_DATE.getDefaultValue());
                    // Written asynchronously, so exists() is true on later launches and this
                    // branch runs at most once per install.
                    INSTALL_DATE.setValue(value);
                    // The formatted install time is logged only on internal builds; the format
                    // uses Locale.US so the digits do not depend on the device locale.
                    if (Global.features().isInternalBuild()) {
                        LOGGER.debug("init - initialized install time with " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(value)));
                    }
                } else if (item == SHOW_WORK_CHAT) {
                    // Stores the default explicitly so the key exists; readers that check exists()
                    // then see a stored value.
                    item.resetToDefaultValue();
                } else if (item == Test.FORCE_ENABLE_WORKSPACES) {
                    // The stored value depends on the build type, true on dev builds and false
                    // otherwise, rather than on the declared default.
                    Test.FORCE_ENABLE_WORKSPACES.setValue(Global.features().isDevBuild());
                }
            }
        }
    }

    /**
     * Deletes every TEST_PREFS_LIST key from the default file in one batch.
     */
    public static void removeAllTestPreferences() {
        try {
            SharedPreferences sharedPreferences = Preferences.getDefaultPreferences();
            // One editor stages every removal, so a single apply persists them all together.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (BasePref basePref : TEST_PREFS_LIST) {
                editor.remove(basePref.getKey());
            }
            // Asynchronous, so the removals show in memory at once but reach disk later.
            editor.apply();
        } catch (Exception e) {
            // Any exception is logged and swallowed, so callers get no sign of failure.
            LOGGER.error("removeAllTestPreferences - exception thrown: ", e);
        }
    }

}
