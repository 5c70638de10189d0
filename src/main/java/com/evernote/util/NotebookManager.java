/*
 * Keeps one ReentrantLock per guid so that edits of the same guid run one at a time across
 * threads. A lock is created on first use and dropped once no thread holds or waits for it.
 * lockEditing and unlockEditing must be paired on the same thread, since a ReentrantLock only lets
 * its owner unlock it. The map and the guid-update methods share the instance monitor, while the
 * blocking lock() call happens outside it.
 */
package com.evernote.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncServiceUtils;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

public class NotebookManager {
    public static final Logger LOGGER = Logger.getLogger(NotebookManager.class.getSimpleName());

    /**
     * Maps each guid to its current lock; it is only read or changed while this object's monitor
     * is held.
     */
    public HashMap<String, ReentrantLock> mLockHash = new HashMap<>();

    /**
     * Holder class, so the singleton is created on the first getInstance call.
     */
    public static class InternalSingleton {
        public static final NotebookManager sSingleton = new NotebookManager();
    }

    public static NotebookManager getInstance() {
        return InternalSingleton.sSingleton;
    }

    public final synchronized ReentrantLock getOrCreateLock(String guid) {
        ReentrantLock theLock = mLockHash.get(guid);
        if (theLock == null) {
            theLock = new ReentrantLock();
            mLockHash.put(guid, theLock);
        }
        return theLock;
    }

    public Single<String> getUpdateGuidObservable(@NonNull final AppAccount account, @NonNull final String guid) {
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getUpdatedGuid(account, guid);
            }
        }).subscribeOn(Schedulers.io()).onErrorReturn(new Function<Throwable, String>() {
            @Override
            public String apply(Throwable throwable) throws Exception {
                // The error is logged and turned into an empty-string result instead of an error
                // signal.
                LOGGER.error("getUpdateGuidObservable() error: ", throwable);
                return "";
            }
        });
    }

    public synchronized String getUpdatedGuid(@Nullable AppAccount account, String guid) {
        return EvernoteService.getUpdatedGuid(account, guid, 0);
    }

    public void lockEditing(String guid) {
        ReentrantLock theLock;
        // lock() blocks outside the monitor. Once it is acquired, confirmLock retries if
        // unlockEditing removed this lock from the map in the meantime, since another thread may
        // already hold a newer lock for the same guid.
        do {
            theLock = getOrCreateLock(guid);
            theLock.lock();
        } while (!confirmLock(guid, theLock));
    }

    private synchronized boolean confirmLock(String guid, ReentrantLock theLock) {
        if (mLockHash.get(guid) == theLock) {
            return true;
        }
        theLock.unlock();
        return false;
    }

    public synchronized void swapGuid(@NonNull AppAccount account, String oldGuid, String newGuid) {
        SyncServiceUtils.addGuidUpdate(account, oldGuid, newGuid, 0);
    }

    public synchronized void unlockEditing(String guid) throws IOException {
        ReentrantLock theLock = mLockHash.get(guid);
        if (theLock == null) {
            throw new IOException("trying to unlock which was not locked");
        }
        // Waiters are sampled before unlocking so the entry is kept when a blocked thread is about
        // to take it. A reentrant holder also keeps it, because isLocked stays true after one
        // unlock.
        boolean hadQueued = theLock.hasQueuedThreads();
        theLock.unlock();
        if (!theLock.isLocked() && !hadQueued) {
            mLockHash.remove(guid);
        }
    }
}
