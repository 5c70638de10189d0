/*
 * Saves and restores the picker activity's pending account across instance-state bundles under the
 * key "mPendingResult". Both directions go through a bundler that the helper looks up by that key
 * in a shared static table.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountBundler;

import java.util.HashMap;

public class AccountPickerActivity$$StateSaver<T extends AccountPickerActivity> extends Injector.Object<T> {
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.AccountPickerActivity$$StateSaver", BUNDLERS);


    @Override
    public void restore(T target, Bundle state) {
        target.mPendingResult = (AppAccount) HELPER.getWithBundler(state, "mPendingResult");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putWithBundler(state, "mPendingResult", target.mPendingResult);
    }

    static {
        // Filled once at class load, so a bundler for the non-primitive account value is in place
        // before any save or restore runs.
        BUNDLERS.put("mPendingResult", new AppAccountBundler());
    }
}
