package com.evernote.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.account.Account;
import com.evernote.android.account.AccountExtrasKt;
import com.evernote.android.account.AccountManager;
import com.evernote.android.account.dagger.AccountComponent;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.android.rx.util.IteratorUtil;
import com.evernote.messaging.ClaimContactUtil;
import com.evernote.notifications.Channels;
import com.evernote.storage.StorageUtils;
import com.evernote.ui.helper.SyncStatus;
import com.evernote.util.ArraysUtil;
import com.evernote.util.CookieUtil;
import com.evernote.util.FileSupport;
import com.evernote.util.FileUtils;
import com.evernote.util.IterableSparseArray;
import com.evernote.util.ossupport.AccountsHelper;
import com.evernote.util.ossupport.StorageHelper;
import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.obnevio.xgpush.common.XgTagManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AppAccountManager {

    public static final Logger LOGGER = Logger.getLogger(AppAccountManager.class);

    public static final String USERID_LIST_SEPARATOR = ",";

    /**
     * Real user IDs are positive and legacy business entries are negative, so 0 is never a key.
     */
    public static final int NULL_USER_ID = 0;

    public final Context mContext;

    public final ClaimContactUtil mClaimContactUtil;

    public final StorageUtils mStorageUtils;

    public final CookieUtil mCookieUtil;

    public final IterableSparseArray<AppAccount> mAccounts;

    public final Relay<AppAccountChangedEvent> mAccountChangeRelay;

    public final Relay<AppAccount> mRevokedAccountsChangeRelay;

    public int mActiveAcctUserId;

    public final AccountManager mNewAccountManager;

    public AccountStatistics mAccountStatistics;

    public final Channels mChannels;

    public final FileSupport mFileSupport;

    @Inject
    public AppAccountManager(Context context,
                             ClaimContactUtil claimContactUtil,
                             StorageUtils storageUtils,
                             AccountManager accountManager,
                             Channels channels,
                             FileSupport fileSupport,
                             CookieUtil cookieUtil) {
        mContext = context;
        mAccounts = new IterableSparseArray<>();
        // Serialized relays allow accept() to be called from more than one thread.
        mAccountChangeRelay = PublishRelay.<AppAccountChangedEvent>create().toSerialized();
        mRevokedAccountsChangeRelay = PublishRelay.<AppAccount>create().toSerialized();
        mActiveAcctUserId = NULL_USER_ID;
        mClaimContactUtil = claimContactUtil;
        mStorageUtils = storageUtils;
        mNewAccountManager = accountManager;
        mChannels = channels;
        mFileSupport = fileSupport;
        mCookieUtil = cookieUtil;

        init();
    }

    //active account, or the no-op account if none is active
    @NonNull
    public synchronized AppAccount getAccount() {
        AppAccount account = getActiveAccount();
        return account == null ? AppAccountNoOp.INSTANCE : account;
    }

    //fetch account for specific user ID
    @Nullable
    public synchronized AppAccount getAccount(int userId) {
        // For an empty map, null is returned directly.
        if (mAccounts.size() > 0) {
            return mAccounts.get(userId);
        }
        return null;
    }

    @NonNull
    public synchronized AppAccount getDefaultAccount() {
        Account account = mNewAccountManager.defaultAccount();
        if (account != null) {
            // The cast relies on every account registered with mNewAccountManager being an
            // AppAccount, which addAccountInternal() ensures.
            return (AppAccount) account;
        }
        return getAccount();
    }

    //retrieve account from intent extras
    @Nullable
    public AppAccount getAccount(@Nullable Intent intent) {
        return intent == null ? null : (AppAccount) AccountExtrasKt.getAccount(intent, mNewAccountManager);
    }

    //account from intent extras, or the active one (the no-op account if none is active)
    @NonNull
    public AppAccount getAccountOrActive(@Nullable Intent intent) {
        AppAccount account = getAccount(intent);
        return account == null ? getAccount() : account;
    }

    //retrieve account from bundle extras
    @Nullable
    public AppAccount getAccount(@Nullable final Bundle extras) {
        //first check if new extra key exists and return
        if (extras != null && extras.containsKey("EXTRA_ACCOUNT_ID")) {
            return (AppAccount) AccountExtrasKt.getAccount(extras, mNewAccountManager);
        }
        //retrieve from legacy account extras
        return AppAccountManagerUtil.getAccountLegacyExtras(extras);
    }

    //retrieve account from persistent bundle extras
    @Nullable
    public AppAccount getAccount(@Nullable final PersistableBundleCompat persistableBundle) {
        if (persistableBundle != null && persistableBundle.containsKey("EXTRA_ACCOUNT_ID")) {
            // A key stored with a non-int value falls back to 0, which matches no account and
            // yields null.
            return getAccount(persistableBundle.getInt("EXTRA_ACCOUNT_ID", 0));
        }
        return null;
    }

    //put account into intent extras
    public Intent putAccount(@Nullable Intent intent, @Nullable AppAccount account) {
        return intent == null ? null : AccountExtrasKt.putAccount(intent, account);
    }

    //put account into bundle extras
    public Bundle putAccount(@Nullable Bundle bundle, @Nullable AppAccount account) {
        if (bundle == null) {
            return null;
        }
        AccountExtrasKt.putAccount(bundle, account);
        return bundle;
    }

    //put account in persistable bundle extras
    public PersistableBundleCompat putAccount(@Nullable PersistableBundleCompat persistableBundle, @Nullable AppAccount account) {
        if (persistableBundle == null) {
            return null;
        }

        if (account != null) {
            persistableBundle.putInt("EXTRA_ACCOUNT_ID", AppAccountManagerUtil.getUserIdCompat(account));
        } else {
            // A null account removes the key, so no stale ID is left in the bundle.
            persistableBundle.remove("EXTRA_ACCOUNT_ID");
        }
        return persistableBundle;
    }

    public boolean canAddAccount(@NonNull AppAccount account) {
        // The test override bypasses every account-count and account-type limit.
        if (Pref.Test.OVERRIDE_LOGIN_RESTRICTIONS.getValue()) {
            return true;
        }

        int userCount = mAccounts.size();
        if (userCount == 0) {
            return true;
        }

        // Size counts the legacy business entry too. A legacy business account already holds two
        // entries, so nothing more can be added, and a new legacy business account is refused once
        // any entry exists. Otherwise the only allowed second account is the one with the opposite
        // business context.
        if (userCount > 1 || isUserLegacyBusinessAccount(account)) {
            return false;
        }

        return account.isBusinessContext() != mAccounts.first().isBusinessContext();
    }

    public synchronized void addAccount(@NonNull AppAccount account, @NonNull AccountComponent accountComponent) {
        // This check runs before any state changes, so a refused account leaves both the map and
        // the prefs untouched.
        if (!canAddAccount(account)) {
            throw new IllegalArgumentException("Accounts = " + mAccounts.size()
                    + ", legacy business account = " + isUserLegacyBusinessAccount(account)
                    + ", business context = " + account.isBusinessContext());
        }

        addAccountInternal(account, accountComponent);

        final Pref.StringPref pref = Pref.PREF_USERID_LIST;
        // The ID is appended to the comma-separated list, e.g. "" becomes "5" and "5" becomes
        // "5,7". This happens after addAccountInternal(), so a throw there leaves the persisted
        // list unchanged.
        String idList = pref.getValue();
        if (!TextUtils.isEmpty(idList)) {
            idList = idList + USERID_LIST_SEPARATOR;
        }
        idList = idList + String.valueOf(account.getUserId());
        pref.setValue(idList);

        // legacy business context
        if (isUserLegacyBusinessAccount(account)) {
            // A legacy business account becomes active through its negative-ID entry, which
            // addAccountInternal() has just created.
            account = getAccount(-account.getUserId());
        }

        if (account != null) {
            setActiveUser(account);
        } else {
            LOGGER.error("Account shouldn't be null at this stage");
        }
    }

    /**
     * Initialize manager from saved Application Preferences. Iterates over saved userIds and adds them to local Map.
     * Before doing this method will migrate from pre-user contexts and set the active user in the case of upgrade.
     * <p/>
     * Called from the constructor and from {@link #reload()}.
     */
    public final void init() {
        final String ids = Pref.PREF_USERID_LIST.getValue();

        LOGGER.debug("AccountManager()::userIds=" + ids);

        if (TextUtils.isEmpty(ids)) {
            try {
                //check for pre user context and possibly upgrade to a user atom
                final AppAccount account = upgradeToAccountManager();

                // A migrated account goes through addAccount(), which persists it and makes it
                // active. Returning here skips the active-user restore and the storage migrations
                // below for this launch.
                if (account != null) {
                    addAccount(account, createAccountComponent(account));
                    return;
                }
            } catch (final Exception e) {
                LOGGER.error("AppAccountManager()::upgradeToAccountManager()::error=", e);
            }
        } else {
            final String[] idArray = ids.split(USERID_LIST_SEPARATOR);
            if (idArray.length > 0) {
                for (final String idString : idArray) {
                    if (!TextUtils.isEmpty(idString)) {
                        // A token that isn't a number throws NumberFormatException, which isn't
                        // caught here. An ID of 0 or below makes addAccountInternal() throw.
                        final AppAccount account = createAccount(Integer.valueOf(idString));
                        addAccountInternal(account, createAccountComponent(account));
                    }
                }
            }
        }

        LOGGER.debug("AccountManager()::count=" + mAccounts.size());

        if (mAccounts.size() > 0) {
            // don't use default methods here, as they are allowed to return noops etc
            final int activeUserId = Pref.PREF_ACTIVE_USERID.getValue();
            AppAccount activeAccount = null;
            if (activeUserId != NULL_USER_ID) {
                activeAccount = getAccount(activeUserId);
            }
            // If the saved active ID is no longer in the map, the first entry becomes active, so a
            // loaded manager always has an active account.
            if (activeAccount == null) {
                setActiveUser(mAccounts.first());
            } else {
                setActiveUser(activeAccount);
            }

            if (ArraysUtil.isEmpty(AccountsHelper.getInstance().getAccountNames("com.evernote"))) {
                AccountsHelper.getInstance().migrateToSystemAccounts(mAccounts);
            }

            StorageHelper.getInstance().migrateToExternalStorePath(mContext, mAccounts);
        }
    }

    /**
     * Add account from map.  Does not subscribe to database events.
     * This simply registers with the account manager. Generally speaking, if you wish
     * to add an account to the app, you want to use AppAccountManager#addAccount instead.
     * This method should really only be called by the app account manager itself during its
     * init phase, or by the test harness.
     */
    public final synchronized void addAccountInternal(@NonNull AppAccount account, @NonNull final AccountComponent accountComponent) {
        int userId = account.getUserId();
        LOGGER.debug("addAccount():mUserId=" + userId);
        // Zero and negative IDs are reserved. NULL_USER_ID is 0, and negative keys mark legacy
        // business entries.
        if (userId <= 0) {
            throw new IllegalArgumentException();
        }

        // A duplicate is only logged. put() then replaces the stored account, but it is registered
        // with the account manager and channels a second time.
        if (mAccounts.containsKey(userId)) {
            LOGGER.error("addAccount()::user id already present -- shouldn't happen??");
        }

        mAccounts.put(userId, account);
        mNewAccountManager.addAccount(account, accountComponent);
        mChannels.registerAccountChannels(mContext, account);

        // Legacy business accounts are presented as personal accounts with a negative ID
        if (isUserLegacyBusinessAccount(account)) {
            // The same account is stored a second time under the negated ID and wrapped in a
            // delegate. That entry counts in mAccounts.size(), which canAddAccount() and
            // hasRoomToAddAccount() both rely on.
            account = new AppAccountDelegate(account, false);
            mAccounts.put(-userId, account);
            mNewAccountManager.addAccount(account, accountComponent);
            mChannels.registerAccountChannels(mContext, account);
            LOGGER.debug("addAccount(): added legacy business account=" + (-userId));
        }

        onAccountsChanged();
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public AppAccount createAccount(int userId) {
        AppAccountInfo info = new AppAccountInfoImpl(mContext, userId);
        AppAccountImpl account = new AppAccountImpl(info);
        info.setAccount(account);
        return account;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public void enableAndStartSync() {
        EvernoteService.enableAndStartSync("switchAccount," + getClass().getName());
    }

    /**
     * Invalidate account, so it can't be used anymore.
     * @param userId Removes the account with the given user ID. If that user ID is the active account,
     *               switches the active account to the next available one.
     * @param cleanData if true, deletes the account's data on disk -- this includes
     *                  the database, all files on disk, etc
     */
    public synchronized void removeAccount(int userId, boolean cleanData) {
        LOGGER.debug("removeAccount()::userId=" + userId + ", wipeData = " + cleanData);

        // Accounts with positive user ID are personal accounts.
        // Accounts with negative user ID are legacy business accounts.
        // In both cases related business and personal accounts have opposite IDs.
        userId = Math.abs(userId);

        AppAccount currentAccount = mAccounts.get(userId);
        if (currentAccount == null) {
            LOGGER.debug("removeAccount():: Account doesn't exist.");
            return;
        }

        // if we are removing the active account, switch to another
        if (getActiveAccount() != null && getActiveAccount().getUserId() == currentAccount.getUserId()) {
            switchActiveAccountToNextAvailable();
        }

        // invalidate both personal and related legacy business account
        currentAccount.invalidate();
        AppAccount legacyBusinessAccount = mAccounts.get(-userId);
        if (legacyBusinessAccount != null) {
            legacyBusinessAccount.invalidate();
            mChannels.unregisterAccountChannels(mContext, legacyBusinessAccount);
            mNewAccountManager.removeAccount(legacyBusinessAccount);
        }

        // may end up called multiple times for the same account? That's fine.
        mChannels.unregisterAccountChannels(mContext, currentAccount);
        if (cleanData) {
            LOGGER.debug("removeAccount():: !!!! cleaning userId=" + userId + " !!!! ");
            // Data is removed only for the positive ID. The legacy business entry is just
            // invalidated and unregistered.
            currentAccount.info().clean(mContext);
        }

        mNewAccountManager.removeAccount(currentAccount);
        // Both keys are removed even when no negative entry exists; removing a missing key does
        // nothing.
        mAccounts.remove(userId);
        mAccounts.remove(-userId);

        onAccountsChanged();

        //update persisted list of userIds
        final StringBuilder mapBuilder = new StringBuilder("");
        // The consolidated iterator skips negative keys, so only real user IDs are persisted. Each
        // ID gets a trailing separator, e.g. "5,7,". init() skips the empty token after the last
        // comma, and addAccount() appends without adding a second comma.
        for (AppAccount account : getAccounts(true)) {
            mapBuilder.append(account.getUserId()).append(USERID_LIST_SEPARATOR);
        }
        Pref.PREF_USERID_LIST.setValue(mapBuilder.toString());

        LOGGER.debug("removeAccount()::new active account=" + getActiveAccount());
    }

    public synchronized void clearInvalidAccountFilesIfAny(final int userId) {
        if (getAccount(userId) == null) {
            // An account is built only to reach the per-user file locations for an ID the manager
            // doesn't hold.
            final AppAccountInfo info = createAccount(userId).info();
            //remove all user files
            info.clean(mContext);
        } else {
            LOGGER.debug("clearInvalidAccountState():: Account exists in manager,"
                    + " meaning it's persisted data is valid. Not clearing.");
        }
    }

    /**
     * @return true if there is at least one user to display, false otherwise.
     */
    public synchronized boolean hasAccount() {
        return mAccounts.size() > 0;
    }

    public synchronized boolean isLoggedIn() {
        return getActiveAccount() != null;
    }

    public boolean hasAccountRevoked() {
        for (AppAccount account : getAccounts()) {
            // An empty auth token on any consolidated account counts as revoked.
            if (TextUtils.isEmpty(account.info().getAuthToken())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return The number of user accounts
     */
    public int numberOfAccounts() {
        return mAccounts.size();
    }

    /**
     * @return true if there is more than one user to display, false otherwise.
     */
    public synchronized boolean hasMultipleAccounts() {
        return mAccounts.size() > 1;
    }

    /**
     * @return true if there is more than one account, not counting the legacy business counterpart
     * of a personal account, false otherwise.
     */
    public boolean hasMultipleLoggedInAccounts() {
        //Temporarily, mAccounts contains both personal and business account.
        int size = mAccounts.size();
        // Two entries whose keys are opposites, e.g. 5 and -5, are one personal account plus its
        // legacy business entry, so this returns false. Keys 5 and 7 return true, and so does any
        // size above two.
        return size > 2 || (size == 2 && mAccounts.keyAt(0) != -mAccounts.keyAt(1));
    }

    /**
     * @return true if there is one personal and one business account to display, false otherwise.
     */
    public synchronized boolean hasPersonalAndBusinessAccounts() {
        AccountStatistics stats = getAccountStatistics();
        return stats.mHasPersonalAccount && stats.mHasBusinessAccount;
    }

    /**
     * @return true if we can register a new account, false otherwise.
     */
    public boolean hasRoomToAddAccount() {
        if (Pref.Test.OVERRIDE_LOGIN_RESTRICTIONS.getValue()) {
            return true;
        }
        // check logged in accounts
        List<AppAccount> accounts = getLoggedInAccounts();

        // This counts every logged-in map entry, including negative-ID ones. A legacy business
        // account therefore already fills both slots.
        int size = accounts.size();
        if (size == 0) {
            return true;
        }
        if (size > 1) {
            return false;
        }

        // only personal account is allowed and it can't be a legacy business account
        return !isUserLegacyBusinessAccount(accounts.get(0));
    }

    public final boolean isUserLegacyBusinessAccount(@Nullable final AppAccount account) {
        AppAccountInfo info = account == null ? null : account.info();
        return info != null && info.isUserLegacyBusinessAccount();
    }

    /**
     * Makes the given account the active one and notifies the UI.
     */
    public synchronized AppAccount setActiveUser(AppAccount account) {
        return setActiveUser(account, true);
    }

    public synchronized AppAccount setActiveUserNoNotifyUI(AppAccount account) {
        return setActiveUser(account, false);
    }

    /**
     * Does the actual work of setting the active account.
     *
     * @param account the new active account, null means the no-op account
     * @param notifyUI passed on with the account changed event
     * @return the account that is now active
     */
    public final synchronized AppAccount setActiveUser(AppAccount account, boolean notifyUI) {

        // Null is mapped to the no-op account, so callers can use the return value without a null
        // check.
        account = account == null ? AppAccountNoOp.INSTANCE : account;

        //get new user id
        int newUserId = AppAccountManagerUtil.getUserIdCompat(account);

        //get old user id
        int oldUserId = AppAccountManagerUtil.getUserIdCompat(getAccount());

        // Comparing through getAccount(), which maps "none active" to the no-op account, means
        // that clearing an already empty selection, or reselecting the active account, writes
        // nothing and emits no event.
        if (oldUserId != newUserId) {
            // The new ID is stored before the pref write and the event, so anything that reads
            // getActiveAccount() while handling them sees the new account.
            mActiveAcctUserId = newUserId;
            if (account == AppAccountNoOp.INSTANCE) {
                Pref.PREF_ACTIVE_USERID.clear();
            } else {
                Pref.PREF_ACTIVE_USERID.setValue(newUserId);
                mStorageUtils.prepareStorage(account, mAccounts);
            }

            //async call
            mCookieUtil.setAuthCookie("setActiveUser()", account).subscribe();

            LOGGER.debug("setActiveUser() - oldUserId " + oldUserId);

            mAccountChangeRelay.accept(new AppAccountChangedEvent(account, notifyUI));

            if (account.info().isUserBusiness()) {
                XgTagManager.setTagOfBusinessAccount(account);
            }
        } else {
            LOGGER.info("setActiveUser() - nothing has changed");

        }

        return account;
    }

    @NonNull
    public synchronized List<AppAccount> getAccountsAsList(boolean shouldConsolidate) {
        AccountStatistics statistics = getAccountStatistics();
        return shouldConsolidate ? statistics.mAccountListConsolidated
                : statistics.mAccountList;
    }

    public synchronized Iterable<AppAccount> getAccounts() {
        return getAccounts(true);
    }

    public synchronized Iterable<AppAccount> getAccounts(boolean shouldConsolidate) {
        return shouldConsolidate ? new Iterable<AppAccount>() {
            @NonNull
            @Override
            public Iterator<AppAccount> iterator() {
                return new ConsolidatedAccountIterator();
            }
        } : mAccounts;
    }

    public synchronized void reload() {
        // The active ID is reset before init() runs, so setActiveUser() there compares against
        // "none active" and emits a change event whenever an account is found.
        mActiveAcctUserId = NULL_USER_ID;
        mAccounts.clear();
        init();
    }

    public final synchronized void onAccountsChanged() {
        // The cache is cleared first, so the getAccountsAsList() call below rebuilds it from the
        // current map.
        mAccountStatistics = null;

        if (getAccountsAsList(false).isEmpty()) {
            mClaimContactUtil.disableNativeContactClaimFlow();
        } else {
            mClaimContactUtil.enableNativeContactClaimFlow();
        }
    }

    /**
     * Get the next account relative to the given account, if any, based on natural order
     *
     * @param account The account relative to which to find the next account
     */
    public AppAccount getNextAccount(final AppAccount account) {
        // A copy is sorted because the cached list is unmodifiable. The unconsolidated list
        // includes negative-ID entries.
        List<AppAccount> accounts = new ArrayList<>(getAccountsAsList(false));
        //Accounts have to be sorted to do a Binary Search
        Collections.sort(accounts, AppAccountManagerUtil.NATURAL_ACCOUNT_ORDER);

        // A negative result means the account isn't in the list. Resetting it to -1 makes the next
        // index 0, so the first account is returned.
        int inputIndex = Collections.binarySearch(accounts, account, AppAccountManagerUtil.NATURAL_ACCOUNT_ORDER);

        if (inputIndex < 0) {
            LOGGER.debug("getNextAccount(): inputIndex=" + inputIndex);
            inputIndex = -1;
        }
        AppAccount nextAccount = AppAccountNoOp.INSTANCE;
        if (accounts.size() > 0) {
            // The index wraps to the start. With 3 accounts and input at index 2, (2 + 1) % 3
            // gives 0.
            int nextIndex = (inputIndex + 1) % accounts.size();
            nextAccount = accounts.get(nextIndex);
        }

        return nextAccount;
    }

    /**
     * Switch account if the current one matches a given account.
     */
    public synchronized void switchActiveAccountToNextAvailableIfNecessary(@NonNull AppAccount account) {
        AppAccount active = getActiveAccount();
        // The switch happens only if another real account exists besides this one and its legacy
        // business entry.
        if (active != null && active.getUserId() == account.getUserId() && hasMultipleLoggedInAccounts()) {
            switchActiveAccountToNextAvailable();
        }
    }

    public final synchronized void switchActiveAccountToNextAvailable() {
        AppAccount newActiveAccount = AppAccountNoOp.INSTANCE;
        AppAccount current = getActiveAccount();
        // The consolidated iteration never picks a negative-ID entry. If no other account exists,
        // the no-op account becomes active.
        for (AppAccount account : getAccounts(true)) {
            if (current == null || current.getUserId() != account.getUserId()) {
                newActiveAccount = account;
                break;
            }
        }

        setActiveUser(newActiveAccount);
    }

    /**
     * @return A compiled representation of all the local accounts that exist for this device. This includes access to
     * the counts for personal and business accounts
     */

    public final synchronized AccountStatistics getAccountStatistics() {
        // The cache is rebuilt lazily after onAccountsChanged() nulls it. The lists are
        // unmodifiable snapshots and don't follow later map changes.
        if (mAccountStatistics == null) {
            mAccountStatistics = new AccountStatistics();

            // Loop once, analyze the contents of the array and get the information needed
            for (AppAccount account : getAccounts(false)) {
                if (account.isBusinessContext()) {
                    mAccountStatistics.mHasBusinessAccount = true;
                } else {
                    mAccountStatistics.mHasPersonalAccount = true;
                }
            }

            //wrap in unmodifiable lists
            mAccountStatistics.mAccountList = Collections.unmodifiableList(IteratorUtil.toList(getAccounts(false).iterator()));
            mAccountStatistics.mAccountListConsolidated = Collections.unmodifiableList(IteratorUtil.toList(getAccounts(true).iterator()));
        }

        return mAccountStatistics;
    }

    @NonNull
    public AccountComponent createAccountComponent(@NonNull final AppAccount account) {
        final AppAccountComponentCreator creator = Components.INSTANCE.find(mContext, AppAccountComponentCreator.class);
        return creator.plusAppAccountComponentBuilder()
                .account(account)
                .build();
    }

    /**
     * Migrate pre-AccountManager legacy user to Account Manager and its concept of user atom.
     * This will also copy over account specific data (DB file, attachments, etc.) from the legacy location
     * to the new user specific location.
     */
    public final synchronized AppAccount upgradeToAccountManager() {
        LOGGER.debug("upgradeToAccountManager()::start");

        final SharedPreferences prefs = Preferences.getPreferences(mContext);
        final int userId = prefs.getInt("userid", 0);
        final String username = prefs.getString("username", null);

        // Migration needs both a positive legacy ID and a username; otherwise null is returned and
        // init() starts with no accounts.
        if (userId > 0 && !TextUtils.isEmpty(username)) {
            LOGGER.debug("upgradeToAccountManager()::found=" + userId + "::username" + username);
            final AppAccountInfo info = createAccount(userId).info();

            final String pinSecret = prefs.getString("PIN_SECRET", null);
            if (pinSecret == null) {
                prefs.edit().putString("PIN_SECRET", prefs.getString("username", null)).apply();
            }

            info.setEncodedPassword(prefs.getString("encrypted_password", null));
            info.setBootstrapAppVersion(prefs.getInt("BootstrapProfileUpdateVersion", 0), false);
            info.setBootstrapProfileName(prefs.getString("BootstrapProfileName", ""), false);
            info.setBootstrapServerInfo(prefs.getString("BootstrapServerUrl", ""),
                    prefs.getInt("BootstrapServerPort", 0), false);
            info.setDefaultNotebookGuid(prefs.getString("default_notebook", ""), false);
            info.setDisplayUsername(prefs.getString("displayusername", ""), false);
            info.setEmailGateway(prefs.getString("BootstrapEmailGateway", ""), false);
            info.setEntityCounts(prefs.getInt("NUMBER_OF_NOTES", 0),
                    prefs.getInt("NUMBER_OF_BUSINESS_NOTES", 0),
                    prefs.getInt("NUMBER_OF_PLACES", 0),
                    prefs.getInt("NUMBER_OF_TAGS", 0),
                    prefs.getInt("NUMBER_OF_LINKED_TAGS", 0),
                    prefs.getInt("NUMBER_OF_NOTEBOOKS", 0),
                    prefs.getInt("NUMBER_OF_LINKED_NOTEBOOKS", 0),
                    prefs.getInt("NUMBER_OF_SKITCHES", 0),
                    prefs.getInt("NUMBER_OF_SNOTES", 0),
                    prefs.getInt("NUMBER_OF_SHORTCUTS", 0),
                    prefs.getInt("NUMBER_OF_QMEMO_NOTES", 0));
            info.setFacebookEnabled(prefs.getBoolean("BootstrapFacebookEnabled", false), false);
            info.setGiftSubscriptionsEnabled(prefs.getBoolean("BootstrapGiftSubscriptionsEnabled", false), false);
            info.setisAmazonRecurring(prefs.getBoolean("premium_amazon_recurring", false), false);
            info.setIsDBCreated(prefs.getBoolean("DB_CREATED", false), false);
            info.setIsGroupAccountMember(prefs.getBoolean("premium_group_member", false), false);
            info.setIsGroupAccountOwner(prefs.getBoolean("premium_group_owner", false), false);
            info.setisPaypalRecurring(prefs.getBoolean("premium_paypal_recurring", false), false);
            info.setIsSubscriptionRecurring(prefs.getBoolean("premium_recurring", false), false);
            info.setPremiumStatus(prefs.getString("premium_status", null));
            info.setLastAccountState(prefs.getInt("last_account_state", 0), false);
            info.setLastDBFilePath(prefs.getString("LAST_DB_FILEPATH", null), false);
            info.setLastPurchaseCompleteTime(prefs.getLong("last_purchase_completed", 0L), false);
            info.setLastServerAccInfoTimestamp(prefs.getLong("Last_server_acc_info_timestamp", 0L), false);
            info.setLastUserRefreshTimeMS(prefs.getLong("last_user_refresh_time", 0L), false);
            info.setMarketingUrl(prefs.getString("BootstrapMarketingUrl", null), false);
            info.setNextPaymentDue(prefs.getLong("premium_expiration", 0L), false);
            info.setNotebookSharingEnabled(prefs.getBoolean("BootstrapNotebookSharingEnabled", false), false);
            info.setNoteSharingEnabled(prefs.getBoolean("BootstrapNoteSharingEnabled", false), false);
            info.setNotestoreUrl(prefs.getString("AcctInfoNoteStoreUrl", null));
            info.setUserStoreUrl(prefs.getString("AcctInfoUserStoreUrl", null));
            info.setUtilityUrl(prefs.getString("AcctInfoUtilityApiUrl", null));
            info.setPremiumTimeLimitMS(prefs.getLong("premium_start", -1L),
                    prefs.getLong("premium_stop", -1L), false);
            info.setPremiumUpgradeMS(prefs.getLong("PREMIUM_UPGRADE_MS", -1L), false);
            info.setServiceHost(prefs.getString("BootstrapServiceHost", null), false);
            info.setWebUiUrl(prefs.getString("BootstrapWebUiUrl", null), false);
            info.setServiceUrl(prefs.getString("BootstrapServiceUrl", null), false);
            info.setShardId(prefs.getString("shardid", ""), false);
            info.setSponsoredAccountsEnabled(prefs.getBoolean("BootstrapSponsoredAccountsEnabled", false), false);
            info.setSupportUrl(prefs.getString("BootstrapSupportUrl", null), false);

            final SyncStatus status = new SyncStatus(
                    info.getAccount(),
                    prefs.getInt("SYNC_STATUS_PROGRESS", 0),
                    prefs.getInt("SYNC_STATUSE", 0),
                    (prefs.getInt("SYNC_STATUS_FLAGS", 0) & 0x1) == 1,
                    prefs.getString("SYNC_STATUS_MSG", null));
            info.setSyncStatus(status);

            info.setTwitterEnabled(prefs.getBoolean("BootstrapTwitterEnabled", false), false);
            info.setUploadCycleEndMS(prefs.getLong("upload_limit_end", 0L), false);
            info.setUploadLimit(prefs.getLong("upload_limit", 0L), false);
            info.setUserEmail(prefs.getString("email", null), false);
            info.setUserEvernoteEmail(prefs.getString("evernote_email", null), false);
            info.setUserId(info.getUserId(), false);
            info.setUsername(prefs.getString("username", null), false);
            info.setUserPrivilege(prefs.getInt("privalege", 0), false);
            info.setWebPrefixUrl(prefs.getString("AcctInfoWebPrefixUrl", null), false);
            info.setIsSearchIndexed(prefs.getBoolean("SEARCH_INDEXED", false));

            info.setUploadedSize(prefs.getLong("uploaded", 0));
            info.setCollapsedStacks(prefs.getString("collapsed_stacks", ""));

            //persist changes
            info.persist();

            try {
                final String dataPath = mFileSupport.getEvernoteDataPath();
                final String userPath = mFileSupport.getUserPath(userId, false);

                //create user specific directory
                final File userDir = new File(userPath);
                if (!userDir.exists()) {
                    if (!userDir.mkdirs()) {
                        LOGGER.error("Couldn't create user data dir");
                    }
                }

                //move the database to the new user location
                final String dbFilePath = prefs.getString("LAST_DB_FILEPATH", null);
                // The part of the old path after the data directory and one separator is kept and
                // rebased under the user directory. For example, dataPath "/d" and dbFilePath
                // "/d/db/a.db" give index 0 + 1 + 2 = 3, leaving "db/a.db", so the new path is
                // userPath + "/db/a.db". A null stored path throws here and lands in the catch
                // below.
                final String newDbPath = userPath + "/" + dbFilePath.substring(dbFilePath.indexOf(dataPath) + 1 + dataPath.length());
                LOGGER.debug("upgradeToAccountManager()::dbFilePath=" + dbFilePath + "::newDbPath=" + newDbPath);

                FileUtils.moveFile(new File(prefs.getString("LAST_DB_FILEPATH", null)), new File(newDbPath));
                info.setLastDBFilePath(newDbPath);

                //move any attachments to user directory
                final File notesDir = new File(dataPath + "/notes");
                if (notesDir.exists()) {
                    FileUtils.moveFile(notesDir, new File(userPath + "/notes"));
                }

                final File linkedDir = new File(dataPath + "/linked");
                if (linkedDir.exists()) {
                    FileUtils.moveFile(linkedDir, new File(userPath + "/linked"));
                }

                final File unsavedNotesDir = new File(dataPath + "/unsaved_notes");
                if (unsavedNotesDir.exists()) {
                    FileUtils.moveFile(unsavedNotesDir, new File(userPath + "/unsaved_notes"));
                }

                final File mapThumbDir = new File(dataPath + "/mapthumbdb");
                if (mapThumbDir.exists()) {
                    FileUtils.moveFile(mapThumbDir, new File(userPath + "/mapthumbdb"));
                }

                //destroy legacy userid
                prefs.edit().remove("userid").apply();
            } catch (final Exception e) {
                LOGGER.error("upgradeToAccountManager()::error=", e);
            }

            return info.getAccount();
        } else {
            return null;
        }
    }

    /**
     * @return the "active" account, which may be null
     */
    @Nullable
    public final synchronized AppAccount getActiveAccount() {
        return mAccounts.get(mActiveAcctUserId);
    }

    @NonNull
    public final List<AppAccount> getLoggedInAccounts() {
        List<AppAccount> accounts = new ArrayList<>();
        for (AppAccount account : mAccounts) {
            if (account.isLoggedIn()) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    public Observable<AppAccountChangedEvent> observeAccountChanges() {
        return mAccountChangeRelay
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged();
    }

    public Observable<AppAccount> observeRevokedAccountsChanges() {
        return mRevokedAccountsChangeRelay
                .distinctUntilChanged();
    }

    public synchronized void sendAccountRevokedEvent(@NonNull final AppAccount accountRevoked) {
        mRevokedAccountsChangeRelay.accept(accountRevoked);
    }

    @Deprecated
    public void switchUserContext() {
        AppAccount account = getActiveAccount();
        if (account == null) {
            LOGGER.error("switchUserContext - no active account");
            return;
        }

        int userId = AppAccountManagerUtil.getUserIdCompat(account);
        int currentIndex = mAccounts.indexOfKey(userId);
        if (currentIndex < 0) {
            LOGGER.error("switchUserContext - userId " + userId + " not found");
            return;
        }

        boolean isBusinessContext = account.isBusinessContext();
        AppAccount newActiveAccount = null;

        final int size = mAccounts.size();
        // This walks the entries in a circle, starting after the current one and stopping when it
        // returns to it. With size 3 and current index 1, it visits 2 and then 0. With size 1, the
        // loop body never runs.
        for (int i = (currentIndex + 1) % size; i != currentIndex; i = (i + 1) % size) {
            AppAccount pickedAccount = mAccounts.valueAt(i);
            if (pickedAccount != null && pickedAccount.isBusinessContext() != isBusinessContext) {
                newActiveAccount = pickedAccount;
                break;
            }
        }

        if (newActiveAccount == null) {
            LOGGER.error("switchUserContext - account with different context not found");
            return;
        }

        setActiveUser(newActiveAccount);
    }

    public void switchUserContextLegacyBusinessAccount() {
        if (!isUserLegacyBusinessAccount(getActiveAccount())) {
            LOGGER.error("switchUserContextLegacyBusinessAccount - not a legacy business account");
            return;
        }

        int userId = AppAccountManagerUtil.getUserIdCompat(getActiveAccount());
        // A legacy business pair uses opposite keys, so negating the active ID selects the other
        // half of the pair.
        AppAccount newActiveAccount = getAccount(-userId);

        if (newActiveAccount == null) {
            LOGGER.error("switchUserContextLegacyBusinessAccount - account with different context not found");
            return;
        }

        setActiveUser(newActiveAccount);
    }

    public boolean hasDifferentAccount(@Nullable final Intent intent, @Nullable final AppAccount currentAccount) {
        if (intent != null && currentAccount != null) {
            int userIdFromIntent = intent.getIntExtra("EXTRA_ACCOUNT_ID", NULL_USER_ID);
            // A missing extra reads as NULL_USER_ID and is treated as "same account".
            return userIdFromIntent != NULL_USER_ID
                    && AppAccountManagerUtil.getUserIdCompat(currentAccount) != userIdFromIntent;
        }

        return false;
    }

    /**
     * Stores account data. Provides access to account statistics
     */
    public static final class AccountStatistics {

        public boolean mHasPersonalAccount;

        public boolean mHasBusinessAccount;

        public List<AppAccount> mAccountList;

        public List<AppAccount> mAccountListConsolidated;

        /**
         * Private: this class is only to be constructed by AppAccountManager
         */

        private AccountStatistics() {
        }
    }

    /**
     * Provides an easy way to iterate over personal and consolidated business primary accounts
     */
    public final class ConsolidatedAccountIterator implements Iterator<AppAccount> {

        public int mIndex = 0;

        public ConsolidatedAccountIterator() {
            // The skip assumes entries are kept in ascending key order, so every negative
            // legacy-business entry comes before the first positive one. If keys were unordered, a
            // negative entry could appear later and be returned.
            while (mIndex < mAccounts.size() && mAccounts.keyAt(mIndex) < 0) {
                mIndex++;
            }
        }

        @Override
        public boolean hasNext() {
            return mIndex < mAccounts.size();
        }

        @Override
        public AppAccount next() {
            AppAccount account = mAccounts.valueAt(mIndex);
            mIndex++;
            return account;
        }
    }
}
