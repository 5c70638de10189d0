package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.bitmapcache.BitmapCache;
import com.evernote.util.Global;
import com.evernote.util.TabletUtil;
import com.evernote.util.ThumbnailUtils;
import com.obnevio.everconnection.R;
import com.obnevio.mindmap.MindmapHelper;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Loads note snippets and thumbnails for list rows off the UI thread. Requests wait in mMsgQueue,
 * newest first, and the worker handler takes one per trigger message. Results are cached and
 * handed back to the UI thread through the listener or through message 100.
 */
public class SnippetHelper {

    public static final Logger LOGGER = Logger.getLogger("SnippetHelper");
    public final static boolean DEBUG = false;

    /**
     * The request codes are bit flags. HANDLE_BITMAP | HANDLE_NOTECONTENT, which is 3, asks for
     * both the thumbnail and the snippet in one request.
     */
    public static final int HANDLE_BITMAP = 1;
    public static final int HANDLE_NOTECONTENT = 2;
    /**
     * This is only a trigger for the worker handler. The request itself waits in mMsgQueue, and
     * each queued request posts one trigger.
     */
    public static final int HANDLE_WORKER_THREAD = 10;
    /**
     * The LruCache counts each entry as one, so it keeps the 100 most recently used snippets.
     */
    public final static int SNIPPET_CACHE_SIZE = 100;

    public Activity mActivity = null;
    public BitmapCache mThumbCache = null;
    public LruCache<String, String> mSnippetCache = null;
    public final Object mLock = new Object();

    public int imageWidth = -1;
    public int imageHeight = -1;

    /**
     * These are shared by all instances and loaded lazily by the synchronized static getters
     * below. The bitmaps those getters return are shared too, so callers must not recycle or
     * modify them.
     */
    public static BitmapDrawable sAudioThumbnail = null;
    public static BitmapDrawable sSkitchPDFThumbnail = null;
    public static BitmapDrawable sVideoSnippetThumbnail = null;
    public static BitmapDrawable sGenericFileThumbnail = null;

    public Handler mUIThreadHandler;

    //a lock for multithreaded MsgQueue usage
    public final Object mQueueLock = new Object();


    public SnippetLoadingListener mLoadingListener = null;

    /**
     * The mMsgQueue serves as a buffer of pending requests for the worker thread. The most recent requests are
     * processed first; once the queue reaches mMaxWorkerThreadQueueSize, the oldest request is dropped.
     */
    public LinkedList<Message> mMsgQueue = new LinkedList<Message>();

    public Context mAppContext;

    public Uri mBaseNoteUri = null;

    /**
     * The mCounter throttles the load on the worker thread: it is increased for each handled request and decreased
     * once the result has been delivered on the UI thread. While it exceeds mMaxWorkerThreadProcessingLimit, the
     * worker thread waits for 200ms after each message.
     */
    public final Object mCounterLock = new Object();
    public int mCounter = 0;

    /**
     * The maximum queue size after which the LAST (oldest) messages are dropped, and the processing limit for the
     * worker thread. Both depend on whether the device is a tablet.
     */
    public final static int MAX_WORKER_THREAD_QUEUE_SIZE_TABLET = 15;
    public final static int MAX_WORKER_THREAD_MSG_PROCESSING_LIMIT_TABLET = 10;
    public final static int MAX_WORKER_THREAD_QUEUE_SIZE_PHONE = 7;
    public final static int MAX_WORKER_THREAD_MSG_PROCESSING_LIMIT_PHONE = 10;
    public int mMaxWorkerThreadQueueSize = 0;
    public int mMaxWorkerThreadProcessingLimit = 0;

