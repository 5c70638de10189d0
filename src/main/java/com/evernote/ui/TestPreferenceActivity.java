/*
 * Builds a developer test-settings screen from an XML preference tree that is stored in its own
 * shared-preferences file. Its rows are wired by key to click and change handlers that run test
 * actions on accounts, sync, billing, messaging engines and photo collection. Picking a server
 * rewrites a small JSON bootstrap file in external storage, and when no one is signed in that
 * file's content is read back to preselect the server. A dialog can write a typed value into
 * default or account preferences and keep it pinned there with a change listener. A search box
 * hides rows by matching text against a snapshot of the tree taken in onCreate.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.collect.CollectImagesJobType;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.UnblockCollectJob;
import com.evernote.android.collect.app.UserNotEligibleReason;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.RevokedAuthTokenJob;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.UnsupportedClientChecker;
import com.evernote.client.gtm.SplitTesting;
import com.evernote.client.sync.SyncClient;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.userstore.UserStore;
import com.evernote.engine.comm.CommEngine;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.engine.gnome.GnomeEngineCallbackInterface;
import com.evernote.engine.gnome.GnomeWebViewActivity;
import com.evernote.engine.oem.OEMEngine;
import com.evernote.provider.DBUpdater;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.evernote.util.AppGlobal;
import com.evernote.util.ArraysUtil;
import com.evernote.util.BuildConfigUtil;
import com.evernote.util.ColorUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.GoogleIdUtil;
import com.evernote.util.NotificationUtil;
import com.evernote.util.PromoUtil;
import com.evernote.util.StringUtils;
import com.evernote.util.SystemService;
import com.evernote.util.SystemUtils;
import com.evernote.util.ThreadUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.http.EvernoteOkHttpClient;
import com.evernote.util.ossupport.StorageHelper;
import com.evernote.util.ossupport.SyncHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.tencent.android.tpush.XGPushConfig;
import com.obnevio.everconnection.R;
import com.obnevio.supernote.paywall.apiservice.SuperNotePaywallInfoManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lockable preference activity whose setup in onCreate runs in a fixed order: store name, XML
 * inflation, listeners by key, then pruning that depends on sign-in. The parent-tree snapshot is
 * built last, in a finally block, so filtering works on every exit path. Click keys not handled
 * inline fall through to mPreferenceActions, and change keys are handled in onPreferenceDidChange
 * after a short delay.
 */
public class TestPreferenceActivity extends LockablePreferenceActivity {

    public static final Logger LOGGER = Logger.getLogger(TestPreferenceActivity.class);

    //*******************************************************************************************
    // CONSTANTS
    //*******************************************************************************************

    public static final String[] CLICKABLE_PREF_KEYS = new String[] {
            "convert_note_to_rte",
            "note_picker",
            "CREATE_WORKSPACE_TEST",
            "UPDATE_WORKSPACE_TEST",
            "SHOW_TOOLTIPS",
            "trigger_full_database_resync",
            Pref.Test.EXPIRE_BUSINESS_AUTH.getKey(),
            Pref.Test.CRASH_IMMEDIATELY.getKey(),
            "clear_non_dirty_enml",
            "override_arbitrary_pref",
            "login_userid",
            "evernote_acc_settings",
            "evernote_settings",
            "delete_snote",
            "edit_snote",
            "create_snote",
            "create_snote_linked",
            "find_snotes",
            "notify_pro_ended",
            "notify_pro_expiring",
            "notify_premium_ended",
            "notify_premium_expiring",
            "notify_plus_ended",
            "notify_plus_expiring",
            "notify_quota_reaching",
            "notify_purchase_failed",
            "aes_algo",
            "crash_hard",
            "crash_soft",
            "crash_nonfatal",
            "dissociate_open_id",
            "crash_on_ui_thread",
            "crash_native",
            "test_http_connection",
            "dump_pending_job_requests",
            "unset_default_business_notebook",
            "unset_refer_a_friend_upsell",
            Pref.Test.TEST_CARDS_NOTE_LIST.getKey(),
            Pref.Test.ALWAYS_LOADING.getKey(),
            "TEST_GTM_REFRESH",
            "RESTART_BACKGROUND_UPDATE",
            "RESTART_BACKGROUND_UPDATE_SERVER",
            Pref.Test.DISABLE_PHASED_ROLLOUT.getKey(),
            "DUMP_LOCAL_CONTAINER",
            "GTM_ALWAYS_RETURN_NULL",
            "GTM_ALWAYS_RETURN_TRASH",
            "RenewExpiredActivity",
            "RenewExpiringActivity",
            "create_note_intent",
            "create_note_intent_quick_send",
            "create_note_intent_no_ui",
            "create_note_intent_html_quick_send",
            "reload_promo",
            "launch_widget_fle",
            "launch_widget_dialog",
            "reset_search_upsell_dialog_status",
            "reset_quota_upsell_dialog_status",
            "launch_comm_engine_web_view",
            "test_leak_canary",
            "show_account_size",
            Pref.Test.CLIENT_OUTDATED_ERROR.getKey(),
            Pref.Test.LEAK_CANARY.getKey(),
            Pref.Test.RX_STACK_TRACES.getKey(),
            "show_choice_screen",
            "show_choice_screen_test_html",
            "show_manage_devices",
            "export_database",
            Pref.Test.SIMULATE_NETWORK_FAILURE_AFTER_NOTE_CREATE.getKey(),
            "reset_time_last_saw_upsell",
            "reset_user_dismissed_upsell",
            Pref.Test.LOG_GA_TRACK_EVENTS_TO_CONSOLE.getKey(),
            "evernote_banners_qa",
            "revoke_token_button",
            "revoke_token_button_forced",
            Pref.Test.SYNC_INACTIVITY_THRESHOLD.getKey(),
            "launch_first_launch_tutorial",
            "SHOW_CAMERA_NOTIFICATION",
            "launch_purchase_carousel",
            "launch_purchase_simplified",
            "launch_promo_education_plus",
            "launch_promo_education_premium",
            "tier_success_basic",
            "tier_success_plus",
            "tier_success_premium",
            "remove_all_cookies",
            "subscription_reminder_dialog_activity_plus",
            "subscription_reminder_dialog_activity_premium",
            "schedule_day_7_engagement_notification",
            "wipe_oem_engine_state",
            "clear_app_index",
            "force_app_index",
            "start_app_index_service",
            "clear_search_index",
            "useTestBannerHTML",
            "useTestCardHTML",
            "useTestFullScreenHTML",
            "useTestMessageWithRemoteUri",
            "COLLECT_OPEN_GALLERY",
            "COLLECT_LAUNCH_JOB_NOW",
            "COLLECT_IMPORT_PHOTOS",
            "COLLECT_IMPORT_PHOTOS_AND_BACKGROUND",
            "COLLECT_CLEAR_STORAGE",
            "USE_NATIVELY_CRASHING_PAGE_INSTRUCTOR",
            Pref.Test.SIMULATE_CHINA_DATA_LAUNCH.getKey(),
            "FORCE_FIRST_REMINDER_EXPERIMENT",
            "RESET_COLLECT_FLE_POPOVER",
            "FORCE_BUSINESS_BACKFILL",
            "pin_widget"
    };

    /**
     * Seek-bar font overrides store an offset from this size, so setTextScaleSeekBarPrefTitle
     * shows a stored 0 as "default" and a stored 6 as 16.
     */
    public static final int MIN_OVERRIDE_FONT_SIZE = 10;
    public static final int MIN_OVERRIDE_NOTE_BODY_ZOOM_SIZE = 50;
    /**
     * Request code checked in onActivityResult. It shares the value 2 with OVERRIDE_PREF_DLG_INIT,
     * but dialog ids and activity request codes are matched in separate methods, so they never
     * meet.
     */
    public static final int NEW_NOTE_REQUEST = 2;
    /**
     * Dialog ids for showDialog and onCreateDialog. INIT asks which preference store to use and
     * then opens OVERRIDE_PREF_DLG, which asks for the name, value and type.
     */
    public static final int OVERRIDE_PREF_DLG = 1;
    public static final int OVERRIDE_PREF_DLG_INIT = 2;
    /**
     * Request codes for onActivityResult. The two picture codes share one handler and differ only
     * in whether the app is moved to the background before the import job is scheduled.
     */
    public static final int REQUEST_GOOGLE_TOKEN = 100;
    public static final int REQUEST_SELECT_PICTURES = 101;
    public static final int REQUEST_SELECT_PICTURES_AND_BACKGROUND = 102;

    /**
     * Name of the bootstrap file inside the external data directory returned by getBootstrapFile.
     */
    public static final String BOOTSTRAP_FILE_NAME = "bootstrap";

    /**
     * Each bootstrap constant is a JSON object with a "china" and an "intl" service URL.
     * setupBootstrap writes the chosen one verbatim as the whole content of the bootstrap file.
     */
    public static final String BOOTSTRAP_STAGE_MAIN =
            "{\n" +
                    "\"china\":\"https://stage.svc-cn.example\",\n" +
                    "\"intl\":\"https://stage.svc-cn.example\"\n" +
                    "\n" +
                    "}";

    public static final String BOOTSTRAP_SANDBOX =
            "{\n" +
                    "\"china\":\"https://stage.svc-cn.example\",\n" +
                    "\"intl\":\"https://sandbox.svc-intl.example\"\n" +
                    "\n" +
                    "}";

