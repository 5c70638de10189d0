/*
 * Copies BobLandingFragment's two boolean flags into a Bundle when the fragment's state is saved,
 * and back onto it when it is recreated. It does this through the Injector.Object save and restore
 * pair, with the shared HELPER doing each Bundle access.
 */
package com.evernote.ui.landing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * Saves and restores the @State fields of BobLandingFragment (mTrackedEmailEdit,
 * mTrackedEmailType), each under its field name.
 */
public class BobLandingFragment$$StateSaver<T extends BobLandingFragment> extends Injector.Object<T> {

    /**
     * Nothing is added to this map here, because both fields are plain booleans and need no custom
     * Bundler.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.landing.BobLandingFragment$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        // Each key must match the one save writes. Renaming a field means renaming its key in both
        // methods.
        target.mTrackedEmailEdit = HELPER.getBoolean(state, "mTrackedEmailEdit");
        target.mTrackedEmailType = HELPER.getBoolean(state, "mTrackedEmailType");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putBoolean(state, "mTrackedEmailEdit", target.mTrackedEmailEdit);
        HELPER.putBoolean(state, "mTrackedEmailType", target.mTrackedEmailType);
    }
}
