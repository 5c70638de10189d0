/*
 * Keeps a request's extras in one map from key to boxed value; each put stores the value under its
 * key and replaces whatever was there, and each typed get returns it only when its runtime type
 * matches.
 */
package com.evernote.android.job.util.support;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The extras of a job request: values that are stored with the request and so survive a restart of
 * the app. It holds only the types that can be stored: boolean, int, long, String, int[] and
 * String[].
 *
 * A typed getter gives its default when the key is missing or holds a value of another type.
 */
public final class PersistableBundleCompat {

    /**
     * Holds Boolean, Integer, Long, String, int[] or String[] values; as a HashMap it keeps keys
     * in no order.
     */
    private final Map<String, Object> mValues = new HashMap<>();

    public PersistableBundleCompat() {
    }

    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        Object value = mValues.get(key);
        // The type test is exact: a value stored with putLong is a Long, so getInt on that key
        // returns defaultValue even when the number fits an int.
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public void putLong(String key, long value) {
        mValues.put(key, value);
    }

    public long getLong(String key, long defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public void putString(String key, String value) {
        // A null string is kept as a null value: containsKey then returns true, yet getString
        // gives defaultValue, since null is no String.
        mValues.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public void putIntArray(String key, int[] value) {
        // The array is stored as given, so later changes to the caller's array show in the bundle
        // and in what getIntArray returns.
        mValues.put(key, value);
    }

    /**
     * Null when the key is missing or holds another type.
     */
    public int[] getIntArray(String key) {
        Object value = mValues.get(key);
        return value instanceof int[] ? (int[]) value : null;
    }

    public void putStringArray(String key, String[] value) {
        mValues.put(key, value);
    }

    /**
     * Null when the key is missing or holds another type.
     */
    public String[] getStringArray(String key) {
        Object value = mValues.get(key);
        return value instanceof String[] ? (String[]) value : null;
    }

    public Object get(String key) {
        return mValues.get(key);
    }

    public boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    public void remove(String key) {
        mValues.remove(key);
    }

    public boolean isEmpty() {
        return mValues.isEmpty();
    }

    public int size() {
        return mValues.size();
    }

    @NonNull
    public Set<String> keySet() {
        // The set is the map's own key view: removing a key from it removes the value from the
        // bundle.
        return mValues.keySet();
    }
}
