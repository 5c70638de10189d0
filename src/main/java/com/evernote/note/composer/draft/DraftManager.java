/*
 * Coordinates note editing by note guid through one process-wide instance that keeps a
 * ReentrantLock per guid and a registry of open Draft objects. Callers wrap work in lockEditing or
 * tryLockEditing and a matching unlockEditing on the same thread. When a lock becomes idle,
 * unlocking drops it from the map, so the next lock call for that guid creates a fresh one. Every
 * acquire loop therefore re-checks the map after locking. Drafts are registered, rekeyed with
 * replace, looked up and updated by guid, all under the manager's monitor.
 */
package com.evernote.note.composer.draft;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.Utils;
import com.evernote.util.SystemUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DraftManager {

    public static final Logger      LOGGER                      = Logger.getLogger("DraftManager");

    public static final boolean     DEBUG                       = false;

    /**
     * Milliseconds the main thread waits in lockEditing before giving up; other threads wait
     * without limit.
     */
    public static final long        LOCK_TIMEOUT                = 3000L;
    /**
     * Upper bound on registered drafts, enforced in register.
     */
    public static final int         MAX_EDITING_SESSIONS        = 500;

    public static final boolean     DEBUG_PRINT_LOCK_STACKTRACE = false;

    /**
     * Created lazily by getInstance under the class monitor.
     */
    public static DraftManager      mInstance                   = null;

    public static final String      DRAFT_MANAGER_CLASS_NAME    = DraftManager.class.getName();

    /**
     * One lock per note guid, read and changed only inside synchronized methods; unlockEditing
     * removes an entry once its lock is idle.
     */
    public final Map<String, ReentrantLock> mLockMap              = new HashMap<>();
    /**
     * Open drafts keyed by note guid, filled by register and emptied by unregister.
     */
    public final Map<String, Draft> mDraftList                  = new HashMap<>();


    public static synchronized DraftManager getInstance() {
        if (mInstance == null) {
            mInstance = new DraftManager();
        }
        return mInstance;
    }

    public synchronized Draft editingDraft(String noteGuid) {
        return mDraftList.get(noteGuid);
    }

    /**
     * Returns the message unchanged, so log lines carry no stack trace.
     */
    public final String appendDebugStackTrace(String message) {
        return message;
    }

    public final String getCaller() {
        String res = "";
        Exception e = new Exception();

        for (StackTraceElement ste : e.getStackTrace()) {
            String className = ste.getClassName();
            if (!DRAFT_MANAGER_CLASS_NAME.equals(className)) {
                res = className + "." + ste.getMethodName() + " at line " + ste.getLineNumber();
                break;
            }
        }
        return res;
    }

    /**
     * Runs under the monitor so two threads asking for the same new guid get the same lock
     * instance.
     */
    public final synchronized ReentrantLock getOrCreateLock(String noteGuid) {
        ReentrantLock lock = mLockMap.get(noteGuid);
        if (lock == null) {
            LOGGER.debug("Creating lock");
            lock =  new ReentrantLock();
            mLockMap.put(noteGuid, lock);
        }
        return lock;
    }

    /**
     * Called with the lock already held. If unlockEditing dropped this lock from the map in
     * between and another thread created a new one, holding the old lock excludes no one. It is
     * released, and false makes the caller loop and try the current lock.
     */
    private synchronized boolean confirmLock(String noteGuid, ReentrantLock lock) {
        if (mLockMap.get(noteGuid) == lock) {
            return true;
        }
        lock.unlock();
        return false;
    }

    public synchronized boolean hasLocks() {
        return !mLockMap.isEmpty();
    }

    public synchronized boolean hasOpenEditingSessions() {
        return !mDraftList.isEmpty();
    }


    /**
     * Waits up to timeoutMillis, and each retry after a failed confirmLock waits the full timeout
     * again; an interrupt returns false with no lock held.
     */
    public boolean tryLockEditing(String noteGuid, long timeoutMillis) {
        try {
            ReentrantLock lock;
            boolean res;
            do {
                lock = getOrCreateLock(noteGuid);
                res = lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS);
            } while (res && !confirmLock(noteGuid, lock));
            String caller = getCaller();
            if (res) {
                LOGGER.debug(appendDebugStackTrace("tryLockEditing - successfully acquired lock for: " + noteGuid + " count: " + lock.getHoldCount() + ", caller: " + caller));
            } else {
                LOGGER.debug(appendDebugStackTrace("tryLockEditing - failed to acquire lock for: " + noteGuid + " count: " + lock.getHoldCount() + ", caller: " + caller));
            }
            return res;
        } catch (InterruptedException e) {
            // ignore
        }
        return false;
    }

    /**
     * Non-waiting variant: tryLock() returns at once, succeeding only if the lock is free or
     * already held by this thread.
     */
    public boolean tryLockEditing(String noteGuid) {
        ReentrantLock lock;
        boolean res;
        do {
            lock = getOrCreateLock(noteGuid);
            res = lock.tryLock();
        } while (res && !confirmLock(noteGuid, lock));
        String caller = getCaller();
        if (res) {
            LOGGER.debug(appendDebugStackTrace("tryLockEditing - successfully acquired lock for: " + noteGuid + " count:" + lock.getHoldCount() + ", caller: " + caller));
        } else {
            LOGGER.debug(appendDebugStackTrace("tryLockEditing - failed to acquire lock for: " + noteGuid + " count:" + lock.getHoldCount() + ", caller: " + caller));
        }
        return res;
    }

    /**
     * Blocks until the lock is held, except on the main thread, where a LOCK_TIMEOUT expiry logs
     * and returns without holding the lock; any exception is printed and swallowed.
     */
    public void lockEditing(String noteGuid) {
        try {
            ReentrantLock lock;
            String caller = getCaller();
            boolean res;
            do {
                lock = getOrCreateLock(noteGuid);
                LOGGER.debug(appendDebugStackTrace("lockEditing - acquiring lock for: " + noteGuid + " count: " + lock.getHoldCount() + ", caller: " + caller));
                // the main thread only waits for a limited time
                if (Utils.isMainThread()) {
                    res = lock.tryLock(LOCK_TIMEOUT, TimeUnit.MILLISECONDS);
                } else {
                    lock.lock();
                    res = true;
                }
            } while (res && !confirmLock(noteGuid, lock));
            if (!res) {
                LOGGER.debug("lockEditing - failed to acquire lock for: " + noteGuid + " count: " + lock.getHoldCount() + ", caller: " + caller);
                return;
            }
            LOGGER.debug("lockEditing - ACQUIRED lock for: " + noteGuid + " count: " + lock.getHoldCount() + ", caller: " + caller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void lockEditing(String firstNoteGuid, String secondNoteGuid) {
        // make sure there's no deadlock when merging, always lock in the same order
        if (firstNoteGuid.compareTo(secondNoteGuid) <= 0) {
            String tmp = firstNoteGuid;
            firstNoteGuid = secondNoteGuid;
            secondNoteGuid = tmp;
        }
        // After the swap the lexicographically greater guid is locked first, so for "a" and "b",
        // "b" is locked, then "a". Equal guids lock the same reentrant lock twice and need two
        // unlocks.
        lockEditing(firstNoteGuid);
        lockEditing(secondNoteGuid);
    }

    /**
     * Wraps unlockEditing and logs instead of throwing; returns true only if no exception was
     * raised. Calling the synchronized unlockEditing here is fine because Java monitors are
     * reentrant.
     */
    public synchronized boolean tryUnlockEditing(String noteGuid) {
        boolean res = false;
        try {
            unlockEditing(noteGuid);
            res = true;
        } catch (Exception e) {
            LOGGER.error("tryUnlockEditing(): " + noteGuid + " failed", e);
        }
        return res;
    }

    public synchronized void unlockEditing(String noteGuid) throws IOException {
        ReentrantLock lock = mLockMap.get(noteGuid);
        if (lock != null) {
            // A thread that does not own the lock gets an IOException before ReentrantLock.unlock
            // could throw IllegalMonitorStateException.
            if (!lock.isHeldByCurrentThread()) {
                throw new IOException("trying to unlock which this thread does not hold: " + noteGuid);
            }
            lock.unlock();
            LOGGER.debug(appendDebugStackTrace("unlockEditing() - for: " + noteGuid + ", hold count: " + lock.getHoldCount() + ", caller: " + getCaller()));
            // The entry is dropped only when no thread holds or waits on the lock. A reentrant
            // holder with a remaining count keeps it, and so do queued waiters, who would
            // otherwise end up locking an instance no longer in the map.
            if (!lock.isLocked() && lock.getHoldCount() <= 0 && !lock.hasQueuedThreads()) {
                mLockMap.remove(noteGuid);
            }
        } else {
            SystemUtils.throwExceptionIfInternalBuild(new IllegalStateException("trying to unlock which was not locked"));
        }
    }

    /**
     * Moves the registered draft to the new key and throws if nothing is registered under
     * oldNoteGuid; the lock map is left as it is.
     */
    public synchronized void replace(String oldNoteGuid, String newNoteGuid) throws Exception {
        Draft draft = mDraftList.remove(oldNoteGuid);
        if (draft != null) {
            mDraftList.put(newNoteGuid, draft);
        } else {
            throw new Exception("Guid not found");
        }
    }

    public synchronized boolean isOpenForEditing(String guid) {
        return mDraftList.containsKey(guid);
    }

    public synchronized void register(Draft draft, String guid) throws Exception {
        // The size is checked before the put, so with 500 drafts registered any further register
        // call throws, whatever the guid.
        if(mDraftList.size() >= MAX_EDITING_SESSIONS) {
            throw new Exception("Max editing session limit reached");
        }
        mDraftList.put(guid, draft);
    }

    public synchronized void unregister(String guid) {
        mDraftList.remove(guid);
    }

    /**
     * Forwards to the registered draft; false means no draft is open for this guid and nothing was
     * changed.
     */
    public synchronized boolean updateNote(int commandId, String noteGuid, String content) throws IOException {
        Draft draft = mDraftList.get(noteGuid);
        if(draft != null) {
            draft.updateNote(commandId, noteGuid, content);
        }

        return (draft != null);
    }
}
