/*
 * Acts as an Injector for PinLockActivity: save writes the fields into the Bundle and restore
 * reads them back, both through one InjectionHelper built with this class's name. The BUNDLERS map
 * tells the helper which keys need a custom Bundler; only mFingerPrintError does, while the two
 * booleans go through putBoolean and getBoolean. save and restore must use the same key strings,
 * here the field names, for a value to come back.
 */
package com.evernote.ui.pinlock;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * Saves and restores the @State fields of PinLockActivity (mFingerPrintError,
 * mFingerprintFailedPermanently, mFingerprintKeyPermanentlyInvalided), each under its field name.
 * The CharSequence goes through a Bundler, so styled text keeps its spans; a null value is not
 * saved and restores as null.
 */
public class PinLockActivity$$StateSaver<T extends PinLockActivity> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    static {
        BUNDLERS.put("mFingerPrintError", new CharSequenceBundler());
    }

    /**
     * Java runs static initializers in textual order, so the map reaches the helper already
     * holding the CharSequenceBundler put in by the static block above.
     */
    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.pinlock.PinLockActivity$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        target.mFingerPrintError = (CharSequence) HELPER.getWithBundler(state, "mFingerPrintError");
        target.mFingerprintFailedPermanently = HELPER.getBoolean(state, "mFingerprintFailedPermanently");
        target.mFingerprintKeyPermanentlyInvalided = HELPER.getBoolean(state, "mFingerprintKeyPermanentlyInvalided");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putWithBundler(state, "mFingerPrintError", target.mFingerPrintError);
        HELPER.putBoolean(state, "mFingerprintFailedPermanently", target.mFingerprintFailedPermanently);
        HELPER.putBoolean(state, "mFingerprintKeyPermanentlyInvalided", target.mFingerprintKeyPermanentlyInvalided);
    }

    private static final class CharSequenceBundler implements Bundler<CharSequence> {

        @Override
        public void put(@NonNull String key, @NonNull CharSequence value, @NonNull Bundle bundle) {
            bundle.putCharSequence(key, value);
        }

        @Override
        public CharSequence get(@NonNull String key, @NonNull Bundle bundle) {
            return bundle.getCharSequence(key);
        }
    }
}
