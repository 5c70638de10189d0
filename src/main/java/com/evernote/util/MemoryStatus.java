/*
 * Reports free and total space for internal storage, external storage and the app data location,
 * clears account caches when that space runs low, formats byte counts as text and, in some builds,
 * logs per-process memory use. The size getters read `StatFs` and return `ERROR` (-1) when the
 * value can't be read. `enoughMemoryOrThrow` and `enoughMemoryToContinue` first call
 * `clearCacheIfNeeded`, which reads `getAvailableEvernoteDataMemorySize`. That method picks
 * internal or external storage depending on where the app data lives. A cache clear sets the
 * `LOW_DEVICE_MEMORY` flag in the default shared preferences, and `hasLowDeviceMemory` reads that
 * flag back.
 */
package com.evernote.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.properties.ReleaseProperties;
import com.evernote.provider.ProviderUtils;
import com.obnevio.everconnection.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.Iterator;
import java.util.StringTokenizer;

public class MemoryStatus {
    /**
     * 104,857,600 bytes. When the data location has less free space than this, caches are cleared
     * and the user is notified.
     */
    public static final long CLEAR_CACHE_THRESHOLD = 100 * 1024 * 1024; //100MB

    public static final String GA_NAME = "MemmoryStatus";
    public static final String LOW_DEVICE_MEMORY = "LowDeviceMemory";

    /**
     * Sentinel returned by the size getters when storage is unmounted or unreadable. Callers test
     * `size >= 0` first, so an unknown size never counts as low space.
     */
    public static final int ERROR = -1;
    /**
     * Divisor between neighbouring units in the format methods. The units double as resource ids
     * in `sizes`.
     */
    public static final int kSize = 1024;
    public static final long ONE_KILOBYTES_IN_BYTES = 1024;
    public static final long TEN_KILOBYTES_IN_BYTES = 10 * ONE_KILOBYTES_IN_BYTES;
    public static final long FIFTY_KILOBYTES_IN_BYTES = 50 * ONE_KILOBYTES_IN_BYTES;

    public static final Logger LOGGER = Logger.getLogger(MemoryStatus.class);
    /**
     * The order must match the division count: index n is the unit for a value divided by 1024 n
     * times, so 0 is bytes and 4 is terabytes.
     */
    public static final int[] sizes = new int[]{
        R.string.size_unit_bytes,
        R.string.size_unit_kb,
        R.string.size_unit_mb,
        R.string.size_unit_gb,
        R.string.size_unit_tb,
    };


    public static boolean externalMemoryAvailable() {
        // True only for the mounted state. Read-only media and every other state count as
        // unavailable, so the external getters return `ERROR` for them.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Has no try block, so a failing `StatFs` throws to the caller.
     * `getAvailableEvernoteDataMemorySize` catches that and turns it into `ERROR`.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both factors are long, so the product holds free space well beyond 2 GB without int
        // overflow.
        return availableBlocks * blockSize;
    }

    /**
     * Returns `ERROR` when external storage isn't mounted or `StatFs` throws, never an exception.
     */
    public static long getAvailableExternalMemorySize() {
        long freeSize = ERROR;
        try {
            if (externalMemoryAvailable()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                freeSize = availableBlocks * blockSize;
            }
        } catch (Exception e) {
            freeSize = ERROR;
        }
        return freeSize;
    }

    public static long getExternalMemoryBlockSize() {
        long blockSize = ERROR;
        try {
            if (externalMemoryAvailable()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                blockSize = stat.getBlockSize();
            }
        } catch (Exception e) {
            blockSize = ERROR;
        }
        return blockSize;
    }

    /**
     * Measures the file system that holds the app's private files directory, not
     * `Environment.getDataDirectory()`. It returns `ERROR` on any failure, including a null
     * context.
     */
    public static long getInternalMemoryBlockSize(Context context) {
        long blockSize = ERROR;
        try {
            File internalFileDir = context.getFilesDir();
            StatFs stat = new StatFs(internalFileDir.getPath());
            blockSize = stat.getBlockSize();
        } catch (Exception e) {
            blockSize = ERROR;
        }
        return blockSize;
    }

