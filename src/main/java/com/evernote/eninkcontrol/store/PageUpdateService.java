/*
 * Queues page-update requests for a single background worker thread that renders pages offline.
 * Callers build an UpdateRequest carrying a bitmask of jobs and can block on its latch until the
 * worker has handled it. For each request the worker loads the page model and renders a bitmap
 * with a GL or canvas renderer chosen from config. It then saves a snapshot file, optionally
 * downscales it to a thumbnail, and builds a resource data file that is either added to the store
 * or handed to the listener. stopService queues a STOP that ends the worker. startService drops
 * pending STOPs and starts a worker if none is set. The _requests monitor guards the list and
 * _updateThread, and the worker's own monitor carries wait and notify.
 */
package com.evernote.eninkcontrol.store;

import android.graphics.Bitmap;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.ENInkException;
import com.evernote.eninkcontrol.IENInkControl;
import com.evernote.eninkcontrol.config.ENInkControlConfig;
import com.evernote.eninkcontrol.gl.PageGLOfflineRenderer;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.pageview.PageCanvasOfflineRenderer;
import com.evernote.eninkcontrol.pageview.PageOfflineRenderer;
import com.evernote.eninkcontrol.util.BitmapHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class PageUpdateService {
    public static final String TAG = "PageUpdateService";
    public static boolean DEBUG = false;
    public static final int MAX_THUMB = 2000;
    public static final int MIN_THUMB = 20;

    public UpdateThread _updateThread = null;
    public IENInkControl _inkControl = null;
    public StoreController _store = null;
    /**
     * Read once from config in the constructor. It decides which renderer each new worker builds.
     */
    public boolean _bOpenGlRendering = false;

    /**
     * FIFO list guarded by its own monitor. Null entries are skipped by the worker.
     */
    public ArrayList<UpdateRequest> _requests = new ArrayList<PageUpdateService.UpdateRequest>();

    /**
     * Mask example: with a thumbnail 1|4 = 5, without one 4. Either way a snapshot is rendered
     * because ADD is in the snapshot mask.
     */
    public static void addPageResData(IENInkControl controlInterface, long noteId, String pageName, int pageNumber, String paperStyle, boolean bCreateThumbnail, boolean threadBlock, IPageUpdateConsumer _listener) {
        PageUpdateService service = controlInterface.getPageUpdateService();
        if (service!=null) {
            service.createUpdateRequest((bCreateThumbnail ? UpdateRequest.REQ_UPDATE_THUMBFILE: 0) | UpdateRequest.REQ_ADD_PAGE_RESOURCE, noteId, pageName, pageNumber, paperStyle, threadBlock, _listener);
        }
        else Logger.v("============= addPageResData(): PageUpdateService is null");
    }

    /**
     * With a thumbnail the mask is 1|2 = 3, otherwise 2. Page number -1 and a null paper style are
     * passed because only ADD requests use them.
     */
    public static void updatePageResContentData(IENInkControl controlInterface, long noteId, String pageName, boolean bCreateThumbnail, boolean threadBlock, IPageUpdateConsumer _listener) {
        PageUpdateService service = controlInterface.getPageUpdateService();
        if (service!=null) {
            service.createUpdateRequest(bCreateThumbnail ? UpdateRequest.REQ_UPDATE_THUMBFILE | UpdateRequest.REQ_UPDATE_PAGE_RESOURCE: UpdateRequest.REQ_UPDATE_PAGE_RESOURCE, noteId, pageName, -1, null, threadBlock, _listener);
        }
        else Logger.v("============= updatePageResContentData(): PageUpdateService is null");
    }

    /**
     * A thumbnail-only request (mask 1) renders the snapshot and thumbnail, then takes the branch
     * that tells the store the note changed, and the listener gets a null stream.
     */
    public static void updatePageThumbnail(IENInkControl controlInterface, long noteId, String pageName, boolean threadBlock, IPageUpdateConsumer _listener) {
        PageUpdateService service = controlInterface.getPageUpdateService();
        if (service!=null) {
            service.createUpdateRequest(UpdateRequest.REQ_UPDATE_THUMBFILE, noteId, pageName, -1, null, threadBlock, _listener);
        }
        else Logger.v("============= updatePageThumbnail(): PageUpdateService is null");
    }


    /**
     * When threadBlock is set, the caller waits until proceedRequest's finally block counts the
     * latch down, whether the request succeeded or failed. An interrupt ends the wait early but
     * leaves the request queued.
     */
    public void createUpdateRequest(int type, long noteId, String pageName, int pageNumber, String paperStyle, boolean threadBlock, IPageUpdateConsumer _listener) {
            UpdateRequest req = new UpdateRequest(type, noteId, pageName, pageNumber, paperStyle, _listener);
            if (threadBlock) {
                req._latch = new CountDownLatch(1);
                putRequest(req, false);
                try {
                    req._latch.await();
                } catch (InterruptedException e) {
                    Logger.v("============= createThumbnailFile(): interrupted before latch down to 0");
                }
            }
            else putRequest(req, false);
    }

    /**
     * The worker is started straight away, so the store controller and context must already be
     * available from the ink control.
     */
    public PageUpdateService(IENInkControl controlInterface) {
        _inkControl = controlInterface;
        _bOpenGlRendering = ENInkControlConfig.getInstance(_inkControl.getContext())._bOpenGLRender;

        _store = _inkControl.getStoreController();

        _updateThread = new UpdateThread();
        _updateThread.start();

    }

    public class UpdateThread extends Thread {

        public PageOfflineRenderer _renderer;

        /**
         * The renderer is built on the worker thread, before any request is taken.
         */
        public void run() {
            if (_bOpenGlRendering) {
                _renderer = new PageGLOfflineRenderer(_inkControl.getContext().getApplicationContext());
            }
            else {
                _renderer = new PageCanvasOfflineRenderer(_inkControl);
            }
            try {
                while (true) {
                    UpdateRequest req;
                    synchronized (_requests) {
                        req = null;
                        // Takes the first non-null entry from the head and discards nulls met on
                        // the way.
                        while (!_requests.isEmpty()) {
                            req = _requests.remove(0);
                            if (req != null) break;
                        }
                        // Cleared under the _requests lock, the same lock startService checks it
                        // under, so a later startService sees null and starts a fresh worker.
                        if (req != null && req._reqType == UpdateRequest.REQ_STOP) _updateThread = null;
                    }
                    if (req != null) {
                        proceedRequest(req);
                        // STOP goes through proceedRequest like any other request. It has no
                        // snapshot bits, so only the latch handling runs. _updateThread was cleared
                        // when STOP was taken, so startService can create a new worker. Requests
                        // queued after STOP wait for that new worker.
                        if (req._reqType == UpdateRequest.REQ_STOP) {
                            break;
                        }
                    } else {
                        // The list is rechecked while holding this thread's monitor. putRequest
                        // must take that monitor to notify, so a request added after the check can
                        // only notify once wait() has released it, and the wake-up is not lost.
                        synchronized (this) {
                            synchronized (_requests) { if (!_requests.isEmpty()) continue; }
                            this.wait();
                        }
                    }
                }
            }
            catch (InterruptedException e) {
                Logger.v("============= run(): interrupted");
            }
        }

        /**
         * Only types with a snapshot bit do any work, so STOP (8) just reaches the finally block.
         * Every failure path reports onPageUpdateFailed and returns, and the finally block counts
         * down the latch and recycles any bitmap left.
         */
        public final void proceedRequest(UpdateRequest req) {
            Bitmap pageBmp = null;
            try {
                if (_renderer!=null && (req._reqType & UpdateRequest.REQ_SNAPSHOT_REQUIRED_MASK) != 0) {
                    if (DEBUG) Logger.v("============= proceedRequest(): req._reqType="+req._reqType);


                    long startTime;
                    PageObject pageObj = _store.loadPageModelObject(req._padId, req._pageName);
                    if (pageObj==null) {
                        Logger.v("============= proceedRequest(): loadPageModelObject failed");
                        if (req._listener!=null) req._listener.onPageUpdateFailed(req._padId, req._pageName);
                        return;
                    }
                    PUSizeF pageSize = pageObj.getPageSize();
                    // Renderer pixel size is rounded to the nearest integer, for example 612.4
                    // gives 612 and 612.5 gives 613.
                    _renderer.onSizesChanged(pageSize,(int)(pageSize.x+0.5f),(int)(pageSize.y+0.5f));
                    startTime = System.nanoTime();
                    pageBmp = _renderer.getBitmapForPage(req._padId, pageObj, true);
                    if (DEBUG) Logger.v("============= proceedRequest(): snapshot bitmap created for time(ms):"+((System.nanoTime()-startTime)/1000000));
                    if (pageBmp==null){
                        Logger.v("============= proceedRequest(): snapshot file creation [getBitmapForPage()] failed");
                        if (req._listener!=null) req._listener.onPageUpdateFailed(req._padId, req._pageName);
                        return;
                    }

                    // A page with no image resources is treated as ink only, and its resource is
                    // tagged image/png rather than image/jpeg.
                    boolean bIsOnlyInk = !pageObj.hasImageResources();
                    File snapshotFile = _store.saveSnapshotFileForPage(req._padId, pageObj.getPageName(), pageBmp, bIsOnlyInk);
                    pageBmp.recycle();
                    if (snapshotFile==null) {
                        Logger.v("============= proceedRequest(): snapshot file creation failed");
                        if (req._listener!=null) req._listener.onPageUpdateFailed(req._padId, req._pageName);
                        return;
                    }
                    else if ((req._reqType & UpdateRequest.REQ_UPDATE_THUMBFILE) !=0){

                        // The thumbnail is scaled to fit a 200x200 rectangle. A failure here is
                        // only logged, and the request goes on.
                        if (BitmapHelper.downscaleBitmapFileToFitMinRect(snapshotFile, _store.getPageThumbnailFile(req._padId, pageObj.getPageName()), 200, 200, false)) {
                            if (DEBUG) Logger.v("============= proceedRequest(): data==>thumb convertion OK");
                        }
                        else {
                            Logger.v("============= proceedRequest(): data==>thumb convertion FAILED");
                        }
                    }

                    // When both resource bits are set, ADD is handled and UPDATE is skipped.
                    if ((req._reqType & (UpdateRequest.REQ_UPDATE_PAGE_RESOURCE | UpdateRequest.REQ_ADD_PAGE_RESOURCE)) != 0) {
                        File rdFile = _store.generateResourceDataFileForPage(req._padId, pageObj, snapshotFile);
                        if (rdFile!=null) {
                            InputStream resourceStream = new BufferedInputStream(new FileInputStream(rdFile), 16 * 1024);

                            if ((req._reqType & UpdateRequest.REQ_ADD_PAGE_RESOURCE) != 0) {
                                PageStoreItem item = _store.createPageStoreItem();
                                item.setNoteId(req._padId);
                                item.setMime(bIsOnlyInk ? "image/png" : "image/jpeg");
                                item.setBlank(pageObj.isEmpty());
                                item.setType(1);
                                item.setName(pageObj.getPageName());
                                item.setPageNumber(req._pageNumber);
                                // The cast truncates, for example 612.9 gives 612, unlike the
                                // rounding used for the renderer size.
                                item.setWidth((short) pageSize.x);
                                item.setHeight((short) pageSize.y);
                                item.setPaperStyle(req._paperStyle);
                                _store.addNewPageRes(item, resourceStream);
                                if (req._listener!=null) req._listener.onNewPageResourceDataFileCreated(req._padId, pageObj.getPageName(), resourceStream);
                                // the stream is left open for the consumers
                            }
                            else if ((req._reqType & UpdateRequest.REQ_UPDATE_PAGE_RESOURCE) != 0) {
                                if (req._listener!=null) req._listener.onPageResourceDataFileUpdated(req._padId, pageObj.getPageName(), bIsOnlyInk, pageObj.isEmpty(), resourceStream);
                                // the stream is left open for the consumers
                            }
                        }
                        else {
                            Logger.v("============= proceedRequest(): _store.generateResourceDataFileForPage() failed");
                            if (req._listener!=null) req._listener.onPageUpdateFailed(req._padId, req._pageName);
                            return;
                        }

                    }
                    else {
                        // Reached only when no resource bit is set, which means a thumbnail-only
                        // request. The listener gets false flags and a null stream.
                        _store.onNoteChanged(req._padId, pageObj.getPageName(), 4);
                        if (req._listener!=null) req._listener.onPageResourceDataFileUpdated(req._padId, pageObj.getPageName(), false, false, null);
                    }
                }
            }
            catch(Exception e) {
                Logger.v(e, "============= proceedRequest(): exception");
                _store._inkControl.onInkControlException(new ENInkException("proceedRequest(): exception:", false, e));
                // Exceptions from any step, including opening the resource file, are reported to
                // the ink control and then to the listener.
                if (req._listener!=null) req._listener.onPageUpdateFailed(req._padId, req._pageName);
        } finally {
                if (req._latch!=null) req._latch.countDown();
                if (pageBmp!=null) pageBmp.recycle();
            }

        }
    }

    public interface IPageUpdateConsumer {
        void onPageUpdateFailed(long noteId, String pageName);
        void onPageResourceDataFileUpdated(long noteId, String pageName, boolean bMimePng, boolean bIsEmpty, InputStream stream);
        void onNewPageResourceDataFileCreated(long noteId, String pageName, InputStream stream);
    }

    public class UpdateRequest {
        public final static int REQ_UPDATE_THUMBFILE   = 1;
        public final static int REQ_UPDATE_PAGE_RESOURCE = 2;
        public final static int REQ_ADD_PAGE_RESOURCE = 4;
        /**
         * The mask is 7, which excludes STOP (8), so a stop request never triggers rendering.
         */
        public final static int REQ_SNAPSHOT_REQUIRED_MASK = REQ_UPDATE_PAGE_RESOURCE |  REQ_ADD_PAGE_RESOURCE | REQ_UPDATE_THUMBFILE;
        public final static int REQ_STOP = 8;

        public int _reqType = 0;
        public long _padId;
        public String _pageName;
        public int _pageNumber;
        public String _paperStyle;

        public CountDownLatch _latch = null;
        public IPageUpdateConsumer _listener = null;

        public UpdateRequest(int reqType, long padId, String pageName, int pageNumber, String paperStyle, IPageUpdateConsumer resource) {
            super();
            _reqType = reqType;
            _padId = padId;
            _pageName = pageName;
            _pageNumber = pageNumber;
            _paperStyle = paperStyle;
            _listener = resource;
        }

    }


    /**
     * With first set, the request jumps to the head of the queue. _updateThread is read once, and
     * if it is null the request waits in the list until startService creates a worker.
     */
    public void putRequest(UpdateRequest req, boolean first) {
        synchronized (_requests) {
            if (first) _requests.add(0,req);
            else _requests.add(req);
        }

        // wake up the thread
        UpdateThread thread = _updateThread;
        if (thread != null) {
            synchronized (thread) {
                thread.notify();
            }
        }
    }


    /**
     * Scans from the end so that removing an entry does not shift indices still to be visited.
     * Latches of dropped STOPs are counted down so any waiter is released.
     */
    public void startService() {
        synchronized (_requests) {
            // A STOP not yet taken by the worker is dropped, so the running worker goes on.
            for (int i = _requests.size() - 1; i >= 0; i--) {
                UpdateRequest r = _requests.get(i);
                if (r != null && r._reqType == UpdateRequest.REQ_STOP) {
                    _requests.remove(i);
                    if (r._latch != null) r._latch.countDown();
                }
            }
            if (_updateThread==null) {
                _updateThread = new UpdateThread ();
                _updateThread.start();
            }
        }
    }

    /**
     * The STOP goes to the tail, so requests already queued are processed before the worker ends.
     */
    public void stopService() {
        putRequest(new UpdateRequest(UpdateRequest.REQ_STOP, 0, null, 0, null, null), false);
    }

}
