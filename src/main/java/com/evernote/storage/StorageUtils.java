package com.evernote.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.notestore.NoteCollectionCounts;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.provider.ThumbnailDataStore;
import com.evernote.util.Global;
import com.evernote.util.MemoryStatus;
import com.evernote.util.TextUtil;
import com.evernote.util.ossupport.StorageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class StorageUtils {

  public static final Logger LOGGER = Logger.getLogger(StorageUtils.class);

  public static final boolean TRACE_TESTING = false;

  public static final String TAG = "StorageUtils";

  /**
   * 20 * 1024 * 1024 = 20,971,520 bytes. Used as the floor for the measured thumbnail store size.
   */
  public static final long THUMB_MAPDB_SIZE = 20 * 1024 * 1024; // 20 MB, thumbstore temporary space

  // Estimated database memory per personal note
  public static final long PERSONAL_SIZE_MULTIPLICATION_FACTOR = 13336;

  // Estimated database memory per business note
  public static final long BUSINESS_SIZE_MULTIPLICATION_FACTOR = 13336;

  /**
   * Added to the note-based estimate. For example, 1,000 notes need 13,336,000 + 104,857,600 bytes
   * free internally before internal storage is chosen.
   */
  public static final long BASE_MEMORY_SIZE = 100 * 1024 * 1024; // always allow 100 MB headroom

  @Inject
  public StorageUtils() {
  }

  /**
   * @return true if an account's last DB file path is on internal storage
   */
  public final boolean accountPathIsInternal(String lastDBFilePath, Context context) {
    // The SQLite in-memory name has no file, so it counts as internal. lastDBFilePath must not be
    // null.
    if (lastDBFilePath.equals(":memory:")) {
      return true;
    }
    return isFilePathOnInternalStorage(context, lastDBFilePath);
  }

  /**
   * @return true when internal and external storage appear to be the same space (similar total and available size)
   */
  public static boolean areInternalAndExternalStoragesShareSameSpace() {
    // only for non-removable, emulated external storage
    if (Environment.isExternalStorageRemovable() == false && Environment.isExternalStorageEmulated()) {
      long internalMem = MemoryStatus.getTotalInternalMemorySize();
      long externalMem = MemoryStatus.getTotalExternalMemorySize();
      // check for internalMem ~= extMem (rel diff < 10%)
      double totalDiff = (double) Math.abs(internalMem - externalMem) / internalMem;
      // Total sizes must be within 10% of internal. For example, 64 GB internal and 60 GB external
      // give 4/64 = 0.0625, so the check continues.
      if (totalDiff > 0.1) {
        return false;
      }
      // now do the same comparison for available/free mem (leaving rel diff < 5%)
      long availableInternalMem = MemoryStatus.getAvailableInternalMemorySize();
      long availableExternalMem = MemoryStatus.getAvailableExternalMemorySize();
      double availDiff = (double) Math.abs(availableInternalMem - availableExternalMem) / availableInternalMem;
      // Free space must also match within 5%. For example, 10 GB and 9.6 GB free give 0.04, so
      // they count as shared.
      if (availDiff < 0.05) {
        return true;
      }
    }

    // Reached for removable or non-emulated external storage, or when the total or free sizes
    // differ too much.
    return false;
  }


  /**
   * Decides whether a user logging in should get internal storage, optionally estimating the space
   * their personal and business notes will need.
   * @param context
   * @param account account of the user
   * @param skipSpaceEstimate true to skip the note count based space estimate
   * @return true when evaluation result means we prefer internal storage on login
   */
  public static boolean canUseInternalStorageForLoginUser(Context context, AppAccount account, boolean skipSpaceEstimate) throws Exception {

    // in case internal and external memory share the same space, always return true
    if (areInternalAndExternalStoragesShareSameSpace()) {
      LOGGER.v("canUseInternalStorageForLoginUser: InternalAndExternalStoragesShareSameSpace=true => use internal storage");
      return true;
    }

    // check how much free mem we have internal versus external
    long freeBytesInternal = new File(context.getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
    // getExternalFilesDir(null) returns null when external storage is unavailable. toString() then
    // throws, and the caller receives the exception.
    long freeBytesExternal = new File(context.getExternalFilesDir(null).toString()).getFreeSpace();
    // preferentially use internal over external, if internalFree > externalFree * 0.9
    if (freeBytesInternal > freeBytesExternal * 0.9) {
      LOGGER.v("canUseInternalStorageForLoginUser: freeBytesInternal>freeBytesExternal*0.9 => use internal storage");
      return true;
    }

    // making the required storage estimate takes time, allow to skip
    long required = 0;
    AppAccountInfo info = account.info();
    // When skipped or when info is null, required stays 0, so only the 100 MB headroom is
    // compared.
    if (!skipSpaceEstimate && info != null) {
      // Makes two server round trips for the note counts, so it must not run on the main thread.
      required = getApproximateSpaceRequired(info);
    }

    // for non-zero space estimate, make sure we have enough
    if (required + BASE_MEMORY_SIZE < freeBytesInternal) {
      LOGGER.v("canUseInternalStorageForLoginUser: required+BASE_MEMORY_SIZE<freeBytesInternal => use internal storage");
      return true;
    }

    // otherwise, external storage preferred
    LOGGER.v("canUseInternalStorageForLoginUser: use external storage");
    return false;
  }


  /**
   * Calculates the approximate database size required to store personal
   * notes, including all the resources.
   */
  public static long getApproximatePersonalStorage(AppAccountInfo info) throws Exception {
    // Returns count × 13,336 bytes. For example, 500 notes give 6,668,000 bytes.
    return (getPersonalNotesCount(info) * PERSONAL_SIZE_MULTIPLICATION_FACTOR);
  }

  /**
   * Calculates the approximate database size required to store business
   * notes, including all the resources.
   */
  public static long getApproximateBusinessStorage(AppAccountInfo info) throws Exception {
    return (getBusinessNotesCount(info) * BUSINESS_SIZE_MULTIPLICATION_FACTOR);
  }

  /**
   * Sum of the personal and business estimates. Each one queries the server separately.
   */
  public static long getApproximateSpaceRequired(AppAccountInfo info) throws Exception {
    long personal = getApproximatePersonalStorage(info);
    long business = getApproximateBusinessStorage(info);
    return (personal + business);
  }

  /**
   * Calculates the approximate number of personal notes for this account.
   */
  @WorkerThread
  public static long getPersonalNotesCount(AppAccountInfo info) throws Exception {
    long count = 0;

    // Scratch directory for the note store client, under this user's external temp path.
    File tempDir = new File(Global.file().getExternalTempPath(info.getUserId()));
    NoteStore.Client noteStore = null;
    try {
      String authToken = info.getAuthToken();

      noteStore = EDAMUtil.getNoteStoreClient(info.getNotestoreUrl(), tempDir);
      NoteCollectionCounts noteCountMap = noteStore.findNoteCounts(authToken, new NoteFilter(), false);
      for (Map.Entry<String, Integer> pairs1 : noteCountMap.getNotebookCounts().entrySet()) {
        count += pairs1.getValue();
      }
    } finally {
      // Closes the client even when the count request throws. The exception still propagates.
      if (noteStore != null) {
        EDAMUtil.closeClient(noteStore);
      }
    }

    LOGGER.v("getApproximatePersonalStorage: count=" + count + " count*SIZE_MULTIPLICATION_FACTOR=" + (count * PERSONAL_SIZE_MULTIPLICATION_FACTOR));

    return count;
  }

  /**
   * Calculates the approximate number of business notes for this account.
   */
  public static long getBusinessNotesCount(AppAccountInfo info) throws Exception {
    long count = 0;

    File tempDir = new File(Global.file().getExternalTempPath(info.getUserId()));
    NoteStore.Client noteStore = null;
    try {
      Context ctx = Evernote.getEvernoteApplicationContext();
      BaseSession businessSession = EvernoteService.getSession(ctx, info).getBusinessSession(ctx);
      // Accounts without a business session count zero business notes. The finally block then
      // finds no client to close.
      if (businessSession == null) {
        return count;
      }
      String authToken = businessSession.getAuthenticationToken();
      noteStore = EDAMUtil.getNoteStoreClient(businessSession.getNoteStoreUrl(), tempDir);
      NoteCollectionCounts noteCountMap = noteStore.findNoteCounts(authToken, new NoteFilter(), false);
      for (Map.Entry<String, Integer> pairs1 : noteCountMap.getNotebookCounts().entrySet()) {
        count += pairs1.getValue();
      }
    } finally {
      if (noteStore != null) {
        EDAMUtil.closeClient(noteStore);
      }
    }

    LOGGER.v("getApproximateBusinessStorage: count=" + count + " count*SIZE_MULTIPLICATION_FACTOR=" + (count * BUSINESS_SIZE_MULTIPLICATION_FACTOR));

    return count;
  }



  // Sums the sizes of all files below dir, rounding each file up to whole blocks when blocksize > 1
  public static long getDirSize(File dir, long blocksize) {
    long size = 0;
    // listFiles returns null for a non-directory or an I/O error, and such entries add 0.
    File[] fList = dir.listFiles();
    if (fList != null) {
      for (File file : fList) {
        if (file.isDirectory()) {
          size += getDirSize(file, blocksize);
        } else {
          long filesize = file.length();
          // Empty files add nothing, even when blocksize would round them up.
          if (filesize > 0) {
            if (blocksize > 1) {
              // For example, 5,000 bytes with 4,096-byte blocks gives 2 × 4,096 = 8,192.
              filesize = ((filesize + blocksize - 1) / blocksize) * blocksize;  // pessimistic: round up to next blocksize
            }
            size += filesize;
          }
        }
      }
    }
    return size;
  }


  /**
   * Walks the whole external files tree and may make server calls, so call it off the main thread
   * or use the asynchronous variant.
   */
  public static void trackExistingUserStorageStatsSynch(final Context ctx, AppAccount account) {

    AppAccountInfo info = account == null ? null: account.info();
    // Skips a null account, missing info and user id 0.
    if ( (info == null) || (account.getUserId() == 0)) {
      return;
    }

    // first check internal/external memory moveability status
    try {
      // Only users whose data path is external are measured. Any error ends the method silently.
      if (isFilePathOnInternalStorage(ctx, Global.file().getEvernoteDataPath())) { // already internal
        return;
      }
    } catch (Exception e) {
      // on exception don't attempt anything further
      return;
    }

    // don't log this same user's storage stats repeatedly
    SharedPreferences prefs = Preferences.getPreferences(ctx);
    int lastUserForTrackStorage = prefs.getInt("PREF_STORAGETRACK_LAST_USER_ID_V770", 0);
    if (lastUserForTrackStorage == account.getUserId()) {
      return;
    }
    // The user id is stored before measuring, so if measuring fails later, the stats are not
    // collected again for this user.
    prefs.edit().putInt("PREF_STORAGETRACK_LAST_USER_ID_V770", account.getUserId()).apply();

    // log stats about internal/external storage availability
    try {
      boolean bSameSpace = areInternalAndExternalStoragesShareSameSpace();
      boolean boolExternalRemovable = Environment.isExternalStorageRemovable();
      boolean boolExternalEmulated = Environment.isExternalStorageEmulated();
      long freeBytesInternal = new File(ctx.getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
      long freeBytesExternal = new File(ctx.getExternalFilesDir(null).toString()).getFreeSpace();
      long totalBytesInternal = new File(ctx.getFilesDir().getAbsoluteFile().toString()).getTotalSpace();
      long totalBytesExternal = new File(ctx.getExternalFilesDir(null).toString()).getTotalSpace();
      long occupiedMem = 0;
      long timeForCountDirSize = 0; // this is going to be extremely heavy weight, time it
      long tempStartTime = SystemClock.uptimeMillis();
      occupiedMem = getDirSize(ctx.getExternalFilesDir(null), MemoryStatus.getExternalMemoryBlockSize());
      long thumbStoreSize = 0;
      try {
        File dataStoreDir = ThumbnailDataStore.getDataStoreDirectory(account.getUserId());
        if (isFilePathOnInternalStorage(ctx, dataStoreDir.getPath())) {
          thumbStoreSize = getDirSize(dataStoreDir, MemoryStatus.getInternalMemoryBlockSize(ctx));
        } else {
          thumbStoreSize = getDirSize(dataStoreDir, MemoryStatus.getExternalMemoryBlockSize());
        }
      } catch (Exception e) {
        thumbStoreSize = 0;
      }
      if (thumbStoreSize < THUMB_MAPDB_SIZE) {
        // Raised to 20 MB so that a store that does not exist yet still counts its expected size.
        thumbStoreSize = THUMB_MAPDB_SIZE; // allow expected size in case haven't created store yet
      }
      long tempEndTime = SystemClock.uptimeMillis();
      timeForCountDirSize = tempEndTime - tempStartTime;
      String outcome = String.format("\nlogExistingUserStorageStats:\n   internalTotal=%d internalAvailable=%d\n"
              + "   externalTotal=%d externalAvailable=%d\n   occupied=%d thumbdbTotal=%d timeToCountDirSize=%d\n"
              + "   externalRemovable=%b, externalEmulated=%b, bSameSpace=%b",
          totalBytesInternal, freeBytesInternal,
          totalBytesExternal, freeBytesExternal,
          occupiedMem, thumbStoreSize, timeForCountDirSize,
          boolExternalRemovable, boolExternalEmulated, bSameSpace);
      LOGGER.v(outcome);
      GATracker.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "using_external_memory");
      GATracker.trackEvent("internal_android_data_storage", "storage_info_collect_v3", bSameSpace ? "storages_share_space_YES" : "storages_share_space_NO", 0L);
      // Needs free internal space above both twice the occupied size and 50 MB. For example, 40 MB
      // occupied needs more than 80 MB free, while 10 MB occupied needs more than 50 MB. "RISKY"
      // means more free space than occupied, but under that margin.
      boolean canMoveToInternal = ( (freeBytesInternal > Math.max(2*occupiedMem, 50*1024*1024)) ? true : false);
      GATracker.trackEvent("internal_android_data_storage", "storage_info_collect_v3", canMoveToInternal ? "can_moveto_internal_storage_YES" :
          ((freeBytesInternal > occupiedMem) ? "can_moveto_internal_storage_RISKY" : "can_moveto_internal_storage_NO"), 0L);
      // Integer division plus 1 rounds up and reports at least 1. For example, 0 bytes gives 1 and
      // 5.5 MB gives 6.
      GATracker.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "occupied_mem_mb", (occupiedMem/(1024*1024))+1);
      GATracker.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "thumbstore_mem_mb", (thumbStoreSize/(1024*1024))+1);

      // also log stats on personal/business note counts
      long nbCount = info.getNumberOfNotebooks();
      long lnbCount = info.getNumberOfLinkedNotebooks();
      long noteCount = info.getNumberOfNotes();
      // Negative or unknown counts are reported as 0.
      if (noteCount <= 0) {
        noteCount = 0;
      }
      long businessNoteCount = info.getNumberOf("NUMBER_OF_BUSINESS_NOTES");
      if (businessNoteCount <= 0) {
        businessNoteCount = 0;
      }
      LOGGER.v(String.format("logExistingUserStorageStats: nbCount=%d lnbCount=%d noteCount=%d businessNoteCount=%d",
          nbCount, lnbCount, noteCount, businessNoteCount));
      GATracker.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "personal_notes_count", noteCount);
      GATracker.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "business_notes_count", businessNoteCount);

      long totalNoteCount = noteCount + businessNoteCount;
      // The guard avoids dividing by zero and reporting a negative per-note size once the
      // thumbnail allowance is subtracted.
      if (totalNoteCount > 0 && occupiedMem > thumbStoreSize) {
        GATracker.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "mem_per_note_factor", (occupiedMem - thumbStoreSize) / totalNoteCount);
      }

      // determine if we will choose external on login (including the note count based space estimate)
      boolean useExternalOnLogin = canUseInternalStorageForLoginUser(ctx, account, false) ? false : true;
      // Based on the full estimate, which includes the server note-count requests.
      if (useExternalOnLogin) {
        GATracker.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "will_choose_external_on_login");
      }

      // explicitly track "can move to internal" for base split by number of notes
      if (canMoveToInternal){
        // Totals from 100 to 1,000 get no bucket event.
        if (totalNoteCount < 100) {
          GATracker.trackEvent("internal_android_data_storage", "storage_info_collect_v3",
              "can_moveto_internal_less_100");
        } else if (totalNoteCount > 1000) {
          GATracker.trackEvent("internal_android_data_storage", "storage_info_collect_v3",
              "can_moveto_internal_over_1000");
        }
        if (useExternalOnLogin) {
          GATracker.trackEvent("internal_android_data_storage", "storage_info_collect_v3",
              "moveable_but_will_choose_external_on_login");
        }
      }

    } catch (Throwable e) {
       // Throwable is caught, so failures from measuring, tracking or the estimate are only
       // logged.
       LOGGER.v("trackExistingUserStorageStatsSynch::", e);
    }
  }

  public static void trackExistingUserStorageStatsAsynch(final Context ctx, final AppAccount account) {

    // Starts a new thread on every call. Only the stored user id prevents repeated work.
    Thread statsThread = new Thread(new Runnable() {
      @Override
      public void run() {
        trackExistingUserStorageStatsSynch(ctx, account);
      }
    });
    statsThread.start();
  }


  /**
   * A file path is either on internal or external storage depending on where the app's storage output directory is.
   * But there are different ways used to store that path, which differ between API versions. This function does a
   * generic check that is somewhat agnostic to this difference.
   */
  public static boolean isFilePathOnInternalStorage(Context ctx, String absPath) {
    // Any path not matched as external counts as internal, including null and empty paths.
    return (isFilePathOnExternalStorage(ctx, absPath) ? false : true);
  }

  /**
   * A file path is either on internal or external storage depending on where the app's storage output directory is.
   * But there are different ways used to store that path, which differ between API versions. This function does a
   * generic check that is somewhat agnostic to this difference.
   */
  public static boolean isFilePathOnExternalStorage(Context ctx, String absPath) {

    if (TextUtils.isEmpty(absPath)) {
      return false;
    }

    // first check explicitly on primary external memory (e.g. intMem == extMem)
    File primFile = StorageHelper.getInstance().getExternalStorageFile(ctx);
    if (primFile != null) {
      String primPath = primFile.getAbsolutePath();
      // Both the absolute and the raw path forms are compared, because stored paths may use either
      // one.
      if (absPath.startsWith(primPath)) {
        return true;
      }
      primPath = primFile.getPath();
      if (absPath.startsWith(primPath)) {
        return true;
      }
    }

    // otherwise check explicitly on secondary external memory (i.e. removable SD card) if present
    File secFile = StorageHelper.getInstance().getFallbackExternalStoragePath(ctx);
    if (secFile != null) {
      String secPath = secFile.getAbsolutePath();
      if (absPath.startsWith(secPath)) {
        return true;
      }

      secPath = secFile.getPath();
      if (absPath.startsWith(secPath)) {
        return true;
      }
    }

    // at this point, unable to confirm that the path is on external storage so return false
    return false;
  }

  /**
   * Confirm a given file path is on removable storage.
   */
  public static boolean isFileOnRemovableStorage(Context ctx, String absPath) {

    if (absPath == null) {
      return false;
    }
    File file = new File(absPath);
    // Relative paths are resolved to absolute form before the prefix checks.
    absPath = file.getAbsolutePath();

    // check removability only if there are two distinct storage locations
    if (isFilePathOnInternalStorage(ctx, absPath)) {
      return false;
    }

    try {
      // Returns before calling isExternalStorageRemovable(File), which throws
      // IllegalArgumentException for paths not on a known volume.
      if (!file.exists()) {
        LOGGER.v("File does not exist: " + absPath);
        return false;
      }
      if (Environment.isExternalStorageRemovable(file)) {
        return true;
      }
    } catch (IllegalArgumentException e) {
      LOGGER.v(e, "Failed to find storage device");
    }

    return false;
  }


  /**
   * Perform any initialization of the default-location data paths for the specified account.
   */
  public void prepareStorage(final AppAccount account, Iterable<AppAccount> accountIterable) {
    LOGGER.debug("prepareStorage:: " + account);
    final AppAccountInfo info = account.info();
    final String lastDBFilePath = info.getLastDBFilePath();
    Context ctx = Evernote.getEvernoteApplicationContext();
    boolean fileOnInternal = false;
    LOGGER.debug("prepareStorage:: lastDBPath = " + lastDBFilePath);

    // For non-null lastDBFilePath, we have previously instantiated the user account and changed to
    // a specific storage space for that account. In this case we don't want to change the storage
    // this time even if the default has changed since last run (see  DRDNOTE-25667).
    if (account.isValid() && !TextUtil.isEmpty(lastDBFilePath)) {
      LOGGER.debug("prepareStorage: switch to previously instantiated account (no switch storage space) (DRDNOTE-25667)");
      // Keeps this account's earlier storage choice, even if the default location has changed
      // since then.
      fileOnInternal = accountPathIsInternal(lastDBFilePath, ctx);

    } else { // first launch with new account
      LOGGER.debug("prepareStorage: new account => create storage in internal");

      // Internal is the default when there is no other account or when the lookup below throws.
      boolean canUseInternal = true;
      try {
        // follow the storage location of the first other stored account, if any
        for (AppAccount storedAccount : accountIterable) {
          // Only the first account with a different user id is considered. Its location decides,
          // and the migration job is disabled.
          if (AppAccountManagerUtil.getUserIdCompat(storedAccount) != AppAccountManagerUtil.getUserIdCompat(account)) { // exclude matching userIds
            // A failure here is caught below and leaves canUseInternal at its current value.
            canUseInternal = accountPathIsInternal(storedAccount.info().getLastDBFilePath(), ctx);
            StorageMigrationJob.disableMigrationService();
            break;
          }
        }

        LOGGER.debug("prepareStorage: canUseInternalStorageForLoginUser is " + canUseInternal);
      } catch (Exception e) {
        LOGGER.debug("prepareStorage: canUseInternalStorageForLoginUser exception", e);
      }

      // Only non-beta, non-public builds honour the test scenario, where 1 forces external
      // storage.
      if (!Global.features().isBetaBuild() && !Global.features().isPublicBuild()) {
        int scenario = StorageMigrationJob.loadTestScenario();
        LOGGER.debug("prepareStorage: useExternalMemoryOnLogin = " + (scenario == 1));
        if (scenario == 1) {
          fileOnInternal = false; // to use external memory
        } else {
          fileOnInternal = canUseInternal;
        }
      } else {
        fileOnInternal = canUseInternal;
      }
    }

    // set the user storage path
    try {
      // A FileNotFoundException is only logged. This method does not rethrow it.
      Global.file().setEvernoteDataPath(fileOnInternal, account);
    } catch (FileNotFoundException e) {
      LOGGER.error("setActiveUser:setEvernoteDataPath: exception", e);
    }
  }

}
