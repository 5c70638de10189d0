/*
 * Runs file, bitmap and stream downloads on a priority thread pool and routes each one to the
 * connection manager for its protocol. Every request becomes a DownloadRunnable that is listed in
 * mDownloads by uri. The same lock guards enqueue merging, a runnable starting, and stopDownload,
 * so a download is either aborted before it starts or marked as running. Each finished runnable
 * removes its own map entry and reports one event to every callback that joined it. The
 * constructor registers the HTTP manager before init, so the HTTP fallback and the executor exist
 * before the first request.
 */
package com.evernote.client.downloadmanager;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.provider.FileHelper;
import com.evernote.thrift.TBase;
import com.evernote.thrift.transport.TTransportException;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs downloads on a pool of nThreads threads (0: one thread that exits when idle), queued by
 * priority. A request for a uri that is still queued with the same type and target joins it: its
 * callback is told with the others. Callbacks get DOWNLOAD_COMPLETE with the byte count and
 * {mime} (file downloads) or {bitmap}; a failure gets DOWNLOAD_NETWORK_ERROR,
 * DOWNLOAD_SERVER_ERROR or DOWNLOAD_ERROR, and a stopped download DOWNLOAD_ABORTED. Input-stream
 * downloads are reported by the connection manager itself.
 */
public class DownloadManagerImpl extends DownloadManager {

    public static final Logger LOGGER = Logger.getLogger(DownloadManagerImpl.class);

    /**
     * How long an idle thread waits before it exits; with nThreads above 0 this applies to core
     * threads too.
     */
    public static final long IDLE_THREAD_TIMEOUT_SECONDS = 20;

    public final AppAccount mAccount;
    public final String mName;
    /**
     * Holds one manager per protocol, guarded by itself.
     */
    public final HashMap<Integer, IConnectionManager> mConnectionManagers = new HashMap<>();
    /** Queued and running downloads by uri; guarded by itself. */
    public final HashMap<Uri, DownloadRunnable> mDownloads = new HashMap<>();
    /**
     * Volatile because stopDownload reads it without the lock on this, while init replaces it
     * under that lock.
     */
    public volatile PriorityThreadPoolExecutor mExecutor;

    /**
     * Running totals, changed only by the synchronized addStats and resetStats.
     */
    public long mStatsTimeMs;
    public long mStatsBytes;

    /**
     * @param account account whose sessions fetch resources; null for downloads of outside urls
     * @param nThreads number of download threads
     * @param name prefix of the download thread names
     */
    public DownloadManagerImpl(AppAccount account, int nThreads, String name) {
        mAccount = account;
        mName = name;
        addConnectionManager(new HttpConnectionManager(this));
        init(nThreads);
    }

    @Override
    public void addConnectionManager(IConnectionManager connectionManager) {
        synchronized (mConnectionManagers) {
            // A second manager for the same protocol replaces the first, including the default
            // HTTP one.
            mConnectionManagers.put(connectionManager.getProtocol(), connectionManager);
        }
    }

    /**
     * An unknown protocol, PROTOCOL_UNDEFINED included, goes over HTTP.
     */
    public IConnectionManager getConnectionManager(int protocol) {
        synchronized (mConnectionManagers) {
            IConnectionManager connectionManager = mConnectionManagers.get(protocol);
            // For example, a protocol with no manager gets the HTTP manager registered in the
            // constructor.
            return connectionManager != null ? connectionManager : mConnectionManagers.get(PROTOCOL_HTTP);
        }
    }

    @Override
    public synchronized void addStats(long timeMs, long bytes) {
        mStatsTimeMs += timeMs;
        mStatsBytes += bytes;
    }

    @Override
    public synchronized void resetStats() {
        mStatsTimeMs = 0;
        mStatsBytes = 0;
    }

