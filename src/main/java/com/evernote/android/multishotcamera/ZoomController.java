/*
 * Converts pinch gestures into digital zoom on the shared CameraHolder and can also animate zoom
 * on a background thread. The owner must feed touch events to processTouchEvent, which first reads
 * the maximum zoom once the camera is ready and then hands the event to a ScaleGestureDetector. At
 * gesture start the initial span and current zoom are recorded and the scale bounds are reset.
 * During the gesture the span ratio is mapped onto the zoom range by handleScale. Every zoom
 * change is applied through CameraSettings edits.
 */
package com.evernote.android.multishotcamera;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraSettings;

public class ZoomController {

    private final CameraHolder mCameraHolder = CameraHolder.getInstance();
    private final ScaleGestureDetector mScaleGestureDetector;

    private boolean mCameraParametersInitialized;
    /**
     * Pinch distance at gesture start; the gesture's scale is measured relative to it.
     */
    private float mInitialSpan;
    private float mInitialZoom;
    private float mMaxZoom;
    /**
     * The scale at which zoom reaches its maximum; it starts at 2.2 each gesture and grows if the
     * user spreads further.
     */
    private float mMaxScaleFactor;
    /**
     * The scale at which zoom returns to 1; it starts at 0.5 each gesture and shrinks if the user
     * pinches further.
     */
    private float mMinScaleFactor;

    public ZoomController(Activity activity) {
        mScaleGestureDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The span check avoids dividing by zero when the gesture began with no span.
                if (mInitialSpan > 0 && isCameraReady()) {
                    handleScale(detector.getCurrentSpan() / mInitialSpan);
                }
                // Returning true always keeps the detector measuring from the initial span rather
                // than resetting between events.
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mInitialSpan = detector.getCurrentSpan();
                mMaxScaleFactor = 2.2f; // 2.2F: default value
                mMinScaleFactor = 0.5f; // 0.5F: default value
                // If the camera is not ready, mInitialZoom keeps the previous gesture's value.
                if (isCameraReady()) {
                    mInitialZoom = mCameraHolder.getCameraSettings().getZoomDigital();
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });
    }

    private void handleScale(float scale) {
        mMaxScaleFactor = Math.max(mMaxScaleFactor, scale);
        mMinScaleFactor = Math.min(mMinScaleFactor, scale);
        float newZoom;

        // Spreading maps linearly from the initial zoom up to mMaxZoom: with initial zoom 1, max 4
        // and scale 1.6, a = 0.6 / 1.2 = 0.5, giving zoom 2.5.
        if (scale > 1) {
            float a = (scale - 1) / (mMaxScaleFactor - 1);
            newZoom = (mMaxZoom - mInitialZoom) * a + mInitialZoom;
        } else {
            // Pinching maps the inverse ratio down toward 1: with initial zoom 3 and scale 0.8, b
            // = 0.25 / 1 = 0.25, giving 3 - 2 × 0.25 = 2.5; scale 1 leaves the zoom unchanged.
            float b = (1 / scale - 1) / (1 / mMinScaleFactor - 1);
            newZoom = (mInitialZoom - 1) * (-1) * b + mInitialZoom;
        }
        CameraSettings cameraSettings = mCameraHolder.getCameraSettings();
        cameraSettings.edit().setZoomDigital(newZoom).apply();
    }

    private void initCameraParameters() {
        // Reads the maximum zoom once, on the first touch after the camera is ready, so later
        // gestures reuse it.
        if (!mCameraParametersInitialized && isCameraReady()) {
            mMaxZoom = mCameraHolder.getCameraSettings().getMaxZoomDigital();
            mCameraParametersInitialized = true;
        }
    }

    private boolean isCameraReady() {
        if (!mCameraHolder.isPreviewStarted()) {
            Logger.w("Preview not started");
            return false;
        }

        CameraSettings cameraSettings = mCameraHolder.getCameraSettings();
        if (null == cameraSettings) {
            Logger.w("Camera settings null");
            return false;
        }

        if (!cameraSettings.isZoomDigitalSupported()) {
            Logger.w("Zoom digital not supported");
            return false;
        }

        return true;
    }

    /**
     * Interpolates linearly from the current zoom, stepping every 16 ms; for 160 ms that is ten
     * steps at t = 0 to 144, then the exact target. A zero duration sets the target at once.
     */
    public void animateZoom(final float targetZoom, final long durationMs) {
        new Thread() {
            @Override
            public void run() {
                CameraSettings cameraSettings = mCameraHolder.getCameraSettings();
                if (null == cameraSettings) {
                    return;
                }

                float initialZoom = cameraSettings.getZoomDigital();

                float dt = 16;
                float t = 0;
                // The loop ends early when the preview stops, yet the target is still applied
                // after it.
                while (t < durationMs && mCameraHolder.isPreviewStarted()) {
                    cameraSettings = mCameraHolder.getCameraSettings();
                    if (null == cameraSettings) {
                        return;
                    }

                    float newZoom = initialZoom + (targetZoom - initialZoom) * t / durationMs;
                    cameraSettings.edit().setZoomDigital(newZoom).apply();
                    SystemClock.sleep((long) dt);
                    t += dt;
                }

                cameraSettings.edit().setZoomDigital(targetZoom).apply();
            }
        }.start();
    }

    public boolean processTouchEvent(MotionEvent event) {
        initCameraParameters();
        return mScaleGestureDetector.onTouchEvent(event);
    }
}
