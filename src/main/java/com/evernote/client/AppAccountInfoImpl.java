/*
 * Keeps one signed-in account's settings and server-supplied state in six per-user
 * SharedPreferences files and exposes them as typed getters and setters. Most values live in the
 * main file, which is wrapped in AppAccountSharedPreferences. Sync status, shared sync data,
 * upsell marks, entity counts and home-screen UI choices each have their own file, named from the
 * user id. Many setters write into one long-lived editor, and those values reach the file only
 * when a commit flag is true or persist() is called, so several edits can be flushed by one
 * apply(). The object listens to all six files and passes each change on to its own subscribers,
 * and clean() wipes the files, database and user folder.
 */
package com.evernote.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.account.AccountKt;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.data.QueryBuilder;
import com.evernote.android.encryption.Base64;
import com.evernote.billing.InternalSKUs;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.BusinessUserRole;
import com.evernote.edam.type.PremiumOrderStatus;
import com.evernote.edam.type.PrivilegeLevel;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.edam.type.User;
import com.evernote.edam.type.UserAttributes;
import com.evernote.edam.type.UserLoginChannel;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.market.featurette.Featurette;
import com.evernote.messages.EvernoteGCM;
import com.evernote.provider.ProviderUtils;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.SyncStatus;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ArraysUtil;
import com.evernote.util.CookieUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.TimeUtils;
import com.obnevio.everconnection.R;

import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the change listener on all six preference files, so outside code can subscribe once
 * through registerOnSharedPreferenceChangeListener instead of to each file separately.
 */
