/*
 * Keeps one gesture at a time behind the mInProgress flag: a second pointer starts it if the
 * listener accepts, moves report deltas, and dropping below two pointers, an up or a cancel ends
 * it. readPointers fills the current values, and keepCurrentAsPrevious moves them into the
 * previous ones, from which every getter's delta is measured. onTouchEvent always returns true, so
 * its result says nothing about whether the event was used.
 */
package com.evernote.skitchkit.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger gesture detector: between two moves of the first two pointers it reports the change
 * of their distance (scale), of the angle of the line between them (rotation) and of their middle
 * point (scroll). The previous values move on only when the listener consumes an onScale call, as
 * with the platform detector.
 */
public class ScaleGestureDetectorActual implements ScaleGestureCompat {

    private final ScaleGestureCompat.OnScaleGestureListener mListener;

    /**
     * Set only by onScaleBegin's result and cleared by end; while false, moves are ignored.
     */
    private boolean mInProgress;
    private float mFocusX;
    private float mFocusY;
    /**
     * Reference point for the scroll, scale, rotation and time deltas; changed only by
     * keepCurrentAsPrevious.
     */
    private float mPrevFocusX;
    private float mPrevFocusY;
    private float mCurrSpan;
    private float mPrevSpan;
    private float mCurrAngle;
    private float mPrevAngle;
    /**
     * Taken from MotionEvent.getEventTime, so in the platform's uptime milliseconds.
     */
    private long mCurrTime;
    private long mPrevTime;

    public ScaleGestureDetectorActual(Context context, ScaleGestureCompat.OnScaleGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Starts only when exactly the second pointer comes down; a third pointer neither
                // restarts nor resets a running gesture.
                if (event.getPointerCount() == 2 && !mInProgress) {
                    readPointers(event);
                    // Previous equals current here, so inside onScaleBegin the scale factor is 1
                    // and the rotation, scroll and time delta are 0.
                    keepCurrentAsPrevious();
                    // When the listener returns false, nothing more happens until a new second
                    // pointer comes down.
                    mInProgress = mListener.onScaleBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only pointer indexes 0 and 1 are read; any further pointers are ignored.
                if (mInProgress && event.getPointerCount() >= 2) {
                    readPointers(event);
                    // An unconsumed call keeps the old reference, so deltas add up: span 100 to
                    // 110 unconsumed, then 121, gives factor 1.21 on the next call.
                    if (mListener.onScale(this)) {
                        keepCurrentAsPrevious();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // getPointerCount still counts the pointer being lifted, so a count of 2 or less
                // means fewer than two remain.
                if (mInProgress && event.getPointerCount() <= 2) {
                    end();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    end();
                }
                break;
            default:
                break;
        }
        // Always true, so the caller keeps getting the rest of the event stream.
        return true;
    }

    /**
     * The listener is told before the flag is cleared, so isInProgress is still true inside
     * onScaleEnd.
     */
    private void end() {
        mListener.onScaleEnd(this);
        mInProgress = false;
    }

    private void readPointers(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        mFocusX = (x0 + x1) / 2f;
        mFocusY = (y0 + y1) / 2f;
        // Distance between the two pointers, for example 3 and 4 px apart on the axes gives 5.
        mCurrSpan = (float) Math.hypot(x1 - x0, y1 - y0);
        // atan2 in degrees, from -180 to 180, of the line from pointer 0 to pointer 1.
        mCurrAngle = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
        mCurrTime = event.getEventTime();
    }

    private void keepCurrentAsPrevious() {
        mPrevFocusX = mFocusX;
        mPrevFocusY = mFocusY;
        mPrevSpan = mCurrSpan;
        mPrevAngle = mCurrAngle;
        mPrevTime = mCurrTime;
    }

    @Override
    public boolean isInProgress() {
        return mInProgress;
    }

    @Override
    public float getFocusX() {
        return mFocusX;
    }

    @Override
    public float getFocusY() {
        return mFocusY;
    }

    /**
     * 1 when the previous span is zero.
     */
    @Override
    public float getScaleFactor() {
        // For example, a span from 100 to 200 gives 2.
        return mPrevSpan > 0 ? mCurrSpan / mPrevSpan : 1f;
    }

    /**
     * Degrees turned since the previous event, within -180..180.
     */
    @Override
    public float getRotation() {
        // Wraps across the ±180 seam: from 170 to -170 the raw delta is -340, and adding 360 gives
        // 20 degrees.
        float delta = mCurrAngle - mPrevAngle;
        if (delta > 180f) {
            delta -= 360f;
        } else if (delta < -180f) {
            delta += 360f;
        }
        return delta;
    }

    @Override
    public float getScrollDistanceX() {
        // Previous minus current, so the value is positive when the middle point moves left.
        return mPrevFocusX - mFocusX;
    }

    @Override
    public float getScrollDistanceY() {
        return mPrevFocusY - mFocusY;
    }

    @Override
    public long getTimeDelta() {
        // Milliseconds between the reference event and the current one; 0 inside onScaleBegin.
        return mCurrTime - mPrevTime;
    }

    @Override
    public long getEventTime() {
        return mCurrTime;
    }

    @Override
    public float getCurrentSpan() {
        return mCurrSpan;
    }

    @Override
    public float getPreviousSpan() {
        return mPrevSpan;
    }
}
