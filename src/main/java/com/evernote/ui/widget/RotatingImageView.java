/*
 * Rotates the view's image in fixed steps, driven by a Handler on the constructing thread. Each
 * MSG_REDRAW adds 360/frames degrees, invalidates the view and schedules the next tick after the
 * frame duration. draw rotates the canvas around a pivot that is either in pixels or a fraction of
 * the view's size. Ticks advance only while the view is running, attached, window-focused and
 * visible. start, stop, focus, visibility and detach set those flags, and MSG_STOP drops any
 * pending redraw.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.evernote.android.arch.log.compat.Logger;
import com.obnevio.everconnection.R;

@SuppressWarnings("all")
public class RotatingImageView extends ImageView {

    public static final Logger LOGGER = Logger.getLogger(RotatingImageView.class);

    public static final boolean DEBUG = false;

    public static final int MSG_REDRAW = 1;
    public static final int MSG_STOP = 2;

    public int mChangingConfigurations;

    public boolean mPivotXRel;
    public float mPivotX;
    public boolean mPivotYRel;
    public float mPivotY;

    public int mFramesCount;

    public int mFrameDuration;

    public float mIncrement;

    public float mCurrentDegrees;

    public boolean mRunning;
    public boolean mAttached;

    public boolean mWindowVisible;

    @SuppressWarnings("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_REDRAW) {

                // If any condition fails, nextFrame is not called and the loop ends by itself
                // until start, focus gain or becoming visible calls nextFrame again.
                if (mRunning && mWindowVisible && mAttached && getVisibility() == View.VISIBLE) {

                    mCurrentDegrees += mIncrement;

                    // With 12 frames the step is 30: 300+30 gives 330, which is not above 330 and
                    // is kept; 330+30 gives 360, which is reset to 0. The cycle is 0, 30, …, 330,
                    // 0.
                    if (mCurrentDegrees > 360f - mIncrement) {
                        mCurrentDegrees = 0;
                    }

                    invalidate();

                    nextFrame();
                }

            } else if (msg.what == MSG_STOP) {
                // Clears any queued redraw so no further tick runs.
                removeMessages(MSG_REDRAW);
            }

        }
    };

    public RotatingImageView(Context context) {
        this(context, null);
    }

    public RotatingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray attributes =
                context.obtainStyledAttributes(attrs, R.styleable.RotatingImageView, defStyle, 0);

        // The raw value is peeked so its type can be checked. A fraction such as 50% becomes 0.5
        // via getFraction(1, 1) and is later scaled by the view size; any other value is read as a
        // float in pixels.
        final TypedValue pivotX = attributes.peekValue(2);
        final boolean pivotXRel = pivotX != null && pivotX.type == TypedValue.TYPE_FRACTION;

        final float pivotXValue = pivotX == null ? 0f
                : (pivotXRel ? pivotX.getFraction(1.0f, 1.0f) : pivotX.getFloat());

        final TypedValue pivotY = attributes.peekValue(3);
        final boolean pivotYRel = pivotY != null && pivotY.type == TypedValue.TYPE_FRACTION;

        final float pivotYValue = pivotY == null ? 0f
                : (pivotYRel ? pivotY.getFraction(1.0f, 1.0f) : pivotY.getFloat());

        // Defaults of 12 frames at 150 ms give one full turn every 1800 ms.
        final int framesCount = attributes.getInt(1, 12);
        final int frameDuration = attributes.getInt(0, 150);

        attributes.recycle();

        mPivotXRel = pivotXRel;
        mPivotX = pivotXValue;
        mPivotYRel = pivotYRel;
        mPivotY = pivotYValue;
        mFramesCount = framesCount;
        mFrameDuration = frameDuration;

        init();
    }

    @Override
    public void draw(Canvas canvas) {
        // Save and restoreToCount keep the rotation confined to this draw. For a 50% pivot on a 48
        // px wide view, the x pivot is 24.
        final int count = canvas.save();

        canvas.rotate(mCurrentDegrees,
                      mPivotXRel ? getWidth() * mPivotX : mPivotX,
                      mPivotYRel ? getHeight() * mPivotY : mPivotY);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }

    public final void init() {
        mIncrement = 360f / mFramesCount;

        // Filtering and anti-aliasing smooth a rotated bitmap. They apply only to the drawable
        // present when init runs.
        final Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.setFilterBitmap(true);

            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).setAntiAlias(true);
            }
        }
    }

    /**
     * @return true if the animation is currently running, false otherwise
     */
    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Sends this RotatingImageView to the next frame.
     */
    public void nextFrame() {
        // Both kinds of message are removed before posting, so at most one redraw is pending and
        // repeated calls do not speed up the rotation.
        mHandler.removeMessages(MSG_STOP);
        mHandler.removeMessages(MSG_REDRAW);
        mHandler.sendEmptyMessageDelayed(MSG_REDRAW, mFrameDuration);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
        stop();
    }

    @Override
    public void onWindowFocusChanged(boolean windowFocused) {
        super.onWindowFocusChanged(windowFocused);
        // Window focus is treated as window visibility. Losing focus lets the next tick fail its
        // check, and gaining focus restarts ticking.
        mWindowVisible = windowFocused;

        if (windowFocused) {
            nextFrame();
        }
    }

    /**
     * Resets the animation.
     */
    public void reset() {
        mCurrentDegrees = 0;
    }

    @Override
    public void setVisibility(int visibility) {
        // True only when visibility actually changes, so setting VISIBLE again does not reset the
        // angle.
        final boolean shown = visibility != getVisibility();
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            if (shown) {
                mCurrentDegrees = 0;
                nextFrame();
            }
        } else {
            // mRunning is left set, so becoming visible again resumes the rotation.
            mHandler.sendEmptyMessage(MSG_STOP);
        }
    }

    /**
     * Sets the RotatingImageView in motion.
     */
    public void start() {
        if (!mRunning) {
            mRunning = true;
            nextFrame();
        }
    }

    /**
     * Stops the RotatingImageView.
     */
    public void stop() {
        mRunning = false;
        // The stop is sent as a message, so the pending redraw is removed on the handler's thread.
        mHandler.sendEmptyMessage(MSG_STOP);
    }

}
