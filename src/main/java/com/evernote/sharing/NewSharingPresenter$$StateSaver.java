/*
 * Copies the presenter's two guid fields to a Bundle and back, using each field name as its key.
 */
package com.evernote.sharing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * Saves and restores the @State fields of NewSharingPresenter (mAttachGuid, mAttachLNBGuid), each
 * under its field name.
 */
public class NewSharingPresenter$$StateSaver<T extends NewSharingPresenter> extends Injector.Object<T> {

    /**
     * Empty map, because both saved fields are Strings and need no custom Bundler.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.sharing.NewSharingPresenter$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        // Any key renamed in save has to be renamed here too, or the field comes back empty after
        // a restore.
        target.mAttachGuid = HELPER.getString(state, "mAttachGuid");
        target.mAttachLNBGuid = HELPER.getString(state, "mAttachLNBGuid");
    }

    @Override
    public void save(T target, Bundle state) {
        // Writes the same keys restore reads.
        HELPER.putString(state, "mAttachGuid", target.mAttachGuid);
        HELPER.putString(state, "mAttachLNBGuid", target.mAttachLNBGuid);
    }
}
