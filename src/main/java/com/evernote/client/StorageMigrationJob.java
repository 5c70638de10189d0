/*
 * Moves the signed-in account's data from external storage into the app's internal files
 * directory, started from onRunJob or doExternalMigrationRequest and meant to run only while the
 * app is not visible. A persisted MigrationStatus, held in sMigrationStatus under sLock and stored
 * as an int preference, drives the decisions and is passed to registered listeners on each change.
 * setupMigrateService decides at start whether migration is enabled, trashes the external copy
 * after a success, or treats a leftover status as a failure and trashes both copies before a
 * resync. handleMigrationRequest then runs migrateUserData, which either copies with an MD5 check
 * or, when space is short and both storages share one volume, moves the files, switches the stored
 * database path and ends the process. Visibility, pause and power callbacks set the shared
 * sInterrupt flag to stop a running copy.
 */
package com.evernote.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.job.Job;
import com.evernote.client.tracker.GATracker;
import com.evernote.messages.MessageManager;
import com.evernote.provider.EvernoteDatabaseHelper;
import com.evernote.provider.ProviderUtils;
import com.evernote.storage.StorageUtils;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.MemoryStatus;
import com.evernote.util.SystemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronously handles requests to copy user data
 * from external(SDCARD) to internal storage.
 * The copying runs only when the application is not visible.
 * *
 * The data is copied file by file, and also compared by md5 checksum
 * of the source and the copied data.
 */
@SuppressLint("CommitPrefEdits")
public class StorageMigrationJob extends Job {

    public static final String JOB_TAG = "StorageMigrationJob";
    public static final String EXTRA_TASK_TYPE = "EXTRA_TASK_TYPE";

    public static final Logger LOGGER = Logger.getLogger(StorageMigrationJob.class);

    /**
     * True only on internal user builds; it gates the extra debug logging, including the full
     * external directory-size walk that copyOrMoveUserData does just for its log line.
     */
    public static final boolean DEBUG = Global.features().isUserInternalBuild();

    /**
     * Compile-time false, so every if (TEST) block and every !TEST guard below takes its non-test
     * path: GATracker events are sent and TEST_migrateUserData returns without doing anything.
     */
    public static final boolean TEST = false;

    //extra free space required at the destination besides the copied data
    public static final int EXTRA_SPACE_AT_DESTINATION = 20 * 1024 * 1024;

    /**
     * 10,000 ms, that is 10 seconds, given as a raw millisecond count unlike the TimeUnit-based
     * intervals below.
     */
    public static final long MIGRATION_INTERVAL_WAITING_AFTER_POWER_CONNECTED = 10000L;
    // app is paused - try migration again after 10 minutes
    public static final long MIGRATION_INTERVAL_WAITING_AFTER_APP_PAUSED = TimeUnit.MINUTES.toMillis(10);
    //back-off interval of the migration job
    public static final long MIGRATION_BACK_OFF = TimeUnit.MINUTES.toMillis(5);

    /**
     * Test scenario codes set by loadTestScenario from the STORAGE_MIGRATION_SCENARIO preference
     * or directly by updateTestScenario; they steer migrateUserData, recheckRequiredMemory,
     * setupMigrateService and switchPrefsToInternalStorage into specific branches, while
     * TEST_SCENARIO_NONE (0) leaves the normal flow untouched.
     */
    public static final int TEST_SCENARIO_NONE = 0;
    public static final int TEST_SCENARIO_USE_EXTERNAL_MEMORY_ON_LOGIN = 1;
    /**
     * Scenarios 2, 3, 6 and 7 make skipCopy1 true, so migrateUserData goes into the cache-clearing
     * branch even with enough room; all but 2 also make skipCopy2 true, forcing the move-or-reject
     * path after the cache is cleared.
     */
    public static final int TEST_SCENARIO_NO_ROOM_FOR_COPY = 2;
    public static final int TEST_SCENARIO_NO_ROOM_FOR_COPY_AFTER_CLEARCACHE = 3;
    public static final int TEST_SCENARIO_DELAY_BEFORE_COPY = 4;
    public static final int TEST_SCENARIO_EXCEPTION_ON_COPY = 5;
    public static final int TEST_SCENARIO_DELAY_BEFORE_MOVE = 6;
    public static final int TEST_SCENARIO_EXCEPTION_ON_MOVE = 7;
    /**
     * Scenario 8 stops migrateUserData right after sync is stopped: it sets REJECTED_NOTIFY and
     * re-enables sync without touching any files.
     */
    public static final int TEST_SCENARIO_REJECTED = 8;
    /**
     * Scenarios 9 and 10 make recheckRequiredMemory wait 2 s and then behave as if there were no
     * room on separate volumes (9), or as if the volumes are shared but dirty notes exist (10).
     */
    public static final int TEST_SCENARIO_UI_NO_ROOM = 9;
    public static final int TEST_SCENARIO_UI_HAS_DIRTY = 10;
    /**
     * Scenario 11 makes switchPrefsToInternalStorage leave the stored database path unchanged.
     */
    public static final int TEST_SCENARIO_SKIP_CHANGE_DB_PATH = 11;
    public static final int TEST_SCENARIO_FORCE_SDCARD_CHANGED = 12;

    //buffer size for copying and for checksum calculating
    public final static int BUF_SIZE_FOR_COPY_AND_MD5 = 32 * 1024;

    /**
     * Folder names used only by TEST_migrateUserData, which deletes these folders on both storages
     * before and after its test copy.
     */
    public static final String MIGRATION_TEST_FOLDER_NAME = "MIGRATION_TEST_FOLDER";
    public static final String MIGRATION_TEST_FOLDER_NAME_2 = "MIGRATION_TEST_FOLDER_2";

    /**
     * Preference key holding MigrationStatus.getValue() as an int; a missing key means DISABLED,
     * as loadMigrationPersistencesIfNeeded reads it.
     */
    public final static String MIGRATION_SERVICE_STATUS_PREF = "MIGRATION_SERVICE_STATUS_PREF";
    public final static String MIGRATION_SERVICE_INIT_TIME_PREF = "MIGRATION_SERVICE_INIT_TIME_PREF";

    /**
     * Codes for sMigrationAlgorithm, which is initialised to
     * MIGRATION_SERVICE_ALGORITHM_AT_BACKGROUND.
     */
    public static final int MIGRATION_SERVICE_ALGORITHM_NONE = 0;

    public static final int MIGRATION_SERVICE_ALGORITHM_AT_BACKGROUND = 1;

    public static final int MIGRATION_SERVICE_ALGORITHM_AT_POWERED = 2;

    public static final int MIGRATION_SERVICE_ALGORITHM_FORCED = 3;

    /**
     * Scheduling is switched off: scheduleJob, cancelJob and scheduleNextTaskAfterTimeInterval
     * have empty bodies, so pause, background and power events only set the interrupt flag.
     */
    public static final boolean NO_SERVICE_SCHEDULING = true;
    public static final boolean ONLY_BGR_ALGORITHM_SUPPORTED = true;

    /**
     * Persisted migration states; each constant carries the int stored under
     * MIGRATION_SERVICE_STATUS_PREF, so the numbers 0 to 13 must stay stable and match fromValue.
     * Each *_NOTIFY state pairs with a plain state: recheckRequiredMemory moves a repeated
     * REJECTED_NOTIFY or REJECTED_DIRTY_NOTIFY outcome to its plain form.
     */
    public enum MigrationStatus {
        MIGRATION_STATUS_DISABLED(0),
        MIGRATION_STATUS_AUTO(1),
        MIGRATION_STATUS_DONE(2),
        MIGRATION_STATUS_FAILED(3),
        MIGRATION_STATUS_REJECTED(4),
        MIGRATION_STATUS_REJECTED_NOTIFY(5),
        MIGRATION_STATUS_REJECTED_DIRTY(6),
        MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY(7),
        MIGRATION_STATUS_REJECTED_RECHECKING(8),
        MIGRATION_STATUS_UNREJECTED_NOTIFY(9),

        MIGRATION_STATUS_MANUAL_READY(10),
        MIGRATION_STATUS_RESYNC_IN_PROGRESS(11),
        MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY(12),

        MIGRATION_STATUS_MANUAL_SUCCESS(13);

        private int mValue;

        MigrationStatus(int value) {
            this.mValue = value;
        }

