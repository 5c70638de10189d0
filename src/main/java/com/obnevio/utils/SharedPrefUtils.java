/*
 * Static helpers read and write typed values in one private SharedPreferences file for the
 * signed-in user, resolving a null context to the application context first. Writes go through
 * apply, so the in-memory value changes at once and the disk write happens in the background.
 * Lists are kept as one JSON array string under a single key, written by putList and parsed back
 * by getList.
 */
package com.obnevio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Values kept for the signed-in user; {@link #clear()} empties them at logout (see {@link SharedPrefGlobalUtils}
 * for values that survive it). A null context means the application context.
 */
public final class SharedPrefUtils {

    /**
     * Separate from the global file, so clear() does not touch the global values.
     */
    private static final String FILE_NAME = "obnevio_user_prefs";

    private SharedPrefUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        // Normalised to the application context, so every caller gets the same file whatever
        // context it passes.
        Context base = context != null ? context : Evernote.getEvernoteApplicationContext();
        return base.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** The stored string, or "" when none is stored. */
    public static String getString(Context context, String key) {
        // Empty-string default, so callers that use this overload never receive null for a missing
        // key.
        return getString(context, key, "");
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

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    /** Stores {@code list} (in order) as a JSON array of strings; null stores an empty list. */
    public static void putList(Context context, String key, List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String item : list) {
                array.put(item);
            }
        }
        // Example: a list of a and b is stored as the text ["a","b"], and an empty or null list as
        // [].
        prefs(context).edit().putString(key, array.toString()).apply();
    }

    /** The list stored with {@link #putList}; empty when none is stored or the value is not a list. */
    public static ArrayList<String> getList(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        // The null default tells a missing key apart from a stored empty array.
        String json = prefs(context).getString(key, null);
        if (json == null) {
            return list;
        }
        try {
            // Any string that does not parse as a JSON array, such as one written by putString,
            // throws here and leads to the empty result.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // On a parse failure the partly filled list is emptied, so callers never see half a
            // list.
            list.clear();
        }
        return list;
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /** Removes every value of the user (at logout). */
    public static void clear() {
        // Takes no context and always uses the application context; the clear is applied
        // asynchronously like the other writes.
        prefs(null).edit().clear().apply();
    }
}
