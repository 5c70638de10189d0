/*
 * Carries the outcome of a lock manager operation: which operation ran, its result, the lock
 * status on success or the throwable on failure, and a refresh flag. The three factories cover the
 * common combinations, and callers fill the mutable fields afterwards. hasUsnChanged compares the
 * local update sequence number with the one in the lock status.
 */
package com.evernote.android.edam.note.locking;

import com.evernote.edam.notestore.NoteLockStatus;
import com.evernote.ui.avatar.Viewer;

import java.util.Map;

public final class NoteLockResult {

    public final NoteLockManager.Operation operation;
    public final NoteLockManager.OperationResult operationResult;

    public final NoteLockStatus mLockStatus; // if successful lock operation
    public final Throwable mThrowable;

    public Map<Integer, Viewer> viewers;

    public final boolean refresh;

    /**
     * The constructor and factories never set these fields, so they keep their defaults until a
     * caller assigns them.
     */
    public String mLockUser;
    public int mLocalUsn;
    public boolean mLocalDirty;

    public NoteLockResult(NoteLockManager.Operation operation,
                           NoteLockManager.OperationResult operationResult,
                           NoteLockStatus lockStatus,
                           Throwable throwable,
                           boolean refresh) {

        this.operation = operation;
        this.operationResult = operationResult;
        this.mLockStatus = lockStatus;
        this.mThrowable = throwable;
        this.refresh = refresh;
    }

    public static NoteLockResult forError(NoteLockManager.Operation operation,
                                          NoteLockManager.OperationResult operationResult, Throwable throwable) {
        return new NoteLockResult(operation, operationResult, null, throwable, false);
    }

    public static NoteLockResult forNoteUpdate(boolean refresh) {
        return new NoteLockResult(NoteLockManager.Operation.UPDATE_NOTE, NoteLockManager.OperationResult.SUCCESS,
                null, null, refresh);
    }

    public static NoteLockResult forSuccess(NoteLockManager.Operation operation, NoteLockStatus lockStatus) {
        return new NoteLockResult(operation, NoteLockManager.OperationResult.SUCCESS, lockStatus, null, false);
    }

    public Throwable getException() {
        return mThrowable;
    }

    public NoteLockStatus getNoteLockStatus() {
        return mLockStatus;
    }

    /**
     * Needs a non-null lock status, which forError and forNoteUpdate never supply. A local USN of
     * 0 counts as unknown and gives false. Otherwise local 5 against server 7 gives true, and 7
     * against 7 gives false.
     */
    public boolean hasUsnChanged() {
        return mLockStatus.isSetNoteUpdateSequenceNumber() &&
                mLocalUsn != 0 && mLocalUsn < mLockStatus.getNoteUpdateSequenceNumber();
    }

}
