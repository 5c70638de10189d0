/*
 * Manages the app's accounts in the system account manager. It lists the account names of a type,
 * adds one account per user with the user id stored as decimal text under USER_DATA_USER_ID, and
 * removes accounts by comparing that text. Each call fetches the AccountManager afresh from the
 * application context, and nothing is kept besides the lazily built singleton. Failures from the
 * system are logged and turned into an empty array, false or nothing, so callers never see the
 * exceptions.
 */
package com.evernote.util.ossupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;

/**
 * The system (android.accounts) accounts of the app: one per logged-in user, of the app's account
 * type, with the user id stored as "userId" user data (as SyncHelper reads it).
 */
public class AccountsHelper {
    public static final Logger LOGGER = Logger.getLogger("AccountsHelper");
    public static final String ACCOUNT_TYPE = "com.obnevio.everconnection";
    public static final String USER_DATA_USER_ID = "userId";
    public static AccountsHelper sInstance;

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized AccountsHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AccountsHelper();
        }
        return sInstance;
    }

    private AccountManager accountManager() {
        Context context = Evernote.getEvernoteApplicationContext();
        return AccountManager.get(context);
    }

    /**
     * The names of the system accounts of the type; empty when they cannot be read.
     */
    @NonNull
    public String[] getAccountNames(String accountType) {
        try {
            // Any exception, for instance a missing permission, ends in the empty array below
            // instead of reaching the caller.
            Account[] accounts = accountManager().getAccountsByType(accountType);
            String[] names = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                names[i] = accounts[i].name;
            }
            return names;
        } catch (Exception e) {
            LOGGER.error("getAccountNames failed for " + accountType, e);
            return new String[0];
        }
    }

    /**
     * The name of the first system account of the type, null if there is none.
     */
    @Nullable
    public String getAccountName(String accountType) {
        String[] names = getAccountNames(accountType);
        // First means first in the order the system returns the accounts.
        return names.length > 0 ? names[0] : null;
    }

    /**
     * Adds the system account of the user; returns false when it exists already or the system
     * refuses it.
     */
    public boolean addAccount(int userId, String username) {
        if (username == null) {
            return false;
        }
        try {
            Bundle userData = new Bundle();
            // The id is stored as decimal text, so 42 becomes "42", the form that removeAccount
            // compares against.
            userData.putString(USER_DATA_USER_ID, Integer.toString(userId));
            // No password is stored; addAccountExplicitly gives false when an account with this
            // name and type already exists.
            return accountManager().addAccountExplicitly(new Account(username, ACCOUNT_TYPE), null, userData);
        } catch (Exception e) {
            LOGGER.error("addAccount failed", e);
            return false;
        }
    }

    /**
     * Removes the system accounts whose stored user id is the given one.
     */
    public void removeAccount(int userId) {
        try {
            AccountManager manager = accountManager();
            for (Account account : manager.getAccountsByType(ACCOUNT_TYPE)) {
                // Comparing the id's text with the stored value means an account lacking the user
                // data (null) never matches; every matching account is removed, not only the
                // first.
                if (Integer.toString(userId).equals(manager.getUserData(account, USER_DATA_USER_ID))) {
                    manager.removeAccountExplicitly(account);
                }
            }
        } catch (Exception e) {
            LOGGER.error("removeAccount failed", e);
        }
    }

    /**
     * Adds a system account for every logged-in app account.
     */
    public void migrateToSystemAccounts(Iterable<AppAccount> accounts) {
        for (AppAccount account : accounts) {
            // Logged-out accounts are skipped, and a null username makes addAccount return false
            // without adding anything.
            if (account.isLoggedIn()) {
                addAccount(account.getUserId(), account.info().getUsername());
            }
        }
    }
}
