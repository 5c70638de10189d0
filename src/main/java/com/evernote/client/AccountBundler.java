/*
 * Saves an AppAccount into an Android Bundle as a single int user ID and restores it by looking
 * that ID up in the global account manager. On restore it substitutes the manager's default
 * account when the lookup yields null.
 */
package com.evernote.client;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.state.Bundler;
import com.evernote.util.Global;

/**
 * Bundles just the user ID. Falls back to the current account if the stored ID is unknown.
 */
public class AccountBundler implements Bundler<AppAccount> {

    /**
     * Shared instance; the class keeps no state, so one object can serve every key.
     */
    public static final AccountBundler DEFAULT = new AccountBundler();

    public AccountBundler() {
    }

    @NonNull
    @Override
    public AppAccount get(@NonNull String key, @NonNull Bundle wrapper) {
        // A missing key reads as Integer.MIN_VALUE, which is passed to getAccount unchanged. A
        // null result from that lookup triggers the fallback below.
        AppAccount account = Global.accountManager().getAccount(wrapper.getInt(key, Integer.MIN_VALUE));
        if (account == null) {
            account = Global.accountManager().getAccount();
        }
        return account;
    }

    @Override
    public void put(@NonNull String key, @NonNull AppAccount value, @NonNull Bundle wrapper) {
        // Only the int ID is written, so mLegacyBusinessContext is not saved and the restored
        // instance is whatever the manager returns for that ID.
        wrapper.putInt(key, AppAccountManagerUtil.getUserIdCompat(value));
    }
}
