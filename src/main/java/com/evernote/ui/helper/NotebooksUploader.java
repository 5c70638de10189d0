/*
 * Tracks requests to wait for a notebook to reach the server, and runs at most one personal and
 * one linked upload thread at a time. A request is checked at once, stored as waiting, and either
 * starts an upload thread or joins the running one of its kind. Each finished thread, and a timer
 * set for the nearest expiry, walks the waiting list under the uploader's lock. That walk closes
 * requests that have been uploaded or have timed out, and reports them to their client. Requests
 * that joined a running thread get a fresh upload once it ends.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.util.NotebookManager;

import java.util.ArrayList;
import java.util.List;

// this class runs threads for uploading personal and linked notebooks
public class NotebooksUploader {

    public static final Logger LOGGER = Logger.getLogger(NotebooksUploader.class);
    public static final boolean DEBUG = false;

    // state of UploadRequest
    public enum RequestState {
        STATE_NONE, // set by the constructor
        STATE_ON_WAIT, // putNotebookUploadRequest was called
        STATE_DONE, // the notebook was uploaded
        STATE_FAILED, // putNotebookUploadRequest failed by some throwable
        STATE_EXPIRED, // request was expired by a timeout
    }

    /**
     * Holds only requests in STATE_ON_WAIT; closeRequestWithState takes them out, and every read
     * or change happens inside a synchronized method.
     */
    public List<UploadRequest> mRequests = new ArrayList<>();
    /**
     * One slot per kind: a non-null value means an upload of that kind is running, so new requests
     * of that kind are queued on it instead of starting another thread.
     */
    public UploadThread mPersonalNBThread, mLinkedNBThread;

    /**
     * When true, the handler drops timer messages, so no further periodic checks run.
     */
    public boolean mbIsExited = false;

    public interface NotebooksUploaderClient {
        void onUploadRequestClosed(UploadRequest uploadRequest);
    }

    // simple class consisting of all required parameters of Thread
    public class UploadThread extends Thread {
        public AppAccountInfo mAccountInfo;
        public EvernoteSession mEvernoteSession;
        public BaseSession mSession;
        public String mGuid;
        public boolean mIsLinked;
        // requests that arrived while this thread was already running
        public List<UploadRequest> mLateRequests = new ArrayList<>();

        /**
         * Captures everything run() needs, so the thread never touches the request that created
         * it.
         */
        public UploadThread(final AppAccountInfo accountInfo, final EvernoteSession session,
                final BaseSession baseSession, String guid, boolean isLinked) {
            mAccountInfo = accountInfo;
            mEvernoteSession = session;
            mSession = baseSession;
            mGuid = guid;
            mIsLinked = isLinked;
        }

        @Override
        public void run() {
            // Failures are only logged, so a failed upload shows up later as an expired request
            // rather than a failed one.
            try {
                if (mIsLinked) {
                    SyncService.uploadLinkedNotebooks(mAccountInfo.getAccount(), true, true,
                            mEvernoteSession, mSession.getSyncConnection());
                } else {
                    SyncService
                            .uploadNotebooks(mAccountInfo.getAccount(), true, mEvernoteSession
                                    , mSession.getSyncConnection());
                }
            } catch (Exception e) {

                LOGGER.debug("UploadThread: exception:", e);
            }

            // Reached after the upload returns or throws, which frees this kind's slot and
            // re-checks the waiting requests.
            onThreadFinished(this);
        }
    }

    // simple class consisting of required parameters of the request
    public class UploadRequest {
        public NotebooksUploaderClient mClient;
        public Object mErrorReason;

        public RequestState mRequestState = RequestState.STATE_NONE;
        public AppAccount mAccount;
        public String mNotebookGuid;
        public long mMsExpirationTime;
        public boolean mIsBusiness;
        public boolean mIsLinked;
        public String mNotebookTitle;
        public int mPermissions;

        /**
         * The deadline is fixed here from uptime, so a request re-queued by onThreadFinished keeps
         * its original deadline rather than getting a new one.
         */
        public UploadRequest(final AppAccount account, final String notebookGuid,
                                final boolean isLinked, final boolean isBusiness,
                                final String notebookTitle, final int permissions,
                                final long msMaxIntervalForWaiting, final NotebooksUploaderClient callback) {
            mAccount = account;
            mNotebookGuid = notebookGuid;
            mIsLinked = isLinked;
            mIsBusiness = isBusiness;
            mNotebookTitle = notebookTitle;
            mPermissions = permissions;
            mMsExpirationTime = SystemClock.uptimeMillis() + msMaxIntervalForWaiting;
            mClient = callback;
        }

        public void setErrorReason(Object errorReason) {
            mErrorReason = errorReason;
        }

        public Object getErrorReason() {
            return mErrorReason;
        }

        public void setState(final RequestState state) {
            mRequestState = state;
        }

        public RequestState getState() {
            return mRequestState;
        }

        public String getGuid() {
            return mNotebookGuid;
        }

        /**
         * Linked notebooks sync through their own session, looked up by the notebook guid;
         * personal notebooks use the account session.
         */
        public BaseSession getSession(final AppAccountInfo accountInfo, final EvernoteSession evernoteSession) throws Exception {
            if (mIsLinked) {
                return evernoteSession.getLinkedNotebookSession(mNotebookGuid);
            } else {
                return evernoteSession;
            }
        }

        public boolean checkIfExpired(long nowUpTime) {
            // A deadline of zero or below never expires. The 100 ms tolerance counts a request as
            // expired when the timer fires a little early: deadline 5000, now 4950 gives 5050 >
            // 5000, so it expires.
            return mMsExpirationTime > 0
                    && (nowUpTime + MS_TOLERANCE_DELTA > mMsExpirationTime);
        }

        public boolean checkIfUploaded() throws Exception {
            // USN 0 means the notebook exists locally but has not been uploaded yet.
            int usn = mAccount.notebooks().getUsn(mNotebookGuid, mIsLinked);
            if (usn < 0) { // if this guid is absent in db, check if it was replaced by a new guid
                String newGuid = NotebookManager.getInstance().getUpdatedGuid(mAccount, mNotebookGuid);
                if (newGuid != null && !newGuid.equals(mNotebookGuid)) {
                    return true; // got replaced with a new guid
                } else { // try prevent a possible forever loop, should not occur
                    LOGGER.error("checkIfUploaded(): usn < 0 and newGuid not found");
                    throw new Exception("checkIfUploaded(): usn < 0 and newGuid not found");
                }
            } else {
                // Negative values were handled above, so only a positive USN counts as uploaded.
                return (usn > 0);
            }
        }

        /**
         * Returns true only when the request was closed by this call, which also removes it from
         * mRequests; requests in other states are left alone.
         */
        public boolean closeRequestIfCompleted(final long nowUpTime) {
            if (mRequestState == RequestState.STATE_ON_WAIT) { // check if uploaded and if expired (and close if true)
                try {
                    if (checkIfUploaded()) {
                        mRequestState = RequestState.STATE_DONE;
                        closeRequestWithState(this, mRequestState, null);
                        return true;
                    } else {
                        if (checkIfExpired(nowUpTime)) {
                            mRequestState = RequestState.STATE_EXPIRED;
                            closeRequestWithState(this, mRequestState, null);
                            return true;
                        }
                    }
                } catch (Throwable e) {
                    // A thrown check, including the missing-guid exception, closes the request as
                    // expired and passes the throwable on as the error reason.
                    closeRequestWithState(this, RequestState.STATE_EXPIRED, e);
                    return true;
                }
            }
            return false;
        }
    }


    public static final int MESSAGE_DO_ONTIMER = 1;
    /**
     * Has only the timer message, which hands the check to a new thread instead of doing database
     * reads on the handler's thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (mbIsExited) {
                return;
            }

            switch (message.what) {
                case MESSAGE_DO_ONTIMER: // refresh all
                    checkRequestsAndRefreshTimerAsynch();
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    };

    public NotebooksUploader() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the shared uploader is built
     * lazily, exactly once.
     */
    public static class InternalSingleton {
        public final static NotebooksUploader sSingleton = new NotebooksUploader();
    }

    public static NotebooksUploader getInstance() {
        return InternalSingleton.sSingleton;
    }

    public void checkRequestsAndRefreshTimerAsynch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkRequestsAndRefreshTimerSynch();
            }
        }).start();
    }

    /**
     * Lets checkIfExpired treat deadlines within this many milliseconds of now as already passed.
     */
    public static final long MS_TOLERANCE_DELTA = 100;

    // go through all requests to find what's completed or expired and schedule the next check
    public synchronized void checkRequestsAndRefreshTimerSynch() {
        long nowUpTime = SystemClock.uptimeMillis();
        // Zero marks that no waiting request has a deadline yet.
        long expirationMinValue = 0;

        for (int i = mRequests.size() - 1; i >= 0; --i) { // backwards, since completed requests are removed
            final UploadRequest r = mRequests.get(i);
            if (!r.closeRequestIfCompleted(nowUpTime)) { // non-finished waiting
                if (r.mMsExpirationTime > 0) {
                    if (expirationMinValue == 0 || expirationMinValue > r.mMsExpirationTime) {
                        expirationMinValue = r.mMsExpirationTime;
                    }
                }
            }
        }

        // No timer is set when no waiting request has a deadline still ahead. Removing the pending
        // message first keeps a single timer for the nearest deadline, e.g. deadlines 8000 and
        // 6000 at now 5000 schedule one check after 1000 ms.
        if (expirationMinValue > nowUpTime) { // always should be in future time
            mHandler.removeMessages(MESSAGE_DO_ONTIMER);
            mHandler.sendEmptyMessageDelayed(MESSAGE_DO_ONTIMER, expirationMinValue - nowUpTime);
        }
    }

    public synchronized void closeRequestWithState(final UploadRequest uploadRequest,
                                                      final RequestState requestState, final Object reason) {
        // Does nothing to the list if the request was never added, as for requests rejected in
        // putNotebookUploadRequest.
        mRequests.remove(uploadRequest);

        uploadRequest.setState(requestState);
        uploadRequest.setErrorReason(reason);
        // The callback runs on the caller's thread while the uploader's lock is held.
        if (uploadRequest.mClient != null) {
            uploadRequest.mClient.onUploadRequestClosed(uploadRequest);
        }
    }

    /**
     * Any thread other than the personal one clears the linked slot.
     */
    public synchronized void onThreadFinished(UploadThread thread) {
        if (thread == mPersonalNBThread) {
            mPersonalNBThread = null;
        } else {
            mLinkedNBThread = null;
        }

        // Runs before the re-queue loop, so late requests whose notebook this thread already
        // uploaded close as done and are skipped below.
        checkRequestsAndRefreshTimerSynch();

        // requests that arrived during the run and are still waiting get a new upload
        for (UploadRequest r : thread.mLateRequests) {
            // Only requests still waiting are re-queued; remove returns false for those already
            // closed.
            if (mRequests.remove(r)) {
                // The reset is needed because putNotebookUploadRequest rejects any request not in
                // STATE_NONE.
                r.setState(RequestState.STATE_NONE);
                putNotebookUploadRequest(r);
            }
        }
    }

    public synchronized void putNotebookUploadRequest(final UploadRequest uploadRequest) {
        // A closed or waiting request cannot be put again; it is closed as failed, which also
        // drops it from the waiting list.
        if (uploadRequest.mRequestState != RequestState.STATE_NONE) { // don't allow to reuse
            closeRequestWithState(uploadRequest, RequestState.STATE_FAILED, "putNotebookUploadRequest():  request.mRequestState != RequestState.STATE_NONE");
            return;
        }

        try {
            // A false result also covers USN 0, so only notebooks not yet uploaded go on to start
            // or join an upload.
            if (uploadRequest.checkIfUploaded()) { // already uploaded or guid replaced
                closeRequestWithState(uploadRequest, RequestState.STATE_DONE, null);
                return;
            }

            // connect account to session
            final AppAccountInfo accountInfo = uploadRequest.mAccount.info();
            // Sessions are resolved before the thread check, so a session error fails the request
            // without starting a thread.
            final EvernoteSession evernoteSession = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), accountInfo);
            final BaseSession baseSession = uploadRequest.getSession(accountInfo, evernoteSession);

            // start new thread if this type is missing
            UploadThread newThread = uploadRequest.mIsLinked ? mLinkedNBThread : mPersonalNBThread;
            // The first request of a kind starts a thread with its own sessions; later ones wait
            // on that thread and are retried after it ends.
            if (newThread == null) {
                newThread = new UploadThread(accountInfo, evernoteSession
                        , baseSession, uploadRequest.mNotebookGuid, uploadRequest.mIsLinked);

                if (uploadRequest.mIsLinked) {
                    mLinkedNBThread = newThread;
                } else {
                    mPersonalNBThread = newThread;
                }

                newThread.start();
            } else {
                // A running upload may already be past this notebook, so the request is re-put
                // when that thread finishes.
                newThread.mLateRequests.add(uploadRequest);
            }

            // Marked waiting only after the thread or queue holds it, so a later check sees a
            // complete request.
            uploadRequest.setState(RequestState.STATE_ON_WAIT);
            mRequests.add(uploadRequest);
            // Checks the new request at once and moves the timer earlier if this deadline is the
            // nearest.
            checkRequestsAndRefreshTimerSynch();
        } catch (Exception e) {
            // Only Exception is caught here; the request closes as failed with the exception as
            // its reason.
            closeRequestWithState(uploadRequest, RequestState.STATE_FAILED, e);
        }
    }

    // use this function to request upload
    public void requestNotebookUpload(final AppAccount account, final String notebookGuid,
                                                                 final boolean isLinked, final boolean isBusiness, final String notebookTitle,
                                                                 final int permissions, final long msMaxIntervalForWaiting, final NotebooksUploaderClient callback) {
        // The request object itself is built on this new thread, so its deadline counts from when
        // the thread runs.
        new Thread(new Runnable() { // put the request in another thread because it may be heavy
            @Override
            public void run() {
                putNotebookUploadRequest(new UploadRequest(account, notebookGuid, isLinked, isBusiness, notebookTitle
                        , permissions, msMaxIntervalForWaiting, callback));
            }
        }).start();
    }


    public Context
    mContext = Evernote.getEvernoteApplicationContext();
}
