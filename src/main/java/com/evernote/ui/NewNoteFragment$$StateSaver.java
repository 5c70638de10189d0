/*
 * Copies four NewNoteFragment fields into a Bundle on save and reads them back on restore, each
 * under its own field name, through one shared InjectionHelper. The keys and types in restore must
 * match those in save one for one, because a value is found only by that name.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * Saves and restores the @State fields of NewNoteFragment (mSaveGuidOnSuccess, mIsSingle,
 * mUseDefaultBusinessCardNotebook, mErrorCloseApp), each under its field name.
 */
public class NewNoteFragment$$StateSaver<T extends NewNoteFragment> extends Injector.Object<T> {

    /**
     * Nothing in this class adds to this map; it goes to the helper as it is.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.NewNoteFragment$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        target.mSaveGuidOnSuccess = HELPER.getString(state, "mSaveGuidOnSuccess");
        target.mIsSingle = HELPER.getBoolean(state, "mIsSingle");
        target.mUseDefaultBusinessCardNotebook = HELPER.getBoolean(state, "mUseDefaultBusinessCardNotebook");
        target.mErrorCloseApp = HELPER.getBoolean(state, "mErrorCloseApp");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putString(state, "mSaveGuidOnSuccess", target.mSaveGuidOnSuccess);
        HELPER.putBoolean(state, "mIsSingle", target.mIsSingle);
        HELPER.putBoolean(state, "mUseDefaultBusinessCardNotebook", target.mUseDefaultBusinessCardNotebook);
        HELPER.putBoolean(state, "mErrorCloseApp", target.mErrorCloseApp);
    }
}