    public static final String BOOTSTRAP_GNOME =
            "{\n" +
                    "\"china\":\"https://stage.svc-cn.example\",\n" +
                    "\"intl\":\"https://app.preprod3.svc-intl.example\"\n" +
                    "\n" +
                    "}";

    public static final String BOOTSTRAP_STAGE_QA =
            "{\n" +
                    "\"china\":\"https://stage.svc-cn.example\",\n" +
                    "\"intl\":\"https://app.preprod.svc-intl.example\"\n" +
                    "\n" +
                    "}";

    /**
     * isCommerceFile recognizes this content by searching the file for part of its intl host. The
     * host substrings used by the is...File checks must therefore stay in step with these
     * constants.
     */
    public static final String COMMERCE_BOOTSTRAP =
            "{\n" +
                    "\"china\":\"https://stage.svc-cn.example\",\n" +
                    "\"intl\":\"https://commerce-sandbox.corp.svc-dev.example\"\n" +
                    "\n" +
                    "}";

    public static final String BOOTSTRAP_STAGE_DEV =
            "{\n" +
                    "\"china\":\"https://stage.svc-cn.example\",\n" +
                    "\"intl\":\"https://stage-dev.corp.svc-dev.example\"\n" +
                    "\n" +
                    "}";

    public static final String BOOTSTRAP_STAGE1 =
            "{\n" +
                    "\"china\":\"https://stage-1.svc-cn.example\",\n" +
                    "\"intl\":\"https://stage-1.svc-cn.example\"\n" +
                    "\n" +
                    "}";

    public static final String BOOTSTRAP_STAGE2 =
            "{\n" +
                    "\"china\":\"https://stage-2.svc-cn.example\",\n" +
                    "\"intl\":\"https://stage-2.svc-cn.example\"\n" +
                    "\n" +
                    "}";

    public static final String BOOTSTRAP_STAGE3 =
            "{\n" +
                    "\"china\":\"https://stage-3.svc-cn.example\",\n" +
                    "\"intl\":\"https://stage-3.svc-cn.example\"\n" +
                    "\n" +
                    "}";

    public static final String BOOTSTRAP_STAGE4 =
            "{\n" +
                    "\"china\":\"https://stage-4.svc-cn.example\",\n" +
                    "\"intl\":\"https://stage-4.svc-cn.example\"\n" +
                    "\n" +
                    "}";

    public static final String BOOTSTRAP_STAGE5 =
            "{\n" +
                    "\"china\":\"https://stage-5.svc-cn.example\",\n" +
                    "\"intl\":\"https://stage-5.svc-cn.example\"\n" +
                    "\n" +
                    "}";

    /**
     * Service choices. Their int values are stored as the SERVICE_TYPE list value, as decimal
     * text, and are also used as positions into the test_servers string array, so that resource
     * must list servers in this same order. PRODUCTION leaves no bootstrap file at all. CUSTOM and
     * INPUT build their JSON at run time instead of using a constant.
     */
    public static class EvernoteServiceType {
        public static final int PRODUCTION = 0;
        public static final int STAGING_MAIN = 1;
        public static final int STAGING_QA = 2;
        public static final int COMMERCE = 3;
        public static final int STAGE_DEV = 4;
        public static final int SANDBOX = 5;
        public static final int GNOME = 6;
        public static final int CUSTOM = 7;
        public static final int STAGE1 = 8;
        public static final int STAGE2 = 9;
        public static final int STAGE3 = 10;
        public static final int STAGE4 = 11;
        public static final int STAGE5 = 12;
        public static final int INPUT = 13;
    }

