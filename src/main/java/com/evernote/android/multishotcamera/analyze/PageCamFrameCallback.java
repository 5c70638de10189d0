/*
 * Feeds camera preview frames through the native page detector and hands the results to a fixed
 * set of QuadConsumers. onFrame queues each frame for a single worker thread. There,
 * onFrameBackground converts the YUV data, shows the image to consumers, runs auto-capture and
 * passes the quad, locate flags and state to each consumer. setEnabled starts and stops the
 * pipeline, and the thread pool doubles as the enabled flag. Dropping the pool is what makes
 * in-flight work see itself as cancelled.
 */
package com.evernote.android.multishotcamera.analyze;

import android.content.Context;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.util.MultiShotYuvConverter;
import com.evernote.android.multishotcamera.util.PerformanceTracker;
import com.evernote.android.pagecam.AutoCaptureResult;
import com.evernote.android.pagecam.AutoCaptureState;
import com.evernote.android.pagecam.PageCam;
import com.evernote.android.pagecam.PageCamInstructor;
import com.evernote.android.pagecam.PageCamMode;
import com.evernote.android.pagecam.PageCamNativeLoader;
import com.evernote.android.pagecam.PageCamQuad;
import com.evernote.android.pagecam.PageCamTransformation;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

public class PageCamFrameCallback implements CameraHolder.FrameCallback {

    /**
     * Logging is on for one auto-capture run in every 120, or for every run when the intent asks
     * for raw-quad logging.
     */
    private static final int PRINT_LOG_THRESHOLD = 2 * 60;

    private final Context mApplicationContext;
    private final CameraHolder mCameraHolder;
    private final QuadConsumer[] mQuadConsumers;
    private final boolean mForceCpu;
    private final int mPrintLogThreshold;
    private int mPrintLogCounter;
    private boolean mPrintLog;

    /**
     * Counts down the frames after enable during which a quad that repeats mLastConfidence from
     * before the restart is discarded.
     */
    private int mFirstRunCounter;
    private int mLastConfidence;

    private final MultiShotYuvConverter mYuvConverter;
    private boolean mRenderScriptEnabled;

    private ExecutorService mThreadPool;
    /**
     * mQuietAccess false makes the next background frame turn PageCam quiet access off;
     * mChangedQuietAccess then makes the frame after it turn it back on.
     */
    private boolean mQuietAccess;
    private boolean mChangedQuietAccess;

    private final TimeTracker mTimeTrackerYuvConversion;
    private final TimeTracker mTimeTrackerOnFrame;

    public PageCamFrameCallback(Context context, MagicIntent magicIntent,
                                QuadConsumer... quadConsumers) {
        mApplicationContext = context.getApplicationContext();

        mCameraHolder = CameraHolder.getInstance();

        mForceCpu = magicIntent.isUseCpuAutoCapture();
        mPrintLogThreshold = magicIntent.isLogRawQuad() ? 1 : PRINT_LOG_THRESHOLD;

        mYuvConverter = new MultiShotYuvConverter(mApplicationContext);

        mTimeTrackerYuvConversion = PerformanceTracker.get(4);
        mTimeTrackerOnFrame = PerformanceTracker.get(5);

        mTimeTrackerYuvConversion.setSkipCount(10);
        mTimeTrackerOnFrame.setSkipCount(10);

        mQuadConsumers = quadConsumers;
        mLastConfidence = -1;
        mRenderScriptEnabled = true;
    }

    /**
     * Synchronized with enable and onFrame, so no frame is submitted to a pool that is being shut
     * down. shutdown lets the running and queued frames finish, and nulling mThreadPool first
     * makes them see isCancelled() as true. A waitMillis of -1 marks that no wait happened.
     */
    private synchronized void disable(boolean waitForTermination) {
        if (!isEnabled()) {
            return;
        }

        mCameraHolder.removeFrameCallback(this);
        setSensorsEnabled(false);

        ExecutorService threadPool = mThreadPool;
        mThreadPool = null;
        float waitMillis = -1;
        if (threadPool != null) {
            threadPool.shutdown();
            if (waitForTermination) {
                try {
                    long start = System.nanoTime();
                    threadPool.awaitTermination(3, TimeUnit.SECONDS);
                    long stop = System.nanoTime();
                    waitMillis = (stop - start) / 1E06F;
                } catch (InterruptedException e) {
                    Logger.e(e);
                }
            }
        }

        for (QuadConsumer quadConsumer : mQuadConsumers) {
            quadConsumer.onStop();
        }

        if (waitMillis != -1) {
            Logger.i("disabled, waited %.1fms", waitMillis);
        } else {
            Logger.i("disabled");
        }
    }

