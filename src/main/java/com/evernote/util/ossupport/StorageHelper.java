/*
 * Resolves the app-specific external files directory and moves data into it from a legacy
 * directory at the root of external storage. getInstance lazily creates one shared instance.
 * Migration runs only when the first account's last database path lies under the legacy directory.
 * It then moves the files, rewrites each account's stored database path to the new location, and
 * deletes the legacy directory on a background thread. Any exception during migration is logged
 * and swallowed, so callers never see a failure.
 */
package com.evernote.util.ossupport;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.util.FileUtils;

import java.io.File;
import java.util.List;

public class StorageHelper {
    public static final Logger LOGGER = Logger.getLogger("StorageHelper");
    public static StorageHelper sInstance;

    /**
     * Synchronized so that two concurrent first calls cannot create two instances; once created,
     * the instance is never reset.
     */
    public static synchronized StorageHelper getInstance() {
        if (sInstance == null) {
            sInstance = new StorageHelper();
        }
        return sInstance;
    }

    public File getExternalStorageFile(Context context) {
        return context.getExternalFilesDir(null);
    }

    public String getExternalStoragePath(Context context) {
        File file = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so callers must be
        // ready for a null path.
        return file != null ? file.getPath() : null;
    }

    /**
     * Builds the conventional per-package path by hand instead of asking the Context, and neither
     * creates the directory nor checks that storage is mounted.
     */
    public File getFallbackExternalStoragePath(Context context) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/"
                + context.getPackageName()
                + "/files";
        return new File(path);
    }

    public void migrateToExternalStorePath(final Context context, Iterable<? extends AppAccount> accounts) {
        final long beginTime = System.nanoTime();
        try {
            final String legacySdcardStorage = Environment.getExternalStorageDirectory() + "/Evernote";
            List<AppAccountInfo> accountList = AppAccountManagerUtil.toAccountInfos(accounts);
            if (accountList.isEmpty()) {
                return;
            }

            AppAccountInfo account = accountList.get(0);
            // Only the first account decides whether migration is needed; an empty path, or one
            // outside the legacy directory, means nothing is moved.
            if (account == null || TextUtils.isEmpty(account.getLastDBFilePath()) || !account.getLastDBFilePath().startsWith(legacySdcardStorage)) {
                return;
            }

            LOGGER.debug("MOVING FILES");
            // Files move only when external storage is mounted; otherwise the stored paths are
            // left pointing at the legacy files.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                final File dest = new File(legacySdcardStorage);
                FileUtils.moveAllFiles(dest, getExternalStorageFile(context));
                LOGGER.debug("MOVING FILES:: moveAllFiles took=" + (System.nanoTime() - beginTime));

                for (AppAccountInfo accountInfo : accountList) {
                    // Swaps the legacy prefix for the new directory, so a path ending in /x.db
                    // keeps that tail but now sits under the external files directory.
                    String lastDbFilePath = accountInfo.getLastDBFilePath().replace(
                            legacySdcardStorage, getExternalStoragePath(context));
                    accountInfo.setLastDBFilePath(lastDbFilePath);
                }
                LOGGER.debug("MOVING FILES:: setLastDbFilePath took=" + (System.nanoTime() - beginTime));

                // use a new thread to delete the directory asynchronously
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Deletion starts only after the move and path rewrite, so files are not
                        // removed before they have been moved.
                        FileUtils.deleteDirectory(dest);
                    }
                }).start();
                LOGGER.debug("MOVING FILES:: delete took=" + (System.nanoTime() - beginTime));
            }
        } catch (Exception e) {
            LOGGER.error("migrateToExternalStorePath()", e);
        }
    }
}
