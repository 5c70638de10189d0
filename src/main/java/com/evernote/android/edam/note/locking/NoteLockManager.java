/*
 * Keeps server-side edit locks on notes for one account. Callers acquire, query, renew and release
 * a note's lock, and move note content between the server and the local store while holding it.
 * The abstract base declares the operations and holds static helpers for client lookup, viewer
 * lookup and debug logging. create returns either an inert instance for an invalid account or the
 * real implementation. In the implementation, lock requests run one at a time on a single-thread
 * executor whose queue is cleared before each submission, and results arrive through an
 * INoteLockCallback. A set of guids records the locks this client believes it holds, and a map
 * plus a scheduled executor keep selected locks alive in the background, guarded by the instance
 * monitor.
 */
package com.evernote.android.edam.note.locking;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreSyncConnection;
import com.evernote.client.SyncService;
import com.evernote.client.UserProfileClient;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteLockStatus;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.edam.type.Tag;
import com.evernote.thrift.TException;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base type for note lock handling. Obtain instances through create, which returns NO_OP or a new
 * implementation and never null.
 */
public abstract class NoteLockManager {

    /**
     * Period in milliseconds (50 s) between runs of the background lock task. manageNotelock also
     * uses it as the base for the first delay.
     */
    public static final long NOTE_LOCK_CHECK_INTERVAL = 50000L;
    /**
     * Age in milliseconds (149 s) after which the background task logs a personal managed lock as
     * overdue. Past twice this (298 s), it drops the entry locally without contacting the server.
     */
    public static final long NOTE_LOCK_EXPIRY_TIME = 149000L;

    /**
     * Outcome codes passed to error results. invokeInternal maps server user errors onto these
     * values; for example, PERMISSION_DENIED with parameter "lock" becomes ERROR_ALREADY_LOCKED.
     */
    public enum OperationResult {
        SUCCESS,
        ERROR,
        ERROR_PERMISSION,
        ERROR_NOT_FOUND,
        ERROR_ALREADY_LOCKED,
        ERROR_EDAM,
        /**
         * Used only for an invalid or expired token on a personal note, where no token refresh is
         * attempted.
         */
        ERROR_EDAM_USER_AUTH,
    }

    /**
     * GET_LOCK_STATUS_SYNC is the blocking variant: invokeInternal returns its result directly and
     * skips the viewer lookup, the local lock bookkeeping and the callback. UPDATE_NOTE selects
     * the update session in getNoteClient and tags errors from updateLocalNote, but
     * getNoteLockStatus rejects it.
     */
    public enum Operation {
        GET_LOCK_STATUS,
        GET_LOCK_STATUS_SYNC,
        ACQUIRE_LOCK,
        RELEASE_LOCK,
        UPDATE_NOTE
    }

    /**
     * Receives the outcome of an asynchronous request. It is called on the worker thread that ran
     * the request, not on the caller's thread.
     */
    public interface INoteLockCallback {
        void result(NoteLockResult noteLockResult);
    }

    /**
     * Bookkeeping for one lock managed in the background, stored per note guid in
     * mBackgroundAcquiredLockMap. The private constructor limits creation to code inside
     * NoteLockManager.
     */
    public static final class BackgroundAcquireInfo {
        /**
         * Number of remaining background cycles for a personal note. Each cycle decrements it,
         * renews the lock while it stays above zero, and releases the lock when it reaches zero.
         */
        public int mAcquireLockCount;
        public boolean mIsBusiness;
        public boolean mIsLinked;
        /**
         * Wall-clock milliseconds when management began. The background task measures holding time
         * against NOTE_LOCK_EXPIRY_TIME from this value.
         */
        public long mLockTime;
        /**
         * Linked notebook guid handed unchanged to the server upload when the background task
         * sends an update.
         */
        public String mNotebookGuid;
        public NotebookRestrictions mNotebookRestrictions;

        private BackgroundAcquireInfo() {
        }
    }

    public static final Logger LOGGER = Logger.getLogger("NoteLockManager");

    public abstract void acquireLock(final String guid, final boolean isLinked, final boolean isBusiness, final INoteLockCallback callback);
    public abstract void getNotelockStatus(final String guid, final boolean isLinked, final boolean isBusiness, final INoteLockCallback callback);
    /**
     * Runs the request on the calling thread and returns its result instead of using a callback.
     * The implementation returns null on any failure.
     */
    public abstract NoteLockResult getNotelockStatus(final String guid, final boolean isLinked, final boolean isBusiness);
    public abstract void releaseLock(final String guid,final boolean isLinked, final boolean isBusiness, final INoteLockCallback callback);
    /**
     * Answers from local bookkeeping only and makes no server call.
     */
    public abstract boolean isNoteLocked(final String guid);
    public abstract void updateLocalNote(final String guid, final boolean isLinked, final String linkedNBGuid, final NotebookRestrictions notebookRestrictions, final boolean isBusiness, final INoteLockCallback callback);
    /**
     * When sendNotelockRelease is true, the server lock is released after the upload, and the
     * note's local lock and managed entries are cleared even if the upload or release failed.
     */
    public abstract void updateServerNote(final String guid, final boolean isLinked, final boolean isBusiness,
                                          final boolean sendNotelockRelease,final String linkedNBGuid, final NotebookRestrictions notebookRestrictions);

    /**
     * Stop managing this note lock in the background.
     *
     * @return the remaining acquire count of the managed lock, or 1 if it was not managed
     */
    public abstract int unmanageNoteLock(final String guid);

    /**
     * Each call creates a separate instance with its own executors, lock set and managed map, so
     * state is not shared between instances.
     */
    public static NoteLockManager create(@NonNull AppAccount account) {
        if (!account.isValid()) return NO_OP;
        return new NoteLockManagerImpl(account);
    }

