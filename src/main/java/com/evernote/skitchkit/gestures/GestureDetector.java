/*
 * Adapter that forwards each callback of the platform gesture detector, with its return value,
 * unchanged to this package's own listener interface. The caller feeds every touch event to
 * onTouchEvent, and the platform detector decides when a tap, press, scroll or fling has happened.
 */
package com.evernote.skitchkit.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Tap, press, scroll and fling detection for the markup views, done by the platform detector and
 * reported to this package's listener.
 */
public class GestureDetector {

    /**
     * Same signatures as the platform OnGestureListener, so a listener written for one fits the
     * other.
     */
    public interface OnGestureListener {

        boolean onDown(MotionEvent e);

        void onShowPress(MotionEvent e);

        boolean onSingleTapUp(MotionEvent e);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onLongPress(MotionEvent e);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    /**
     * Built with only an OnGestureListener, so no double-tap callbacks are set on it.
     */
    private final android.view.GestureDetector mDetector;

    public GestureDetector(Context context, final OnGestureListener listener) {
        // The listener is captured for the detector's whole life; a null listener fails at the
        // first callback, not here.
        mDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // This result feeds the value onTouchEvent returns for the down event.
                return listener.onDown(e);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                listener.onShowPress(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return listener.onSingleTapUp(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return listener.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.onLongPress(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return listener.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    /**
     * Every event of a gesture, from down to up, has to come through here, or the detector cannot
     * recognise taps, long presses or flings.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        return mDetector.onTouchEvent(ev);
    }
}
