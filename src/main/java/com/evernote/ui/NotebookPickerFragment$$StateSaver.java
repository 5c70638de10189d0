/*
 * Writes three NotebookPickerFragment fields into a Bundle on save and reads them back on restore,
 * each under its field name through one InjectionHelper. The keys and getters in restore must
 * match the keys and putters in save one for one, since each value is found only by name and type.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * Saves and restores the @State fields of NotebookPickerFragment (mFilteringMode, mFilterText,
 * mAccountViewSwitched), each under its field name.
 */
public class NotebookPickerFragment$$StateSaver<T extends NotebookPickerFragment> extends Injector.Object<T> {

    /**
     * This class puts nothing in the map before handing it to the helper.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.NotebookPickerFragment$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        target.mFilteringMode = HELPER.getBoolean(state, "mFilteringMode");
        target.mFilterText = HELPER.getString(state, "mFilterText");
        target.mAccountViewSwitched = HELPER.getBoolean(state, "mAccountViewSwitched");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putBoolean(state, "mFilteringMode", target.mFilteringMode);
        HELPER.putString(state, "mFilterText", target.mFilterText);
        HELPER.putBoolean(state, "mAccountViewSwitched", target.mAccountViewSwitched);
    }
}
