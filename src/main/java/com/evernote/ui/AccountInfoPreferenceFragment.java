package com.evernote.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.View;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.constants.ServiceURLs;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.engine.gnome.GnomeWebViewActivity;
import com.evernote.location.LocationUtil;
import com.evernote.ui.expungeuser.activity.VerifyAccountActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.landing.AuthenticationUtil;
import com.evernote.ui.landing.WechatQrcodeActivity;
import com.evernote.ui.password.SetPasswordDialogFragment;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment;
import com.evernote.ui.tiers.HighestServiceLevelProxy;
import com.evernote.util.ActionTracker;
import com.evernote.util.BillingCycleEndHelper;
import com.evernote.util.Global;
import com.evernote.util.MemoryStatus;
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.wxapi.WechatBindingStatusListener;
import com.obnevio.everconnection.wxapi.WechatCommonActivity;
import com.obnevio.everconnection.wxapi.WechatLoginBasicUI;
import com.obnevio.everconnection.wxapi.WechatLoginPresenter;
import com.obnevio.everconnection.wxapi.WechatOperationCommonListener;
import com.obnevio.everconnection.wxapi.WechatUtil;
import com.obnevio.login.LoginUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AccountInfoPreferenceFragment extends EvernotePreferenceFragment {
    /**
     * Config key read in refreshExpungeUserEntranceVisibility; its value is a comma-separated list
     * of channels, or the word all, for which the delete-account entry stays visible.
     */
    public static final String SHOW_DELETE_ACCOUNT_ENTRY = "show_delete_account_entry";

    /**
     * Serves both as the logger name and as a source tag passed to the toast, PIN lock and SSO
     * calls.
     */
    public static final String GA_NAME = "AccountInfoPreferenceFragment";

    public static final String ACCOUNT_INFO_CATEGORY_KEY = "accountInfoCategory";

    public static final String EXPUNGE_USER_CATEGORY_KEY = "expungeUserCategory";

    /**
     * Boolean intent extra; when true, onCreate skips its background refresh of user and premium
     * info.
     */
    public static final String EXTRA_SKIP_USER_REFRESH = "SKIP_USER_REFRESH";

    /**
     * Plural formatter looked up from the component registry in onCreate; used for the days-left
     * and points summaries.
     */
    public Plurr mPlurr;

    public static final Logger LOGGER = Logger.getLogger(GA_NAME);

    public Preference mUpgradePreference;

    /**
     * Its summary starts as a loading text and is replaced once initCountry has built the list.
     */
    public ListPreference mUserCountry;
    /**
     * Parallel arrays filled by initCountry: index i of both describes the same country, and the
     * picker's entries and values are set from them.
     */
    public String[] mCountryNames, mCountryCodes;
    /**
     * mStartCountry is the country known when the list loaded and mEndCountry is the latest
     * accepted pick; onStop saves only when they differ ignoring case.
     */
    public String mStartCountry, mEndCountry;

    public EvernotePreference mPinSettings;

    public Context mApplicationContext;

    /**
     * Set in both onStop and onDestroy; the country loader's main-thread callback does nothing
     * once it is set.
     */
    public boolean mExited;

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper; the
     * shared-preference listener uses it to run fillAccountInfo there.
     */
    public Handler mHandler = new Handler();

    /**
     * Response codes compared against the code field of the bind result in bindAccountWithWechat.
     */
    public static final int USER_ALREADY_BINDED = 423;
    public static final int BIND_SUCCESS = 200;
    public WechatBindingReceiver mWechatReceiver;
    /**
     * Set right after registration in onCreate and cleared in onDestroy, so the receiver is
     * unregistered only once.
     */
    public boolean receiverRegistered;
    /**
     * Set when a bind is started from the WeChat entry and cleared when the bind call finishes;
     * controlWechatVisible skips the status request while it is set.
     */
    public boolean isDoingWechatBinding;
    /**
     * Holds the entries that removeAccountInfoCategoryItem hides; if the layout has no such
     * category it is null and every removal does nothing.
     */
    public PreferenceCategory accountInfoCategory;

    //删除账号入口在所有渠道显示时使用的配置值
    public static final String ALL_CHANNEL_SHOW_ENTRY_KEY = "all";
    /**
     * Removed as a whole from the screen by removeExpungeUserCategory when the channel config does
     * not enable account deletion.
     */
    public PreferenceCategory expungeUserCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered before the account check below, so even when the screen
        // finishes early, receiverRegistered is already true and onDestroy unregisters it.
        mWechatReceiver = new WechatBindingReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obnevio.everconnection.action.ACTION_AFTER_GET_WECHAT_CODE");
        // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mWechatReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mWechatReceiver,intentFilter);
        }
        receiverRegistered = true;

        // Preferences must be inflated before any findPreference call in this method, which is why
        // both category fields are looked up right after.
        addPreferencesFromResource(R.xml.accountinfo_preferences);
        accountInfoCategory = (PreferenceCategory)findPreference(ACCOUNT_INFO_CATEGORY_KEY);
        expungeUserCategory = (PreferenceCategory) findPreference(EXPUNGE_USER_CATEGORY_KEY);
        final Intent intent = mActivity.getIntent();
        mApplicationContext = mActivity.getApplicationContext();
        mPlurr =  Components.INSTANCE.find(mApplicationContext,
                PlurrComponent.class).plurr();

        mUserCountry = (ListPreference) findPreference("CountryUserConfirmed");
        mUserCountry.setSummary(R.string.loading);
        WechatUtil.initWXAPI();


        // With no valid account the activity closes with no transition animation and none of the
        // entries below are wired.
        if (!getAccount().isValid()) {
            AuthenticationUtil.showActiveAccountNotFoundToastIfEligible(GA_NAME);
            mActivity.finish();
            mActivity.overridePendingTransition(0, 0);
            return;
        }

        // The refresh runs only on a fresh start, not when the fragment is restored from saved
        // state, and only if the caller did not set EXTRA_SKIP_USER_REFRESH.
        if (savedInstanceState == null) {
            boolean skipUserRefresh = intent.getBooleanExtra(EXTRA_SKIP_USER_REFRESH, false);
            if (!skipUserRefresh) {
                // Runs on a plain background thread because it calls the sync service; any failure
                // is only logged and the screen keeps its cached data.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            SyncService.refreshUserAndPremiumInfo(EvernoteService.getSession(mApplicationContext, getAccount().info()));
                        } catch (Exception ex) {
                            LOGGER.error("failed to write preferences from user: ", ex);
                        }
                    }
                }.start();
            }
        }

        // The option that controls the action bar through the menu key is removed on devices
        // without a hardware menu key.
        final Preference hardwareMenuKeyPreference = findPreference("OPTION_MENU_CONTROL_ACTION_BAR");
        if (!Global.features().haveHardwareMenuKey(mActivity)) {
            removeAccountInfoCategoryItem(hardwareMenuKeyPreference);
        }

        final Preference setPasswordPref = findPreference("SET_PASSWORD");
        // The set-password entry stays only for one-click accounts and opens the set-password
        // flow; onStart repeats the removal check each time the screen starts.
        if (!getAccount().info().isOneClickAccount()) {
            removeAccountInfoCategoryItem(setPasswordPref);
        } else {
            setPasswordPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SetPasswordDialogFragment.startSetPasswordActivity(mActivity);
                    return true;
                }
            });
        }

        // Logout
        Preference logoutPreference = findPreference("Logout");
        logoutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Logout is not done here; it is delegated to the hosting activity's managed
                // dialog with id 901.
                mActivity.showDialog(901);
                return true;
            }
        });

        mPinSettings = (EvernotePreference) findPreference("PIN_SETTING");
        mUpgradePreference = findPreference("Upgrade");
        // Upgrade shares mOnPreferenceClickListener with the ServiceLevel entry; that listener
        // decides what to open by switching on the preference key.
        mUpgradePreference.setOnPreferenceClickListener(mOnPreferenceClickListener);

        // Gives the upgrade entry its default summary before fillAccountInfo sets the
        // account-specific text in onResume.
        refreshUpdatePreferenceSummaryText();

        findPreference("MANAGE_DEVICES_SETTING").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        startActivity(GnomeWebViewActivity.generateIntentForManagingDevices(mActivity, getAccount()));
                        return true;
                    }
                });

        // initCountry relies on mUserCountry having been found above; the WeChat and
        // delete-account setups each look up their own entries.
        initCountry();

        controlWechatVisible();
        initExpungeUserEntrance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the exit so a country load still running does not touch the preferences
        // afterwards.
        mExited = true;
        if(receiverRegistered){
            mActivity.unregisterReceiver(mWechatReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * 控制微信绑定状态的显示时机
     */
    public void controlWechatVisible() {
        // The China-profile flag is read from the account manager's current account rather than
        // from getAccount().
        final Preference wechat = findPreference("Wechat");
        // Non-China profiles lose the entry entirely; China profiles first show the not-bound text
        // as a default, which the status reply replaces when it arrives.
        if(!Global.accountManager().getAccount().info().isChinaProfile()) {
            removeAccountInfoCategoryItem(wechat);
        }else {
            wechat.setTitle(R.string.wechat_bind_status_title);
            wechat.setSummary(R.string.wechat_bind_status_summary_no);
            if(!isDoingWechatBinding){
                refreshAccountBindingStatus();
            }
        }
    }

    /**
     * 更新账户绑定微信的状态
     */
    public void refreshAccountBindingStatus(){
        String authToken = getAccount().info().getAuthToken();
        try {
            // The status request runs on the io scheduler and its result is delivered on the main
            // thread, where the entry is looked up again; errors are only printed, leaving the
            // default not-bound summary, and the outer catch covers failures while building the
            // request.
            WechatLoginPresenter.getAccountBindingStatus(authToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject jsonObject) throws Exception {
                            final Preference wechat = findPreference("Wechat");
                            updateWechatBindingStatusUI(jsonObject, wechat);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更新微信绑定状态提示
     * @param jsonObject
     * @param wechat
     */
    public final void updateWechatBindingStatusUI(JSONObject jsonObject, Preference wechat) {
        // Only a response code of 200 counts as bound; any other code, including a missing one for
        // which optInt gives 0, counts as not bound.
        final boolean isBind = jsonObject.optInt("code") == 200;
        // The entry is removed for non-China profiles, so nothing is updated unless it is still on
        // the screen.
        if(getPreferenceScreen().findPreference("Wechat") != null){
            if(isBind){//已绑定
                JSONObject content = jsonObject.optJSONObject("content");
                String summaryContent = "";
                // Building the text needs an attached fragment; when detached, the bound summary
                // is set to an empty string.
                boolean result = isAdded() && getActivity()!=null;
                if(result){
                    // With a nickname the summary is the nickname, two spaces and the bound text,
                    // e.g. nickname N gives "N  " followed by the bound text; without one only the
                    // bound text is shown.
                    if (content != null && content.has("nickname")) {
                        String wechatName = content.optString("nickname");
                        summaryContent = wechatName + "  " + mActivity.getString(R.string.wechat_bind_status_summary_yes);
                    } else {
                        summaryContent = getString(R.string.wechat_bind_status_summary_yes);
                    }
                }
                wechat.setSummary(summaryContent);
            }else{
                wechat.setSummary(R.string.wechat_bind_status_summary_no);
            }
            // Activity dialog 8 is removed whenever a status reply is applied, whether bound or
            // not.
            mActivity.removeDialog(8);
            // The click listener is replaced on each update, so the isBind value it captures
            // always matches the latest reply.
            wechat.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    //首先检查网络连接
                    if(isNetworkUnreachable()){return false;}
                    mActivity.showProgress();
                    // Unbinding is delegated to activity dialog 9; the progress shown above is
                    // left for that flow to clear.
                    if(isBind){//已绑定，想要取消绑定
                        mActivity.showDialog(9);
                        GATracker.trackEvent("account_login", "click_wechat_disconnect", "setting_page");
                    }else {//未绑定，想要绑定
                        // The flag stays set until bindAccountWithWechat finishes; the code the
                        // SDK returns arrives later through WechatBindingReceiver.
                        isDoingWechatBinding = true;
                        WechatLoginPresenter presenter = new WechatLoginPresenter(null);
                        presenter.startInvokeWechatSDK(new WechatLoginBasicUI() {
                            @Override
                            public WechatCommonActivity getTheActivity() {
                                return mActivity;
                            }

                            @Override
                            public void startQrcodeActivityForResult(final String url) {
                                // Opens WechatQrcodeActivity with the given url and false as its
                                // flag.
                                WechatQrcodeActivity.startInstance(mActivity, url, false);
                            }

                            @Override
                            public void showQrcodeError() {
                                // Clears the progress shown on click before showing dialog 12.
                                mActivity.hideProgress();
                                mActivity.showDialog(12);
                            }
                        });
                        GATracker.trackEvent("account_login", "click_wechat_connect", "setting_page");
                    }
                    // Returns false in both branches, so the click is never reported as consumed.
                    return false;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so refresh-time changes are not handled while
        // the screen is paused.
        getAccount().info().unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView("/accountSettings");
        GATracker.trackEvent("account_login", "enter_my_account", "");

        // Null account info ends the screen before any entry is touched.
        if (getAccount().info() == null) {
            mActivity.finish();
            return;
        }

        // The PIN entry switches between manage and set wording depending on whether PIN lock is
        // currently enabled.
        if (PinLockHelper.isEnabled(GA_NAME + "/onResume", true)) {
            mPinSettings.setTitle(R.string.manage_pinlock_title);
            mPinSettings.setSummary(R.string.change_pinlock_summary);
        } else {
            mPinSettings.setTitle(R.string.set_pinlock_title);
            mPinSettings.setSummary(R.string.set_pinlock_summary);
        }

        // Registered before refreshForServiceLevel, so a refresh finishing during the re-render
        // still triggers another fillAccountInfo.
        getAccount().info().registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
        // Re-renders every account entry on each resume so changes made on other screens show up.
        refreshForServiceLevel();
        // Re-checked on each resume because visibility depends on a config value that can change.
        refreshExpungeUserEntranceVisibility();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The set-password entry may already be gone, so the lookup is null-checked before
        // removing it again.
        if (!getAccount().info().isOneClickAccount()) {
            Preference setPasswordPref = findPreference("SET_PASSWORD");
            if (setPasswordPref != null) {
                removeAccountInfoCategoryItem(setPasswordPref);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Persist the country only if the user changed it
        if (mStartCountry != null && mEndCountry != null && !mStartCountry.equalsIgnoreCase(mEndCountry)) {
            LocationUtil.setUserCountry(mActivity, mEndCountry);
        }
        // Also set in onDestroy; setting it here stops the pending country UI update once the
        // screen is no longer visible.
        mExited = true;
    }

    /**
     * Only the last user refresh time key triggers a re-render, and the work is posted through
     * mHandler so fillAccountInfo runs on the handler's thread rather than on the thread that
     * wrote the preference.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("last_user_refresh_time".equals(key)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fillAccountInfo();
                    }
                });
            }
        }
    };

    /**
     * Rebuilds every account-specific entry from getAccount().info() and can run many times;
     * entries removed on an earlier run are found as null later, which the blocks below check.
     */
    public void fillAccountInfo() {

        Resources resources = mActivity.getResources();

        ServiceLevel serviceLevel = getAccount().info().getServiceLevel();
        // Basic accounts get an enabled upgrade entry; a pending billing transaction or
        // subscription swaps in the incomplete-billing title and summary and disables the entry,
        // while other levels go to handleNonBasicUser.
        if (serviceLevel == ServiceLevel.BASIC) {
            mUpgradePreference.setEnabled(true);
            if (getAccount().billingUtil().isTransactionInProgress(mActivity) ||
                    getAccount().info().isSubscriptionPending()) {
                LOGGER.info("fillAccountInfo: billing pending");
                mUpgradePreference.setSummary(R.string.billing_incomplete_msg);
                mUpgradePreference.setTitle(R.string.billing_incomplete_title);
                EvernotePreferenceActivity.disablePreference(mUpgradePreference);
            } else {
                refreshUpdatePreferenceSummaryText();
                mUpgradePreference.setTitle(R.string.pref_status_non_premium_title);
            }
        } else {
            handleNonBasicUser(serviceLevel);
        }

        // A missing email is replaced by the localized unknown text; the same text is compared
        // further down to decide whether to start a sync.
        String notSet = resources.getString(R.string.unknown);
        String userEmail = getAccount().info().getUserEmail();
        if (TextUtils.isEmpty(userEmail)) {
            userEmail = notSet;
        }

        // Shared by the Account and BusinessAccount rows. The newer profile screen opens only when
        // the profile manager flag and the discovery_homepage_visible config, which defaults to
        // false, are both on; otherwise ProfileActivity opens.
        Preference.OnPreferenceClickListener profileClickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Class c;
                if (CommonUserInfoManager.isNewProfilePageEnable() && ConfigurationManager.getInstance()
                        .getConfig("discovery_homepage_visible", Boolean.FALSE).booleanValue()) {
                     c = NewProfileActivity.class;
                }else {
                    c = ProfileActivity.class;
                }
                Intent intent = new Intent(mActivity, c);
                // The account is put on the intent so the profile screen opens for this same
                // account.
                Global.accountManager().putAccount(intent, getAccount());
                startActivity(intent);
                return true;
            }
        };

        EvernotePreference ePreference = (EvernotePreference) findPreference("Account");
        if (ePreference != null) {
            ePreference.setTitle(getAccount().info().getName());
            // The email line appears only when a name is set and an email is available; otherwise
            // the summary is hidden and the smaller title size is used.
            if (getAccount().info().isNameSet() && getAccount().info().isUserEmailAvailable()) {
                ePreference.setSummaryVisibility(View.VISIBLE);
                ePreference.setTitleTextSize(mActivity.getResources().getDimensionPixelSize(R.dimen.pref_account_info_title_size));
                ePreference.setSummary(userEmail);
            } else {
                ePreference.setSummaryVisibility(View.GONE);
                ePreference.setTitleTextSize(mActivity.getResources().getDimensionPixelSize(R.dimen.pref_account_info_title_size_smaller));
            }
            ePreference.setOnPreferenceClickListener(profileClickListener);
        }

        ePreference = (EvernotePreference) findPreference("BusinessAccount");
        if (ePreference != null) {
            // Legacy business users with business access get a row titled with their name; its
            // summary is the business name, followed by " · " and the business email (falling back
            // to the personal email) when the name is set. Example: business name B with no
            // business email gives "B · " plus the user email.
            if (getAccount().info().isUserLegacyBusinessAccount() && getAccount().info().canAccessBusiness()) {
                String businessEmail = getAccount().info().getBusinessUserEmail();
                if (TextUtils.isEmpty(businessEmail)) {
                    businessEmail = userEmail;
                }
                String businessName = getAccount().info().getBusinessName();
                String businessNameAndEmail = businessName;
                if (getAccount().info().isNameSet()) {
                    businessNameAndEmail += " \u00b7 " + businessEmail;
                }

                ePreference.setTitle(getAccount().info().getName());
                ePreference.setSummary(businessNameAndEmail);
                ePreference.setOnPreferenceClickListener(profileClickListener);
            } else {
                removeAccountInfoCategoryItem(ePreference);
            }
        }

        // When the email is unknown a sync is started, tagged with this class name as its reason.
        if (userEmail.equals(notSet)) {
            SyncService.startSync(mActivity, new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP),
                    "email unknown," + getClass().getName());
        }

        boolean isPremium = getAccount().info().isUserPremium();
        Preference servicePreference = findPreference("ServiceLevel");

        if (servicePreference != null) {
            // Premium users see a features row whose summary includes the premium upload limit;
            // for other users the row is removed.
            if (isPremium) {
                servicePreference.setTitle(R.string.pref_premium_features_title);
                String servicePreferenceSummary = getString(R.string.pref_premium_features_summary,
                        Preferences.CachedPreference.getAccountUploadLimitAsString(ServiceLevel.PREMIUM));
                servicePreference.setSummary(servicePreferenceSummary);
                servicePreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
            } else {
                removeAccountInfoCategoryItem(servicePreference);
            }
        }

        Preference evernoteEmailPreference = findPreference("EvernoteEmail");
        String evernoteAddress = getAccount().info().getUserEvernoteEmail();
        if (TextUtils.isEmpty(evernoteAddress)) {
            evernoteAddress = notSet;
        }
        // A known address enables the row and shows the address; an unknown one shows the unknown
        // text in a disabled row.
        if (!evernoteAddress.equals(notSet)) {
            evernoteEmailPreference.setEnabled(true);
            evernoteEmailPreference.setSummary(evernoteAddress);
        } else {
            EvernotePreferenceActivity.disablePreference(evernoteEmailPreference);
            evernoteEmailPreference.setSummary(evernoteAddress);
        }

        Preference usagePreference = findPreference("Usage");
        if (usagePreference != null) {
            // Business-only accounts have no usage row. In business context the business uploaded
            // size is used, while the cap comes from getUploadLimit in both cases.
            if (getAccount().info().isUserBusinessOnlyAccount()) {
                removeAccountInfoCategoryItem(usagePreference);
            } else {
                long uploadRemaining;
                long monthlyUploadCap;
                long monthlyUploadUsage;
                if (getAccount().isBusinessContext()) {
                    monthlyUploadUsage = getAccount().info().getBusinessUploadedSize();
                    monthlyUploadCap = getAccount().info().getUploadLimit();
                } else {
                    monthlyUploadUsage = getAccount().info().getUploadedSize();
                    monthlyUploadCap = getAccount().info().getUploadLimit();
                }

                // The used percentage is truncated to an integer, and a zero cap gives 0 percent
                // instead of dividing by zero. Example: cap 60 MB and 15 MB used give 45 MB
                // remaining, 25 percent used, shown as 75%.
                uploadRemaining = monthlyUploadCap - monthlyUploadUsage;
                int usedPctOverall = monthlyUploadCap == 0 ? 0
                        : (int) (monthlyUploadUsage * 100 / monthlyUploadCap);

                String summary = resources.getString(R.string.pref_usage_summary,
                        MemoryStatus.formatSizePrecise(uploadRemaining),
                        (100 - usedPctOverall) + "%");

                final int daysLeft = BillingCycleEndHelper.getDaysLeftInCycle(getAccount().info().getAccount());
                final String monthlyQuotaSize = MemoryStatus.formatSizePrecise(monthlyUploadCap);
                final String uploadTime;
                // With zero days left the text names the reset date with the quota size; otherwise
                // the plural days string gets QUOTA and N, e.g. N = 3 for three days left.
                if (daysLeft == 0) {
                    final String nextMonthDate = BillingCycleEndHelper.getCycleEndDateString(mActivity, getAccount().info());
                    uploadTime = String.format(mActivity.getResources().getString(R.string.upload_reset_time), monthlyQuotaSize, nextMonthDate);
                } else {
                    uploadTime = mPlurr.format(R.string.plural_days,
                            "QUOTA", monthlyQuotaSize, "N", Integer.toString(daysLeft));
                }
                // The reset or days-left text is joined to the remaining-size text with a single
                // space.
                summary += ' ' + uploadTime;
                usagePreference.setSummary(summary);
            }
        }

        Preference boundMobilePreference = findPreference("Mobile");
        final String webUiUrl = getAccount().info().getWebUiUrl();
        // The row is kept only when the web UI URL starts with http; its summary is the bound
        // number plus a modify hint, or an add hint when no number is set, and a click opens the
        // bind-mobile web flow.
        if (getPreferenceScreen().findPreference("Mobile") != null) {
            if (!TextUtils.isEmpty(webUiUrl) && webUiUrl.startsWith("http")) {
                boundMobilePreference.setTitle(R.string.mobile_bind_item_title);
                String userMobileNumber = getAccount().info().getUserMobile();
                if (TextUtils.isEmpty(userMobileNumber)) {
                    boundMobilePreference.setSummary(R.string.mobile_bind_add);
                } else {
                    boundMobilePreference.setSummary(userMobileNumber + "   " + getString(R.string.mobile_bind_modify));
                }
                boundMobilePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        LoginUtils.startBindMobileWebActivity(getActivity(), "account_preference_page");
                        return true;
                    }
                });
            } else {
                removeAccountInfoCategoryItem(boundMobilePreference);
            }
        }

        Preference pointsPreference = findPreference("Points");
        if (pointsPreference != null) {
            long points = getAccount().info().getAvailablePoints();
            // Only a positive points balance keeps the row; its click opens the points page built
            // from the account's service URL.
            if (points > 0) {
                pointsPreference.setEnabled(true);
                String ptsAvailable = mPlurr.format(R.string.plural_points_available, "N", Long.toString(points));
                pointsPreference.setSummary(ptsAvailable);

                pointsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        String url = ServiceURLs.getPointsUrl(getAccount().info().getServiceUrl());
                        Intent intent = WebActivity.createWebActivityIntent(mActivity, Uri.parse(url));
                        mActivity.startActivity(intent);
                        return true;
                    }
                });
            } else {
                removeAccountInfoCategoryItem(pointsPreference);
            }
        }
    }

    /**
     * Returns true if the preference was removed from the account info category.
     */
    public final boolean removeAccountInfoCategoryItem(Preference preference) {
        // Removes only from the account info category, so entries placed elsewhere on the screen
        // are unaffected; false also means the entry was not in the category.
        if (accountInfoCategory != null) {
            return accountInfoCategory.removePreference(preference);
        }
        return false;
    }

    /**
     * Null-checked because fillAccountInfo and onCreate may call it before or without the upgrade
     * entry being found.
     */
    public final void refreshUpdatePreferenceSummaryText() {
        if (mUpgradePreference == null) {
            LOGGER.warn("refreshUpdatePreferenceSummaryText - mUpgradePreference is null; aborting");
            return;
        }
        mUpgradePreference.setSummary(R.string.pref_status_non_premium_summary_gnome);
    }

    /**
     * Accounts with business access lose the upgrade entry. Otherwise a title is chosen from
     * region, service level and subscription state, then a summary string id is chosen, with -1
     * meaning none, in which case the entry is removed.
     */
    public final void handleNonBasicUser(ServiceLevel servicelevel) {
        if (mUpgradePreference == null) {
            LOGGER.warn("handleNonBasicUser - mUpgradePreference is null; aborting");
            return;
        }

        if (getAccount().info().canAccessBusiness()) {
            removeAccountInfoCategoryItem(mUpgradePreference);
            return;
        }

        final boolean chinaProfile = getAccount().info().isChinaProfile();
        if (chinaProfile) {
            if (ServiceLevel.PRO.equals(servicelevel)) {
                mUpgradePreference.setTitle(R.string.extend_pro_title);
            } else {
                mUpgradePreference.setTitle(R.string.upgrade_account);
            }
        } else {
            // Only non-China profiles look at the recurring-subscription state to choose between
            // subscription and extend titles.
            final boolean isSubscription = getAccount().billingUtil().isUserRecurringSubscription(mActivity);
            if (ServiceLevel.PRO.equals(servicelevel)) {
                mUpgradePreference.setTitle(isSubscription ? R.string.subscription_pro_title : R.string.extend_pro_title);
            } else if (ServiceLevel.PREMIUM.equals(servicelevel)) {
                mUpgradePreference.setTitle(isSubscription ? R.string.subscription_premium_title : R.string.extend_premium_title);
                mUpgradePreference.setTitle(R.string.extend_pro_title);
            } else {
                mUpgradePreference.setTitle(isSubscription ? R.string.subscription_plus_title : R.string.extend_plus_title);
                mUpgradePreference.setTitle(R.string.upgrade_account);
            }
        }

        // enabled is only used for China profiles; other profiles enable the row whenever the
        // account is not recurring.
        boolean enabled = false;
        String expirationDate = null;
        int summary = -1;
        // Priority of the summary: a billing transaction in progress first, then group membership
        // (the sponsor text if the user also owns the group), then the paid-until date.
        if (getAccount().billingUtil().isTransactionInProgress(mActivity)) {
            summary = R.string.premium_extend_processing;
        } else if (getAccount().info().isGroupAccountMember()) {
            summary = R.string.premium_extend_group_member;
            if (getAccount().info().isGroupAccountOwner()) {
                summary = R.string.premium_extend_group_sponsor;
            }
        } else {
            // A zero paid-until date leaves summary at -1, which removes the entry below.
            long paidUntil = getAccount().info().getNextPaymentDue();
            if (paidUntil != 0L) {
                expirationDate = DateFormat.getLongDateFormat(mActivity).format(new Date(paidUntil));

                // Extendable accounts get the normal expiry text, switched to the renews text when
                // recurring, or to -1 for auto-incentive, which removes the entry; only this path
                // sets enabled.
                if (getAccount().info().canExtendSubscription()) {
                    enabled = true;
                    summary = R.string.premium_extend_normal_expires;
                    if (getAccount().info().isSubscriptionRecurring()) {
                        summary = R.string.premium_extend_renews;
                    } else if (getAccount().info().getIsAutoIncentive()) {
                        summary = -1;
                    }
                } else {
                    // PayPal and Amazon recurring texts take no date, so expirationDate is cleared
                    // to skip the date formatting below.
                    if (getAccount().info().isPaypalRecurring()) {
                        summary = R.string.premium_extend_recurring_paypal;
                        expirationDate = null;
                    } else if (getAccount().info().isAmazonRecurring()) {
                        summary = R.string.premium_extend_recurring_amazon;
                        expirationDate = null;
                    } else if (getAccount().info().isSubscriptionRecurring()) {
                        summary = R.string.recurring_premium_extend_normal_expires;
                    } else {
                        summary = R.string.premium_extend_normal_expires;
                    }
                }
            }
        }

        if (summary != -1) {
            // Example: a non-China account that is not recurring gets an enabled row even when
            // canExtendSubscription is false.
            mUpgradePreference.setEnabled(chinaProfile ? enabled : !getAccount().info().isRecurring());
            String desc = null;
            // The sponsor text is formatted with the marketing URL; the group branch leaves
            // expirationDate null, so no second format is applied to it.
            if (summary == R.string.premium_extend_group_sponsor) {
                desc = String.format(getString(R.string.premium_extend_group_sponsor), getAccount().info().getMarketingUrl());
            } else {
                desc = getString(summary);
            }

            // The long-format date is inserted into the chosen text, e.g. a recurring extendable
            // account gets the renews text with its next payment date.
            if (expirationDate != null) {
                desc = String.format(desc, expirationDate);
            }
            mUpgradePreference.setSummary(desc);
        } else {
            LOGGER.debug("handleNonBasicUser - no strings applied so removing upgrade preference");
            removeAccountInfoCategoryItem(mUpgradePreference);
        }
    }

    /**
     * ServiceLevel opens the tier carousel at PREMIUM, using the newer carousel for China
     * profiles; Upgrade logs the entry point and opens the tier screen HighestServiceLevelProxy
     * picks for the user's region. Exceptions while starting them are logged and the click still
     * counts as handled.
     */
    public Preference.OnPreferenceClickListener mOnPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()) {
                case "ServiceLevel":
                    try {
                        if (Global.accountManager().getAccount().info().isChinaProfile()) {
                            startActivity(NewTierCarouselActivity.generateIntent(getAccount(), mActivity, true, ServiceLevel.PREMIUM, "pro_settings_account"));
                        } else {
                            startActivity(TierCarouselActivity.generateIntent(getAccount(), mActivity, true, ServiceLevel.PREMIUM, "perm_settings_account"));
                        }
                    } catch (Exception e) {
                        LOGGER.error("onPreferenceClick throw exception " + e.getMessage());
                    }
                    return true;
                case "Upgrade":
                    try {
                        ActionTracker.logEntryPoint(Evernote.getEvernoteApplicationContext(), "accountSettingsPremium", "action.tracker.upgrade_to_premium");
                        GATracker.trackEvent("settings", "account", "go_pro", 0L);
                        startActivity(HighestServiceLevelProxy.getTierActivityIntentByUserRegion(getAccount(), mActivity, null,
                                getAccount().info().isChinaProfile() ? "pro_settings_account" : "perm_settings_account"));
                    } catch (Exception e) {
                        LOGGER.error("onPreferenceClick throw exception " + e.getMessage());
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * The SSO click listener is set before updateAccounts runs, and updateAccounts removes the
     * same row when SSO is not needed.
     */
    public void refreshForServiceLevel() {
        mPinSettings.disableUpsellBadge();

        if (getAccount().info().isBusinessSSONeeded()) {
            Preference libraryPref = findPreference("BusinessSSO");
            if (libraryPref != null) {
                libraryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        GATracker.trackEvent("internal_android_click", "EvernotePreferenceActivity", "BusinessLibrary", 0L);
                        // Checked again at click time, so a row whose need has since ended opens
                        // nothing.
                        if (getAccount().info().isBusinessSSONeeded()) {
                            Intent intent = new Intent(mActivity, SSOLegacyWebActivity.class);
                            intent.putExtra("SOURCE_KEY", GA_NAME);
                            mActivity.startActivity(intent);
                        }
                        return true;
                    }
                });
            }
        }

        // The PIN entry opens SecurityPreferenceFragment; this is reapplied on every resume
        // together with the account data.
        mPinSettings.setFragment(SecurityPreferenceFragment.class.getName());
        fillAccountInfo();
        updateAccounts();

    }

    /**
     * Uses the same BusinessSSO key as refreshForServiceLevel and removes the row whenever SSO is
     * not needed.
     */
    public final void updateAccounts() {
        Preference cookChampPref = findPreference("BusinessSSO");
        if (cookChampPref != null && !getAccount().info().isBusinessSSONeeded()) {
            removeAccountInfoCategoryItem(cookChampPref);
        }
    }


    /**
     * Runs on a new thread. The change listener is set first; the country list and best-known
     * country are then loaded and applied on the main thread.
     */
    public final void initCountry() {
        (new Thread() {
            @Override
            public void run() {
                LOGGER.info("Loading user country pref");
                // Update the country pref
                mUserCountry.setOnPreferenceChangeListener(
                        new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference key, Object newValue) {
                                GATracker.trackEvent("settings", "account", "change_country",
                                        0L);
                                // A pick is accepted only once the picker has more than one entry
                                // value and the new value is among them; an accepted pick updates
                                // the summary and mEndCountry, which onStop saves.
                                if (mUserCountry.getEntryValues().length > 1) {
                                    String value = (String) newValue;
                                    int index = mUserCountry.findIndexOfValue(value);
                                    if (index < 0) {
                                        return false;
                                    }
                                    mUserCountry.setSummary(mCountryNames[index]);
                                    mEndCountry = value;
                                    return true;
                                }
                                return false;
                            }
                        });

                try {
                    // Builds the parallel name and code arrays in list order while looking for the
                    // code equal, ignoring case, to the best known country.
                    List<Pair<String, String>> countries = LocationUtil.getAllCountries();
                    mCountryNames = new String[countries.size()];
                    mCountryCodes = new String[countries.size()];
                    String countryCode = LocationUtil.getBestKnownCountry(mActivity);
                    // Start and end are set to the same code so onStop saves nothing unless the
                    // user picks another country.
                    mStartCountry = countryCode;
                    mEndCountry = countryCode;
                    int index = -1;
                    int i = 0;
                    for (Pair<String, String> country : countries) {
                        mCountryNames[i] = country.first;
                        mCountryCodes[i] = country.second;
                        // No break, so if several codes match the last one wins; with no match
                        // index stays -1 and the summary falls back to the dialog title text.
                        if (country.second.equalsIgnoreCase(countryCode)) {
                            LOGGER.debug("current country: " + country.first + " - " + country.second +
                                    " - " + i);
                            index = i;
                        }
                        i++;
                    }
                    final int index2 = index;

                    // The UI update is posted to the main thread and skipped once the screen has
                    // exited; any exception during loading is ignored and leaves the loading
                    // summary in place.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skip if the fragment has already exited
                            if (mExited) {
                                return;
                            }

                            mUserCountry.setEntries(mCountryNames);
                            mUserCountry.setEntryValues(mCountryCodes);
                            if (index2 >= 0) {
                                mUserCountry.setSummary(
                                        mCountryNames[index2]);
                                mUserCountry.setValue(mCountryCodes[index2]);
                            } else {
                                mUserCountry.setSummary(
                                        getString(R.string.country_dialog_title));
                            }
                            // An already open picker dialog is dismissed because it was built from
                            // the entries present before this update.
                            Dialog dialog = mUserCountry.getDialog();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });


                    LOGGER.info("Done loading user country pref");
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    /**
     * Each click tracks an event and checks the network. Non-China profiles and business users get
     * dialog 14 with a type-specific message in msDialogMessage, and only other China-profile
     * users go on to VerifyAccountActivity; the click is always consumed.
     */
    public final void initExpungeUserEntrance() {

        Preference textPreference = findPreference("expungeUser");
        textPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                GATracker.trackEvent("delete_account","delete_account_entr_click", " ");

                if (isNetworkUnreachable()) {
                    return true;
                }

                if (!getAccount().info().isChinaProfile()) {
                    mActivity.msDialogMessage = mActivity.getString(R.string.expunge_user_evernote_type);
                    mActivity.showDialog(14);

                } else if (getAccount().info().isUserBusiness()) {
                    mActivity.msDialogMessage = mActivity.getString(R.string.expunge_user_business_type);
                    mActivity.showDialog(14);
                } else {
                    mActivity.startActivity(VerifyAccountActivity.getIntent(mActivity));
                }
                return true;
            }
        });

    }
    /**
     * An empty config hides the delete-account category; otherwise a show event is tracked on
     * every resume where the entry stays visible.
     */
    public final void refreshExpungeUserEntranceVisibility() {
        String configValue = ConfigurationManager.getInstance().getConfig(SHOW_DELETE_ACCOUNT_ENTRY, "");
        if (TextUtils.isEmpty(configValue)) {
            removeExpungeUserCategory();
        } else {
            // Parts are not trimmed, so "a,all" shows the entry everywhere while "a, all" matches
            // only channel a, because " all" is not equal to all; empty parts are skipped.
            String[] valueArray = configValue.split(",");
            if (valueArray == null || valueArray.length ==0) {
                removeExpungeUserCategory();
            } else {
                //配置value 不为空，讲value取出遍历，过滤all 和 configured channel
                //只有遍历的时候出现all 或者 channel匹配才显示入口
                boolean matchChannel = false;
                for (String channel : valueArray) {
                    // Matching ignores case, so "ALL" or a channel name in any case enables the
                    // entry.
                    if (!TextUtils.isEmpty(channel) && (channel.equalsIgnoreCase(ALL_CHANNEL_SHOW_ENTRY_KEY) || channel.equalsIgnoreCase(Evernote.channel))) {
                        matchChannel = true;
                        break;
                    }
                }
                if (matchChannel) {
                    GATracker.trackEvent("delete_account","delete_account_entr_show", " ");
                } else {
                    removeExpungeUserCategory();
                }
            }
        }
    }

    /**
     * Removes the category from the screen root; it can run on each resume where the config
     * disables the entry.
     */
    public final void removeExpungeUserCategory() {
        getPreferenceScreen().removePreference(expungeUserCategory);

    }

    /**
     * Shows dialog 13 with the unreachable message before returning true, so callers only need to
     * stop their own flow.
     */
    public final boolean isNetworkUnreachable() {
        if (Utils.isNetworkUnreachable(mActivity)) {
            mActivity.msDialogMessage = mActivity.getString(R.string.network_is_unreachable);
            mActivity.showDialog(13);
            return true;
        }
        return false;
    }

    /**
     * Receives the code broadcast that follows the SDK call and hands it to a presenter for
     * verification; the listener result shows dialog 10, binds the current account, or shows
     * dialog 12.
     */
    public class WechatBindingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The code is read from the WECHAT_CODE extra and passed as is to
            // beginVerifyWechatCode.
            String code = intent.getStringExtra("WECHAT_CODE");
            final WechatLoginPresenter presenter = new WechatLoginPresenter(null);
            presenter.beginVerifyWechatCode(new WechatBindingStatusListener() {
                @Override
                public Context getContext() {
                    return mActivity;
                }

                @Override
                public void onWechatAuthorized(JSONObject jsonObject) {
                    mActivity.showDialog(10);
                    mActivity.hideProgress();
                    GATracker.trackEvent("account_login", "show_wechat_login_dialog", "wechat_used");
                }

                @Override
                public void onWechatNotBinded() {
                    bindAccountWithWechat(presenter);
                }

                @Override
                public void onWechatBindStatusGetError(String errMsg) {
                    mActivity.showDialog(12);
                    mActivity.hideProgress();
                }
            }, code);
        }
    }

    //授权登录成功，但是未绑定账户的情况下，与当前账户绑定
    public void bindAccountWithWechat(WechatLoginPresenter presenter){
        final String evernoteAuthToken = getAccount().info().getAuthToken();
        mActivity.showProgress();
        presenter.bindAccountWithWechat(evernoteAuthToken, new WechatOperationCommonListener(){
            @Override
            public void onOperationFinished(JSONObject content) {
                isDoingWechatBinding = false;
                mActivity.hideProgress();
                int code = content.optInt("code");
                if(code == BIND_SUCCESS){
                    GATracker.trackEvent("account_login","success_wechat_connect","setting_page");
                }else if(code == USER_ALREADY_BINDED){
                    mActivity.showDialog(11);
                }
                // The status is fetched again for every result, so the row reflects the server
                // state whether or not the bind succeeded.
                refreshAccountBindingStatus();
            }
        });
    }

}
