/*
 * Draws an animated outline of a detected document quad on a transparent TextureView, using a
 * background thread that locks the surface canvas directly. setQuad runs on the caller's thread
 * and updates a start quad and a target quad under mValueMonitor. The RenderingThread snapshots
 * that pair, interpolates corners and confidence over mNewQuadTime milliseconds, and hands the
 * path to mRenderStyle for drawing. Between updates it blocks on a CountDownLatch that setQuad
 * releases through invalidate(). A surface becoming available or the window becoming visible
 * starts the thread. Surface destruction and destroyHardwareResources stop it, first waiting for
 * any frame that holds mDrawingMonitor to finish.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;


import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.pagecam.PageCamQuad;

import ext.android.content.ContextExtensionsKt;

import io.reactivex.annotations.Nullable;

import java.util.concurrent.CountDownLatch;

public class AutoCaptureFrame extends AutoFitTextureView {

    /**
     * Scales confidence-derived alpha down, so confidence 100 gives 255 / 1.5 = 170 for strokes
     * and green fills.
     */
    private static final double ALPHA_DIVIDER = 1.5;

    /**
     * Left null in the layout editor, because constructor skips getInstance there.
     */
    public CameraHolder mCameraHolder;
    /**
     * Decides both what a hidden quad looks like and how each frame is painted.
     */
    private final RenderStyle mRenderStyle = new GreenRenderStyle();
    /**
     * The render thread holds this for each render pass, and stopRenderThread acquires it to wait
     * for that pass to end.
     */
    private final Object mDrawingMonitor = new Object();
    /**
     * Guards mQuadOld, mQuadNew, mQuadInvalidTime and mStartAnimationTime between setQuad and the
     * render thread's updateDrawValues.
     */
    private final Object mValueMonitor = new Object();

    /**
     * Start and end of the current animation, both owned by this view and recycled when replaced.
     */
    public PageCamQuad mQuadOld;
    public PageCamQuad mQuadNew;

    /**
     * Wall-clock milliseconds when the last accepted quad arrived; animation progress is measured
     * from it.
     */
    private long mStartAnimationTime;
    /**
     * Animation duration in milliseconds, 100 by default; it also sets the grace period for
     * invalid quads.
     */
    private long mNewQuadTime;

    /**
     * Time the first invalid quad of a streak arrived, or 0 when no streak is pending.
     */
    public long mQuadInvalidTime;
    /**
     * Reused output point for getQuadCenter, so computing a center allocates nothing.
     */
    private final Point mPoint = new Point();

    private RenderingThread mRenderingThread;

    public AutoCaptureFrame(final Context context) {
        super(context);
        constructor(context, null, 0, 0);
    }

    public AutoCaptureFrame(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0, 0);
    }

    public AutoCaptureFrame(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context, attrs, defStyleAttr, 0);
    }

    public AutoCaptureFrame(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Uses screen coordinates with y growing downward, so a 1080x1920 view yields TL(0,0),
     * TR(1080,0), BR(1080,1920), BL(0,1920). The size is read at call time, so before layout every
     * corner is (0,0).
     */
    public static PageCamQuad createFullScreenQuad(final View view, final int confLevel) {
        final PageCamQuad quad = PageCamQuad.obtain(confLevel);
        final int width = view.getWidth();
        final int height = view.getHeight();
        quad.setBottomLeftX(0);
        quad.setBottomLeftY(height);
        quad.setTopRightX(width);
        quad.setTopRightY(0);
        quad.setBottomRightX(quad.getTopRightX());
        quad.setBottomRightY(quad.getBottomLeftY());
        quad.setTopLeftX(quad.getBottomLeftX());
        quad.setTopLeftY(quad.getTopRightY());
        return quad;
    }

    /**
     * Writes the quad's center into the given point and reuses it, so callers passing mPoint share
     * that object.
     */
    public static PageCamQuad createCenterQuad(final PageCamQuad quad, final Point point, final int confLevel) {
        final Point center = quad.getQuadCenter(point);
        return createCenterQuad(center, confLevel);
    }

    /**
     * Builds a degenerate quad with all eight coordinates at the center. It serves as the start of
     * a grow-in or the end of a shrink-out.
     */
    public static PageCamQuad createCenterQuad(final Point center, final int confLevel) {
        final int x = center.x;
        final int y = center.y;
        return PageCamQuad.obtain(confLevel, 0, x, y, x, y, x, y, x, y);
    }

    /**
     * Interpolates confidence linearly, adds 0.5 before truncating, and clamps to 0..100; src 20,
     * dst 80 and progress 0.5 give (int)(30 + 20 + 0.5) = 50.
     */
    public static int getConfLevel(final PageCamQuad src, final PageCamQuad dst, final float progress) {
        final int from = src.getConfLevel();
        final int confLevel = (int) (((dst.getConfLevel() - src.getConfLevel()) * progress) + from + 0.5f);
        return Math.max(Math.min(confLevel, 100), 0);
    }

    @Override
    public boolean onSetAlpha(final int alpha) {
        // Report alpha as handled by this view
        return true;
    }

    /**
     * Shared setup for all four constructors. The listener ties the render thread to the surface's
     * lifetime, and setOpaque(false) lets content behind the view show through cleared pixels.
     */
    @Override
    public void constructor(final Context context, final AttributeSet attributeSet, final int attr,
                            final int defStyleRes) {
        if (!isInEditMode()) {
            mCameraHolder = CameraHolder.getInstance();
        }
        mNewQuadTime = 100;

        setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
                Logger.d("onSurfaceTextureAvailable %dx%d", width, height);
                startRenderThread();
            }

            @Override
            public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
                Logger.d("onSurfaceTextureSizeChanged %dx%d", width, height);
                // Callback not needed
            }

            @Override
            public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
                stopRenderThread();
                // Returning true lets the TextureView release the SurfaceTexture itself once
                // rendering has been stopped.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
                // Callback not needed
            }
        });
        setOpaque(false);
    }

    /**
     * Synchronized on the view, so concurrent surface and visibility callbacks cannot both create
     * a thread. A thread that is still running is kept, and a new RenderingThread starts itself in
     * its constructor.
     */
    private synchronized void startRenderThread() {
        if (mRenderingThread == null || !mRenderingThread.isRunning()) {
            mRenderingThread = new RenderingThread();
        }
    }

    @Override
    public void destroyHardwareResources() {
        // Stops drawing before super releases hardware resources, so the thread is not mid-frame
        // on a surface being torn down.
        stopRenderThread();
        super.destroyHardwareResources();
    }

    @Override
    public void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only VISIBLE restarts rendering; other visibility changes leave the thread alone.
        if (visibility == View.VISIBLE) {
            startRenderThread();
        }
    }

    /**
     * stopRendering clears the running flag and interrupts any wait. The empty synchronized block
     * then blocks until a render pass in progress releases mDrawingMonitor.
     */
    private synchronized void stopRenderThread() {
        if (mRenderingThread != null) {
            mRenderingThread.stopRendering();
            mRenderingThread = null;
        }
        synchronized (mDrawingMonitor) {
            // Wait for any ongoing render pass to finish.
        }
    }

    /**
     * Duration is in milliseconds. With 0, getProgress divides by zero, so any positive elapsed
     * time yields progress 1.
     */
    public void setNewQuadTime(final long newQuadTime) {
        mNewQuadTime = newQuadTime;
    }

    /**
     * May be called from any thread. The incoming quad is never stored; its values are copied, so
     * the caller keeps ownership of it.
     */
    public void setQuad(@Nullable final PageCamQuad quad) {
        synchronized (mValueMonitor) {
            final boolean validQuad = quad != null && quad.isValidQuad(this);
            final boolean validNewQuad = mQuadNew != null && mQuadNew.isValidQuad(this);

            if (!validQuad && !validNewQuad) {
                // Nothing to update if neither the incoming nor the current quad is valid.
                return;
            }

            // A null quad skips the grace period and hides at once. An invalid non-null quad waits
            // min(600, 5 * mNewQuadTime) ms, which is 500 ms at the default 100. The first such
            // quad only records the time, and later ones return until that span has passed.
            if (!validQuad && quad != null) {
                // Keep showing the old quad for a short time before hiding it.
                if (mQuadInvalidTime <= 0) {
                    mQuadInvalidTime = System.currentTimeMillis();
                    Logger.d("Invalid quad, set initial time %d", mQuadInvalidTime);
                    return;
                } else {
                    final long diff = System.currentTimeMillis() - Math.min(600, mNewQuadTime * 5);
                    if (diff <= mQuadInvalidTime) {
                        Logger.d("Invalid quad, keep showing old, threshold %d", mQuadInvalidTime - diff);
                        return;
                    } else {
                        Logger.d("Invalid quad, passed threshold");
                    }
                }
            }
            // Any quad that gets this far ends the invalid streak, so the next invalid quad starts
            // a fresh grace period.
            mQuadInvalidTime = 0;

            // Restarts the animation clock; the render thread measures progress from here.
            mStartAnimationTime = System.currentTimeMillis();

            // Recycle the quads that are about to be replaced.
            if (mQuadOld != null) {
                // mQuadOld is reassigned in both branches below, so the previous start quad is no
                // longer needed.
                mQuadOld.recycle();
            }

            // If this is the first valid quad, the old quad starts collapsed at its center.
            // Otherwise, the old quad takes the value of the new quad.
            if (!validQuad || validNewQuad) {
                // When hiding or moving between valid quads, the animation starts from the
                // previous target.
                mQuadOld = mQuadNew;
            } else {
                // The previous target was not valid and is not carried over, so it is recycled
                // here.
                if (mQuadNew != null) {
                    mQuadNew.recycle();
                }
                // Confidence 0 makes the first valid quad fade in while it grows out of its own
                // center.
                mQuadOld = createCenterQuad(quad, mPoint, 0);
            }

            // If this quad is valid, copy its contents into the new quad. If not valid, create a "hidden"
            // version based on the current render style.
            if (validQuad) {
                // Builds a new quad from the incoming values, leaving the caller's instance
                // untouched.
                mQuadNew = quad.copy(quad.getConfLevel(), quad.getType(),
                        quad.getTopLeftX(), quad.getTopLeftY(),
                        quad.getTopRightX(), quad.getTopRightY(),
                        quad.getBottomLeftX(), quad.getBottomLeftY(),
                        quad.getBottomRightX(), quad.getBottomRightY());
            } else {
                // The hidden target is derived from the start quad; with GreenRenderStyle, the
                // outline shrinks into its own center.
                mQuadNew = mRenderStyle.createHiddenQuad(mQuadOld);
            }
            Logger.d("Quad changed, valid %b %s", validQuad, mQuadNew);

            // Reads the field once into a local, because stopRenderThread may set it to null
            // between the check and the call.
            final RenderingThread renderingThread = mRenderingThread;
            if (renderingThread != null) {
                // Releases the render thread's latch so it draws the new animation.
                renderingThread.invalidate();
            }
        }
    }

    /**
     * Inner, not static, so styles can reach view members such as mPoint and getContext. mPath is
     * one reused path, rebuilt by updatePath before each render call.
     */
    public abstract class RenderStyle {

        public final Path mPath = new Path();

        /**
         * Interpolates each corner independently in the order TL, TR, BR, BL, so the path traces
         * the perimeter without crossing itself. For example, TL x moving from 100 to 300 at
         * progress 0.25 lands at 150.
         */
        public final void updatePath(final PageCamQuad src, final PageCamQuad dst, final float progress) {
            mPath.reset();
            final float ATx = src.getTopLeftX() + (dst.getTopLeftX() - src.getTopLeftX()) * progress;
            final float ATy = src.getTopLeftY() + (dst.getTopLeftY() - src.getTopLeftY()) * progress;
            mPath.moveTo(ATx, ATy);

            final float BTx = src.getTopRightX() + (dst.getTopRightX() - src.getTopRightX()) * progress;
            final float BTy = src.getTopRightY() + (dst.getTopRightY() - src.getTopRightY()) * progress;
            mPath.lineTo(BTx, BTy);

            final float CTx = src.getBottomRightX() + (dst.getBottomRightX() - src.getBottomRightX()) * progress;
            final float CTy = src.getBottomRightY() + (dst.getBottomRightY() - src.getBottomRightY()) * progress;
            mPath.lineTo(CTx, CTy);

            final float DTx = src.getBottomLeftX() + (dst.getBottomLeftX() - src.getBottomLeftX()) * progress;
            final float DTy = src.getBottomLeftY() + (dst.getBottomLeftY() - src.getBottomLeftY()) * progress;
            mPath.lineTo(DTx, DTy);

            mPath.close();
        }

        /**
         * Returns the target quad to animate toward when detection is lost.
         */
        public abstract PageCamQuad createHiddenQuad(final PageCamQuad src);

        /**
         * Paints whatever updatePath last built, so updatePath must run first on the same thread.
         */
        public abstract void render(Canvas canvas, int confLevel);
    }

    @Deprecated
    public class GrayRenderStyle extends RenderStyle {

        private final Paint mPaintStroke = new Paint();
        private final Paint mPaintDim;
        private final int mGrayChannelValue;

        public GrayRenderStyle() {
            super();

            mPaintStroke.setAntiAlias(true);
            mPaintStroke.setStrokeWidth(5);
            mPaintStroke.setStyle(Paint.Style.STROKE);
            mPaintStroke.setAlpha(0);

            mPaintDim = new Paint();
            mPaintDim.setAntiAlias(true);
            mPaintDim.setStyle(Paint.Style.FILL);
            mPaintDim.setAlpha(0);
            // DST_OUT erases the destination wherever the path is filled, punching the quad out of
            // the gray dim layer.
            mPaintDim.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            mGrayChannelValue = 68; // 0x44
        }

        private void drawQuad(final Canvas canvas, int confLevel) {
            // Dividing and then multiplying by ALPHA_DIVIDER cancels out apart from rounding;
            // adjusted confidence 50 gives 127.5, which truncates to 127.
            int alpha = (int) (confLevel * 255 / 100.0 / ALPHA_DIVIDER * ALPHA_DIVIDER);
            alpha = Math.min(255, alpha);
            canvas.drawColor(Color.argb(alpha, mGrayChannelValue, mGrayChannelValue, mGrayChannelValue));
            mPaintDim.setAlpha(255); // cut the quad fully out of the dimmed background
            canvas.drawPath(mPath, mPaintDim);
        }

        private void drawStroke(final Canvas canvas, int conf_level) {
            // Adjusted confidence 50 gives 50 * 255 / 100 / 1.5 = 85.
            final int alpha = (int) (conf_level * 255 / 100.0 / ALPHA_DIVIDER);
            mPaintStroke.setAlpha(alpha);
            canvas.drawPath(mPath, mPaintStroke);
        }

        @Override
        public PageCamQuad createHiddenQuad(final PageCamQuad src) {
            // Hiding expands the cut-out to the whole view, so the dim layer disappears.
            return createFullScreenQuad(AutoCaptureFrame.this, src.getConfLevel());
        }

        @Override
        public void render(final Canvas canvas, int conf_level) {
            // Below 50, only the outline is drawn, at raw confidence (49 gives alpha 83). From 50
            // upward, the 50..100 range is rescaled to 0..100; at 75 the dim layer gets alpha 127
            // and the stroke gets 85.
            if (conf_level < 50) {
                drawStroke(canvas, conf_level);
            } else {
                final int adjusted;
                adjusted = (conf_level - 50) * 2;
                drawQuad(canvas, adjusted);
                drawStroke(canvas, adjusted);
            }
        }
    }

    public final class GreenRenderStyle extends RenderStyle {

        private final Paint mPaint = new Paint();

        public GreenRenderStyle() {
            super();

            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(5);
            // setColor also sets alpha from the color, so alpha is zeroed afterwards; drawQuad
            // sets it again before each draw.
            mPaint.setColor(ContextExtensionsKt.getThemeColor(getContext(), R.attr.accentGreen));
            mPaint.setAlpha(0);
        }

        private void drawQuad(final Canvas canvas, final int confLevel, Paint.Style style) {
            final int alpha = (int) (confLevel * 255 / 100.0 / ALPHA_DIVIDER);
            mPaint.setAlpha(alpha);
            mPaint.setStyle(style);
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public PageCamQuad createHiddenQuad(final PageCamQuad src) {
            // Create same quad but collapsed to its center point
            return createCenterQuad(src, mPoint, src.getConfLevel());
        }

        @Override
        public void render(final Canvas canvas, final int confLevel) {
            // Below 50, confidence is doubled for the outline alone (49 gives 98 and alpha 166).
            // From 50 up it is floored at 65, so 50..65 give adjusted 30 and alpha 51, while 100
            // gives alpha 170. The stroke band is painted twice, so the outline appears stronger
            // than the fill.
            if (confLevel < 50) {
                int adjustedConfLevel = confLevel * 2;
                drawQuad(canvas, adjustedConfLevel, Paint.Style.STROKE);
            } else {
                int minAdjustedConfLevel = Math.max(65, confLevel);
                int adjusted = (minAdjustedConfLevel - 50) * 2;
                drawQuad(canvas, adjusted, Paint.Style.STROKE);
                drawQuad(canvas, adjusted, Paint.Style.FILL_AND_STROKE);
            }
        }
    }

    /**
     * Created and started by startRenderThread. Each pass waits on the latch, snapshots the quads,
     * draws under mDrawingMonitor and sleeps 3 ms. Once the animation has finished, it pauses
     * again.
     */
    public final class RenderingThread extends Thread {

        /**
         * Volatile because stopRendering writes it from another thread.
         */
        private volatile boolean mRunning;
        /**
         * References taken under mValueMonitor, so a frame always draws one consistent
         * start/target pair.
         */
        private PageCamQuad mQuadNewCopy;
        private PageCamQuad mQuadOldCopy;
        private float mProgress;
        /**
         * Null means released and drawing may continue; a latch with count 1 means paused.
         */
        private CountDownLatch mCountDownLatch;

        public RenderingThread() {
            // Pausing before start makes run block after clearing the surface until the first
            // invalidate.
            pauseRendering();
            mRunning = true;
            start();
        }

        @Override
        public void run() {
            // Clear the view to remove any garbage
            for (int i = 0; !clearBlackCanvas(); ++i) {
                // After a while, give up
                if (i >= 30) {
                    break;
                }
                SystemClock.sleep(3);
            }

            while (isRunning()) {
                waitForInvalidate();
                // updateDrawValues re-pauses when a quad is missing, so the next wait blocks
                // instead of spinning.
                if (!isRunning() || !updateDrawValues()) {
                    continue;
                }

                // The monitor is held only while drawing, so stopRenderThread waits at most one
                // frame.
                synchronized (mDrawingMonitor) {
                    if (!isRunning()) {
                        continue;
                    }

                    render();
                }
                if (!isRunning()) {
                    continue;
                }

                SystemClock.sleep(3);

                // Pauses only when the frame just drawn (progress taken 5 ms ahead) and the
                // current time have both reached the end. A setQuad that restarted the clock
                // meanwhile keeps the loop drawing.
                if (!isRunning() || !(mProgress >= 1) || !(getProgress(0) >= 1)) {
                    continue;
                }
                pauseRendering();
            }
        }

        private boolean updateDrawValues() {
            synchronized (mValueMonitor) {
                // Progress is taken 5 ms ahead of now, so 95 ms into a 100 ms animation already
                // draws the final frame.
                mProgress = getProgress(5);
                mQuadNewCopy = mQuadNew;
                mQuadOldCopy = mQuadOld;
                if (mQuadOldCopy == null || mQuadNewCopy == null) {
                    pauseRendering();
                    return false;
                }
            }
            return true;
        }

        private void render() {
            Canvas canvas = null;
            try {
                // lockCanvas gives null without a usable surface; the finally block posts only a
                // canvas that was actually locked.
                canvas = lockCanvas();
                if (!isRunning() || canvas == null) {
                    return;
                }
                // The view is not opaque, so each frame must start fully transparent or earlier
                // outlines would remain.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                if (mQuadNewCopy == null || mQuadOldCopy == null) {
                    return;
                }

                mRenderStyle.updatePath(mQuadOldCopy, mQuadNewCopy, mProgress);
                if (!isRunning()) {
                    return;
                }

                // Path and confidence come from the same progress, so shape and color move
                // together.
                mRenderStyle.render(canvas, getConfLevel(mQuadOldCopy, mQuadNewCopy, mProgress));
            } finally {
                if (canvas != null) {
                    unlockCanvasAndPost(canvas);
                }
            }
        }

        /**
         * Returns true only when a canvas was locked, cleared and posted.
         */
        private boolean clearBlackCanvas() {
            boolean success = false;
            Canvas canvas = null;
            try {
                canvas = lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    success = true;
                }
            } finally {
                if (canvas != null) {
                    unlockCanvasAndPost(canvas);
                }
            }

            return success;
        }

        /**
         * With the clock started at t0 and a 100 ms duration, calling at t0 + 40 with delta 5
         * gives 0.45. Results are capped at 1, and the value is 1 when no quad has ever set
         * mStartAnimationTime.
         */
        private float getProgress(long delta) {
            return Math.min((System.currentTimeMillis() + delta - mStartAnimationTime) /
                    (float) mNewQuadTime, 1f);
        }

        private boolean isRunning() {
            // Thread.interrupted() clears the interrupt flag, so mRunning is what keeps a stop
            // permanent after the first check.
            return mRunning && !Thread.interrupted();
        }

        /**
         * The interrupt wakes an await in waitForInvalidate, so the loop can see the stop.
         */
        public void stopRendering() {
            mRunning = false;
            // Interrupt blocking calls
            interrupt();
        }

        /**
         * Reuses a latch that is still pending instead of replacing it, so a waiting thread and a
         * later invalidate share the same latch.
         */
        private synchronized void pauseRendering() {
            if (mCountDownLatch == null || mCountDownLatch.getCount() <= 0) {
                mCountDownLatch = new CountDownLatch(1);
            }
        }

        /**
         * Does nothing while no latch exists, meaning the thread is already drawing.
         */
        public synchronized void invalidate() {
            if (mCountDownLatch != null) {
                mCountDownLatch.countDown();
                mCountDownLatch = null;
            }
        }

        /**
         * Copies the field into a local because invalidate may null it concurrently. An interrupt
         * returns to the loop, which then rechecks isRunning.
         */
        private void waitForInvalidate() {
            final CountDownLatch countDownLatch = mCountDownLatch;
            if (countDownLatch != null) {
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    // Just continue
                }
            }
        }
    }
}
