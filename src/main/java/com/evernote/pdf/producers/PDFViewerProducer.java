/*
 * Wraps a PDFToBitmapRenderer to render PDF pages into bitmaps scaled to fit a maximum view width.
 * Callers set the file, listener, pool and width, then call load. load replaces any earlier queue
 * thread and renderer, opens a renderer for the file and starts a thread running
 * PDFViewerPageQueueProcessor on this producer. It then records the page count and notifies the
 * listener. Pages are requested either asynchronously, by queueing page numbers in a bounded
 * queue, or synchronously, by rendering into a pooled or newly allocated bitmap. Access to the
 * renderer in close, load, getPDFPageSize and loadPageSynchronously is synchronized on the
 * producer.
 */
package com.evernote.pdf.producers;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.pdf.PDFListener;
import com.evernote.pdf.PDFProducer;
import com.evernote.pdf.caching.PoolableBitmap;
import com.evernote.skitchkit.utils.BitmapUtil;
import com.jakewharton.snooker.Pool;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class PDFViewerProducer implements PDFProducer {

    /**
     * Capacity of the background page queue; loadPage fails once this many page numbers are
     * waiting.
     */
    public static final int MAX_PAGE_LOADING_QUEUE_SIZE = 128;

    /**
     * Holds page numbers waiting for background rendering. loadPage adds to it, and the thread
     * started in load receives this producer, through which the queue is reachable via
     * getPagesToLoadInBackgroundBlockingQueue.
     */
    public final BlockingQueue<Integer> mPagesToLoadInBackground =
            new ArrayBlockingQueue<>(MAX_PAGE_LOADING_QUEUE_SIZE);
    /**
     * Replaced on every load; finish interrupts it.
     */
    public Thread mQueueingThread;

    /**
     * Abstraction over the engine that opens a PDF and draws its pages into bitmaps; load obtains
     * one from PDFRendererV5.getRendererForFile.
     */
    public interface PDFToBitmapRenderer {
        String getTitle();

        int getPageCount();

        PointF getPageSize(int pageNumber);

        boolean renderPageToBitmap(
                Bitmap bitmap,
                int pageNumber,
                PointF pageSize,
                float scaleFactor) throws Exception;

        boolean isReady();

        void close(PDFViewerProducer pdfViewerProducer);

        void onRenderingThreadStarted();
    }

    public File mFile;
    public PDFToBitmapRenderer mPdfRenderer = null;

    public int mPageCount;
    public PDFListener mListener;
    public Pool<PoolableBitmap> mPool;
    public int mMaxWidth;
    public PdfSecurityChecker mSecurityChecker;

    @Override
    public synchronized void close() throws IOException {
        if (mPdfRenderer != null) {
            mPdfRenderer.close(this);
            mPdfRenderer = null;
        }
        mListener = null;
    }

    /*
     * Stops the background thread that processes the page loading queue.
     */
    @Override
    public void finish() {
        // Requires that load has run, because load is the only place the thread is assigned.
        mQueueingThread.interrupt();
    }

    @Override
    public Pool<PoolableBitmap> getBitmapPool() {
        return mPool;
    }

    /**
     * Without a pool, this allocates a fresh bitmap at getScaledPageSize, e.g. 1080 x 1397 for a
     * 612 x 792 page with a max width of 1080. With a pool, it takes whatever the pool hands out,
     * since no page size is passed to it.
     */
    public final PoolableBitmap getBitmapToRender(int pageNumber) {
        if (mPool == null) {
            final Point scaledPageSize = getScaledPageSize(pageNumber);
            final Bitmap bitmap = BitmapUtil.loadBitmap(
                    "PDFViewProducer",
                    scaledPageSize.x,
                    scaledPageSize.y,
                    BitmapUtil.getBitmapConfig());
            PoolableBitmap poolableBitmap = new PoolableBitmap();
            poolableBitmap.setBitmap(bitmap);
            return poolableBitmap;
        } else {
            return mPool.acquire();
        }
    }

    @Override
    public File getFile() {
        return mFile;
    }

    public PDFListener getListener() {
        return mListener;
    }

    @Override
    public int getMaxViewWidth() {
        return mMaxWidth;
    }

    @Override
    public synchronized PointF getPDFPageSize(int pageNumber) {
        // Returns null when no document is open, so callers that read x or y need load to have
        // succeeded.
        PointF result = null;
        if (mPdfRenderer == null) {
            return result;
        }

        result = mPdfRenderer.getPageSize(pageNumber);
        return result;
    }

    @Override
    public int getPageCount() {
        return mPageCount;
    }

    public BlockingQueue<Integer> getPagesToLoadInBackgroundBlockingQueue() {
        return mPagesToLoadInBackground;
    }

    /**
     * Computes a width-fitting scale: the max view width divided by the page width truncated to
     * int, e.g. 1080 / 612 ≈ 1.765. Needs an open renderer, because getPDFPageSize returns null
     * otherwise.
     */
    public final float getScaleFactor(int pageNumber) {
        final PointF pdfPageSize = getPDFPageSize(pageNumber);
        int pageWidth = (int) pdfPageSize.x;
        int bitmapWidth = getMaxViewWidth();

        //get the scale factor according to the width
        float scaleFactor = ((float) bitmapWidth) / (float) pageWidth;

        return scaleFactor;
    }

    @Override
    public Point getScaledPageSize(int pageNumber) {
        // Applies the same width-fitting scale as getScaleFactor to both dimensions, keeping the
        // aspect ratio. For a 612 x 792 page and a max width of 1080, the height becomes (int)(792
        // × 1.765) = 1397.
        final PointF pdfPageSize = getPDFPageSize(pageNumber);
        final int pageHeight = (int) pdfPageSize.y;
        final int pageWidth = (int) pdfPageSize.x;

        final float scaleFactor = ((float) getMaxViewWidth()) / (float) pageWidth;

        return new Point(
                (int) (((float) pageWidth) * scaleFactor),
                (int) (((float) pageHeight) * scaleFactor));
    }

    /**
     * Created through the factory on first use and reused after that.
     */
    public final PdfSecurityChecker getSecurityChecker() {
        if (mSecurityChecker == null) {
            mSecurityChecker = new PdfSecurityCheckerFactoryMethod().getSecurityChecker();
        }
        return mSecurityChecker;
    }

    @Override
    public String getTitle() {
        // Returns an empty string, not null, when no renderer is open.
        String result = "";
        if (mPdfRenderer != null) {
            result = mPdfRenderer.getTitle();
        }
        return result;
    }

    /**
     * Needs both a renderer object and its readiness; loadPage and loadPageSynchronously refuse to
     * run otherwise.
     */
    public boolean isPdfOpened() {
        return mPdfRenderer != null && mPdfRenderer.isReady();
    }

    @Override
    public boolean isWriteProtected() throws IOException {
        // Defaults to protected. Only a check that finishes without PDFNotWritableException clears
        // it, while an IOException from the checker propagates to the caller.
        boolean result = true;
        try {
            getSecurityChecker().checkIfPasswordProtected(mFile);
            result = false;
        } catch (PDFNotWritableException e) {
            /*
             * The PDF is definitely password protected. We can ignore this
             * exception.
             */
        }
        return result;
    }

    /**
     * Unlike isWriteProtected, this lets PDFNotWritableException reach the caller.
     */
    public final void checkIfPasswordProtected() throws Exception {
        getSecurityChecker().checkIfPasswordProtected(mFile);
    }

    /**
     * Does nothing when no file is set. Otherwise it tears down the previous queue thread and
     * renderer first, so calling load again switches documents. The new thread is started before
     * the renderer is validated. An unready renderer or a zero page count raises
     * IllegalStateException and leaves mPageCount and the listener untouched.
     */
    @Override
    public synchronized void load() throws Exception {
        Logger.v("load() start mFile=" + mFile);
        if (mFile == null) {
            return;
        }
        if (mQueueingThread != null) {
            mQueueingThread.interrupt();
            mQueueingThread = null;
        }

        if (mPdfRenderer != null) {
            mPdfRenderer.close(this);
            mPdfRenderer = null;
        }

        mPdfRenderer = PDFRendererV5.getRendererForFile(mFile, this);
        mQueueingThread = new Thread(new PDFViewerPageQueueProcessor(this));
        mQueueingThread.start();
        if (mPdfRenderer == null || !mPdfRenderer.isReady() || mPdfRenderer.getPageCount() == 0) {
            throw new IllegalStateException("PDF could not be loaded.");
        }

        // Cached here so getPageCount does not touch the renderer.
        mPageCount = mPdfRenderer.getPageCount();


        if (getListener() != null) {
            getListener().pdfHasLoaded();
        }
    }

    /**
     * Queues without blocking. ArrayBlockingQueue.add throws IllegalStateException once all 128
     * slots are full, and a page number already waiting is queued again.
     */
    @Override
    public void loadPage(int pageNumber) throws Exception {
        if (isPdfOpened()) {
            mPagesToLoadInBackground.add(pageNumber);
        } else {
            throw new IllegalStateException("Must load document before you can load pages");
        }
    }

    /**
     * Renders on the calling thread while holding the producer lock, so it waits for any load or
     * close in progress. Returns null when no bitmap could be obtained, the bitmap is recycled, or
     * the renderer reports failure.
     */
    @Override
    public final synchronized PoolableBitmap loadPageSynchronously(int pageNumber)
            throws Exception {
        Logger.v("loadPageSynchronously() start for page " + pageNumber);
        if (!isPdfOpened()) {
            throw new IllegalStateException("Must load before you can load a page");
        }

        PoolableBitmap poolableBitmap = getBitmapToRender(pageNumber);
        if (poolableBitmap == null) {
            return null;
        }

        PoolableBitmap result = null;
        android.graphics.Bitmap bitmap = poolableBitmap.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        if (mPdfRenderer.renderPageToBitmap(
                bitmap, pageNumber, getPDFPageSize(pageNumber), getScaleFactor(pageNumber))) {
            Logger.v("loadPageSynchronously() end for page " + pageNumber);
            result = poolableBitmap;
        }
        return result;
    }

    /**
     * Forwards the thread start to the renderer when one is open; otherwise does nothing.
     */
    public void onPageQueueProcessorThreadStarted() {
        if (mPdfRenderer != null) {
            mPdfRenderer.onRenderingThreadStarted();
        }
    }

    /**
     * Delivers a rendered page to the listener, if one is still set after close.
     */
    public void pageHasBeenLoaded(int pageNumber, PoolableBitmap bitmap) {
        if (getListener() != null) {
            getListener().pageIsReady(pageNumber, bitmap);
        }
    }

    @Override
    public void setBitmapPool(Pool<PoolableBitmap> pool) {
        mPool = pool;
    }

    @Override
    public void setFile(File file) {
        mFile = file;
    }

    @Override
    public void setListener(PDFListener listener) {
        mListener = listener;
    }

    @Override
    public void setMaxViewWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }
}
