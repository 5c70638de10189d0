/*
 * Keeps sync task bookkeeping in one named SharedPreferences file. It stores a counter per task
 * class and, under each task's string id, that task's arguments as JSON. Saving and removing use
 * getStringId, while counting uses the class name plus "_count", so all tasks of one class share
 * one counter.
 */
package com.evernote;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.sync.SyncTask;

import org.json.JSONObject;

public class SyncTaskPreference {

    public static final Logger LOGGER = Logger.getLogger(SyncTaskPreference.class.getSimpleName());
    public static final String FILE_NAME = "PREF_SYNC_TASKS";
    public static final String PREF_COUNT_SUFFIX = "_count";

    public static SharedPreferences getSharedPreferences(Context context) {
       return Preferences.getPreferences(context, FILE_NAME);
    }

    /**
     * Increment the count of the SyncTask.
     *
     * @return The previous count before incrementing.
     */
    public static int incrementAndGetCount(Context context, SyncTask syncTask) {
        SharedPreferences preferences = getSharedPreferences(context);
        // A class named a.B gives key "a.B_count"; a missing key reads as 0, so the first call
        // stores 1 and returns 0.
        String key = syncTask.getClass().getName() + PREF_COUNT_SUFFIX;
        int count = preferences.getInt(key, 0);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putInt(key, count + 1).apply();
        LOGGER.debug("incrementAndGetCount(): Increment SyncTask " + syncTask.getClass().getName() + " count to " + (count + 1));
        return count;
    }

    public static void removeSyncTask(Context context, SyncTask syncTask) {
        LOGGER.debug("removeSyncTask(): Removing " + syncTask.getStringId());
        // Only the saved arguments under this id are removed; the class counter keeps its value.
        getSharedPreferences(context).edit().remove(syncTask.getStringId()).apply();
    }

    /**
     * Serialize a SyncTask's arguments to SharedPreferences as a JSON string.
     */
    public static void saveSyncTask(Context context, SyncTask syncTask) {
        JSONObject json = syncTask.convertArgsToJSON();
        LOGGER.debug("saveSyncTask(): Saving " + syncTask.getStringId() + " which we tried " + syncTask.getTimesTried());
        // A later save under the same id replaces the earlier JSON.
        getSharedPreferences(context).edit().putString(syncTask.getStringId(), json.toString()).apply();
    }
}
