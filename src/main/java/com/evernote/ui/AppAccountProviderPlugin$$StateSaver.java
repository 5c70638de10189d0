/*
 * Writes the plugin's account and two int ids into an instance-state bundle and reads them back
 * under their field names. The account goes through a bundler registered in a static table at
 * class load, while the ints use plain int accessors.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountBundler;

import java.util.HashMap;

public class AppAccountProviderPlugin$$StateSaver<T extends AppAccountProviderPlugin> extends Injector.Object<T> {
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.AppAccountProviderPlugin$$StateSaver", BUNDLERS);


    @Override
    public void restore(T target, Bundle state) {
        target.mAccount = (AppAccount) HELPER.getWithBundler(state, "mAccount");
        target.mActiveAccountId = HELPER.getInt(state, "mActiveAccountId");
        // Saved separately from the account so that, after restore, the plugin can compare
        // mAccountId with the restored account's own id.
        target.mAccountId = HELPER.getInt(state, "mAccountId");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putWithBundler(state, "mAccount", target.mAccount);
        HELPER.putInt(state, "mActiveAccountId", target.mActiveAccountId);
        HELPER.putInt(state, "mAccountId", target.mAccountId);
    }

    static {
        BUNDLERS.put("mAccount", new AppAccountBundler());
    }
}