        /**
         * Inverse of getValue, written as an explicit switch so it does not depend on declaration
         * order; any value outside 0 to 13 returns null, which loadMigrationPersistencesIfNeeded
         * stores as it is.
         */
        public static MigrationStatus fromValue(int value) {
            switch (value) {
                case 0: {
                    return MIGRATION_STATUS_DISABLED;
                }
                case 1: {
                    return MIGRATION_STATUS_AUTO;
                }
                case 2: {
                    return MIGRATION_STATUS_DONE;
                }
                case 3: {
                    return MIGRATION_STATUS_FAILED;
                }
                case 4: {
                    return MIGRATION_STATUS_REJECTED;
                }
                case 5: {
                    return MIGRATION_STATUS_REJECTED_NOTIFY;
                }
                case 6: {
                    return MIGRATION_STATUS_REJECTED_DIRTY;
                }
                case 7: {
                    return MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY;
                }
                case 8: {
                    return MIGRATION_STATUS_REJECTED_RECHECKING;
                }
                case 9: {
                    return MIGRATION_STATUS_UNREJECTED_NOTIFY;
                }

                case 10: {
                    return MIGRATION_STATUS_MANUAL_READY;
                }

                case 11: {
                    return MIGRATION_STATUS_RESYNC_IN_PROGRESS;
                }

                case 12: {
                    return MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY;
                }

                case 13: {
                    return MIGRATION_STATUS_MANUAL_SUCCESS;
                }

            }
            return null;
        }

        public int getValue() {
            return mValue;
        }

        @NonNull
        @Override
        public String toString() {
            // Returns the constant name, so log lines show MIGRATION_STATUS_DONE rather than 2.
            return super.name();
        }
    }

    /**
     * Callback for status changes; setMigrationStatus and removeMigrationPersistences invoke it
     * synchronously on their own thread while holding sLock.
     */
    public interface MigrationStatusListener {
        public void stateChanged(MigrationStatus oldStatus, MigrationStatus newStatus);
    }

    /**
     * Current status; null until loadMigrationPersistencesIfNeeded reads the preference. Callers
     * that need a value use getMigrationStatus, while isAutoMigrationEnabled reads the raw field
     * and therefore reports false before the first load.
     */
    public static MigrationStatus sMigrationStatus = null;

    /**
     * Monitor guarding the status, the pause flag, the running context and the receiver
     * registration. Java monitors are reentrant, which the nested calls here rely on, such as
     * setMigrationStatus taking sLock again inside migrateUserData's synchronized block.
     */
    public static final Object sLock = new Object();

    /**
     * Set by pauseService and cleared by resumeService; while it is true, handleMigrationRequest
     * and the background, foreground and power handlers do nothing.
     */
    public static boolean sServicePaused = false;

    /**
     * Set by setupMigrateService from the data path lookup; when true, isAutoMigrationEnabled
     * reports false and migrateUserData and handleMigrationRequest stop early.
     */
    public static boolean sInternalStorageUsed = false;

    /**
     * Context of the request currently inside handleMigrationRequest, or null; a request clears it
     * only while it still holds its own context, so an overlapping request's value is not wiped.
     */
    public static Context sRunningContext = null;

    /**
     * Shared cancellation flag handed to the copy and cache-clearing helpers;
     * interruptRunningInstance sets it and handleMigrationRequest resets it to false at the start
     * of each request.
     */
    public static FileUtils.InterruptOP sInterrupt = new FileUtils.InterruptOP(false);

    /**
     * Copy-on-write list, so notifyListeners iterates a snapshot and a listener may register or
     * unregister during a callback without a ConcurrentModificationException.
     */
    public static List<MigrationStatusListener> sListeners = new CopyOnWriteArrayList<>();

    public static PowerConnectionReceiver sPowerReceiver = null;

    public static int sMigrationAlgorithm = MIGRATION_SERVICE_ALGORITHM_AT_BACKGROUND;

    /**
     * Single receiver instance, so the object registered in startSyncAndSetReceiver is the same
     * one that unregisters itself in onReceive.
     */
    public static SyncDoneReceiver sSyncDoneReceiver = new SyncDoneReceiver();

    /**
     * Guarded by sLock; prevents a second registration while a sync-done wait is pending, and
     * SyncDoneReceiver resets it when the broadcast arrives.
     */
    public static boolean sSyncDoneReceiverRegistered = false;

    /**
     * Active test scenario; loadTestScenario forces it to TEST_SCENARIO_NONE on beta and public
     * builds.
     */
    public static int sTestScenario = TEST_SCENARIO_NONE;

    /**
     * true selects getFilesDir (internal) and false getExternalFilesDir(null); the folder itself
     * is not created here.
     */
    public static File getFolderPath(Context context, String folderName, boolean internalOrExternal) {
        if (internalOrExternal) {
            return new File(context.getFilesDir(), folderName);
        } else {
            return new File(context.getExternalFilesDir(null), folderName);
        }
    }

    /**
     * Round-trip test that copies the current data folder to the other storage, points the last DB
     * path at the copy, empties the old folder and ends the process. The whole body is guarded by
     * TEST, so with TEST false the method returns at once.
     */
    public static void TEST_migrateUserData(Context context, AppAccount account) {
        if (TEST) {
            LOGGER.debug("TEST_migrateUserData(): TEST start");
            try {
                long start = System.currentTimeMillis();
                File dataFolder1 = null, dataFolder2 = null;
                FileUtils.deleteDirectory(getFolderPath(context, MIGRATION_TEST_FOLDER_NAME, true));
                FileUtils.deleteDirectory(getFolderPath(context, MIGRATION_TEST_FOLDER_NAME, false));
                FileUtils.deleteDirectory(new File("/storage/extSdCard/Android/data/com.evernote/" + MIGRATION_TEST_FOLDER_NAME));
                FileUtils.deleteDirectory(new File("/storage/extSdCard/Android/data/com.evernote/" + MIGRATION_TEST_FOLDER_NAME_2));

                try {

                    // The source is always the current data path and the destination is the
                    // opposite storage, so a run on internal data copies back to external.
                    if (sInternalStorageUsed) {
                        dataFolder1 = new File(Global.file().getEvernoteDataPath());
                        dataFolder2 = new File(Global.file().getEvernoteExternalPath());
                    } else {
                        dataFolder1 = new File(Global.file().getEvernoteDataPath());
                        dataFolder2 = new File(Global.file().getEvernoteInternalPath());
                    }
                    // The copy runs with sync stopped; DISABLE_SYNC_TEMPORARILY is cleared in the
                    // finally block whatever the outcome.
                    EvernoteService.disableAndStopSync();
                    LOGGER.debug("TEST_migrateUserData(): TEST ocupied= " + "disableAndStopSync" + "- time: " + (System.currentTimeMillis() - start));
                    testBeep(100, 50);
                    copyUserData(context, dataFolder1, dataFolder2, BUF_SIZE_FOR_COPY_AND_MD5, true, true, sInterrupt);
                    FileUtils.deleteDirectory(getFolderPath(context, MIGRATION_TEST_FOLDER_NAME, true));
                    FileUtils.deleteDirectory(getFolderPath(context, MIGRATION_TEST_FOLDER_NAME, false));
                    FileUtils.deleteDirectory(new File("/storage/extSdCard/Android/data/com.evernote/" + MIGRATION_TEST_FOLDER_NAME));
                    FileUtils.deleteDirectory(new File("/storage/extSdCard/Android/data/com.evernote/" + MIGRATION_TEST_FOLDER_NAME_2));
                    LOGGER.debug("TEST_migrateUserData(): SWITCH " + (sInternalStorageUsed ? "INTERNAL->TO->EXTERNAL" : "EXTERNAL->TO->INTERNAL"));

                    //switch preferences after successful copying
                    String lastDBFilePath = account.info().getLastDBFilePath();
                    // Rewrites the DB path by substring replacement, so <dataFolder1>/x/db becomes
                    // <dataFolder2>/x/db; a path not under dataFolder1 is left unchanged.
                    String newLastDBFilePath = lastDBFilePath.replace(dataFolder1.getAbsolutePath(), dataFolder2.getAbsolutePath());
                    File lastDBFile = new File(lastDBFilePath);
                    File newLastDBFile = new File(newLastDBFilePath);
                    LOGGER.debug("TEST_migrateUserData(): lastDB=" + lastDBFilePath + " exists=" + lastDBFile.exists() + "\nnew=" + newLastDBFilePath + " exists=" + newLastDBFile.exists());

                    account.info().setLastDBFilePathAndCommit(newLastDBFilePath);
                    testBeep(200, 100);
                    Thread.sleep(1000);
                    // The old folder is emptied only after the new DB path is committed, and
                    // entries whose names start with '.' or 'ga', or equal 'bootstrap', are kept.
                    clearStorageDirectory(dataFolder1, true);
                    Pref.DISABLE_SYNC_TEMPORARILY.clear();
                    LOGGER.debug("TEST_migrateUserData(): BEFORE KILL PROCESS");
                    Thread.sleep(1000);
                    Global.evernoteProcess().killProcess();
                } catch (FileUtils.InterruptedOPException ex) {
                    LOGGER.error("TEST_migrateUserData(): TEST InterruptedOPException:");
                } catch (Exception t) {
                    LOGGER.error("TEST_migrateUserData(): TEST Exception:", t);
                } finally {
                    Pref.DISABLE_SYNC_TEMPORARILY.clear();
                }
            } catch (Throwable t) {
                LOGGER.debug("TEST_migrateUserData(): TEST Throwable:", t);
            }
            LOGGER.debug("TEST_migrateUserData(): TEST end");
            testBeep(200, 100);
        }
    }

