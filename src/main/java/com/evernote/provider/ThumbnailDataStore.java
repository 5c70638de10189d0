/*
 * Caches open memory-mapped thumbnail stores in a static SparseArray keyed by user id. A store is
 * opened on first request and dropped from the cache when it is closed, compacted or trashed.
 * Every access to the cache holds the ThumbnailDataStore class lock, taken either by a
 * synchronized block or by the static synchronized compactDataStore. The
 * THUMBNAIL_ON_INTERNAL_STORAGE preference is read on each call; it chooses between app-internal
 * storage and the user's file path, and it tightens limits on internal storage. A store dropped
 * from the cache is reopened by the next getThumbnailDataStore call.
 */
package com.evernote.provider;

import android.content.Context;
import android.util.SparseArray;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.market.imagecache.IKeyValueStore;
import com.evernote.market.imagecache.KeyValueStoreInfo;
import com.evernote.market.imagecache.MemoryMappedFileKeyStore;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

// Keeps one memory-mapped thumbnail key/value store per user and handles its compaction and removal.
public class ThumbnailDataStore {
    /**
     * 1 << 20 is 1,048,576 and 20 << 20 is 20,971,520; these are the index and data file sizes
     * given to each new store.
     */
    public static final int INDEX_FILE_SIZE = (1 << 20);
    public static final int DATA_FILE_SIZE = (20 << 20);
    /**
     * Map count above which compactDataStore runs the LRU compaction; on internal storage the
     * limit is 1 instead.
     */
    public static final int MAX_MAPS = 10;
    /**
     * Maps kept in memory per store, lowered to 2 on internal storage.
     */
    public static final int THUMBNAIL_MAPS_IN_MEMORY = 3;
    /**
     * Deleted-to-alive key ratio at or above which the delete compaction runs, for stores with
     * more than one map.
     */
    public static final float DELETE_TO_ACTIVE_RATIO = .4f;
    public static final float COMPACTION_LRU_FACTOR = 1.5f;
    public static final Logger LOGGER = Logger.getLogger(ThumbnailDataStore.class);
    public static final String THUMBNAIL_DB_FOLDER = "/mapthumbdb";
    public static final String THUMB_STORE_FILE_PREFIX = "thumbnails";
    /**
     * Open stores by user id, read and written only under the class lock.
     */
    public static SparseArray<IKeyValueStore> sThumbnailDataStores = new SparseArray<IKeyValueStore>();

    /**
     * The entry is removed even when close throws, so a failed store is not handed out again.
     */
    public static void closeDataStores(AppAccount account) {
        synchronized (ThumbnailDataStore.class) {
            IKeyValueStore thumbnailDataStore = sThumbnailDataStores.get(account.getUserId());
            if (thumbnailDataStore != null) {
                try {
                    thumbnailDataStore.close();
                } catch (Throwable t) {
                    LOGGER.error("calling closeDataStores", t);
                    SystemUtils.reportException(t);
                }
                sThumbnailDataStores.remove(account.getUserId());
            }
        }
    }

    public static synchronized void compactDataStore(AppAccount account) {
        IKeyValueStore thumbnailDataStore = sThumbnailDataStores.get(account.getUserId());
        boolean removeDataStore = false;
        try {
            LOGGER.debug("compactDataStore");
            if (null != thumbnailDataStore) {
                boolean storeOnInternalStroage = Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);
                KeyValueStoreInfo storeInfo = thumbnailDataStore.getStoreInfo();
                int nKeysAlive = storeInfo.getAliveKeyCount();
                int nKeysDeleted = storeInfo.getDeletedCount();
                int nTotalMaps = storeInfo.getTotalMapsCount();

                // The ratio is 0 when there are no alive keys, which avoids dividing by zero.
                // Example: 40 deleted and 100 alive keys give 0.4, which meets
                // DELETE_TO_ACTIVE_RATIO.
                float delRatio = (nKeysAlive > 0) ? (float) nKeysDeleted / (float) nKeysAlive : 0.0f;

                // Example: 11 maps on external storage take this LRU branch whatever the ratio. On
                // internal storage any store with more than one map takes it, so the delete branch
                // is reached only on external storage. A single map is never compacted.
                if (nTotalMaps > (storeOnInternalStroage ? 1 : MAX_MAPS)) // check if any lru candidate
                {
                    LOGGER.debug("compactDataStore-lru case: compacting threshold met " + "nKeysAlive = " + nKeysAlive + " nKeysDelete = " + nKeysDeleted + " nTotalMaps = " + nTotalMaps + " ratio = " + delRatio);
                    // Elapsed nanoseconds divided by 1,000,000 are logged as milliseconds.
                    long startTime = System.nanoTime();
                    removeDataStore = thumbnailDataStore.compact(1, COMPACTION_LRU_FACTOR);
                    LOGGER.debug("compactDataStore: compact lru time = " + (System.nanoTime() - startTime) / 1000000 + " compacted = " + removeDataStore);
                } else if (delRatio >= DELETE_TO_ACTIVE_RATIO && nTotalMaps > 1) { // make sure some dead entries
                    LOGGER.debug("compactDataStore-delete case:" + "compacting threshold met " + "nKeysAlive = " + nKeysAlive + " nKeysDelete = " + nKeysDeleted + " nTotalMaps = " + nTotalMaps + " ratio = " + delRatio);
                    long startTime = System.nanoTime();
                    removeDataStore = thumbnailDataStore.compact(2, 0.0f);
                    LOGGER.debug("compactDataStore: compact delete time = " + (System.nanoTime() - startTime) / 1000000 + " compacted = " + removeDataStore);
                } else {
                    LOGGER.debug("compactDataStore:" + "Not compacting threshold not met " + "nKeysAlive = " + nKeysAlive + " nKeysDelete = " + nKeysDeleted + " nTotalMaps = " + nTotalMaps + " ratio = " + delRatio);
                }
            }
        } catch (Throwable t) {
            LOGGER.error("compactDataStore:compact", t);
            SystemUtils.reportException(t);
        }

