/*
 * Draws a circular progress ring on top of the ImageView's own image: a full circle in the
 * background color and, while animating, a foreground arc whose start and sweep grow with a frame
 * counter. Each onDraw advances the frame and posts another invalidate, so drawing continues until
 * stopAnimating clears the flag. With repeat on, the counter wraps and alternate cycles draw the
 * complementary arc. A TransitionDrawable image is started once near the end of the first cycle
 * and reset on stop.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.evernote.ui.helper.Utils;
import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;

/**
 * A material design progress spinner. A {@link TransitionDrawable} set as its image is transitioned
 * near the end of the animation.
 *
 */
public class MaterialProgressSpinner extends ImageView {

    /**
     * Length of one cycle in frame units; the frame advances by speed(frame) on each draw, not by
     * time.
     */
    public static final int DURATION = 720;
    public static final int ANGLE_OFFSET = 90;
    public static final int MIN_ARC_WIDTH = 20;
    public static final int PADDING = Utils.convertToPx(5.f);
    public static final int STROKE_WIDTH = Utils.convertToPx(4.f);

    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF mRect = new RectF();

    public int mBackground;
    public int mForeground;
    public int mStrokeWidth;

    /**
     * Progress through the current cycle, from 0 up to just below DURATION.
     */
    public int mFrame;
    public boolean mAnimating;
    /**
     * Toggled each time a repeating cycle wraps; on flipped cycles the drawn arc is the complement
     * of the normal one.
     */
    public boolean mFlipAnimation;
    public boolean mRepeat;
    public boolean mTransitionDone;

    public MaterialProgressSpinner(Context context) {
        this(context, null);
    }

    public MaterialProgressSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialProgressSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = context.getResources();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialProgressSpinner,
                defStyleAttr, 0);
        mForeground = a.getColor(1,
                res.getColor(R.color.new_evernote_green));
        mBackground = a.getColor(0,
                res.getColor(com.obnevio.album.R.color.white));
        mStrokeWidth = a.getDimensionPixelSize(2,
                STROKE_WIDTH);
        a.recycle();

        // Outline providers exist only from Lollipop; the oval follows the ring's rect, so shadow
        // and clipping match the circle.
        if (SystemUtils.isLollipopOrGreater()) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval((int) mRect.left, (int) mRect.top,
                            (int) mRect.right, (int) mRect.bottom);
                }
            });
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The ring is inset by PADDING on each side; the outline provider reads this same rect.
        mRect.left = PADDING;
        mRect.top = PADDING;
        mRect.right = w - PADDING;
        mRect.bottom = h - PADDING;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setAntiAlias(true);
        mPaint.setColor(mBackground);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        canvas.drawOval(mRect, mPaint);
        if (mAnimating) {
            // Start angle and sweep in degrees, where -90 is the top. Example: frame 0 draws a 10
            // degree arc from -90, and frame 700 draws a full 360 degrees from 260.
            int offset = (mFrame / 2) - ANGLE_OFFSET;
            int left = (mFrame + MIN_ARC_WIDTH) / 2;
            // Flipped cycles draw the rest of the circle: at frame 0 the offset is -80 and the
            // sweep 350, and the sweep shrinks as the normal arc would grow.
            if (mRepeat && mFlipAnimation) {
                offset += left;
                left = 360 - left;
            }
            mPaint.setColor(mForeground);
            // One pixel wider than the background stroke, so the arc covers the ring beneath it.
            mPaint.setStrokeWidth(mStrokeWidth + 1);
            canvas.drawArc(mRect, offset, left, false, mPaint);

            int newFrame = mFrame + speed(mFrame);
            // Without repeat, the frame stays at the last value below DURATION (718 when starting
            // from 0) and the same arc keeps being redrawn.
            if (newFrame < DURATION) {
                mFrame = newFrame;
            } else if (mRepeat) {
                mFrame = 0;
                mFlipAnimation = !mFlipAnimation;
            }

            if (getDrawable() instanceof TransitionDrawable) {
                TransitionDrawable drawable = (TransitionDrawable) getDrawable();
                // Frames step by 2 near the end, so this first holds at 698, about eleven draws
                // before the cycle ends; the flag keeps later cycles from restarting the 200 ms
                // fade.
                if (!mTransitionDone && mFrame >= DURATION - 23) {
                    drawable.startTransition(200);
                    mTransitionDone = true;
                }
            }
            postInvalidate();
        }
    }

    public void setRepeat(boolean repeat) {
        this.mRepeat = repeat;
    }

    public void startAnimating() {
        // Resets any running transition first, so a restarted spinner can fade again.
        stopAnimating();
        mAnimating = true;
        mTransitionDone = false;
        mFrame = 0;
        postInvalidate();
    }

    public void stopAnimating() {
        mAnimating = false;
        if (getDrawable() instanceof TransitionDrawable) {
            TransitionDrawable drawable = (TransitionDrawable) getDrawable();
            drawable.resetTransition();
        }
        postInvalidate();
    }

    public final int speed(int frame) {
        // The arc grows fast at first and slows near the end of the cycle; starting from 0, the
        // frame reaches 540 after 90 draws and 632 after 23 more.
        return frame < 540 ? 6 : frame < 630 ? 4 : 2;
    }
}
