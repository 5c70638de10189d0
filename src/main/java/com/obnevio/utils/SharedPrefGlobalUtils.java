/*
 * Static helpers read and write strings and booleans in one private SharedPreferences file, kept
 * apart from the per-user file. A null context resolves to the application context, and each write
 * is applied asynchronously through apply.
 */
package com.obnevio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;

/**
 * Values of the app that belong to no user and survive logout (e.g. whether the privacy policy was agreed to,
 * one-time prompts). A null context means the application context.
 */
public final class SharedPrefGlobalUtils {

    /**
     * Differs from the SharedPrefUtils file, so SharedPrefUtils.clear() leaves these values in
     * place.
     */
    private static final String FILE_NAME = "obnevio_global_prefs";

    private SharedPrefGlobalUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        Context base = context != null ? context : Evernote.getEvernoteApplicationContext();
        // Normalised to the application context, so every caller opens the same file whatever
        // context it passes.
        return base.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /** Removes one value. */
    public static void clearKey(String key) {
        // Always uses the application context, as it takes no context argument.
        prefs(null).edit().remove(key).apply();
    }
}
