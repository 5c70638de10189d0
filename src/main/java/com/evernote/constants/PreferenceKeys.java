/*
 * Maps Java constant names to literal string keys, split into a top-level set and a nested
 * TestEnvironment set. Neither class has methods or state, and every field is a compile-time
 * String constant, so javac inlines the value into each reading class and a changed value takes
 * effect only once those classes are recompiled. The string, not the Java name, is what identifies
 * an entry, and the two often differ in wording, prefix or casing. When tracing where a key is
 * read or written, search for its value as well as its name.
 */
package com.evernote.constants;

/**
 * Values mix casing styles, for example "Account", "automatically_send_crash_logs",
 * "CHECK_FOR_UPDATES" and "lastShareClipped". String equality and hash lookups are case-sensitive,
 * so a new constant must copy the intended key exactly rather than follow a pattern guessed from
 * its neighbours. If a value has ever been used to store data, editing the string leaves that
 * entry under the old key, out of reach through this constant.
 */
public class PreferenceKeys {
    public static final String ACCOUNT = "Account";
    /**
     * The stored string drops the ACCOUNT_ prefix that the constant name carries, so a text search
     * for the constant name finds only Java references and never the key itself.
     */
    public static final String ACCOUNT_MANAGE_DEVICES_SETTING = "MANAGE_DEVICES_SETTING";
    public static final String ADD_EMAIL_TO_CONTACTS = "AddEmailToContacts";
    /**
     * The name ends in REPORT but the value ends in "crash_logs", so the two cannot be matched by
     * text.
     */
    public static final String AUTOMATICALLY_SEND_CRASH_REPORT = "automatically_send_crash_logs";
    public static final String BUSINESS_ACCOUNT = "BusinessAccount";
    public static final String BUSINESS_CARDS = "business_cards";
    public static final String BUSINESS_SSO = "BusinessSSO";
    public static final String CAMERA_PREFERENCE_CATEGORY = "CAMERA_PREFERENCE_CATEGORY";
    public static final String CHAT_NOTIFICATION_SOUND = "CHAT_NOTIFICATION_SOUND";
    public static final String CHAT_NOTIFICATION_VIBRATE = "CHAT_NOTIFICATION_VIBRATE";
    public static final String CHECK_FOR_UPDATES = "CHECK_FOR_UPDATES";
    public static final String CLEAR_HISTORY = "ClearHistory";
    public static final String CLIPPER_LAST_NOTEBOOK_GUID = "CLIPPER_LAST_NOTEBOOK_GUID";
    public static final String CLIPPER_LAUNCH_COUNT = "CLIPPER_LAUNCH_COUNT";
    public static final String CLIPPER_UPSELL_SHOWN = "CLIPPER_UPSELL_SHOWN";
    public static final String CONTEXT_ENABLED = "CONTEXT_ENABLED";
    public static final String COUNTRY_GUESSED = "CountryGuessed";
    public static final String COUNTRY_USER_CONFIRMED = "CountryUserConfirmed";
    /**
     * This is the only top-level field named in mixed case, and its value is identical to its
     * name. Most upper-case names here map to differently cased or reworded strings.
     */
    public static final String ClearCache = "ClearCache";
    public static final String DISABLE_PIN = "DISABLE_PIN";
    public static final String EMAIL_MESSAGE = "EmailMessage";
    public static final String ENABLE_AUDIO_TRANSCRIPTION = "enable_audio_transcription";
    public static final String EVERHUB_HAS_SHOW_CARD_SHARE_GUIDE = "everhub_has_show_card_share_guide";
    public static final String EVERHUB_SEARCH_HISTORY = "everhub_search_history";
    public static final String EVERNOTE_EMAIL = "EvernoteEmail";
    public static final String EXPLORE_YXBJ = "explore_yxbj";
    public static final String EXPUNGE_USER = "expungeUser";
    public static final String HAS_LAUNCHED_SHARE_NOTE_EDUCATION = "HAS_LAUNCHED_SHARE_NOTE_EDUCATION";
    public static final String HELP_AND_LEARNING = "HelpAndLearning";
    public static final String HOME_RECOMMEND_BANNER_ON_OFF = "HOME_RECOMMEND_BANNER_ON_OFF";
    public static final String LAST_SHARE_CLIPPED = "lastShareClipped";
    public static final String LATEST_SELECTED_PROMOTION_ID = "latest_selected_promotion_id";
    public static final String LEGAL = "legal";
    public static final String LOGOUT = "Logout";
    /**
     * The stored key begins with "OPTION_" and is longer than the constant name. Neither can be
     * derived from the other, so look this key up by its value.
     */
    public static final String MENU_CONTROL_AB = "OPTION_MENU_CONTROL_ACTION_BAR";
    public static final String MOBILE = "Mobile";
    public static final String NOTICE = "NOTICE";
    public static final String POINTS = "Points";
    public static final String POST_IT = "post_it";
    public static final String PREF_PRO_QUOTA_REACHED_DLG_SHOWN = "PREF_PRO_QUOTA_REACHED_DLG_SHOWN";
    /**
     * Name and value share only the words PIN and SETTING. A search for "PIN_SETTING" finds where
     * the key itself is used, and a search for the constant name finds only Java references.
     */
    public static final String PREMIUM_SETTING_PINLOCK = "PIN_SETTING";
    public static final String PRIVACY_POLICY = "PRIVACY_POLICY";
    public static final String RICH_LINKS_CLEAR_CACHE = "rich_links_clear_cache";
    public static final String SEND_LOG = "SendLog";
    public static final String SEND_NOTE_SPECIFIC_LOG = "send_note_specific_log";
    public static final String SERVICE_LEVEL = "ServiceLevel";
    public static final String SET_PASSWORD = "SET_PASSWORD";
    public static final String SET_PIN = "SET_PIN";
    public static final String SHOW_AUDIO_TRANSCRIPTION_PROMPT = "show_audio_transcription_prompt";
    public static final String SHOW_CREATE_FIRST_VOICE_NOTE_PROMPT = "show_create_first_voice_note_prompt";
    public static final String SMART_STICKERS = "smart_stickers";
    public static final String SUPPORT_SCREEN = "support";
    public static final String SWITCH_DARK_MODE = "SWITCH_DARK_MODE";
    public static final String SWITCH_FOLLOW_SYSTEM = "SWITCH_FOLLOW_SYSTEM";
    public static final String TERMS_OF_SERVICE = "TERMS_OF_SERVICE";
    public static final String TUTORIAL_CHECKLIST_FROM_NOTI = "TUTORIAL_CHECKLIST_FROM_NOTI";
    public static final String TUTORIAL_FLE_REMINDER_SET = "TutorialFLEReminderSet";
    /**
     * The two TUTORIAL_NEW_ values insert "PHONE_" after "TUTORIAL_", which their constant names
     * omit.
     */
    public static final String TUTORIAL_NEW_CAMERA_NOTE = "TUTORIAL_PHONE_NEW_CAMERA_NOTE";
    public static final String TUTORIAL_NEW_TEXT_NOTE = "TUTORIAL_PHONE_NEW_TEXT_NOTE";
    public static final String TUTORIAL_REMINDER_FROM_NOTI = "TUTORIAL_REMINDER_FROM_NOTI";
    /**
     * The TUTORIAL_STATE_ names are upper snake case, but several of their values are PascalCase
     * strings ending in "State". The rest, such as TUTORIAL_STATE_LONG_PRESS_SKITTLE, keep the
     * upper-case form.
     */
    public static final String TUTORIAL_STATE_CREATE_NOTEBOOKS = "TutorialCreateNotebooksState";
    public static final String TUTORIAL_STATE_FIRST_LAUNCH_SKITTLE = "TutorialFirstLaunchStateSkittle";
    public static final String TUTORIAL_STATE_INTRO_SKITTLE_TABLET = "TUTORIAL_STATE_INTRO_SKITTLE_TABLET";
    public static final String TUTORIAL_STATE_LONG_PRESS_SKITTLE = "TUTORIAL_STATE_LONG_PRESS_SKITTLE";
    public static final String TUTORIAL_STATE_MSG_OB_JUMP = "TUTORIAL_STATE_MSG_OB_JUMP";
    /**
     * The value says "Existing" where the name says OPEN, so this key cannot be found by searching
     * for the name's wording.
     */
    public static final String TUTORIAL_STATE_OPEN_SKITTLE = "TutorialExistingSkittleState";
    public static final String TUTORIAL_STATE_SNAPSHOT = "TutorialSnapshotState";
    public static final String TUTORIAL_STATE_TODO_LIST = "TutorialTodoListState";
    public static final String TUTORIAL_SWITCH_ACCOUNTS = "TUTORIAL_SWITCH_ACCOUNTS";
    public static final String UPGRADE = "Upgrade";
    public static final String USAGE = "Usage";
    public static final String USER_EDUCATION_TIPS_OFF = "USER_EDUCATION_TIPS_OFF";
    /**
     * The value "VIDEO_USE_EXTERNAL" shares only the word VIDEO with the constant name.
     */
    public static final String VIDEO_PREF = "VIDEO_USE_EXTERNAL";
    public static final String WECHAT = "Wechat";
    /**
     * This is the last top-level key. Its value is camelCase even though the name is upper snake
     * case.
     */
    public static final String WORK_CHAT_EMPTY_STATE_DISMISS_COUNT = "workChatEmptyStateDismissCount";

