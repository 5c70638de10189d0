/*
 * Loads avatar bitmaps at a requested size for image receivers. It tries an in-memory bitmap cache
 * first, then an on-disk key-value thumbnail store, then a network download, and delivers results
 * on the main thread. setBitmap either answers from memory or cancels the receiver's earlier
 * request and queues a GetImageTask. The task enters the receiver in a URI-to-size-to-receiver
 * waiting table, so only the first requester for a URI actually loads it. Loaded compressed bytes
 * pass through onCompressedBytesFetched, which starts one decode per waiting size; decoded bitmaps
 * are cached and posted to PrivateHandler. Each shared map is guarded by synchronizing on itself,
 * a static lock serializes decoding, and download failures set a per-URI retry backoff.
 */
package com.evernote.ui.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.downloadmanager.DownloadManager;
import com.evernote.client.downloadmanager.DownloadManagerImpl;
import com.evernote.client.downloadmanager.IDownloadNotification;
import com.evernote.market.imagecache.IKeyValueStore;
import com.evernote.provider.ThumbnailDataStore;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.helper.bitmapcache.BitmapCache;
import com.evernote.util.BitmapUtil;
import com.evernote.util.SystemUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches and decodes images specifically for this app. Provides thumbnail data store on disk
 * and caches decoded bitmaps in memory.
 */
public abstract class AvatarImageFetcher {

    /**
     * Receivers are identified by hashCode() in the task and waiting maps. getRequestedUri and
     * getRequestedSize are read again on the main thread before any delivery, so a reused receiver
     * that now asks for a different image ignores late results.
     */
    public interface ImageReceiver {
        AvatarSize getRequestedSize();

        Uri getRequestedUri();

        void setBitmap(Bitmap bitmap);
    }

    /**
     * An invalid account gets the shared NO_OP fetcher, so callers never need a null check on the
     * returned instance.
     */
    public static AvatarImageFetcher create(@NonNull AppAccount account) {
        if (account.isValid()) {
            return new AvatarImageFetcherImpl(account);
        }
        return NO_OP;
    }

    /**
     * Its setBitmap returns false and never calls the receiver, and getBitmapSync returns null
     * without waiting.
     */
    public static AvatarImageFetcher NO_OP = new AvatarImageFetcher() {
        @Override
        public void cancelRequest(Uri url, ImageReceiver imgReceiver, AvatarSize size) {

        }

        @Override
        public Bitmap getBitmapSync(Uri url, AvatarSize size) {
            return null;
        }

        @Override
        public void invalidateInMemoryCache() {
            // do nothing
        }

        @Override
        public void invalidateCache(String uri) {
            // do nothing
        }

        @Override
        public boolean setBitmap(Uri url, ImageReceiver imgReceiver, AvatarSize size) {
            return false;
        }
    };

    /**
     * Cancel a registered request.
     */
    public abstract void cancelRequest(Uri url, ImageReceiver imgReceiver, AvatarSize size);

    /**
     * Retrieve a {@link Bitmap} synchronously. This should not be called on the UI thread.
     */
    @Nullable
    public abstract Bitmap getBitmapSync(Uri url, AvatarSize size);

    /**
     * Invalidates avatar cache corresponding to the url.
     */
    public abstract void invalidateCache(String uri);

    /**
     * Invalidates 'only' the decoded in memory bitmap cache.
     */
    public abstract void invalidateInMemoryCache();


    /**
     * Set a corresponding {@link Bitmap} to an ImageView, or any {@link ImageReceiver}. If
     * the image is not available, it will send a call to the server to retrieve it. This method
     * guarantees to update only for the most recently requested url + ImageReceiver pair. So if
     * the image is sent several times due to orientation changes or something, only the last
     * requested image will be displayed.
     *
     * @param url         The url of the image
     * @param imgReceiver An object that receives and displays the image
     *
     * @return true if the bitmap was set synchronously (or the arguments were missing), false if it will be set asynchronously.
     */
    public abstract boolean setBitmap(Uri url, ImageReceiver imgReceiver, AvatarSize size);


    // ************************************************************************
    // implementation of the Avatar Image Fetcher
    // ************************************************************************
    public static class AvatarImageFetcherImpl extends AvatarImageFetcher {

        public static final Logger LOGGER = Logger.getLogger("AvatarImageFetcher");