        // A true result from compact closes and evicts the store, so the next
        // getThumbnailDataStore reopens it from disk. The store stays open when compaction
        // returned false or threw.
        if (removeDataStore) {
            try {
                thumbnailDataStore.close();
            } catch (Throwable t) {
                LOGGER.error("compactDataStore:close", t);
                SystemUtils.reportException(t);
            }

            sThumbnailDataStores.remove(account.getUserId());
        } else {
            LOGGER.debug("compactDataStore: not closing since not compacted");
        }
    }

    /**
     * Returns false only when resolving the path or mkdirs throws.
     */
    public static boolean createDataStoreDirectory(int userId) {
        File thumbnailDataStoreFile = null;
        try {
            thumbnailDataStoreFile = getDataStoreDirectory(userId);
            if (!thumbnailDataStoreFile.isDirectory()) {
                LOGGER.info("Making thumbnail directory " + thumbnailDataStoreFile);
                thumbnailDataStoreFile.mkdirs();
            }
            return true;
        } catch (Throwable t) {
            LOGGER.error("Exception wile creating dir=" + thumbnailDataStoreFile, t);
        }
        return false;
    }

    public static File getDataStoreDirectory(int userId) throws FileNotFoundException {
        Context context = Evernote.getEvernoteApplicationContext();
        boolean storeOnInternalStorage = Preferences.getPreferences(context).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);
        // Example: user 7 on internal storage maps to the files directory plus /user-7/mapthumbdb.
        // Changing the preference switches the directory for stores opened afterwards.
        if (storeOnInternalStorage) {
            String path = context.getFilesDir() + "/user-" + String.valueOf(userId) + THUMBNAIL_DB_FOLDER;
            return new File(path);
        } else {
            return new File(Global.file().getUserPath(userId, false) + THUMBNAIL_DB_FOLDER);
        }
    }

    public static IKeyValueStore getThumbnailDataStore(int userId) throws Exception {
        synchronized (ThumbnailDataStore.class) {
            // A store is opened only if none is cached and the directory could be prepared; if
            // preparation fails, the lookup below returns null.
            if (sThumbnailDataStores.get(userId) == null && createDataStoreDirectory(userId)) {
                MemoryMappedFileKeyStore.MemoryMappedFileKeyStoreConfig config = new MemoryMappedFileKeyStore.MemoryMappedFileKeyStoreConfig();
                config.mMapsinMemory = THUMBNAIL_MAPS_IN_MEMORY;
                config.mDirectory = getDataStoreDirectory(userId).getAbsolutePath();
                config.mIndexFileSize = INDEX_FILE_SIZE;
                config.mDataFileSize = DATA_FILE_SIZE;
                config.mPrefix = THUMB_STORE_FILE_PREFIX;
                boolean storeOnInternalStorage = Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);
                // Keep fewer maps in memory when the store is on internal storage
                if (storeOnInternalStorage) {
                    config.mMapsinMemory = 2;
                }
                long startTime = System.nanoTime();
                LOGGER.debug("opening thumbstore");
                // The new store is cached before returning, so later calls for the same user share
                // one instance.
                sThumbnailDataStores.put(userId, new MemoryMappedFileKeyStore(config));
                LOGGER.debug("opened thumbstore time = " + (System.nanoTime() - startTime) / 1000000);
            }
            return sThumbnailDataStores.get(userId);
        }
    }

    /**
     * Closes and evicts the cached store before moving its directory, so the cache no longer holds
     * the files open. Returns the move result, or false when the directory does not exist or any
     * step throws.
     */
    public static boolean moveDataStoreToTrash(int userId, List<File> destDirs) {
        synchronized (ThumbnailDataStore.class) {
            try {
                IKeyValueStore thumbnailDataStore = sThumbnailDataStores.get(userId);
                if (thumbnailDataStore != null) {
                    thumbnailDataStore.close();
                    sThumbnailDataStores.remove(userId);
                }
                File thumbsDir = getDataStoreDirectory(userId);
                if (thumbsDir.exists()) {
                    LOGGER.debug("directory=" + thumbsDir + " exists");
                    boolean res = ProviderUtils.moveFileToTrash(thumbsDir, destDirs);
                    LOGGER.debug("Rename thumbs dir: " + res);
                    return res;
                }
            } catch (Throwable t) {
                LOGGER.debug("calling deleteDataStore", t);
                SystemUtils.reportException(t);
            }
        }
        return false;
    }
}
