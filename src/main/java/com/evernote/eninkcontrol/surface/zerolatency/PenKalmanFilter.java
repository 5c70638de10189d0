/*
 * Smooths pen reports with three independent linear Kalman filters, for x, y and pressure, and
 * exposes the estimated motion derivatives. Each update feeds one InkPoint: the first call after
 * construction or reset only seeds the position states, and later calls run predict and then
 * correct on each filter. The getters read the current state vectors. The three DMatrix2 results
 * are reused fields, so a caller must copy a value before calling the same getter again.
 */
package com.evernote.eninkcontrol.surface.zerolatency;

import org.ejml.data.DMatrix2;
import org.ejml.data.DMatrixRMaj;
import org.ejml.dense.row.CommonOps_DDRM;

/**
 * Kalman filters over the pen position and pressure. Each position axis is tracked as position,
 * velocity, acceleration and jank (change of acceleration) per report; the pressure as value and change
 * per report. Every {@link #update(InkPoint)} advances all filters by one report.
 */
public class PenKalmanFilter {

    public KalmanFilter mXKalman;
    public KalmanFilter mYKalman;
    public KalmanFilter mPressureKalman;

    /**
     * Counts updates since construction or reset; zero means the next point only seeds the states.
     */
    public int mNumIterations;

    /**
     * Reused 1x1 measurement matrix, so step does not create a new matrix per report.
     */
    public DMatrixRMaj mZ = new DMatrixRMaj(1, 1);
    public DMatrix2 mVelocity = new DMatrix2();
    public DMatrix2 mAcceleration = new DMatrix2();
    public DMatrix2 mJank = new DMatrix2();

    /**
     * @param sigmaProcess     variance of the process noise of each state value
     * @param sigmaMeasurement variance of the measurement noise
     */
    public PenKalmanFilter(double sigmaProcess, double sigmaMeasurement) {
        mXKalman = createAxisKalman(sigmaProcess, sigmaMeasurement);
        mYKalman = createAxisKalman(sigmaProcess, sigmaMeasurement);
        mPressureKalman = createPressureKalman(sigmaProcess, sigmaMeasurement);
    }

    /** Position, velocity, acceleration, jank; one report per step. */
    private static KalmanFilter createAxisKalman(double sigmaProcess, double sigmaMeasurement) {
        // Four state values observed through one measurement, the position.
        KalmanFilter kalman = new KalmanFilter(4, 1);
        // Constant-jank motion over one step: position gains v + a/2 + j/6, velocity gains a +
        // j/2, and acceleration gains j. E.g. v=2, a=1, j=0 moves the position by 2.5.
        kalman.F.setData(new double[]{
                1, 1, 0.5, 1.0 / 6,
                0, 1, 1, 0.5,
                0, 0, 1, 1,
                0, 0, 0, 1});
        // The measurement picks only the position out of the state.
        kalman.H.setData(new double[]{1, 0, 0, 0});
        // Scales the existing Q in place, so the result is sigmaProcess times whatever Q the
        // KalmanFilter constructor set up.
        CommonOps_DDRM.scale(sigmaProcess, kalman.Q);
        kalman.R.set(0, 0, sigmaMeasurement);
        return kalman;
    }

    /** Pressure and its change; one report per step. */
    private static KalmanFilter createPressureKalman(double sigmaProcess, double sigmaMeasurement) {
        KalmanFilter kalman = new KalmanFilter(2, 1);
        // Constant-rate model: pressure gains its change each step, and the change stays as it is.
        kalman.F.setData(new double[]{
                1, 1,
                0, 1});
        kalman.H.setData(new double[]{1, 0});
        CommonOps_DDRM.scale(sigmaProcess, kalman.Q);
        kalman.R.set(0, 0, sigmaMeasurement);
        return kalman;
    }

    /**
     * Filters and counter are reset together, so the next update seeds again.
     */
    public void reset() {
        mXKalman.reset();
        mYKalman.reset();
        mPressureKalman.reset();
        mNumIterations = 0;
    }

    public void update(InkPoint point) {
        // Velocity, acceleration and jank are not seeded here and keep their prior values.
        if (mNumIterations == 0) {
            // start from the first point instead of the origin
            mXKalman.x.set(0, 0, point.mX);
            mYKalman.x.set(0, 0, point.mY);
            mPressureKalman.x.set(0, 0, point.mPressure);
        } else {
            step(mXKalman, point.mX);
            step(mYKalman, point.mY);
            step(mPressureKalman, point.mPressure);
        }
        mNumIterations++;
    }

    private void step(KalmanFilter kalman, double measurement) {
        // predict must run first: it carries the state one report forward, so the correction
        // weighs the new measurement against the predicted value.
        kalman.predict();
        mZ.set(0, 0, measurement);
        kalman.update(mZ);
    }

    public int getNumIterations() {
        return mNumIterations;
    }

    public DMatrix2 getVelocity() {
        // Row 1 of each axis state is velocity, in units per report.
        mVelocity.set(mXKalman.x.get(1, 0), mYKalman.x.get(1, 0));
        return mVelocity;
    }

    public DMatrix2 getAccelleration() {
        mAcceleration.set(mXKalman.x.get(2, 0), mYKalman.x.get(2, 0));
        return mAcceleration;
    }

    public DMatrix2 getJank() {
        mJank.set(mXKalman.x.get(3, 0), mYKalman.x.get(3, 0));
        return mJank;
    }

    public double getPressure() {
        return mPressureKalman.x.get(0, 0);
    }

    public double getPressureChange() {
        return mPressureKalman.x.get(1, 0);
    }
}