public class AppAccountInfoImpl extends AppAccountInfo implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final Logger LOGGER = Logger.getLogger("AppAccountInfoImpl");

    /**
     * Key in the main file that records which layout the files follow; the constructor compares it
     * with VERSION.
     */
    public static final String PREF_VERSION = "PrefVersion";

    /**
     * When the stored PrefVersion differs from this value, the constructor runs upgradePrefs(),
     * which moves keys out of the main file. Raising it makes every existing account migrate again
     * the next time it is constructed.
     */
    public static final int VERSION = 1;

    /**
     * Fallback returned by getCardscanUrl() when no bootstrap value is stored.
     */
    public static final String DEFAULT_CARDSCAN_URL = "https://cscan.notes.example/cardagain";

    /**
     * Fallback for getMarketingUrl(), used both when the key is absent and when it holds an empty
     * string.
     */
    public static final String DEFAULT_MARKETING_URL = "https://notes.example";

    /**
     * Business id that isUserBusinessId() is asked about by isEvernoteEmployee().
     */
    public static final int EVERNOTE_BUSINESS_ID = 4;

    /**
     * Kept for later use; the constructor opens every preference file from its parameter before
     * this field is assigned.
     */
    public final Context mContext;

    /**
     * Main per-user file, wrapped in AppAccountSharedPreferences with the io scheduler; most keys
     * in this class live here.
     */
    public SharedPreferences mPrefs;
    /**
     * Single editor created once in the constructor and shared by most setters. Its edits are
     * invisible to reads of mPrefs until persist() applies it, and any setter that applies or
     * commits it also writes whatever other callers left pending.
     */
    public SharedPreferences.Editor mPrefEdit;
    /**
     * File for the sync status fields read by getSyncStatus() and written by setSyncStatus().
     */
    public SharedPreferences mSyncStatePrefs;
    /**
     * File for data shared by sync code: the uploaded byte counter and the search-indexed flag.
     */
    public SharedPreferences mCommonSyncPrefs;
    /**
     * File for upsell and desktop-promotion marks and the list of dismissed reminder banners.
     */
    public SharedPreferences mUpsellPrefs;
    /**
     * File for cached entity counts; -1 is the "never recorded" default throughout.
     */
    public SharedPreferences mCountPrefs;
    /**
     * File for home-screen item toggles and collapsed notebook stacks.
     */
    public SharedPreferences mUISettingsPrefs;
    /**
     * Separate editor for the sync-state file, flushed only by persistSyncState().
     */
    public SharedPreferences.Editor mSyncStatePrefEdit;

    //syncstatus info
    public SyncStatus mSyncStatus;
    /**
     * In-memory only: these values are never written to a preference file and are lost with this
     * object, but getProperties() and toString() include them.
     */
    public HashMap<String, String> mExtendedProperties = new HashMap<>();

    /**
     * Outside subscribers, guarded by synchronizing on the set itself; the set keeps each listener
     * at most once and holds it strongly until it is unregistered.
     */
    public final Set<SharedPreferences.OnSharedPreferenceChangeListener> mPrefListeners = new HashSet<>();
    /**
     * Held only in memory; setIsSearchIndexingInProgress changes it and then notifies subscribers
     * by hand.
     */
    public boolean mSearchIndexInProgress;
    /**
     * Cache for getUsername(); null means not yet read, so a stored null name is looked up again
     * on every call.
     */
    public String mUsername;

    /**
     * Opens the per-user files, migrates an older layout, makes sure a login date exists, and only
     * then registers for change callbacks. mUserId is set by super(userId) and names the files.
     */
    public AppAccountInfoImpl(Context context, int userId) {
        super(userId);
        LOGGER.debug("creating new AccountInfo()::userId:" + userId);
        // Rejects zero and negative ids before any file is opened, since every file name embeds
        // the id.
        if (userId <= 0) {
            throw new IllegalArgumentException("user id cannot be 0");
        }

        // The main file is named by getPrefName(mUserId), while the other five use getFileName;
        // for example, user 42's sync file is named 42_sync_state.pref.
        mPrefs = new AppAccountSharedPreferences(this, context.getSharedPreferences(getPrefName(mUserId), Context.MODE_PRIVATE), Schedulers.io());
        // The editor kept for the object's whole life; see mPrefEdit.
        mPrefEdit = mPrefs.edit();
        mSyncStatePrefs = context.getSharedPreferences(getFileName("sync_state"), Context.MODE_PRIVATE);
        mSyncStatePrefEdit = mSyncStatePrefs.edit();
        mCommonSyncPrefs = context.getSharedPreferences(getFileName("common_sync"), Context.MODE_PRIVATE);
        mUpsellPrefs = context.getSharedPreferences(getFileName("upsell"), Context.MODE_PRIVATE);
        mCountPrefs = context.getSharedPreferences(getFileName("counts"), Context.MODE_PRIVATE);
        mUISettingsPrefs = context.getSharedPreferences(getFileName("ui_settings"), Context.MODE_PRIVATE);


        mContext = context;

        // initialize new preferences from old
        if (mPrefs.getInt(PREF_VERSION, 0) != VERSION) {
            // A missing version reads as 0, so a new file or an old-layout file is upgraded;
            // upgradePrefs() stamps VERSION, so later constructions skip this.
            upgradePrefs();
        }

        // For a non-empty old file, upgradePrefs() has already applied a login date, so this check
        // finds it and does nothing; an empty file gets the current time here, committed at once.
        if (mPrefs.getLong("loginDate", 0) == 0) {
            // No login date stored yet, use the current time
            setLoginDate(System.currentTimeMillis(), true);
        }

        // Registration comes after the upgrade and login-date writes above.
        mPrefs.registerOnSharedPreferenceChangeListener(this);
        mSyncStatePrefs.registerOnSharedPreferenceChangeListener(this);
        mCommonSyncPrefs.registerOnSharedPreferenceChangeListener(this);
        mUpsellPrefs.registerOnSharedPreferenceChangeListener(this);
        mCountPrefs.registerOnSharedPreferenceChangeListener(this);
        mUISettingsPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Returns false only while the clock is less than seven days past the stored expiry. With no
     * expiry stored (-1), or with an expiry still in the future, it returns true. Example: expiry
     * at T and now T+3 days gives 3 < 7, so false; now T+8 days gives true.
     */
    public static boolean isExpiredTimePeriodOver(AppAccountInfo accountInfo) {
        long expiredTime = accountInfo.getPremiumExpiredTime();
        if (expiredTime == -1) {
            return true;
        }

        long gracePeriodMillis = TimeUtils.daysToMillis(7);
        long currentMillis = System.currentTimeMillis();

        if (currentMillis < expiredTime) {
            return true;
        }

        return (currentMillis - expiredTime >= gracePeriodMillis);
    }

    /**
     * Builds the per-user file name: user 42 with "counts" gives "42_counts.pref".
     */
    public final String getFileName(String name) {
        return String.valueOf(mUserId) + "_" + name + ".pref";
    }

    @Override
    public SharedPreferences getPrefs() {
        return mPrefs;
    }

    /**
     * Reads only the in-memory map; null when the key was never set.
     */
    @Override
    public String getExtendedProperty(String key) {
        return mExtendedProperties.get(key);
    }

    /**
     * Overwrites any earlier value for the key; a null value is kept and appears as null in
     * getProperties().
     */
    @Override
    public void setExtendedProperty(String key, String value) {
        mExtendedProperties.put(key, value);
    }

    /**
     * Each flag is a boolean under its prefString in the main file. Setting it writes true through
     * a fresh editor and applies at once, apart from the shared editor.
     */
    @Override
    public void setFlag(@NonNull Flag flag) {
        mPrefs.edit().putBoolean(flag.prefString, true).apply();
    }

    /**
     * Removes the key rather than writing false; isFlagSet reads both cases the same way because
     * its default is false.
     */
    @Override
    public void clearFlag(@NonNull Flag flag) {
        mPrefs.edit().remove(flag.prefString).apply();
    }

    @Override
    public boolean isFlagSet(@NonNull Flag flag) {
        return mPrefs.getBoolean(flag.prefString, false);
    }

    @Override
    public boolean didUserAddShortcutOnAndroid() {
        return mPrefs.getBoolean("ADDED_SHORTCUT", false);
    }

    @Override
    public void setUserAddedShortcutOnAndroid() {
        mPrefs.edit().putBoolean("ADDED_SHORTCUT", true).apply();
    }

    @Override
    public boolean didUserSeeShortcuts() {
        return mPrefs.getBoolean("SHORTCUTS_VIEWED", false);
    }

    @Override
    public void setUserSawShortcuts(boolean sawShortcuts) {
        mPrefs.edit().putBoolean("SHORTCUTS_VIEWED", sawShortcuts).apply();
    }

    /**
     * Applies the shared editor, so any other edits pending in mPrefEdit are written in the same
     * apply.
     */
    @Override
    public void setIsShortcutsCollapsed(boolean bCollapsed) {
        mPrefEdit.putBoolean("IS_SHORTCUTS_COLLAPSED", bCollapsed).apply();
    }

    @Override
    public boolean isShortcutsCollapsed() {
        return mPrefs.getBoolean("IS_SHORTCUTS_COLLAPSED", false);
    }

    @Override
    public boolean didCopyResourcesToSnippets() {
        return mPrefs.getBoolean("DID_COPY_RESOURCES_TO_SNIPPETS", false);
    }

    @Override
    public void setCopiedResourcesToSnippets() {
        mPrefs.edit().putBoolean("DID_COPY_RESOURCES_TO_SNIPPETS", true).apply();
    }

    /**
     * Check if the login happened at least ten minutes after the account was created
     */
    @Override
    public boolean isExistingUser() {
        long loginDate = getLoginDate();
        long createDate = getAccountCreatedDate();
        LOGGER.debug("isExistingUser(): login:" + loginDate + " created:" + createDate);
        long delta = loginDate - createDate;
        long tenMinutes = TimeUtils.minutesToMillis(10);
        // Example: created at 0 and logged in at 600000 ms gives a delta of exactly ten minutes,
        // so true. With no creation date stored, the -1 default makes the delta loginDate + 1,
        // which passes for any real login time.
        return delta >= tenMinutes;
    }

    @Override
    public long getAccountCreatedDate() {
        return mPrefs.getLong("account_created_date", -1L);
    }

    /**
     * Like the other two-argument setters here: with commit false the value waits in mPrefEdit and
     * stays invisible to the getter until someone calls persist().
     */
    @Override
    public void setAccountCreatedDate(long createdDate, boolean commit) {
        mPrefEdit.putLong("account_created_date", createdDate);
        if (commit) {
            persist();
        }
    }

    @Override
    @Deprecated
    public boolean isPayingUser() {
        return AccountKt.isPayingUser(getAccount());
    }

    @Override
    @NonNull
    public String getUsername() {
        // Reads the file once and caches the result. setUsername updates the cache directly, so a
        // read right after an uncommitted setUsername already returns the new name even though the
        // file does not hold it yet.
        if (mUsername == null) {
            mUsername = mPrefs.getString("username", null);
            LOGGER.debug("getUsername()::" + mUsername + " / " + mUserId);
        }
        return mUsername;
    }

    @Override
    public void setUsername(String user) {
        setUsername(user, true);
    }

    @Override
    public void setUsername(String user, boolean commit) {
        // Keeping the login info stale could be bad...
        mLoginInfo = null;
        // The cached name changes before the write, so getUsername() and the next LoginInfo built
        // use the new value at once.
        mUsername = user;
        LOGGER.debug("setUsername(): " + user + " / " + mUserId);
        mPrefEdit.putString("username", user);
        if (commit) {
            persist();
        }
    }

    @Override
    public synchronized LoginInfo getLoginInfo() {
        // Read into a local so the null check and the return use the same reference.
        LoginInfo loginInfo = mLoginInfo;
        if (loginInfo != null) {
            return loginInfo;
        }
        try {
            String serviceHost = getServiceHost();
            String username = getUsername();
            LOGGER.debug("LoginInfo create: user=" + username + " servicehost=" + serviceHost);
            // Only the username and service host are filled in; every other argument is null or
            // false.
            mLoginInfo = new LoginInfo(false, username, null, serviceHost, null, null, null);
            return mLoginInfo;
        } catch (Exception e) {
            LOGGER.error("exception getLoginInfo:", e);
            return null;
        }
    }

    @Override
    public long getLoginDate() {
        // 0 means no login date; the constructor writes the current time when it finds 0.
        return mPrefs.getLong("loginDate", 0);
    }

    @Override
    public void setLoginDate(long loginDate, boolean commit) {
        mPrefEdit.putLong("loginDate", loginDate);
        if (commit) {
            persist();
        }
    }

    @Override
    public void setOneClickPasswordUrl(String setPasswordUrl) {
        // Applied at once through its own editor; whether this key is present is what
        // isOneClickAccount() tests.
        mPrefs.edit().putString("ONE_CLICK_SET_PASSWORD_URL", setPasswordUrl).apply();
    }

    @Override
    public String getOneClickPasswordUrl() {
        return mPrefs.getString("ONE_CLICK_SET_PASSWORD_URL", null);
    }

    @Override
    public boolean isOneClickAccount() {
        // Tests presence, not value. On SharedPreferences, putString with null removes a key, so
        // setOneClickPasswordUrl(null) also ends one-click status.
        return mPrefs.contains("ONE_CLICK_SET_PASSWORD_URL");
    }

    @Override
    public void setUserPreactivated(boolean value) {
        setUserPreactivated(value, true);
    }

    @Override
    public void setUserPreactivated(boolean value, boolean dosave) {
        // Only false has an effect. true is ignored, and false removes the one-click URL only if
        // one exists. With dosave false the removal waits in mPrefEdit, so isOneClickAccount()
        // still reports true until persist().
        if (value == false && getOneClickPasswordUrl() != null) {
            mPrefEdit.remove("ONE_CLICK_SET_PASSWORD_URL");
            if (dosave) persist();
        }
    }

    @Override
    public void setOneClickAccountCreationDate(long date) {
        mPrefs.edit().putLong("ONE_CLICK_ACCOUNT_CREATION_DATE", date).apply();
    }

    @Override
    public long getOneClickAccountCreationDate() {
        return mPrefs.getLong("ONE_CLICK_ACCOUNT_CREATION_DATE", 0L);
    }

    @Override
    public String getNotestoreUrl() {
        return mPrefs.getString("AcctInfoNoteStoreUrl", null);
    }

    @Override
    public void setNotestoreUrl(String value) {
        setNotestoreUrl(value, true);
    }

    @Override
    public void setNotestoreUrl(String value, boolean commit) {
        mPrefEdit.putString("AcctInfoNoteStoreUrl", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public String getUserStoreUrl() {
        return mPrefs.getString("AcctInfoUserStoreUrl", null);
    }

    @Override
    public void setUserStoreUrl(String value) {
        setUserStoreUrl(value, true);
    }

    @Override
    public void setUserStoreUrl(String value, boolean commit) {
        mPrefEdit.putString("AcctInfoUserStoreUrl", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public String getUtilityUrl() {
        return mPrefs.getString("AcctInfoUtilityApiUrl", null);
    }

    @Override
    public void setUtilityUrl(String value) {
        setUtilityUrl(value, true);
    }

    @Override
    public void setUtilityUrl(String value, boolean commit) {
        mPrefEdit.putString("AcctInfoUtilityApiUrl", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public String getMessageStoreUrl() {
        return mPrefs.getString("AcctInfoMessageStoreUrl", null);
    }

    @Override
    public void setMessageStoreUrl(String value, boolean commit) {
        mPrefEdit.putString("AcctInfoMessageStoreUrl", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public String getWebPrefixUrl() {
        return mPrefs.getString("AcctInfoWebPrefixUrl", null);
    }

    @Override
    public void setWebPrefixUrl(String value) {
        setWebPrefixUrl(value, true);
    }

    @Override
    public void setWebPrefixUrl(String value, boolean commit) {
        mPrefEdit.putString("AcctInfoWebPrefixUrl", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public String getCommEngineUrl() {
        return mPrefs.getString("AcctInfoCommEngineUrl", null);
    }

    @Override
    public void setCommEngineUrl(String value, boolean commit) {
        mPrefEdit.putString("AcctInfoCommEngineUrl", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public String getServiceHost() {
        // Bootstrap host used by getLoginInfo() when it builds the login record.
        return mPrefs.getString("BootstrapServiceHost", null);
    }

    @Override
    public void setServiceHost(String value, boolean commit) {
        // Clears the cached LoginInfo so it is rebuilt. The rebuild reads the host from mPrefs, so
        // it sees the new host only once this edit has been persisted.
        mLoginInfo = null;
        mPrefEdit.putString("BootstrapServiceHost", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public boolean isServiceLevelSet() {
        return mPrefs.contains("SERVICE_LEVEL");
    }

    @Override
    public ServiceLevel getNextServiceLevel() {
        // Takes the level whose code is one above the current one; findByValue gives null when no
        // such code exists. Under the China profile, a successor of BUSINESS is replaced by PRO.
        ServiceLevel serviceLevel = ServiceLevel.findByValue(getServiceLevel().getValue() + 1);
        if (isChinaProfile() && serviceLevel == ServiceLevel.BUSINESS) {
            serviceLevel = ServiceLevel.PRO;
        }
        return serviceLevel;
    }

    @Override
    public ServiceLevel getPreviousServiceLevel() {
        // Falls back to BASIC when never stored, through getServiceLevelPref.
        return getServiceLevelPref("previous_service_level");
    }

    @Override
    public void setPreviousServiceLevel(ServiceLevel serviceLevel, boolean commit) {
        // A null level leaves the stored value as it was, but a true commit still flushes the
        // shared editor.
        if (serviceLevel != null) {
            mPrefEdit.putInt("previous_service_level", serviceLevel.getValue());
        }
        if (commit) {
            persist();
        }
    }

    @Override
    @NonNull
    public ServiceLevel getServiceLevel() {
        // Never null: a missing or unknown stored code comes back as BASIC.
        return getServiceLevelPref("SERVICE_LEVEL");
    }

    @Override
    public void setServiceLevel(ServiceLevel value) {
        setServiceLevel(value, true);
    }

    @Override
    public void setServiceLevel(ServiceLevel value, boolean commit) {
        // value must be non-null because getValue() is called on it.
        mPrefEdit.putInt("SERVICE_LEVEL", value.getValue());
        if (commit) {
            persist();
        }
    }

    @Override
    public int getServiceLevelColorResId() {
        // BASIC, PLUS and PRO each map to their own colour; every other level, PREMIUM and
        // BUSINESS included, falls through to the last one.
        ServiceLevel serviceLevel = getServiceLevel();
        if (serviceLevel == ServiceLevel.BASIC) {
            return R.color.basic_tier_gray;
        }
        if (serviceLevel == ServiceLevel.PLUS) {
            return R.color.plus_tier_blue;
        }
        if (serviceLevel == ServiceLevel.PRO) {
            return R.color.premium_tier_green;
        }
        return R.color.pro_tier_ship_gray;
    }

    @Override
    public String getServiceLevelForAnalytics() {
        // BUSINESS, BASIC and any other unlisted level all report the basic label.
        switch (getServiceLevel()) {
            case PRO:
                return "upgrade_pro";
            case PREMIUM:
                return "upgrade_premium";
            case PLUS:
                return "upgrade_plus";
            default:
                return "upgrade_basic";
        }
    }

    @NonNull
    public final ServiceLevel getServiceLevelPref(String pref) {
        // An empty or null key returns BASIC without reading the file.
        if (TextUtils.isEmpty(pref)) {
            LOGGER.warn("getServiceLevelPref - key is empty; returning ServiceLevel.BASIC");
            return ServiceLevel.BASIC;
        }
        int val = mPrefs.getInt(pref, ServiceLevel.BASIC.getValue());
        ServiceLevel s = ServiceLevel.findByValue(val);
        if (s == null) {
            LOGGER.warn("getServiceLevelPref - found a null service level; logging exception and returning ServiceLevel.BASIC");
            SystemUtils.reportException(new Throwable("getServiceLevelPref - for key = " + pref + " found null ServiceLevel"));
            s = ServiceLevel.BASIC;
        }
        return s;
    }

    @Override
    public boolean isRecurring() {
        // Needs the stored recurring flag and a premium status that is neither of the two
        // cancellation strings; the empty default status counts as not cancelled.
        String premium_status = getPremiumStatus();
        return (isSubscriptionRecurring()
                && !"CANCELLATION_PENDING".equals(premium_status)
                && !"CANCELED".equals(premium_status));
    }

    /**
     * True for either kind of business user: a BUSINESS service level, or any positive stored
     * BUSINESS_ID whatever the consumer level is.
     */
    @Override
    public boolean isUserBusiness() {
        // a business only account has no consumer service level
        return isUserBusinessOnlyAccount() || getBusinessId() > 0;
    }

    @Override
    public boolean isUserLegacyBusinessAccount() {
        // Legacy means a positive business id on an account whose level is not BUSINESS. For
        // example, PREMIUM with id 17 is legacy, while BUSINESS with id 17 is not.
        return !isUserBusinessOnlyAccount() && getBusinessId() > 0;
    }

    @Override
    public boolean isUserPro() {
        return getServiceLevel() == ServiceLevel.PRO;
    }

    @Override
    public boolean isUserPremium() {
        return getServiceLevel() == ServiceLevel.PREMIUM;
    }

    @Override
    public boolean isUserPlus() {
        return getServiceLevel() == ServiceLevel.PLUS;
    }

    @Override
    public boolean isUserPlusOrBetter() {
        // PLUS, or anything that counts as premium-or-better.
        return isUserPlus() || isUserPremiumOrBetter();
    }

    @Override
    public boolean isUserPremiumOrBetter() {
        // Business users count here even at BASIC level, because isUserBusiness() also accepts a
        // positive business id.
        return isUserPremium() || isUserBusiness() || isUserPro();
    }

    @Override
    public boolean isUserBusinessOrBetter() {
        // PREMIUM alone does not qualify; only business users or PRO do.
        return isUserBusiness() || isUserPro();
    }

    @Override
    public boolean isUserBusinessOnlyAccount() {
        return getServiceLevel() == ServiceLevel.BUSINESS;
    }

    @Override
    public boolean isUserPersonalOnlyAccount() {
        // Neither a business-only service level nor a business id.
        return !isUserBusiness();
    }

    @Override
    public boolean isOpenIDUser() {
        // Set for accounts signed in through an OpenID credential rather than a password.
        return mPrefs.getBoolean("is_open_id_user", false);
    }

    @Override
    public boolean canPurchasePlus() {
        return mPrefs.getBoolean("can_purchase_plus", false);
    }

    @Override
    public void setCanPurchasePlus(boolean value, boolean commit) {
        mPrefEdit.putBoolean("can_purchase_plus", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public boolean canPurchasePremium() {
        return mPrefs.getBoolean("can_purchase_premium", false);
    }

    @Override
    public void setCanPurchasePremium(boolean value, boolean commit) {
        mPrefEdit.putBoolean("can_purchase_premium", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public boolean canPurchasePro() {
        return mPrefs.getBoolean("can_purchase_pro", false);
    }

    @Override
    public void setCanPurchasePro(boolean value, boolean commit) {
        mPrefEdit.putBoolean("can_purchase_pro", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public boolean canExtendSubscription() {
        // Under the China profile, any purchasable tier allows extension. Elsewhere the user must
        // already hold PREMIUM or PLUS and be allowed to buy that same tier again, so a PRO user
        // outside that profile gets false.
        if (isChinaProfile()) {
            return canPurchasePro() || canPurchasePremium() || canPurchasePlus();
        }
        return (isUserPremium() && canPurchasePremium()) || (isUserPlus() && canPurchasePlus());
    }

    @Override
    public long getPremiumExpiredTime() {
        // -1 when no expiry is stored; isExpiredTimePeriodOver treats that as over.
        return mPrefs.getLong("account_expired_time", -1L);
    }

    @Override
    public void setPremiumExpiredTime(long value) {
        // apply() runs on the shared editor, so it also writes whatever other setters left pending
        // there.
        mPrefEdit.putLong("account_expired_time", value).apply();
    }

    @Override
    public long getSubscriptionExpirationDate() {
        // -1 when the server never sent an expiration date.
        return mPrefs.getLong("SUBSCRIPTION_EXPIRATION_DATE", -1L);
    }

    @Override
    public void setSubscriptionExpirationDate(long value, boolean commit) {
        mPrefEdit.putLong("SUBSCRIPTION_EXPIRATION_DATE", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public boolean isSubscriptionCancellationPending() {
        return mPrefs.getBoolean("SUBSCRIPTION_CANCELLATION_PENDING", false);
    }

    @Override
    public void setSubscriptionCancellationPending(boolean value, boolean commit) {
        mPrefEdit.putBoolean("SUBSCRIPTION_CANCELLATION_PENDING", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public boolean isGnomeActive() {
        return mPrefs.getBoolean("GNOME_ACTIVE", false);
    }

    @Override
    public void setIsGnomeActive(boolean isGnome, boolean save) {
        mPrefEdit.putBoolean("GNOME_ACTIVE", isGnome);
        if (save)
            persist();
    }

    @Override
    public boolean isGnomeWarmingPeriod() {
        return mPrefs.getBoolean("IS_GNOME_WARMING_PERIOD", false);
    }

    @Override
    public void setIsGnomeWarmingPeriod(boolean isWarmingPeriod, boolean save) {
        mPrefEdit.putBoolean("IS_GNOME_WARMING_PERIOD", isWarmingPeriod);
        if (save)
            persist();
    }

    @Override
    public boolean isGiftSubscriptionsEnabled() {
        // Bootstrap feature switches like this one default to enabled when the server never sent a
        // value.
        return mPrefs.getBoolean("BootstrapGiftSubscriptionsEnabled", true);
    }

    @Override
    public void setGiftSubscriptionsEnabled(boolean giftSubscriptionsEnabled, boolean commit) {
        mPrefEdit.putBoolean("BootstrapGiftSubscriptionsEnabled", giftSubscriptionsEnabled);
        if (commit) {
            persist();
        }
    }

    @Override
    public boolean isSponsoredAccountsEnabled() {
        return mPrefs.getBoolean("BootstrapSponsoredAccountsEnabled", true);
    }

    @Override
    public void setSponsoredAccountsEnabled(boolean sponsoredAccountsEnabled, boolean commit) {
        mPrefEdit.putBoolean("BootstrapSponsoredAccountsEnabled", sponsoredAccountsEnabled);
        if (commit) {
            persist();
        }
    }

    @Override
    public long getPartnershipUploadBlockedUntil() {
        return getPartnershipUploadBlockedUntil(getUsername());
    }

    @Override
    public long getPartnershipUploadBlockedUntil(String username) {
        // The key ends with the username, so each name has its own block time; 0 when none is
        // stored.
        return mPrefs.getLong("snote_upload_blocked_until_" + username, 0);
    }

    @Override
    public void setPartnershipUploadBlockedUntil(long millis) {
        setPartnershipUploadBlockedUntil(getUsername(), millis);
    }

    @Override
    public void setPartnershipUploadBlockedUntil(String username, long millis) {
        mPrefs.edit().putLong("snote_upload_blocked_until_" + username, millis).apply();
    }

    @Override
    public long getNoteSizeMax() {
        // Long.MAX_VALUE when unset, so a size compared against an unset limit never exceeds it;
        // the resource and material limits below follow the same rule.
        return mPrefs.getLong("NOTE_SIZE_MAX", Long.MAX_VALUE);
    }

    @Override
    public void setNoteSizeMax(long value) {
        setNoteSizeMax(value, true);
    }

    @Override
    public void setNoteSizeMax(long value, boolean commit) {
        mPrefEdit.putLong("NOTE_SIZE_MAX", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public long getResourceSizeMax() {
        return mPrefs.getLong("RESOURCE_SIZE_MAX", Long.MAX_VALUE);
    }

    @Override
    public void setResourceSizeMax(long value) {
        setResourceSizeMax(value, true);
    }

    @Override
    public void setResourceSizeMax(long value, boolean commit) {
        mPrefEdit.putLong("RESOURCE_SIZE_MAX", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public long getMaterialSizeMax() {
        return mPrefs.getLong("MATERIAL_SIZE_MAX", Long.MAX_VALUE);
    }

    @Override
    public void setMaterialSizeMax(long value) {
        setMaterialSizeMax(value, true);
    }

    @Override
    public void setMaterialSizeMax(long value, boolean commit) {
        mPrefEdit.putLong("MATERIAL_SIZE_MAX", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public long getSubscriptionInfoValidUntil() {
        // Long.MAX_VALUE when unset.
        return mPrefs.getLong("VALID_UNTIL", Long.MAX_VALUE);
    }

    @Override
    public void setSubscriptionInfoValidUntil(long value, boolean commit) {
        mPrefEdit.putLong("VALID_UNTIL", value);
        if (commit) {
            persist();
        }
    }

    @Override
    @WorkerThread
    public long getLocalAccountSize() throws Exception {
        // Must run off the main thread because it queries the database. Returns -1 (unknown)
        // unless the local database has caught up to the last seen update count. Otherwise it sums
        // notebook sizes and, if the query yields nothing, falls back to the size reported by the
        // service.
        Utils.assertNotUIThread();
        int lastSeenUpdateCount = getLastSeenUpdateCount();
        // Example: with a last seen count of 120 and a local USN of 118, the database is behind
        // and -1 is returned; at 120 or more the sum is computed. A count of -1 means no sync has
        // been recorded.
        if (lastSeenUpdateCount == -1 || (SyncServiceState.getUsn(getAccount()) < lastSeenUpdateCount)) {
            // Either a) we are not synced up yet or b) our local database is behind our USN
            return -1; //-1 indicates that the user's account size is "unknown"
        }

        // SUM over the notebooks table; orElse(-1) covers an empty result so the fallback below
        // can run.
        long localNotesSize = QueryBuilder.db("notebooks")
                .projection("SUM(size)")
                .fetch(getAccount().getDatabaseHelper().getWritableDatabase())
                .toValue(Converter.LONG)
                .orElse(-1L);

        // The service value can itself be -1 when no storage figure was ever stored.
        if (localNotesSize == -1L) {
            localNotesSize = getServiceAccountSize();
        }

        return localNotesSize;
    }

    @Override
    public long getServiceAccountSize() {
        return mPrefs.getLong("SyncState.currentStorageUsed", -1);
    }

    @Override
    public void setServiceAccountSize(long value, boolean commit) {
        mPrefEdit.putLong("SyncState.currentStorageUsed", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public long getUploadedSize() {
        // This counter lives in the common sync file, unlike the upload limit and cycle end, which
        // are in the main file.
        return mCommonSyncPrefs.getLong("uploaded", 0);
    }

    @Override
    public void setUploadedSize(long value) {
        mCommonSyncPrefs.edit().putLong("uploaded", value).apply();
    }

    @Override
    public long getUploadLimit() {
        // 0 when the server never sent a limit.
        return mPrefs.getLong("upload_limit", 0);
    }

    @Override
    public void setUploadLimit(long value) {
        setUploadLimit(value, true);
    }

    @Override
    public void setUploadLimit(long value, boolean commit) {
        mPrefEdit.putLong("upload_limit", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public long getUploadCycleEndMS() {
        return mPrefs.getLong("upload_limit_end", 0);
    }

    @Override
    public void setUploadCycleEndMS(long value) {
        setUploadCycleEndMS(value, true);
    }

    @Override
    public void setUploadCycleEndMS(long value, boolean commit) {
        mPrefEdit.putLong("upload_limit_end", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public void setUserStorageLimit(long value, boolean commit) {
        mPrefEdit.putLong("USER_STORAGE_LIMIT", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public long getPremiumTimeStartMS() {
        return mPrefs.getLong("premium_start", -1);
    }

    @Override
    public long getPremiumTimeEndMS() {
        return mPrefs.getLong("premium_stop", -1);
    }

    @Override
    public void setPremiumTimeLimitMS(long start, long stop) {
        setPremiumTimeLimitMS(start, stop, true);
    }

    @Override
    public void setPremiumTimeLimitMS(long start, long stop, boolean commit) {
        // -1 for either bound means keep the stored value, so callers can update one end only.
        if (start != -1) {
            mPrefEdit.putLong("premium_start", start);
        }
        if (stop != -1) {
            mPrefEdit.putLong("premium_stop", stop);
        }
        if (commit) {
            persist();
        }
    }

    @Override
    public long getPremiumUpgradeMS() {
        return mPrefs.getLong("PREMIUM_UPGRADE_MS", -1);
    }

    @Override
    public void setPremiumUpgradeMS(long value, boolean commit) {
        mPrefEdit.putLong("PREMIUM_UPGRADE_MS", value);
        if (commit) {
            persist();
        }
    }

    @Override
    @NonNull
    public SyncStatus getSyncStatus() {
        // Double-checked lazy build from the sync-state file. Only the first call reads the file,
        // and later changes arrive through setSyncStatus(). A stored flags value of 1 becomes the
        // low-memory boolean.
        if (mSyncStatus == null) {
            synchronized (this) {
                if (mSyncStatus == null) {
                    mSyncStatus = new SyncStatus(
                            getAccount(),
                            getSyncStatusProgress(),
                            getSyncStatusInt(),
                            getSyncStatusFlags() == 1,
                            getSyncStatusMesg(),
                            getSyncNotebook());
                }
            }
        }

        return mSyncStatus;
    }

    @Override
    public void setSyncStatus(@NonNull SyncStatus ss) {
        // If there is no message, keep the existing one
        if (TextUtils.isEmpty(ss.getStatusMsg())) {
            // copy() builds a new status that takes its message from the current one, which on
            // first use may itself be built from the file.
            ss = ss.copy(
                    ss.getAccount(),
                    ss.getProgress(),
                    ss.getStatus(),
                    ss.getLowMemory(),
                    getSyncStatus().getStatusMsg(),
                    ss.getNotebookName());
        }
        // The cache changes first, so readers see the new status at once. The five fields are then
        // queued in the sync editor, and only the last write persists, flushing all five in one
        // apply.
        mSyncStatus = ss;
        setSyncStatusMesg(ss.getStatusMsg(), false);
        setSyncStatusProgress(ss.getProgress(), false);
        setSyncStatusInt(ss.getStatus(), false);
        setSyncNotebook(ss.getNotebookName(), false);
        setSyncStatusFlags(ss.getLowMemory() ? 1 : 0, true);
    }

    @Override
    public int getPreferencesUsn() {
        // -1 until a preferences USN has been stored; clearUserPreferencesData() returns it to
        // that state.
        return mPrefs.getInt("PREFERENCES_USN", -1);
    }

    @Override
    public void setPreferencesUsn(int value) {
        setPreferencesUsn(value, true);
    }

    @Override
    public void setPreferencesUsn(int value, boolean commit) {
        mPrefEdit.putInt("PREFERENCES_USN", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public long getUserPreferencesLastUpdatedTime() {
        return mPrefs.getLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", -1);
    }

    @Override
    public void setUserPreferencesLastUpdatedTime(long time) {
        setUserPreferencesLastUpdatedTime(time, true);
    }

    @Override
    public void setUserPreferencesLastUpdatedTime(long time, boolean commit) {
        mPrefEdit.putLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", time);
        if (commit) {
            persist();
        }
    }

    @Override
    public boolean areUserPreferencesLocallyModified() {
        // Any positive local edit time counts as a local change; the -1 default and 0 do not.
        long localTime = getUserPreferencesLastUpdatedTime();
        return localTime > 0;
    }

    @Override
    public void clearUserPreferencesData() {
        // Applies the shared editor, so other pending edits are written too.
        mPrefEdit
                .remove("PREFERENCES_USN")
                .remove("SHORTCUTS_LAST_LOCAL_UPDATED_TIME")
                .apply();
    }

    @Override
    public boolean isNotifiedUploadOver50() {
        return mPrefs.getBoolean("upload_over_50", false);
    }

    @Override
    public boolean isNotifiedUploadOver75() {
        return mPrefs.getBoolean("upload_over_75", false);
    }

    @Override
    public boolean isNotifiedUploadOver95() {
        return mPrefs.getBoolean("upload_over_95", false);
    }

    @Override
    public void setUploadedPercentage(int percent) {
        setUploadedPercentage(percent, true);
    }

    @Override
    public synchronized void setUploadedPercentage(int percent, boolean commit) {

        // Keeps at most one threshold flag set: the highest one crossed. The bounds are strict, so
        // 95 sets the 75 flag, 96 sets the 95 flag, and 50 clears all three.
        SharedPreferences.Editor e = mPrefEdit;
        if (percent > 95) {
            e.putBoolean("upload_over_95", true);
            e.remove("upload_over_50").remove("upload_over_75");
        } else if (percent > 75) {
            e.putBoolean("upload_over_75", true);
            e.remove("upload_over_50").remove("upload_over_95");
        } else if (percent > 50) {
            e.putBoolean("upload_over_50", true);
            e.remove("upload_over_75").remove("upload_over_95");
        } else {
            e.remove("upload_over_95").remove("upload_over_50").remove("upload_over_75");
        }
        if (commit) {
            persist();
        }
    }

    @Override
    public void clearSavedPassword() {
        mPrefs.edit().remove("encrypted_password").apply();
    }

    @Override
    public String getPassword() {
        // Reverses the stored form: Base64 first, then Preferences.decrypt with the current
        // username. Returns null when nothing is stored.
        String username = getUsername();
        String decodedPassword = null;
        try {
            String encodedPassword = mPrefs.getString("encrypted_password", null);
            if (encodedPassword != null) {
                decodedPassword = new String(Base64.decode(encodedPassword), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            LOGGER.error(e.toString(), e);
            decodedPassword = null;
        }
        return decodedPassword != null ? new String(Preferences.decrypt(decodedPassword, username)) : null;
    }

    @Override
    public boolean isAvailablePointsSet() {
        // Tells a stored 0 apart from no value, since getAvailablePoints() returns 0 in both
        // cases.
        return mPrefs.contains("available_points");
    }

    @Override
    public int getAvailablePoints() {
        return mPrefs.getInt("available_points", 0);
    }

    @Override
    public void setAvailablePoints(int value, boolean commit) {
        mPrefEdit.putInt("available_points", value);
        if (commit) {
            persist();
        }
    }

    @Override
    @Nullable
    public String getAuthToken() {
        // Uses the same storage form as the password: Base64 over encrypted text, with the
        // username passed to decrypt. Any exception while reading or decoding gives null, and an
        // empty decrypted result also gives null.
        String username = getUsername();
        StringBuilder sb = new StringBuilder("getAuthToken()");
        String authToken = null;
        String decodedAuthtoken = null;
        try {
            String encodedAuthToken = mPrefs.getString("encrypted_authtoken", null);
            // Only lengths go into the debug line, never the token text.
            sb.append("::authToken:").append((encodedAuthToken != null) ? encodedAuthToken.length() : null);
            if (encodedAuthToken != null) {
                decodedAuthtoken = new String(Base64.decode(encodedAuthToken), "UTF-8");
            }
        } catch (Exception e) {
            LOGGER.error("getAuthToken()::" + e, e);
            decodedAuthtoken = null;
        }
        sb.append("::decodedAuthtoken:").append((decodedAuthtoken != null) ? decodedAuthtoken.length() : null);
        if (decodedAuthtoken != null) {
            byte[] decryptedAuthToken = Preferences.decrypt(decodedAuthtoken, username);
            sb.append("::decryptedAuthToken:").append((decryptedAuthToken != null) ? decryptedAuthToken.length : null);
            if (decryptedAuthToken != null && decryptedAuthToken.length > 0) {
                authToken = new String(decryptedAuthToken);
            }
        }
        LOGGER.debug(sb.toString());
        return authToken;
    }

    @Override
    public String getWebUiUrl() {
        return mPrefs.getString("BootstrapWebUiUrl", null);
    }

    @Override
    public void setWebUiUrl(String webUiUrl, boolean saveChanges) {
        // Keeping the login info stale could be bad...
        mLoginInfo = null;
        mPrefEdit.putString("BootstrapWebUiUrl", webUiUrl);
        if (saveChanges) persist();
    }

    @Override
    @Deprecated
    public void setEncodedPassword(String password) {
        // Stores the argument as given; getPassword() will Base64-decode and decrypt it, so
        // callers must pass it in that form.
        mPrefs.edit().putString("encrypted_password", password).apply();
    }

    @Override
    public void setAuthToken(String token, boolean commit) {
        // Reads the previous token before overwriting it so a change can be detected below.
        // Outside the China login profile, an empty or changed token unregisters push messaging,
        // and a non-empty token clears the stored auth failure message.
        LOGGER.debug("setAuthToken()::" + ((token != null) ? token.length() : null));
        String username = getUsername();
        String oldToken = getAuthToken();
        String encodedToken = null;
        // A null token, or a null result from encrypt, stores null, which removes the key.
        if (token != null) {
            byte[] stoken = Preferences.encrypt(token, username);
            if (stoken != null) {
                encodedToken = Base64.encodeToString(stoken);
            }
        }
        mPrefEdit.putString("encrypted_authtoken", encodedToken);
        if (commit) {
            persist();
        }

        // Checks the profile chosen on the login screen, not this account's stored profile name.
        if (!Login.getInstance().isSelectedBootstrapProfileChinaProfile()) {
            if (TextUtils.isEmpty(token)) {
                EvernoteGCM.getInstance().unregister(getAccount());
            } else {
                // The same token again keeps the push registration; a different one drops it.
                if (!TextUtils.equals(oldToken, token)) {
                    EvernoteGCM.getInstance().unregister(getAccount());
                }
                setAuthFailureMsg(null);
            }
        }

        // Cookies are cleared for an empty token whatever the profile.
        if (TextUtils.isEmpty(token)) {
            CookieUtil.removeAllCookies("AccountInfo/setAuthToken");
        }
    }

    @Override
    public void setAuthToken(String token) {
        setAuthToken(token, true);
    }

    @Override
    public String getName() {
        // A stored display name counts as set even when empty; getDisplayUsername() then falls
        // back to the email for an empty string.
        if (isNameSet()) {
            return getDisplayUsername();
        } else {
            return getUserEmail();
        }
    }

    @Override
    public boolean isNameSet() {
        return mPrefs.getString("displayusername", null) != null;
    }

    @Override
    public String getDisplayUsername() {
        String ret = mPrefs.getString("displayusername", null);
        if (TextUtils.isEmpty(ret)) {
            return this.getUserEmail();
        }
        return ret;
    }

    @Override
    public void setDisplayUsername(String name) {
        setDisplayUsername(name, true);
    }

    @Override
    public void setDisplayUsername(String name, boolean saveChanges) {
        mPrefEdit.putString("displayusername", name);
        if (saveChanges) persist();
    }

    @Override
    public String getPhotoUrl() {
        return mPrefs.getString("photo_url", null);
    }

    @Override
    public void setPhotoUrl(String url) {
        setPhotoUrl(url, true);
    }

    @Override
    public void setPhotoUrl(String url, boolean saveChanges) {
        mPrefEdit.putString("photo_url", url);
        if (saveChanges) persist();
    }

    @Override
    public long getPhotoLastUpdatedTime() {
        return mPrefs.getLong("photo_last_updated", 0);
    }

    @Override
    public void setPhotoLastUpdatedTime(long time) {
        setPhotoLastUpdatedTime(time, true);
    }

    @Override
    public void setPhotoLastUpdatedTime(long time, boolean saveChanges) {
        mPrefEdit.putLong("photo_last_updated", time);
        if (saveChanges) persist();
    }

    @Override
    public String getUserEmail() {
        return mPrefs.getString("email", null);
    }

    @Override
    public void setUserEmail(String email) {
        setUserEmail(email, true);
    }

    @Override
    public boolean isUserEmailAvailable() {
        // True for every account outside the China profile; only under that profile does the
        // stored flag, which defaults to true, decide.
        return mPrefs.getBoolean("email_available", true) || !isChinaProfile();
    }

    @Override
    public void setUserEmailAvailable(boolean emailAvailable) {
        mPrefs.edit().putBoolean("email_available", emailAvailable).apply();
    }

    @Override
    public void setUserEmail(String email, boolean saveChanges) {
        mPrefEdit.putString("email", email);
        if (saveChanges) persist();
    }

    @Override
    public String getUserEvernoteEmail() {
        return mPrefs.getString("evernote_email", null);
    }

    @Override
    public void setUserEvernoteEmail(String email) {
        setUserEvernoteEmail(email, true);
    }

    @Override
    public void setUserEvernoteEmail(String email, boolean saveChanges) {
        mPrefEdit.putString("evernote_email", email);
        if (saveChanges) persist();
    }

    @Override
    public void setUserId(int userId) {
        setUserId(userId, true);
    }

    @Override
    public void setUserId(int userId, boolean saveChanges) {
        mPrefEdit.putInt("userid", userId);
        if (saveChanges) persist();
    }

    @Override
    public String getPremiumCommerceService() {
        return mPrefs.getString("commerce_service", "");
    }

    @Override
    public void setPremiumCommerceService(String value) {
        setPremiumCommerceService(value, true);
    }

    @Override
    public void setPremiumCommerceService(String value, boolean saveChanges) {
        mPrefEdit.putString("commerce_service", value);
        if (saveChanges) persist();
    }

    @Override
    public int getCurrentDevicesUsed() {
        return mPrefs.getInt("USER_DEVICES_USED", 0);
    }

    @Override
    public void setCurrentDevicesUsed(int value, boolean saveChanges) {
        mPrefEdit.putInt("USER_DEVICES_USED", value);
        if (saveChanges) persist();
    }

    @Override
    public int getUserAdvertisedDeviceLimit() {
        // Integer.MAX_VALUE when the server never sent a device limit.
        return mPrefs.getInt("USER_ADVERTISED_DEVICE_LIMIT", Integer.MAX_VALUE);
    }

    @Override
    public void setUserAdvertisedDeviceLimit(int value, boolean saveChanges) {
        mPrefEdit.putInt("USER_ADVERTISED_DEVICE_LIMIT", value);
        if (saveChanges) persist();
    }

    @Override
    public int getNumberOfNotes() {
        // -1 means never recorded. setEntityCounts skips -1 inputs, so an unknown value never
        // overwrites a known one.
        return mCountPrefs.getInt("NUMBER_OF_NOTES", -1);
    }

    @Override
    public int getNumberOfBusinessNotes() {
        return mCountPrefs.getInt("NUMBER_OF_BUSINESS_NOTES", -1);
    }

    @Override
    public int getNumberOfTags() {
        return mCountPrefs.getInt("NUMBER_OF_TAGS", -1);
    }

    @Override
    public void setNumberOfTag(int count) {
        mCountPrefs.edit().putInt("NUMBER_OF_TAGS", count).apply();
    }

    @Override
    public int getNumberOfNotebooks() {
        return mCountPrefs.getInt("NUMBER_OF_NOTEBOOKS", -1);
    }

    @Override
    public void setNumberOfNotebooks(int count) {
        mCountPrefs.edit().putInt("NUMBER_OF_NOTEBOOKS", count).apply();
    }

    @Override
    public int getNumberOfPlaces() {
        return mCountPrefs.getInt("NUMBER_OF_PLACES", -1);
    }

    @Override
    public void setNumberOfPlaces(int count) {
        mCountPrefs.edit().putInt("NUMBER_OF_PLACES", count).apply();
    }

    @Override
    public int getNumberOfLinkedNotebooks() {
        return mCountPrefs.getInt("NUMBER_OF_LINKED_NOTEBOOKS", -1);
    }

    @Override
    public void setNumberOfLinkedNotebooks(int count) {
        mCountPrefs.edit().putInt("NUMBER_OF_LINKED_NOTEBOOKS", count).apply();
    }

    @Override
    public int getNumberOfLinkedTags() {
        return mCountPrefs.getInt("NUMBER_OF_LINKED_TAGS", -1);
    }

    @Override
    public void setNumberOfLinkedTags(int count) {
        mCountPrefs.edit().putInt("NUMBER_OF_LINKED_TAGS", count).apply();
    }

    @Override
    public int getNumberOfShortcuts() {
        return mCountPrefs.getInt("NUMBER_OF_SHORTCUTS", -1);
    }

    @Override
    public void setNumberOfShortcuts(int count) {
        mCountPrefs.edit().putInt("NUMBER_OF_SHORTCUTS", count).apply();
    }


    @Override
    public int getNumberOf(String counts) {
        // Reads any count key directly, including ones only setEntityCounts writes, such as the
        // skitch and snote counts.
        return mCountPrefs.getInt(counts, -1);
    }

    /**
     * Stores every count that is not -1.
     */
    @Override
    public void setEntityCounts(int notes, int businessNotes, int places, int tags, int linkedTags, int notebooks,
            int linkedNotebooks, int skitches, int snotes, int shortcuts, int qmemoNotes) {
        // All accepted counts go through one editor and one apply. A change to the note or
        // notebook count also triggers the analytics refresh in onSharedPreferenceChanged.
        SharedPreferences.Editor editor = mCountPrefs.edit();
        if (notes != -1) {
            editor.putInt("NUMBER_OF_NOTES", notes);
        }
        if (businessNotes != -1) {
            editor.putInt("NUMBER_OF_BUSINESS_NOTES", businessNotes);
        }
        if (places != -1) {
            editor.putInt("NUMBER_OF_PLACES", places);
        }
        if (tags != -1) {
            editor.putInt("NUMBER_OF_TAGS", tags);
        }
        if (linkedTags != -1) {
            editor.putInt("NUMBER_OF_LINKED_TAGS", linkedTags);
        }
        if (notebooks != -1) {
            editor.putInt("NUMBER_OF_NOTEBOOKS", notebooks);
        }
        if (linkedNotebooks != -1) {
            editor.putInt("NUMBER_OF_LINKED_NOTEBOOKS", linkedNotebooks);
        }
        if (skitches != -1) {
            editor.putInt("NUMBER_OF_SKITCHES", skitches);
        }
        if (snotes != -1) {
            editor.putInt("NUMBER_OF_SNOTES", snotes);
        }
        if (shortcuts != -1) {
            editor.putInt("NUMBER_OF_SHORTCUTS", shortcuts);
        }
        if (qmemoNotes != -1) {
            editor.putInt("NUMBER_OF_QMEMO_NOTES", qmemoNotes);
        }
        editor.apply();
    }

    @Override
    public boolean isNotebookSharingEnabled() {
        return mPrefs.getBoolean("BootstrapNotebookSharingEnabled", true);
    }

    @Override
    public void setNotebookSharingEnabled(boolean value, boolean commit) {
        mPrefEdit.putBoolean("BootstrapNotebookSharingEnabled", value);
        if (commit)
            persist();
    }

    @Override
    public boolean isNoteSharingEnabled() {
        return mPrefs.getBoolean("BootstrapNoteSharingEnabled", true);
    }

    @Override
    public void setNoteSharingEnabled(boolean value, boolean commit) {
        mPrefEdit.putBoolean("BootstrapNoteSharingEnabled", value);
        if (commit)
            persist();
    }

    @Override
    public boolean isTwitterEnabled() {
        return mPrefs.getBoolean("BootstrapTwitterEnabled", true);
    }

    @Override
    public void setTwitterEnabled(boolean value, boolean commit) {
        mPrefEdit.putBoolean("BootstrapTwitterEnabled", value);
        if (commit)
            persist();
    }

    @Override
    public boolean isFacebookEnabled() {
        return mPrefs.getBoolean("BootstrapFacebookEnabled", true);
    }

    @Override
    public void setFacebookEnabled(boolean value, boolean commit) {
        mPrefEdit.putBoolean("BootstrapFacebookEnabled", value);
        if (commit)
            persist();
    }

    @Override
    public boolean isSubscriptionPending() {
        return mPrefs.getBoolean("premium_pending", false);
    }

    @Override
    public void isSubscriptionPending(boolean value, boolean saveChanges) {
        mPrefEdit.putBoolean("premium_pending", value);
        if (saveChanges)
            persist();
    }

    @Override
    public boolean isTeamStarterPackSetupPending() {
        return mPrefs.getBoolean("tsp_setup_pending", false);
    }

    @Override
    public void setTeamStarterPackSetupPending() {
        // Applies the shared editor immediately, taking any other pending edits with it.
        mPrefEdit.putBoolean("tsp_setup_pending", true);
        persist();
    }

    @Override
    public boolean isTeamStarterPackSetupStarted() {
        return mPrefs.getBoolean("tsp_setup_started", false);
    }

    @Override
    public void setTeamStarterPackSetupStarted() {
        mPrefEdit.putBoolean("tsp_setup_started", true);
        persist();
    }

    @Override
    public void setTeamStarterPackSetupCompleted() {
        // Removes both markers in one apply, so pending and started both read false afterwards.
        mPrefEdit.remove("tsp_setup_pending");
        mPrefEdit.remove("tsp_setup_started");
        persist();
    }

    @Override
    public void setBootstrapServerInfo(String serverUrl, int serverPort, boolean commit) {
        // Host and port are queued together, so one persist writes both.
        mPrefEdit.putString("BootstrapServerUrl", serverUrl);
        mPrefEdit.putInt("BootstrapServerPort", serverPort);
        if (commit)
            persist();
    }

    @Override
    public void setBootstrapAppVersion(int serverAppVersion, boolean commit) {
        mPrefEdit.putInt("BootstrapProfileUpdateVersion", serverAppVersion);
        if (commit)
            persist();
    }

    @Override
    public void setBootstrapProfileName(String name, boolean commit) {
        mPrefEdit.putString("BootstrapProfileName", name);
        if (commit)
            persist();
    }


    @Override
    public String getBootstrapServerUrl() {
        return mPrefs.getString("BootstrapServerUrl", null);
    }

    @Override
    public int getBootstrapServerPort() {
        // 0 when no port is stored.
        return mPrefs.getInt("BootstrapServerPort", 0);
    }

    @Override
    public int getBootstrapAppVersion() {
        return mPrefs.getInt("BootstrapProfileUpdateVersion", 0);
    }

    @Override
    public String getBootstrapProfileName() {
        return mPrefs.getString("BootstrapProfileName", null);
    }

    @Override
    public void setServiceUrl(String serviceUrl, boolean saveChanges) {
        mPrefEdit.putString("BootstrapServiceUrl", serviceUrl);
        if (saveChanges) persist();
    }

    @Override
    public String getServiceUrl() {
        return mPrefs.getString("BootstrapServiceUrl", null);
    }

    @Override
    public String getSupportUrl() {
        // Returns a built-in help address when none is stored.
        return mPrefs.getString("BootstrapSupportUrl", "https://help.notes.example");
    }

    @Override
    public void setSupportUrl(String supportUrl, boolean saveChanges) {
        mPrefEdit.putString("BootstrapSupportUrl", supportUrl);
        if (saveChanges) persist();
    }

    @Override
    public List<Pair<String, String>> getProperties() {
        // Snapshot of the bootstrap and endpoint settings as name/value pairs, each read fresh
        // from the file, followed by every extended property in the map's iteration order. Values
        // can be null, and toString() prints those as "null".
        List<Pair<String, String>> properties = new ArrayList<>();
        properties.add(Pair.create("BootstrapProfileName", getBootstrapProfileName()));
        properties.add(Pair.create("BootstrapProfileUpdateVersion", Integer.toString(getBootstrapAppVersion())));
        properties.add(Pair.create("BootstrapServerUrl", getBootstrapServerUrl()));
        properties.add(Pair.create("BootstrapServerPort", Integer.toString(getBootstrapServerPort())));
        properties.add(Pair.create("BootstrapServiceHost", getServiceHost()));
        properties.add(Pair.create("BootstrapServiceUrl", getServiceUrl()));
        properties.add(Pair.create("AcctInfoNoteStoreUrl", getNotestoreUrl()));
        properties.add(Pair.create("AcctInfoUserStoreUrl", getUserStoreUrl()));
        properties.add(Pair.create("AcctInfoUtilityApiUrl", getUtilityUrl()));
        properties.add(Pair.create("AcctInfoWebPrefixUrl", getWebPrefixUrl()));
        properties.add(Pair.create("BootstrapSupportUrl", getSupportUrl()));
        properties.add(Pair.create("BootstrapMarketingUrl", getMarketingUrl()));
        properties.add(Pair.create("BootstrapEmailGateway", getEmailGateway()));
        properties.add(Pair.create("BootstrapFacebookEnabled", Boolean.toString(isFacebookEnabled())));
        properties.add(Pair.create("BootstrapTwitterEnabled", Boolean.toString(isTwitterEnabled())));
        properties.add(Pair.create("BootstrapNoteSharingEnabled", Boolean.toString(isNoteSharingEnabled())));
        properties.add(Pair.create("BootstrapNotebookSharingEnabled", Boolean.toString(isNotebookSharingEnabled())));
        properties.add(Pair.create("BootstrapGiftSubscriptionsEnabled", Boolean.toString(isGiftSubscriptionsEnabled())));
        properties.add(Pair.create("BootstrapSponsoredAccountsEnabled", Boolean.toString(isSponsoredAccountsEnabled())));
        Set<String> keys = mExtendedProperties.keySet();
        if (keys != null) {
            for (String key : keys) {
                properties.add(Pair.create(key, mExtendedProperties.get(key)));
            }
        }
        return properties;
    }

    @Override
    public String getUserTimezone() {
        return mPrefs.getString("timezone", null);
    }

    @Override
    public void setUserTimezone(String value) {
        setUserTimezone(value, true);
    }

    @Override
    public void setUserTimezone(String value, boolean commit) {
        mPrefEdit.putString("timezone", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public String getUserWebSocketUrl() {
        return mPrefs.getString("AcctInfoWebSocketUrl", null);
    }

    @Override
    public void setUserWebSocketUrl(String value) {
        setUserWebSocketUrl(value, true);
    }

    @Override
    public void setUserWebSocketUrl(String value, boolean commit) {
        mPrefEdit.putString("AcctInfoWebSocketUrl", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public int getUserNotebookMax() {
        // 250 when no notebook limit is stored.
        return mPrefs.getInt("USER_NOTEBOOK_MAX", 250);
    }

    @Override
    public void setUserNotebookMax(int value, boolean saveChanges) {
        mPrefEdit.putInt("USER_NOTEBOOK_MAX", value);
        if (saveChanges) persist();
    }

    @Override
    public int getUserNoteResourceCountMax() {
        // Business only accounts are always limited to 1000
        return (isUserBusinessOnlyAccount()) ? 1000 : mPrefs.getInt("USER_NOTE_RESOURCE_COUNT_MAX", 1000);
    }

    @Override
    public void setNoteResourceCountMax(int value, boolean saveChanges) {
        mPrefEdit.putInt("USER_NOTE_RESOURCE_COUNT_MAX", value);
        if (saveChanges) persist();
    }

    @Override
    public int getUserLinkedNotebookMax() {
        return mPrefs.getInt("USER_LINKED_NOTEBOOK_MAX", Integer.MAX_VALUE);
    }

    @Override
    public void setUserLinkedNotebookMax(int value, boolean saveChanges) {
        mPrefEdit.putInt("USER_LINKED_NOTEBOOK_MAX", value);
        if (saveChanges) persist();
    }

    @Override
    public String getUserNotebook() {
        return mPrefs.getString("USER_NOTEBOOK", null);
    }

    @Override
    public void setUserNotebook(String notebook) {
        mPrefs.edit().putString("USER_NOTEBOOK", notebook).apply();
    }

    @Override
    public int getUserPrivilege() {
        // NORMAL privilege when none is stored; isUserPrivilegeSet() tells that apart from a
        // stored value.
        return mPrefs.getInt("privalege", PrivilegeLevel.NORMAL.getValue());
    }

    @Override
    public boolean isUserPrivilegeSet() {
        return mPrefs.contains("privalege");
    }

    @Override
    public void setUserPrivilege(int value) {
        setUserPrivilege(value, true);
    }

    @Override
    public void setUserPrivilege(int value, boolean saveChanges) {
        mPrefEdit.putInt("privalege", value);
        if (saveChanges) persist();
    }

    @Override
    public int getUserMailLimitDaily() {
        return mPrefs.getInt("USER_MAIL_LIMIT_DAILY", Integer.MAX_VALUE);
    }

    @Override
    public void setUserMailLimitDaily(int value) {
        setUserMailLimitDaily(value, true);
    }

    @Override
    public void setUserMailLimitDaily(int value, boolean saveChanges) {
        mPrefEdit.putInt("USER_MAIL_LIMIT_DAILY", value);
        if (saveChanges) persist();
    }

    @Override
    public boolean isEmailAddressVerified() {
        return mPrefs.getBoolean("email_verified", false);
    }

    @Override
    public void setEmailAddressVerified(boolean emailVerified) {
        setEmailAddressVerified(emailVerified, true);
    }

    @Override
    public void setEmailAddressVerified(boolean emailVerified, boolean saveChanges) {
        mPrefEdit.putBoolean("email_verified", emailVerified);
        // Unverifying also resets the last-confirmed time to 0, overwriting any earlier
        // confirmation time.
        if (!emailVerified) {
            mPrefEdit.putLong("last_email_confirm", 0L);
        }
        if (saveChanges) persist();
    }

    @Override
    public boolean setEmailAddressVerifiedFromUser(User user, boolean saveChanges) {
        // Bases verification on whether the server's attributes carry a last-confirmed time.
        // Present means verified with that time; absent means unverified with the time reset to 0.
        // A missing user or attributes changes nothing and returns false.
        if (user != null && user.getAttributes() != null) {
            UserAttributes attributes = user.getAttributes();
            if (attributes.isSetEmailAddressLastConfirmed()) {
                setEmailAddressVerified(true, saveChanges);
                setEmailAddressLastConfirmed(attributes.getEmailAddressLastConfirmed(), saveChanges);
            } else {
                setEmailAddressVerified(false, saveChanges);
            }
            return true;
        } else {
            // Unable to set the properties because we don't have the properties to set
            // This represents failure.
            return false;
        }
    }

    @Override
    public long getEmailAddressLastConfirmed() {
        return mPrefs.getLong("last_email_confirm", -1L);
    }

    @Override
    public void setEmailAddressLastConfirmed(long lastConfirmedMillis) {
        setEmailAddressLastConfirmed(lastConfirmedMillis, true);
    }

    @Override
    public void setEmailAddressLastConfirmed(long lastConfirmedMillis, boolean save) {
        mPrefEdit.putLong("last_email_confirm", lastConfirmedMillis);
        if (save) persist();
    }

    @Override
    public String getUserMobile() {
        return mPrefs.getString("USER_BINDED_MOBILE", null);
    }

    @Override
    public void setUserMobile(UserLoginChannel channel) {
        // A missing channel or number leaves the stored mobile as it was; otherwise the number is
        // written and persisted at once.
        if (channel == null || channel.getPhoneNumber() == null) {
            return;
        }
        mPrefEdit.putString("USER_BINDED_MOBILE", channel.getPhoneNumber());
        persist();
    }

    @Override
    public String getShardId() {
        return mPrefs.getString("shardid", null);
    }

    @Override
    public void setShardId(String value) {
        setShardId(value, true);
    }

    @Override
    public void setShardId(String value, boolean saveChanges) {
        mPrefEdit.putString("shardid", value);
        if (saveChanges) persist();
    }

    @Override
    public void setDefaultNotebookGuid(String value) {
        setDefaultNotebookGuid(value, true);
    }

    @Override
    public void setDefaultNotebookGuid(String value, boolean saveChanges) {
        mPrefEdit.putString("default_notebook", value);
        if (saveChanges) persist();
    }

    @Override
    public String getDefaultNotebook() {
        // BUSINESS-level accounts use the business default, others the personal one.
        return isUserBusinessOnlyAccount() ? getDefaultBusinessNotebook() : getDefaultPersonalNotebook();
    }

    @Override
    public String getDefaultPersonalNotebook() {
        return mPrefs.getString("default_notebook", null);
    }

    @Override
    public String getDefaultBusinessNotebook() {
        // The fallback is read at call time, so a later USER_NOTEBOOK change shows through until
        // DEFAULT_BUSINESS_NB is stored.
        return mPrefs.getString("DEFAULT_BUSINESS_NB", getUserNotebook());
    }

    @Override
    public void setDefaultBusinessNotebook(String guid) {
        mPrefs.edit().putString("DEFAULT_BUSINESS_NB", guid).apply();
    }

    @Override
    public String getDefaultBusinessCardNotebook() {
        return mPrefs.getString("DEFAULT_BUSINESS_CARD_NB", null);
    }

    @Override
    public void setDefaultBusinessCardNotebook(String guid) {
        mPrefs.edit().putString("DEFAULT_BUSINESS_CARD_NB", guid).apply();
    }

    @Override
    public String getLocalDefaultNotebook() {
        return mPrefs.getString("local_default_notebook", null);
    }

    @Override
    public void setLocalDefaultNotebook(String guid) {
        mPrefs.edit().putString("local_default_notebook", guid).apply();
    }

    @Override
    public String getLocalDefaultBusinessNotebook() {
        return mPrefs.getString("LOCAL_DEFAULT_BUSINESS_NB", null);
    }

    @Override
    public void setLocalDefaultBusinessNotebook(String guid) {
        mPrefs.edit().putString("LOCAL_DEFAULT_BUSINESS_NB", guid).apply();
    }

    @Override
    public String getZYNotebookGuid() {
        return mPrefs.getString("ZY_NOTEBOOK_GUID", "");
    }

    @Override
    public void setZYNotebookGuid(String guid) {
        mPrefEdit.putString("ZY_NOTEBOOK_GUID", guid);
        // Persists immediately, flushing other pending edits in mPrefEdit.
        persist();
    }

    @Override
    public long getLastUserRefreshTimeMS() {
        return mPrefs.getLong("last_user_refresh_time", 0);
    }

    @Override
    public void setLastUserRefreshTimeMS(long value) {
        setLastUserRefreshTimeMS(value, true);
    }

    @Override
    public void setLastUserRefreshTimeMS(long value, boolean commit) {
        mPrefEdit.putLong("last_user_refresh_time", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public long getLastServerAccInfoTimestamp() {
        return mPrefs.getLong("Last_server_acc_info_timestamp", 0L);
    }

    @Override
    public void setLastServerAccInfoTimestamp(long value) {
        setLastServerAccInfoTimestamp(value, true);
    }

    @Override
    public void setLastServerAccInfoTimestamp(long value, boolean commit) {
        mPrefEdit.putLong("Last_server_acc_info_timestamp", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public long getLastPurchaseCompleteTime() {
        return mPrefs.getLong("last_purchase_completed", 0);
    }

    @Override
    public void setLastPurchaseCompleteTime(long value) {
        setLastPurchaseCompleteTime(value, true);
    }

    @Override
    public void setLastPurchaseCompleteTime(long value, boolean commit) {
        mPrefEdit.putLong("last_purchase_completed", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public boolean isPaypalRecurring() {
        return mPrefs.getBoolean("premium_paypal_recurring", false);
    }

    @Override
    public void setisPaypalRecurring(boolean value) {
        setisPaypalRecurring(value, true);
    }

    @Override
    public void setisPaypalRecurring(boolean value, boolean commit) {
        mPrefEdit.putBoolean("premium_paypal_recurring", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public boolean isAmazonRecurring() {
        return mPrefs.getBoolean("premium_amazon_recurring", false);
    }

    @Override
    public void setisAmazonRecurring(boolean value) {
        setisAmazonRecurring(value, true);
    }

    @Override
    public void setisAmazonRecurring(boolean value, boolean commit) {
        mPrefEdit.putBoolean("premium_amazon_recurring", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public int getLastAccountState() {
        return mPrefs.getInt("last_account_state", 0);
    }

    @Override
    public void setLastAccountState(int value) {
        setLastAccountState(value, true);
    }

    @Override
    public void setLastAccountState(int value, boolean commit) {
        mPrefEdit.putInt("last_account_state", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public boolean isGroupAccountOwner() {
        return mPrefs.getBoolean("premium_group_owner", false);
    }

    @Override
    public void setIsGroupAccountOwner(boolean value, boolean commit) {
        mPrefEdit.putBoolean("premium_group_owner", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public boolean isGroupAccountMember() {
        return mPrefs.getBoolean("premium_group_member", false);
    }

    @Override
    public void setIsGroupAccountMember(boolean value, boolean commit) {
        mPrefEdit.putBoolean("premium_group_member", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public long getNextPaymentDue() {
        // 0 when no payment date is stored.
        return mPrefs.getLong("premium_expiration", 0);
    }

    @Override
    public void setNextPaymentDue(long value) {
        setNextPaymentDue(value, true);
    }

    @Override
    public void setNextPaymentDue(long value, boolean commit) {
        mPrefEdit.putLong("premium_expiration", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public long getSetupUserInProgressTime() {
        return mPrefs.getLong("SETUP_IN_PROGRESS", 0);
    }

    @Override
    public void setSetupUserInProgress(boolean value) {
        // Starting stores the current time, so getSetupUserInProgressTime() reports when setup
        // began; clearing removes it, and the getter then returns 0.
        if (value) {
            mPrefs.edit().putLong("SETUP_IN_PROGRESS", (new Date()).getTime()).apply();
        } else {
            mPrefs.edit().remove("SETUP_IN_PROGRESS").apply();
        }
    }

    @Override
    public boolean getIsAutoIncentive() {
        return mPrefs.getBoolean("is_autoincentive", false);
    }

    @Override
    public void setIsAutoIncentive(boolean value) {
        // Only queued in mPrefEdit; it reaches the file with the next persist() or apply() on that
        // editor.
        mPrefEdit.putBoolean("is_autoincentive", value);
    }

    @Override
    public String getIncentiveName() {
        return mPrefs.getString("incentive_name", "");
    }

    @Override
    public void setIncentiveName(String value) {
        // An empty or null name is ignored and the previous one kept; the write is only queued in
        // mPrefEdit.
        if (!TextUtils.isEmpty(value)) {
            mPrefEdit.putString("incentive_name", value);
        }
    }

    @Override
    public boolean getHasWorkChats() {
        return mPrefs.getBoolean("has_work_chats", false);
    }

    @Override
    public void setHasWorkChats(boolean value) {
        setHasWorkChats(value, true);
    }

    @Override
    public void setHasWorkChats(boolean value, boolean commit) {
        mPrefEdit.putBoolean("has_work_chats", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public boolean isSetupUserResultSuccessful() {
        return mPrefs.getBoolean("SETUP_RESULT", false);
    }

    @Override
    public void setSetupUserResult(boolean value) {
        if (value) {
            // Success is stored as true, while failure removes the key; both read back through the
            // false default.
            mPrefs.edit().putBoolean("SETUP_RESULT", true).apply();
        } else {
            mPrefs.edit().remove("SETUP_RESULT").apply();
        }
    }

    @Override
    public boolean hasNeverPaid() {
        // Compares the stored int with NONE's code; an unset status reads as 0.
        return getPremiumOrderStatus() == PremiumOrderStatus.NONE.getValue();
    }

    @Override
    public int getPremiumOrderStatus() {
        return mPrefs.getInt("user_premium_status", 0);
    }

    @Override
    public void setPremiumOrderStatus(int value, boolean commit) {
        mPrefEdit.putInt("user_premium_status", value);
        if (commit)
            persist();
    }

    @Override
    public String getPremiumStatus() {
        return mPrefs.getString("premium_status", "");
    }

    @Override
    public void setPremiumStatus(String value) {
        // Empty values are ignored; the write is only queued in mPrefEdit.
        if (!TextUtils.isEmpty(value))
            mPrefEdit.putString("premium_status", value);
    }

    @Override
    public boolean isEvernoteEmployee() {
        return this.isUserBusinessId(EVERNOTE_BUSINESS_ID);
    }

    @Override
    public boolean isUserBusinessId(int businessId) {
        int userBusinessId = mPrefs.getInt("BUSINESS_ID", 0);
        LOGGER.debug("isUserBusinessId()::businessId=" + businessId + "::userBusinessId=" + userBusinessId);
        // 0 stands for "no business", so any query returns false when no id is stored, including a
        // query for 0.
        if (userBusinessId == 0) {
            return false;
        }
        return userBusinessId == businessId;
    }

    @Override
    public int getBusinessId() {
        return mPrefs.getInt("BUSINESS_ID", 0);
    }

    @Override
    public void setBusinessId(int value) {
        setBusinessId(value, true);
    }

    @Override
    public void setBusinessId(int value, boolean commit) {
        mPrefEdit.putInt("BUSINESS_ID", value);
        if (commit) {
            persist();
        }
    }

    @Override
    @Nullable
    public String getBusinessName() {
        return mPrefs.getString("BUSINESS_NAME", null);
    }

    @Override
    public void setBusinessName(String value) {
        setBusinessName(value, true);
    }

    @Override
    public void setBusinessName(String value, boolean commit) {
        mPrefEdit.putString("BUSINESS_NAME", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public int getBusinessRole() {
        // NORMAL role when none is stored.
        return mPrefs.getInt("BUSINESS_ROLE", BusinessUserRole.NORMAL.getValue());
    }

    @Override
    public void setBusinessRole(BusinessUserRole businessRole) {
        // Only queued in mPrefEdit; businessRole must be non-null.
        mPrefEdit.putInt("BUSINESS_ROLE", businessRole.getValue());
    }

    @Override
    public void clearBusinessUserInfo() {
        // Removes the four business endpoint and id keys together and persists; business id, name
        // and role stay.
        mPrefEdit.remove("BIZ_NOTE_STORE_URL")
                .remove("BIZ_SHARD_ID")
                .remove("BIZ_WEB_API_PREFIX")
                .remove("BIZ_VAULT_USER_ID");
        persist();
    }

    @Override
    public boolean isChinaProfile() {
        // Case-insensitive match on the stored bootstrap profile name; false when none is stored.
        return "Evernote-China".equalsIgnoreCase(getBootstrapProfileName());
    }

    @Override
    public boolean isBusinessSSONeeded() {
        // The stored flag counts only while the account is a business user.
        if (isUserBusiness() && mPrefs.getBoolean("BUSINESS_SSO_NEEDED", false)) {
            return true;
        }
        return false;
    }

    @Override
    public void setIsBusinessSSONeeded(boolean value) {
        // Applies the shared editor, then sends a local broadcast so in-process receivers can
        // react; the broadcast goes out even when the value did not change.
        mPrefEdit.putBoolean("BUSINESS_SSO_NEEDED", value).apply();
        Intent intent = new Intent("com.obnevio.everconnection.action.ACTION_SSO_STATE_UPDATED");
        LOGGER.debug("Send ACTION_SSO_STATE_UPDATED broadcast");
        LocalBroadcastManager.getInstance(Evernote.getEvernoteApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public boolean isBusinessEnableSSODone() {
        return isUserBusiness() && mPrefs.getBoolean("BUSINESS_ENABLE_SSO_DONE", false);
    }

    @Override
    public void setBusinessEnableSSODone(boolean value) {
        mPrefEdit.putBoolean("BUSINESS_ENABLE_SSO_DONE", value).apply();
    }

    @Override
    public boolean canAccessBusiness() {
        // BUSINESS level always has access, a legacy business user has it unless the flag was
        // stored false, and non-business users have none.
        return isUserBusinessOnlyAccount() || (isUserBusiness() && mPrefs.getBoolean("CAN_ACCESS_BUSINESS", true));
    }

    @Override
    public void setCanAccessBusiness(boolean value) {
        mPrefEdit.putBoolean("CAN_ACCESS_BUSINESS", value).apply();
    }

    @Override
    public int getUpdatedBusinessNotes() {
        return mCountPrefs.getInt("UPDATED_BUSINESS_NOTES", 0);
    }

    @Override
    public void setUpdatedBusinessNoteCount(int count) {
        mCountPrefs.edit().putInt("UPDATED_BUSINESS_NOTES", count).apply();
    }

    @Override
    public void clearUpdatedBusinessNoteCount() {
        // Sets the count to 0 and records now as the last update time, in one apply.
        mCountPrefs.edit().putLong("LAST_UPDATED_BUSINESS_NOTES_TIME", System.currentTimeMillis()).putInt("UPDATED_BUSINESS_NOTES", 0).apply();
    }

    @Override
    public long getBusinessNotesLastUpdatedTime() {
        return mCountPrefs.getLong("LAST_UPDATED_BUSINESS_NOTES_TIME", 0);
    }

    @Override
    public void setBusinessNotesLastUpdatedTime(long time) {
        mCountPrefs.edit().putLong("LAST_UPDATED_BUSINESS_NOTES_TIME", time).apply();
    }

    @Override
    public String getBusinessNoteStoreUrl() {
        return mPrefs.getString("BIZ_NOTE_STORE_URL", null);
    }

    @Override
    public void setBusinessNoteStoreUrl(String value) {
        // The business endpoint and id setters persist at once rather than taking a commit flag.
        mPrefEdit.putString("BIZ_NOTE_STORE_URL", value);
        persist();
    }

    @Override
    public String getBusinessShardId() {
        return mPrefs.getString("BIZ_SHARD_ID", null);
    }

    @Override
    public void setBusinessShardId(String value) {
        mPrefEdit.putString("BIZ_SHARD_ID", value);
        persist();
    }

    @Override
    public int getBusinessVaultUserId() {
        return mPrefs.getInt("BIZ_VAULT_USER_ID", 0);
    }

    @Override
    public void setBusinessVaultUserId(int value) {
        mPrefEdit.putInt("BIZ_VAULT_USER_ID", value);
        persist();
    }


    @Override
    public String getBusinessWebApiUrlPrefix() {
        return mPrefs.getString("BIZ_WEB_API_PREFIX", null);
    }

    @Override
    public void setBusinessWebApiUrlPrefix(String value) {
        mPrefEdit.putString("BIZ_WEB_API_PREFIX", value);
        persist();
    }

    @Override
    public boolean shouldUpgradeThumbnails() {
        return mPrefs.getBoolean("SHOULD_MIGRATE_THUMBNAILS", false);
    }

    @Override
    public void setShouldUpgradeThumbnails(boolean value) {
        if (value) {
            // true is stored, while false removes the key; the getter reads both through its false
            // default.
            mPrefs.edit().putBoolean("SHOULD_MIGRATE_THUMBNAILS", true).apply();
        } else {
            mPrefs.edit().remove("SHOULD_MIGRATE_THUMBNAILS").apply();
        }
    }

    @Override
    public long getBusinessUploadedSize() {
        return mPrefs.getLong("BIZ_UPLOADED_SIZE", 0);
    }

    @Override
    public void setBusinessUploadedSize(long value) {
        mPrefEdit.putLong("BIZ_UPLOADED_SIZE", value);
        persist();
    }

    @Override
    public String getBusinessUserEmail() {
        return mPrefs.getString("BUSINESS_USER_EMAIL", null);
    }

    @Override
    public void setBusinessUserEmail(String value, boolean commit) {
        mPrefEdit.putString("BUSINESS_USER_EMAIL", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public boolean areEmailDigestsEnabled() {
        return mPrefs.getBoolean("reminder_email_digests", false);
    }

    @Override
    public void setEmailDigestsEnabled(boolean emailDigestsEnabled) {
        setEmailDigestsEnabled(emailDigestsEnabled, true);
    }

    @Override
    public void setEmailDigestsEnabled(boolean emailDigestsEnabled, boolean commit) {
        mPrefEdit.putBoolean("reminder_email_digests", emailDigestsEnabled);
        if (commit) {
            persist();
        }
    }

    /**
     * The sync-status accessors below use the sync-state file and its editor; their flags call
     * persistSyncState(), not persist().
     */
    public final String getSyncNotebook() {
        return mSyncStatePrefs.getString("SYNC_STATUS_NOTEBOOK", null);
    }

    public final void setSyncNotebook(String value, boolean commit) {
        mSyncStatePrefEdit.putString("SYNC_STATUS_NOTEBOOK", value);
        if (commit)
            persistSyncState();
    }

    public final int getSyncStatusInt() {
        // Defaults to 2 when never written.
        return mSyncStatePrefs.getInt("SYNC_STATUSE", 2);
    }

    public final void setSyncStatusInt(int status, boolean save) {
        mSyncStatePrefEdit.putInt("SYNC_STATUSE", status);
        if (save)
            persistSyncState();
    }

    public final String getSyncStatusMesg() {
        return mSyncStatePrefs.getString("SYNC_STATUS_MSG", "");
    }

    public final void setSyncStatusMesg(String mesg, boolean commit) {
        mSyncStatePrefEdit.putString("SYNC_STATUS_MSG", mesg);
        if (commit)
            persistSyncState();
    }

    public final int getSyncStatusProgress() {
        // -1 when no progress has been stored.
        return mSyncStatePrefs.getInt("SYNC_STATUS_PROGRESS", -1);
    }

    public final void setSyncStatusProgress(int progress, boolean commit) {
        mSyncStatePrefEdit.putInt("SYNC_STATUS_PROGRESS", progress);
        if (commit)
            persistSyncState();
    }

    public final int getSyncStatusFlags() {
        // 0 when unset; getSyncStatus() treats 1 as low memory.
        return mSyncStatePrefs.getInt("SYNC_STATUS_FLAGS", 0);
    }

    public final void setSyncStatusFlags(int flags, boolean commit) {
        mSyncStatePrefEdit.putInt("SYNC_STATUS_FLAGS", flags);
        if (commit)
            persistSyncState();
    }

    @Override
    public long getLastUserObjectSyncTime() {
        return mPrefs.getLong("LAST_USER_OBJECT_SYNC_TIME", 0);
    }

    @Override
    public void setLastUserObjectSyncTimeMillis(long time) {
        mPrefs.edit().putLong("LAST_USER_OBJECT_SYNC_TIME", time).apply();
    }

    @Override
    @NonNull
    public String getMarketingUrl() {
        String mktUrl = mPrefs.getString("BootstrapMarketingUrl", DEFAULT_MARKETING_URL);
        // A stored empty string also falls back to the default, so the result is never empty.
        return !TextUtils.isEmpty(mktUrl) ? mktUrl : DEFAULT_MARKETING_URL;
    }

    @Override
    public void setMarketingUrl(String value, boolean saveChanges) {
        mPrefEdit.putString("BootstrapMarketingUrl", value);
        if (saveChanges) {
            persist();
        }
    }

    @Override
    public boolean isUpgradeable() {
        // Under the China profile only business-or-better users are at the top; elsewhere
        // premium-or-better users are. For example, a PREMIUM user with no business id is still
        // upgradeable under the China profile.
        return isChinaProfile() ? !isUserBusinessOrBetter() : !isUserPremiumOrBetter();
    }

    @Override
    public boolean isCommEngineUrlSet() {
        return mPrefs != null && !TextUtils.isEmpty(mPrefs.getString("AcctInfoCommEngineUrl", null));
    }

    @Override
    @NonNull
    public String getCardscanUrl() {
        // Unlike getMarketingUrl(), a stored empty string is returned as is.
        return mPrefs.getString("BootstrapCardscanUrl", DEFAULT_CARDSCAN_URL);
    }

    @Override
    public void setCardscanUrl(String value, boolean saveChanges) {
        mPrefEdit.putString("BootstrapCardscanUrl", value);
        if (saveChanges) {
            persist();
        }
    }

    @Override
    public String getWorkspaceDashboardUrl() {
        return mPrefs.getString("WORKSPACE_DASHBOARD_URL", null);
    }

    @Override
    public void setWorkspaceDashboardUrl(String value, boolean saveChanges) {
        mPrefEdit.putString("WORKSPACE_DASHBOARD_URL", value);
        if (saveChanges) {
            persist();
        }
    }

    @Override
    public int getLastSeenUpdateCount() {
        // -1 until a count is stored; getLocalAccountSize() reads -1 as "not synced yet".
        return mPrefs.getInt("LAST_SEEN_UPDATE_COUNT", -1);
    }

    @Override
    public void setLastSeenUpdateCount(int updateCount, boolean save) {
        mPrefEdit.putInt("LAST_SEEN_UPDATE_COUNT", updateCount);
        if (save)
            persist();
    }

    @Override
    public boolean isSearchIndexingInProgress() {
        return mSearchIndexInProgress;
    }

    @Override
    public void setIsSearchIndexingInProgress(boolean value) {
        // Nothing is written to a file. Calling the change callback directly tells subscribers as
        // if the common sync file had changed under this key.
        mSearchIndexInProgress = value;
        onSharedPreferenceChanged(mCommonSyncPrefs, "SEARCH_INDEXING_IN_PROGRESS");
    }

    @Override
    public boolean isSearchIndexed() {
        return mCommonSyncPrefs.getBoolean("SEARCH_INDEXED", false);
    }

    @Override
    public void setIsSearchIndexed(boolean value) {
        mCommonSyncPrefs.edit().putBoolean("SEARCH_INDEXED", value).apply();
    }

    @Override
    public boolean isDBCreated() {
        // Needs both the created flag and a stored database path; clean() clears both.
        return mPrefs.getBoolean("DB_CREATED", false) && getLastDBFilePath() != null;
    }

    @Override
    public void setIsDBCreated(boolean created) {
        setIsDBCreated(created, true);
    }

    @Override
    public void setIsDBCreated(boolean created, boolean commit) {
        mPrefEdit.putBoolean("DB_CREATED", created);
        if (commit) {
            persist();
        }
    }

    @Override
    public String getLastDBFilePath() {
        return mPrefs.getString("LAST_DB_FILEPATH", null);
    }

    @Override
    public void setLastDBFilePath(String path) {
        setLastDBFilePath(path, true);
    }

    @Override
    public void setLastDBFilePath(String path, boolean commit) {
        // Logs the path with a short stack trace of the caller, to the debug log and the critical
        // breadcrumb log, before storing it.
        LOGGER.debug("setLastDBFilePath " + path + " " + SystemUtils.getCurrentStackTraceAsString(8));
        BreadcrumbLogger.logCriticalBreadcrumb("setLastDBFilePath " + path + " " + SystemUtils.getCurrentStackTraceAsString(6, true));

        mPrefEdit.putString("LAST_DB_FILEPATH", path);
        if (commit) {
            persist();
        }
    }

    @Override
    public void setLastDBFilePathAndCommit(String path) {
        LOGGER.debug("setLastDBFilePathAndCommit " + path + " " + SystemUtils.getCurrentStackTraceAsString(8));
        BreadcrumbLogger.logCriticalBreadcrumb("setLastDBFilePathAndCommit " + path + " " + SystemUtils.getCurrentStackTraceAsString(6, true));

        mPrefEdit.putString("LAST_DB_FILEPATH", path);
        // commit() writes synchronously, unlike persist(), so the path is on disk before this
        // returns; other edits pending in mPrefEdit are written with it.
        mPrefEdit.commit();
    }

    @Override
    public String getEmailGateway() {
        String ret;
        // Uses the stored gateway when there is one. Otherwise the gateway is derived from the
        // service URL: the staging host maps to the staging gateway, the main web host to the
        // mobile gateway, and anything else gives null. A derived value is not stored.
        ret = mPrefs.getString("BootstrapEmailGateway", null);
        if (ret == null) {
            String serv = getServiceUrl();
            if (serv != null) {
                if (serv.contains("stage.notes.example")) {
                    ret = "stage.notes.example";
                } else if (serv.contains("www.notes.example")) {
                    ret = "m.notes.example";
                }

            }
        }
        return ret;
    }

    @Override
    public void setEmailGateway(String aGateway, boolean save) {
        mPrefEdit.putString("BootstrapEmailGateway", aGateway);
        if (save) {
            persist();
        }
    }

    @Override
    public void setCollapsedStacks(String collapsedStacks) {
        mUISettingsPrefs.edit().putString("collapsed_stacks", collapsedStacks).apply();
    }

    @Override
    public String getCollapsedStacks() {
        return mUISettingsPrefs.getString("collapsed_stacks", null);
    }

    @Override
    public boolean isHomeSkitchEnabled() {
        // The defaults for several home items depend on whether the device is a tablet, so an
        // unset value can differ between devices.
        return mUISettingsPrefs.getBoolean("HOME_ENABLE_SKITCH_ITEM", TabletUtil.isTablet());
    }

    @Override
    public void setHomeSkitchEnabled(boolean hasSkitch) {
        mUISettingsPrefs.edit().putBoolean("HOME_ENABLE_SKITCH_ITEM", hasSkitch).apply();
    }

    @Override
    public boolean isHomeSnoteEnabled() {
        return mUISettingsPrefs.getBoolean("HOME_ENABLE_SNOTE_ITEM", TabletUtil.isTablet());
    }

    @Override
    public void setHomeSnoteEnabled(boolean hasSnote) {
        mUISettingsPrefs.edit().putBoolean("HOME_ENABLE_SNOTE_ITEM", hasSnote).apply();
    }

    @Override
    public boolean isHomeMarketEnabled() {
        return mUISettingsPrefs.getBoolean("HOME_ENABLE_MARKET_ITEM", true);
    }

    @Override
    public void setHomeMarketEnabled(boolean hasMarket) {
        mUISettingsPrefs.edit().putBoolean("HOME_ENABLE_MARKET_ITEM", hasMarket).apply();
    }

    @Override
    public boolean isHomePlacesEnabled() {
        return mUISettingsPrefs.getBoolean("HOME_ENABLE_PLACES_ITEM", TabletUtil.isTablet());
    }

    @Override
    public void setHomePlacesEnabled(boolean hasPlaces) {
        mUISettingsPrefs.edit().putBoolean("HOME_ENABLE_PLACES_ITEM", hasPlaces).apply();
    }

    @Override
    public boolean isHomeExploreEnabled() {
        return mUISettingsPrefs.getBoolean("HOME_ENABLE_EXPLORE_ITEM", true);
    }

    @Override
    public void setHomeExploreEnabled(boolean hasExplore) {
        mUISettingsPrefs.edit().putBoolean("HOME_ENABLE_EXPLORE_ITEM", hasExplore).apply();
    }


    @Override
    public long getUsnChangedTime() {
        return mPrefs.getLong("LAST_USN_CHANGE", 0);
    }

    @Override
    public void setUsnChangedTime(long usnTime) {
        mPrefs.edit().putLong("LAST_USN_CHANGE", usnTime).apply();
    }

    @Override
    public long getPdfTrialEnd() {
        // The key name comes from Utils.getPdfTrialKey(), shared with the setter so both use the
        // same entry; -1 when unset.
        String pdfTrialKey = Utils.getPdfTrialKey();
        return mPrefs.getLong(pdfTrialKey, -1L);
    }

    @Override
    public void setPdfTrialEnd(long value) {
        String pdfTrialKey = Utils.getPdfTrialKey();
        mPrefs.edit().putLong(pdfTrialKey, value).apply();
    }

    @Override
    public void setDesktopUpsellCheckDone(boolean done) {
        mUpsellPrefs.edit().putBoolean("DESKTOP_UPSELL_CHECK_DONE", done).apply();
    }

    @Override
    public boolean isDesktopUpsellCheckDone() {
        return mUpsellPrefs.getBoolean("DESKTOP_UPSELL_CHECK_DONE", false);
    }

    @Override
    public void setCanUpsellDesktop(boolean canUpsell) {
        mUpsellPrefs.edit().putBoolean("DESKTOP_UPSELL_CHECK_ACTIVE", canUpsell).apply();
    }

    @Override
    public boolean canUpsellDesktop() {
        return mUpsellPrefs.getBoolean("DESKTOP_UPSELL_CHECK_ACTIVE", false);
    }

    @Override
    public void setDesktopUpsellCheckDate(long time) {
        mUpsellPrefs.edit().putLong("DESKTOP_UPSELL_RESELL_DATE", time).apply();
    }

    @Override
    public long getDesktopUpsellCheckDate() {
        return mUpsellPrefs.getLong("DESKTOP_UPSELL_RESELL_DATE", -1L);
    }

    @Override
    public void setDesktopEmailSent(long time) {
        mUpsellPrefs.edit().putLong("DESKTOP_INSTALL_EMAIL_SENT", time).apply();
    }

    @Override
    public long getDesktopEmailSent() {
        return mUpsellPrefs.getLong("DESKTOP_INSTALL_EMAIL_SENT", -1L);
    }

    @Override
    public boolean isReminderSubscriptionBannerDismissedForNotebook(String notebookGuid) {
        // Stored as one comma-separated list and matched exactly piece by piece; for example, the
        // list "a,b" matches "b" but not "ab".
        String dismissed = mUpsellPrefs.getString("DISMISSED_NB_REMINDER_DIALOGS_LIST", "");
        if (!TextUtils.isEmpty(dismissed)) {
            for (String guid : dismissed.split(",")) {
                if (guid.equals(notebookGuid)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setReminderSubscriptionBannerDismissedForNotebooks(String... notebookGuids) {
        // Appends the given guids to the stored list without removing duplicates; null or empty
        // input changes nothing. For example, stored "a" plus ("b", "c") gives "a,b,c".
        StringBuilder builder = new StringBuilder();
        if (notebookGuids != null) {
            for (int i = 0; i < notebookGuids.length; i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append(notebookGuids[i]);
            }
        }
        String added = builder.toString();
        if (!TextUtils.isEmpty(added)) {
            String existing = mUpsellPrefs.getString("DISMISSED_NB_REMINDER_DIALOGS_LIST", "");
            String value = !TextUtils.isEmpty(existing) ? existing + "," + added : added;
            mUpsellPrefs.edit().putString("DISMISSED_NB_REMINDER_DIALOGS_LIST", value).apply();
        }
    }

    @Override
    public void setAuthFailureMsg(String msg) {
        mPrefs.edit().putString("AUTH_FAILURE_MSG", msg).apply();
    }

    @Override
    public String getAuthFailureMsg() {
        return mPrefs.getString("AUTH_FAILURE_MSG", null);
    }

    @Override
    public int getReferAFriendUpsellTrials() {
        return mPrefs.getInt("REFER_A_FRIEND_UPSELL_TIMES", 0);
    }

    @Override
    public void setReferAFriendUpsellTrials(int timesShown) {
        mPrefs.edit().putInt("REFER_A_FRIEND_UPSELL_TIMES", timesShown).apply();
    }

    @Override
    public String getGcmLastRegistrationId() {
        return mPrefs.getString("MESSAGING_GCM_ID", null);
    }

    @Override
    public String getGcmRegistrationId(int appVersion) {
        // Returns the saved id only when it was saved under the same app version; any mismatch
        // gives null.
        if (appVersion != mPrefs.getInt("GCM_APP_VERSION", 0)) {
            return null;
        }
        return mPrefs.getString("MESSAGING_GCM_ID", null);
    }

    @Override
    public boolean anyActiveGcmRegistration() {
        return mPrefs.getString("MESSAGING_GCM_ID", null) != null;
    }

    @Override
    public void setGcmRegistrationId(String regId, int appVersion) {
        // Version and id are written in one apply so they stay paired.
        mPrefs.edit().putInt("GCM_APP_VERSION", appVersion).putString("MESSAGING_GCM_ID", regId).apply();
    }

    @Override
    public byte[] getGcmSharedSecret() {
        String secret = mPrefs.getString("GCM_SHARED_SECRET", null);
        if (secret == null) {
            return null;
        } else {
            // Uses the same flags value as the setter so the two calls round-trip.
            return Base64.decode(secret, 2);
        }
    }

    @Override
    public void setGcmSharedSecret(byte[] secret) {
        mPrefs.edit().putString("GCM_SHARED_SECRET", secret == null ? null : Base64.encodeToString(secret, 2)).apply();
    }

    @Override
    public String getGcmRegistrationIdSentToServer() {
        return mPrefs.getString("GCM_REG_ID_SENT_TO_SERVER", null);
    }

    @Override
    public void setGcmRegistrationIdSentToServer(String regId) {
        mPrefs.edit().putString("GCM_REG_ID_SENT_TO_SERVER", regId).apply();
    }


    @Override
    public void setUserSawBusinessEmailToast() {
        mUpsellPrefs.edit().putBoolean("SAW_BUSINESS_EMAIL_TOAST", true).apply();
    }

    @Override
    public boolean didUserSeeBusinessEmailToast() {
        return mUpsellPrefs.getBoolean("SAW_BUSINESS_EMAIL_TOAST", false);
    }

    @Override
    public void setIsSubscriptionRecurring(boolean value, boolean commit) {
        mPrefEdit.putBoolean("premium_recurring", value);
        if (commit) {
            persist();
        }
    }

    @Override
    public boolean isSubscriptionRecurring() {
        return mPrefs.getBoolean("premium_recurring", false);
    }

    @Override
    public String getGoogleDriveAcct() {
        return mPrefs.getString("GoogleDriveAcct", null);
    }

    @Override
    public void setGoogleDriveAcct(String acct) {
        mPrefEdit.putString("GoogleDriveAcct", acct);
        persist();
    }

    public final boolean copyPref(SharedPreferences old, SharedPreferences.Editor n, Preferences.PrefKey k) {
        boolean copy = false;
        // Copies one key from the old file into another file's editor, using the type recorded in
        // PrefKey. It returns true when the key existed, and upgradePrefs then removes it from the
        // main file.
        if (old.contains(k.key)) {
            copy = true;
            switch (k.type) {
                case BOOLEAN:
                    n.putBoolean(k.key, old.getBoolean(k.key, false));
                    break;
                case FLOAT:
                    n.putFloat(k.key, old.getFloat(k.key, 0));
                    break;
                case INT:
                    n.putInt(k.key, old.getInt(k.key, 0));
                    break;
                case LONG:
                    n.putLong(k.key, old.getLong(k.key, 0));
                    break;
                case STRING:
                    n.putString(k.key, old.getString(k.key, null));
                    break;
                default:
                    break;
            }
        }
        return copy;
    }

    public final void upgradePrefs() {
        // Splits the old single file: each key listed in SYNC_PREFS, UPSELL_PREFS, COUNT_PREFS,
        // COMMON_SYNC_PREFS or UI_SETTINGS_PREFS is copied to its own file and removed from the
        // main file. Each destination editor is applied before the main editor that carries the
        // removals.
        SharedPreferences.Editor edit = mPrefs.edit();
        Map<String, ?> all = mPrefs.getAll();
        // An empty file has nothing to move, so only the version stamp is written.
        if (all == null || all.size() == 0) {
            edit.putInt(PREF_VERSION, VERSION).apply();
        } else {
            SharedPreferences.Editor n = mSyncStatePrefs.edit();
            for (Preferences.PrefKey k : SYNC_PREFS) {
                if (copyPref(mPrefs, n, k)) {
                    edit.remove(k.key);
                }
            }
            n.apply();

            n = mUpsellPrefs.edit();
            for (Preferences.PrefKey k : UPSELL_PREFS) {
                if (copyPref(mPrefs, n, k)) {
                    edit.remove(k.key);
                }
            }
            n.apply();

            n = mCountPrefs.edit();
            for (Preferences.PrefKey k : COUNT_PREFS) {
                if (copyPref(mPrefs, n, k)) {
                    edit.remove(k.key);
                }
            }
            n.apply();
            n = mCommonSyncPrefs.edit();
            for (Preferences.PrefKey k : COMMON_SYNC_PREFS) {
                if (copyPref(mPrefs, n, k)) {
                    edit.remove(k.key);
                }
            }
            n.apply();

            n = mUISettingsPrefs.edit();
            for (Preferences.PrefKey k : UI_SETTINGS_PREFS) {
                if (copyPref(mPrefs, n, k)) {
                    edit.remove(k.key);
                }
            }
            n.apply();

            //make sure we have a login date;
            if (mPrefs.getLong("loginDate", 0) == 0) {
                // A migrated file gets a login date if it had none, so the constructor's own check
                // then finds one.
                edit.putLong("loginDate", System.currentTimeMillis());
            }

            //save it
            edit.putInt(PREF_VERSION, VERSION);
            // One apply writes the removals, the login date and the version stamp together.
            edit.apply();
        }
    }

    @Override
    public void persist() {
        // Flushes everything pending in the shared main editor asynchronously; setters called with
        // commit false depend on a later call to this.
        mPrefEdit.apply();
    }

    @Override
    public void persistSyncState() {
        // Flushes the sync-state editor only; pending main-file edits are untouched.
        mSyncStatePrefEdit.apply();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        synchronized (mPrefListeners) {
            if (!mPrefListeners.contains(listener)) {
                mPrefListeners.add(listener);
            }
        }
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // null is ignored.
        if (listener == null) {
            return;
        }
        try {
            synchronized (mPrefListeners) {
                mPrefListeners.remove(listener);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Receives callbacks from all six files and from setIsSearchIndexingInProgress, and passes
        // the file and key to each subscriber. The set's lock is held for the whole loop, so
        // registration and removal from other threads wait until every subscriber has been called.
        synchronized (mPrefListeners) {
            for (SharedPreferences.OnSharedPreferenceChangeListener l : mPrefListeners) {
                l.onSharedPreferenceChanged(sharedPreferences, key);
            }
            // A change to the note or notebook count also refreshes the analytics counts.
            if ("NUMBER_OF_NOTES".equals(key)
                    || "NUMBER_OF_NOTEBOOKS".equals(key)) {
                // Refresh GA counts
                GATracker.refreshCounts();
            }
        }
    }

    @Override
    public String getCurrentInternalSku() {
        return mPrefs.getString("current_sku", null);
    }

    @Override
    public void setCurrentInternalSku(String value, boolean saveChanges) {
        mPrefEdit.putString("current_sku", value);
        if (saveChanges) {
            persist();
        }
    }

    @Override
    public boolean matchesUserServiceLevel(String qualifiedSku) {
        // Resolves the SKU to an internal one: it is kept as is if already internal, mapped
        // through Featurette for paid featurette SKUs, and otherwise mapped through the account's
        // billing helper. A null SKU is only logged and then goes through the same steps.
        String sku = null;
        if (qualifiedSku == null) {
            LOGGER.debug("matchesUserServiceLevel: SKU is null! This should not happen");
        }
        if (ArraysUtil.contains(qualifiedSku, InternalSKUs.ALL_SKUS)) {
            sku = qualifiedSku;
        } else if (Featurette.isPaidSku(qualifiedSku)) {
            sku = Featurette.getInternalSku(qualifiedSku);
        } else {
            sku = getAccount().billingUtil().getInternalSku(qualifiedSku);
        }
        if (sku == null) {
            return false;
        }

        LOGGER.debug("Account already upgraded to serviceLevel:" + getServiceLevel() + " sku:" + qualifiedSku);
        // PREMIUM matches the two premium SKUs, or any SKU when the user is also a business user.
        // PLUS matches the two plus SKUs. Every other level, PRO and BUSINESS included, returns
        // false.
        switch (getServiceLevel()) {
            case PREMIUM:
                return "premium_1mon".equals(sku) || "premium_1year".equals(sku) || isUserBusiness();
            case PLUS:
                return "plus_1mon".equals(sku) || "plus_1year".equals(sku);
            default:
                return false;
        }
    }

    /**
     * Removes all values from the preferences and with that the main user preferences.
     *
     * @param app Application context
     */
    @Override
    public synchronized void clean(Context app) {
        // Order: SD-card folder, database, recipient cache, the six preference files, listener
        // removal, then the user folder. Database and folder failures are logged and the rest
        // continues; a failure in the other steps propagates.
        LOGGER.debug("clean - mUserId = " + mUserId);

        // clean EVERNOTE directory on SD card
        ProviderUtils.clearEvernoteSDcardDir(getAccount());

        // clean DB file and cache
        try {
            final String path = getLastDBFilePath();
            // The stored database directory is deleted only when a path exists; resetDatabase()
            // runs either way.
            if (!TextUtils.isEmpty(path))
                FileUtils.deleteDirectory(path);
            getAccount().resetDatabase();
        } catch (Throwable throwable) {
            LOGGER.error("clean - failed to manually delete database", throwable);
        }

        // clean recipient cache
        getAccount().getRecipientCacheHelper().clear();

        // clear all preferences
        mPrefEdit.clear().apply();
        // The main file was cleared through the shared editor. SharedPreferences applies a clear
        // before that editor's other edits, so puts still pending in mPrefEdit are written into
        // the emptied file.
        mSyncStatePrefs.edit().clear().apply();
        mUpsellPrefs.edit().clear().apply();
        mCountPrefs.edit().clear().apply();
        mCommonSyncPrefs.edit().clear().apply();
        mUISettingsPrefs.edit().clear().apply();

        // Stops callbacks from all six files; subscribers in mPrefListeners stay in the set.
        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
        mSyncStatePrefs.unregisterOnSharedPreferenceChangeListener(this);
        mUpsellPrefs.unregisterOnSharedPreferenceChangeListener(this);
        mCountPrefs.unregisterOnSharedPreferenceChangeListener(this);
        mCommonSyncPrefs.unregisterOnSharedPreferenceChangeListener(this);
        mUISettingsPrefs.unregisterOnSharedPreferenceChangeListener(this);

        // delete user folder
        try {
            // Deletes the per-user directory last; a failure is only logged.
            Global.file().deleteUserDirectory(mUserId);
        } catch (Throwable t) {
            LOGGER.error("clean - failed to delete user directory for " + mUserId);
        }
    }

    @Override
    public void clearAuthToken() {
        // Stores an empty token, so setAuthToken removes all cookies and, outside the China login
        // profile, unregisters push messaging. The account manager is then told the account was
        // revoked and may switch the active account.
        LOGGER.debug("clearAuthToken");
        setAuthToken("");
        Global.accountManager().sendAccountRevokedEvent(getAccount());
        Global.accountManager().switchActiveAccountToNextAvailableIfNecessary(getAccount());
    }

    @Override
    public String toString() {
        // Multi-line dump of getProperties() using the platform line separator, one indented
        // name=value pair per line.
        StringBuilder output = new StringBuilder();
        String newLine = System.getProperty("line.separator");

        output.append("AccountInfo {");
        output.append(newLine);

        for (Pair<String, String> p : getProperties()) {
            output.append("  ");
            output.append(p.first);
            output.append("=");
            output.append(p.second);
            output.append(newLine);
        }
        output.append("}");
        return output.toString();
    }

}