    /**
     * Returns true when internal free space exceeds the external data size plus
     * EXTRA_SPACE_AT_DESTINATION. If it does not and clearCache is set, it clears the account
     * cache (a failure there is only logged) and measures again. Any throwable, including one from
     * the measurements, yields false.
     */
    public static boolean checkIfEnoughRoomToStartUpdate(boolean clearCache) {
        //first check the case when the current account uses external memory
        //check if user can start migration
        boolean enough = false;
        try {
            Context context = Evernote.getEvernoteApplicationContext();
            if (isEnoughRoomForCopy(context)) {
                enough = true;
            } else if (clearCache) {

                AppAccount account = Global.accountManager().getAccount();
                try {
                    ProviderUtils.clearCache(context, account, false, null);
                } catch (Exception e) {
                    LOGGER.error("switchToAutoupdateIfEnoughRoom():clearCache error: ", e);
                }

                if (isEnoughRoomForCopy(context)) {
                    enough = true;
                }
            }
        } catch (Throwable t) {
            LOGGER.error("switchToAutoupdateIfEnoughRoom():  error: ", t);
            enough = false;
        }
        return enough;
    }

    /**
     * Entry point for an external trigger: it goes on only when auto migration is enabled, the app
     * is not visible and a single account is logged in. It waits 3 s and checks visibility and
     * accounts again, since the copy is meant to run only in the background; failing either check
     * records copying_not_bgr and returns.
     */
    public static void doExternalMigrationRequest(Context context) {
        if (isAutoMigrationEnabled()) {
            if (DEBUG) {
                LOGGER.debug("doExternalMigrationRequest:  service=" + context);
            }
            if (!Global.visibility().isApplicationVisible() && !Global.accountManager().hasMultipleLoggedInAccounts()) {
                try {
                    // An interrupt only shortens the wait; the second check still runs.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                // recheck after the delay, the app may have become visible meanwhile
                if (Global.visibility().isApplicationVisible() || Global.accountManager().hasMultipleLoggedInAccounts()) {
                    if (!TEST)
                        GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_not_bgr");
                    return;
                }
                handleMigrationRequest(context);
            } else if (!TEST) {
                GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_not_bgr");
            }
        }
    }

    /**
     * With notify false this is idempotent: an already enabled status, meaning any non-DISABLED
     * status while data is external, is kept. With notify true it always sets UNREJECTED_NOTIFY,
     * which recheckRequiredMemory and SyncDoneReceiver request after a rejection clears.
     */
    public static void enableAutoMigration(boolean notify) {
        synchronized (sLock) {
            if (DEBUG) {
                LOGGER.debug("enableAutoMigration(): sServiceEnabled(old)=" + (sMigrationStatus == null ? null : sMigrationStatus.name()));
            }
            if (!notify && isAutoMigrationEnabled()) {
                return;
            }
            setMigrationStatus(notify ? MigrationStatus.MIGRATION_STATUS_UNREJECTED_NOTIFY : MigrationStatus.MIGRATION_STATUS_AUTO);
        }
    }

    /**
     * Clears DISABLE_SYNC_TEMPORARILY; migrateUserData calls it on each exit after
     * EvernoteService.disableAndStopSync has run.
     */
    public static void enableSync() {
        Pref.DISABLE_SYNC_TEMPORARILY.clear();
    }

    public static float getBatteryLevel(Context context) {
        // Registering a null receiver returns the last sticky battery intent without registering
        // anything. Level divided by scale gives a fraction, so 45/100 yields 0.45; -1.0 is
        // returned when no sticky intent is available.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (batteryStatus != null) {
            return (float) batteryStatus.getIntExtra("level", -1) / batteryStatus.getIntExtra("scale", -1);
        }
        return -1.0f;
    }

    public static int getCurrentTestScenario() {
        return sTestScenario;
    }

    public static MigrationStatus getMigrationStatus() {
        synchronized (sLock) {
            // Loads the persisted status on first use, so the result is null only when the stored
            // int lies outside 0 to 13.
            loadMigrationPersistencesIfNeeded();
            return sMigrationStatus;
        }
    }

    public static long getFreeInternalMemorySize(Context c) {
        // Free bytes on the volume that holds getFilesDir.
        File f = new File(c.getFilesDir().getAbsoluteFile().toString());
        return f.getFreeSpace();
    }

    public static Uri getLearnMoreUri() {
        return Uri.parse("https://help.example/guide/android-data/");
    }

    public static long getOccupiedExternalMemorySize(Context c) {
        // Measures everything under getExternalFilesDir(null) through StorageUtils.getDirSize,
        // passing the external block size.
        File f = c.getExternalFilesDir(null);
        //approximate file size
        return StorageUtils.getDirSize(f, MemoryStatus.getExternalMemoryBlockSize());
    }

    /**
     * When migration request is received
     * check again if migration enabled.
     *
     * @param context
     */
    public static void handleMigrationRequest(Context context) {

        synchronized (sLock) {
            // The interrupt flag is reset under the same lock the pause and background handlers
            // use, so an interrupt raised before this point is discarded and one raised afterwards
            // stops the copy.
            sInterrupt.setInterrupt(false);
            if (!isAutoMigrationEnabled() || sServicePaused) {
                if (!TEST)
                    GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_not_ready");
                return;
            } else {
                // Records which caller is running; the finally block clears it only if it still
                // equals this context.
                sRunningContext = context;
            }
        }
        long start = System.currentTimeMillis();
        try {
            // Checked again outside the lock, because pause, foreground or disable calls may have
            // arrived between the two blocks.
            if (!sInterrupt.shouldInterrupt() && isAutoMigrationEnabled() && !sServicePaused) {
                if (!sInternalStorageUsed) {
                    Context ac = Evernote.getEvernoteApplicationContext();
                    String path = Global.file().getEvernoteInternalPath(ac);
                    File internalFile = new File(path);
                    // The internal destination is emptied first, keeping names that start with '.'
                    // or 'ga' and the 'bootstrap' entry, so leftovers from an earlier attempt are
                    // gone before migrateUserData measures free internal space.
                    clearStorageDirectory(internalFile, true);
                    StorageMigrationJob.migrateUserData(Evernote.getEvernoteApplicationContext());
                } else {
                    LOGGER.error("onHandleIntent(): ALREADY INTERNAL");
                }
            } else {
                LOGGER.info("onHandleIntent: Service is interrupted, return");
                if (!TEST)
                    GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_not_ready");
            }
        } catch (Exception t) {
            LOGGER.error("onHandleIntent: StorageMigrationService error", t);
        } finally {
            long t = System.currentTimeMillis();
            LOGGER.debug("onHandleIntent: total time to run = " + (t - start) + " millis");
            synchronized (sLock) {
                // Another request may have replaced sRunningContext in the meantime; only this
                // request's own value is cleared.
                if (sRunningContext == context) {
                    sRunningContext = null;
                }
            }
        }

    }

    public static boolean isAutoMigrationEnabled() {
        // Reads the fields without sLock and without loading: true for any non-null status other
        // than DISABLED, including the REJECTED and DONE states, as long as the data is still
        // external.
        if (sMigrationStatus != null
                && sMigrationStatus != MigrationStatus.MIGRATION_STATUS_DISABLED
                && !sInternalStorageUsed) {
            return true;
        }
        return false;
    }

