/*
 * Keeps a process-wide set of pending SyncTask objects, mirrors it in SyncTaskPreference storage,
 * and runs those tasks with retries. initSyncTasks rebuilds the set once from the stored entries,
 * recreating each task by reflection from the class name at the front of its key. Each other
 * public entry point calls it first. Tasks that succeed are removed from both the set and storage,
 * and tasks that fail are passed back to addSyncTask. runSyncTasks drops any task that has been
 * tried SYNC_TASK_MAX_TRIES times without success.
 */
package com.evernote.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.SyncTaskPreference;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.SystemUtils;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncTaskManager {
    public static final Logger LOGGER = Logger.getLogger("SyncTaskManager");

    /**
     * Compared against getTimesTried after the run, which runTask has already incremented, so a
     * task is dropped on its 24th failed run.
     */
    public static final int SYNC_TASK_MAX_TRIES = 24;

    /**
     * Stays null until initSyncTasks first runs, and that null check is what makes loading happen
     * only once.
     */
    public static Set<SyncTask> sSyncTasks = null;

    public static void addSyncTask(SyncTask syncTask) {
        initSyncTasks();
        // SyncTask equality is by string ID, so adding a task that is already present leaves the
        // set unchanged while the task is still passed on to saveSyncTask.
        sSyncTasks.add(syncTask);
        SyncTaskPreference.saveSyncTask(Evernote.getEvernoteApplicationContext(), syncTask);
    }

    public static String getClassName(String stringId) {
        // Cuts at the first '_', so "com.example.FooTask_7" gives "com.example.FooTask", and a key
        // with no '_' is returned whole.
        int index = stringId.indexOf('_');
        if (index == -1) {
            return stringId;
        } else {
            return stringId.substring(0, index);
        }
    }

    /**
     * Loads the saved SyncTasks from preferences. Only runs once.
     */
    public static void initSyncTasks() {
        if (sSyncTasks != null) {
            return;
        }

        // Backed by ConcurrentHashMap so that runSyncTasks can remove or re-add tasks while
        // iterating, without a ConcurrentModificationException.
        sSyncTasks = Collections.newSetFromMap(new ConcurrentHashMap<SyncTask, Boolean>());
        final Context appContext = Evernote.getEvernoteApplicationContext();
        final SharedPreferences prefs = SyncTaskPreference.getSharedPreferences(appContext);
        final Map<String, ?> allItems = prefs.getAll();
        Iterator<String> ids = allItems.keySet().iterator();

        LOGGER.debug("initSyncTasks(): Starting... ");
        while (ids.hasNext()) {
            String id = ids.next();
            Object value = allItems.get(id);
            if (!(value instanceof String)) {
                continue;
            }
            String jsonString = (String) value;
            // The id starts with the SyncTask's class name, followed by '_' and a counter.
            String className = getClassName(id);
            try {
                Class<?> cls = Class.forName(className);
                // The (JSONObject, String) constructor keeps the stored key as the string ID and
                // restores the saved tries, instead of drawing a new counter value.
                Constructor<?> c = cls.getConstructor(JSONObject.class, String.class);
                SyncTask syncTask = (SyncTask) c.newInstance(new JSONObject(jsonString), id);
                sSyncTasks.add(syncTask);

                LOGGER.debug("initSyncTasks(): Initialized SyncTask " + syncTask.getStringId());
            } catch (ClassNotFoundException ex) {
                // It's likely the class has been removed. No need to keep the preference.
                LOGGER.error("initSyncTasks(): Class likely removed - Failed to find class: " + className, ex);
                prefs.edit().remove(id).apply();
            } catch (NoSuchMethodException ex) {
                LOGGER.error("initSyncTasks(): Failed to find the constructor for class: " + className, ex);
                prefs.edit().remove(id).apply();
            } catch (JSONException ex) {
                LOGGER.error("initSyncTasks(): Failed to parse the JSON for class: " + className, ex);
                prefs.edit().remove(id).apply();
            } catch (Exception ex) {
                // Like the branches above, this deletes the stored entry, so a task that cannot be
                // rebuilt is not attempted again on a later load.
                LOGGER.error("initSyncTasks(): Other exception for class: " + className, ex);
                prefs.edit().remove(id).apply();
            }
        }
    }

    public static void removeSyncTask(SyncTask syncTask) {
        initSyncTasks();
        sSyncTasks.remove(syncTask);
        SyncTaskPreference.removeSyncTask(Evernote.getEvernoteApplicationContext(), syncTask);
    }

    /**
     * Runs a task and schedules it for a retry if it fails.
     *
     * @param syncTask The task to run.
     * @return True if the task ran successfully.
     */
    public static boolean runSyncTask(SyncTask syncTask) {
        try {
            // On failure, re-add the task for a later retry.
            boolean isSuccessful = runSyncTaskInternal(syncTask);
            if (!isSuccessful) {
                // addSyncTask saves the task again, and it now carries the tries count raised by
                // this run.
                addSyncTask(syncTask);
            }
            return isSuccessful;
        } catch (Throwable t) {
            // Also catches a Throwable from addSyncTask and reports it as a failure without
            // logging it.
            return false;
        }
    }

    public static boolean runSyncTaskInternal(SyncTask syncTask) {
        boolean success = false;
        try {
            // runTask increments the tries count before running, so a task that throws still uses
            // up one try, and its Throwable counts as a failure.
            success = syncTask.runTask();
        } catch (Throwable t) {
            LOGGER.error("runSyncTaskInternal(): SyncTask has failed. " + syncTask.getStringId(), t);
        }
        return success;
    }

    public static void runSyncTasks() {
        initSyncTasks();
        for (SyncTask syncTask : sSyncTasks) {
            if (runSyncTaskInternal(syncTask)) {
                LOGGER.debug("runSyncTasks(): SyncTask " + syncTask.getStringId() + " has succeeded.");
                removeSyncTask(syncTask);
            } else if (syncTask.getTimesTried() >= SYNC_TASK_MAX_TRIES) {
                final String message = "runSyncTasks(): SyncTask " + syncTask.getStringId() + " has exceeded max tries. Destroying...";
                LOGGER.debug(message);
                SystemUtils.reportException(new Exception(message));
                removeSyncTask(syncTask);
            } else {
                LOGGER.debug("runSyncTasks(): SyncTask " + syncTask.getStringId() + " has failed. Scheduling retry.");
                addSyncTask(syncTask);
            }
        }
    }

}