    /**
     * The worker thread is a separate thread than the UI thread, which loads snippets and thumbnails. It takes one
     * request from mMsgQueue per message and sleeps for 200ms while too many results are still pending on the UI thread.
     */
    public Handler mWorkerHandler = new Handler(MyLooper.singleton()) {

        @Override
        public void handleMessage(Message msg) {
            boolean handled = false;
            int counter = 0;
            Message nextMsg = null;
            // Any exception from loading or from the sleep is swallowed. The request already taken
            // from the queue is then lost, and its holder gets no callback.
            try {

                // The queue is also filled from other threads through sendMessageAtFrontOfQueue,
                // so taking the head must hold the same lock.
                synchronized (mQueueLock) {
                    //if queue is empty remove all pending worker thread messages
                    if (null == mMsgQueue || mMsgQueue.isEmpty()) {
                        // With no request left, any remaining triggers would only wake the handler
                        // for nothing. This also clears triggers left behind by requests dropped
                        // from the tail.
                        removeMessages(HANDLE_WORKER_THREAD);
                    } else {
                        nextMsg = mMsgQueue.removeFirst();
                    }
                }

                if (null != nextMsg) {

                    // Loading runs outside the queue lock, so new requests can still be queued
                    // while a snippet or bitmap is being read.
                    handled = workerThreadHandler(nextMsg);

                    // Only a result posted to the listener counts here, because only its
                    // delivery lowers the counter again.
                    synchronized (mCounterLock) {
                        if (handled && mLoadingListener != null) {
                            mCounter++;
                        }
                        counter = mCounter;
                    }
                }

                // counter stays 0 when no request was taken, so an empty trigger never sleeps. The
                // sleep blocks this handler's looper, which delays every later trigger by 200 ms
                // while results are still undelivered.
                if (counter > mMaxWorkerThreadProcessingLimit) {
                    Thread.sleep(200);
                }

            } catch (Exception e) {
            }
        }
    };

    public final AppAccount mAccount;

    /**
     * Receives results on the UI thread, with one callback per delivered request.
     */
    public interface SnippetLoadingListener {

        /**
         * Called after a snippet/thumbnail have been loaded on a worker thread and are ready 
         * to be displayed by the listener on the UI/app thread.
         *
         * @param guid   The unique id of the note
         * @param what   The request type, e.g. {@link #HANDLE_NOTECONTENT} or {@link #HANDLE_BITMAP}
         * @param holder The view holder passed along with the request
         */
        void onSnippetLoaded(String guid, int what, Object holder);
    }

    /**
     * baseNoteUri must not be null by the time requests are handled, because the worker compares
     * it with the linked notes URI.
     */
    public SnippetHelper(Activity activity, AppAccount account, SnippetLoadingListener loadingListener, Handler uiThreadHandler, Uri baseNoteUri) {
        mActivity = activity;
        mAccount = account;

        mLoadingListener = loadingListener;
        mAppContext = Evernote.getEvernoteApplicationContext();
        mThumbCache = BitmapCache.getInstance();
        getSnippetCache();
        mBaseNoteUri = baseNoteUri;
        mUIThreadHandler = uiThreadHandler;

        // On a phone at most 6 requests wait in the queue, and on a tablet 14 (see
        // sendMessageAtFrontOfQueue). Both throttle once more than 10 results are undelivered.
        if (TabletUtil.isTablet()) {
            mMaxWorkerThreadQueueSize = MAX_WORKER_THREAD_QUEUE_SIZE_TABLET;
            mMaxWorkerThreadProcessingLimit = MAX_WORKER_THREAD_MSG_PROCESSING_LIMIT_TABLET;
        } else {
            mMaxWorkerThreadQueueSize = MAX_WORKER_THREAD_QUEUE_SIZE_PHONE;
            mMaxWorkerThreadProcessingLimit = MAX_WORKER_THREAD_MSG_PROCESSING_LIMIT_PHONE;
        }
    }

    /**
     * Call this before destroying the calling activity, to clear some bits of memory
     */
    public void clean() {
        // After this, workerThreadHandler finds mActivity and mUIThreadHandler null and returns
        // false for every request still queued. No result then reaches the released activity.
        synchronized (mLock) {
            mWorkerHandler.removeMessages(HANDLE_BITMAP);
            mWorkerHandler.removeMessages(HANDLE_NOTECONTENT);
            mWorkerHandler.removeMessages(HANDLE_BITMAP | HANDLE_NOTECONTENT);

            mThumbCache = null;
            mSnippetCache = null;
            mActivity = null;
            mUIThreadHandler = null;
        }
    }

