/*
 * Implements every GestureDetector.OnGestureListener callback as a no-op. Each boolean callback
 * returns false, so the detector reports events as unhandled unless a subclass overrides that
 * callback; EnWebView overrides only onSingleTapUp to turn taps into clicks.
 */
package com.evernote.ui.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Simple {@link android.view.GestureDetector.OnGestureListener} that implements all methods
 * but returns false or does nothing
 */
public abstract class DefaultOnGestureListener implements GestureDetector.OnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }



}