    /**
     * This is a static nested class, so its fields are reached as
     * PreferenceKeys.TestEnvironment.NAME without any PreferenceKeys instance. It forms its own
     * namespace, so a field here may share a simple name with a top-level field without a clash.
     * Its values are compile-time constants inlined the same way as the outer ones.
     */
    public static class TestEnvironment {
        public static final String ACCOUNT_SETTINGS = "evernote_acc_settings";
        public static final String AES_ALGO = "aes_algo";
        public static final String CLEAR_APP_INDEXING = "clear_app_index";
        public static final String CLEAR_NON_DIRTY_ENML = "clear_non_dirty_enml";
        public static final String CLEAR_SEARCH_INDEX = "clear_search_index";
        /**
         * The name starts with CLEAR_TIME_ while the value starts with "reset_time_". The value is
         * also shorter and drops the CONTEXT_PREMIUM wording.
         */
        public static final String CLEAR_TIME_LAST_SAW_CONTEXT_PREMIUM_UPSELL = "reset_time_last_saw_upsell";
        public static final String CLIENT_OUTDATED_ERROR = "clientOutdated_error";
        /**
         * The five COLLECT_ values keep the same upper-case spelling as their constant names,
         * unlike most entries in this class.
         */
        public static final String COLLECT_CLEAR_STORAGE = "COLLECT_CLEAR_STORAGE";
        public static final String COLLECT_IMPORT_PHOTOS = "COLLECT_IMPORT_PHOTOS";
        public static final String COLLECT_IMPORT_PHOTOS_AND_BACKGROUND = "COLLECT_IMPORT_PHOTOS_AND_BACKGROUND";
        public static final String COLLECT_LAUNCH_JOB_NOW = "COLLECT_LAUNCH_JOB_NOW";
        public static final String COLLECT_OPEN_GALLERY = "COLLECT_OPEN_GALLERY";
        public static final String CONVERT_NOTE_TO_RTE = "convert_note_to_rte";
        /**
         * The five CRASH_ values differ only in their suffix: hard, native, nonfatal, on_ui_thread
         * and soft. A further variant needs a new suffix to stay distinct.
         */
        public static final String CRASH_HARD = "crash_hard";
        public static final String CRASH_NATIVE = "crash_native";
        public static final String CRASH_NONFATAL = "crash_nonfatal";
        public static final String CRASH_ON_UI_THREAD = "crash_on_ui_thread";
        public static final String CRASH_SOFT = "crash_soft";
        public static final String CREATE_NOTE_INTENT = "create_note_intent";
        public static final String CREATE_NOTE_INTENT_HTML_QUICK_SEND = "create_note_intent_html_quick_send";
        public static final String CREATE_NOTE_INTENT_NO_UI = "create_note_intent_no_ui";
        public static final String CREATE_NOTE_INTENT_QUICK_SEND = "create_note_intent_quick_send";
        /**
         * Constant names write S_NOTE where the values write "snote" with no underscore. The same
         * holds for CREATE_S_NOTE_LINKED, DELETE_S_NOTE, EDIT_S_NOTE and FIND_S_NOTES.
         */
        public static final String CREATE_S_NOTE = "create_snote";
        public static final String CREATE_S_NOTE_LINKED = "create_snote_linked";
        public static final String CREATE_WORKSPACE_TEST = "CREATE_WORKSPACE_TEST";
        public static final String DELETE_S_NOTE = "delete_snote";
        public static final String DISSOCIATE_OPEN_ID = "dissociate_open_id";
        public static final String DUMP_LOCAL_CONTAINER = "DUMP_LOCAL_CONTAINER";
        public static final String DUMP_PENDING_JOB_REQUESTS = "dump_pending_job_requests";
        public static final String EDIT_S_NOTE = "edit_snote";
        public static final String EVERNOTE_BANNERS_QA = "evernote_banners_qa";
        public static final String EXPORT_DATABASE = "export_database";
        public static final String FIND_S_NOTES = "find_snotes";
        public static final String FORCE_APP_INDEXING = "force_app_index";
        /**
         * The name says FORCE_..._SERVICE but the value begins with "start_", so it is distinct
         * from FORCE_APP_INDEXING's "force_app_index".
         */
        public static final String FORCE_APP_INDEXING_SERVICE = "start_app_index_service";
        public static final String FORCE_BUSINESS_BACKFILL = "FORCE_BUSINESS_BACKFILL";
        public static final String FORCE_FIRST_REMINDER_EXPERIMENT = "FORCE_FIRST_REMINDER_EXPERIMENT";
        /**
         * The value carries a "testp" prefix that the name lacks. PREF_SCREEN's value
         * "testpScreen" has the same prefix in camelCase.
         */
        public static final String GENERAL_CATEGORY = "testp_general_category";
        public static final String GTM_ALWAYS_RETURN_NULL = "GTM_ALWAYS_RETURN_NULL";
        public static final String GTM_ALWAYS_RETURN_TRASH = "GTM_ALWAYS_RETURN_TRASH";
        /**
         * All four INJECT_COMM_ENGINE_ values are camelCase "useTest..." strings whose wording
         * does not follow the constant names.
         */
        public static final String INJECT_COMM_ENGINE_BANNER_MESSAGE = "useTestBannerHTML";
        public static final String INJECT_COMM_ENGINE_CARD_MESSAGE = "useTestCardHTML";
        public static final String INJECT_COMM_ENGINE_FULLSCREEN_MESSAGE = "useTestFullScreenHTML";
        public static final String INJECT_COMM_ENGINE_WITH_REMOTE_URI = "useTestMessageWithRemoteUri";
        public static final String LAUNCH_COMM_ENGINE_TEST_WEBVIEW = "launch_comm_engine_web_view";
        public static final String LAUNCH_FIRST_LAUNCH_TUTORIAL = "launch_first_launch_tutorial";
        public static final String LAUNCH_PROMO_ACTIVITY_PLUS = "launch_promo_education_plus";
        public static final String LAUNCH_PROMO_ACTIVITY_PREMIUM = "launch_promo_education_premium";
        public static final String LAUNCH_PURCHASE_CAROUSEL = "launch_purchase_carousel";
        public static final String LAUNCH_PURCHASE_SIMPLIFIED = "launch_purchase_simplified";
        public static final String LAUNCH_RATING_SCREEN = "launch_rating_screen";
        /**
         * Both RENEW values are PascalCase strings ending in "Activity", which differ in form from
         * the LAUNCH_ names.
         */
        public static final String LAUNCH_RENEW_EXPIRED = "RenewExpiredActivity";
        public static final String LAUNCH_RENEW_EXPIRING = "RenewExpiringActivity";
        public static final String LAUNCH_WIDGET_DIALOG = "launch_widget_dialog";
        public static final String LAUNCH_WIDGET_FLE = "launch_widget_fle";
        /**
         * The value joins user and id with no separator: "login_userid".
         */
        public static final String LOGIN_USER_ID = "login_userid";
        public static final String NOTE_PICKER = "note_picker";
        /**
         * The NOTIFY_ values follow notify_<tier>_<ended or expiring> for three tiers, then add
         * purchase_failed and quota_reaching. Each value is the lower-case form of its name.
         */
        public static final String NOTIFY_PLUS_ENDED = "notify_plus_ended";
        public static final String NOTIFY_PLUS_EXPIRING = "notify_plus_expiring";
        public static final String NOTIFY_PREMIUM_ENDED = "notify_premium_ended";
        public static final String NOTIFY_PREMIUM_EXPIRING = "notify_premium_expiring";
        public static final String NOTIFY_PRO_ENDED = "notify_pro_ended";
        public static final String NOTIFY_PRO_EXPIRING = "notify_pro_expiring";
        public static final String NOTIFY_PURCHASE_FAILED = "notify_purchase_failed";
        public static final String NOTIFY_QUOTA_REACHING = "notify_quota_reaching";
        public static final String OVERRIDE_ARBITRARY_PREF = "override_arbitrary_pref";
        public static final String PIN_WIDGET = "pin_widget";
        public static final String PREF_SCREEN = "testpScreen";
        public static final String PRICING_EVENT_ENABLED = "pricing_event_enabled";
        public static final String RELOAD_PROMO = "reload_promo";
        public static final String REMOVE_ALL_COOKIES = "remove_all_cookies";
        public static final String RESET_COLLECT_FLE_POPOVER = "RESET_COLLECT_FLE_POPOVER";
        public static final String RESET_DID_DISMISS_CONTEXT_PREMIUM_UPSELL = "reset_user_dismissed_upsell";
        public static final String RESET_QUOTA_UPSELL_DIALOG_STATE = "reset_quota_upsell_dialog_status";
        public static final String RESET_SEARCH_UPSELL_DIALOG_STATE = "reset_search_upsell_dialog_status";
        public static final String RESTART_BACKGROUND_UPDATE = "RESTART_BACKGROUND_UPDATE";
        public static final String RESTART_BACKGROUND_UPDATE_SERVER = "RESTART_BACKGROUND_UPDATE_SERVER";
        /**
         * The value appends "_button" to the name's wording, and the forced variant adds "_forced"
         * after that suffix.
         */
        public static final String REVOKE_TOKEN = "revoke_token_button";
        public static final String REVOKE_TOKEN_FORCED = "revoke_token_button_forced";
        /**
         * The name says REENGAGEMENT while the value says "engagement", and the value also differs
         * in other words.
         */
        public static final String SCHEDULE_DAY_7_REENGAGEMENT_NOTIFICATION = "schedule_day_7_engagement_notification";
        public static final String SETTINGS = "evernote_settings";
        public static final String SHOW_ACCOUNT_SIZE = "show_account_size";
        public static final String SHOW_CAMERA_NOTIFICATION = "SHOW_CAMERA_NOTIFICATION";
        public static final String SHOW_CHOICE_SCREEN = "show_choice_screen";
        public static final String SHOW_CHOICE_SCREEN_TEST_HTML = "show_choice_screen_test_html";
        public static final String SHOW_MANAGE_DEVICES = "show_manage_devices";
        public static final String SHOW_TOOLTIPS = "SHOW_TOOLTIPS";
        /**
         * The name SPLIT_TEST_OPTIONS maps to "testSplitTests", which shares almost none of its
         * wording.
         */
        public static final String SPLIT_TEST_OPTIONS = "testSplitTests";
        public static final String SUBSCRIPTION_REMINDER_DIALOG_PLUS = "subscription_reminder_dialog_activity_plus";
        public static final String SUBSCRIPTION_REMINDER_DIALOG_PREMIUM = "subscription_reminder_dialog_activity_premium";
        public static final String TEST_GTM_REFRESH = "TEST_GTM_REFRESH";
        public static final String TEST_HTTP_CONNECTION = "test_http_connection";
        public static final String TEST_LEAK_CANARY = "test_leak_canary";
        /**
         * The three TIER_CONFIRMATION_ names map to "tier_success_" values, so search by
         * "tier_success" to find where these keys are used.
         */
        public static final String TIER_CONFIRMATION_BASIC = "tier_success_basic";
        public static final String TIER_CONFIRMATION_PLUS = "tier_success_plus";
        public static final String TIER_CONFIRMATION_PREMIUM = "tier_success_premium";
        public static final String TPNS_TOKEN_KEY = "TPNS_TOKEN_KEY";
        public static final String TRIGGER_FULL_DATABASE_RESYNC = "trigger_full_database_resync";
        public static final String UNSET_DEFAULT_BUSINESS_NB = "unset_default_business_notebook";
        public static final String UNSET_REFER_A_FRIEND_UPSELL = "unset_refer_a_friend_upsell";
        public static final String UPDATE_WORKSPACE_TEST = "UPDATE_WORKSPACE_TEST";
        public static final String USE_NATIVELY_CRASHING_PAGE_INSTRUCTOR = "USE_NATIVELY_CRASHING_PAGE_INSTRUCTOR";
        /**
         * This is the final TestEnvironment key, and it is lower snake case like its name.
         */
        public static final String WIPE_OEM_ENGINE_STATE = "wipe_oem_engine_state";
    }
}