    public static boolean isDeviceRooted() {
        // Only beta, public and automation builds run the checks; other builds always report not
        // rooted. The checks short-circuit in order, so the process spawn in checkRootMethod4 runs
        // only when the three tag and file checks find nothing; any throwable counts as not
        // rooted.
        if (Global.features().isBetaBuild() || Global.features().isPublicBuild() || Global.features().isAutomationBuild()) {
            try {
                long start = System.currentTimeMillis();
                boolean b = checkRootMethod1() || checkRootMethod2() || checkRootMethod3() || checkRootMethod4();
                if (DEBUG) {
                    LOGGER.debug("isDeviceRooted: result: " + b + "; time = " + (System.currentTimeMillis() - start));
                }
                return b;
            } catch (Throwable t) {
                LOGGER.error("isDeviceRooted: error", t);
            }
        }
        return false;
    }

    public static boolean isEnoughRoomForCopy(Context c) {
        long freeMemSize = StorageMigrationJob.getFreeInternalMemorySize(c);
        long occupiedMemSize = StorageMigrationJob.getOccupiedExternalMemorySize(c);
        // Strict comparison with a 20 MiB margin. With 500 MB free and 470 MB on external storage,
        // 470 + 20 = 490 < 500, so the result is true; with 485 MB external, 505 > 500, so it is
        // false.
        if (freeMemSize > occupiedMemSize + EXTRA_SPACE_AT_DESTINATION) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether a running service belongs to the given process.
     *
     * @param processOrServiceName
     * @return
     */
    public static boolean isRunningService(String processOrServiceName) {
        // Matches the given name against the process of each running service that ActivityManager
        // reports, up to 9999 entries; a null or empty name returns false at once.
        if (processOrServiceName == null || processOrServiceName.isEmpty()) {
            return false;
        }
        Context context = Evernote.getEvernoteApplicationContext();

        ActivityManager manager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(9999)) {
            if (service.process.equals(processOrServiceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs one migration attempt for the default account. The order matters: sync is stopped
     * first, the preference path switch happens only after a verified copy or just before a move,
     * and DONE is committed before the process ends so that setupMigrateService can finish the
     * cleanup on its next run.
     */
    public static void migrateUserData(Context context) {
        boolean hasException = false;
        boolean syncStopped = false;
        final AppAccount account = Global.defaultAccount();
        // No valid account means there is nothing to migrate, and the status is not changed.
        if (!account.isValid()) {
            LOGGER.debug("migrateUserData(): not logged in");
            return;
        } else {
            LOGGER.debug("migrateUserData(): start");
        }
        try {
            // Data is already internal, so disableMigrationService drops the status and interrupts
            // any running copy.
            if (sInternalStorageUsed) {
                LOGGER.debug("migrateUserData(): already internal");
                disableMigrationService();
                return;
            }

            if (!TEST)
                GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_started");

            // Set before the stop call so that the finally block re-enables sync even if
            // disableAndStopSync itself throws.
            syncStopped = true;
            EvernoteService.disableAndStopSync();

            if (sTestScenario == TEST_SCENARIO_REJECTED) {
                LOGGER.debug("migrateUserData(): MOVING: set MIGRATION_STATUS_REJECTED_NOTIFY");
                if (!TEST)
                    GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_rejected");
                setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY);
                enableSync();
                return;
            } else {
                File sourceFolder, destinationFolder;

                // The source is the current data path, which is external here because
                // sInternalStorageUsed is false; the destination is the internal path.
                sourceFolder = new File(Global.file().getEvernoteDataPath());
                destinationFolder = new File(Global.file().getEvernoteInternalPath());

                //copy if there is enough free space,
                //otherwise clear the cache and then copy or move
                if ((TEST || !isEnoughRoomForCopy(context)) || skipCopy1()) {
                    // Reached when internal space is short, or when a test forces it; clearing the
                    // cache shrinks the data to be copied, and the call receives sInterrupt.
                    long delta = System.currentTimeMillis();
                    //first need to free as much as possible memory (clear cache)
                    ProviderUtils.clearCache(context, account, false, sInterrupt);
                    LOGGER.debug("migrateUserData: clearCache time: " + ((System.currentTimeMillis() - delta)));
                    // The copy goes ahead if a second room check passes after clearing; otherwise
                    // only a move remains, and that is attempted only when both storages share one
                    // volume.
                    if (!TEST && isEnoughRoomForCopy(context) && !skipCopy2()) {
                        copyUserData(context, sourceFolder, destinationFolder, BUF_SIZE_FOR_COPY_AND_MD5, true, true, sInterrupt);
                    } else {
                        // On separate volumes there is still no room at the destination, so the
                        // migration is rejected with REJECTED_NOTIFY and left for
                        // recheckRequiredMemory.
                        if (!StorageUtils.areInternalAndExternalStoragesShareSameSpace()) {
                            LOGGER.debug("migrateUserData(): MOVING: set MIGRATION_STATUS_REJECTED_NOTIFY");
                            if (!TEST)
                                GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_rejected");
                            setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY);
                            enableSync();
                            return;
                        } else {
                            // A move is refused while unsynced notes exist; REJECTED_DIRTY_NOTIFY
                            // lets SyncDoneReceiver or recheckRequiredMemory re-enable migration
                            // once a sync leaves no dirty notes.
                            if (account.notes().getUnSyncedNoteCount() != 0) {
                                LOGGER.debug("migrateUserData(): MOVING: no moving because there are dirty notes");
                                if (!TEST)
                                    GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", "moving_dirty");
                                setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY);
                                enableSync();
                                return;

                            } else {
                                try {
                                    // The move holds sLock, so no status change or request start
                                    // can interleave. The DB path is switched before moving, and
                                    // DONE is set only after the move returns; a failure leaves
                                    // the earlier status, which setupMigrateService later treats
                                    // as a failed migration if it finds the data internal.
                                    synchronized (sLock) {
                                        switchPrefsToInternalStorage(account);
                                        if (TEST) {
                                            throw new Exception("TEST-TEST");
                                        }
                                        if (sTestScenario == TEST_SCENARIO_DELAY_BEFORE_MOVE) {
                                            testBeep(100, 50);
                                            Thread.sleep(10000);
                                            testBeep(200, 100);
                                        }
                                        if (!TEST)
                                            GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", "moving_started");

                                        // The move passes compareMD5 true, but copyOrMoveUserData
                                        // compares digests only for copies; it is also given no
                                        // interrupt flag, so it cannot be stopped midway.
                                        moveUserData(context, sourceFolder, destinationFolder, BUF_SIZE_FOR_COPY_AND_MD5, true, true, null);

                                        if (sTestScenario == TEST_SCENARIO_EXCEPTION_ON_MOVE) {
                                            throw new Exception("Simulated exception for TEST_SCENARIO_EXCEPTION_ON_MOVE");
                                        }
                                        setMigrationStatus(MigrationStatus.MIGRATION_STATUS_DONE);
                                        if (!TEST)
                                            GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", "moving_success");
                                        LOGGER.debug("migrateUserData(): MOVING SUCCESS");
                                    }
                                } catch (Throwable t) {
                                    try {
                                        if (!TEST) {
                                            GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", "moving_failure");
                                            if (t instanceof MD5CompareException) {
                                                GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", "md5_mismatch");
                                            }
                                        }
                                        LOGGER.debug("migrateUserData(): MOVING: error", t);
                                    } catch (Throwable ignored) {
                                        // a reporting failure must not prevent the restart below
                                    }
                                } finally {
                                    // Whether the move succeeded or failed, sync is re-enabled and
                                    // the process ends after a 2 s pause.
                                    LOGGER.debug("migrateUserData(): MOVING: BEFORE KILL PROCESS");
                                    enableSync();
                                    Thread.sleep(2000);
                                    Global.evernoteProcess().killProcess();
                                }
                                enableSync();
                                return;
                            }
                        }
                    }

                } else {
                    // Scenario 4 inserts a 10 s pause, bracketed by beeps, before the copy starts.
                    if (sTestScenario == TEST_SCENARIO_DELAY_BEFORE_COPY) {
                        testBeep(100, 50);
                        Thread.sleep(10000);
                        testBeep(200, 100);
                    }
                    // A digest mismatch throws MD5CompareException; any exception from the copy
                    // skips the preference switch below and is handled by the outer catch.
                    copyUserData(context, sourceFolder, destinationFolder, BUF_SIZE_FOR_COPY_AND_MD5, true, true, sInterrupt);
                    if (sTestScenario == TEST_SCENARIO_EXCEPTION_ON_COPY) {
                        throw new Exception("Simulated exception for TEST_SCENARIO_EXCEPTION_ON_COPY");
                    }
                }

                // Runs only after a verified copy: path switch, DONE committed, sync re-enabled,
                // then the process is killed after 2 s. The external originals stay in place here,
                // and setupMigrateService trashes them when it next sees DONE.
                synchronized (sLock) {
                    switchPrefsToInternalStorage(account);
                    setMigrationStatus(MigrationStatus.MIGRATION_STATUS_DONE);
                    if (!TEST)
                        GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_success");
                    enableSync();
                    Thread.sleep(2000);
                    LOGGER.debug("migrateUserData(): SUCCESS: BEFORE KILL PROCESS");
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                enableSync();
                return;
            }

        } catch (Throwable t) {
            hasException = true;
            // Interruptions count as copying_interrupted and are not reported as crashes; every
            // other failure is tracked, with md5_mismatch added for MD5CompareException, and
            // passed to SystemUtils.reportException. The status is left unchanged, so a later
            // request can try again.
            if (t instanceof FileUtils.InterruptedOPException) {
                if (!TEST)
                    GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_interrupted");
                LOGGER.debug("migrateUserData(): interrupted ");
            } else {
                if (!TEST) {
                    GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_failure");
                    if (t instanceof MD5CompareException) {
                        GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", "md5_mismatch");
                    }
                }

                SystemUtils.reportException(t);
            }
        } finally {
            // Sync is restored here only for exception exits after it was stopped; normal exits
            // have already called enableSync.
            if (hasException && syncStopped) {
                enableSync();
            }
        }
        LOGGER.debug("migrateUserData():  end");
    }

    /**
     * Moves each top-level entry of the chosen storage root to trash through
     * ProviderUtils.moveFileToTrash, skipping names that start with '.' or 'ga' and the
     * 'bootstrap' entry, the same set clearStorageDirectory keeps. dbFiles is passed through
     * unchanged, and errors are logged rather than thrown.
     */
    public static void moveStorageDirectoryDataFilesToTrash(Boolean external, List<File> dbFiles) {
        try {
            String p = external ? Global.file().getEvernoteExternalPath() : Global.file().getEvernoteInternalPath();
            File f = new File(p);

            if (f.exists()) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String name = file.getName();
                        if (!name.startsWith(".") && !name.startsWith("ga") && !name.equals("bootstrap")) {
                            ProviderUtils.moveFileToTrash(file, dbFiles);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            LOGGER.error("moveStorageDirectoryDataFilesToTrash(): error: ", t);
        }
    }

    public static void notifyListeners(MigrationStatus oldVal, MigrationStatus newVal) {
        // Callbacks run on the caller's thread; the callers in this class hold sLock while
        // notifying.
        for (MigrationStatusListener listener : sListeners) {
            listener.stateChanged(oldVal, newVal);
        }
    }

    public static void onActivityStarted(Activity activity) {
        // A started activity only clears the pause flag; stopping a running copy is left to
        // onAppForeground.
        if (isAutoMigrationEnabled()) {
            if (DEBUG) {
                LOGGER.debug("onActivityStarted(): =========== activity=" + activity);
            }
            resumeService();
        }
    }

    public static void onAppBackground() {
        synchronized (sLock) {
            // Interrupts any running copy and asks for a retry after 10 minutes; with scheduling
            // disabled the retry request does nothing, so only the interrupt takes effect.
            if (isAutoMigrationEnabled() && !sServicePaused) {
                if (DEBUG) {
                    LOGGER.debug("onAppBackground(): ===========");
                }
                interruptRunningInstance();
                scheduleNextTaskAfterTimeInterval(Evernote.getEvernoteApplicationContext(), MIGRATION_INTERVAL_WAITING_AFTER_APP_PAUSED);
            }
        }
    }

    public static void onAppForeground() {
        // The app became visible, so a running copy is stopped, since copying is meant to happen
        // only in the background.
        if (isAutoMigrationEnabled() && !sServicePaused) {
            if (DEBUG) {
                LOGGER.debug("onAppForeground(): ===========");
            }
            interruptRunningInstance();
        }
    }

    public static void pauseService() {
        if (DEBUG) {
            LOGGER.debug("pauseService(): ===========");
        }
        // Interrupting and marking paused under sLock means a request entering
        // handleMigrationRequest afterwards sees the paused state and returns.
        synchronized (sLock) {
            interruptRunningInstance();
            sServicePaused = true;
        }

    }

    /**
     * Re-evaluates a rejected migration on a new thread. It acts only from one of the four
     * REJECTED states, first publishing REJECTED_RECHECKING, and ends either in UNREJECTED_NOTIFY
     * (room found, or a shared volume with no dirty notes) or back in a rejected state.
     */
    public static void recheckRequiredMemory(final AppAccount account, final boolean needToClearCache) {
        LOGGER.debug("recheckRequiredMemory: current state:" + getMigrationStatus());
        new Thread() {
            @Override
            public void run() {
                try {
                    MigrationStatus currentStatus = getMigrationStatus();
                    if (currentStatus != MigrationStatus.MIGRATION_STATUS_REJECTED
                            && currentStatus != MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY
                            && currentStatus != MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY
                            && currentStatus != MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY) {
                        //WE are not in a place that needs rechecks
                        LOGGER.info("recheckRequiredMemory status isn't in a place to need rechecking, so skipping - current state:" + currentStatus);
                        return;
                    }

                    // currentStatus was read before this change, so the branches below compare
                    // against the state that started the recheck.
                    setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_RECHECKING);
                    if (sTestScenario == TEST_SCENARIO_UI_HAS_DIRTY || sTestScenario == TEST_SCENARIO_UI_NO_ROOM) {
                        Thread.sleep(2000);
                    }
                    // The room check clears the cache first when needToClearCache is set; on
                    // success migration is re-enabled with notification.
                    if (sTestScenario != TEST_SCENARIO_UI_HAS_DIRTY && sTestScenario != TEST_SCENARIO_UI_NO_ROOM && checkIfEnoughRoomToStartUpdate(needToClearCache)) {
                        enableAutoMigration(true);
                    } else {
                        //need check if we can move our files instead of copy
                        if (sTestScenario != TEST_SCENARIO_UI_NO_ROOM &&
                                (sTestScenario == TEST_SCENARIO_UI_HAS_DIRTY || StorageUtils.areInternalAndExternalStoragesShareSameSpace())) {
                            //true, but needs to check for dirty notes
                            if (sTestScenario == TEST_SCENARIO_UI_HAS_DIRTY || account.notes().getUnSyncedNoteCount() > 0) {
                                // A repeated dirty outcome moves DIRTY_NOTIFY to plain DIRTY, and
                                // any other prior state gets DIRTY_NOTIFY: REJECTED becomes
                                // DIRTY_NOTIFY, and the next recheck turns DIRTY_NOTIFY into
                                // DIRTY.
                                if (currentStatus == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY) {
                                    setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY);
                                } else {
                                    setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY);
                                }
                            } else {
                                //no dirty notes, can move files easily
                                enableAutoMigration(true);
                            }
                        } else {
                            // The same pattern applies to no room on separate volumes:
                            // REJECTED_NOTIFY becomes REJECTED, and any other prior state becomes
                            // REJECTED_NOTIFY.
                            if (currentStatus == MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY) {
                                setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED);
                            } else {
                                //The storages are different, not enough room
                                setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY);
                            }
                        }
                    }
                } catch (Throwable t) {
                    LOGGER.error("Error rechecking memory", t);
                }
            }
        }.start();
    }

    public static void registerForStatusChanges(MigrationStatusListener listener) {
        // Duplicate registrations are ignored, so a listener is called once per change.
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeMigrationPersistences() {
        // Removes only the status key and commits it synchronously, then tells listeners the
        // status went to DISABLED. The in-memory sMigrationStatus is not changed here, so callers
        // set it themselves.
        synchronized (sLock) {
            try {
                MigrationStatus oldStatus = getMigrationStatus();
                SharedPreferences.Editor editor = Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).edit();
                editor.remove(MIGRATION_SERVICE_STATUS_PREF);
                editor.commit();
                notifyListeners(oldStatus, MigrationStatus.MIGRATION_STATUS_DISABLED);
            } catch (Throwable t) {
                LOGGER.error("saveMigrationPersistences(): error: ", t);
            }
        }
    }

    /**
     * Sends a GATracker event from a new thread after msDelay ms; an interrupt only ends the wait
     * early, and errors are logged.
     */
    public static void reportGAMigrationEventAsync(final String eventName, final int msDelay) {
        new Thread() {
            @Override
            public void run() {
                try {
                    try {
                        Thread.sleep(msDelay);
                    } catch (InterruptedException ex) {
                    }
                    GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", eventName);
                } catch (Throwable t) {
                    LOGGER.error("reportGAEventAsync: error: ", t);
                }
            }
        }.start();
    }

    /**
     * Lifts the pause set by pauseService; the interrupt flag stays set until the next
     * handleMigrationRequest resets it.
     */
    public static void resumeService() {
        if (DEBUG) {
            LOGGER.debug("resumeService(): ===========");
        }
        synchronized (sLock) {
            sServicePaused = false;
        }
    }

    public static void saveMigrationPersistences() {
        synchronized (sLock) {
            // DISABLED is stored as the absence of the key, which
            // loadMigrationPersistencesIfNeeded reads back as DISABLED. Any other status is
            // written as its int with commit, so it is on disk before migrateUserData kills the
            // process.
            if (sMigrationStatus == MigrationStatus.MIGRATION_STATUS_DISABLED) {
                removeMigrationPersistences();
                return;
            }
            try {
                SharedPreferences.Editor editor = Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).edit();
                editor.putInt(MIGRATION_SERVICE_STATUS_PREF, sMigrationStatus.getValue());
                editor.commit();
            } catch (Throwable t) {
                LOGGER.error("saveMigrationPersistences(): error: ", t);
            }
        }
    }

    /**
     * Compare-and-set under sLock: the status changes only when it still equals knownStatus, and
     * the result says whether it did, so callers avoid overwriting a change made by another
     * thread.
     */
    public static boolean setMigrationStatus(MigrationStatus knownStatus, MigrationStatus newStatus) {
        synchronized (sLock) {
            boolean b = false;
            if (knownStatus == getMigrationStatus()) {
                b = true;
                setMigrationStatus(newStatus);
            } else {
                LOGGER.warn("setMigrationStatus - couldn't set because known status passed in didn't match actual: "
                        + getMigrationStatus().name() + " currentKnown: " + knownStatus.name() + " newStatus: " + newStatus);
            }
            return b;
        }
    }

    /**
     * Sets up the migration state for the current storage location
     *
     * @param accountInfo
     */
    public static void setupMigrateService(AppAccountInfo accountInfo) {

        // Outside beta and public builds the test scenario is loaded first, and scenario 1 keeps
        // data on external storage by disabling migration.
        if (!Global.features().isBetaBuild() && !Global.features().isPublicBuild()) {
            loadTestScenario();
            if (sTestScenario == TEST_SCENARIO_USE_EXTERNAL_MEMORY_ON_LOGIN) {
                LOGGER.debug("setupMigrateService(): disabled because TEST_SCENARIO_USE_EXTERNAL_MEMORY_ON_LOGIN");
                disableMigrationService();
                return;
            }
        }

        synchronized (sLock) {
            try {
                loadMigrationPersistencesIfNeeded();

                // The rest of the setup depends on this; if the path lookup throws
                // FileNotFoundException, the code after the catch disables migration.
                sInternalStorageUsed = Global.file().isEvernoteDataPathInternal();

                // External data on a non-rooted device: migration is enabled, keeping an existing
                // enabled status such as AUTO or a rejected state, and the method returns.
                if (!sInternalStorageUsed && !isDeviceRooted()) {
                    if (DEBUG) {
                        LOGGER.debug("setupMigrateService(): account uses external storage!");
                    }
                    enableAutoMigration(false);
                    //GA EVENT
                    if (!TEST)
                        reportGAMigrationEventAsync("using_external", 500);
                    return;
                } else {

                    // Rooted devices with external data fall through, together with internal-data
                    // devices, into the cleanup logic below, and end disabled unless a resync or
                    // failure path returns first.
                    if (!sInternalStorageUsed) {
                        if (DEBUG) {
                            LOGGER.debug("setupMigrateService(): account uses external storage rooted device!");
                        }
                        if (!TEST)
                            reportGAMigrationEventAsync("disabled_for_rooted_device", 500);
                    } else {
                        if (DEBUG) {
                            LOGGER.debug("setupMigrateService(): account uses internal storage");
                        }
                    }

                    // A resync cut short by a restart is resumed, and the status is kept.
                    if (sMigrationStatus == MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS ||
                            sMigrationStatus == MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY) {
                        startResync();
                        return;
                    } else if (sMigrationStatus != MigrationStatus.MIGRATION_STATUS_DISABLED) {
                        // From here a DONE or MANUAL_SUCCESS status only triggers trashing of the
                        // external files and emptying of the trash, then falls through to
                        // disableMigrationService; any other status takes the failure branch.
                        if (DEBUG) {
                            LOGGER.debug("setupMigrateService(): Internal.First_TIME sMigrationStatus=" + sMigrationStatus.name());
                        }

                        //last operation ended with success
                        if (sMigrationStatus == MigrationStatus.MIGRATION_STATUS_DONE || sMigrationStatus == MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS) {
                            {
                                //move external memory data to trash
                                moveStorageDirectoryDataFilesToTrash(true, null);
                                //clean trash
                                ProviderUtils.cleanTrashes(false);
                            }
                        } else {
                            // Any other leftover status (AUTO, rejected or rechecking) is taken as
                            // a failed or interrupted migration: the stored DB path is cleared,
                            // both storage roots are trashed and a full resync starts, returning
                            // before the disable below so the resync status persists.
                            LOGGER.debug("setupMigrateService(): Internal.First_TIME after migration FAILURE discovered");
                            //need to trash external memory data and internal files

                            //1. erase db path from prefs
                            if (accountInfo != null) {
                                EvernoteDatabaseHelper.clearDBFilePath(accountInfo);
                            }

                            if (!TEST)
                                reportGAMigrationEventAsync("last_migration_failure_detected", 500);

                            //move internal memory data to trash
                            moveStorageDirectoryDataFilesToTrash(false, null);
                            //move external memory data to trash
                            moveStorageDirectoryDataFilesToTrash(true, null);
                            //clean trash
                            ProviderUtils.cleanTrashes(false);
                            //launch resync process
                            startResync();
                            return;
                        }
                    }
                }
            } catch (FileNotFoundException ex) {
                LOGGER.error("setupMigrateService: EvernoteProvider.isEvernoteDataPathInternal() failed -> migration disabled");
            }
            // Reached after a completed migration, on internal data with no saved status, on
            // rooted external devices with no saved status, and after a path lookup failure.
            disableMigrationService();
        }
    }

    /**
     * skipCopy1 forces the cache-clearing branch even when room exists, and skipCopy2 then forces
     * the move-or-reject path after clearing. Scenario 2 is only in the first set, so it clears
     * the cache and then copies if room was freed.
     */
    public static boolean skipCopy1() {
        //if some of these tests is set skip copy and goto move
        return sTestScenario == TEST_SCENARIO_NO_ROOM_FOR_COPY ||
                sTestScenario == TEST_SCENARIO_NO_ROOM_FOR_COPY_AFTER_CLEARCACHE ||
                sTestScenario == TEST_SCENARIO_DELAY_BEFORE_MOVE ||
                sTestScenario == TEST_SCENARIO_EXCEPTION_ON_MOVE ||
                sTestScenario == TEST_SCENARIO_REJECTED;
    }

    public static boolean skipCopy2() {
        return sTestScenario == TEST_SCENARIO_NO_ROOM_FOR_COPY_AFTER_CLEARCACHE ||
                sTestScenario == TEST_SCENARIO_DELAY_BEFORE_MOVE ||
                sTestScenario == TEST_SCENARIO_EXCEPTION_ON_MOVE ||
                sTestScenario == TEST_SCENARIO_REJECTED;
    }

    /**
     * Publishes RESYNC_IN_PROGRESS_NOTIFY unless a resync status is already set, then on a new
     * thread waits 3 s before starting the sync and waiting for its completion broadcast.
     */
    public static void startResync() {
        MigrationStatus currentStatus = getMigrationStatus();
        if (currentStatus != MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS && currentStatus != MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY) {
            //notifications
            setMigrationStatus(MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY);

        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {

                }
                startSyncAndSetReceiver();
            }
        }).start();
    }

    /**
     * Two outcomes. With external data and no unsynced notes there is nothing to wait for, so a
     * memory recheck runs and false is returned. Otherwise the sync-done receiver is registered
     * once on the application context, a sync starts if none is running, and true is returned even
     * when the receiver was already registered.
     */
    public static boolean startSyncAndSetReceiver() {

        if (DEBUG) {
            LOGGER.debug("startSyncAndSetReceiver(): start");
        }

        final AppAccount account = Global.defaultAccount();

        if (!sInternalStorageUsed && account.notes().getUnSyncedNoteCount() <= 0) {
            StorageMigrationJob.recheckRequiredMemory(account, true);
            return false;
        }

        synchronized (sLock) {

            if (!sSyncDoneReceiverRegistered) {

                Context context = Evernote.getEvernoteApplicationContext();
                IntentFilter intentFilter = new IntentFilter();
                // Action broadcast when a sync finishes; SyncDoneReceiver compares against the
                // same string.
                intentFilter.addAction("com.obnevio.everconnection.action.SYNC_DONE");

                // Registered on the application context, which is the context SyncDoneReceiver
                // later unregisters it from.
                context.registerReceiver(sSyncDoneReceiver, intentFilter);

                //start a subsequest sync
                if (!SyncService.isSyncing()) {
                    SyncService.startSync(context, null,
                            "Process start sync from StorageMigrationService");
                    if (DEBUG) {
                        LOGGER.debug("startSyncAndSetReceiver(): === startSync");
                    }
                }

                sSyncDoneReceiverRegistered = true;
                if (DEBUG) {
                    LOGGER.debug("startSyncAndSetReceiver(): SyncDoneReceiver Registered");
                }
            }
            return true;
        }
    }

    public static void startSyncAndSetReceiverInThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StorageMigrationJob.startSyncAndSetReceiver();
            }
        }).start();
    }

    /**
     * Plays an audible marker for manual test runs; volume goes to ToneGenerator and duration is
     * in milliseconds.
     */
    public static void testBeep(int duration, int volume) {
        ToneGenerator toneGen = new ToneGenerator(4, volume);
        toneGen.startTone(93, duration);
    }

    public static void trackStorageEvent(String storageEvent) {
        GATracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", storageEvent);
    }

    /**
     * Returns whether the listener had been registered.
     */
    public static boolean unregisterForStatusChanges(MigrationStatusListener listener) {
        return sListeners.remove(listener);
    }

    /**
     * Sets the scenario directly, bypassing the build checks in loadTestScenario, and resets the
     * stored MessageManager state.
     */
    public static void updateTestScenario(int scenario) {
        LOGGER.debug("=======updateTestScenario(): newValue=" + scenario);
        sTestScenario = scenario;
        //reset the stored message manager state
        MessageManager.getInstance().clearMessageManagerPrefs();
    }

    @NonNull
    @Override
    public Result onRunJob(Params params) {
        // Runs the request on the job's thread and returns SUCCESS whether the migration ran, was
        // skipped or failed, so the result never asks for a retry.
        handleMigrationRequest(getContext());
        return Result.SUCCESS;
    }

    public static void interruptRunningInstance() {
        // The default form also cancels pending jobs, which does nothing while scheduling is
        // disabled.
        interruptRunningInstance(true);
    }

    // no-op: service scheduling is disabled (NO_SERVICE_SCHEDULING)
    public static void scheduleJob(Context context, long delay, TaskType taskType) {
    }

    // no-op: service scheduling is disabled (NO_SERVICE_SCHEDULING)
    public static void cancelJob() {
    }

    // no-op: service scheduling is disabled (NO_SERVICE_SCHEDULING)
    public static void scheduleNextTaskAfterTimeInterval(Context context, long timeInterval) {
    }

    /**
     * Sets the shared flag under sLock; copy helpers that were given sInterrupt receive it, and it
     * stays set until the next handleMigrationRequest clears it.
     */
    public static void interruptRunningInstance(boolean cancelPendingJob) {
        if (DEBUG) {
            LOGGER.debug("interruptRunningInstance(): before lock() sRunningContext=" + sRunningContext);
        }
        if (cancelPendingJob) {
            cancelJob();
        }
        synchronized (sLock) {
            sInterrupt.setInterrupt(true);
        }
    }

    /**
     * Shared worker for copy and move. When clearTarget is set the destination is cleared first,
     * keeping dot, ga and bootstrap entries, and FileUtils.copyFolder feeds
     * digestFolderAtDestination as it writes. For copies with compareMD5 the source is hashed
     * afterwards with the same buffer, and the two digests must match or MD5CompareException is
     * thrown.
     */
    public static void copyOrMoveUserData(Context context,
                                          File srcFolder,
                                          File destFolder,
                                          int bufSize,
                                          boolean clearTarget,
                                          boolean compareMD5,
                                          FileUtils.InterruptOP interrupt,
                                          boolean move)
            throws Exception {
        // One buffer of bufSize bytes (32 KiB from the callers here) is reused for both copying
        // and source hashing.
        byte[] cpBuffer = new byte[bufSize];


        final long startCopyMoveTime = System.currentTimeMillis();
        // In DEBUG builds the external size is measured only for this log line, which adds a full
        // directory walk before copying.
        if (DEBUG) {
            final long ocupied = StorageMigrationJob.getOccupiedExternalMemorySize(context);
            LOGGER.debug("copyOrMoveUserData(): ============= " +
                    (move ? "MOVE" : "COPY") + " from: " + srcFolder.getAbsolutePath() + "\n to: " +
                    destFolder.getAbsolutePath() + "\n ocupied = "
                    + ocupied + " time_for_calcsize=" + (System.currentTimeMillis() - startCopyMoveTime));
        } else {
            LOGGER.debug("copyOrMoveUserData(): ============= " +
                    (move ? "MOVE" : "COPY") + " from: " + srcFolder.getAbsolutePath() + "\n to: " +
                    destFolder.getAbsolutePath());
        }

        if (clearTarget) {
            clearStorageDirectory(destFolder, true);
        }

        long start = System.currentTimeMillis();
        // Digest of the bytes written, fed by copyFolder; comparing it with a fresh hash of the
        // source detects data that changed in transit.
        MessageDigest digestFolderAtDestination = MessageDigest.getInstance("MD5");

        FileUtils.copyFolder(srcFolder, destFolder, cpBuffer, digestFolderAtDestination, interrupt, true, move);

        LOGGER.debug("copyOrMoveUserData(): COPY end - time: " + (System.currentTimeMillis() - start));

        // Digests are compared only for copies; a move skips the comparison even when compareMD5
        // is true.
        if (compareMD5 && !move) {
            start = System.currentTimeMillis();
            byte[] srcMd5 = FileUtils.getFolderMD5(srcFolder, cpBuffer, interrupt, true);
            byte[] desteMD5 = digestFolderAtDestination.digest();
            LOGGER.debug("copyOrMoveUserData(): MD5 end - time: " + (System.currentTimeMillis() - start));
            LOGGER.debug("copyOrMoveUserData(): srcMd5=" + Arrays.toString(srcMd5));
            LOGGER.debug("copyOrMoveUserData(): desteMD5=" + Arrays.toString(desteMD5));
            LOGGER.debug("copyOrMoveUserData(): MD5s are equal = " + Arrays.equals(srcMd5, desteMD5));
            if (!Arrays.equals(srcMd5, desteMD5)) {
                throw new MD5CompareException("copyOrMoveUserData(): MD5s are not equal");
            }
        }
        LOGGER.debug("copyOrMoveUserData(): ============= " + (move ? "MOVE" : "COPY") + " END =============");

    }

    public static void copyUserData(Context context,
                                    File srcFolder,
                                    File destFolder,
                                    int bufSize,
                                    boolean clearTarget,
                                    boolean compareMD5,
                                    FileUtils.InterruptOP interrupt)
            throws Exception {
        copyOrMoveUserData(context, srcFolder, destFolder, bufSize, clearTarget, compareMD5, interrupt, false);
    }

    /**
     * Rooted hint 1: build tags containing test-keys or dev-keys; null tags count as not rooted.
     */
    public static boolean checkRootMethod1() {
        String buildTags = Build.TAGS;

        if (DEBUG) {
            LOGGER.debug("isRooted: checkRootMethod1(): buildTags=" + buildTags);
        }

        return buildTags != null && (buildTags.contains("test-keys") || buildTags.contains("dev-keys"));
    }

    /**
     * Rooted hint 2: a Superuser.apk present in /system/app.
     */
    public static boolean checkRootMethod2() {
        if (new File("/system/app/Superuser.apk").exists()) {

            if (DEBUG) {
                LOGGER.debug("isRooted: checkRootMethod2(): '/system/app/Superuser.apk' exists");
            }

            return true;
        }
        return false;
    }

    /**
     * Rooted hint 3: an su binary at any of the fixed paths listed; the first hit returns true.
     */
    public static boolean checkRootMethod3() {
        String[] files = new String[]{
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su"
        };
        for (String file : files) {
            if (new File(file).exists()) {

                if (DEBUG) {
                    LOGGER.debug("isRooted: checkRootMethod3(): file exists for path=" + file);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Rooted hint 4: runs which su and treats any first output line as a find. If the which binary
     * is missing, exec throws and the result is false; a started child process is destroyed in the
     * finally block.
     */
    public static boolean checkRootMethod4() {
        boolean result = false;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader firstLine = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String s = firstLine.readLine();

            if (DEBUG) {
                LOGGER.debug("isRooted: checkRootMethod4(): firstLine=" + s);
            }

            result = s != null;
        } catch (Throwable t) {
            result = false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Deletes the top-level entries of f; with keepFirebaseFiles, names starting with '.' or 'ga'
     * and the 'bootstrap' entry are kept. A missing or unlistable directory makes this a no-op,
     * and the results of individual deletes are not checked.
     */
    public static void clearStorageDirectory(File f, boolean keepFirebaseFiles) {
        if (f.exists()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (keepFirebaseFiles) {
                        String fileName = file.getName();
                        if (fileName.startsWith(".") || fileName.startsWith("ga") || fileName.equals("bootstrap")) {
                            continue;
                        }
                    }
                    if (file.isDirectory()) {
                        FileUtils.deleteDirectory(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Interrupts any running copy, then, unless already DISABLED, sets the field directly and
     * removes the stored key; listeners are notified only through removeMigrationPersistences.
     */
    public static void disableMigrationService() {
        synchronized (sLock) {
            if (DEBUG) {
                LOGGER.debug("disableMigrationService(): sServiceEnabled(old)=" + (sMigrationStatus == null ? null : sMigrationStatus.name()));
            }
            interruptRunningInstance();
            if (sMigrationStatus != MigrationStatus.MIGRATION_STATUS_DISABLED) {
                sMigrationStatus = MigrationStatus.MIGRATION_STATUS_DISABLED;
                removeMigrationPersistences();
            }
        }
    }

    /**
     * Loads at most once, since a non-null field returns at once. A missing key reads as DISABLED
     * (0), and any read error also falls back to DISABLED.
     */
    public static void loadMigrationPersistencesIfNeeded() {
        synchronized (sLock) {

            if (sMigrationStatus != null) {
                return;
            }

            try {

                SharedPreferences prefs = Preferences.getPreferences(Evernote.getEvernoteApplicationContext());
                int val = prefs.getInt(MIGRATION_SERVICE_STATUS_PREF, MigrationStatus.MIGRATION_STATUS_DISABLED.getValue());

                sMigrationStatus = MigrationStatus.fromValue(val);

            } catch (Throwable t) {
                LOGGER.error("loadMigrationPersistencesIfNeeded(): error: ", t);
                sMigrationStatus = MigrationStatus.MIGRATION_STATUS_DISABLED;
            }
        }
    }

    /**
     * Always starts from TEST_SCENARIO_NONE, so beta and public builds, or a preference that does
     * not parse (including null), leave the scenario at 0.
     */
    public static int loadTestScenario() {
        sTestScenario = TEST_SCENARIO_NONE;

        if (Global.features().isBetaBuild() || Global.features().isPublicBuild()) {
            return sTestScenario;
        }

        String test = Pref.Test.STORAGE_MIGRATION_SCENARIO.getValue();
        try {
            sTestScenario = Integer.parseInt(test);
        } catch (Exception e) {
        }
        return sTestScenario;
    }

    public static void moveUserData(Context context,
                                    File srcFolder,
                                    File destFolder,
                                    int bufSize,
                                    boolean clearTarget,
                                    boolean compareMD5,
                                    FileUtils.InterruptOP interrupt)
            throws Exception {
        copyOrMoveUserData(context, srcFolder, destFolder, bufSize, clearTarget, compareMD5, interrupt, true);
    }

    public static void setMigrationStatus(MigrationStatus status) {
        synchronized (sLock) {
            if (DEBUG) {
                LOGGER.debug("setMigrationStatus: old status = " + sMigrationStatus + "  new status = " + status);
            }
            MigrationStatus oldStatus = getMigrationStatus();
            sMigrationStatus = status;
            saveMigrationPersistences();
            notifyListeners(oldStatus, sMigrationStatus);
        }
    }

    /**
     * Rewrites the stored last DB path by replacing the external root with the internal one, so
     * <external>/acct/db becomes <internal>/acct/db, and commits it. A path that does not contain
     * the external root is written back unchanged.
     */
    public static void switchPrefsToInternalStorage(AppAccount account) throws Exception {
        String sdcard = Global.file().getEvernoteExternalPath();
        String internal = Global.file().getEvernoteInternalPath();
        String lastDBFilePath = account.info().getLastDBFilePath();
        LOGGER.debug("switchPrefsToInternalStorage(): EXTERNAL->TO->INTERNAL SWITCH preferences");
        if (sTestScenario == TEST_SCENARIO_SKIP_CHANGE_DB_PATH) {
            LOGGER.debug("setupMigrateService(): setLastDBFilePath is skipped, because of TEST_SCENARIO_SKIP_CHANGE_DB_PATH");
        } else {
            String newDBFilePath = lastDBFilePath.replace(sdcard, internal);
            account.info().setLastDBFilePathAndCommit(newDBFilePath);
        }
    }

    /**
     * Thrown by copyOrMoveUserData on a digest mismatch; migrateUserData tracks it separately as
     * md5_mismatch.
     */
    public static class MD5CompareException extends Exception {

        public MD5CompareException(String reason) {
            super(reason);
        }
    }

    /**
     * Waits for the sync-done broadcast after startSyncAndSetReceiver. With external data, a dirty
     * rejection is lifted through enableAutoMigration(true); with internal data the resync ends by
     * setting MANUAL_SUCCESS. In both cases the receiver clears the registration flag and
     * unregisters itself under sLock, so only the first matching broadcast is handled.
     */
    public static class SyncDoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            LOGGER.debug("SyncDoneReceiver: onReceive: action = " + action);

            if ("com.obnevio.everconnection.action.SYNC_DONE".equals(action)) {
                synchronized (sLock) {
                    if (!sInternalStorageUsed) {
                        if (sMigrationStatus == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY
                                || sMigrationStatus == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY) {
                            StorageMigrationJob.enableAutoMigration(true);
                        }
                    } else {
                        StorageMigrationJob.setMigrationStatus(MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS);
                    }
                    sSyncDoneReceiverRegistered = false;
                    Context appContext = Evernote.getEvernoteApplicationContext();
                    appContext.unregisterReceiver(this);
                }
            }
        }
    }

    /**
     * On plug or unplug it stops a running copy while migration is enabled and not paused;
     * unplugging also requests a retry after 10 minutes, which does nothing while scheduling is
     * disabled.
     */
    public static class PowerConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            LOGGER.debug("StorageMigrationService: PowerConnectionReceiver: onReceive: action = " + action);

            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                synchronized (sLock) {
                    if (isAutoMigrationEnabled() && !sServicePaused) {
                        interruptRunningInstance();
                    }
                }
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                synchronized (sLock) {
                    if (isAutoMigrationEnabled() && !sServicePaused) {
                        interruptRunningInstance();
                        scheduleNextTaskAfterTimeInterval(context, MIGRATION_INTERVAL_WAITING_AFTER_APP_PAUSED);
                    }
                }
            }
        }
    }

    /**
     * Task kinds accepted by scheduleJob, whose body is empty.
     */
    public enum TaskType {
        START_COPY,
        CLEAR_EXTERNAL
    }
}
