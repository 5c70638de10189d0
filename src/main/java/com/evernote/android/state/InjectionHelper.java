/*
 * Wraps a Bundle with typed get and put pairs that all go through key, which prepends the base
 * key, so a $$StateSaver passes only a field name. Values of other types go through the Bundler
 * registered for that field name in the map given at construction. That map is looked up by the
 * short name, while the Bundler is handed the full key.
 */
package com.evernote.android.state;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Typed Bundle access for a $$StateSaver. Every key is prefixed with the saver's name, so fields of
 * the same name in a class and its superclass do not overwrite each other.
 */
public class InjectionHelper {

    private final String mBaseKey;
    private final Map<String, Bundler<?>> mBundlers;

    /**
     * @param baseKey  the saver's binary name, used as the key prefix
     * @param bundlers the Bundler of each field that needs one, by field key
     */
    public InjectionHelper(String baseKey, Map<String, Bundler<?>> bundlers) {
        mBaseKey = baseKey;
        mBundlers = bundlers;
    }

    private String key(String key) {
        // Joins the two parts without a separator: base "Foo$$StateSaver" and key "count" give
        // "Foo$$StateSavercount".
        return mBaseKey + key;
    }

    public boolean getBoolean(Bundle state, String key) {
        // The primitive getters return the Bundle's default (false, 0) when the key is absent, so
        // a caller cannot tell a saved default from nothing saved.
        return state.getBoolean(key(key));
    }

    public void putBoolean(Bundle state, String key, boolean value) {
        state.putBoolean(key(key), value);
    }

    public int getInt(Bundle state, String key) {
        return state.getInt(key(key));
    }

    public void putInt(Bundle state, String key, int value) {
        state.putInt(key(key), value);
    }

    public String getString(Bundle state, String key) {
        return state.getString(key(key));
    }

    public void putString(Bundle state, String key, String value) {
        state.putString(key(key), value);
    }

    public ArrayList<String> getStringArrayList(Bundle state, String key) {
        return state.getStringArrayList(key(key));
    }

    public void putStringArrayList(Bundle state, String key, ArrayList<String> value) {
        state.putStringArrayList(key(key), value);
    }

    @SuppressWarnings("deprecation")
    public Parcelable getParcelable(Bundle state, String key) {
        return state.getParcelable(key(key));
    }

    public void putParcelable(Bundle state, String key, Parcelable value) {
        state.putParcelable(key(key), value);
    }

    @SuppressWarnings("deprecation")
    public Serializable getSerializable(Bundle state, String key) {
        return state.getSerializable(key(key));
    }

    public void putSerializable(Bundle state, String key, Serializable value) {
        state.putSerializable(key(key), value);
    }

    /**
     * Reads through the field's Bundler; null when nothing was saved under the key (a null value is
     * not saved).
     */
    public Object getWithBundler(Bundle state, String key) {
        String fullKey = key(key);
        // Checks containsKey first, so the Bundler is only asked to read a key that was written.
        return state.containsKey(fullKey) ? mBundlers.get(key).get(fullKey, state) : null;
    }

    /**
     * Writes through the field's Bundler; a null value writes nothing.
     */
    @SuppressWarnings("unchecked")
    public <T> void putWithBundler(Bundle state, String key, T value) {
        // The Bundler is found by the short key but writes under the full key, matching
        // getWithBundler.
        if (value != null) {
            ((Bundler<T>) mBundlers.get(key)).put(key(key), value, state);
        }
    }
}