        public Context mContext;
        public AppAccount mAccount;
        /**
         * Every download for this fetcher goes through this manager, and cancelRequest stops a
         * URI's download here once no receiver waits for it.
         */
        public DownloadManager mDownloadManager;
        /**
         * Runs GetImageTask instances on daemon threads named through the thread factory; an idle
         * thread ends after 20 seconds.
         */
        public ThreadPoolExecutor mGetImageExecutor;
        /**
         * Static, so thread numbers keep increasing across every fetcher instance; it is used only
         * to build thread names.
         */
        public static int sGetImageThreadCounter = 1;
        /**
         * Decoded bitmaps live here under keys built by key(uri, size), one entry per URI and size
         * pair.
         */
        public BitmapCache mBitmapCache;
        /**
         * Bound to the main looper, so setBitmap calls made through its messages always run on the
         * main thread.
         */
        public Handler mUiHandler;
        public static final int MSG_SET_BITMAP = 1;
        /**
         * Downloads larger than this, or of unknown size, are spooled to a temp file and may be
         * re-encoded before being stored; smaller ones are stored as downloaded.
         */
        public static final int MAX_COMPRESSED_SIZE_BYTES = 500 * 1024; // 500k
        /**
         * Backoff unit: after a failure, a retry is allowed once firstFailureMs + delayMultiplier
         * * 1000 ms has passed.
         */
        public static final long RETRY_BASE_DELAY = 1000; // one second
        /**
         * Static, so it is shared by all fetcher instances; both the decode tasks and the download
         * callback hold it while decoding, which limits concurrent bitmap memory use.
         */
        public static final Object DECODE_LOCK = new Object();
        /**
         * URI, then size, then receiver hashCode, then a weak reference. A URI key being present
         * means some task is already loading that URI, so later requesters only add themselves.
         * Weak references keep waiting from holding receivers alive.
         */
        public final Map<Uri, Map<AvatarSize, Map<Integer, WeakReference<ImageReceiver>>>> mWaitingImgReceivers;
        /**
         * In-flight decode futures keyed by key(uri, size). A GetImageTask that finds an entry
         * here waits on it rather than loading the image again.
         */
        public final Map<String, FutureTask<Bitmap>> mDecodeBitmapTasks;
        /**
         * At most one thread, so decodes run one at a time in submission order.
         */
        public ThreadPoolExecutor mDecodeBitmapExecutor;
        /**
         * One pending task per receiver. The task removes its own entry when doInBackground
         * finishes, and cancelRequest removes and cancels it.
         */
        public final Map<Integer, AsyncTask> mGetImageTasks; // key is ImageReceiver.hashcode
        /**
         * An entry exists only after a failed download and is dropped on the next successful one.
         */
        public final Map<Uri, NetworkFailureInfo> mNetworkFailureInfos; // key is the url

        // a param to SET_BITMAP message
        public static class SetBitmapParams {
            /**
             * Null when a failure is being reported. The handler clears it after handling, so the
             * message no longer references the bitmap.
             */
            public Bitmap bitmap;
            /**
             * If the receiver has been collected before the message runs, the delivery is dropped.
             */
            public WeakReference<ImageReceiver> imgView;
            public Uri uri;
            public AvatarSize size;

            public SetBitmapParams(WeakReference<ImageReceiver> imgView, Uri uri, AvatarSize size, Bitmap bitmap) {
                this.bitmap = bitmap;
                this.imgView = imgView;
                this.uri = uri;
                this.size = size;
            }
        }

        /**
         * Per-URI backoff state. The wait is measured from the first failure, not the latest:
         * failures at times T and later give a retry time of T+1000 ms, then T+2000 ms, then
         * T+4000 ms.
         */
        public static class NetworkFailureInfo {
            public long firstFailureMs = 0; // a flag that if this value is 0, we have not failed before
            public int delayMultiplier = 1; // how many seconds to wait before retrying

            /**
             * Only the download callback in this class creates instances, setting firstFailureMs
             * when it does.
             */
            private NetworkFailureInfo() {
            }
        }

        /**
         * Builds every shared structure once. Each map starts empty, and the executors create
         * threads only when work arrives.
         */
        public AvatarImageFetcherImpl(AppAccount account) {
            mContext = Evernote.getEvernoteApplicationContext();
            mAccount = account;
            mDownloadManager = new DownloadManagerImpl(account, 3, "avatars");
            mGetImageExecutor = new ThreadPoolExecutor(0, 3, 20, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    Thread t = new Thread(r);
                    // Daemon threads do not keep the process's VM from exiting.
                    t.setDaemon(true);
                    // if crash, you can see the thread number and match it back to the log
                    t.setName("AvatarImageFetcher-get-image-" + sGetImageThreadCounter++);
                    return t;
                }
            });

            mBitmapCache = BitmapCache.getInstance();
            // Results from background threads reach receivers only through this handler, so
            // receivers are always called on the main thread.
            mUiHandler = new PrivateHandler(Looper.getMainLooper());
            mWaitingImgReceivers = new HashMap<>();
            mDecodeBitmapTasks = new HashMap<>();