    /**
     * Fetches the note's content and then, synchronously, its resources that are not cached yet.
     */
    @Override
    public void downloadNote(String noteGuid, String notebookGuid, boolean isLinked) throws Exception {
        // Needs an account; a manager built with a null account throws NullPointerException here.
        FileHelper fileHelper = mAccount.getFileHelper();
        boolean downloaded = isLinked ? fileHelper.downloadLinkedNote(noteGuid) : fileHelper.downloadNote(noteGuid, false);
        if (!downloaded) {
            throw new IOException("Failed to download note, guid: " + noteGuid + ", notebook: " + notebookGuid + ", linked: " + isLinked);
        }
        // Resources are fetched only through FileHelperImpl; any other FileHelper gets the note
        // content alone.
        if (fileHelper instanceof FileHelper.FileHelperImpl) {
            if (isLinked) {
                ((FileHelper.FileHelperImpl) fileHelper).downloadLinkedNoteResources(noteGuid, null);
            } else {
                ((FileHelper.FileHelperImpl) fileHelper).downloadNoteResources(noteGuid, null, true);
            }
        }
    }

    /**
     * Replaces the thread pool; downloads already queued on the old pool still run.
     */
    @Override
    public synchronized void init(int nThreads) {
        // The old pool keeps its threads until its queue drains. A runnable left in it that is
        // stopped later is not taken out of that queue, but it returns at once because its aborted
        // flag is set.
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
        // Names threads mName-1, mName-2 and so on. The counter belongs to this factory, so each
        // init starts again at 1.
        ThreadFactory threadFactory = new ThreadFactory() {
            private int mCount = 0;

            @Override
            public synchronized Thread newThread(Runnable runnable) {
                return new Thread(runnable, mName + "-" + (++mCount));
            }
        };
        // Because the queue is unbounded, the pool never grows past its core size, except that
        // with nThreads 0 it starts a single thread. For example, nThreads 3 gives three threads,
        // and nThreads 0 gives one.
        mExecutor = new PriorityThreadPoolExecutor(nThreads, Math.max(1, nThreads), IDLE_THREAD_TIMEOUT_SECONDS,
                TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(11, new PriorityTask.PriorityTaskComparator()),
                threadFactory);
        // With nThreads 0 the lone thread is not a core thread, so it times out anyway.
        mExecutor.allowCoreThreadTimeOut(nThreads > 0);
    }

    @Override
    public void startAsyncBitmapDownload(Uri downloadUri, BitmapFactory.Options opts, Rect rect,
            IDownloadNotification callback, Object objectState, HashMap<String, Object> extras) throws Exception {
        // The caller's map is left unchanged; the bitmap keys go into a copy.
        HashMap<String, Object> bitmapExtras = extras == null ? new HashMap<String, Object>() : new HashMap<>(extras);
        bitmapExtras.put(Extras.BITMAP_OPTIONS, opts);
        bitmapExtras.put(Extras.BITMAP_RECT, rect);
        // The null target means this only joins other queued bitmap requests for the uri.
        enqueue(DownloadInformation.Type.BITMAP, downloadUri, null, callback, objectState, DOWNLOAD_PRIORITY_NORMAL,
                PROTOCOL_HTTP, bitmapExtras);
    }

    @Override
    public void startAsyncDownload(Uri downloadUri, String targetPath, IDownloadNotification callback,
            Object objectState, int priority, HashMap<String, Object> extras) throws Exception {
        enqueue(DownloadInformation.Type.RESOURCE, downloadUri, targetPath, callback, objectState, priority,
                PROTOCOL_HTTP, extras);
    }

    @Override
    public void startAsyncDownload(Uri downloadUri, String targetPath, IDownloadNotification callback,
            Object objectState, HashMap<String, Object> extras) throws Exception {
        startAsyncDownload(downloadUri, targetPath, callback, objectState, DOWNLOAD_PRIORITY_NORMAL, extras);
    }

    @Override
    public void startAsyncDownloadExternalUrl(Uri downloadUri, String targetPath, IDownloadNotification callback,
            Object objectState, HashMap<String, Object> extras) throws Exception {
        // The EXTERNAL_URL type keeps this apart from a RESOURCE request for the same uri and
        // target.
        enqueue(DownloadInformation.Type.EXTERNAL_URL, downloadUri, targetPath, callback, objectState,
                DOWNLOAD_PRIORITY_NORMAL, PROTOCOL_HTTP, extras);
    }

    @Override
    public void startAsyncDownloadInputStream(Uri downloadUri, IDownloadNotification callback, Object objectState,
            int protocol, HashMap<String, Object> extras) throws Exception {
        enqueue(DownloadInformation.Type.SOURCE, downloadUri, null, callback, objectState, DOWNLOAD_PRIORITY_NORMAL,
                protocol, extras);
    }

