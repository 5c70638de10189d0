/*
 * Copies RegistrationFragment's two boolean flags into a Bundle when its state is saved, and back
 * onto the fragment when it is recreated. save and restore each make one HELPER call per field.
 */
package com.evernote.ui.landing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * Saves and restores the @State fields of RegistrationFragment (mbUserEdited,
 * mShowFullRegisterPage), each under its field name.
 */
public class RegistrationFragment$$StateSaver<T extends RegistrationFragment> extends Injector.Object<T> {

    /**
     * Nothing is added to this map here, because both fields are plain booleans and need no custom
     * Bundler.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.landing.RegistrationFragment$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        // Each key must match the one save writes. Renaming a field means renaming its key in both
        // methods.
        target.mbUserEdited = HELPER.getBoolean(state, "mbUserEdited");
        target.mShowFullRegisterPage = HELPER.getBoolean(state, "mShowFullRegisterPage");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putBoolean(state, "mbUserEdited", target.mbUserEdited);
        HELPER.putBoolean(state, "mShowFullRegisterPage", target.mShowFullRegisterPage);
    }
}
