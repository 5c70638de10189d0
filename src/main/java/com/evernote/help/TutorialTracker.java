package com.evernote.help;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.util.Global;

import java.util.HashSet;

/**
 * Used to keep track of tutorials that have already been shown.
 */

public enum TutorialTracker {

    ACCOUNT_SWITCH_SHOWN("AccountSwitch");

    public static SharedPreferences prefs;

    private String mPref;

    static {
        // Ensure the prefs are unique
        if (Global.features().isDevBuild()) {
            // Dev builds only: two constants sharing a key would read and write the same flag, so
            // a duplicate fails class initialization.
            HashSet<String> names = new HashSet<String>();
            for (TutorialTracker tracker : TutorialTracker.values()) {
                if (!names.add(tracker.mPref)) {
                    throw new IllegalArgumentException("Pref for tracker: " + tracker + " is not unique!");
                }
            }
        }

        prefs = null;
    }

    TutorialTracker(String pref) {
        mPref = pref;
    }

    /**
     * Opens "tutorials.pref" lazily on first use. Synchronized so concurrent first calls assign
     * the field once.
     */
    public static synchronized SharedPreferences getPrefs() {
        if (null == prefs) {
            Context context = Evernote.getEvernoteApplicationContext();
            prefs = context.getSharedPreferences("tutorials.pref", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Forget that this tutorial was shown, so that it will be shown again.
     */
    public void clearShown() {
        SharedPreferences tutorialsPref = TutorialTracker.getPrefs();
        tutorialsPref.edit().putBoolean(mPref, false).apply();
    }

    public void markShown() {
        SharedPreferences tutorialsPref = TutorialTracker.getPrefs();
        tutorialsPref.edit().putBoolean(mPref, true).apply();
    }

    public boolean wasShown() {
        SharedPreferences tutorialsPref = TutorialTracker.getPrefs();
        // Defaults to false, so a tutorial counts as unshown until markShown stores true.
        return tutorialsPref.getBoolean(mPref, false);
    }

    public static void disableAllTutorialsForAutomation() {
        // Opens the prefs if needed and marks every tracker as shown in one batched edit.
        SharedPreferences.Editor edit = TutorialTracker.getPrefs().edit();

        for (TutorialTracker tracker : TutorialTracker.values()) {
            edit.putBoolean(tracker.mPref, true);
        }

        edit.apply();
    }
}