    /**
     * Downloads a resource on the calling thread; failures are thrown.
     * @return the number of bytes read
     */
    @Override
    public long startDownload(Uri downloadUri, String targetPath, int protocol, HashMap<String, Object> extras) throws Exception {
        // Goes straight to the connection manager, skipping the pool and mDownloads, so it is
        // never merged and stopDownload cannot find it.
        DownloadInformation info = new DownloadInformation(DownloadInformation.Type.RESOURCE, mAccount, protocol,
                downloadUri, targetPath, null, DOWNLOAD_PRIORITY_CRITICAL, null, extras);
        return getConnectionManager(protocol).download(info);
    }

    @Override
    public long startDownload(Uri downloadUri, String targetPath, HashMap<String, Object> extras) throws Exception {
        return startDownload(downloadUri, targetPath, PROTOCOL_HTTP, extras);
    }

    /**
     * Aborts every queued download and ends the pool and the connection managers. Later requests
     * are rejected.
     */
    @Override
    public void stop() {
        HashMap<Uri, DownloadRunnable> downloads;
        synchronized (mDownloads) {
            // Works on a copy because stopDownload takes the same lock and removes entries.
            downloads = new HashMap<>(mDownloads);
        }
        for (Uri uri : downloads.keySet()) {
            stopDownload(uri);
        }
        synchronized (this) {
            // Interrupts running threads. Holding this lock keeps init from swapping the executor
            // at the same moment.
            mExecutor.shutdownNow();
        }
        synchronized (mConnectionManagers) {
            for (IConnectionManager connectionManager : mConnectionManagers.values()) {
                connectionManager.stop();
            }
        }
    }

    /**
     * A queued download is dropped and its callbacks get DOWNLOAD_ABORTED at once; a running one is
     * asked to abort and reports DOWNLOAD_ABORTED when it ends.
     */
    @Override
    public void stopDownload(Uri downloadUri) {
        DownloadRunnable runnable;
        boolean queued;
        synchronized (mDownloads) {
            // Removing the entry first makes a repeated stop return early, and a later request for
            // the uri creates a fresh runnable.
            runnable = mDownloads.remove(downloadUri);
            if (runnable == null) {
                return;
            }
            runnable.mDownloadInfo.setDownloadAborted(true);
            // Read under the same lock as run's start check, so the runnable cannot begin between
            // the flag and this test.
            queued = !runnable.mDownloadInfo.isCurrentlyDownloading();
        }
        if (queued) {
            // Removal can miss a runnable a worker has already taken. That runnable then sees the
            // abort flag and returns silently, so the notice below is the only one.
            mExecutor.remove(runnable);
            notifyCallbacks(runnable.mDownloadInfo, DOWNLOAD_ABORTED, 0, null);
            runnable.mDownloadInfo.clear();
        } else {
            try {
                // The running runnable reports DOWNLOAD_ABORTED itself, because the flag is
                // already set.
                getConnectionManager(runnable.mDownloadInfo.mProtocol).abort(runnable.mDownloadInfo);
            } catch (Exception e) {
                LOGGER.debug("download of " + downloadUri + " runs on until it ends: " + e.getMessage());
            }
        }
    }

    /**
     * Adds a request, either by joining a waiting download or by creating and listing a new
     * runnable.
     */
    public void enqueue(DownloadInformation.Type type, Uri downloadUri, String targetPath, IDownloadNotification callback,
            Object objectState, int priority, int protocol, HashMap<String, Object> extras) {
        synchronized (mDownloads) {
            DownloadRunnable queued = mDownloads.get(downloadUri);
            // A request that differs in type or target, or arrives while the download runs, starts
            // a new download and takes over the map entry. The older runnable keeps running.
            if (queued != null && !queued.mDownloadInfo.isCurrentlyDownloading()
                    && queued.mDownloadInfo.mDownloadType == type
                    && TextUtils.equals(queued.mDownloadInfo.mTargetPath, targetPath)) {
                // The joining request inherits the waiting download's priority, protocol and
                // extras; its own are dropped.
                queued.mDownloadInfo.addCallback(callback, objectState);
                return;
            }
            DownloadRunnable runnable = new DownloadRunnable(new DownloadInformation(type, mAccount, protocol,
                    downloadUri, targetPath, callback, priority, objectState, extras));
            // the runnable waits for this lock before it starts, so it is listed in time
            mExecutor.execute(runnable);
            mDownloads.put(downloadUri, runnable);
        }
    }