    /**
     * Returns the thumbnail cache, fetching the singleton again if it was released.
     *
     * @return BitmapCache, a singleton
     */
    public final BitmapCache getBitmapCache() {
        // The field is read once into a local, so a concurrent clean() or stopping() that nulls it
        // cannot make this method return null.
        BitmapCache ret = mThumbCache;
        if (ret == null) {
            ret = BitmapCache.getInstance();
            mThumbCache = ret;
        }
        return ret;
    }

    /**
     * Fetches the bitmap from the bitmap cache directly.
     *
     * @param key Typically the note uid
     * @return Bitmap. The thumbnail
     */
    public Bitmap getBitmapFromCache(String key) {
        return getBitmapCache().get(key);
    }

    /**
     * Gets the snippet of a note from the snippet cache; if it is not cached yet, an urgent request to load it is queued.
     *
     * @return the cached snippet, or null
     */
    public String getSnippet(String guid) {
        String ret = null;

        // A null guid returns null without queuing anything. On a miss the caller gets null now
        // and receives the snippet later through the listener.
        if (guid != null) {
            LruCache<String, String> snippetCache = getSnippetCache();
            ret = snippetCache.get(guid);

            if (ret == null) {
                // Only the snippet is requested. The worker's bitmap branch is not entered for
                // this code.
                requestSnippetUrgent(HANDLE_NOTECONTENT, guid, null, null, 0, -1, null);
            }
        }

        return ret;
    }

    /**
     * Never returns null.
     *
     * @return Snippet cache used for UI components
     */
    public final LruCache<String, String> getSnippetCache() {
        // Re-creates the cache after clean() or stopping() set it to null. The new cache starts
        // empty.
        if (mSnippetCache == null) {
            mSnippetCache = new LruCache<>(SNIPPET_CACHE_SIZE);
        }

        return mSnippetCache;
    }

    /**
     * This handles the cache for snippet and thumbnail.
     *
     * @param guid   note guid
     * @param action Intent Action
     * @return true if the guid is empty or a thumbnail has been updated; false otherwise.
     */
    public boolean handleCacheChanges(String guid, String action) {

        // An empty guid reports true, so the caller refreshes as if a thumbnail had changed.
        if (TextUtils.isEmpty(guid)) {
            return true;
        }

        boolean willNotify = false;

        String snippet;

        // The stale bitmap is evicted first, because the worker only fetches a thumbnail that is
        // missing from the cache. Only this branch sets willNotify.
        if ("com.obnevio.everconnection.action.THUMBNAIL_DONE".equals(action)) {
            LOGGER.debug("mSyncBroadcastReceiver= removing thumbnail");
            getBitmapCache().remove(guid);
            willNotify = true;
            // Requests both parts with code 3, at the front of the queue.
            requestSnippetUrgent(HANDLE_BITMAP | HANDLE_NOTECONTENT, guid, null, null, 0, -1, null);
        }

        else if ("com.obnevio.everconnection.action.CONTENT_DONE".equals(action) || "com.obnevio.everconnection.action.SAVE_NOTE_DONE".equals(action)) {
            // Evicting the snippet is what forces a reload. The worker only reads a snippet from
            // the database when the cache has none.
            snippet = getSnippetCache().remove(guid);
            requestSnippetUrgent(HANDLE_NOTECONTENT, guid, null, null, 0, -1, null);
        }

        else if ("com.obnevio.everconnection.action.ACTION_SNIPPET_UPDATED".equals(action)) {
            snippet = getSnippetCache().remove(guid);
            requestSnippetUrgent(HANDLE_NOTECONTENT, guid, null, null, 0, -1, null);
        }

        return willNotify;
    }