            // A single worker, so two sizes of the same image are decoded one after the other,
            // never at once.
            mDecodeBitmapExecutor = new ThreadPoolExecutor(0, 1, 20, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    Thread t = new Thread(r);
                    t.setDaemon(true);
                    t.setName("AvatarImageFetcher-decode-bitmap");
                    return t;
                }
            });

            mGetImageTasks = new HashMap<>();

            mNetworkFailureInfos = new HashMap<>();
        }

        /**
         * Works in two stages. First it removes and cancels this receiver's pending GetImageTask;
         * cancel(false) lets a running doInBackground continue, but its isCancelled checks then
         * return early. Then it removes the receiver from the waiting table for this URI and size.
         * Lookups use hashCode(), so two receivers with equal hash codes share a slot. The URI and
         * size must match the earlier request, or the old waiting entry stays.
         */
        @SuppressWarnings("ResultOfMethodCallIgnored")
        @Override
        public void cancelRequest(Uri url, ImageReceiver imgReceiver, AvatarSize size) {
            synchronized (mGetImageTasks) {
                // This is the same key that setBitmap used to register the task.
                AsyncTask task = mGetImageTasks.remove(imgReceiver.hashCode());
                if (task != null) {
                    task.cancel(false);
                }
            }

            synchronized (mWaitingImgReceivers) {
                // remove the img receiver from the waiting list
                Map<AvatarSize, Map<Integer, WeakReference<ImageReceiver>>> waitingSizeMap
                        = mWaitingImgReceivers.get(url);
                if (waitingSizeMap != null) {
                    Map<Integer, WeakReference<ImageReceiver>> waitingImgReceivers
                            = waitingSizeMap.get(size);
                    if (waitingImgReceivers != null) {
                        waitingImgReceivers.remove(imgReceiver.hashCode());

                        // The last receiver for this size is gone, so its pending decode is
                        // cancelled. cancel(false) does not interrupt a decode that is already
                        // running.
                        if (waitingImgReceivers.isEmpty()) {
                            // Locks are nested as mWaitingImgReceivers, then mDecodeBitmapTasks.
                            // onCompressedBytesFetched takes them in the same order.
                            synchronized (mDecodeBitmapTasks) {
                                FutureTask<Bitmap> task = mDecodeBitmapTasks.remove(key(url, size));
                                if (task != null) {
                                    task.cancel(false);
                                }
                            }
                        }
                    }

                    // Checked even when this size still had receivers, since other sizes may be
                    // empty too. The download stops only when the URI has no receiver at any size.
                    if (isUriRequestEmpty(waitingSizeMap)) {
                        // now we know that we don't have any more img receivers waiting for the URI, we can stop fetching the image
                        mWaitingImgReceivers.remove(url);
                        // Stopping the download ends the fetch that the first requester for this
                        // URI started.
                        mDownloadManager.stopDownload(url);
                    }
                }
            }
        }

        /**
         * Returns true if no img receiver is waiting for any size of the URI.
         */
        public final boolean isUriRequestEmpty(Map<AvatarSize, Map<Integer, WeakReference<ImageReceiver>>> waitingSizeMap) {
            // Sums the receivers across all sizes. A null map, an empty map, and a map that holds
            // only empty inner maps (for example two sizes each mapped to {}) all count as empty.
            boolean emptyList = false;
            if (waitingSizeMap == null || waitingSizeMap.isEmpty()) {
                emptyList = true;
            } else {
                int size = 0;
                for (Map<Integer, WeakReference<ImageReceiver>> imgReceivers : waitingSizeMap.values()) {
                    size += imgReceivers.size();
                }
                emptyList = size <= 0;
            }
            return emptyList;
        }

        /**
         * Carries the bitmap from the receiver callback on the main thread to the thread waiting
         * in getBitmapSync. The latch makes the write visible before it is read.
         */
        public static class SynchronousResultHolder {
            public Bitmap bitmap;

            private SynchronousResultHolder() {
            }
        }

        /**
         * Wraps the asynchronous path in a blocking call. A temporary receiver stores the bitmap
         * and releases the latch, and this thread waits up to 2 seconds. On a cache hit, setBitmap
         * calls the receiver right away, so the latch is already released. On a timeout, a failure
         * or an interrupt, the result is null. On the main thread, the handler's delivery cannot
         * run while this thread waits, so the call would only time out.
         */
        @Nullable
        @Override
        public Bitmap getBitmapSync(final Uri uri, AvatarSize avatarSize) {
            final SynchronousResultHolder srh = new SynchronousResultHolder();
            final AvatarSize avatarSizeFinal = avatarSize;
            final CountDownLatch cdl = new CountDownLatch(1);
            // It reports the same URI and size it asked for, so the handler's match check lets the
            // result through.
            ImageReceiver imgReceiver = new ImageReceiver() {
                @Override
                public Uri getRequestedUri() {
                    return uri;
                }

                @Override
                public AvatarSize getRequestedSize() {
                    return avatarSizeFinal;
                }

                @Override
                public void setBitmap(Bitmap bitmap) {
                    srh.bitmap = bitmap;
                    cdl.countDown();
                }
            };

            setBitmap(uri, imgReceiver, avatarSizeFinal);

            try {
                // The await result is ignored; after a timeout, srh.bitmap is simply still null.
                cdl.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LOGGER.error("thread interrupted while waiting for AvatarImageFetcher", e);
                // Restores the interrupt flag so callers further up can still see it.
                Thread.currentThread().interrupt();
            }

            return srh.bitmap;
        }

        /**
         * Fills a two-element array. Both entries are set to MAX_DECOMPRESSED_THUMB_WIDTH (384),
         * so thumbnails are bounded by a 384 by 384 box.
         */
        public void getMaxThumbnailDimensions(int outDims[]) {
            // 0 is max width, 1 is max height
            outDims[0] = MAX_DECOMPRESSED_THUMB_WIDTH;
            outDims[1] = MAX_DECOMPRESSED_THUMB_WIDTH;
        }

        /**
         * @return The thumbnail mmap if it's available, null otherwise
         */
        public IKeyValueStore getMemoryMapCache() {
            // Any exception yields null, so every caller must check for null before using the
            // store.
            IKeyValueStore picableStore = null;
            try {
                picableStore = ThumbnailDataStore.getThumbnailDataStore(mAccount.getUserId());
            } catch (Exception e) {
                LOGGER.error("exception while loading memory map cache", e);
            }
            return picableStore;
        }

        /**
         * Removes the stored compressed bytes, keyed by the URI string's bytes, and the decoded
         * bitmap for every size. If the store is null, the delete throws; the catch logs it and
         * the in-memory removal still runs.
         */
        @Override
        public void invalidateCache(String uri) {
            IKeyValueStore kvStore = getMemoryMapCache();

            try {
                kvStore.delete(uri.getBytes());
            } catch (Exception e) {
                LOGGER.error(e);
            }


            // Decoded bitmaps are cached per size, so the key for every AvatarSize has to be
            // removed.
            for (AvatarSize as : AvatarSize.values()) {
                String key = key(Uri.parse(uri), as);
                if (mBitmapCache.contains(key)) {
                    mBitmapCache.remove(key);
                }
            }
        }

        @Override
        public void invalidateInMemoryCache() {
            // Stored compressed bytes are kept, so the next request decodes from the thumbnail
            // store instead of downloading again.
            mBitmapCache.evictAll();
        }


        /**
         * Largest width sent in the size query parameter. Wider requested sizes are clamped to 600
         * px.
         */
        public static final int SERVICE_PARAM_SIZE_MAX = 600;
        public static final String SERVICE_PARAM_SIZE = "size";
        /**
         * Bound on both dimensions of a thumbnail made from a large or unknown-size download.
         */
        public static final int MAX_DECOMPRESSED_THUMB_WIDTH = 384;


        /**
         * This method can run in the UI thread of the background thread, depending on the current state.
         * This shouldn't be called to retrieve the image from the server as the server call is
         * relatively long and should be executed in a background thread.
         */
        @Override
        public boolean setBitmap(Uri url, ImageReceiver imgReceiver, AvatarSize size) {

            // Returning true here means nothing is pending, so the caller should not wait for a
            // callback.
            if (url == null || imgReceiver == null || size == null) {
                return true;
            }


            // Check the in-memory cache.
            Bitmap bitmap = mBitmapCache.get(key(url, size));
            // A cache hit calls the receiver synchronously on the calling thread, with no handler
            // involved.
            if (bitmap != null) {
                imgReceiver.setBitmap(bitmap);
                return true;
            }

            // now fetch the bitmap from the server
            // cancel the old request, if any
            // Note: this cancelRequest MUST be synchronous or we may return a null bitmap on the UI
            //       thread and set it to the new task later on (after interruption)
            cancelRequest(url, imgReceiver, size);
            // Registering and starting the task under the same lock keeps a concurrent
            // cancelRequest from seeing the map entry before its task exists.
            synchronized (mGetImageTasks) {
                // we don't have the image, create a task to retrieve it
                GetImageTask getImageTask = new GetImageTask(imgReceiver.hashCode(), url, imgReceiver, size);
                mGetImageTasks.put(imgReceiver.hashCode(), getImageTask);
                getImageTask.executeOnExecutor(mGetImageExecutor);
            }

            // False means the receiver will be called later on the main thread, either with a
            // bitmap or with null.
            return false;
        }

        /**
         * Null bytes are ignored here; the caller reports the failure instead. For each waiting
         * size, it starts a decode task that gets that size's receivers as a live values() view.
         * The URI entry is removed in the same locked block, so no later request can add to those
         * collections, and a new request finds either a registered decode future or a cached
         * bitmap.
         */
        public void onCompressedBytesFetched(Uri uri, byte[] compressedBytes) {
            if (compressedBytes == null) {
                return;
            }

            synchronized (mWaitingImgReceivers) {
                Map<AvatarSize, Map<Integer, WeakReference<ImageReceiver>>> waitingSizeMap
                        = mWaitingImgReceivers.get(uri);
                if (waitingSizeMap != null) {
                    // Each size is decoded separately because each target size uses its own sample
                    // factor.
                    for (AvatarSize as : waitingSizeMap.keySet()) {
                        Map<Integer, WeakReference<ImageReceiver>> waitingImgViews = waitingSizeMap.get(as);
                        // decode the bitmap in a background thread to avoid doing this in the main thread
                        FutureTask decodeBitmapTask = new FutureTask<Bitmap>(new DecodeBitmapTask(compressedBytes, uri, as, waitingImgViews.values()));
                        synchronized (mDecodeBitmapTasks) {
                            // The future is registered before it runs. A GetImageTask checking
                            // under this lock then sees either the future or, once the decode has
                            // finished, the cached bitmap.
                            mDecodeBitmapTasks.put(key(uri, as), decodeBitmapTask);
                        }
                        mDecodeBitmapExecutor.execute(decodeBitmapTask);

                        // we can clear this entry because we don't need to request for this image anymore.
                        mWaitingImgReceivers.remove(uri);
                    }
                }
            }
        }

        /**
         * Removes the whole URI entry and posts a null bitmap to every live receiver at every
         * size. The handler still applies its URI and size check. Decode tasks are left alone.
         */
        public void onFetchFailure(Uri uri) {
            LOGGER.debug("onFetchFailure uri = " + uri + " started");
            synchronized (mWaitingImgReceivers) {
                Map<AvatarSize, Map<Integer, WeakReference<ImageReceiver>>> waitingSizeMap
                        = mWaitingImgReceivers.remove(uri);
                if (waitingSizeMap != null) {
                    for (Map.Entry<AvatarSize, Map<Integer, WeakReference<ImageReceiver>>> entry : waitingSizeMap.entrySet()) {
                        for (WeakReference<ImageReceiver> ref : entry.getValue().values()) {
                            ImageReceiver imgReceiver = ref.get();
                            if (imgReceiver != null) {
                                LOGGER.debug("onFetchFailure uri = " + uri + " setting bitmap to null for " + imgReceiver);
                                // Message.obtain sets the handler as the target, so sendMessage
                                // puts the delivery on the main thread.
                                Message msg = Message.obtain(mUiHandler, MSG_SET_BITMAP, new SetBitmapParams(ref, uri, entry.getKey(), null));
                                mUiHandler.sendMessage(msg);
                            }
                        }
                    }
                }
            }
        }

        public String key(Uri url, AvatarSize as) {
            return as.toString() + url.toString();
        }


        /**
         * Decode the bitmap in a background thread since it will be blocking (the worker thread will
         * wait for this task to finish). Can't do this inside GetImageTask because we want to decode
         * the bitmap for all the img receiver requests.
         */
        public class DecodeBitmapTask implements Callable<Bitmap> {
            /**
             * The same array is shared by the decode tasks for every size of one fetch; it is only
             * read here.
             */
            public byte[] paramBytes;
            public Uri paramUri;
            /**
             * A live view of one size's receiver map, taken from the waiting table.
             */
            public Collection<WeakReference<ImageReceiver>> paramImgViews;
            public AvatarSize paramSize;

            public DecodeBitmapTask(byte[] bytes, Uri uri,
                             AvatarSize size, Collection<WeakReference<ImageReceiver>> imgViews) {
                paramBytes = bytes;
                paramUri = uri;
                paramSize = size;
                paramImgViews = imgViews;
            }

            /**
             * Two decode passes are made, each under DECODE_LOCK. The first reads only the bounds,
             * then a sample size is chosen for the target pixel size, then the full bitmap is
             * decoded. The result goes to each receiver through the handler and into the cache,
             * and is returned to any GetImageTask blocked on this future. On an exception or
             * OutOfMemoryError, it logs, reports and returns null without notifying receivers. If
             * decodeByteArray returns null without throwing, null is what the receivers get.
             */
            @Override
            public Bitmap call() throws Exception {
                Bitmap bitmap = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only pass fills outWidth and outHeight without allocating pixel
                    // memory.
                    options.inJustDecodeBounds = true;
                    synchronized (DECODE_LOCK) {
                        BitmapFactory.decodeByteArray(paramBytes, 0, paramBytes.length, options);
                    }

                    // The sample factor is computed from the decoded bounds and this size's width
                    // and height in pixels.
                    options.inSampleSize = BitmapUtil.calculateInSampleSize(options,
                            paramSize.getWidthPx(),
                            paramSize.getHeightPx());
                    options.inJustDecodeBounds = false;
                    synchronized (DECODE_LOCK) {
                        bitmap = BitmapFactory.decodeByteArray(paramBytes, 0, paramBytes.length, options);
                    }

                    // Weak references whose receivers have been collected are dropped later by the
                    // handler.
                    for (WeakReference<ImageReceiver> ref : paramImgViews) {
                        Message msg = Message.obtain(mUiHandler, MSG_SET_BITMAP, new SetBitmapParams(ref, paramUri, paramSize, bitmap));
                        mUiHandler.sendMessage(msg);
                    }

                    // Removing the future and caching the bitmap under one lock means
                    // doInBackground never finds neither of them.
                    synchronized (mDecodeBitmapTasks) {
                        mDecodeBitmapTasks.remove(key(paramUri, paramSize));
                        mBitmapCache.put(key(paramUri, paramSize), bitmap);
                    }
                } catch (OutOfMemoryError e) {
                    LOGGER.error("exception while decoding bitmap", e);
                    SystemUtils.reportException(e);
                    return null;
                } catch (Exception e) {
                    LOGGER.error("exception while decoding bitmap", e);
                    SystemUtils.reportException(e);
                    return null;
                }
                return bitmap;
            }
        }

        /**
         * Returns 500 * 1024 = 512000 bytes. The download callback compares the reported
         * compressed size against this value.
         */
        public long getMaxThumbnailSizeCompressed() {
            return MAX_COMPRESSED_SIZE_BYTES;
        }


        /**
         * This Handler runs on the main thread
         */
        @SuppressWarnings("unchecked")
        public class PrivateHandler extends Handler {
            public PrivateHandler(Looper l) {
                super(l);
            }

            /**
             * Delivers a bitmap only if the receiver is still alive and still asks for exactly
             * this URI and size. This check gives the most-recent-request guarantee described on
             * setBitmap. The finally block clears the bitmap reference even if the receiver
             * throws.
             */
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SET_BITMAP && msg.obj != null && msg.obj instanceof SetBitmapParams) {
                    SetBitmapParams param = (SetBitmapParams) msg.obj;
                    try {
                        ImageReceiver imgReceiver = param.imgView != null ? param.imgView.get() : null;
                        Uri url = param.uri;
                        if (imgReceiver != null && url != null && param.size != null) {
                            AvatarSize requestedSize = imgReceiver.getRequestedSize();
                            Uri requestedUrl = imgReceiver.getRequestedUri();
                            if (url.equals(requestedUrl) && param.size.equals(requestedSize)) {
                                imgReceiver.setBitmap(param.bitmap);
                            }
                        }
                    } finally {
                        param.bitmap = null;
                    }
                }
            }
        }


        /**
         * Retrieves an image in a background thread.
         */
        public class GetImageTask extends AsyncTask<Void, Void, Boolean> {


            /**
             * The receiver's hashCode when the task was created; the finally block in
             * doInBackground uses it to remove this task's entry.
             */
            public int paramTaskKey;
            public AvatarSize paramSize;
            /**
             * Weak, so a queued or waiting task does not keep the receiver alive.
             */
            public WeakReference<ImageReceiver> paramImageReceiver;
            public Uri paramUri;


            public GetImageTask(int taskKey, Uri uri, ImageReceiver imgReceiver, AvatarSize size) {
                paramTaskKey = taskKey;
                paramUri = uri;
                paramImageReceiver = new WeakReference<>(imgReceiver);
                paramSize = size;
            }

            private void log(String msg) {
            }

            /**
             * Adds a size query parameter only to URLs that contain the account's service URL. A
             * requested width of 800 px becomes size=600, and 200 px stays size=200. If anything
             * throws, it logs and returns the URI unchanged.
             */
            private Uri appendSizeParameter(Uri uri) {
                try {
                    if (uri.toString().contains(mAccount.info().getServiceUrl())) {
                        // we want the server to scale the image down, but it doesn't know if the target is LDPI, MDPI, HDPI, or XDPI.
                        // we will specify the px in the request, so that the server will scale the image down for us, which is always <= the specified pixel
                        int width = paramSize.getWidthPx();
                        if (width > SERVICE_PARAM_SIZE_MAX) {
                            width = SERVICE_PARAM_SIZE_MAX;
                        }
                        Uri.Builder builder = uri.buildUpon();
                        uri = builder.appendQueryParameter(SERVICE_PARAM_SIZE, String.valueOf(width)).build();
                    }
                } catch (Exception e) {
                    LOGGER.error("error checking url to add image size", e);
                }
                return uri;
            }

            /**
             * Runs on the main thread after cancel. The receiver is cleared only if it still asks
             * for this URI and size.
             */
            @Override
            public void onCancelled() {
                log("Image retrieval cancelled.");
                setImageReceiverToNull();
            }

            /**
             * Steps run in this order: memory cache or running decode, join or create the URI's
             * waiting entry, thumbnail store, network with backoff. True means the result has been
             * or will be delivered elsewhere. False makes onPostExecute clear the receiver.
             */
            @Override
            public Boolean doInBackground(Void... params) {
                log("doInBackground started");

                try {
                    FutureTask decodeFutureTask = null;
                    Bitmap bitmap;
                    // Reads the cache and the decode-task map under one lock, matching the atomic
                    // remove-and-put done in DecodeBitmapTask.
                    synchronized (mDecodeBitmapTasks) {

                        if (isCancelled()) {
                            log("doInBackground cancelled 1");
                            return false;
                        }

                        // Check the in-memory cache.
                        bitmap = mBitmapCache.get(key(paramUri, paramSize));
                        if (bitmap != null) {
                            log("bitmap in in-memory cache!");
                        } else if (mDecodeBitmapTasks.containsKey(key(paramUri, paramSize))) {
                            decodeFutureTask = mDecodeBitmapTasks.get(key(paramUri, paramSize));
                            log("bitmap is already decoding!");
                        }
                    }

                    // wait outside the lock, the decode task needs it to finish
                    if (decodeFutureTask != null) {
                        try {
                            log("getting the bitmap from the decode future...");
                            // Blocks this worker until the decode finishes. If the decode was
                            // cancelled, bitmap stays null and the task goes on to register and
                            // fetch.
                            bitmap = (Bitmap) decodeFutureTask.get();
                        } catch (CancellationException e) {
                            // don't report error if the decode task was cancelled
                        } catch (Exception e) {
                            LOGGER.error("exception while calling get() on decode bitmap task (uri=" + paramUri + ")", e);
                        }
                    }

                    // Even a cache hit goes through the handler, so the main-thread URI and size
                    // check applies.
                    if (bitmap != null) {
                        log("we have the bitmap. set to image view. Sending the bitmap to the UI thread");
                        Message msg = Message.obtain(mUiHandler, MSG_SET_BITMAP, new SetBitmapParams(paramImageReceiver, paramUri, paramSize, bitmap));
                        mUiHandler.sendMessage(msg);
                        return true;
                    }

                    // A collected receiver has no use for the image, so no fetch is started.
                    ImageReceiver imgReceiver = paramImageReceiver.get();
                    if (imgReceiver == null) {
                        log("image view is garbage collected, cancel this task");
                        return false;
                    }


                    // Checking for cancellation inside this lock means a cancelRequest that has
                    // already cleaned the table cannot be followed by this task registering again.
                    synchronized (mWaitingImgReceivers) {
                        if (isCancelled()) {
                            log("doInBackground cancelled 2");
                            return false;
                        }

                        // add the image view to the list of waiting img views and create a new list if needed
                        if (mWaitingImgReceivers.containsKey(paramUri)) {
                            // Another task is already loading this URI. This receiver is reached
                            // later through onCompressedBytesFetched or onFetchFailure.
                            log("There are img receivers waiting for this URI");
                            Map<AvatarSize, Map<Integer, WeakReference<ImageReceiver>>> waitingSizeMap =
                                    mWaitingImgReceivers.get(paramUri);

                            if (waitingSizeMap.containsKey(paramSize)) {
                                log("There are img receivers waiting for this particular size, add this receiver to the waiting list");
                                Map<Integer, WeakReference<ImageReceiver>> waitingImgReceivers = waitingSizeMap.get(paramSize);
                                waitingImgReceivers.put(imgReceiver.hashCode(), paramImageReceiver);
                            } else {
                                log("There are img receivers waiting for a different size. Create a new waiting list for this size.");
                                Map<Integer, WeakReference<ImageReceiver>> imgReceiverMap =
                                        new HashMap<>();
                                imgReceiverMap.put(imgReceiver.hashCode(), paramImageReceiver);
                                waitingSizeMap.put(paramSize, imgReceiverMap);
                            }

                            // we are not the first one, there is a request in progress, just wait
                            return true;

                        } else {
                            // This task is the first requester, so it alone goes on to the store
                            // and the network.
                            log("There are no img receivers waiting for this URI. Create a new waiting list for this URI and size.");
                            Map<AvatarSize, Map<Integer, WeakReference<ImageReceiver>>> waitingSizeMap =
                                    new HashMap<>();
                            Map<Integer, WeakReference<ImageReceiver>> waitingImgViews =
                                    new HashMap<>();
                            waitingImgViews.put(imgReceiver.hashCode(), paramImageReceiver);
                            waitingSizeMap.put(paramSize, waitingImgViews);
                            mWaitingImgReceivers.put(paramUri, waitingSizeMap);
                        }
                    }

                    byte compressedBytes[] = null;

                    // check the thumbnail store first
                    IKeyValueStore thumbnailMmap = getMemoryMapCache();
                    if (thumbnailMmap != null) {
                        try {
                            // The key is the URI string's bytes without the size parameter, the
                            // same key used when storing and in invalidateCache.
                            compressedBytes = thumbnailMmap.get(paramUri.toString().getBytes());
                        } catch (Exception e) {
                            LOGGER.error("Exception while getting avatar image from thumbnail store", e);
                        }
                    }

                    if (compressedBytes != null) {
                        log("Found the jpeg in the thumbnail store.");
                        boolean empty = true;
                        // Only the first 100 bytes are checked. A 5000-byte entry whose first 100
                        // bytes are all zero counts as empty and leads to a download.
                        int len = compressedBytes.length > 100 ? 100 : compressedBytes.length;
                        for (int i = 0; i < len; i++) {
                            if (compressedBytes[i] != 0) {
                                empty = false;
                                break;
                            }
                        }

                        if (!empty) {
                            // The stored bytes are decoded for every waiting size, and no network
                            // request is made.
                            onCompressedBytesFetched(paramUri, compressedBytes);
                            return true;
                        } else {
                            // The zeroed entry is left in the store and a download is attempted;
                            // this task stays registered as the URI's loader.
                            log("BUT the jpeg was empty??");
                        }
                    }

                    if (isCancelled()) {
                        log("doInBackground cancelled 3");
                        return false;
                    }

                    // With no network it gives up; onPostExecute then sets the receiver's bitmap
                    // to null.
                    if (Utils.isNetworkUnreachable(mContext)) {
                        log("doInBackground cancelled due to no network");
                        return false;
                    }

                    IDownloadNotification cb = null;

                    // A first failure at 10000 ms with multiplier 1 allows a retry at 11000 ms, so
                    // a request at 10500 ms returns false.
                    synchronized (mNetworkFailureInfos) {
                        NetworkFailureInfo fi = mNetworkFailureInfos.get(paramUri);
                        if (fi != null) {
                            log("we failed to get this image from the network previously");
                            final long timeCanRetry = fi.firstFailureMs + fi.delayMultiplier * RETRY_BASE_DELAY;
                            if (System.currentTimeMillis() < timeCanRetry) {
                                log("not allowed to retry, don't spam the server");
                                return false;
                            }
                        }
                    }

                    try {
                        cb = getDownloadNotificationCallback();
                        // The request URI carries the size parameter, while storing and decoding
                        // later use paramUri without it.
                        mDownloadManager.startAsyncDownloadInputStream(appendSizeParameter(paramUri),
                                cb, null, 10, null);
                    } catch (Exception e) {
                        LOGGER.error("error while executing download", e);
                        SystemUtils.reportException(e);
                        return false;
                    }

                    // True here only means a download started; the outcome arrives through the
                    // callback.
                    return true;
                } finally {
                    // Runs on every return path, including early cancellations, so the task map
                    // never keeps a finished task.
                    synchronized (mGetImageTasks) {
                        mGetImageTasks.remove(paramTaskKey);
                    }
                }
            }

            /**
             * Events 21 to 23 record a failure and event 20 processes the downloaded data. Every
             * path that produces no bytes, including any other event, ends in onFetchFailure for
             * paramUri.
             */
            @NotNull
            private IDownloadNotification getDownloadNotificationCallback() {
                return new IDownloadNotification() {
                    @SuppressWarnings("resource")
                    @Override
                    public void notifyEvent(Uri uri, int event, final Object data, long compressedSize, Object[] state) {
                        log("download callback started");
                        boolean handled = false;

                        switch (event) {
                        case 21:
                        case 22:
                        case 23:
                            log("error");
                            NetworkFailureInfo fi;
                            synchronized (mNetworkFailureInfos) {
                                // The first failure stamps the time. Later ones only double the
                                // multiplier, so the wait grows from the original failure time.
                                fi = mNetworkFailureInfos.get(uri);
                                if (fi == null) {
                                    fi = new NetworkFailureInfo();
                                    fi.firstFailureMs = System.currentTimeMillis();
                                    mNetworkFailureInfos.put(uri, fi);
                                } else {
                                    fi.delayMultiplier *= 2;
                                }
                            }
                            break;

                        case 20:
                            log("download callback event is DOWNLOAD_COMPLETE");
                            synchronized (mNetworkFailureInfos) {
                                // A completed download clears any backoff for this URI.
                                mNetworkFailureInfos.remove(uri);
                            }

                            byte bytes[] = null;
                            // The body stream is taken from the state array's second element as an
                            // okio Source.
                            Source source = (Source) state[1];
                            FileOutputStream fos = null;

                            try {
                                // The whole body is handled under DECODE_LOCK, so decode tasks
                                // wait while a download is being processed.
                                synchronized (DECODE_LOCK) { // Don't decode too many at a time.
                                    // Three cases: a negative size or one above 512000 bytes is
                                    // spooled to a temp file; a size from 1 to 512000 bytes is
                                    // read directly; a size of exactly 0 leaves bytes null, which
                                    // is reported as a failure.
                                    if (compressedSize > getMaxThumbnailSizeCompressed() || compressedSize < 0) {
                                        log("download callback : size is too big or we don't know the size, so generate a thumbnail and store the thumbnail instead");
                                        File tmpFile = Utils.createNewFile(paramUri.getLastPathSegment() + ".tmp", true);
                                        fos = new FileOutputStream(tmpFile);
                                        BufferedSink bs = Okio.buffer(Okio.sink(fos));
                                        bs.writeAll(source);
                                        bs.flush();
                                        // The data is forced to disk before decodeFile reads the
                                        // file back by path.
                                        fos.getFD().sync();
                                        bs.close();

                                        // decode bounds
                                        BitmapFactory.Options opts = new BitmapFactory.Options();
                                        opts.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), opts);
                                        int[] dims = new int[2]; // 0 is max width, 1 is max height
                                        getMaxThumbnailDimensions(dims);

                                        long fileSize = tmpFile.length();
                                        // This branch is entered only when compressedSize is
                                        // negative or above 512000, and the compressedSize >= 0
                                        // test holds for every known size. So every known oversize
                                        // download is re-encoded. An unknown-size one is
                                        // re-encoded when either dimension is at least 384 or the
                                        // file is at least 512000 bytes.
                                        if (opts.outWidth >= dims[0] ||
                                                opts.outHeight >= dims[0] ||
                                                compressedSize >= 0 ||
                                                fileSize >= MAX_COMPRESSED_SIZE_BYTES) {
                                            // The image is sampled toward the 384 by 384 bound and
                                            // stored as JPEG at quality 80.
                                            opts.inSampleSize = BitmapUtil.calculateInSampleSize(opts, dims[0], dims[1]);
                                            opts.inJustDecodeBounds = false;
                                            Bitmap bitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), opts);
                                            // byteCount / 20 only sets the starting capacity; the
                                            // stream grows as needed.
                                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(bitmap.getByteCount() / 20);
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                                            bytes = byteArrayOutputStream.toByteArray();

                                        } else {
                                            // A small unknown-size file is stored as is. An empty
                                            // file throws, and the catch below turns that into a
                                            // failure.
                                            if (tmpFile.length() <= 0) {
                                                throw new IOException("error while querying temp avatar file size");
                                            } else {
                                                bytes = new byte[(int) tmpFile.length()];
                                                BufferedInputStream buf = null;
                                                try {
                                                    buf = new BufferedInputStream(new FileInputStream(tmpFile));
                                                    buf.read(bytes);
                                                } finally {
                                                    if (null != buf) {
                                                        buf.close();
                                                    }
                                                }
                                            }
                                        }
                                    } else if (compressedSize > 0) { // size is small enough, store it in the mmap
                                        log("download callback : size is small enough, store it in the mmap");
                                        BufferedSource b = Okio.buffer(source);
                                        // Reads exactly compressedSize bytes. Okio throws
                                        // EOFException if the stream ends first, which is reported
                                        // as a failure.
                                        bytes = b.readByteArray(compressedSize);

                                        // make sure it's not all zeros
                                        boolean allZeros = true;
                                        for (byte row : bytes) {
                                            if (row != 0) {
                                                allZeros = false;
                                                break;
                                            }
                                        }

                                        // A length mismatch or all-zero data is discarded, so
                                        // nothing is stored and the receivers get null.
                                        if (bytes.length != compressedSize || allZeros) {
                                            bytes = null;
                                        }
                                    } // else, the file is probably corrupt
                                }

                                log("download callback : store the compressed jpeg into the memory map cache");
                                IKeyValueStore thumbnailMmap = getMemoryMapCache();
                                // Stored under the URI without the size parameter, so
                                // doInBackground's store lookup finds it next time.
                                if (thumbnailMmap != null && bytes != null) {
                                    thumbnailMmap.putCompressedBitmap(paramUri.toString().getBytes(), bytes);
                                }

                                log("download callback : decode the bitmaps to the appropriate sizes for each request");
                                onCompressedBytesFetched(paramUri, bytes);
                                // Only non-null bytes count as handled; otherwise onFetchFailure
                                // sends null to every waiting receiver.
                                handled = bytes != null;
                            } catch (OutOfMemoryError e) {
                                LOGGER.error("oom while decoding bitmap " + paramUri, e);
                            } catch (Exception e) {
                                LOGGER.error("error while decoding bitmap " + paramUri, e);
                            } finally {
                                // In the normal path bs.close() has already closed this stream;
                                // the second close is harmless, and its errors are ignored.
                                if (null != fos) {
                                    try {
                                        fos.close();
                                    } catch (Exception ignore) {
                                    }
                                }
                            }
                            break;

                        default:
                            break;
                        }
                        if (!handled) {
                            log("fetch failed");
                            onFetchFailure(paramUri);
                        }
                    }
                };
            }

            /**
             * Runs on the main thread. True does not mean a bitmap was delivered, only that
             * delivery is handled elsewhere.
             */
            @Override
            public void onPostExecute(Boolean result) {
                if (!result) {
                    log("Image retrieval failed.");
                    setImageReceiverToNull();
                }
            }

            /**
             * Clears the receiver only if it still asks for this task's URI and size, so a
             * receiver that has moved on to another image is left alone.
             */
            private void setImageReceiverToNull() {
                ImageReceiver imgReceiver = paramImageReceiver.get();
                if (imgReceiver != null) {
                    if (imgReceiver.getRequestedUri() != null &&
                            imgReceiver.getRequestedSize() != null &&
                            imgReceiver.getRequestedUri().equals(paramUri) &&
                            imgReceiver.getRequestedSize().equals(paramSize)) {
                        log("setting image receiver bitmap to null.");
                        imgReceiver.setBitmap(null);
                    }
                }
            }
        }

    }
}