    /**
     * Inert instance for invalid accounts. Every method only logs a warning, queries return null,
     * false or 0, and callbacks are never invoked.
     */
    public static final NoteLockManager NO_OP = new NoteLockManager() {

        @Override
        public void acquireLock(String guid, boolean isLinked, boolean isBusiness, INoteLockCallback callback) {
            LOGGER.warn("Called on no-op note lock manager");
        }

        @Override
        public void getNotelockStatus(String guid, boolean isLinked, boolean isBusiness, INoteLockCallback callback) {
            LOGGER.warn("Called on no-op note lock manager");
        }

        @Override
        public NoteLockResult getNotelockStatus(String guid, boolean isLinked, boolean isBusiness) {
            LOGGER.warn("Called on no-op note lock manager");
            return null;
        }

        @Override
        public void releaseLock(String guid, boolean isLinked, boolean isBusiness, INoteLockCallback callback) {
            LOGGER.warn("Called on no-op note lock manager");
        }

        @Override
        public boolean isNoteLocked(String guid) {
            LOGGER.warn("Called on no-op note lock manager");
            return false;
        }

        @Override
        public void updateLocalNote(String guid, boolean isLinked, String linkedNBGuid, NotebookRestrictions notebookRestrictions, boolean isBusiness, INoteLockCallback callback) {
            LOGGER.warn("Called on no-op note lock manager");
        }

        @Override
        public void updateServerNote(String guid, final boolean isLinked, boolean isBusiness, boolean sendNotelockRelease, String linkedNBGuid, NotebookRestrictions notebookRestrictions) {
            LOGGER.warn("Called on no-op note lock manager");
        }

        @Override
        public int unmanageNoteLock(String guid) {
            LOGGER.warn("Called on no-op note lock manager");
            return 0;
        }
    };

    public static ExecutorService buildExecutorService(String appendName){
        // Queue capacity of 10: with one worker thread, a submission finding ten tasks already
        // waiting is rejected by the executor's default policy with RejectedExecutionException.
        return buildExecutorService(appendName,new ArrayBlockingQueue<Runnable>(10));
    }

    public static ExecutorService buildExecutorService(String appendName, BlockingQueue<Runnable> queue){
        // Core size 0 and maximum 1 allow at most one worker thread, which ends after 60 seconds
        // idle. Tasks on one executor therefore run one at a time in submission order.
        return new ThreadPoolExecutor(0,1,60L, TimeUnit.SECONDS, queue,new NamedThreadFactory("NoteLockManager-"+appendName));
    }

    /**
     * Returns a note store client for the session matching the operation, and writes
     * the session's auth token into the given builder.
     */
    public static NoteStore.Client getNoteClient(AppAccount account, String guid, StringBuilder authToken, Operation operation) {
        try {
            Permissions permissions = PermissionsHelper.getPermissions(account, guid);
            int sessionType;
            // Acquire, release and content update need the session with update-content rights.
            // Status queries use the read session.
            if (operation != Operation.ACQUIRE_LOCK && operation != Operation.UPDATE_NOTE
                    && operation != Operation.RELEASE_LOCK) {
                sessionType = permissions.mReadSession;
            } else {
                sessionType = permissions.mUpdateContentSession;
            }
            BaseSession session = PermissionsHelper.getSession(sessionType, guid, account);
            if (session == null) {
                LOGGER.error("No session found for session type" + sessionType);
                return null;
            }
            // Empties the builder first, so it holds only this session's token even if the caller
            // reuses it.
            authToken.setLength(0);
            authToken.append(session.getAuthenticationToken());
            return session.getSyncConnection().getClient();
        } catch (Throwable t) {
            LOGGER.error("lock:getAuthToken", t);
            return null;
        }
    }

