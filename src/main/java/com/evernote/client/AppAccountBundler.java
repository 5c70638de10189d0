/*
 * Saves an AppAccount into an Android Bundle as an int user ID and restores it from the global
 * account manager. On restore it falls back to the manager's default account when no account
 * matches the stored ID.
 */
package com.evernote.client;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.state.Bundler;
import com.evernote.util.Global;

public class AppAccountBundler implements Bundler<AppAccount> {

    public static final AppAccountBundler DEFAULT = new AppAccountBundler();

    public AppAccountBundler() {
    }

    @NonNull
    @Override
    public AppAccount get(@NonNull String key, @NonNull Bundle wrapper) {
        // An absent key yields Integer.MIN_VALUE as the lookup ID. A null result from the lookup
        // triggers the fallback below.
        AppAccount account = Global.accountManager().getAccount(wrapper.getInt(key, Integer.MIN_VALUE));
        if (account == null) {
            account = Global.accountManager().getAccount();
        }
        return account;
    }

    @Override
    public void put(@NonNull String key, @NonNull AppAccount value, @NonNull Bundle wrapper) {
        // Only the ID is stored, so the legacy business flag is not carried across a save and
        // restore.
        wrapper.putInt(key, AppAccountManagerUtil.getUserIdCompat(value));
    }
}
