package com.evernote.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.Utils;

/**
 * A drawable that will be used to indicate loading state.
 *
 * Plot a white circle with a colored arc on top of it
 *
 */
public class CircularLoadingViewModule {

    public static final Logger LOGGER = Logger.getLogger(CircularLoadingViewModule.class.getSimpleName());

    /** The frame counter wraps back to 0 when it reaches this value */
    public static final int DURATION = 2 * 360;

    /** Constant to offset the starting angle */
    public static final int ANGLE_OFFSET = 90;

    /** Min width of the arc */
    public static final int MIN_ARC_WIDTH = 20;

    /** Default frame padding constant (in dp) will be applied automatically when padding is not uniform */
    public static final int DEFAULT_PADDING = 1;

    /** 2dp */
    public static final int STROKE_WIDTH = 2;

    /** white */
    public static final int COLOR_A = 0xFFFFFFFF;  // circle color

    /** arc color */
    public static final int COLOR_B = 0xFF2DBE60;

    public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final RectF mRect = new RectF();

    /** Current animation frame, between 0 and DURATION */
    public int mFrame;

    /** Don't draw anything if this flag is false */
    public boolean mAnimating;

    public final View mView;

    /**
     * mView is assigned before onSizeChanged, which reads its padding.
     */
    public CircularLoadingViewModule(View parent) {
        mView = parent;

        // Before layout the size may be 0 x 0, so the owner must forward later size changes.
        onSizeChanged(parent.getWidth(), parent.getHeight());   // trigger onSizeChanged at start up

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Utils.convertToPx(STROKE_WIDTH));
    }

    public void onDraw(Canvas canvas) {

        if (!mAnimating) {
            return;
        }

        // plot white circle
        mPaint.setColor(COLOR_A);
        canvas.drawOval(mRect, mPaint);

        // 1. offset the starting angle
        // 2. then divide by 2 -> the max effective angle will be 360
        final int startAngle = (mFrame / 2) - ANGLE_OFFSET;
        final int sweepAngle = ((mFrame + MIN_ARC_WIDTH) / 2);

        // plot the arc
        mPaint.setColor(COLOR_B);
        // Frame 0 draws from -90 degrees (12 o'clock) with a sweep of 10. The last frame, 718,
        // starts at 269 with a sweep of 369, so the arc is a full ring just before it resets.
        canvas.drawArc(mRect, startAngle, sweepAngle, false, mPaint);
        final int nextFrameNumber = mFrame + speed(mFrame);

        // Every animating draw posts another invalidate, so frames keep coming until stopAnimating
        // clears mAnimating.
        if (nextFrameNumber < DURATION) {
            mFrame = nextFrameNumber;   // frames are increasing
        } else {
            mFrame = 0;
        }

        // queue the next invalidate and let the UI thread to do the work
        mView.postInvalidate();
    }

    /**
     * Adjust the padding before redrawing
     */
    public void onSizeChanged(int w, int h) {
        int padding;

        // A circle needs equal insets, so unequal padding falls back to 1 dp on every side.
        if (!Utils.isPaddingUniform(mView)) {
            LOGGER.warn("onSizeChanged - padding is not uniform for mView; using default padding");
            padding = Utils.convertToPx(DEFAULT_PADDING);
        } else {
            padding = mView.getPaddingTop();
        }

        final float p = (float) padding;

        mRect.left = p;
        mRect.top = p;
        // If w or h is smaller than twice the padding, the rect is inverted.
        mRect.right = w - p;
        mRect.bottom = h - p;
    }

    public void startAnimating() {
        mAnimating = true;
        // Restarting always begins again from frame 0.
        mFrame = 0;
        mView.postInvalidate();
    }

    public void stopAnimating() {
        mAnimating = false;
        mView.postInvalidate(); // remove stale box from the canvas
    }

    /**
     * Steps are 6 below frame 540, 4 below 630, and 2 after that, so the arc slows near the end.
     * All steps are even and start at 0, so frames stay even and top out at 718 before the wrap at
     * 720.
     */
    public final int speed(int frame) {
        if (frame < 540) {
            return 6;
        } else if (frame < 630) {
            return 4;
        } else {
            return 2;
        }
    }
}
