/*
 * Turns pinch gestures on an EvernoteWebView into stepwise zoomIn and zoomOut calls. Touch events
 * go through onTouchEvent to a ScaleGestureDetector. Its ScaleListener multiplies a running scale
 * factor and fires one zoom step each time the factor has moved more than a threshold since the
 * last step. The web view's mTouchHandledByGesture flag is set at the start, during and at the end
 * of each gesture.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.EvernoteWebView;

/**
 * Controller that handles pinch zoom gesture for evernotewebview
 */
public class ScaleGestureHelper {

    public static final Logger LOGGER = Logger.getLogger("ScaleGestureHelper");
    public static final boolean DEBUG = false;

    public ScaleGestureDetector mScaleDetector = null;

    public EvernoteWebView mWebView = null;

    /**
     * The running factor is clamped between these two bounds.
     */
    private static final float MAX_SCALE_FACTOR = 3.0f;
    private static final float MIN_SCALE_FACTOR = 0.3f;
    private static final float THREASHOLD_SCALE_FACTOR = 0.20f;

    /**
     * Running product of pinch factors; mLastScaleFactor holds its value at the last zoom step.
     */
    public float mScaleFactor = 1.f;
    public float mLastScaleFactor = 1.f;

    /**
     * Requests a new layout and a redraw of the web view, and is skipped if there is no web view.
     */
    public Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWebView != null) {
                mWebView.requestLayout();
                mWebView.invalidate();
            }
        }
    };

    /**
     * Handles onScale from the ScaleGestureDetector
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private ScaleListener() {}

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            boolean handled = false;
            if (mWebView == null) {
                return handled;
            }

            // Example: starting from 1.0, two events of 1.1 give 1.21. The change of 0.21 exceeds
            // 0.20, so zoomIn runs and 1.21 becomes the new reference.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(MIN_SCALE_FACTOR, Math.min(mScaleFactor, MAX_SCALE_FACTOR));

            mWebView.mTouchHandledByGesture = true;

            // only zoom once the scale changed by more than the threshold
            if (Math.abs(mLastScaleFactor - mScaleFactor) > THREASHOLD_SCALE_FACTOR) {
                if (mScaleFactor > mLastScaleFactor) {
                    mWebView.zoomIn();
                } else {
                    mWebView.zoomOut();
                }
                mLastScaleFactor = mScaleFactor;
                handled = true;
            }
            // True only when a zoom step fired.
            return handled;
        }


        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mWebView.mTouchHandledByGesture = true;
            return super.onScaleBegin(detector);
        }


        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mWebView.mTouchHandledByGesture = true;
            super.onScaleEnd(detector);
        }
    }

    public ScaleGestureHelper(Context context, EvernoteWebView webView) {
        mWebView = webView;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public boolean onTouchEvent(MotionEvent e) {

        // Every touch event must be fed here for the detector to track the pinch; the detector's
        // result is returned.
        return mScaleDetector.onTouchEvent(e);
    }
}
