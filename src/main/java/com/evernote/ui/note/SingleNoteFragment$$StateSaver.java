/*
 * Keeps SingleNoteFragment's mSetUsingFirstReminder across recreation of the fragment: save puts
 * the boolean into the Bundle, and restore reads it back under the same key.
 */
package com.evernote.ui.note;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * Saves and restores the @State fields of SingleNoteFragment (mSetUsingFirstReminder), each under
 * its field name.
 */
public class SingleNoteFragment$$StateSaver<T extends SingleNoteFragment> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    /**
     * The helper does the Bundle reads and writes. Its name string and its bundler map are set
     * once, when the class loads.
     */
    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.note.SingleNoteFragment$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        // The key must match the one save writes. Renaming the field means renaming its key in
        // both methods.
        target.mSetUsingFirstReminder = HELPER.getBoolean(state, "mSetUsingFirstReminder");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putBoolean(state, "mSetUsingFirstReminder", target.mSetUsingFirstReminder);
    }
}