    /**
     * Like the available-size getter, this lets `StatFs` failures propagate.
     * `getTotalEvernoteDataMemorySize` catches them.
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    public static long getTotalExternalMemorySize() {
        long totalSize = ERROR;
        try {
            if (externalMemoryAvailable()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                totalSize = totalBlocks * blockSize;
            }
        } catch (Exception e) {
            totalSize = ERROR;
        }
        return totalSize;
    }

    public static long getAvailableEvernoteDataMemorySize() {
        return getAvailableEvernoteDataMemorySize(false);
    }

    /**
     * Pass true to skip the test override and get the real figure from the device.
     */
    public static long getAvailableEvernoteDataMemorySize(boolean ignoreTestOverride) {
        long size = ERROR;
        try {
            // The override applies only when the build is neither beta nor public. A stored value
            // such as "5000000" is then returned as 5,000,000 bytes and skips `StatFs` entirely.
            if (!ignoreTestOverride && !Global.features().isBetaBuild() && !Global.features().isPublicBuild()) {
                String testInternalDataPathSupportS = Pref.Test.STORAGE_AVAILABLE_DATA_SIZE.getValue();
                if (testInternalDataPathSupportS != null) {
                    try {
                        long testInternalDataPathSupport = Long.parseLong(testInternalDataPathSupportS);
                        // Zero, negative or unparsable values fall through to the real
                        // measurement, so clearing the preference is not the only way to turn the
                        // override off.
                        if (testInternalDataPathSupport > 0) {
                            return testInternalDataPathSupport;
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            // Measures whichever volume the app data path is on, so the low-space checks reflect
            // the storage actually being filled.
            if (Global.file().isEvernoteDataPathInternal()) {
                size = getAvailableInternalMemorySize();
            } else {
                size = getAvailableExternalMemorySize();
            }
        } catch (Exception e) {
            size = ERROR;
        }
        return size;
    }

    /**
     * Has no test override, so in test builds the total can be smaller than an overridden
     * available size.
     */
    public static long getTotalEvernoteDataMemorySize() {
        long size = ERROR;
        try {
            if (Global.file().isEvernoteDataPathInternal()) {
                size = getTotalInternalMemorySize();
            } else {
                size = getTotalExternalMemorySize();
            }
        } catch (Exception e) {
            size = ERROR;
        }
        return size;
    }

    @SuppressWarnings("serial")
    public static class LowMemoryException extends Exception {
        private long mSpaceLeft = 0;

        public LowMemoryException(long spaceLeft) {
            mSpaceLeft = spaceLeft;
        }

        public long getSpaceLeft() {
            return mSpaceLeft;
        }

        @Override
        public String toString() {
            // The byte count follows the base text directly, with no separator.
            return super.toString() + "free Memory=" + mSpaceLeft;
        }
    }

    /**
     * Checks again only when `clearCacheIfNeeded` reports that space was low. If space was fine on
     * entry, or there is no account, it returns without checking.
     */
    public static void enoughMemoryOrThrow(Context context) throws LowMemoryException {
        if (clearCacheIfNeeded(context)) {
            long size = getAvailableEvernoteDataMemorySize();
            if (size >= 0 && size < CLEAR_CACHE_THRESHOLD) {
                NotificationUtil.notifyInsufficientStorage(context.getApplicationContext());
                LOGGER.error("enoughMemoryOrThrow()::false");
                // Unlike `enoughMemoryToContinue`, this path also sends an analytics event before
                // throwing.
                GATracker.trackEvent("internal_android_exception", GA_NAME, "LowCacheMemory", 0L);
                throw new LowMemoryException(size);
            }
        }
    }

    /**
     * Check low memory for current user Evernote data storage
     *
     * @param context Context
     * @return false if available storage is still below CLEAR_CACHE_THRESHOLD after clearing cache
     *         true if not
     */
    public static boolean enoughMemoryToContinue(Context context) {
        boolean retval = true;
        // If `clearCacheIfNeeded` returns false, the result stays true and no notification is
        // posted.
        if (clearCacheIfNeeded(context)) {
            long size = getAvailableEvernoteDataMemorySize();
            if (size >= 0 && size < CLEAR_CACHE_THRESHOLD) {
                retval = false;
                NotificationUtil.notifyInsufficientStorage(context.getApplicationContext());
                LOGGER.error("enoughMemoryToContinue()::" + retval);
            }
        }
        return retval;
    }

     /*
     * clear cache when available storage is low
     * 1. if there are multiple accounts, try first to clean up all non active accounts cache
     * 2. if nothing was cleaned or it's still not enough, clean active account cache
     * returns true if cache is actually tries to get cleaned
     */

    public static boolean clearCacheIfNeeded(Context context) {
        // Without an account there is no cache to clear, so the method reports that nothing was
        // attempted even when space is low.
        if (!Global.accountManager().hasAccount()) {
            return false;
        }
        boolean clean = false;
        long size = getAvailableEvernoteDataMemorySize();
        // `ERROR` (-1) fails the `size >= 0` test, so unreadable storage never starts a cache
        // clear.
        if (size >= 0 && size < CLEAR_CACHE_THRESHOLD) {
            AppAccount activeAcc = Global.accountManager().getAccount();
            /* clean all inactive accounts first */
            for (Iterator<AppAccount> it = Global.accountManager().getAccounts().iterator(); it.hasNext(); ) {
                AppAccount account = it.next();
                // Accounts are matched by user id, so every account except the active one has its
                // cache cleared in this pass.
                if (activeAcc.getUserId() != account.getUserId()) {
                    ProviderUtils.clearCache(context, account, false);
                    clean = true;
                }
            }

            /* clean cache in active account */
            boolean cleanActive = true;
            // If there were no inactive accounts, `cleanActive` stays true and the active account
            // is cleared at once. Otherwise space is measured again and the active cache is kept
            // if the threshold is now met.
            if (clean) {
                size = getAvailableEvernoteDataMemorySize();
                if (size >= 0 && size < CLEAR_CACHE_THRESHOLD) {
                    cleanActive = true;
                } else {
                    cleanActive = false;
                }
            }

            if (cleanActive) {
                LOGGER.debug("clearCacheIfNeeded()::cleaning activeAccInfo" + activeAcc.info().getUsername());
                ProviderUtils.clearCache(context, activeAcc, false);
                clean = true;
            }

            // Sets the flag once and skips redundant writes. Nothing in this class resets it, so
            // `hasLowDeviceMemory` keeps returning true afterwards.
            if (clean) {
                SharedPreferences sharedPrefs = Preferences.getDefaultPreferences();
                if (!sharedPrefs.getBoolean(LOW_DEVICE_MEMORY, false)) {
                    sharedPrefs.edit().putBoolean(LOW_DEVICE_MEMORY, true).apply();
                }
            }
            // Returns true whenever space was low on entry, whether or not the clears freed
            // enough. Callers therefore measure again themselves.
            return true;
        }
        return false;
    }

    public static boolean hasLowDeviceMemory() {
        return Preferences.getDefaultPreferences().getBoolean(LOW_DEVICE_MEMORY, false);
    }

    public static String getInsufficientStorageTitle(Context context) {
        // Non-removable external storage is treated as phone storage and gets the phone wording.
        // Removable media gets the general wording.
        if (Environment.isExternalStorageRemovable()) {
            return context.getString(R.string.notification_insufficient_storage_title);
        }
        else {
            return context.getString(R.string.notification_insufficient_storage_phone_title);
        }
    }

    public static String getInsufficientStorageMsg(Context context) {
        if (Environment.isExternalStorageRemovable()) {
            return context.getString(R.string.notification_insufficient_storage_msg);
        }
        else {
            return context.getString(R.string.notification_insufficient_storage_phone_msg);
        }
    }

    /**
     * Format bytes to human-readable text.
     *
     * @param size Number of bytes.
     * @return A String.
     */
    public static String formatSize(long size) {
        return formatSize(0, size);
    }

    /**
     * Example: 1536 is not below 1024, so it is divided once to 1.5 and reaches the KB unit. The
     * result is "1.5" followed by the localized KB label.
     */
    public static String formatSizePrecise(long size) {
        int unit = sizes[0];
        float readableSize = (float) size;
        for (int tmpUnit: sizes) {
            unit = tmpUnit;
            // The check runs before dividing, so values under 1024 keep the bytes unit and are
            // never divided.
            if (readableSize < kSize) {
                break;
            }
            readableSize /= kSize;
        }
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        // Truncates rather than rounds, so 1.999 becomes 1.99 and a size is never shown larger
        // than it is.
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        String readableSizeAsString = decimalFormat.format(readableSize);
        Formatter formatter = new Formatter();
        return formatter.format("%s %s",
            readableSizeAsString,
            Evernote.getEvernoteApplicationContext().getString(unit)
        ).toString();
    }

    public static String formatSizeWithMinimum1KB(long size) {
        // Negative input, for example `ERROR`, gives an empty string. Zero is shown in KB, not as
        // bytes.
        if (size < 0) {
            return "";
        } else if (size == 0) {
            return new Formatter().format("%,d %s", size,
                Evernote.getEvernoteApplicationContext().getString(sizes[1])).toString();
        } else {
            // Converts to KB with integer division and floors at 1. Example: 500 bytes gives 0,
            // raised to 1, so "1 KB"; 2048 gives "2 KB".
            return formatSize(1, Math.max(1, size/kSize));
        }
    }

    public static String formatSize(int sizeIndex, long size) {
        // Integer division truncates at each step. Example: 5,000,000 becomes 4882 at index 1,
        // then 4 at index 2, so the output is "4 MB".
        while (sizeIndex < sizes.length && size >= kSize) {
            size /= kSize;
            sizeIndex++;
        }
        // `%,d` adds locale grouping separators, so 1023 KB may appear as "1,023 KB".
        return new Formatter().format("%,d %s", size,
                Evernote.getEvernoteApplicationContext().getString(sizes[sizeIndex])).toString();
    }

    /**
     * Each name is matched exactly against the last column of a `top` line. The camera process
     * therefore isn't taken for the main one, even though its name contains it.
     */
    public static final String[] sProcessList = new String[] {
        "com.evernote",
        "com.evernote:camera"
    };

    /**
     * Dumps the memory information for the com.evernote and com.evernote:camera processes.
     */
    public static void dumpMemoryInfo() {
        try {
            // Runs only in continuous-integration or development builds. Otherwise the method does
            // nothing.
            if (ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).isContinuousIntegrationBuild()
                    || ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).isDevelopmentBuild()) {
                // Asks `top` for one immediate snapshot of up to 100 processes, sorted by resident
                // memory.
                Process process = Runtime.getRuntime().exec("top -m 100 -n 1 -d 0 -s rss");
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                int foundCounter = 0;
                int size = sProcessList.length;
                // A single-element array because `getProcessMemoryInfo` takes a pid array. It is
                // reused for each process found.
                int[] pids = new int[1];
                int skipNumber = 0;
                // Stops once every listed process is found or the output ends.
                for (String line = reader.readLine();
                        line != null && foundCounter != size;
                        line = reader.readLine()) {
                    if (line.length() == 0) {
                        continue;
                    }

                    // Skips the first three non-empty lines, which are taken to be `top`'s summary
                    // and column header.
                    if (skipNumber < 3) {
                        skipNumber++;
                        continue;
                    }

                    for (String finding : sProcessList) {
                        if (line.indexOf(finding) != -1) {
                            // Takes the first space-separated token as the pid and the last as the
                            // process name.
                            StringTokenizer tokenizer = new StringTokenizer(line, " ");
                            String pid = tokenizer.nextToken();
                            String firstfield = "";
                            while (tokenizer.hasMoreTokens()) {
                                firstfield = tokenizer.nextToken();
                            }

                            // A line for "com.evernote:camera" contains "com.evernote", but its
                            // last token differs, so the inner loop goes on to the next name.
                            if (finding.equalsIgnoreCase(firstfield)) {
                                pids[0] = Integer.parseInt(pid);
                                ActivityManager activityManager =
                                        (ActivityManager) Evernote.getEvernoteApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                                if (activityManager != null) {
                                    Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(pids);
                                    if (memInfo.length > 0) {
                                        LOGGER.info("Process [ " + finding + " ] ******************\n"
                                                + "  Dalvik Private Memory  = " + memInfo[0].dalvikPrivateDirty
                                                + " KB\n"
                                                + "  Dalvik PSS(Proportional)  Memory     = "
                                                + memInfo[0].dalvikPss + " KB\n"
                                                + "  Native Private  Memory = " + memInfo[0].nativePrivateDirty
                                                + " KB\n"
                                                + "  Native PSS(Proportional)  Memory     = "
                                                + memInfo[0].nativePss + " KB\n"
                                                + "  Total Private  Memory  = "
                                                + memInfo[0].getTotalPrivateDirty() + " KB\n"
                                                + "  Total PSS(Proportional)  Memory      = "
                                                + memInfo[0].getTotalPss() + " KB\n");
                                    }
                                }

                                // Counts each process once and leaves the inner loop, so one line
                                // never matches two names.
                                foundCounter++;
                                break;
                            }
                        }
                    }
                }
                reader.close();
            }
        } catch (Throwable thr) {
            // Catches `Throwable`, so a failed `exec`, a parse error or a missing service is only
            // logged.
            LOGGER.error("SystemUtils:dumpMemoryInfo", thr);
        }
    }
}
