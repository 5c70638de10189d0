package com.evernote.eninkcontrol.surface.zerolatency;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.LiveRawStroke;
import com.evernote.eninkcontrol.pageview.PageCanvasRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent overlay surface drawn above the window that shows live strokes ahead of the page
 * renderer. When the device supports it, strokes are kept in offscreen bitmaps and blitted to a
 * shared-buffer surface, optionally extended by a predicted segment.
 */
@SuppressLint("ViewConstructor")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class LiveStrokesOverlayView extends SurfaceView implements SurfaceHolder.Callback {
    public static final String              TAG                          = "LiveStrokesOverlayView";
    public static final boolean             USE_PREDICTIVE_FILTER        = true;

    public static int                       DEBUG_LEVEL                  = 0;

    public static final boolean             DELTA_RENDERING_FOR_ALL_PAGES = true;

    public static int                       PREDICTION_TARGET            = 25;

    public static final boolean             DEBUG = false;

    public PageCanvasRenderer               mRenderer = null;
    public boolean                          mRenderIsScheduled = false;
    public long                             mRenderScheduledTime = 0;
    public boolean                          mClearRequested = false;
    public boolean                          mLastRequestWasToClear = true; //we start for an empty page
    public PURectF                          mDirtyRect = new PURectF();
    public Rect                             mDirtyIntRect = new Rect();
    public final Paint                      mClearPaint;

    public final boolean                    mHasRotationSupport;

    //when we use the zero latency emulated, we need to have an extra bitmap
    public OffscreenBitmapHolder            mOffscreenCommited = null;
    public OffscreenBitmapHolder            mOffscreenPredicted = null;

    public KalmanInkPredictor               mInkPredictor = null;
    public List<InkPoint>                   mDrawnPoints = new ArrayList<InkPoint>();

    public int                              mEffectivePredictionTarget;

    //this is the aggregated rect inclusive of what was drawn and what was predicted
    //for needs to be commited offscreen
    public Rect                             mPredictionRect = new Rect();

    //counts the renders since the surface was (re)created; it is logged when locking the canvas fails
    public int                              mDoRenderCounter = 0;

    //this is the last known rotation of the display
    public int                              mDisplayRotation = 0;

    public LiveStrokesOverlayView(Context context, PageCanvasRenderer renderer) {
        super(context);

        //create predictor ahead of time
        mInkPredictor = new KalmanInkPredictor(PREDICTION_TARGET);
        mEffectivePredictionTarget = PREDICTION_TARGET;

        mRenderer = renderer;

        //create a clear paint
        mClearPaint = new Paint();
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mClearPaint.setColor(Color.TRANSPARENT);

        getHolder().addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);

        //cache for performance
        mHasRotationSupport = ZeroLatencyCompat.hasZeroLatencyWithRotationSupport(context);
    }

    public static void setNextDebugLevel(Context ctx) {

        // Cycles 0, 1, 2, 0. Level 1 tints the prediction on the surface only; level 2 also draws
        // it into the committed buffer.
        DEBUG_LEVEL = (DEBUG_LEVEL + 1 ) % 3;
        switch (DEBUG_LEVEL) {
            case 0:
                Toast.makeText(ctx, "DEBUG_LEVEL = 0 (OFF)", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(ctx, "DEBUG_LEVEL = 1 (SHOW PREDICTIONS)", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(ctx, "DEBUG_LEVEL = 1 (SHOW AND PERSIST PREDICTIONS)", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    public static void setNextPredictionLevel(Context ctx) {
        // Steps by 5 and wraps, so the target is always in 0..55 (25, 30, ... 55, 0, 5 ...). Live
        // views pick it up on their next draw request.
        PREDICTION_TARGET = (PREDICTION_TARGET + 5) % 60;
        Toast.makeText(ctx, "PREDICTION_TARGET = " + PREDICTION_TARGET, Toast.LENGTH_SHORT).show();
    }

    private void setPredictorTarget(int target) {
        if (mInkPredictor != null ) {
            mInkPredictor.setPredictionTarget(target);
            mEffectivePredictionTarget = target;
        }
    }


    /**
     * Synchronized with surfaceChanged() so the offscreen bitmaps are not replaced in the middle
     * of a render.
     */
    public final synchronized void doRender() {

        long t1,t2,t3,t4,t5;

        t1=System.nanoTime();

        Surface surface = getHolder().getSurface();

        //we might be called before surface is created
        if (surface == null || !surface.isValid()) {
            //we will be called upon surfaceChanges() again
            mRenderIsScheduled = false;
            return;
        }

        if (mRenderer == null) {
            mRenderIsScheduled = false;
            return;
        }
        mDoRenderCounter++;

        Canvas surfaceCanvas = null;
        try {
            if (mClearRequested) {
                surfaceCanvas = surface.lockCanvas(null);
                t2=System.nanoTime();
                mClearRequested = false;
                // SRC with a transparent color replaces pixels instead of blending, so the whole
                // surface is wiped.
                surfaceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
                if (mOffscreenCommited != null) {
                    mOffscreenCommited.clearRect(null);
                }
                if (mOffscreenPredicted != null) {
                    mOffscreenPredicted.clearRect(null);
                }
                mDirtyRect.setEmpty();
            } else {
                //only clears the area we want to re-render, this will be the portion of the screen that was overdrawn
                mDirtyRect.roundOut(mDirtyIntRect);

                //ask renderer to grab the live strokes path for the rectangle
                RectF      liveStrokesRect = new RectF();
                Paint      paint           = new Paint();

                PageCanvasRenderer.PathAndTime  liveStrokesPathAndTime  = mRenderer.getLiveStrokesPathToRenderOnSurface(liveStrokesRect, paint);
                t2=System.nanoTime();
                Path liveStrokesPath = liveStrokesPathAndTime.mPath;

                int inverseColor = Color.TRANSPARENT;
                if (DEBUG_LEVEL != 0) {
                    int color = paint.getColor();
                    // XOR flips the RGB channels and OR with BLACK forces full alpha, e.g.
                    // 0xFF2040C0 becomes 0xFFDFBF3F.
                    inverseColor = (color ^ 0x00FFFFFF) | Color.BLACK;
                }

                if (liveStrokesPath != null && !liveStrokesPath.isEmpty() && !liveStrokesRect.isEmpty()) {
                    // From here the dirty area is the bounds of the live strokes path.
                    liveStrokesRect.round(mDirtyIntRect);
                    //inset the area that will be redrawn in order to cover the anti-aliased strokes completely
                    mDirtyIntRect.inset(-1, -1);

                    //if we also have a prediction rect then we have to clear it from the buffer because we hold the predicted strokes in them
                    if (!mPredictionRect.isEmpty()) {
                        //merge the two rects (dirty and prediction)
                        mDirtyIntRect.union(mPredictionRect);
                        // The rect is refilled below with the new prediction, if any, and carried
                        // to the next render so that prediction can be erased.
                        mPredictionRect.setEmpty(); //empty for the next call
                    }

                    if (mOffscreenCommited != null) {
                        //render live strokes (their path) on the offscreen buffer since the surface can't have non-transparent bgcolor

                        //draw the path
                        mOffscreenCommited.mBufferCanvas.drawPath(liveStrokesPath,  paint);

                        if (mOffscreenPredicted != null) {
                            //predict the pixels ahead using the live strokes points
                            if (liveStrokesPathAndTime.mConsumed != null && !liveStrokesPathAndTime.mConsumed.isEmpty()) {
                                // Returns null for fewer than two points, in which case no
                                // prediction is made.
                                List<InkPoint> points = getInkPointsListFromConsumed(liveStrokesPathAndTime.mConsumed);
                                if (points != null) {
                                    mInkPredictor.addPoints(points);
                                    //we need to keep our own list since the predictor's list will be overwritten by the algorithm
                                    mDrawnPoints = points;
                                    List<InkPoint> predictedPoints = mInkPredictor.calculatePrediction();
                                    if (predictedPoints.size() > 0) {
                                        //get path from predictions
                                        Path pathFromPredictions = getPathFromInkPoints(predictedPoints, mDrawnPoints, mPredictionRect);

                                        if (pathFromPredictions != null) {
                                            //inset the area that will be redrawn in order to cover the anti-aliased strokes completely (+1)
                                            int inset = Math.round(paint.getStrokeWidth() / 2.0f) + 1;
                                            mPredictionRect.inset(-inset, -inset);

                                            //merge the dirty rect with the prediction rect
                                            mDirtyIntRect.union(mPredictionRect);

                                            if (DEBUG_LEVEL == 2) {
                                                paint.setColor(inverseColor);
                                                mOffscreenCommited.mBufferCanvas.drawPath(pathFromPredictions, paint);
                                            }

                                            // Copies committed pixels over the predicted buffer
                                            // first, wiping the old prediction in that area.
                                            // Drawing the new prediction before this would
                                            // overwrite it.
                                            mOffscreenCommited.commitToCanvas(mOffscreenPredicted.mBufferCanvas, mDirtyIntRect);

                                            if (DEBUG_LEVEL == 1) {
                                                paint.setColor(inverseColor);
                                            }
                                            mOffscreenPredicted.mBufferCanvas.drawPath(pathFromPredictions, paint);
                                        }
                                    }
                                }
                            }
                        }

                        //when we use predictions the area to clean can include the previous predicted area so always merge the two areas:
                        // the area we just updated together with the area we need to clear, if any.
                        //the reason is that when clearing overlapping areas it is not ivisible if the layers area redrawn on the surface
                        //but when using predictions, the clearing has to be atomic and cover a bigger area, otherwise parts of the last prediction will
                        //'stick' to the canvas (while leaving some artifacts around them)
                        mDirtyIntRect.union(mPredictionRect);

                        if (mHasRotationSupport) {
                            // The counter is reset in surfaceChanged() and incremented before this
                            // point, so this runs once per surface, on its second render. Without
                            // rotation support, shared buffer mode is set on every render.
                            if (mDoRenderCounter == 2) {
                                //sample the rotation of the display once per surface
                                mDisplayRotation = ZeroLatencyCompat.getDisplayRotation(this);

                                //just pass the rotation to the layers
                                ZeroLatencyCompat.setBufferRotation(this, mDisplayRotation);
                                //force the shared buffer mode once
                                ZeroLatencyCompat.setSharedBufferMode(surface, true);
                            }
                        } else {
                            ZeroLatencyCompat.setSharedBufferMode(surface, true);
                        }

                        //rotate the dirty rect
                        Rect rotatedDirtyRect = ZeroLatencyCompat.rotateRect(mDirtyIntRect, mDisplayRotation, getWidth(), getHeight());

                        //we get the canvas passing the rectangle we want to render
                        try {
                            surfaceCanvas = surface.lockCanvas(rotatedDirtyRect);
                        } catch (Throwable t) {
                            Logger.v(String.format("========= renderedRect = {%d,%d,%d,%d} rotatedRect= = {%d,%d,%d,%d}, displayRotation=%d screen:{%d,%d} mDoRenderCounter=%d ",
                                    mDirtyIntRect.left,mDirtyIntRect.top,mDirtyIntRect.right,mDirtyIntRect.bottom,
                                    rotatedDirtyRect.left,rotatedDirtyRect.top,rotatedDirtyRect.right,rotatedDirtyRect.bottom,
                                    mDisplayRotation, getWidth(), getHeight(), mDoRenderCounter),t);
                            mRenderIsScheduled = false;
                            return;
                        }

                        //set the tilt of the canvas
                        ZeroLatencyCompat.rotateCanvas(surfaceCanvas, mDisplayRotation, getWidth(), getHeight());


                        t3=System.nanoTime();

                        //commit the previously drawn strokes into the canvas the rectangle we will render
                        if (mOffscreenPredicted != null && !mPredictionRect.isEmpty()) {
                            mOffscreenPredicted.commitToCanvas(surfaceCanvas, mDirtyIntRect);
                        } else {
                            mOffscreenCommited.commitToCanvas(surfaceCanvas, mDirtyIntRect);
                        }
                    } else {
                        //no offscreen buffer, draw the live strokes path directly on the surface
                        surfaceCanvas = surface.lockCanvas(mDirtyIntRect);
                        t3=System.nanoTime();
                        surfaceCanvas.drawPath(liveStrokesPath, paint);
                    }

                    t4=System.nanoTime();
                } else if (!mPredictionRect.isEmpty()) {
                    //nothing new to draw, remove the last prediction from the surface
                    Rect rotatedPredictionRect = ZeroLatencyCompat.rotateRect(mPredictionRect, mDisplayRotation, getWidth(), getHeight());
                    surfaceCanvas = surface.lockCanvas(rotatedPredictionRect);
                    ZeroLatencyCompat.rotateCanvas(surfaceCanvas, mDisplayRotation, getWidth(), getHeight());
                    t3=System.nanoTime();
                    mOffscreenCommited.commitToCanvas(surfaceCanvas, mPredictionRect);
                    mPredictionRect.setEmpty();
                }
            }

            t5=System.nanoTime();

        } catch (Surface.OutOfResourcesException e) {
            Logger.v(e,"Error:");
            mRenderIsScheduled = false;
            return;
        } finally {
            // Only a successfully locked canvas is posted.
            if (surfaceCanvas != null) {
                surface.unlockCanvasAndPost(surfaceCanvas);
            }
        }

        //because this is called only from doRender()
        mRenderIsScheduled = false;

    }

    /** If there is a dirty rect (non empty) then re-render strokes i that area */
    public void requestToDrawLiveStrokesForRect(RectF dirtyRect) {

        //pick up a changed prediction target
        if (PREDICTION_TARGET != mEffectivePredictionTarget) {
            setPredictorTarget(PREDICTION_TARGET);
        }

        // Nothing pending and the surface was already cleared, so no render is needed.
        if (dirtyRect == null && mDirtyRect.isEmpty() && mLastRequestWasToClear ) {
            return;
        }

        //avoid 'clearing' again and again
        if (!mRenderer.hasLiveStrokesToRender()) {
            //we don't have any strokes, we can clear this area
            mDirtyRect.setEmpty();
            // The clear is requested only on the first request without strokes. Later ones return
            // above or fall through with the given rect.
            if (!mLastRequestWasToClear) {
                mLastRequestWasToClear = true;
                mClearRequested = true;
                scheduleRender();
                return;
            }
        }

        //now we will draw live strokes again

        //reset the flag
        this.mLastRequestWasToClear = false;

        //if the extra rect is not given, then will clear and draw all, when we have live strokes to draw
        if (dirtyRect == null) {
            // A null rect means the whole view has to be redrawn.
            mDirtyRect.set(0,0,getWidth(),getHeight());
        }
        else {
            // An empty accumulated rect is replaced rather than merged, so stale coordinates never
            // widen the area.
            if (mDirtyRect.isEmpty()) {
                mDirtyRect.set(dirtyRect);
            }
            else {
                mDirtyRect.union(dirtyRect);
            }
        }

        scheduleRender();

    }

    /**
     * Coalesces requests: any number of calls before the posted runnable runs produce one
     * doRender().
     */
    public final void scheduleRender() {
        if (mRenderIsScheduled) {
            return;
        }

        mRenderIsScheduled = true;
        mRenderScheduledTime = System.nanoTime();

        //render later on the UI thread
        post(new Runnable() {
            @Override
            public void run() {
                doRender();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //we will paint in surfaceChanged()
    }

    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        Surface surface = holder.getSurface();
        // A zero or negative size would fail bitmap creation in initialize().
        if (surface == null || width <= 0 || height <= 0) {
            //we will be called upon surfaceCreated() again
            return;
        }

        //reset the rendering counter, our surface is recreated
        mDoRenderCounter = 0;

        //reset the rotation of the display since we (re)create the surface
        mDisplayRotation = 0;

        if (ZeroLatencyCompat.hasZeroLatencySupport(getContext())) {

            // Shared buffer mode is turned off while the buffers are rebuilt, and turned on again
            // by doRender().
            ZeroLatencyCompat.setSharedBufferMode(surface, false);

            //create offscreen canvas for storing the drawn protions of the strokes
            if (mOffscreenCommited == null) {
                mOffscreenCommited = new OffscreenBitmapHolder();
            }
            // Bitmaps are reallocated at the new size each time, starting fully transparent, so
            // earlier offscreen content is dropped.
            mOffscreenCommited.initialize(width,height);

            //create offscreen canvas for storing the predicted portions of the strokes
            if (mOffscreenPredicted == null) {
                mOffscreenPredicted = new OffscreenBitmapHolder();
            }
            mOffscreenPredicted.initialize(width,height);
        }

        scheduleRender();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static List<InkPoint>      getInkPointsListFromConsumed(LiveRawStroke.PointsConsumed stroke) {
        // mPts holds interleaved x,y pairs, so fewer than 4 values means fewer than two points.
        if (stroke == null || stroke.isEmpty() || stroke.mPts.length < 4) {
            return null;
        }

        int pointsCount = stroke.mPts.length / 2;

        ArrayList<InkPoint> list = new ArrayList<InkPoint>();
        long currentTime = stroke.mFirstTime;
        // Timestamps are spread evenly over the stroke's time span, ending near mLastTime. For
        // example, first 1000, last 1400 and 4 points give 1100, 1200, 1300, 1400. pointsCount is
        // at least 2 here, so the division is safe.
        long deltaTime = (stroke.mLastTime - stroke.mFirstTime) / (pointsCount);
        currentTime += deltaTime;

        int i = 0;
        // Reads whole pairs only; an odd trailing value is ignored. Pressure is fixed at 1.0.
        while (i < stroke.mPts.length - 1) {
            list.add(new InkPoint(currentTime, stroke.mPts[i++], stroke.mPts[i++], 1.0f));
            currentTime += deltaTime;
        }

        return list;
    }

    public static Path getPathFromInkPoints(List<InkPoint> predictedPoints, List<InkPoint>drawnPoints, Rect rect) {
        // With no input the rect is emptied, so callers see no prediction area.
        if (predictedPoints == null || drawnPoints == null || predictedPoints.isEmpty() || drawnPoints.isEmpty()) {
            if (rect != null) {
                rect.setEmpty();
            }
            return null;
        }

        Path path = new Path();

        //we will draw a line from the end of the live strokes to the first predicted point
        InkPoint end = drawnPoints.get(drawnPoints.size() - 1);
        //we have to move to the last drawn position from the live strokes
        path.moveTo(end.mX, end.mY);
        if (rect != null) {
            //initialize; otherwise union will not work
            int x = Math.round(end.mX);
            int y = Math.round(end.mY);
            // A 1x1 rect at the last drawn point, e.g. (10.4, 20.6) gives (10, 21, 11, 22).
            // Starting from an empty (0,0,0,0) rect would pull the origin into the bounds.
            rect.set(x, y, x + 1, y + 1);
        }

        for (InkPoint inkPoint : predictedPoints) {
            path.lineTo(inkPoint.mX, inkPoint.mY);
            if (rect != null) {
                int x = Math.round(inkPoint.mX);
                int y = Math.round(inkPoint.mY);
                rect.union(x, y);
            }
        }

        return path;
    }
}