    /**
     * Builds a map from user id to Viewer for each user viewing the note except the local user.
     * Name and photo come from the server's contact list or from the local identities table. It
     * then marks the lock holder and overrides photos with profile-client URLs. Returns null when
     * the status or its viewer list is null; an empty list gives an empty map.
     */
    public static HashMap<Integer, Viewer> getViewersFromNoteLockStatus(NoteLockStatus lockStatus, AppAccount account)
            throws Exception {
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        Cursor cursor = null;
        if (lockStatus == null || lockStatus.getViewingUserIds() == null) {
            return null;
        }
        HashMap<Integer, Viewer> viewers = new HashMap<>(lockStatus.getViewingUserIds().size());
        try {
            // Contacts the server sent for users it did not expect this client to know. A user
            // found here is not looked up in the local table.
            Map<Integer, Contact> unknownUsers = lockStatus.getUnknownUsers();
            Iterator<Integer> iterator = lockStatus.getViewingUserIds().iterator();
            while (iterator.hasNext()) {
                Integer userId = iterator.next();
                // the local user is not listed as a viewer
                if (account.getUserId() == userId.intValue()) {
                    continue;
                }
                Viewer viewer = new Viewer();
                // A key that is present but mapped to null skips that user entirely, rather than
                // falling back to the local table.
                if (unknownUsers != null && unknownUsers.containsKey(userId)) {
                    Contact contact = unknownUsers.get(userId);
                    if (contact == null) {
                        continue;
                    }
                    viewer.mUserId = userId;
                    viewer.mPhotoUrl = contact.getPhotoUrl();
                    viewer.mUserInfo = contact.getName();
                    viewer.mSameBusiness = false;
                } else {
                    viewer.mUserId = userId;
                    // Looks up the user by user_id. Several identity rows may exist for one user.
                    cursor = db.query("identities",
                            new String[]{"user_id", "photo_url", "name", "same_business"}, "user_id=?",
                            new String[]{String.valueOf(userId)}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Takes the first row, but keeps reading while the photo URL is null, so a
                        // later row with a photo wins. If no row has a photo, the values from the
                        // last row remain.
                        do {
                            viewer.mPhotoUrl = cursor.getString(1);
                            viewer.mUserInfo = cursor.getString(2);
                            viewer.mSameBusiness = cursor.getInt(3) == 1;
                        } while (viewer.mPhotoUrl == null && cursor.moveToNext());
                    }
                    // Closing per user keeps at most one cursor open. The finally block below
                    // closes a cursor left open by an exception mid-loop.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
                viewers.put(userId, viewer);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The holder is looked up in the built map. If the holder is the local user (skipped
        // above) or is not among the viewers, no entry is flagged.
        Viewer lockHolder = viewers.get(lockStatus.getLockHolderUserId());
        if (lockHolder != null) {
            lockHolder.mHasLock = true;
        }
        // A profile photo replaces the stored URL only when it is non-empty; otherwise the
        // database or contact value stays.
        UserProfileClient profileClient = UserProfileClient.getInstance();
        for (Viewer viewer : viewers.values()) {
            String photoUrl = profileClient.getPhotoUrl(account, viewer.mUserId);
            if (!TextUtils.isEmpty(photoUrl)) {
                viewer.mPhotoUrl = photoUrl;
            }
        }
        return viewers;
    }

    public static void printNotelockStatus(NoteLockStatus lockStatus) {
        // A null status throws NullPointerException here, since the status is dereferenced without
        // a check.
        if (lockStatus.isSetLockHolderUserId()) {
            LOGGER.debug("lock: user:" + lockStatus.getLockHolderUserId());
            // The renew-by value is read as epoch milliseconds by the Date constructor.
            LOGGER.debug("lock: renewby: " + new Date(lockStatus.getLockRenewBy()));
        } else {
            LOGGER.debug("lock: user: null");
        }
        LOGGER.debug("lock: usn:" + lockStatus.getNoteUpdateSequenceNumber());
        LOGGER.debug("lock: view-expire:" + lockStatus.getViewIdleExpiration());
        List<Integer> viewingUserIds = lockStatus.getViewingUserIds();
        StringBuilder sb = new StringBuilder();
        if (viewingUserIds != null && viewingUserIds.size() > 0) {
            sb.append("lock: viewers = ");
            for (Integer userId : viewingUserIds) {
                sb.append(userId);
                sb.append(" , ");
            }
            LOGGER.debug(sb.toString());
        } else {
            LOGGER.debug("lock: no viewers");
        }
    }

    /**
     * Real implementation bound to one account. Its synchronized methods and the background tasks
     * share the instance monitor, which guards mNoteLockList and mBackgroundAcquiredLockMap.
     */
    public static final class NoteLockManagerImpl extends NoteLockManager {

        /**
         * Locks kept alive in the background, keyed by note guid. manageNotelock adds entries.
         * They are removed by unmanageNoteLock, by a background release or expiry, and by
         * updateServerNote when it releases.
         */
        public final HashMap<String, BackgroundAcquireInfo> mBackgroundAcquiredLockMap = new HashMap<>();

        public final StringBuilder mBackgroundStringBuilder = new StringBuilder();
        public final AppAccount mAccount;
        /**
         * Runs mBackgroundNotelockAcquireRunnable, which reschedules itself every
         * NOTE_LOCK_CHECK_INTERVAL while managed entries remain.
         */
        public final ScheduledThreadPoolExecutor mBackgroundAcquireExecutor = new ScheduledThreadPoolExecutor(1,new NamedThreadFactory("bgAcquire"));
        /**
         * Guids of notes this client records as locked by itself. isNoteLocked reads it, and
         * manageNotelock requires the guid to be present.
         */
        public final HashSet<String> mNoteLockList = new HashSet<>();
        /**
         * Work queue of the request executor, kept as a field so invoke can discard pending
         * requests.
         */
        public final ArrayBlockingQueue<Runnable> mNoteLockRequestQueue = new ArrayBlockingQueue<>(10);
        public final ExecutorService mNoteLockRequestExecutor = buildExecutorService("single",mNoteLockRequestQueue);
        /**
         * Each kind of background work has its own single-thread executor, so a slow sharing
         * refresh or note transfer does not hold up lock requests or the other kinds.
         */
        public final ExecutorService mSyncUserInfoExecutor = buildExecutorService("syncUser");
        public final ExecutorService mUpdateServerNoteExecutor = buildExecutorService("updateServerNote");
        public final ExecutorService mUpdateLocalNoteExecutor = buildExecutorService("updateLocalNote");

        private NoteLockManagerImpl(@NonNull AppAccount account) {
            mAccount = account;
        }

        /**
         * Acquires the note lock on the request thread and reports the result through the callback.
         */
        @Override
        public synchronized void acquireLock(final String guid, final boolean isLinked, final boolean isBusiness, final INoteLockCallback callback) {
            // On success, the worker adds the guid to mNoteLockList before the callback runs.
            invoke(Operation.ACQUIRE_LOCK, guid, isLinked, isBusiness, callback);
        }

        /**
         * Synchronized like every other access to the set, because workers and callers reach it
         * from different threads.
         */
        public final synchronized void addNotelockedEntry(String guid) {
            mNoteLockList.add(guid);
        }

        /**
         * Handle download of missing tags
         */
        public final void downloadTags(final List<String> tagsToDownload,
                                  final BaseSession session,
                                  final NoteStoreSyncConnection connection,
                                  final boolean isBusiness,
                                  final boolean isLinked,
                                  final String linkedNBGuid) {
            // An empty list returns before any client is obtained.
            if (tagsToDownload.isEmpty()) {
                return;
            }
            NoteStore.Client client = connection.getClient();
            HashMap<String, Tag> missingTags = new HashMap<String, Tag>();
            // Each tag is fetched with its own call. A failure or null result for one tag is
            // logged and skipped, so the others still download.
            for (String tagToAdd : tagsToDownload) {
                try {
                    Tag tag = client.getTag(session.getAuthenticationToken(), tagToAdd);
                    if (tag != null) {
                        missingTags.put(tagToAdd, tag);
                    }
                } catch (Throwable e) {
                    LOGGER.error(e);
                }
            }
            // Nothing is written when no tag was fetched. Otherwise the business store takes
            // precedence over the linked one, and personal is the fallback.
            if (missingTags.size() > 0) {
                if (isBusiness) {
                    SyncService.updateBusinessTags(mAccount, missingTags, false);
                } else if (isLinked) {
                    SyncService.updateLinkedTags(mAccount, missingTags, false, linkedNBGuid);
                } else {
                    SyncService.updatePersonalTags(mAccount, missingTags, false);
                }
            }
        }

        /**
         * Maps each lock operation to its note store call; all three calls return the resulting
         * lock status. UPDATE_NOTE reaches the IllegalArgumentException below.
         */
        public final NoteLockStatus getNoteLockStatus(final Operation operation, final String guid, final NoteStore.Client client, final String authToken)
                throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException {
            switch (operation) {

                case GET_LOCK_STATUS:
                case GET_LOCK_STATUS_SYNC:
                    return client.getNoteLockStatus(authToken, guid);
                case ACQUIRE_LOCK:
                    return client.acquireNoteLock(authToken, guid);
                case RELEASE_LOCK:
                    return client.releaseNoteLock(authToken, guid);
            }
            throw new IllegalArgumentException("getNoteLockStatus - unsupported operation " + operation);
        }

        @Override
        public synchronized void getNotelockStatus(final String guid, final boolean isLinked, final boolean isBusiness, INoteLockCallback callback) {
            invoke(Operation.GET_LOCK_STATUS, guid, isLinked, isBusiness, callback);
        }

        /**
         * Returns the session with update-content rights for the note. It returns null when
         * permissions cannot be resolved or no such session exists, and updateServerNote treats
         * null as no access.
         */
        public final BaseSession getUpdateSession(String guid) {
            BaseSession editSession = null;
            try {
                Permissions permissions = PermissionsHelper.getPermissions(mAccount, guid);
                editSession = PermissionsHelper.getSession(permissions.mUpdateContentSession, guid, mAccount);
            }
            catch(Throwable t) {
                LOGGER.error("getSession",t);
            }
            return editSession;
        }

        /**
         * Expires the cached token of the business session, or of the linked notebook session that
         * holds the note. It returns true to ask invokeInternal for another attempt. It returns
         * false for personal notes, for a note with no linked notebook guid, and on any exception.
         */
        public final boolean handleExpiredAuthToken(final String guid,final boolean isLinked,final boolean isBusiness){
            try {
                if (isLinked || isBusiness) {
                    final Context ctx = Evernote.getEvernoteApplicationContext();
                    EvernoteSession session = EvernoteService.getSession(ctx, mAccount.info());
                    if (isBusiness) {
                        session.getBusinessSession(ctx).expireAuthToken();
                        return true;
                    } else {
                        String linkedNotebookGuid = mAccount.notes().getLinkedNotebookGuidForNote(guid);
                        if (linkedNotebookGuid != null) {
                            BaseSession linkedSession = session.getLinkedNotebookSession(linkedNotebookGuid);
                            // A missing linked session still returns true, so one more attempt is
                            // made anyway.
                            if(linkedSession !=null ) {
                                linkedSession.expireAuthToken();
                            }
                            return true;
                        }
                        else{
                            LOGGER.error("notebook not found for guid:" + guid);
                        }
                    }
                } else {
                    // Personal tokens are not refreshed here. The exception is caught below and
                    // the method returns false.
                    throw new RuntimeException("personal token auth not handled");
                }
            }
            catch(Throwable t){
                LOGGER.error("handleExpiredAuthToken",t);
            }
            return false;
        }

        public final NoteLockResult initLockResult(final Operation operation,
                                              final NoteLockStatus lockStatus,
                                              final String guid,
                                              final boolean isLinked,
                                              final boolean isBusiness) {
            // Release results are returned as plain success. Status and acquire results are
            // enriched below.
            NoteLockResult lockResult = NoteLockResult.forSuccess(operation, lockStatus);
            if (operation == Operation.GET_LOCK_STATUS || operation == Operation.GET_LOCK_STATUS_SYNC || operation == Operation.ACQUIRE_LOCK) {
                if (lockStatus.isSetLockHolderUserId()) {
                    int userId = lockStatus.getLockHolderUserId();
                    // Resolves the holder's display name from local data. If it is unknown,
                    // mLockUser stays null and a background sharing refresh is started without
                    // waiting for it.
                    String lockUser = mAccount.notes().getUserName(userId);
                    lockResult.mLockUser = lockUser;
                    if (lockUser == null) {
                        syncUserInfo(guid, isLinked, isBusiness);
                    }
                }
                // Attaches the local usn and dirty flag, so a caller can compare the local copy
                // with the usn in the server status.
                lockResult.mLocalUsn = mAccount.notes().getCurrentUsn(guid, isLinked);
                lockResult.mLocalDirty = mAccount.notes().isNoteDirty(guid, isLinked);
            }
            return lockResult;
        }

        /**
         * Invoke (with a function callback) to update/get/release a notelock.
         * Pending requests that have not started yet are dropped.
         */
        public final void invoke(final Operation operation, final String guid, final boolean isLinked, final boolean isBusiness,
                            final INoteLockCallback callback) {
            // Discards requests that are still waiting, so only the running request and this new
            // one are processed. Dropped requests never call their callbacks. Example: acquire,
            // status and release issued quickly while another request runs leave only release
            // pending.
            mNoteLockRequestQueue.clear();
            mNoteLockRequestExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    invokeInternal(operation, guid, isLinked, isBusiness, callback);
                }
            });
        }

        /**
         * Wraps the failure for the callback. With a null callback nothing is reported, and an
         * exception thrown by the callback is logged so it does not escape the worker.
         */
        public final void onOperationError(final Operation operation, final OperationResult result, final Throwable throwable,
                                      INoteLockCallback callback) {
            if (callback != null) {
                try {
                    callback.result(NoteLockResult.forError(operation, result, throwable));
                } catch (Throwable t) {
                    LOGGER.error("Failed to invoke callback",t);
                }
            }
        }

        /**
         * Performs one lock operation on the calling thread. It retries at most once when a
         * business or linked session reports an invalid or expired token. Only
         * GET_LOCK_STATUS_SYNC returns its result, and only on success. Other operations report
         * through the callback and return null.
         */
        public final NoteLockResult invokeInternal(final Operation operation, final String guid, final boolean isLinked, final boolean isBusiness,
                                              final INoteLockCallback callback) {
            int loopCount = 0;
            boolean shouldTryAuthTokenRefresh;
            do {
                loopCount++;
                // A new builder on each pass, so a retry carries the token of the refreshed
                // session.
                StringBuilder sb = new StringBuilder();
                shouldTryAuthTokenRefresh = false;
                NoteStore.Client client = null;
                try {
                    LOGGER.debug("lock:" + operation + " guid = " + guid);
                    // A null client, meaning no session or permission, is turned into
                    // IllegalStateException below and reported as ERROR.
                    client = getNoteClient(mAccount, guid, sb, operation);
                    if (client != null) {
                        LOGGER.debug("lock:calling " + operation);
                        if (Pref.Test.DELAY_NOTE_LOCK_ACQUISITION.getValue() && operation == Operation.ACQUIRE_LOCK) {
                            // test option: delay the lock acquisition
                            try {
                                Thread.sleep(5000L);
                            } catch (Throwable ignored) {
                            }
                        }
                        NoteLockStatus lockStatus = getNoteLockStatus(operation, guid, client, sb.toString());
                        LOGGER.debug("lock:" + operation + " success");
                        // The sync query ends here: no viewer lookup, no change to mNoteLockList
                        // and no callback.
                        if (operation == Operation.GET_LOCK_STATUS_SYNC) {
                            return initLockResult(operation, lockStatus, guid, isLinked, isBusiness);
                        }
                        HashMap<Integer, Viewer> viewersMap = null;
                        LOGGER.debug("getting viewer information for view presence");
                        // Viewer details are looked up only when the server lists viewers;
                        // otherwise the result's viewers stay null.
                        if (lockStatus.getViewingUserIds() != null && !lockStatus.getViewingUserIds().isEmpty()) {
                            viewersMap = getViewersFromNoteLockStatus(lockStatus, mAccount);
                        }
                        // Exceptions from bookkeeping, result building or the callback are caught
                        // here, so they are only logged and never reported a second time as an
                        // operation failure.
                        try {
                            // A successful acquire call records the guid, and a successful release
                            // forgets it.
                            if (operation == Operation.ACQUIRE_LOCK) {
                                addNotelockedEntry(guid);
                            } else if (operation == Operation.RELEASE_LOCK) {
                                removeNotelockedEntry(guid);
                            } else if (operation == Operation.GET_LOCK_STATUS) {
                                // drop the local entry if the lock is free or held by another user
                                if (!lockStatus.isSetLockHolderUserId()) {
                                    removeNotelockedEntry(guid);
                                } else {
                                    int locker = lockStatus.getLockHolderUserId();
                                    // If the user id cannot be read, 0 is compared, so the entry
                                    // is dropped unless the holder id is also 0.
                                    int localUser = 0;
                                    try {
                                        localUser = mAccount.getUserId();
                                    }
                                    catch(Exception e){
                                        LOGGER.error(e);
                                    }
                                    if (localUser != locker) {
                                        removeNotelockedEntry(guid);
                                    }
                                }
                            }

                            NoteLockResult lockResult = initLockResult(operation, lockStatus, guid, isLinked, isBusiness);
                            if (callback != null) {
                                if (Pref.Test.FAKE_VIEW_PRESENCE.getValue()) {
                                    //simulate multiple viewing users
                                    lockResult.viewers = TestPreferenceActivity.FakeViewPresenceGenerator.getFakeViewingIdsMap();
                                } else {
                                    lockResult.viewers = viewersMap;
                                }
                                callback.result(lockResult);
                            }
                        } catch (Throwable t) {
                            LOGGER.error(t);
                        }
                        // After a successful asynchronous operation the method always returns
                        // null.
                        return null;
                    } else {
                        throw new IllegalStateException("user does not have access to " + operation + " for " + guid);
                    }
                } catch (final EDAMUserException e) {
                    LOGGER.error("lock: " + operation + ":fail code = " + e.getErrorCode(), e);
                    try {
                        // Auth problem means INVALID_AUTH or AUTH_EXPIRED. PERMISSION_DENIED with
                        // parameter "lock" (any case) means the lock is already held. Any other
                        // PERMISSION_DENIED is a permission problem.
                        final EDAMErrorCode errorCode = e.getErrorCode();
                        final boolean isAuthProblem = errorCode == EDAMErrorCode.INVALID_AUTH||errorCode == EDAMErrorCode.AUTH_EXPIRED;
                        final boolean editingTwice = errorCode == EDAMErrorCode.PERMISSION_DENIED && "lock".equalsIgnoreCase(e.getParameter());
                        final boolean permissionProblem = errorCode == EDAMErrorCode.PERMISSION_DENIED && !editingTwice;
                        // An acquire on a note that is not shared is only logged, and the callback
                        // is not called in that case.
                        final boolean nonListedNoteEditAttempted = operation == Operation.ACQUIRE_LOCK &&
                                errorCode == EDAMErrorCode.UNSUPPORTED_OPERATION &&
                                TextUtils.equals(e.getParameter(), "noteNotShared");
                        if(nonListedNoteEditAttempted){
                            LOGGER.warn("invokeInternal()::attempted to acquire a lock on a non-shared note:" + guid +" ignoring");
                        }
                        else {
                            boolean personalAuthProblem = false;
                            if (isAuthProblem) {
                                if (isLinked || isBusiness) {
                                    //refresh if possible
                                    if (loopCount == 1) {
                                        shouldTryAuthTokenRefresh = handleExpiredAuthToken(guid, isLinked, isBusiness);
                                    }
                                } else {
                                    personalAuthProblem = true;
                                }
                            }
                            // While a retry is pending, no error is reported, and the next pass
                            // reports its own outcome. Otherwise the precedence is permission,
                            // then already locked, then personal auth, then the generic server
                            // error.
                            if (!shouldTryAuthTokenRefresh) {
                                onOperationError(operation,
                                        permissionProblem ? OperationResult.ERROR_PERMISSION
                                                : editingTwice ? OperationResult.ERROR_ALREADY_LOCKED :
                                                    personalAuthProblem ? OperationResult.ERROR_EDAM_USER_AUTH
                                                            : OperationResult.ERROR_EDAM,
                                        e, callback);
                            }
                        }
                    } catch (Throwable t) {
                        LOGGER.error("lock:fail", t);
                    }
                } catch (final EDAMNotFoundException e) {
                    LOGGER.error("lock: " + operation + ":fail", e);
                    onOperationError(operation, OperationResult.ERROR_NOT_FOUND, e, callback);
                } catch (Throwable e) {
                    LOGGER.error("lock: " + operation + ":fail", e);
                    onOperationError(operation, OperationResult.ERROR, e, callback);
                } finally {
                    if (client != null) {
                        try {
                            EDAMUtil.closeClient(client);
                        } catch (Throwable t) {
                            LOGGER.error(t);
                        }
                    }
                }
            }while(shouldTryAuthTokenRefresh);
            return null;
        }

        /**
         * Reflects only what this client recorded from request outcomes, background releases and
         * server updates.
         */
        @Override
        public synchronized boolean isNoteLocked(String guid) {
           return mNoteLockList.contains(guid);
        }

        /**
         * Returns true when the server note carries a non-empty tag guid absent from the note's
         * local tags. Each such guid is also appended to tagsToDownload when that list is
         * non-null. Tags stored locally but not on the server do not count. Example: server [a, b]
         * and local [b, c] give true and append a.
         */
        public final boolean isTagSyncRequired(final Note note,final String guid,final boolean isLinked,List<String> tagsToDownload){
            List<String> tagGuids = note.getTagGuids();
            List<String> localTagGuids = mAccount.tags().getTagGuids(guid, isLinked);
            HashSet<String> serverTags = new HashSet<String>();
            boolean tagsNeedSync = false;
            if (tagGuids != null) {
                for (String tagGuid : tagGuids) {
                    if (!TextUtils.isEmpty(tagGuid)) {
                        if (tagsToDownload != null) {
                            if (localTagGuids == null || !localTagGuids.contains(tagGuid)) {
                                tagsToDownload.add(tagGuid);
                            }
                        }
                        serverTags.add(tagGuid);
                    }
                }
            }
            if (localTagGuids != null) {
                for (String localTagGuid : localTagGuids) {
                    if (!TextUtils.isEmpty(localTagGuid)) {
                        serverTags.remove(localTagGuid);
                    }
                }
            }
            if (!serverTags.isEmpty()) {
                tagsNeedSync = true;
            }
            return tagsNeedSync;
        }

        /**
         * Start managing this note lock internally
         * as an open ended transaction ...
         * Log if the note lock is not in locked state
         *
         */
        public final synchronized void manageNotelock(final String guid, final boolean isLinked, final boolean isBusiness,
                                                 final int lockCount,
                                                 final String linkedNBGuid,
                                                 final NotebookRestrictions notebookRestrictions,final long notelockExpiryTime) {
            // The guid must already be in mNoteLockList; otherwise nothing is added or scheduled.
            if (!mNoteLockList.contains(guid)) {
                LOGGER.debug("lock:initiate note lock cannot be managed, it is not currently locked");
                return;
            }
            // An existing entry is left unchanged, so a repeat call resets neither its count nor
            // its lock time.
            if (!mBackgroundAcquiredLockMap.containsKey(guid)) {
                final NoteLockManager.BackgroundAcquireInfo backgroundAcquireInfo = new NoteLockManager.BackgroundAcquireInfo();
                backgroundAcquireInfo.mIsBusiness = isBusiness;
                backgroundAcquireInfo.mIsLinked = isLinked;
                backgroundAcquireInfo.mAcquireLockCount = lockCount;
                backgroundAcquireInfo.mLockTime = System.currentTimeMillis();
                backgroundAcquireInfo.mNotebookGuid = linkedNBGuid;
                backgroundAcquireInfo.mNotebookRestrictions = notebookRestrictions;
                mBackgroundAcquiredLockMap.put(guid, backgroundAcquireInfo);
            }
            // The task is started only when it is neither queued nor running, because a running
            // task reschedules itself while entries remain.
            if (mBackgroundAcquiredLockMap.size() > 0 &&
                    mBackgroundAcquireExecutor.getQueue().size() == 0 &&
                    mBackgroundAcquireExecutor.getActiveCount() == 0) {
                // The parameter is read as a past timestamp. Zero, or more than 40 s ago, runs the
                // task at once; otherwise the task waits out the rest of the 50 s interval.
                // Example: 30 s ago gives 50000 - 30000 = 20000 ms.
                long timeDiff = System.currentTimeMillis()-notelockExpiryTime;
                if(notelockExpiryTime == 0 || timeDiff>40000) {
                    LOGGER.debug("lock:initiate:bk submit + ");
                    mBackgroundAcquireExecutor.submit(mBackgroundNotelockAcquireRunnable);
                }
                else{
                    long delay = NOTE_LOCK_CHECK_INTERVAL - timeDiff;
                    if(delay<0){
                        delay = 1;
                    }
                    LOGGER.debug("lock:initiate:bk schedule:"+delay + "elapsed = "+timeDiff);
                    mBackgroundAcquireExecutor.schedule(mBackgroundNotelockAcquireRunnable,delay, TimeUnit.MILLISECONDS);
                }
            } else {
                LOGGER.debug("lock:initiate:bk thread is active/scheduled");
            }
        }

        /**
         * Each run handles only the first entry with a non-null value in the map's iteration
         * order, then reschedules itself. A business or linked note is uploaded and released in
         * one step. A personal note is renewed by acquiring again until its count runs out, then
         * released.
         */
        public final Runnable mBackgroundNotelockAcquireRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String guid = null;
                    boolean isBusiness=false, isLinked=false, sendUpdate=false ;
                    String linkedNBGuid = null;
                    NotebookRestrictions notebookRestrictions = null;
                    int acquireLockCount = 0;
                    long lockTime = 0;
                    for (HashMap.Entry<String, NoteLockManager.BackgroundAcquireInfo> entry : mBackgroundAcquiredLockMap.entrySet()) {
                        if (entry.getValue() != null) {
                            guid = entry.getKey();
                            isLinked = entry.getValue().mIsLinked;
                            isBusiness = entry.getValue().mIsBusiness;
                            acquireLockCount = entry.getValue().mAcquireLockCount;
                            linkedNBGuid = entry.getValue().mNotebookGuid;
                            notebookRestrictions = entry.getValue().mNotebookRestrictions;
                            lockTime = entry.getValue().mLockTime;
                            // For business and linked notes, the single upload-and-release in
                            // updateServerNote also removes the managed entry, ending management
                            // of that note.
                            if(isLinked || isBusiness) {
                                sendUpdate = true;
                            }
                            break;
                        }
                    }
                    if (guid != null) {
                        if (sendUpdate) {
                            LOGGER.debug("lock:issue note update for: " + guid);
                            //sends an update and releases
                            updateServerNote(guid, isLinked, isBusiness, true, linkedNBGuid, notebookRestrictions);
                        } else {
                            boolean shouldUnmanLock = true;
                            // A personal lock held past NOTE_LOCK_EXPIRY_TIME is logged. Beyond
                            // twice that, it is dropped from both collections with no server
                            // release and no count change.
                            long elapsed = (System.currentTimeMillis() - lockTime);
                            if (elapsed > NOTE_LOCK_EXPIRY_TIME) {
                                LOGGER.error("lock: this should not happen, time has expired for lock holding for" + guid);
                                if(elapsed> (2* NOTE_LOCK_EXPIRY_TIME)){
                                    synchronized (NoteLockManager.NoteLockManagerImpl.this) {
                                        try {
                                            mBackgroundAcquiredLockMap.remove(guid);
                                            mNoteLockList.remove(guid);
                                        }
                                        finally{
                                            shouldUnmanLock = false;
                                        }
                                    }
                                }
                            }
                            if (shouldUnmanLock) {
                                if (acquireLockCount > 0) {
                                    // Decrements both the local copy and the stored count.
                                    // Example: stored 2 becomes 1 and the lock is renewed; on the
                                    // next run 1 becomes 0 and the lock is released.
                                    acquireLockCount--;
                                    if (acquireLockCount == 0) {
                                        synchronized (NoteLockManager.NoteLockManagerImpl.this) {
                                            mBackgroundAcquiredLockMap.get(guid).mAcquireLockCount = 0;
                                        }
                                    } else {
                                        synchronized (NoteLockManager.NoteLockManagerImpl.this) {
                                            mBackgroundAcquiredLockMap.get(guid).mAcquireLockCount--;
                                        }
                                        LOGGER.debug("lock:" + guid + "decrementing rel-lock count, new =" + acquireLockCount);
                                    }
                                    if (acquireLockCount == 0) {
                                        //now perform a release of lock
                                        releaseLock(guid, isLinked, isBusiness, new INoteLockCallback() {
                                            @Override
                                            public void result(NoteLockResult noteLockResult) {
                                                if (noteLockResult != null) {
                                                    LOGGER.debug("lock:bk lock release:" + noteLockResult.getException());
                                                } else {
                                                    LOGGER.debug("lock:bk lock release complete");
                                                }
                                            }
                                        });
                                        synchronized (NoteLockManager.NoteLockManagerImpl.this) {
                                            mBackgroundAcquiredLockMap.remove(guid);
                                            mNoteLockList.remove(guid);
                                        }
                                        LOGGER.debug("lock:" + guid + "unmanaged and releaseLock called");
                                    } else {
                                        //send lock renew
                                        acquireLock(guid, isLinked, isBusiness, new INoteLockCallback() {
                                            @Override
                                            public void result(NoteLockResult noteLockResult) {
                                                LOGGER.debug("lock:bk lock renew:"+noteLockResult.getNoteLockStatus());
                                            }
                                        });
                                        LOGGER.debug("lock:" + guid + "rel-lock count =" + acquireLockCount + " ");
                                    }
                                }
                            }
                        }
                        // The reschedule check runs under the monitor, so it sees removals made by
                        // this run and by other threads.
                        synchronized (NoteLockManager.NoteLockManagerImpl.this) {
                            if (mBackgroundAcquiredLockMap.size() > 0) {
                                LOGGER.debug("lock:bk thread schedule next...");
                                mBackgroundAcquireExecutor.schedule(mBackgroundNotelockAcquireRunnable,NOTE_LOCK_CHECK_INTERVAL, TimeUnit.MILLISECONDS);
                            } else {
                                LOGGER.debug("lock:no next bkthread, work done");
                            }
                        }
                    }
                }
                catch(Throwable t){
                    LOGGER.error(t);
                }
            }
        };

        public final synchronized void removeNotelockedEntry(String guid) {
            // Only the held-lock set changes; a managed entry for the same guid stays in
            // mBackgroundAcquiredLockMap.
            mNoteLockList.remove(guid);
        }

        /**
         * Refreshes the sharing info of the note in the background.
         */
        public final synchronized void syncUserInfo(final String guid, final boolean isLinked, final boolean isBusiness) {
            mSyncUserInfoExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Failures are only logged. Callers of syncUserInfo do not wait for this
                        // task to finish.
                        mAccount.share().updateSharingInfo(guid, isLinked, isBusiness);
                    } catch (Throwable t) {
                        LOGGER.error(t);
                    }
                }
            });
        }

        @Override
        public synchronized int unmanageNoteLock(final String guid) {
            // Removes only the background entry. The guid stays in mNoteLockList, and no server
            // release is sent.
            final BackgroundAcquireInfo backgroundAcquireInfo = mBackgroundAcquiredLockMap.remove(guid);
            int acquireLockCount = backgroundAcquireInfo != null ? backgroundAcquireInfo.mAcquireLockCount : 1;
            return acquireLockCount;
        }

        @Override
        public synchronized NoteLockResult getNotelockStatus(final String guid,final boolean isLinked,final boolean isBusiness) {
            // Runs on the caller's thread while holding the instance monitor, so other
            // synchronized calls wait through the network round trip.
            return invokeInternal(Operation.GET_LOCK_STATUS_SYNC, guid, isLinked, isBusiness, null);
        }

        /**
         * Release lock
         */
        @Override
        public synchronized void releaseLock(final String guid,final boolean isLinked,final boolean isBusiness, final INoteLockCallback callback) {
            // On success, the worker removes the guid from mNoteLockList. Requests still pending
            // are discarded by invoke.
            invoke(Operation.RELEASE_LOCK, guid, isLinked, isBusiness, callback);
        }

        /**
         * Downloads the note and updates the local copy if the server usn differs.
         */
        @Override
        public synchronized void updateLocalNote(final String guid, final boolean isLinked, final String linkedNBGuid, final NotebookRestrictions notebookRestrictions, final boolean isBusiness, final INoteLockCallback callback) {
            LOGGER.debug("lock:updateLocalNote, callback = "+callback);
            mUpdateLocalNoteExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    NoteStore.Client client = null;
                    NoteStoreSyncConnection connection = null;
                    boolean noteRefresh = false;
                    LOGGER.debug("lock:updateLocalNote, submitted Runnable entered");

                    try {
                        // Uses the read session. The client taken from its connection is not used
                        // for the download; it is only closed in the finally block.
                        BaseSession session = PermissionsHelper.getReadSession(guid, mAccount);
                        connection = session.getSyncConnection();
                        client = connection.getClient();
                        Note note = NoteSyncManager.getInstance().downloadNote(mAccount, guid);
                        int currentUSN = mAccount.notes().getCurrentUsn(guid, isLinked);
                        // An equal usn means nothing is written locally, and the callback reports
                        // noteRefresh as false.
                        if (note.getUpdateSequenceNum() == currentUSN) {
                            LOGGER.debug("lock:updateNote no refresh, server usn is same:" + currentUSN);
                        } else {
                            LOGGER.debug("lock:updateNote refresh, server usn =" + note.getUpdateSequenceNum() + " currentUsn = " + currentUSN);
                            List<String> missingTags = new ArrayList<>();
                            boolean tagsNeedSync = false;
                            try {
                                // The tag check runs before the local write, so it compares the
                                // server tags with the tags still stored locally. A failure here
                                // only skips the tag download.
                                tagsNeedSync = isTagSyncRequired(note, guid, isLinked, missingTags);
                            } catch (Throwable t) {
                                LOGGER.error("lock:tag check", t);
                            }
                            NoteSyncManager.getInstance().updateLocalNote(mAccount, guid, note, isLinked, isBusiness, session, connection, linkedNBGuid, notebookRestrictions, true, null);
                            noteRefresh = true;
                            if (tagsNeedSync) {
                                // Missing tags are fetched after the note is written, using the
                                // same session and connection.
                                downloadTags(missingTags, session, connection, isBusiness, isLinked, linkedNBGuid);
                            }
                        }
                        // Callback errors are logged here, so they are not reported again as an
                        // update failure.
                        try {
                            if (callback != null) {
                                LOGGER.debug("lock:calling into callback for UPDATE_NOTE");
                                callback.result(NoteLockResult.forNoteUpdate(noteRefresh));
                            }
                        } catch (Throwable t) {
                            LOGGER.error(t);
                        }

                    } catch (Throwable e) {
                        LOGGER.error("lock: updateNote :fail", e);
                        onOperationError(Operation.UPDATE_NOTE, OperationResult.ERROR, e, callback);
                    } finally {
                        // The client is closed if one was obtained; otherwise the bare connection
                        // is closed.
                        if (client != null) {
                            try {
                                EDAMUtil.closeClient(client);
                            } catch (Throwable t) {
                                LOGGER.error(t);
                            }
                        } else if (connection != null) {
                            try {
                                connection.close();
                            } catch (Throwable t) {
                                LOGGER.error(t);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Sends the local note to the server, merging on usn mismatch, and optionally releases the note lock.
         */
        @Override
        public synchronized void updateServerNote(final String guid,
                                                  final boolean isLinked,
                                                  final boolean isBusiness,
                                                  final boolean sendNotelockRelease,
                                                  final String linkedNoteBookGuid,
                                                  final NotebookRestrictions notebookRestrictions) {
            mUpdateServerNoteExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    boolean mergeNote = false;
                    NoteStore.Client client = null;
                    BaseSession editSession = null;
                    NoteStoreSyncConnection syncConnection = null;
                    try {
                        // A null session becomes an IllegalStateException, which skips the upload
                        // and the server release. The local cleanup in finally still runs when a
                        // release was requested.
                        editSession = getUpdateSession(guid);
                        if (editSession == null) {
                            throw new IllegalStateException("no access");
                        }
                        syncConnection = editSession.getSyncConnection();
                        int retries = 0;
                        // On a usn mismatch, the server's note is written locally and the upload
                        // is retried, with at most five uploads; a sixth pass only logs and stops.
                        // Example: two mismatches followed by success use three uploads.
                        do {
                            mergeNote = false;
                            retries++;
                            try {
                                if (retries <= 5) {
                                    NoteSyncManager.getInstance().updateServerNote(mAccount, guid, isLinked, isBusiness, true);
                                    mergeNote = false;
                                } else {
                                    LOGGER.error("lock:issue with merging, max tries exceeded");
                                }
                            } catch (NoteSyncManager.NoteUsnMismatchException e) {
                                LOGGER.error("lock:usn mismatch with server, client usn = "
                                        + e.mClientNote.getUpdateSequenceNum()
                                        + " server usn = "
                                        + e.mServerNote.getUpdateSequenceNum());
                                // If writing the server note fails, mergeNote stays false and the
                                // loop ends without another upload. A failing tag download after
                                // the write still allows the retry.
                                try {
                                    List<String> missingTags = new ArrayList<>();
                                    boolean tagsNeedSync = false;
                                    try {
                                        tagsNeedSync = isTagSyncRequired(e.mServerNote, guid, isLinked, missingTags);
                                    } catch (Throwable t) {
                                        LOGGER.error("lock:tag check", t);
                                    }
                                    NoteSyncManager.getInstance().updateLocalNote(mAccount, guid, e.mServerNote, isLinked, isBusiness, editSession, syncConnection, linkedNoteBookGuid, notebookRestrictions, false, null);
                                    // local note now holds the server version, retry the upload
                                    mergeNote = true;
                                    if (tagsNeedSync) {
                                        downloadTags(missingTags, editSession, syncConnection, isBusiness, isLinked, linkedNoteBookGuid);
                                    }
                                } catch (Throwable t) {
                                    LOGGER.error("lock:issue with merging", t);
                                }
                            } catch (Throwable t) {
                                LOGGER.error("lock:", t);
                                mergeNote = false;
                            }
                        } while (mergeNote);
                        // The release uses the edit session's token and a client from the same
                        // connection.
                        if (sendNotelockRelease) {
                            client = syncConnection.getClient();
                            NoteLockStatus lockStatus = client.releaseNoteLock(editSession.getAuthenticationToken(), guid);
                            if (lockStatus.isSetLockHolderUserId()) {
                                LOGGER.debug("lock:bk lock release, note locked by" + lockStatus.getLockHolderUserId());
                            } else {
                                LOGGER.debug("lock:bk lock released, lock free");
                            }
                        }
                    } catch (Throwable t) {
                        LOGGER.error("lock:", t);
                    } finally {
                        // Local cleanup runs whether or not the upload or release succeeded, so
                        // the note is no longer recorded as locked or managed.
                        if (sendNotelockRelease) {
                            synchronized (NoteLockManager.NoteLockManagerImpl.this) {
                                try {
                                    mNoteLockList.remove(guid);
                                    mBackgroundAcquiredLockMap.remove(guid);
                                } catch (Throwable t) {
                                    LOGGER.error(t);
                                }
                            }
                            // The client is closed if one was obtained for the release; otherwise
                            // the sync connection is closed.
                            if (client != null) {
                                try {
                                    EDAMUtil.closeClient(client);
                                } catch (Throwable t) {
                                    LOGGER.error(t);
                                }
                            } else if (syncConnection != null) {
                                try {
                                    syncConnection.close();
                                } catch (Throwable t) {
                                    LOGGER.error(t);
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
