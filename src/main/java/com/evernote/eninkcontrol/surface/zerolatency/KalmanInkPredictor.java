/*
 * Predicts the next stylus points by feeding samples into a PenKalmanFilter and extrapolating from
 * the last real position with the filter's velocity, acceleration, jank and pressure trend.
 * addPoints must have run at least four filter updates before calculatePrediction returns any
 * points. The number of points grows with the prediction target and shrinks at low speed or high
 * jank. The returned list is reused and cleared on each call.
 */
package com.evernote.eninkcontrol.surface.zerolatency;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.ejml.data.DMatrix2;
import org.ejml.dense.fixed.NormOps_DDF2;

public class KalmanInkPredictor implements InkPredictor {

    /**
     * Ranges that normalizeRange maps to 0..1: speed per report interval, and jank magnitude.
     */
    public static final float LOW_SPEED = 0.f;
    public static final float HIGH_SPEED = 2.f;
    public static final float LOW_JANK = 0.02f;
    public static final float HIGH_JANK = 0.2f;

    /**
     * Per-step weights for integrating jank into acceleration, acceleration into velocity and
     * velocity into position.
     */
    public static final float VELOCITY_INFLUENCE = 1.f;
    public static final float ACCELERATION_INFLUENCE = 0.5f;
    public static final float JANK_INFLUENCE = 0.1f;

    public int mPredictionTarget;

    public PenKalmanFilter mKalman = new PenKalmanFilter(0.01,1.0);

    public DMatrix2 mLastPosition = new DMatrix2();
    public long mPrevEventTime = 0;

    /**
     * Gaps between successive event times, only the first 20; reset clears neither this list nor
     * the average, so the average of those first gaps carries over to later strokes.
     */
    public List<Float> mReportRates = new LinkedList<Float>();
    public float mAvgReportRate = 0;


    public DMatrix2 mPosition = new DMatrix2();
    public DMatrix2 mVelocity = new DMatrix2();
    public DMatrix2 mAcceleration = new DMatrix2();
    public DMatrix2 mJank = new DMatrix2();

    public ArrayList<InkPoint> mPredictionResult = new ArrayList<>();

    public KalmanInkPredictor(int predictionTarget) {
        mPredictionTarget = predictionTarget;
        reset();
    }

    @Override
    public void addPoints(List<InkPoint> dataPoints) {
        for (InkPoint p : dataPoints) {
            // update kalman
            mKalman.update(p);

            // update last position
            mLastPosition.a1 = p.mX;
            mLastPosition.a2 = p.mY;

            // update report rate stats
            if (mReportRates.size() < 20 && mPrevEventTime > 0) {
                // E.g. events at 100 and 108 add a gap of 8, and the average is recomputed over
                // all stored gaps.
                float rr = p.mEventTime - mPrevEventTime;
                mReportRates.add(rr);

                // recompute avg
                float sum = 0;
                for (Float r : mReportRates) {
                    sum += r;
                }
                mAvgReportRate = sum / mReportRates.size();
            }

            mPrevEventTime = p.mEventTime;
        }
    }

    @Override
    public List<InkPoint> calculatePrediction() {
        mPredictionResult.clear();

        if (mKalman.getNumIterations() < 4) {
            return mPredictionResult;
        }

        mPosition.set(mLastPosition);
        mVelocity.set(mKalman.getVelocity());
        mAcceleration.set(mKalman.getAccelleration());
        mJank.set(mKalman.getJank());

        double pressure = mKalman.getPressure();
        double pressureChange = mKalman.getPressureChange();

        // Worked example: a velocity norm of 8 over an average gap of 8 gives 1, normalized to
        // 0.5; a jank norm of 0.11 gives (0.11 - 0.02) / 0.18 = 0.5, so stability is 0.5 and
        // shortestSide 0.25; with target 40, 40 / 8 * 0.25 = 1.25, rounded up to 2 points.
        double normalizedSpeed = normalizeRange(NormOps_DDF2.normF(mVelocity)/mAvgReportRate, LOW_SPEED, HIGH_SPEED);
        double stability = 1 - normalizeRange(NormOps_DDF2.normF(mJank), LOW_JANK, HIGH_JANK);
        double shortestSide = stability * normalizedSpeed;
        int jankFreePredictionTarget = (int) Math.ceil(mPredictionTarget/mAvgReportRate*shortestSide);

        // Each step integrates jank, acceleration and velocity once on the copies taken above,
        // leaving the filter's own state unchanged.
        for(int i = 0; i<jankFreePredictionTarget; i++) {
            mAcceleration.a1 += mJank.a1 * JANK_INFLUENCE;
            mAcceleration.a2 += mJank.a2 * JANK_INFLUENCE;

            mVelocity.a1 += mAcceleration.a1 * ACCELERATION_INFLUENCE;
            mVelocity.a2 += mAcceleration.a2 * ACCELERATION_INFLUENCE;

            mPosition.a1 += mVelocity.a1 * VELOCITY_INFLUENCE;
            mPosition.a2 += mVelocity.a2 * VELOCITY_INFLUENCE;

            pressure += pressureChange;

            // A point whose extrapolated pressure falls below 0.1 is not emitted and ends the
            // prediction.
            if (pressure < 0.1) {
                break;
            }

            // Predicted points carry event time 0.
            mPredictionResult.add(new InkPoint(0, (float) mPosition.a1, (float) mPosition.a2, (float) pressure));
        }

        return mPredictionResult;
    }

    /**
     * Maps value linearly so lo gives 0 and hi gives 1, clamped to that range; e.g. 0.3 with
     * 0.02..0.2 gives 1.
     */
    public final double normalizeRange(double value, double lo, double hi) {
        return Math.min(1, Math.max((value-lo)/(hi-lo), 0));
    }

    @Override
    public void reset() {
        mKalman.reset();
        mPrevEventTime = 0;
    }

    @Override
    public void setPredictionTarget(int predictionTarget) {
        mPredictionTarget = predictionTarget;
    }

}
