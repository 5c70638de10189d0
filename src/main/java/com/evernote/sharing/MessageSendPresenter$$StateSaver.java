/*
 * The two methods mirror each other key by key: a value survives only if save writes it and
 * restore reads it under the same string.
 */
package com.evernote.sharing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * Saves and restores the @State fields of MessageSendPresenter (mPrivilegeLevel,
 * mLastAttemptedMessageText), each under its field name.
 */
public class MessageSendPresenter$$StateSaver<T extends MessageSendPresenter> extends Injector.Object<T> {

    /**
     * Stays empty; both fields here are plain int and String, so no custom Bundler is registered.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.sharing.MessageSendPresenter$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        // Reads the keys written in save; renaming a field means changing the key in both methods.
        target.mPrivilegeLevel = HELPER.getInt(state, "mPrivilegeLevel");
        target.mLastAttemptedMessageText = HELPER.getString(state, "mLastAttemptedMessageText");
    }

    @Override
    public void save(T target, Bundle state) {
        // The field order does not matter, because every value goes under its own key.
        HELPER.putInt(state, "mPrivilegeLevel", target.mPrivilegeLevel);
        HELPER.putString(state, "mLastAttemptedMessageText", target.mLastAttemptedMessageText);
    }
}
