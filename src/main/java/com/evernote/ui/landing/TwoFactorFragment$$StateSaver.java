/*
 * Moves TwoFactorFragment's sign-in context into the Bundle on save and back onto the fragment on
 * restore, through the shared InjectionHelper. That context is the username, user id, reauth flag
 * and hint. Each field uses the helper call that matches its type: string, int or serializable.
 */
package com.evernote.ui.landing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * Saves and restores the @State fields of TwoFactorFragment (mUsername, mUserId, mReauth,
 * mTwoFactorHint), each under its field name.
 * The boxed Boolean goes in as a Serializable, so a null value stays null.
 */
public class TwoFactorFragment$$StateSaver<T extends TwoFactorFragment> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.landing.TwoFactorFragment$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        target.mUsername = HELPER.getString(state, "mUsername");
        target.mUserId = HELPER.getInt(state, "mUserId");
        // The cast back to Boolean matches putSerializable in save. Key and type must stay paired
        // in both methods.
        target.mReauth = (Boolean) HELPER.getSerializable(state, "mReauth");
        target.mTwoFactorHint = HELPER.getString(state, "mTwoFactorHint");
    }

    @Override
    public void save(T target, Bundle state) {
        // The write order does not matter, because every value is looked up by its key.
        HELPER.putString(state, "mUsername", target.mUsername);
        HELPER.putInt(state, "mUserId", target.mUserId);
        HELPER.putSerializable(state, "mReauth", target.mReauth);
        HELPER.putString(state, "mTwoFactorHint", target.mTwoFactorHint);
    }
}