    /**
     * Network failures (no connection, timeouts) are told apart from the server refusing the
     * request (an HTTP error status or a Thrift error struct).
     */
    public static int getErrorEvent(Throwable error) {
        // An IOException with the message "HTTP Response code: 404" counts as a server error; one
        // with "timeout" counts as a network error. A null message becomes "null", so it cannot
        // throw.
        if (error instanceof TBase
                || (error instanceof IOException && String.valueOf(error.getMessage()).startsWith("HTTP Response code"))) {
            return DOWNLOAD_SERVER_ERROR;
        }
        // Checked after the server test, so an HTTP-status IOException is never a network error.
        if (error instanceof IOException || error instanceof TTransportException) {
            return DOWNLOAD_NETWORK_ERROR;
        }
        // For example, a RuntimeException or an Error.
        return DOWNLOAD_ERROR;
    }

    /**
     * Each callback gets the state it was added with. A throwing callback does not stop the others.
     */
    public void notifyCallbacks(DownloadInformation info, int event, long length, Object[] data) {
        // The two arrays are parallel: states[i] belongs to callbacks[i].
        Object[] callbacks = info.getCallbackList();
        Object[] states = info.getCallbackStatesList();
        for (int i = 0; i < callbacks.length; i++) {
            // A request may be queued with a null callback, and such slots are skipped.
            if (callbacks[i] == null) {
                continue;
            }
            try {
                ((IDownloadNotification) callbacks[i]).notifyEvent(info.mDownloadUri, event, states[i], length, data);
            } catch (Exception e) {
                LOGGER.error("DownloadManager exception in notifying client, " + mName, e);
            }
        }
    }

    /**
     * One runnable serves every callback merged into its DownloadInformation.
     */
    public class DownloadRunnable implements Runnable {

        public final DownloadInformation mDownloadInfo;

        public DownloadRunnable(DownloadInformation downloadInfo) {
            mDownloadInfo = downloadInfo;
        }

        @Override
        public void run() {
            // Same lock as enqueue, so the runnable also waits until enqueue has listed it.
            synchronized (mDownloads) {
                if (mDownloadInfo.isDownloadAborted()) {
                    // stopDownload has already notified and cleared this download.
                    return;
                }
                mDownloadInfo.setCurrentlyDownloading(true);
            }
            int event = DOWNLOAD_COMPLETE;
            long length = 0;
            try {
                length = getConnectionManager(mDownloadInfo.mProtocol).download(mDownloadInfo);
            } catch (Throwable e) {
                LOGGER.error("download failed: " + mDownloadInfo, e);
                event = getErrorEvent(e);
            }
            synchronized (mDownloads) {
                mDownloadInfo.setCurrentlyDownloading(false);
                // Removes the entry only if it is still this runnable, since a newer request for
                // the uri may have replaced it.
                if (mDownloads.get(mDownloadInfo.mDownloadUri) == this) {
                    mDownloads.remove(mDownloadInfo.mDownloadUri);
                }
            }
            // a streamed download has told its callbacks already, while the stream was open
            if (event != DOWNLOAD_COMPLETE || mDownloadInfo.mDownloadType != DownloadInformation.Type.SOURCE) {
                // An abort during the run overrides the result, including a failure the abort
                // itself caused.
                if (mDownloadInfo.isDownloadAborted()) {
                    event = DOWNLOAD_ABORTED;
                }
                Object[] data = null;
                // A completed RESOURCE download sends {mime} and a BITMAP sends {bitmap}. Failures
                // send null data, and length stays 0 when download threw.
                if (event == DOWNLOAD_COMPLETE) {
                    data = mDownloadInfo.mDownloadType == DownloadInformation.Type.BITMAP
                            ? new Object[]{mDownloadInfo.mBitmap} : new Object[]{mDownloadInfo.getMime()};
                }
                notifyCallbacks(mDownloadInfo, event, length, data);
            }
            // Runs on every path once the download has started, streamed ones included.
            mDownloadInfo.clear();
        }
    }
}
