/*
 * Copies one boolean of MessageThreadFragment into a saved-state Bundle and back, using the
 * literal key mOpenMainAppOnHomeIconClicked in both directions. save and restore must keep the
 * same string, and the field must stay visible to this class, which sets it directly.
 */
package com.evernote.messaging;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * Saves and restores the @State fields of MessageThreadFragment (mOpenMainAppOnHomeIconClicked),
 * each under its field name.
 */
public class MessageThreadFragment$$StateSaver<T extends MessageThreadFragment> extends Injector.Object<T> {

    /**
     * This class adds nothing to the map; the boolean goes through the helper's getBoolean and
     * putBoolean.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.messaging.MessageThreadFragment$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        target.mOpenMainAppOnHomeIconClicked = HELPER.getBoolean(state, "mOpenMainAppOnHomeIconClicked");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putBoolean(state, "mOpenMainAppOnHomeIconClicked", target.mOpenMainAppOnHomeIconClicked);
    }
}