    private synchronized void enable() {
        // Stays disabled when the native PageCam library is not available.
        if (isEnabled() || !PageCamNativeLoader.INSTANCE.isAvailable()) {
            return;
        }

        mQuietAccess = false;
        mFirstRunCounter = 3;

        // One worker plus a one-slot queue with DiscardPolicy: while one frame is processing and
        // another waits, further frames are dropped silently.
        mThreadPool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1),
                new ThreadPoolExecutor.DiscardPolicy());

        mCameraHolder.addFrameCallback(this);
        setSensorsEnabled(true);

        for (QuadConsumer quadConsumer : mQuadConsumers) {
            quadConsumer.onStart();
        }

        Logger.i("enabled");
    }

    private void setSensorsEnabled(boolean enable) {
        PageCam.INSTANCE.setSensorsEnabled(mApplicationContext, enable);
    }

    /**
     * RGBA output needs both the RenderScript switch and converter support; otherwise a grayscale
     * buffer is made. The same buffer goes to consumers and to autoCapture.
     */
    public byte[] getImageData(byte[] yuvData, int width, int height, int format) {
        mTimeTrackerYuvConversion.startTrack();
        byte[] imageData;
        if (mRenderScriptEnabled && mYuvConverter.isRenderScriptSupported()) {
            imageData = mYuvConverter.convertYuvToRgbaByte(yuvData, width, height, format);
        } else {
            imageData = mYuvConverter.convertYuvToGrayscaleFast(yuvData, width, height);
        }
        mTimeTrackerYuvConversion.stopTrack();

        if (mPrintLog) {
            Logger.i("Time yuv conversion to %s %dms count %d",
                    mYuvConverter.isRenderScriptSupported() ? "RGBA" : "JPEG",
                    mTimeTrackerYuvConversion.getAverageMs(),
                    mTimeTrackerYuvConversion.getCount());
        }

        // The back-reference is set only around each call, so a consumer's isCancelled and
        // printLog reflect this callback only inside onNewImage.
        for (int i = 0; i < mQuadConsumers.length; i++) {
            QuadConsumer consumer = mQuadConsumers[i];
            consumer.setPageCamFrameCallback(this);
            consumer.onNewImage(imageData, width, height);
            consumer.setPageCamFrameCallback(null);
        }

        return imageData;
    }

    /**
     * shutdown() does not interrupt the worker, so cancellation after disable comes from isEnabled
     * turning false.
     */
    public boolean isCancelled() {
        return !isEnabled() || Thread.currentThread().isInterrupted();
    }

    public synchronized boolean isEnabled() {
        return mThreadPool != null;
    }

    @Override
    public synchronized void onFrame(final byte[] data, final int width, final int height, final int format) {
        if (mThreadPool == null) {
            return;
        }

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                onFrameBackground(data, width, height, format);
            }
        });
    }

    public void onFrameBackground(final byte[] data, final int width, final int height, final int format) {
        mTimeTrackerOnFrame.startTrack();

        if (!mQuietAccess) {
            PageCam.INSTANCE.setQuietAccess(false);
            mQuietAccess = true;
            mChangedQuietAccess = true;
        } else if (mChangedQuietAccess) {
            PageCam.INSTANCE.setQuietAccess(true);
            mChangedQuietAccess = false;
        }

        final byte[] rgbaData = getImageData(data, width, height, format);

        // Any error from acquire yields AutoCaptureResult.DEFAULT, and blockingGet holds the
        // worker until the result is ready.
        AutoCaptureResult autoCaptureResult = PageCam.INSTANCE.acquire(PageCamMode.AUTO, true, new Function1<PageCamInstructor, AutoCaptureResult>() {
            @Override
            public AutoCaptureResult invoke(PageCamInstructor instructor) {
                // enable if logging shall be printed
                mPrintLog = ++mPrintLogCounter % mPrintLogThreshold == 0;
                // With threshold 120 the counter hits a multiple on runs 120, 240 and so on; every
                // other run also silences the native log.
                if (!mPrintLog) {
                    instructor.setLogEnabled(false);
                }

                // do not print all the time
                if (mForceCpu && mPrintLog) {
                    Logger.i("Forcing CPU for auto-capture");
                }

                return instructor.autoCapture(rgbaData, width, height, PageCamTransformation.NOP, mForceCpu);
            }
        }).onErrorReturnItem(AutoCaptureResult.DEFAULT).blockingGet();

        if (isCancelled()) {
            return;
        }

        AutoCaptureState autoCaptureState = autoCaptureResult.getState();
        PageCamQuad quad = autoCaptureResult.getQuad();

        // Example: the last session ended at confidence 5 and the first frame after enable also
        // reports 5, so it becomes an empty quad in SEARCHING state and the counter drops to 2.
        // The first frame with a different level ends the check by zeroing the counter.
        if (mFirstRunCounter > 0) {
            mFirstRunCounter--;

            if (quad.getConfLevel() == mLastConfidence && mLastConfidence > 0) {
                Logger.d("Reset quad after fresh start, counter %d, confidence %d", mFirstRunCounter, quad.getConfLevel());
                quad.recycle();
                quad = PageCamQuad.obtain();
                autoCaptureState = AutoCaptureState.SEARCHING;
            } else {
                mFirstRunCounter = 0;
            }
        }

        for (int i = 0; i < mQuadConsumers.length; i++) {
            QuadConsumer consumer = mQuadConsumers[i];
            consumer.setPageCamFrameCallback(this);
            consumer.onNewQuad(quad, autoCaptureResult.getLocateFlags(), autoCaptureState);
            consumer.setPageCamFrameCallback(null);
        }

        // Updated only once mFirstRunCounter is 0, including on the frame that brought it there.
        if (mFirstRunCounter == 0) {
            mLastConfidence = quad.getConfLevel();
        }

        // Recycled after every consumer has been given the quad.
        quad.recycle();
        mTimeTrackerOnFrame.stopTrack();

        if (mPrintLog) {
            Logger.i("Time onFrame %dms count %d", mTimeTrackerOnFrame.getAverageMs(), mTimeTrackerOnFrame.getCount());
        }
    }

    public void setEnabled(boolean enable) {
        if (enable) {
            enable();
        } else {
            disable(false);
        }
    }

    public void setRenderScriptEnabled(boolean renderScriptEnabled) {
        mRenderScriptEnabled = renderScriptEnabled;
    }

    /**
     * Base for receivers of each frame's image and detection result; its owner reference is
     * non-null only while PageCamFrameCallback is calling into it.
     */
    public static abstract class QuadConsumer {

        private boolean mStarted;
        private PageCamFrameCallback mPageCamFrameCallback;

        private void setPageCamFrameCallback(PageCamFrameCallback pageCamFrameCallback) {
            mPageCamFrameCallback = pageCamFrameCallback;
        }

        public abstract void onNewQuad(final PageCamQuad quad, final int flags, final AutoCaptureState state);

        public void onNewImage(byte[] image, int width, int height) {
            // optional override
        }

        /**
         * Between callbacks this reports true, so a consumer checking it then treats itself as
         * cancelled.
         */
        public final boolean isCancelled() {
            return mPageCamFrameCallback == null || mPageCamFrameCallback.isCancelled();
        }

        public final boolean isStarted() {
            return mStarted;
        }

        /**
         * mStarted is kept up to date only if overrides of onStart and onStop call super.
         */
        public void onStart() {
            mStarted = true;
        }

        public void onStop() {
            mStarted = false;
        }

        /**
         * Between callbacks logging is allowed; inside one, it follows the owner's one-in-N
         * decision.
         */
        public boolean printLog() {
            return mPageCamFrameCallback == null || mPageCamFrameCallback.mPrintLog;
        }
    }
}
