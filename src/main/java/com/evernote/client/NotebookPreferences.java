package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;

/**
 * Storing user's preferences related to different notebooks in shared preferences file
 */
public class NotebookPreferences {

    public static final Logger LOGGER = Logger.getLogger("NotebookPreferences");
    /**
     * Keys are this prefix plus the local notebook id, e.g. "H_R_42".
     */
    public static final String HIDE_REMINDERS_PREFIX = "H_R_";
    public SharedPreferences mPrefs;
    public static NotebookPreferences sInstance = null;

    public NotebookPreferences(Context context) {
        LOGGER.debug("creating new NotebookPreferences()");
        // Private preference file "notebook_display.pref".
        mPrefs = context.getSharedPreferences("notebook_display.pref", Context.MODE_PRIVATE);
    }

    /**
     *
     * @return singleton instance of NotebookPreferences
     */
    public synchronized static NotebookPreferences getInstance() {
        if(sInstance == null) {
            sInstance = new NotebookPreferences(Evernote.getEvernoteApplicationContext());
        }
        return sInstance;
    }

    /**
     *
     * @param localNotebookId local db id of notebook to check state of
     * @return true if reminders in this notebook are currently hidden
     */
    public boolean areRemindersHidden(int localNotebookId) {
        // Defaults to true, so a notebook never set reports its reminders as hidden.
        return mPrefs.getBoolean(HIDE_REMINDERS_PREFIX + localNotebookId, true);
    }

    /**
     *
     * @param localNotebookId local db id of notebook to set state of
     * @param hidden should reminders be hidden
     */
    public void setRemindersHidden(int localNotebookId, boolean hidden) {
        // apply() writes to disk in the background; the new value can be read back at once.
        mPrefs.edit().putBoolean(HIDE_REMINDERS_PREFIX + localNotebookId, hidden).apply();
    }



}