    /**
     * When the worker thread has retrieved the snippet or thumbnail, it invokes this to alert the class listeners on
     * the worker thread success.
     *
     * @param guid      The unique id of the note
     * @param refreshId The request type, e.g. {@link #HANDLE_BITMAP} for thumbnail or {@link #HANDLE_NOTECONTENT}
     *                  for snippet.
     * @param holder    The View holder that holds the snippet or thumbnail information
     */
    public final void handleSnippetRefresh(final String guid, final int refreshId, final Object holder) {
        // The counter is lowered on the UI thread when the result is actually delivered, not when
        // it is posted. A backed-up UI thread therefore keeps the worker throttled. Requires
        // mLoadingListener and mUIThreadHandler to be non-null; workerThreadHandler only calls
        // this when a listener is set.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                synchronized (mCounterLock) {
                    mCounter--;
                }
                mLoadingListener.onSnippetLoaded(guid, refreshId, holder);
            }
        };
        mUIThreadHandler.post(r);
    }

    /**
     * Checkes the thumbnail cache to see whether the guid is a key that has an associated bitmap.
     *
     * @param guid The unique id assigned to the note
     * @return whether the guid is a key that has an associated bitmap in the BitmapCache.
     */
    public boolean hasBitmapInCache(String guid) {
        return getBitmapCache().contains(guid);
    }

    /**
     * Call this from {@link BaseAdapter#notifyDataSetChanged()}, or from any other method that signals
     * that this EntityHelper has been has changed.
     */
    public void notifyDataSetChanged(EntityHelper helper) {
        // Message 100 is the redraw request that workerThreadHandler posts when no listener is
        // set. Dropping it avoids a redraw for the old data set.
        mWorkerHandler.removeMessages(HANDLE_BITMAP);
        mWorkerHandler.removeMessages(HANDLE_NOTECONTENT);
        mWorkerHandler.removeMessages(HANDLE_BITMAP | HANDLE_NOTECONTENT);

        mUIThreadHandler.removeMessages(100);

        synchronized (mLock) {

            if (helper != null) {
                // helper must be a NotesHelper, otherwise the cast throws ClassCastException.
                mBaseNoteUri = ((NotesHelper) helper).mBaseNoteUri;
            }
        }
    }

    /**
     * This removes the pending snippet and thumbnail requests from the worker thread.
     */
    public void pause() {
        mWorkerHandler.removeMessages(HANDLE_BITMAP);
        mWorkerHandler.removeMessages(HANDLE_NOTECONTENT);
        mWorkerHandler.removeMessages(HANDLE_BITMAP | HANDLE_NOTECONTENT);
    }

    /**
     * When user scrolls, you want the views in view port have text fetched from DB with HIGHEST priority.
     * The task is added at the front of the queue.
     *
     * @param what          HANDLE_BITMAP for fetch bitmap request and HANDLE_NOTECONTENT for hot snippet request
     * @param guid          note guid
     * @param mimeType      resource mimetype
     * @param mResourceGuid resource guid
     * @param mBitmapMask   bitmap dimension mask
     * @param usn           resource usn
     * @param holder        the tag object
     */
    public void requestSnippetUrgent(int what, String guid, String mimeType, String mResourceGuid,
                                        int mBitmapMask, int usn, Object holder) {
        SnippetParam paramObj = new SnippetParam();
        paramObj.guid = guid;
        paramObj.holder = holder;
        paramObj.mimeType = mimeType;
        paramObj.mResourceGuid = mResourceGuid;
        paramObj.mBitmapMask = mBitmapMask;
        paramObj.usn = usn;
        // The message is obtained from mWorkerHandler but not sent to it. It waits in mMsgQueue
        // until a trigger takes it.
        sendMessageAtFrontOfQueue(mWorkerHandler.obtainMessage(what, paramObj));
    }

    public final void sendMessageAtFrontOfQueue(Message msg) {

        synchronized (mQueueLock) {

            // Example on a phone with a limit of 7: the seventh addFirst makes the size 7, so the
            // oldest is removed and 6 remain. The dropped request is never processed and its
            // holder gets no callback.
            mMsgQueue.addFirst(msg); // most recent are processed first

            if (mMsgQueue.size() >= mMaxWorkerThreadQueueSize) {
                Message deadmsg = mMsgQueue.removeLast(); // the oldest mMsgQueue are dumped
            }
        }
        // One trigger is posted per request, delayed 50 ms, so a burst of requests is queued
        // before the first is taken and the newest goes first.
        mWorkerHandler.sendEmptyMessageDelayed(HANDLE_WORKER_THREAD, 50);
    }

    /**
     * All this constructs are in case the activity got destroyed, e.g. on rotation.
     */
    public void starting() {

        // Only the caches are restored. An activity and UI handler cleared by clean() stay null.
        synchronized (mLock) {
            // Recreate the caches if they were released
            getBitmapCache();
            getSnippetCache();
        }
    }


    /**
     * Simple: first, removes the pending requests of the worker thread. Then it removes the snippets and the
     * thumbnails. Finally, it runs the garbage collector.
     */
    public void stopping() {
        mWorkerHandler.removeMessages(HANDLE_BITMAP);
        mWorkerHandler.removeMessages(HANDLE_NOTECONTENT);
        mWorkerHandler.removeMessages(HANDLE_BITMAP | HANDLE_NOTECONTENT);

        synchronized (mLock) {
            // getBitmapCache() fetches the bitmap cache singleton again on next use.
            mThumbCache = null;
            mSnippetCache = null;
        }

        // Run the garbage collector
        System.gc();
    }

    /**
     * Fetches from the worker thread, the note and/or the snippet.
     *
     * @param msg the request; its obj is a SnippetParam or a note guid
     * @return true if a snippet or thumbnail is ready to be shown
     */
    public boolean workerThreadHandler(Message msg) {
        // Returns false without doing any work once clean() has released the activity or the UI
        // handler.
        if (msg != null && mActivity != null && mUIThreadHandler != null) {

            BitmapCache cache = getBitmapCache();
            Object holder = null;
            String guid = null;
            String mimeType = null;
            String resGuid = null;
            int usn = -1;

            if (msg.obj instanceof SnippetParam) {
                SnippetParam paramObj = (SnippetParam) msg.obj;
                guid = paramObj.guid;
                mimeType = paramObj.mimeType;
                resGuid = paramObj.mResourceGuid;
                holder = paramObj.holder;
                usn = paramObj.usn;
            } else {
                // Any obj other than a SnippetParam must be a String guid. Anything else throws
                // ClassCastException, which the worker handler swallows.
                guid = (String) msg.obj;
            }

            if (TextUtils.isEmpty(guid)) {
                return false;
            }

            String snippet = mSnippetCache.get(guid); // null unless you forced its refresh
            // mBaseNoteUri decides whether the guid is looked up as a linked note, for both the
            // snippet and the thumbnail.
            final boolean isLinkedNote = mBaseNoteUri.equals(EvernoteContract.LinkedNotes.CONTENT_URI);
            boolean requiresNotifyDataSetChanged = false;
            // Tests the bit, so code 3 enters both this branch and the bitmap branch.
            if (msg.what == HANDLE_NOTECONTENT || (msg.what & HANDLE_NOTECONTENT) == HANDLE_NOTECONTENT) {
                if (snippet == null) { // still need to get it

                    //Mindmap shouldn't draw snippet
                    if (MindmapHelper.INSTANCE.isMindmap(mAccount, guid, isLinkedNote)) {
                        snippet = null;
                    } else {
                        snippet = mAccount.notes().getSnippet(guid);
                    }

                    // if we've got it, put it in the cache and request redraw
                    if (snippet != null) {
                        mSnippetCache.put(guid, snippet);
                        requiresNotifyDataSetChanged = true;
                    }
                }
            }

            if (msg.what == HANDLE_BITMAP || (msg.what & HANDLE_BITMAP) == HANDLE_BITMAP) {
                // Only downloadable mime types get a loaded thumbnail. Other types are drawn from
                // the static icons in getBitmapFromCache(String, String).
                if (ThumbnailUtils.isDownloadableThumbnailMimeType(mimeType)) {

                    if (!cache.contains(guid)) { // not cached yet: fetch it

                        Bitmap thumbnailBitmap = ThumbnailUtils.getThumbnail(mActivity, guid, isLinkedNote, imageWidth, imageHeight, mimeType,
                                resGuid, usn, false, mAccount);
                        if (thumbnailBitmap != null) {
                            cache.put(guid, thumbnailBitmap);
                            requiresNotifyDataSetChanged = true;
                        }
                    } else {
                        // A cache hit still counts as a result, so the holder is refreshed with
                        // the cached bitmap.
                        requiresNotifyDataSetChanged = true; // cached, just use
                    }

                }
            }

            if (requiresNotifyDataSetChanged) {
                if (mLoadingListener != null) {
                    // msg.what is passed on unchanged, so the listener may receive 3 for a
                    // combined request.
                    handleSnippetRefresh(guid, msg.what, holder);
                } else { // default case

                    // Let worker thread process some more items
                    if (!mWorkerHandler.hasMessages(HANDLE_BITMAP) || !mWorkerHandler.hasMessages(HANDLE_NOTECONTENT) || !mWorkerHandler.hasMessages(HANDLE_BITMAP | HANDLE_NOTECONTENT)) {
                        // Without a listener, the UI handler is asked to redraw through message
                        // 100 after 50 ms.
                        mUIThreadHandler.sendEmptyMessageDelayed(100, 50);
                    }

                }

                // The worker handler raises mCounter for this result when a listener is set.
                return true;
            }
        }

        return false;
    }

    /**
     * This queries the bitmap cache for the bitmap cache
     *
     * @param key     Typically note uid
     * @param mimeype Mimetype of the resource
     * @return Bitmap or null if the mimetype does not exist and the cache fails to hit
     */
    public Bitmap getBitmapFromCache(String key, String mimeype) {
        // mimeype must not be null. Audio and skitch/pdf are checked before the downloadable test,
        // so they always get the static icon. Video is not special-cased here and falls to the
        // downloadable test or the generic icon.
        if (mimeype.startsWith("audio")) {
            return getAudioAttachmentBitmap(mActivity);
        } else if (mimeype.startsWith("skitch/pdf")) {
            return getSkitchPDFAttachmentBitmap(mActivity);
        } else {
            if (ThumbnailUtils.isDownloadableThumbnailMimeType(mimeype)) {
                return key != null ? getBitmapCache().get(key) : null;
            } else {
                return getGenericAttachmentBitmap(mActivity);
            }
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls load the drawable only once.
     */
    public static synchronized Bitmap getAudioAttachmentBitmap(Context context) {
        if (sAudioThumbnail == null) {
            sAudioThumbnail = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_audio);
        }

        return sAudioThumbnail.getBitmap();
    }

    public static synchronized Bitmap getSkitchPDFAttachmentBitmap(Context context) {
        if (sSkitchPDFThumbnail == null) {
            sSkitchPDFThumbnail = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_skitch_pdf);
        }

        return sSkitchPDFThumbnail.getBitmap();
    }

    public static synchronized Bitmap getVideoAttachmentBitmap(Context context) {
        if (sVideoSnippetThumbnail == null) {
            sVideoSnippetThumbnail = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_video_snippet);
        }

        return sVideoSnippetThumbnail.getBitmap();
    }

    public static synchronized Bitmap getGenericAttachmentBitmap(Context context) {
        if (sGenericFileThumbnail == null) {
            sGenericFileThumbnail = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_file);
        }

        return sGenericFileThumbnail.getBitmap();
    }

    /**
     * A null mime type gets the generic file icon. Unlike getBitmapFromCache(String, String),
     * video has its own icon here.
     */
    public static Bitmap getBitmapForAttachmentWithMimeType(Context context, String mimeType) {
        if ((mimeType != null) && (mimeType.startsWith("audio"))) {
            return getAudioAttachmentBitmap(context);
        }

        if ((mimeType != null) && (mimeType.startsWith("skitch/pdf"))) {
            return getSkitchPDFAttachmentBitmap(context);
        }

        if ((mimeType != null) && (mimeType.startsWith("video"))) {
            return getVideoAttachmentBitmap(context);
        }

        return getGenericAttachmentBitmap(context);
    }

    /**
     * This is an inner, non-static class, so each instance keeps a reference to its SnippetHelper
     * while queued.
     */
    public class SnippetParam {
        public String guid;
        public String mimeType;
        public String mResourceGuid;
        public int mBitmapMask;
        public int usn;
        public Object holder;
    }

    /**
     * call back function for getting snippet thumbnail but now in an async way
     */
    public interface GetSnippetThumbnailCallback {
        /**
         * call this when snippet retrieved
         *
         * @param snippet the retrieved thumbnail, or null
         */
        public void snippetRetrieved(Bitmap snippet);
    }

    public static Bitmap getSnippetThumbnail(
            Context context,
            NotesHelper notesHelper,
            boolean isLinkedNote,
            int imageWidthDp,
            int imageHeightDp) {
        // pos 0 is the first row of notesHelper.
        return getSnippetThumbnail(context, notesHelper, 0 /* pos */, isLinkedNote, imageWidthDp, imageHeightDp);
    }

    public static void getSnippetThumbnailAsync(
            final Context context,
            final NotesHelper notesHelper,
            final boolean isLinkedNote,
            final int imageWidthDp,
            final int imageHeightDp,
            final GetSnippetThumbnailCallback callback) {
        getSnippetThumbnailAsync(context, notesHelper, 0 /* pos */, isLinkedNote, imageWidthDp, imageHeightDp, callback);
    }

    public static Bitmap getSnippetThumbnail(
            final Context context,
            final NotesHelper notesHelper,
            final boolean isLinkedNote,
            final int imageWidthDp,
            final int imageHeightDp,
            final AppAccount account) {
        return getSnippetThumbnail(context, notesHelper, 0 /* pos */, isLinkedNote, imageWidthDp, imageHeightDp, account);
    }

    public static Bitmap getSnippetThumbnail(
            final Context context,
            final NotesHelper notesHelper,
            final int pos,
            final boolean isLinkedNote,
            final int imageWidthDp,
            final int imageHeightDp) {
        // Uses the account of notesHelper.
        return getSnippetThumbnail(context, notesHelper, pos, isLinkedNote, imageWidthDp, imageHeightDp, notesHelper.getAccount());
    }

    public static Bitmap getSnippetThumbnail(
            final Context context,
            final NotesHelper notesHelper,
            final int pos,
            final boolean isLinkedNote,
            final int imageWidthDp,
            final int imageHeightDp,
            final AppAccount account) {
        // Sizes are converted from dp to pixels here, because the guid-based overload expects
        // pixels.
        return getSnippetThumbnail(
                context,
                notesHelper.getGuid(pos),
                isLinkedNote,
                notesHelper.getThumbnailMimeType(pos),
                notesHelper.getThumbnailResourceGuid(pos),
                notesHelper.getThumbnailBitmask(pos),
                notesHelper.getUSN(pos),
                Utils.convertToPx(imageWidthDp),
                Utils.convertToPx(imageHeightDp),
                account);
    }

    public static void getSnippetThumbnailAsync(
            final Context context,
            final NotesHelper notesHelper,
            final int pos,
            final boolean isLinkedNote,
            final int imageWidthDp,
            final int imageHeightDp,
            final GetSnippetThumbnailCallback callback) {
        // Sizes stay in dp here and are converted on the background thread.
        getSnippetThumbnailAsync(
                context,
                notesHelper.getGuid(pos),
                isLinkedNote,
                notesHelper.getThumbnailMimeType(pos),
                notesHelper.getThumbnailResourceGuid(pos),
                notesHelper.getThumbnailBitmask(pos),
                notesHelper.getUSN(pos),
                imageWidthDp,
                imageHeightDp,
                callback);
    }

    public static void getSnippetThumbnailAsync(
            final Context context,
            final String guid,
            final boolean isLinkedNote,
            final String thumnailMimeType,
            final String thumbnailResourceGuid,
            final int thumbnailBitmask,
            final int thumbnailUsn,
            final int imageWidthDp,
            final int imageHeightDp,
            final GetSnippetThumbnailCallback callback) {
        // Without a callback there is nowhere to deliver the result, so no thread is started.
        if (callback == null) {
            LOGGER.warn("getSnippetThumbnailAsync - callback interface is null; aborting");
            return;
        }

        // Only a weak reference is held, so a slow load does not keep the callback alive. If the
        // callback was collected, the bitmap is dropped.
        final WeakReference<GetSnippetThumbnailCallback> callbackWeakReference = new WeakReference<GetSnippetThumbnailCallback>(callback);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The account is read when the thread runs, not when the request is made.
                Bitmap snippetBitmap = getSnippetThumbnail(context, guid, isLinkedNote,
                        thumnailMimeType, thumbnailResourceGuid, thumbnailBitmask, thumbnailUsn,
                        Utils.convertToPx(imageWidthDp), Utils.convertToPx(imageHeightDp), Global.accountManager().getAccount());
                GetSnippetThumbnailCallback callbackFromRef = callbackWeakReference.get();

                if (callbackFromRef == null) {
                    LOGGER.debug("getSnippetThumbnailAsync - weak reference to callback contains nothing; aborting");
                    return;
                }

                // Called on the background thread started below, not on the UI thread.
                callbackFromRef.snippetRetrieved(snippetBitmap);
            }
        };
        // A new thread is started for every call, with no pool or limit.
        Thread t = new Thread(r);
        t.start();
    }

    public static Bitmap getSnippetThumbnail(
            final Context context,
            final String guid,
            final boolean isLinkedNote,
            final String thumbnailMimeType,
            final String thumbnailResourceGuid,
            final int thumbnailBitmask,
            final int thumbnailUsn,
            final int imageWidth,
            final int imageHeight,
            final AppAccount account) {

        // Do not try to get unknown thumbnail
        if (TextUtils.isEmpty(thumbnailMimeType)) {
            // An empty mime type returns null rather than a default icon.
            return null;
        }

        // [1] Try to get a thumbnail for a certain mimetype. It needs to be downloadable.
        Bitmap bitmap = null;
        // A null guid skips the download and falls through to the default icon.
        if (ThumbnailUtils.isDownloadableThumbnailMimeType(thumbnailMimeType) && guid != null) {
            bitmap = ThumbnailUtils.getThumbnail(context, guid, isLinkedNote, imageWidth, imageHeight, thumbnailMimeType,
                    thumbnailResourceGuid, thumbnailUsn, false, account);
        }

        // [2] Cannot get a thumbnail. Therefore, use a default one, depending on the mimetype
        if (bitmap == null) {
            bitmap = getBitmapForAttachmentWithMimeType(context, thumbnailMimeType);
        }

        // [3] Resize the thumbnail
        if (bitmap != null && imageWidth > 0 && imageHeight > 0 &&
                (imageWidth != bitmap.getWidth() || imageHeight != bitmap.getHeight())) {
            // Both sides are scaled independently, so the aspect ratio is not kept: a 100x50
            // bitmap with a 64x64 request becomes 64x64. No filtering is applied. If scaling
            // returns null, the unscaled bitmap is returned.
            Bitmap tmp = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);
            if (tmp != null) {
                bitmap = tmp;
            }
        }

        return bitmap;
    }
}
