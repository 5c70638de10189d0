/*
 * Owns the collect feature's private storage directory and its SharedPreferences file. The
 * accessors read and write flags and counters in those preferences, each with a fixed default for
 * a missing key. clear wipes both the directory contents and every preference together.
 */
package com.evernote.android.collect;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Storage directory and SharedPreferences used by collect.
 */
public class CollectStorage {

    public static final String STORAGE_NAME = "collect_storage";

    public static final String PREF_NAME = "collect_prefs";
    public static final String PREF_STORAGE_PERMISSION_TRACKED = "PREF_STORAGE_PERMISSION_TRACKED";
    public static final String PREF_COLLECT_BLOCKED_DATE = "PREF_COLLECT_BLOCKED_DATE";
    public static final String PREF_NEW_IMAGES_TO_REVIEW_COUNT = "PREF_NEW_IMAGES_TO_REVIEW_COUNT";
    public static final String PREF_COLLECT_SCREEN_OPENED = "PREF_COLLECT_SCREEN_OPENED";
    public static final String PREF_COLLECT_JOB_RUN_COUNT = "PREF_COLLECT_JOB_RUN_COUNT";
    public static final String PREF_NOTIFICATION_FLE_COUNT = "PREF_NOTIFICATION_FLE_COUNT";
    @Deprecated
    public static final String PREF_SHOW_NOTIFICATION_FLE = "PREF_SHOW_NOTIFICATION_FLE";
    public static final String PREF_SHOW_FLE = "PREF_SHOW_FLE";
    public static final String PREF_LAST_ATTEMPTED_JOB_ID = "PREF_LAST_ATTEMPTED_JOB_ID";
    public static final String PREF_RECENT_IMAGES_SCAN_REQUIRED = "PREF_RECENT_IMAGES_SCAN_REQUIRED";

    /**
     * Shared by every accessor; apply() updates the in-memory values at once and writes to disk in
     * the background.
     */
    public final SharedPreferences mPreferences;
    /**
     * Inside the app's private files directory; it is created only by isStorageAvailable or clear,
     * not by the constructor.
     */
    public final File mStorageDir;

    public CollectStorage(Context context) {
        mStorageDir = new File(context.getFilesDir(), STORAGE_NAME);
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // migrate the deprecated flag to the FLE counter
        if (!mPreferences.getBoolean(PREF_SHOW_NOTIFICATION_FLE, true) && getNotificationFleCount() == 0) {
            setNotificationFleCount(2);
        }
    }

    public boolean isRecentImagesScanRequired() {
        // Defaults to true, so a scan is needed until one is recorded as done.
        return mPreferences.getBoolean(PREF_RECENT_IMAGES_SCAN_REQUIRED, true);
    }

    public void setRecentImagesScanRequired(boolean required) {
        mPreferences.edit().putBoolean(PREF_RECENT_IMAGES_SCAN_REQUIRED, required).apply();
    }

    public boolean isStorageAvailable() {
        // Creates the directory on first use; returns false only when it is missing and cannot be
        // created.
        return mStorageDir.exists() || mStorageDir.mkdirs();
    }

    public void clear() {
        try {
            // Deletes the directory and everything in it, then recreates it empty. A delete
            // failure skips the recreation and is only logged.
            FileUtils.delete(mStorageDir);

            if (!mStorageDir.mkdirs()) {
                Logger.e("Failed to create new empty storage directory: " + mStorageDir);
            }
        } catch (IOException e) {
            Logger.e(e);
        }

        // Runs even when deleting the files failed, resetting every counter and flag below to its
        // default.
        mPreferences.edit().clear().apply();
    }

    public boolean isStoragePermissionTracked() {
        return mPreferences.getBoolean(PREF_STORAGE_PERMISSION_TRACKED, false);
    }

    public void setStoragePermissionTracked(boolean value) {
        mPreferences.edit().putBoolean(PREF_STORAGE_PERMISSION_TRACKED, value).apply();
    }

    public void setCollectBlockedDate(long date) {
        mPreferences.edit().putLong(PREF_COLLECT_BLOCKED_DATE, date).apply();
    }

    public boolean isCollectBlocked() {
        // A missing key reads as -1, so it is not blocked; a stored 0 also counts as not blocked.
        return getCollectBlockedDate() > 0;
    }

    public void resetCollectBlockedDate() {
        // Removing the key, rather than storing 0, brings back the -1 default.
        mPreferences.edit().remove(PREF_COLLECT_BLOCKED_DATE).apply();
    }

    public long getCollectBlockedDate() {
        return mPreferences.getLong(PREF_COLLECT_BLOCKED_DATE, -1L);
    }

    public int getNewImagesToReviewCount() {
        return mPreferences.getInt(PREF_NEW_IMAGES_TO_REVIEW_COUNT, 0);
    }

    public void incrementNewImagesToReviewCount() {
        int count = getNewImagesToReviewCount();
        // Reads, then writes the incremented value; the new value is visible to the next read
        // immediately, since apply() updates the in-memory copy first.
        mPreferences.edit().putInt(PREF_NEW_IMAGES_TO_REVIEW_COUNT, ++count).apply();
    }

    public void decrementNewImagesToReviewCount() {
        int count = getNewImagesToReviewCount();
        // Never goes below zero; at 0 nothing is written.
        if (count > 0) {
            mPreferences.edit().putInt(PREF_NEW_IMAGES_TO_REVIEW_COUNT, --count).apply();
        }
    }

    public void setNewImagesAvailableToReview(int count) {
        mPreferences.edit().putInt(PREF_NEW_IMAGES_TO_REVIEW_COUNT, count).apply();
    }

    public boolean isCollectScreenOpened() {
        return mPreferences.getBoolean(PREF_COLLECT_SCREEN_OPENED, false);
    }

    public void setCollectScreenOpened(boolean opened) {
        mPreferences.edit().putBoolean(PREF_COLLECT_SCREEN_OPENED, opened).apply();
    }

    public int getCollectJobRunCount() {
        return mPreferences.getInt(PREF_COLLECT_JOB_RUN_COUNT, 0);
    }

    public void incrementCollectJobRunCount() {
        int count = getCollectJobRunCount();
        mPreferences.edit().putInt(PREF_COLLECT_JOB_RUN_COUNT, ++count).apply();
    }

    public int getNotificationFleCount() {
        return mPreferences.getInt(PREF_NOTIFICATION_FLE_COUNT, 0);
    }

    public void setNotificationFleCount(int notificationFleCount) {
        mPreferences.edit().putInt(PREF_NOTIFICATION_FLE_COUNT, notificationFleCount).apply();
    }

    public void setLastAttemptedJobId(int jobId) {
        // Defaults to -1 when no job id has been stored.
        mPreferences.edit().putInt(PREF_LAST_ATTEMPTED_JOB_ID, jobId).apply();
    }

    public int getLastAttemptedJobId() {
        return mPreferences.getInt(PREF_LAST_ATTEMPTED_JOB_ID, -1);
    }

    public void setShowFle(boolean show) {
        mPreferences.edit().putBoolean(PREF_SHOW_FLE, show).apply();
    }

    public boolean showFle() {
        // Defaults to true until setShowFle(false) is called or after clear.
        return mPreferences.getBoolean(PREF_SHOW_FLE, true);
    }

    public File getStorageDir() {
        return mStorageDir;
    }
}
