/*
 * Static helpers over one private SharedPreferences file for upsell flags; each call looks the
 * file up again from the given Context.
 */
package com.evernote.ui.upsell;

import android.content.Context;
import android.content.SharedPreferences;

public class UpSellPrefs {

    /**
     * The shared prefs file that holds upsell state
     */
    public static final String UPSELL_PREF_FILE = "Upsell.pref";

    public static SharedPreferences getPreferences(Context cxt) {
        return cxt.getSharedPreferences(UPSELL_PREF_FILE, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context cxt, String key, boolean value) {
        SharedPreferences sp = getPreferences(cxt);
        // Reading with !value as the default makes a missing key count as different, so a write
        // happens only when the key is absent or holds the other value.
        if (sp.getBoolean(key, !value) != value) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBoolean(Context cxt, String key, boolean def) {
        return getPreferences(cxt).getBoolean(key, def);
    }

    public static void clearAll(Context cxt) {
        SharedPreferences sp = getPreferences(cxt);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        // Clears synchronously with commit, whereas putBoolean writes asynchronously with apply.
        editor.commit();
    }
}
