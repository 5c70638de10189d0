package com.evernote.storage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * This class is a universal tool for saving activity's state in file system.
 * The stored state can be a couple of pictures and other artifacts of activity operations which application can keep temporarily after activity finishing.
 *
 * Class implements a circular storage technique.
 * In other words, the activity storage ids cycle through MAX_ACTIVE_ACTIVITIES_SUPPORTED slots, so older saves get overwritten.
 *
 * At the very beginning, TempActivityStateStorage must be initialized by calling:
 * 1. clearAllStorages(int) - to clear contents of all past storage spaces
 * 2. getInstance(int userId, StorageSpace space) - to create object of temporary storage for each storage space separately
 *
 * Then in every activity, just before activity finish and if android wants to call the activity instance again, it must perform following:
 * 1. stateId = createActivityStorageId(this) - to create the activity state identifier and the folder for this identifier
 * 2. if stateId != null, save activity state by writing different kinds of information to storage using methods like
 *      writeBitmap(stateId, <state key>, bitmap)
 *
 * When activity restarts, it must perform the following:
 * 1. obtain the saved state ID
 * 2. get data which needs to be restored:
 *      Bitmap b = readBitmap(stateId, <state key>)
 */

public class TempActivityStateStorage {
    public static final Logger LOGGER = Logger.getLogger("TempActivityStateStorage");

    public static Map<StorageSpace, TempActivityStateStorage> sInstances = null;
    public StorageSpace        mStorage                = null;
    public int                 mUserId                 = 0;
    public int                 mNextActivityOrderNumber = 1;

    public static final int MAX_ACTIVE_ACTIVITIES_SUPPORTED = 3;

    public enum StorageSpace {
        MAIN("Main"),
        WIDGETS("Widgets");

        private final String mName;
        StorageSpace(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * Clears this space's folder before the fields are set, so every new instance starts with
     * empty storage.
     */
    public TempActivityStateStorage(int userId, StorageSpace space) {
        clearStorage(userId, space);
        mUserId = userId;
        mStorage = space;
    }

    public static void clearAllStorages(int userId) {
        for(TempActivityStateStorage.StorageSpace space : TempActivityStateStorage.StorageSpace.values()) {
            clearStorage(userId, space);
        }
    }

    public static void clearStorage(int userId, StorageSpace space) {
        final File dir = getStorageFolder(userId, space);
        FileUtils.asyncDeleteFileOrDirAfterRenaming(dir);
    }

    /**
     * Synchronized so concurrent callers share one instance per space. The cache is keyed by space
     * only: a later call with another userId returns the instance built for the first userId.
     * Returns null for userId 0.
     */
    public static synchronized TempActivityStateStorage getInstance(int userId, StorageSpace space) {
        if (userId == 0) {
            LOGGER.error("getInstance(): userId == 0");
            return null;
        }

        TempActivityStateStorage inst = null;

        // The map is created lazily here and is never cleared by this class.
        if (sInstances == null) {
            // on the first call of getInstance,
            // we do not have any "sInstances" initialized, yet
            sInstances = new EnumMap<>(TempActivityStateStorage.StorageSpace.class);
        } else {
            inst = sInstances.get(space);
        }

        if (inst == null) {
            // on the first call of getInstance, per space,
            // we do not have an instance of temporary state storage
            inst = new TempActivityStateStorage(userId, space);
            sInstances.put(space, inst);
        }

        return inst;
    }

    /**
     * Returns null for userId 0 or when the user path lookup throws FileNotFoundException.
     * Otherwise, e.g. MAIN gives "<user path>/TempStateStorage_Main".
     */
    public static File getStorageFolder(int userId, StorageSpace space) {
        if (userId == 0) {
            LOGGER.warn("getStorageFolder(): userId == 0");
            return null;
        }

        File dir;

        try {
            final File userDir = new File(Global.file().getUserPath(userId, false));
            dir = new File(userDir, getStorageFolderName(space));
        } catch (FileNotFoundException fnf) {
            LOGGER.error("getStorageFolder(): error: ", fnf);
            return null;
        }

        return dir;
    }

    public static String getStorageFolderName(StorageSpace storageSpace) {
        StringBuilder sb = new StringBuilder("TempStateStorage_");
        sb.append(storageSpace.getName());
        return sb.toString();
    }

    public void clearActivityStorage(String activityState) {
        final File dir = getActivityStorageFolder(activityState);
        FileUtils.asyncDeleteFileOrDirAfterRenaming(dir);
    }

    public String createActivityStorageId(Activity activity) {
        // The counter starts at 1 and is shared by all activity classes using this instance, so
        // ids go "MainActivity_1", "_2", "_0", "_1"… The fourth save of a class reuses the folder
        // of its first.
        String activityState = activity.getClass().getSimpleName() + "_" + Integer.toString(mNextActivityOrderNumber++ % MAX_ACTIVE_ACTIVITIES_SUPPORTED);
        // The reused slot's old contents are removed before the folder is created again, so a new
        // save does not mix with files from an older one.
        clearActivityStorage(activityState);

        File storageFolder = getActivityStorageFolder(activityState);

        // Null when getStorageFolder could not resolve the user path; callers must skip saving in
        // that case.
        if (storageFolder == null) {
            return null;
        }

        if (!storageFolder.exists()) {
            storageFolder.mkdirs();
        }

        return activityState;
    }

    /**
     * Null propagates from getStorageFolder. Example:
     * ".../TempStateStorage_Main/TempActivityStorage_MainActivity_1".
     */
    public final File getActivityStorageFolder(String activityState) {
        File dir = null;

        final File storageFolder = getStorageFolder(mUserId, mStorage);
        if (storageFolder != null) {
            dir = new File(getStorageFolder(mUserId, mStorage), getActivityStorageFolderName(activityState));
        }

        return dir;
    }

    public final String getActivityStorageFolderName(String activityState) {
        String folderName = "TempActivityStorage_" + activityState;
        return folderName;
    }

    /**
     * Returns null when the folder is unavailable or when decodeFile cannot read "<bitmapId>.png".
     */
    public Bitmap readBitmap(String activityState, String bitmapId) {
        Bitmap bmp = null;
        if (getActivityStorageFolder(activityState) != null) {
            bmp = BitmapFactory.decodeFile(getActivityStorageFolder(activityState).getAbsolutePath() + "/" + bitmapId + ".png");
        }
        return bmp;
    }

    /**
     * Returns true only if compress ran without throwing. The quality value 100 is ignored for
     * PNG, which is lossless.
     */
    public boolean writeBitmap(String activityState, String bitmapId, Bitmap bitmap) {
        boolean success = false;
        FileOutputStream out = null;
        try {
            File fileStorage = new File(getActivityStorageFolder(activityState), bitmapId + ".png");
            out = new FileOutputStream(fileStorage);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            success = true;
        } catch (Exception e) {
            LOGGER.error("writeBitmap error:", e);
        } finally {
            // Flush and close run on every path. A close failure is only logged and does not
            // change the returned value.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                LOGGER.error("writeBitmap closing error:", e);
            }
        }
        return success;
    }
}