    // redirects requests aimed at localhost to the custom bootstrap service (internal builds only)
    public static final Interceptor sLocalhostInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // On a non-internal build, every request that reaches this interceptor fails with an
            // IOException before it is sent.
            if (!BuildConfigUtil.isInternalBuild()) {
                throw new IOException("Unauthorized build type");
            }
            Request request = chain.request();
            HttpUrl url = request.url();
            // Only URLs containing "localhost" are rewritten: "https" is swapped for the scheme
            // and "localhost" for the host of SERVICE_BOOTSTRAP_URL. For example, an https request
            // to localhost, with a bootstrap URL whose scheme is http and whose host is devbox,
            // goes over http to devbox with the same path. A port in the bootstrap URL is not
            // carried over.
            if (url != null && url.toString().contains("localhost")) {
                Uri serviceUri = Uri.parse(Pref.Test.SERVICE_BOOTSTRAP_URL.getValue());
                String host = serviceUri.getHost();
                String scheme = serviceUri.getScheme();
                String newUrl = url.toString().replace("https", scheme).replace("localhost", host);
                request = request.newBuilder().url(newUrl).build();
            }
            return chain.proceed(request);
        }
    };

    //*******************************************************************************************
    // MEMBERS
    //*******************************************************************************************

    public static SharedPreferences.OnSharedPreferenceChangeListener sListener;

    // A LinkedHashMap is used so we can keep track of the order that the preference keys occur in for easy traversing
    public Map<PreferenceGroup, List<Preference>> mPreferences;
    /**
     * Reverse index of the snapshot that maps each preference to the group holding it.
     * filterPreferences uses it to re-add or remove a whole category from its parent.
     */
    public Map<Preference, PreferenceGroup> mPrefToParentMap;

    /**
     * Created when the activity object is constructed on the main thread, so posted runnables such
     * as the delayed process kill and the delayed photo import run there.
     */
    public Handler mHandler = new Handler();

    /**
     * One-shot flag, read and cleared by shouldFailAfterNoteCreateUpdate.
     */
    public static boolean sSimulateNetworkFailureAfterNoteCreateUpdate;

    /**
     * Category keys removed from the screen entirely when no account is signed in.
     */
    public final String[] SIGNED_IN_CATEGORIES = {"testp_general_category",
            "billing_category",
            "snote_category",
            "gnome_category",
            "purchase_ui_category"};
    /**
     * Category keys whose rows are emptied when an account is signed in; the group itself stays on
     * the screen.
     */
    public final String[] SIGNED_OUT_CATEGORIES = {"test_sign_in_categry"};

    /**
     * Set in onCreate from getBootstrapFile. If the external data path can't be resolved, the
     * activity finishes instead.
     */
    public File mBootstrapFile;

    /**
     * Display names from the test_servers array, plus the service list row. Both are assigned only
     * on the signed-out path of onCreate.
     */
    public String[] mServers;
    public ListPreference mServicePref;

    /**
     * Each is...File check scans the bootstrap file for a host substring. onCreate tests commerce
     * first, then QA, then stage dev, and the first match decides the preselected server.
     */
    public boolean isStageDevFile() {
        return bootstrapFileMatches("stage-dev.corp.svc-dev.example");
    }

    public boolean isStageQAFile() {
        return bootstrapFileMatches("app.preprod.svc-intl.example");
    }
    public boolean isCommerceFile() {
        return bootstrapFileMatches("commerce-sandbox");
    }

    /**
     * Set to true in onDestroy and to false near the end of onCreate.
     */
    public boolean mDestroyed;

    public GoogleApiClient mGoogleApiClient;

    //*******************************************************************************************
    // METHODS
    //*******************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Makes the toolbar the action bar with home-as-up, and tints its navigation icon with
            // a color from the album resources.
            setSupportActionBar(mToolBar);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
            ColorUtil.applyColorFilter(mToolBar.getNavigationIcon(), getResources().getColor(com.obnevio.album.R.color.yxcommon_day_ffffff));

            PreferenceManager pm = getPreferenceManager();
            // The store name must be set before inflation so every row in test_preferences reads
            // and writes this separate file rather than the default preferences.
            pm.setSharedPreferencesName("com.evernote.test.prefs");
            addPreferencesFromResource(R.xml.test_preferences);

            //bind listeners
            registerListeners();

            // attach click listeners to preferences
            for (int i = 0, len = CLICKABLE_PREF_KEYS.length; i < len; ++i) {
                // Keys missing from the inflated XML return null and are skipped, so the key
                // arrays may list more rows than the screen shows.
                Preference pref = findPreference(CLICKABLE_PREF_KEYS[i]);
                if (pref != null) {
                    pref.setOnPreferenceClickListener(mOnPreferenceClickListener);
                }
            }

            // Change keys get the deferred change handler. This array and
            // FONT_SIZE_ADJUSTMENT_PREF_KEYS are instance fields, already filled when the object
            // was constructed.
            for (int i = 0, len = ON_PREF_CHANGE_PREF_KEYS.length; i < len; ++i) {
                final Preference pref = findPreference(ON_PREF_CHANGE_PREF_KEYS[i]);
                if (pref != null) {
                    pref.setOnPreferenceChangeListener(mOnPreferenceChangedListener);
                }
            }

            // Initialize text scale seeke bar pref title
            final SharedPreferences prefs = pm.getSharedPreferences();
            // Initial titles come from the stored ints, with 0 when a value is unset, which shows
            // as "default".
            for (String key : FONT_SIZE_ADJUSTMENT_PREF_KEYS) {
                if (findPreference(key) != null) {
                    setTextScaleSeekBarPrefTitle(key, prefs.getInt(key, 0));
                }
            }

            try {
                // The summary appends the paywall's free-trial status. Any failure, whether of the
                // row, the manager or the info, is swallowed and leaves the summary as inflated.
                Preference notePickerPref = findPreference("note_picker");
                notePickerPref.setSummary("试用状态:"
                        + SuperNotePaywallInfoManager.Companion.getInstance().getPaywallInfo().getFreeTrialStatus() + ".");
            }catch (Exception ignore){
            }

            ((CheckBoxPreference) findPreference(Pref.Test.USE_STAGE_OEM_ENVIRONMENT.getKey())).
                    setChecked(Pref.Test.USE_STAGE_OEM_ENVIRONMENT.getValue());

            // getBootstrapFile throws when the external data path is unavailable. The screen then
            // shows a toast and finishes, and the finally block still builds the parent tree.
            try {
                mBootstrapFile = getBootstrapFile(getApplicationContext());
            } catch (FileNotFoundException e) {
                ToastUtils.showToast("Cannot get sd file dir", Toast.LENGTH_LONG);
                finish();
                return;
            }
            // Signed out means either no valid account or an empty auth token. In that case the
            // signed-in categories are dropped and the server chooser is preselected.
            if (!getAccount().isValid() || TextUtils.isEmpty(getAccount().info().getAuthToken())) {
                PreferenceScreen ps = this.getPreferenceScreen();
                for (String signedInCategory : SIGNED_IN_CATEGORIES) {

                    PreferenceGroup categoryPref = (PreferenceGroup) this.findPreference(signedInCategory);
                    if (categoryPref != null) {
                        categoryPref.removeAll();
                        ps.removePreference(categoryPref);
                    }
                }

                // With no bootstrap file the choice is 0 (PRODUCTION), which matches
                // setupBootstrap deleting the file for production. With a file, its content
                // decides, and if none of the three substrings match, the stored SERVICE_TYPE int
                // is used, defaulting to STAGING_MAIN.
                int preferredIndex = 0;
                if (mBootstrapFile.exists()) {
                    if (isCommerceFile()) {
                        preferredIndex = EvernoteServiceType.COMMERCE;
                    } else if (isStageQAFile()) {
                        preferredIndex = EvernoteServiceType.STAGING_QA;
                    } else if (isStageDevFile()) {
                        preferredIndex = EvernoteServiceType.STAGE_DEV;
                    } else {
                        preferredIndex = Pref.Test.SERVICE_TYPE.getIntValue(EvernoteServiceType.STAGING_MAIN);
                    }
                }
                // preferredIndex must be a valid position in test_servers, because the summary
                // shows the server name at that index.
                mServers = getTestServers(this);
                mServicePref = (ListPreference) findPreference(Pref.Test.SERVICE_TYPE.getKey());
                // ListPreference values are strings, so the int becomes its decimal text; for
                // example, 3 becomes "3".
                mServicePref.setValue(preferredIndex + "");
                String service = "Currently set to: " + mServers[preferredIndex];
                mServicePref.setSummary(service);
                // Returning here skips the push-token row and the editor listeners below. The
                // finally block still snapshots the tree first.
                return;
            } else {

                for (String signedOutCategory : SIGNED_OUT_CATEGORIES) {

                    PreferenceGroup categoryPref = (PreferenceGroup) this.findPreference(signedOutCategory);
                    categoryPref.removeAll();
                }
            }
        } finally {
            // Runs on every exit from the try, including the early returns, so mPreferences holds
            // the pruned tree that filterPreferences works with.
            buildPreferenceParentTree();
        }
        mDestroyed = false;
        Preference tpnsTokenPref = findPreference("TPNS_TOKEN_KEY");
        if (tpnsTokenPref != null) {

            // The push token is read once and captured. Clicking the row copies it to the
            // clipboard and shows a toast for success or failure. Returning false leaves the click
            // to the framework's default handling.
            final String tpnsToken = XGPushConfig.getToken(Evernote.getEvernoteApplicationContext());
            tpnsTokenPref.setSummary(tpnsToken);
            tpnsTokenPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (Utils.copyTextToClipboard(TestPreferenceActivity.this, tpnsToken)) {
                        ToastUtils.showToast(R.string.profile_get_link_success);
                    } else {
                        ToastUtils.showToast(R.string.operation_failed);
                    }
                    return false;
                }
            });
        }

        // These four rows are looked up by key from test_preferences and used directly on the
        // signed-in path.
        final CheckBoxPreference prefCeSwitch = (CheckBoxPreference) findPreference(Pref.Test.KEY_USE_EXTERNAL_COMMON_EDITOR.getKey());
        final EditTextPreference prefCeUrl = (EditTextPreference) findPreference(Pref.Test.EXTERNAL_COMMON_EDITOR_URL.getKey());
        final CheckBoxPreference prefSuperTemplateSwitch = (CheckBoxPreference) findPreference(Pref.Test.KEY_USE_EXTERNAL_SUPER_TEMPLATE_EDITOR.getKey());
        final EditTextPreference prefSuperTemplateUrl = (EditTextPreference) findPreference(Pref.Test.EXTERNAL_SUPER_TEMPLATE_EDITOR_URL.getKey());

        // Turning the super template editor on needs the common editor switch checked and its URL
        // filled. If either is missing, a toast is shown and the common switch is checked
        // automatically; the URL is not filled in. The change itself is always accepted.
        prefSuperTemplateSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enableSuperTemplate = (boolean) newValue;
                if (enableSuperTemplate && (!prefCeSwitch.isChecked() || TextUtils.isEmpty(prefCeUrl.getText()))) {
                    ToastUtils.showToast("请勾选上common editor，并输入其zip包的cdn下载地址");
                    prefCeSwitch.setChecked(true);
                }
                return true;
            }
        });

        // A non-empty super template URL also turns its switch on and then applies the same
        // common-editor requirement. An empty URL changes nothing else. Returning true stores the
        // new text.
        prefSuperTemplateUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String superTemplateUrl = (String) newValue;
                if (!TextUtils.isEmpty(superTemplateUrl)) {
                    prefSuperTemplateSwitch.setChecked(true);
                    if (!prefCeSwitch.isChecked() || TextUtils.isEmpty(prefCeUrl.getText())) {
                        ToastUtils.showToast("请勾选上common editor，并输入其zip包的cdn下载地址");
                        prefCeSwitch.setChecked(true);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Reads the bootstrap file line by line and returns true as soon as one line contains the
     * given text. A missing file or any read error gives false. The reader is closed in every
     * case.
     */
    public boolean bootstrapFileMatches(String string) {
        if (!mBootstrapFile.exists()) {
            return false;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(mBootstrapFile));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains(string)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            LOGGER.error("unable to read file");
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * The file lives in the external data directory from Global.file(). That lookup throws
     * FileNotFoundException when the directory can't be provided, so callers must handle it.
     * Existence of the file is not checked here.
     */
    public static File getBootstrapFile(Context context) throws FileNotFoundException {

        String dataPath = Global.file().getEvernoteExternalPath(context);

        return new File(dataPath, BOOTSTRAP_FILE_NAME);
    }

    /**
     * Names of the selectable test servers, in the same order as the EvernoteServiceType values.
     */
    public static String[] getTestServers(@NonNull Context context) {
        return context.getResources().getStringArray(R.array.test_servers);
    }

    /**
     * Copies one note's ENML to a file in external storage on a new thread, so it can be called
     * from the UI thread. The content comes from the provider URI for the note guid plus
     * "/content/enml", taken from linked notes or active notes depending on isLinked. Every
     * failure, including a missing note, is only logged.
     */
    public static void exportEnml(final String noteGuid, final boolean isLinked) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Context context = Evernote.getEvernoteApplicationContext();
                    Uri contentUri = isLinked ? EvernoteContract.LinkedNotes.CONTENT_URI
                            : EvernoteContract.Notes.CONTENT_URI_ACTIVE;
                    // The file name is the guid, an underscore, the current time in milliseconds
                    // and ".enml", so repeated exports of one note land in separate files.
                    File outputFile = new File(StorageHelper.getInstance().getExternalStoragePath(context),
                            noteGuid + "_" + System.currentTimeMillis() + ".enml");
                    FileUtils.copyFile(context.getContentResolver()
                            .openInputStream(Uri.withAppendedPath(contentUri, noteGuid + "/content/enml")), outputFile);
                    String path = "ENML copied to " + outputFile.getPath();
                    LOGGER.debug(path);
                } catch (Throwable ex) {
                    LOGGER.error(ex);
                }
            }
        }.start();
    }

    public static final class FakeViewPresenceGenerator {

        /**
         * Builds count entries from the FAKE_VIEW_PRESENCE_COUNT preference, keyed and numbered 0
         * to count minus 1, and only viewer 0 holds the lock. Photos and names cycle through the
         * two seven-entry lists by index modulo their size, so viewer 9 gets the third photo and
         * the third name. A count of 0 or less gives an empty map, and non-numeric text throws
         * NumberFormatException.
         */
        public static HashMap<Integer, Viewer> getFakeViewingIdsMap() {

            Context context = Evernote.getEvernoteApplicationContext();
            Preferences.getPreferences(context);
            int size = Integer.parseInt(Pref.Test.FAKE_VIEW_PRESENCE_COUNT.getValue());
            HashMap<Integer, Viewer> fakeViewerIdsMap = new HashMap<Integer, Viewer>();
            for (int i = 0; i < size; i++) {
                Viewer currentFake = new Viewer();
                currentFake.mUserId = i;
                currentFake.mHasLock = (i == 0);
                currentFake.mPhotoUrl = sFakeImageUrlsList.get(i % (sFakeImageUrlsList.size()));
                currentFake.mUserInfo = sFakeNamesList.get(i % (sFakeNamesList.size()));
                fakeViewerIdsMap.put(i, currentFake);
            }
            return fakeViewerIdsMap;
        }
    }

    /**
     * Seven placeholder avatar URLs used in rotation by FakeViewPresenceGenerator. Its modulo
     * indexing needs this list to be non-empty.
     */
    public static ArrayList<String> sFakeImageUrlsList = new ArrayList<String>(Arrays.asList(new String[]{
            "https://avatars.example/fake/1.jpg",
            "https://avatars.example/fake/2.jpg",
            "https://avatars.example/fake/3.jpg",
            "https://avatars.example/fake/4.jpg",
            "https://avatars.example/fake/5.jpg",
            "https://avatars.example/fake/6.jpg", "https://avatars.example/fake/7.jpg"}
    ));

    /**
     * Placeholder names, paired with the avatars by the same index.
     */
    public static ArrayList<String> sFakeNamesList = new ArrayList<String>(Arrays.asList(new String[]{"Alex Sample",
            "Blair Sample",
            "Casey Sample",
            "Drew Sample",
            "Emery Sample",
            "Frankie Sample",
            "Gray Sample"}
    ));


    /**
     * Accepts every change at once by returning true, so the framework stores newValue, and
     * onPreferenceDidChange runs 200 ms later. Exceptions thrown there are logged with the key, or
     * "NULL", instead of propagating.
     */
    public Preference.OnPreferenceChangeListener mOnPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(final Preference preference, final Object newValue) {
            ThreadUtil.runAfterDelay(200L, true, new Runnable() {
                @Override
                public void run() {
                    try {
                        onPreferenceDidChange(preference, newValue);
                    } catch (Exception e) {
                        final String key = preference == null ? "NULL" : preference.getKey();
                        LOGGER.warn("onPreferenceChange - exception thrown on value change for preference with key " + key + ":", e);
                    }
                }
            });
            return true;
        }
    };

    /**
     * Dispatches on the preference key. Each key in ON_PREF_CHANGE_PREF_KEYS has a branch here,
     * and any other key only logs a warning.
     */
    public void onPreferenceDidChange(final Preference preference, final Object newValue) throws Exception {
        String key = preference.getKey();

        if (TextUtils.equals(key, Pref.Test.SERVICE_TYPE.getKey())) {
            // Writes the bootstrap for the chosen index, then shows that server's name. newValue
            // is the decimal text stored by the list: for example, "5" selects SANDBOX and
            // mServers[5]. With INPUT, the file is written only when the input dialog is
            // confirmed.
            setupBootstrap(newValue.toString());
            String hintTxt = "Currently set to: " + mServers[Integer.parseInt(newValue.toString())];
            mServicePref.setSummary(hintTxt);
        } else if (TextUtils.equals(key, Pref.Test.USE_DIFFERENT_TAG_MANAGER.getKey())) {
            SplitTesting.getInstance().switchContainer((Integer) newValue);
        } else if (TextUtils.equals(key, Pref.Test.FORCE_UNSUPPORTED_VERSION_AFTER_LOGIN.getKey()) ||
                TextUtils.equals(key, Pref.Test.FORCE_UNSUPPORTED_VERSION_BEFORE_LOGIN.getKey())) {
            // Either unsupported-version flag forces the client-support status to be recomputed.
            UnsupportedClientChecker.forceRefreshStatus();
        } else if (TextUtils.equals(key, Pref.Test.PREMIUM_SKU_OVERRIDE.getKey())) {
            getAccount().billingUtil().updatePremiumSkuFromOverride();
        } else if (TextUtils.equals(key, Pref.Test.STORAGE_MIGRATION_SCENARIO.getKey())) {
            testStorageMigrationScenario(newValue);
        } else if (TextUtils.equals(key, Pref.Test.USE_FAKE_GOOGLE_BILLING.getKey())) {
            ToastUtils.showToast("Only available on dev builds");
        } else if (TextUtils.equals(key, Pref.Test.USE_STAGE_OEM_ENVIRONMENT.getKey())) {
            // Any change of environment clears all OEM engine state and shows a toast.
            OEMEngine.getInstance().wipeOEMEngineState();
            ToastUtils.showToast("OEM Engine state wiped because of environment change");
        } else if (TextUtils.equals(key, Pref.Test.ALLOW_INJECTING_COMM_ENGINE_MESSAGES.getKey())) {
            //Trigger reset of CommEngine to now be able to send test messages
            CommEngine.getInstance().shutdown();
            // The engine is shut down now and initialized again 500 ms later with this activity as
            // context, so it restarts under the new injection setting.
            ThreadUtil.runAfterDelay(500L, true, new Runnable() {
                @Override
                public void run() {
                    CommEngine.getInstance().initialize(TestPreferenceActivity.this);
                    ToastUtils.showToast("CommEngine initializing - please wait 5 seconds for initialization to complete.");
                }
            });
        } else if (Pref.Test.FORCE_DISABLE_GA_EVENTS.getKey().equals(key)) {
            ToastUtils.showToast("Killing app, please restart");
            // This flag takes effect only after a restart, so the process is killed one second
            // later.
            killProcessAfterOneSecond();
        } else if (ArraysUtil.contains(key, FONT_SIZE_ADJUSTMENT_PREF_KEYS)) {
            // Seek-bar values arrive as Integer. Only the title is refreshed here, because the
            // framework has already stored the value.
            final int value = (Integer) newValue;
            setTextScaleSeekBarPrefTitle(key, value);
        } else if (Global.prefs().test().getCollectShortOnboardingDelay().getKey().equals(key)) {
            // Only enabling the short onboarding delay starts a collect run right away; disabling
            // it does nothing here.
            if ((Boolean) newValue) {
                launchCollectJobAfterRemovingDelay();
            }
        } else if (Pref.Test.FORCE_ENABLE_WORKSPACES.getKey().equals(key)) {
            // Enabling workspaces schedules a backfill for business accounts. Disabling them
            // deletes all rows of both workspace tables for every account on the device.
            if ((Boolean) newValue) {
                scheduleABackfill();
                ToastUtils.showToast("Resyncing workspaces");
            } else {
                for (AppAccount appAccount : getAppAccountIterable()) {
                    DBUpdater.beginWith(appAccount).table("workspaces").delete();
                    DBUpdater.beginWith(appAccount).table("workspaces_to_notebook").delete();
                }
                ToastUtils.showToast("Deleted workspaces");
            }
        } else {
            LOGGER.warn("onPreferenceDidChange - unhandled key = " + key);
        }
    }

    /**
     * Starts collection without waiting. An eligible user, meaning no ineligibility reason, gets
     * an immediate job with no specific image URIs, and a BLOCKED user gets the unblock job run
     * now. Every other reason does nothing.
     */
    public static void launchCollectJobAfterRemovingDelay() {
        final UserNotEligibleReason userNotEligibleReason = Global.features().getCollectUserNotEligibleReason();
        if (userNotEligibleReason == null) {
            CollectManager.instance().scheduleCollectJob(CollectImagesJobType.IMMEDIATELY, Collections.emptyList());
        } else if (userNotEligibleReason == UserNotEligibleReason.BLOCKED) {
            UnblockCollectJob.Companion.runNow();
        }
    }

    /**
     * Every account on the device, consolidated as the account manager lists them.
     */
    public final Iterable<AppAccount> getAppAccountIterable() {
        return Global.accountManager().getAccounts();
    }

    /**
     * Schedules a business backfill only for accounts whose business id is above 0, using each
     * account's writable database. Other accounts are skipped.
     */
    public final void scheduleABackfill() throws IOException {
        for (AppAccount account : getAppAccountIterable()) {
            if (account.info().getBusinessId() > 0) {
                SyncClient.scheduleBusinessBackfill(account, account.getDatabaseHelper().getWritableDatabase());
            }
        }
    }

    /**
     * The one-second delay gives a toast shown just before a chance to appear before the process
     * is killed.
     */
    public final void killProcessAfterOneSecond() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Global.evernoteProcess().killProcess();
            }
        }, 1000L);
    }

    /**
     * Keys of the seek-bar font overrides. Membership decides which changes only retitle their
     * row.
     */
    public final String[] FONT_SIZE_ADJUSTMENT_PREF_KEYS = {
            Pref.Test.OVERRIDE_NOTE_TITLE_SIZE.getKey(),
            Pref.Test.OVERRIDE_NOTEBOOK_NAME_SIZE.getKey(),
            Pref.Test.OVERRIDE_SECTION_LABEL_SIZE.getKey(),
            Pref.Test.OVERRIDE_NOTEBOOK_TITLE_SIZE.getKey(),
            Pref.Test.OVERRIDE_NOTEBOOK_SUMMARY_SIZE.getKey(),
            Pref.Test.OVERRIDE_NOTE_SUMMARY_SIZE.getKey(),
            Pref.Test.OVERRIDE_NOTELIST_NOTE_TITLE_SIZE.getKey()
    };

    /**
     * Builds the row title from the key: underscores become spaces, every "override " is removed,
     * and the value plus MIN_OVERRIDE_FONT_SIZE is appended. A key such as
     * override_note_title_size with a stored 6 gets the title "note title size: 16", and a stored
     * 0 shows "default". The key's row must be on screen.
     */
    public final void setTextScaleSeekBarPrefTitle(String key, int value) {
        value += MIN_OVERRIDE_FONT_SIZE;
        findPreference(key).setTitle(key.replace("_", " ")
                .replace("override ", "")
                + ": "
                + (value == MIN_OVERRIDE_FONT_SIZE ? "default" : value));
    }

    /**
     * Keys whose rows get mOnPreferenceChangedListener in onCreate. A key added here needs a
     * matching branch in onPreferenceDidChange, or changing it only logs a warning.
     */
    public final String[] ON_PREF_CHANGE_PREF_KEYS = {
            Pref.Test.FORCE_UNSUPPORTED_VERSION_BEFORE_LOGIN.getKey(),
            Pref.Test.FORCE_UNSUPPORTED_VERSION_AFTER_LOGIN.getKey(),
            Pref.Test.SERVICE_TYPE.getKey(),
            Pref.Test.STORAGE_MIGRATION_SCENARIO.getKey(),
            Pref.Test.USE_STAGE_OEM_ENVIRONMENT.getKey(),
            Pref.Test.PREMIUM_SKU_OVERRIDE.getKey(),
            Pref.Test.ALLOW_INJECTING_COMM_ENGINE_MESSAGES.getKey(),
            Pref.Test.USE_FAKE_GOOGLE_BILLING.getKey(),
            Pref.Test.FORCE_DISABLE_GA_EVENTS.getKey(),
            Pref.Test.OVERRIDE_NOTE_TITLE_SIZE.getKey(),
            Pref.Test.OVERRIDE_NOTEBOOK_NAME_SIZE.getKey(),
            Pref.Test.OVERRIDE_SECTION_LABEL_SIZE.getKey(),
            Pref.Test.OVERRIDE_NOTEBOOK_TITLE_SIZE.getKey(),
            Pref.Test.OVERRIDE_NOTEBOOK_SUMMARY_SIZE.getKey(),
            Pref.Test.OVERRIDE_NOTE_SUMMARY_SIZE.getKey(),
            Pref.Test.OVERRIDE_NOTELIST_NOTE_TITLE_SIZE.getKey(),
            Pref.Test.FORCE_ENABLE_WORKSPACES.getKey(),
            Global.prefs().test().getCollectShortOnboardingDelay().getKey()
    };

    /**
     * Returns true at most once per arming of the flag: the first call after it is set clears it,
     * so only one note create or update is made to fail.
     */
    public static boolean shouldFailAfterNoteCreateUpdate() {
        boolean failOnce = sSimulateNetworkFailureAfterNoteCreateUpdate;
        if (failOnce) {
            sSimulateNetworkFailureAfterNoteCreateUpdate = false;
        }
        return failOnce;
    }

    /**
     * Handles every clickable key that mOnPreferenceClickListener does not match itself, and is
     * given this activity.
     */
    public final TestPreferenceActions mPreferenceActions = new TestPreferenceActions(this);

    /**
     * Runs inline actions for some keys and delegates the rest. It returns false for handled keys,
     * for a null preference and for an empty key.
     */
    public Preference.OnPreferenceClickListener mOnPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (null != preference && !TextUtils.isEmpty(preference.getKey())) {
                if (Pref.Test.CRASH_IMMEDIATELY.getKey().equals(preference.getKey())) {

                    // Finishing first sets the activity result; the process is then killed at
                    // once.
                    finish();
                    Global.evernoteProcess().killProcess();
                } else if ("override_arbitrary_pref".equals(preference.getKey())) {
                    // Opens the store-choice dialog, which then opens the override dialog.
                    // TEST_CARDS_NOTE_LIST opens the override dialog directly and keeps whichever
                    // store was chosen last.
                    showDialog(OVERRIDE_PREF_DLG_INIT);
                } else if (Pref.Test.TEST_CARDS_NOTE_LIST.getKey().equals(preference.getKey())) {
                    showDialog(OVERRIDE_PREF_DLG);
                } else if (Pref.Test.ALWAYS_LOADING.getKey().equals(preference.getKey())) {
                    ToastUtils.showToast("This feature is disabled, please restart");
                    killProcessAfterOneSecond();
                } else if ("TEST_GTM_REFRESH".equals(preference.getKey())) {
                    SplitTesting.getInstance().refresh();
                    ToastUtils.showToast("Test GTM container refresh initiated");
                } else if ("GTM_ALWAYS_RETURN_NULL".equals(preference.getKey())) {
                    ToastUtils.showToast("Will return null when GTM variable is requested.");
                } else if ("GTM_ALWAYS_RETURN_TRASH".equals(preference.getKey())) {
                    ToastUtils.showToast("Will return String.valueOf(gtm_var_name) when GTM variable is requested. Example: purchaseForm = purchaseForm");
                } else if ("evernote_banners_qa".equals(preference.getKey())) {
                    ToastUtils.showToast("Killing app, please restart");
                    killProcessAfterOneSecond();
                } else if ("revoke_token_button".equals(preference.getKey())) {
                    // A null message leads to the generic auth-error notification. The forced
                    // variant passes a revocation message worded like one from the server.
                    revokeToken(null);
                } else if ("revoke_token_button_forced".equals(preference.getKey())) {
                    revokeToken("You are no longer authorized to access this note store. Please authorize by downloading again.");
                } else if ("wipe_oem_engine_state".equals(preference.getKey())) {
                    OEMEngine.getInstance().wipeOEMEngineState();
                    ToastUtils.showToast("OEM Engine state cleared");
                } else if ("COLLECT_OPEN_GALLERY".equals(preference.getKey())) {
                    // Opens the gallery without asking for a result. The import variants below use
                    // request codes so the chosen images reach onActivityResult.
                    SystemUtils.startActivitySafely(TestPreferenceActivity.this, getImportPhotosIntent());
                } else if ("COLLECT_LAUNCH_JOB_NOW".equals(preference.getKey())) {
                    launchCollectJobAfterRemovingDelay();
                } else if ("COLLECT_IMPORT_PHOTOS".equals(preference.getKey())) {
                    final Intent importIntent = getImportPhotosIntent();
                    startActivityForResult(importIntent, REQUEST_SELECT_PICTURES);
                } else if ("COLLECT_IMPORT_PHOTOS_AND_BACKGROUND".equals(preference.getKey())) {
                    final Intent importIntent = getImportPhotosIntent();
                    startActivityForResult(importIntent, REQUEST_SELECT_PICTURES_AND_BACKGROUND);
                } else if (Pref.Test.SIMULATE_CHINA_DATA_LAUNCH.getKey().equals(preference.getKey())) {
                    launchCollectJobAfterRemovingDelay();
                } else if ("FORCE_FIRST_REMINDER_EXPERIMENT".equals(preference.getKey())) {
                    launchCollectJobAfterRemovingDelay();
                } else if ("FORCE_BUSINESS_BACKFILL".equals(preference.getKey())) {
                    try {
                        scheduleABackfill();
                        ToastUtils.showToast("Re-triggered adhoc backfill for workspaces");
                    } catch (IOException e) {
                        LOGGER.error(e);
                    }
                } else {
                    // Every other key runs its action in TestPreferenceActions.
                    return mPreferenceActions.onPreferenceClick(preference);
                }
                return false;
            } else {
                return false;
            }
        }
    };

    /**
     * Same as the five-argument form, with a toast that describes the change.
     */
    public static void setPref(SharedPreferences preferences, int type,
                                String prefKey, String prefValue) {
        setPref(preferences, type, prefKey, prefValue, true);
    }

    /**
     * type is the checked radio button id from the override dialog, and it decides both the parse
     * and the typed put. An unknown id writes nothing. Values are saved with commit, which writes
     * synchronously.
     */
    public static void setPref(SharedPreferences preferences, int type,
                                String prefKey, String prefValue, boolean toastOverride) {
        if (type == R.id.bool) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
            // store false.
            boolean val = Boolean.parseBoolean(prefValue);
            if (toastOverride) {
                if (preferences.contains(prefKey)) {
                    ToastUtils.showToast("Overriding existing value " +
                            preferences.getBoolean(prefKey, false) + " to " + val);
                } else {
                    ToastUtils.showToast("No existing value. Setting value to " + val);
                }
            }
            preferences.edit().putBoolean(prefKey, val).commit();
        } else if (type == R.id.longg) {
            // Non-numeric text for a long or an int throws NumberFormatException before anything
            // is written.
            long val = Long.parseLong(prefValue);
            if (toastOverride) {
                if (preferences.contains(prefKey)) {
                    ToastUtils.showToast("Overriding existing value " +
                            preferences.getLong(prefKey, -1) + " to " + val);
                } else {
                    ToastUtils.showToast("No existing value. Setting value to " + val);
                }
            }
            preferences.edit().putLong(prefKey, val).commit();
        } else if (type == R.id.integer) {
            int val = Integer.parseInt(prefValue);
            if (toastOverride) {
                if (preferences.contains(prefKey)) {
                    ToastUtils.showToast("Overriding existing value " +
                            preferences.getInt(prefKey, -1) + " to " + val);
                } else {
                    ToastUtils.showToast("No existing value. Setting value to " + val);
                }
            }
            preferences.edit().putInt(prefKey, val).commit();
        } else if (type == R.id.string) {
            if (toastOverride) {
                if (preferences.contains(prefKey)) {
                    ToastUtils.showToast("Overriding existing value " +
                            preferences.getString(prefKey, null) + " to " + prefValue);
                } else {
                    ToastUtils.showToast("No existing value. Setting value to " + prefValue);
                }
            }
            preferences.edit().putString(prefKey, prefValue).commit();
        }
    }

    /**
     * Parses the list value into an EvernoteServiceType and applies it to the current account and
     * this activity's bootstrap file.
     */
    public final void setupBootstrap(String serviceType) throws IOException {
        setupBootstrap(getAccount(), Integer.parseInt(serviceType), mBootstrapFile, this);
    }

    /**
     * Reads the existing file into builder, joining lines without separators, and deletes it. It
     * then writes the new JSON for any non-production choice, so PRODUCTION ends with no file.
     * Except for INPUT, a promo download for the account then starts on a new thread.
     */
    public static void setupBootstrap(final AppAccount account, final int evernoteServicePref, @NonNull final File bootstrapFile, final Context context) throws IOException {
        LOGGER.debug("setupBootstrap with " + evernoteServicePref);
        StringBuilder builder = new StringBuilder();
        if (bootstrapFile.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(bootstrapFile));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } catch (Exception ex) {
                LOGGER.error("unable to read file");
            } finally {
                try {
                    if (null != reader) {
                        reader.close();
                    }
                } catch (final Exception e) {
                }
            }
            // The delete runs even if reading failed, so the old settings are gone before the new
            // ones are written.
            if (!bootstrapFile.delete()) {
                LOGGER.warn("setupBootstrap() - failed to delete already existing bootstrap file");
            }
        }
        if (evernoteServicePref != EvernoteServiceType.PRODUCTION) {
            String newBootstrap = BOOTSTRAP_STAGE_MAIN;
            if (evernoteServicePref == EvernoteServiceType.COMMERCE) {
                newBootstrap = COMMERCE_BOOTSTRAP;
            } else if (evernoteServicePref == EvernoteServiceType.STAGE_DEV) {
                newBootstrap = BOOTSTRAP_STAGE_DEV;
            } else if (evernoteServicePref == EvernoteServiceType.SANDBOX) {
                newBootstrap = BOOTSTRAP_SANDBOX;
            } else if (evernoteServicePref == EvernoteServiceType.GNOME) {
                newBootstrap = BOOTSTRAP_GNOME;
            } else if (evernoteServicePref == EvernoteServiceType.STAGE1) {
                newBootstrap = BOOTSTRAP_STAGE1;
            } else if (evernoteServicePref == EvernoteServiceType.STAGE2) {
                newBootstrap = BOOTSTRAP_STAGE2;
            } else if (evernoteServicePref == EvernoteServiceType.STAGE3) {
                newBootstrap = BOOTSTRAP_STAGE3;
            } else if (evernoteServicePref == EvernoteServiceType.STAGE4) {
                newBootstrap = BOOTSTRAP_STAGE4;
            } else if (evernoteServicePref == EvernoteServiceType.STAGE5) {
                newBootstrap = BOOTSTRAP_STAGE5;
            } else if (evernoteServicePref == EvernoteServiceType.CUSTOM) {
                // CUSTOM writes only an intl entry, taken from SERVICE_BOOTSTRAP_URL. The
                // localhost interceptor reads its host and scheme from that same preference.
                newBootstrap = "{\n" +
                        "\"intl\":\"" + Pref.Test.SERVICE_BOOTSTRAP_URL.getValue() + "\"\n" +
                        "\n" +
                        "}";
            } else if (evernoteServicePref == EvernoteServiceType.INPUT) {
                // INPUT asks for one URL, prefilled with the "china" value of the previous file.
                // Empty or invalid old content leaves the field empty.
                final EditText edtInputService = new EditText(context);
                edtInputService.setHint("Please input your serviceUrl.");
                try {
                    if (!TextUtils.isEmpty(builder)) {
                        JSONObject jsonObject = new JSONObject(builder.toString());
                        edtInputService.setText(jsonObject.optString("china"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new AlertDialog.Builder(context)
                        .setTitle("Please input your serviceUrl.")
                        .setMessage("Default values is the last serviceUrl.")
                        .setCancelable(false)
                        .setView(edtInputService)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String url = edtInputService.getText().toString();
                                // The entered URL is used for both entries. An empty field still
                                // writes the file, with empty values.
                                String newBootstrap = "{\n" +
                                        "\"china\":\"" + url + "\",\n" +
                                        "\"intl\":\"" + url + "\"\n" +
                                        "\n" +
                                        "}";
                                ToastUtils.showToast(newBootstrap);
                                try {
                                    bootstrapFileOverwrite(evernoteServicePref, bootstrapFile, newBootstrap);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .show();
                // Returns before writing anything and before the promo download. The file is
                // written only from the OK click, after the old one has already been deleted.
                return;
            }
            bootstrapFileOverwrite(evernoteServicePref, bootstrapFile, newBootstrap);
        }
        // Also runs for PRODUCTION, after the file was deleted.
        new Thread() {
            @Override
            public void run() {
                new PromoUtil().downloadNewPromos(account, context, true);
            }
        }.start();
    }

    /**
     * On internal builds, records whether the localhost interceptor should be installed, which is
     * only for CUSTOM. When that flag flips, it drops cached HTTP clients and reloads the app's
     * client so the change takes effect. It then writes the JSON as the file's whole content.
     */
    public static void bootstrapFileOverwrite(int evernoteServicePref, @NonNull File bootstrapFile, String newBootstrap) throws IOException {
        if (Global.features().isInternalBuild()) {
            final Pref.TestBooleanPref localhost = Pref.Test.INSTALL_LOCALHOST_INTERCEPTOR;
            final boolean prevValue = localhost.getValue();
            final boolean installLocalhost = (evernoteServicePref == EvernoteServiceType.CUSTOM);
            localhost.setValue(installLocalhost);
            if (prevValue != installLocalhost) {
                // If the state of Pref.Test.INSTALL_LOCALHOST_INTERCEPTOR changed, recreate the
                // OkHttpClient and OkHttpClient builders so the localhost interceptor is not
                // accidentally included.
                EvernoteOkHttpClient.clearCachedClients();
                final Global global = Global.get();
                if (global instanceof AppGlobal) {
                    ((AppGlobal) global).reloadHttpClient();
                }
            }
        }
        // createNewFile returns false when the file already exists. That only logs a warning,
        // because the FileWriter below truncates the file and writes it anyway.
        if (!bootstrapFile.createNewFile()) {
            LOGGER.warn("setupBootstrap() - failed to create new bootstrap file");
        }
        FileWriter fw = new FileWriter(bootstrapFile.getAbsoluteFile());
        BufferedWriter bw = new BufferedWriter(fw);
        bw.write(newBootstrap);
        // Closing the BufferedWriter flushes it and also closes the FileWriter beneath it.
        bw.close();
    }

    @Override
    public void onStart() {
        super.onStart();
        // While the screen is visible, it registers under the name "TestPreferenceActivity" to
        // open choice screens in GnomeWebViewActivity. onStop removes the callback by that same
        // name, so the two strings must match.
        GnomeEngineCallbackInterface callbackInterface = new GnomeEngineCallbackInterface() {

            @Override
            public boolean showChoiceScreen(AppAccount account, final String taskId, String url) {
                startActivity(GnomeWebViewActivity.generateIntent(TestPreferenceActivity.this, account, taskId, url));
                return true;
            }
        };
        GnomeEngine.getInstance().addGnomeEngineCallbackInterface("TestPreferenceActivity", callbackInterface);


        // Connects only when a client has been assigned; onStop disconnects under the same check.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        GnomeEngine.getInstance().removeGnomeEngineCallbackInterface("TestPreferenceActivity");

        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; a logout-done broadcast finishes the
     * screen.
     */
    public BroadcastReceiver mLogoutBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.debug("mLogoutBroadcastReceiver/onReceive - called");
            finish(); // bail anytime after a logout request
        }

    };

    @Override
    public void finish() {
        // Every close reports RESULT_OK with an empty intent to the caller.
        setResult(RESULT_OK, new Intent());
        super.finish();
    }

    /**
     * Revokes the current long session on the server. The session, its client and its token are
     * fetched on the calling thread, and the network call and the steps after it run on a new
     * thread.
     */
    public void revokeToken(final String msg) {
        try {
            EvernoteSession mEvernoteSession = EvernoteService.getSession(getApplicationContext(), null);
            final UserStore.Client client = mEvernoteSession.getUserStoreClient();
            final String authToken = mEvernoteSession.getAuthenticationToken();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the session has no user store client or no token, the thread does
                        // nothing and shows no message.
                        if (client != null && authToken != null) {
                            client.revokeLongSession(authToken);
                            // After the server accepts, the local token is cleared and periodic
                            // sync is stopped. The user is then notified and RevokedAuthTokenJob
                            // is scheduled.
                            getAccount().info().clearAuthToken();
                            SyncHelper.cancelSyncAlarm(getApplicationContext());
                            // With no message, the generic auth-error notice is posted. Otherwise
                            // the message is saved as the account's auth failure text and shown in
                            // a server-revocation notice.
                            if (msg == null) {
                                NotificationUtil.notifyAuthError(getApplicationContext(), getAccount());
                            } else {
                                getAccount().info().setAuthFailureMsg(msg);
                                NotificationUtil.notifyAuthRevokedFromServer(getApplicationContext(), getAccount(),
                                        msg);
                            }
                            RevokedAuthTokenJob.setAlarm(getAccount());
                            // The success toast is skipped once the activity is finishing.
                            if (!isFinishing()) {
                                ToastUtils.showToast(getString(R.string.revoke_successful), Toast.LENGTH_LONG);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, including a token that was already revoked, is reported
                        // with one combined toast.
                        LOGGER.debug("revokeLongSession Exception::", e);
                        ToastUtils.showToast(getString(R.string.already_revoked_or_error), Toast.LENGTH_LONG);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fragment injection is not allowed.
     */
    @Override
    public boolean isValidFragment(String fragmentName) {
        // Rejects every fragment name, so no fragment can be loaded into this activity by name.
        return false;
    }

    /**
     * Set by the store-choice dialog: 0 targets the default preferences, 1 the account's
     * preferences.
     */
    public int mOverridePrefDlgPrefChoice = 0; // 0 - default, 1 - account

    @Override
    public Dialog onCreateDialog(int id) {
        // INIT lists the two stores, with default preselected.
        if (id == OVERRIDE_PREF_DLG_INIT) {
            return new ENAlertDialogBuilder(this).setTitle("Select Preference")
                    .setSingleChoiceItems(new String[]{"default", "accountInfo"}, 0, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mOverridePrefDlgPrefChoice = which;
                            // The dialog is removed rather than only dismissed, so it is rebuilt
                            // with default preselected the next time it is shown.
                            removeDialog(OVERRIDE_PREF_DLG_INIT);
                            showDialog(OVERRIDE_PREF_DLG);
                        }
                    }).create();
        } else if (id == OVERRIDE_PREF_DLG) {
            // The form comes from test_override_pref_dlg. Its radio ids bool, longg, integer and
            // string are the type codes setPref understands.
            LayoutInflater inflater = getLayoutInflater();
            View form = inflater.inflate(R.layout.test_override_pref_dlg, null);
            final EditText name = (EditText) form.findViewById(R.id.preference_name);
            final EditText value = (EditText) form.findViewById(R.id.preference_value);
            final RadioGroup group = (RadioGroup) form.findViewById(R.id.radio_group);

            return new ENAlertDialogBuilder(this).setTitle("Enter Preference name:")
                    .setView(form).setPositiveButton("Set Preference", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String prefName = name.getText().toString();
                            String prefVal = value.getText().toString();
                            int radioSelection = group.getCheckedRadioButtonId();
                            // Name, value and a checked type are all required. Otherwise nothing
                            // is written and only a toast is shown.
                            if (!TextUtils.isEmpty(prefName) && !TextUtils.isEmpty(prefVal)
                                    && radioSelection != -1) {
                                SharedPreferences preferences =
                                        mOverridePrefDlgPrefChoice == 0 ?
                                                Preferences.getDefaultPreferences() :
                                                getAccount().info().getPrefs();

                                // remove the listener so we don't override ourselves
                                if (sListener != null) {
                                    // Only one override is pinned at a time. The previous guard is
                                    // unregistered from this store before the write, so it does
                                    // not react to the new value.
                                    preferences.unregisterOnSharedPreferenceChangeListener(sListener);
                                }
                                setPref(preferences,
                                        radioSelection,
                                        prefName,
                                        prefVal);
                                final int checkedId = radioSelection;
                                // The new guard watches prefName in this store. Whenever the
                                // stored value, read with the chosen type, no longer matches
                                // prefVal as text, it writes prefVal back. Example for an integer
                                // override of "5": a later write of 3 reads 3, and "3" differs
                                // from "5", so 5 is written again. That write fires the guard once
                                // more, which reads 5 and stops.
                                preferences.registerOnSharedPreferenceChangeListener(
                                        sListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                                            @Override
                                            public void onSharedPreferenceChanged(SharedPreferences modpref,
                                                                                  String modifiedKey) {
                                                if (modifiedKey.equals(prefName)) {
                                                    // if this preference was overriden back to some value
                                                    Object overriddenValue = null;
                                                    switch (checkedId) {
                                                        case R.id.bool:
                                                            overriddenValue = modpref.getBoolean(prefName, false);
                                                            break;
                                                        case R.id.integer:
                                                            overriddenValue = modpref.getInt(prefName, -1);
                                                            break;
                                                        case R.id.longg:
                                                            overriddenValue = modpref.getLong(prefName, -1L);
                                                            break;
                                                        case R.id.string:
                                                            overriddenValue = modpref.getString(prefName, null);
                                                            break;
                                                    }
                                                    // The comparison is textual, so prefVal matches only
                                                    // when it is written exactly as String.valueOf
                                                    // prints the stored value.
                                                    if (prefVal.equals(String.valueOf(overriddenValue))) {
                                                        // new value set is the desired override value, do nothing
                                                        return;
                                                    } else {
                                                        // INSTEAD set it back to the original override value
                                                        ToastUtils.showToast(
                                                                prefName + "changed to " + overriddenValue +
                                                                        ". Changing back to overridden value " + prefVal);
                                                        // toastOverride is false, so only the change-back
                                                        // toast above is shown.
                                                        setPref(preferences,
                                                                checkedId,
                                                                prefName,
                                                                prefVal,
                                                                false);
                                                    }
                                                }
                                            }
                                        });
                                // Removing the dialog forces an empty form the next time it opens.
                                removeDialog(OVERRIDE_PREF_DLG);
                            } else {
                                ToastUtils.showToast("Please fill in all values");
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            removeDialog(OVERRIDE_PREF_DLG);
                        }
                    }).create();
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search view filters rows on every change, and only a submitted query is saved.
        getMenuInflater().inflate(R.menu.test_pref_menu, menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                LOGGER.debug("onQueryTextChange(): " + newText);
                filterPreferences(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                LOGGER.debug("onQueryTextSubmit(): " + query);
                filterPreferences(query);
                // The saved query is restored the next time the menu is created.
                Pref.Test.TEST_PREF_SEARCH.setValue(query);
                return false;
            }
        });
        // Expands the field, restores the last saved query without submitting it, then removes
        // focus from the field.
        searchView.setIconified(false);
        searchView.setQuery(Pref.Test.TEST_PREF_SEARCH.getValue(), false);
        searchView.clearFocus();
        ImageView closeButton = (ImageView) searchView.findViewById(com.radaee.R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.vd_close);
        // Clears the text by submitting an empty query and saves "" as the stored query. Hiding
        // the keyboard is posted so it runs on a later pass of the view's message queue.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setQuery("", true);
                Pref.Test.TEST_PREF_SEARCH.setValue("");
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        SystemService.inputMethodManager(TestPreferenceActivity.this)
                                .hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    }
                });
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home/up closes the screen through finish, so the result is set.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        // The search item is consumed here, because its action view handles the input.
        if (itemId == R.id.search) {
            LOGGER.debug("search");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pushes a test message only when CommEngine allows injecting test messages; on success the
     * screen closes.
     */
    public final void injectCommEngineMessage(CommEnginePlacement placement, String messageName, String messageBody) {
        if (!CommEngine.allowedToInjectTestMessages()) {
            ToastUtils.showToast("Not allowed to inject test messages. Please check the test option!");
            return;
        }
        CommEngine.getInstance().createAndPushTestMessage(placement, messageName, messageBody, this);
        finish();
    }

    //*******************************************************************************************
    // ACTIVITY METHODS
    //*******************************************************************************************

    ////////////////////////////////////////////////////////////////////
    // LIFECYCLE

    public final void unregisterListeners() {
        // Pairs with registerListeners from onCreate, since the receiver must be registered before
        // it can be unregistered.
        unregisterReceiver(mLogoutBroadcastReceiver);
    }

    public final void registerListeners() {
        // A logout-done broadcast with this action closes the screen while it exists.
        IntentFilter logoutDoneFilter = new IntentFilter("com.obnevio.everconnection.action.LOGOUT_DONE.V2");
        registerReceiver(mLogoutBroadcastReceiver, logoutDoneFilter);
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        unregisterListeners();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sync_interval listener is active only between onResume and onPause.
        Preferences.getPreferences(this).registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
    }

    @Override
    public void onPause() {
        Preferences.getPreferences(this).unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
        super.onPause();
    }

    ////////////////////////////////////////////////////////////////////
    // HELPERS

    public SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // A changed sync_interval reschedules the sync alarm.
            if ("sync_interval".equals(key)) {
                SyncHelper.setSyncAlarm(TestPreferenceActivity.this);
            }
        }
    };

    /**
     * Parses the list value as an int, using 0 for null or non-numeric text, and does nothing when
     * it equals the current scenario. Otherwise a new thread waits 200 ms and stores the scenario.
     * Unless the activity is finishing, it then prompts on the UI thread for the step that
     * scenario needs.
     */
    public final void testStorageMigrationScenario(Object newValue) {
        int scenario = 0;
        try {
            scenario = Integer.valueOf((String) newValue);
        } catch (Exception e) {
        }
        final int oldVal = StorageMigrationJob.getCurrentTestScenario();
        if (scenario != oldVal) {
            final int newVal = scenario;
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                    StorageMigrationJob.updateTestScenario(newVal);
                    if (isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Signed in and choosing scenario 1 asks the user to log out, and the
                            // dialog's buttons only close it.
                            if (getAccount().isValid()) {
                                if (newVal == 1) {
                                    AlertDialog dialog = new AlertDialog.Builder(TestPreferenceActivity.this)
                                            .setTitle("Logout request")
                                            .setMessage("Setting this scenario requires user to logout.\n" +
                                                    " Please goto Settings/Account Info/Log out.")
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {

                                                }
                                            }).create();
                                    dialog.show();
                                }
                            } else if (oldVal == 1) {
                                // Signed out and leaving scenario 1 asks for a force stop, but
                                // only when the data path is internal; OK moves the task to the
                                // back. If the data path lookup fails, nothing is shown.
                                try {
                                    if (Global.file().isEvernoteDataPathInternal()) {
                                        AlertDialog dialog = new AlertDialog.Builder(TestPreferenceActivity.this)
                                                .setTitle("Force to stop app request")
                                                .setMessage("Setting this scenario requires app to be restarted.\n" +
                                                        " Please goto Google Settings/App Management and click to" +
                                                        " \"Force to Stop\" button.")
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        TestPreferenceActivity.this.moveTaskToBack(true);
                                                    }
                                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {

                                                    }
                                                }).create();
                                        dialog.show();
                                    }
                                } catch (FileNotFoundException e) {

                                }
                            }
                        }
                    });
                }
            }.start();
        }
    }

    @NonNull
    public final Intent getImportPhotosIntent() {
        // Requests images through GET_CONTENT. Multiple selection is enabled only when
        // isJellyBeanMR2OrGreater is true.
        Intent openGalleryIntent = new Intent();
        openGalleryIntent.setType("image/*");
        if (SystemUtils.isJellyBeanMR2OrGreater()) {
            openGalleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        openGalleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        return openGalleryIntent;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The result code is checked only for NEW_NOTE_REQUEST; the other requests go ahead
        // whatever the result.
        switch (requestCode) {
            case NEW_NOTE_REQUEST:
                LOGGER.debug("onActivityResult()::NEW_NOTE_REQUEST::resultCode=" + resultCode);
                if (resultCode == RESULT_OK) {
                    ToastUtils.showToast("Note created::Guid=" + data.getStringExtra("note_guid"), Toast.LENGTH_LONG);
                }
                break;
            case REQUEST_GOOGLE_TOKEN:
                // Dissociation calls the server, so it runs on its own thread, and success and
                // failure are reported by toasts.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            EvernoteService.getSession(getAccount()).dissociateOpenIdFromUser(GoogleIdUtil.getInstance().getOpenIdCredential(data));
                            ToastUtils.showToast("Successfully dissociated the user");
                        } catch (Exception e) {
                            ToastUtils.showToast("Failed to dissociate");
                        }
                    }
                }).start();
                break;

            case REQUEST_SELECT_PICTURES_AND_BACKGROUND:
            case REQUEST_SELECT_PICTURES:
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Collects the single picked URI and every ClipData item. Each is first
                        // copied to a local temp file, and the original URI is kept when the copy
                        // returns null.
                        final List<Uri> imageUris = new ArrayList<>();
                        if (data != null) {
                            final Uri uri = data.getData();
                            final Uri localUri = copyUriToLocalFile(uri);
                            if (localUri != null) {
                                imageUris.add(localUri);
                            } else {
                                if (uri != null) {
                                    imageUris.add(uri);
                                }
                            }

                            final ClipData clipData = data.getClipData();
                            if (clipData != null) {
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    final Uri itemUri = clipData.getItemAt(i).getUri();
                                    final Uri localItemUri = copyUriToLocalFile(itemUri);
                                    if (localItemUri != null) {
                                        imageUris.add(localItemUri);
                                    } else {
                                        if (itemUri != null) {
                                            imageUris.add(itemUri);
                                        }
                                    }
                                }
                            }
                        }
                        // No data, or no usable URI, schedules nothing.
                        if (imageUris.isEmpty()) {
                            ToastUtils.showToast("Nothing to process");
                        } else {
                            CollectManager.instance().scheduleCollectJob(CollectImagesJobType.IMMEDIATELY, imageUris);
                            ToastUtils.showToast("Processing " + imageUris.size() + " images");
                        }
                    }
                };
                // The background variant moves the app to the background first and schedules the
                // job 3 seconds later on the main handler. The plain variant runs it immediately
                // on this thread.
                if (requestCode == REQUEST_SELECT_PICTURES_AND_BACKGROUND) {
                    SystemUtils.backgroundApp(this);
                    mHandler.postDelayed(runnable, 3000);
                } else {
                    runnable.run();
                }
                break;
        }
    }

    /**
     * Copies the content to a file in temp share directory 0, named by FileUtils.getFileName, and
     * returns a file URI for it. Any exception is logged and gives null, so callers fall back to
     * the original URI.
     */
    public final Uri copyUriToLocalFile(Uri uri) {
        try {
            final String tempFilePath = Global.file().getTempSharePath(0, true);
            final File tempFile = new File(tempFilePath, FileUtils.getFileName(this, uri));
            FileUtils.copyUriToFile(this, uri, tempFile);
            final Uri localFile = Uri.fromFile(tempFile);
            LOGGER.debug("copied file to " + uri + " -> " + localFile + " with local file " + tempFile.getAbsolutePath());
            return localFile;
        } catch (Exception e) {
            LOGGER.error("error copying file", e);
        }
        return null;
    }

    /**
     * Snapshots the whole preference tree before filtering removes any rows, walking it
     * depth-first from the screen with an explicit stack. Each group maps to its children in their
     * original order, and each child maps to its group, so filterPreferences can restore removed
     * rows and categories.
     */
    public final void buildPreferenceParentTree() {
        mPreferences = new LinkedHashMap<PreferenceGroup, List<Preference>>();
        mPrefToParentMap = new LinkedHashMap<Preference, PreferenceGroup>();

        Stack treePath = new Stack();
        treePath.add(getPreferenceScreen());

        while (!treePath.isEmpty()) {
            // A group is always popped after the group holding it, so in mPreferences every nested
            // group comes after its parent.
            PreferenceGroup toAdd = (PreferenceGroup) treePath.pop();

            int numPrefs = toAdd.getPreferenceCount();
            List<Preference> children = new ArrayList<Preference>();
            for (int i = 0; i < numPrefs; ++i) {
                Preference pref = toAdd.getPreference(i);
                children.add(pref);
                if (pref instanceof PreferenceGroup) {
                    treePath.push(pref);
                }
                mPrefToParentMap.put(pref, toAdd);
            }
            mPreferences.put(toAdd, children);
        }
    }

    ////////////////////////////////////////////////////////////////////
    // HELPERS

    public final void filterPreferences(String query) {
        try {
            // Rebuilds the snapshot if it was never built.
            if (mPreferences == null) {
                LOGGER.error("filterPreferences(): is null");
                buildPreferenceParentTree();
            }
            // Reversing the insertion order handles each nested group before its parent, so when
            // the parent is reached the nested group is already shown or removed and the parent's
            // row count is final. For screen, then category, then rows, the category is filtered
            // first and, if left empty, taken off the screen.
            ArrayList<PreferenceGroup> toTraverse = new ArrayList<PreferenceGroup>(mPreferences.keySet());
            Collections.reverse(toTraverse);
            for (PreferenceGroup item : toTraverse) {
                boolean isQueryInCategory = false;
                // A match in the group's own title keeps all of its rows; containsIgnoreCase
                // returns -1 when there is no match.
                if (StringUtils.containsIgnoreCase(item.getTitle() != null ? item.getTitle().toString() : null, query) != -1) {
                    isQueryInCategory = true;
                }
                List<Preference> children = mPreferences.get(item);
                for (Preference childPref : children) {
                    //If it's a category, it's going to be removed by default and
                    //doesn't have a summary or a key to be filtered
                    if (childPref instanceof PreferenceGroup) {
                        continue;
                    }
                    String prefTitle = childPref.getTitle() != null ? childPref.getTitle().toString() : null;
                    String prefSummary = childPref.getSummary() != null ? childPref.getSummary().toString() : null;
                    // An empty query shows every row. Otherwise a row stays when its title or its
                    // summary contains the query, ignoring case.
                    boolean addPref = TextUtils.isEmpty(query) || StringUtils.containsIgnoreCase(prefTitle, query) != -1 ||
                            StringUtils.containsIgnoreCase(prefSummary, query) != -1 || isQueryInCategory;
                    if (addPref) {
                        // Rows are added or removed on every pass, so rows hidden by an earlier
                        // query come back.
                        item.addPreference(childPref);
                    } else {
                        item.removePreference(childPref);
                    }
                }
                // The root screen is never removed. Any other group is removed from its parent
                // when it has no rows left and added back otherwise. Errors here are logged with
                // the group's title and summary, and the loop moves on.
                if (item != getPreferenceScreen()) {
                    try {
                        if (item.getPreferenceCount() == 0) {
                            PreferenceGroup parent = mPrefToParentMap.get(item);
                            parent.removePreference(item);
                        } else {
                            PreferenceGroup parent = mPrefToParentMap.get(item);
                            parent.addPreference(item);
                        }
                    } catch (Exception e) {
                        LOGGER.error("filterPreferences(): " + item.getTitle() + " *** " + item.getSummary());
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("filterPreferences(): exception encountered", e);
        }
    }

}
