package com.evernote.ui.animation;

import android.view.animation.Interpolator;

/**
 * A time interpolator that follows a cubic bezier curve from (0, 0) to
 * (1, 1) with two control points.
 *
 * The first control point has coordinates (x1, y1) and the second control
 * point has coordinates (x2, y2).
 *
 * This will sample the value of the bezier curve at regularly spaced x
 * locations and linear interpolate between these points to find the y
 * value for a given x (t).
 */
public class BezierCurveInterpolator implements Interpolator {

    public static final int NUM_POINTS = 60;
    public float[] mX;
    public float[] mY;
    public Listener mListener;

    public interface Listener {
        void onUpdate();
    }

    public BezierCurveInterpolator(float x1, float y1, float x2, float y2) {
        generatePoints(x1, y1, x2, y2);
    }

    /**
     * Samples are taken at evenly spaced curve parameters t = 0, 1/60, ... 59/60, not at evenly
     * spaced x. mX only rises steadily when x1 and x2 lie in [0, 1], and the binary search below
     * depends on that. Inputs above mX[59] are extrapolated from the last two samples.
     */
    public final void generatePoints(float x1, float y1, float x2, float y2) {
        mX = new float[NUM_POINTS];
        mY = new float[NUM_POINTS];
        for (int i = 0; i < NUM_POINTS; i++) {
            // we assume a value of x will be in [0,1]
            float t = (float) i / NUM_POINTS;
            mX[i] = (float) (3 * Math.pow(1 - t, 2) * t * x1 +
                    3 * (1 - t) * Math.pow(t, 2) * x2 + Math.pow(t, 3));
            mY[i] = (float) (3 * Math.pow(1 - t, 2) * t * y1 +
                    3 * (1 - t) * Math.pow(t, 2) * y2 + Math.pow(t, 3));
        }
    }

    /**
     * Get the interpolation at time {@code t}.
     *
     * @param t a time in [0..1].
     * @return interpolated value in [0..1].
     */
    @Override
    public float getInterpolation(float t) {
        if (t <= 0) {
            return 0f;
        }
        else if (t >= 1) {
            return 1f;
        }
        // Binary search for neighbouring samples with mX[begin] <= t < mX[end]. For example, t
        // halfway between mX[10] and mX[11] returns the midpoint of mY[10] and mY[11].
        int begin = 0, end = mX.length - 1;
        while ((end - begin) > 1) {
            int middle = (begin + end) / 2;
            if (t < mX[middle]) {
                end = middle;
            }
            else {
                begin = middle;
            }
        }

        float width = (mX[end] - mX[begin]);
        float value;
        // Neighbouring x samples can coincide; taking mY[begin] avoids dividing by zero.
        if (width == 0) {
            value = mY[begin];
        }
        else {
            float f = (t - mX[begin]) / width;
            value = mY[begin] + f * (mY[end] - mY[begin]);
        }

        // Called on every interpolation except t <= 0 and t >= 1, which return early.
        if (mListener != null) {
            mListener.onUpdate();
        }
        return value;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
