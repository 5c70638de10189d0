/*
 * Tracks the midpoint of the first two pointers across move events and reports how far it moved
 * since the previous move. The first two-finger move only records the midpoint; each later one
 * reports the shift to the listener and stores the new midpoint. Down and pointer down or up
 * events clear the stored point, so a new set of fingers starts fresh.
 */
package com.evernote.skitchkit.gestures;

import android.view.MotionEvent;

/**
 * Detects two-finger panning gestures.
 */
public class TwoFingerPanGestureDetector {


    public interface TwoFingerPanListener {

        void onTwoFingerPan(float focusShiftX, float focusShiftY);

    }

    public TwoFingerPanListener mListener;
    public float mFocusX = 0, mFocusY = 0;


    /**
     * Assumes that event has at least two input fingers
     */
    public final float getFocusX(MotionEvent event) {
        return (event.getX(0) + event.getX(1)) / 2.0f;
    }

    /**
     * Assumes that event has at least two input fingers
     */
    public final float getFocusY(MotionEvent event) {
        return (event.getY(0) + event.getY(1)) / 2.0f;
    }

    public final void setFocusPoint(MotionEvent event) {
        mFocusX = getFocusX(event);
        mFocusY = getFocusY(event);
    }

    public final void reset() {
        mFocusX = 0;
        mFocusY = 0;
    }

    public void setListener (TwoFingerPanListener listener) {
        mListener = listener;
    }


    public void onTouchEvent(MotionEvent event) {



        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (event.getPointerCount() < 2) {
                return;
            }

            else if (mFocusX == 0 && mFocusY == 0) {
                setFocusPoint(event);
            }

            else {
                // Shift is previous minus current: fingers moving right from x=100 to x=110 give
                // focusShiftX of -10.
                float focusShiftX = mFocusX - getFocusX(event);
                float focusShiftY = mFocusY - getFocusY(event);

                if (mListener != null) {
                    mListener.onTwoFingerPan(focusShiftX, focusShiftY);
                }

                setFocusPoint(event);
            }
        }

        // The masked action strips the pointer index, so a second finger's down or up event still
        // matches.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            reset();
        }

    }
}
