/*
 * Draws, on its own background thread, a square translucent overlay with three layers: a large
 * stroked circle, an optional filled cover circle, and a progress arc. onMeasure makes the view
 * square and works out every radius from half its width. surfaceChanged starts a loop that redraws
 * about every 100 ms until surfaceDestroyed clears mIsDraw. The public setters only store fields
 * that the loop reads when it draws each frame.
 */
package com.obnevio.everconnection.nameauth.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belnenix.lib.util.AWLogger;
import com.obnevio.everconnection.R;

public class SquareCircleAnimView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private SurfaceHolder mSurfaceHolder;
    private Paint mPaint, mCoverPaint;
    private Paint mRingPaint;
    private float mRingWidth = 0;
    private int mWidth;
    private int mHeight;
    private double mRadius;
    private double mRadiusPre;
    private double mCoverRadius;
    private boolean mIsCoverRight;
    private double mMinRadius;
    private int mPaintWidth;
    private boolean mIsDraw;
    private boolean mIsStartAnim;
    private float mProgress;
    private float mCurProgress;
    private float mMaxProgress = 3;
    private float mProgressRadius = 0;
    private int mCenterY;
    private int mCenterX;

    public SquareCircleAnimView(Context context) {
        this(context, null);
    }

    public SquareCircleAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareCircleAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        // Keeping the surface above the window and making it translucent lets cleared pixels show
        // the content underneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.cl_660A0A0A));
        mPaint.setStrokeWidth(10);
        mPaint.setStyle(Paint.Style.STROKE);
        mCoverPaint = new Paint();
        mCoverPaint.setColor(getResources().getColor(R.color.cl_99c9c9c9));
        mCoverPaint.setStrokeWidth(10);
        mCoverPaint.setStyle(Paint.Style.FILL);
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(getResources().getColor(R.color.cl_4bff6b));
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        AWLogger.d("onMeasure widthMode:" + widthMode + ",widthSize:" + widthSize + ",heightMode:" + heightMode + ",heightSize:" + heightSize);
        ViewGroup viewGroup = (ViewGroup) getParent();
        // Geometry is only computed once the view has a parent; before that the radii keep their
        // previous values, which start at zero.
        if (null != viewGroup) {
            AWLogger.d("onMeasure viewGroup not null");
            mWidth = widthSize;
            mHeight = widthSize;
            int layoutWidth = widthSize / 2;
            mCenterX = layoutWidth;
            mCenterY = layoutWidth;
            mRingWidth = 20;
            // mRadius reaches the corners. For a width of 400 the centre is 200, so mRadius is
            // about 282.8, mMinRadius 226.3, mRadiusPre 45.3, mCoverRadius 141.4 and
            // mProgressRadius 158.4.
            mRadius = Math.sqrt(mCenterX * mCenterX + mCenterY * mCenterY);
            mMinRadius = mRadius * 4 / 5;
            mRadiusPre = (mMinRadius) / 5;
            mCoverRadius = mRadius / 2;
            mProgressRadius = (float) mMinRadius * 7 / 10;
            mRingPaint.setStrokeWidth(mRingWidth);
        }
        AWLogger.d("onMeasure mWidth:" + mWidth + ",mHeight:" + mHeight + ",mRadius:" + mRadius + ",mDefaultRadius:" + mMinRadius);
        // The height spec is ignored, so the measured size is always width by width.
        setMeasuredDimension(widthSize, widthSize);
    }


    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        AWLogger.d("surfaceCreated");
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        AWLogger.d("surfaceChanged");
        // These fields are not used for drawing, which takes its centre and radii from onMeasure.
        mWidth = width;
        mHeight = width;
        AWLogger.d("surfaceChanged mWidth:" + mWidth + ",height:" + height);
        mIsDraw = true;
        // mIsDraw is set before a new render thread starts, so that thread's loop runs; each call
        // here starts another thread.
        new Thread(this).start();
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        AWLogger.d("surfaceDestroyed");
        // The loop sees the cleared flag at its next check and stops.
        mIsDraw = false;
    }


    @Override
    public void run() {
        while (mIsDraw) {
            Canvas canvas = mSurfaceHolder.lockCanvas();
            // lockCanvas returns null when the surface cannot be drawn on, and this ends the
            // thread.
            if (null == canvas) {
                return;
            }
            // Clearing to transparent removes the previous frame so the layers do not build up.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (mIsStartAnim) {
                // Thicken the outer ring step by step until it reaches the minimum radius
                if (mPaintWidth < mMinRadius) {
                    // mPaintWidth is an int, so each step is truncated. For a width of 400 it goes
                    // 45, 90, 135, 180, 225 and then 270, after which the check fails. The stroke
                    // is centred on the corner radius, so widening it darkens more of the square
                    // from the corners inward.
                    mPaintWidth += mRadiusPre;
                    mPaint.setStrokeWidth(mPaintWidth);
                }
            }
            canvas.drawCircle(mCenterX, mCenterY, (float) mRadius, mPaint);
            if (mIsCoverRight) {
                canvas.drawCircle(mCenterX, mCenterY, (float) mCoverRadius, mCoverPaint);
            }
            // The sweep starts at -90 degrees, which is the top, and runs clockwise by mProgress
            // degrees.
            canvas.drawArc(new RectF(mCenterX - mProgressRadius, mCenterY - mProgressRadius, mCenterX + mProgressRadius, mCenterY + mProgressRadius), -90, mProgress, false, mRingPaint);
            AWLogger.d("mProgress:" + mProgress);
            mSurfaceHolder.unlockCanvasAndPost(canvas);
            try {
                // The 100 ms pause sets the rate to roughly ten frames per second.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes effect on the next frame: a filled circle of half mRadius is drawn over the outer
     * stroke.
     */
    public void setCoverRight(boolean isCoverRight) {
        mIsCoverRight = isCoverRight;
    }

    public void startAnim() {
        mIsStartAnim = true;
    }

    /**
     * The current arc is not rescaled; the new maximum applies only from the next setProgress.
     */
    public void setMaxProgress(int progress) {
        AWLogger.d("setMaxProgress:" + progress);
        mMaxProgress = progress;
    }

    public void setProgress(int progress) {
        AWLogger.d("setProgress:" + progress);
        // mMaxProgress is a float, so this is float division: with a maximum of 3, a progress of 2
        // gives 240 degrees.
        mProgress = (progress / mMaxProgress) * 360;
        AWLogger.d("setProgress:" + mProgress);
    }
}
