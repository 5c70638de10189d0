/*
 * A hand-written saver for StateTarget, picked up by StateSaver in place of reflection. save
 * writes mCount under the name Count, and restore reads it back. Both go through an
 * InjectionHelper bound to this class's name, which forms the key prefix.
 */
package com.evernote.android.state;

import android.os.Bundle;

import java.util.HashMap;

public class StateTarget$$StateSaver<T extends StateTarget> extends Injector.Object<T> {
    /**
     * No field here uses a custom Bundler, so the map stays empty.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.android.state.StateTarget$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        target.mCount = HELPER.getInt(state, "Count");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putInt(state, "Count", target.mCount);
    }
}
