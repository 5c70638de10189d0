/*
 * Estimates whether the device is shaking from the linear-acceleration sensor. Each reading's
 * summed absolute axis values go into a five-slot ring buffer. Once the buffer is full, the
 * buffer's total is compared with a threshold derived from the smallest total seen since the last
 * reset. startSensors and stopSensors register and remove the listener, and readings are processed
 * only while the auto-capture consumer is started and enabled; isShaking exposes the latest
 * decision.
 */
package com.evernote.android.multishotcamera.analyze;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.evernote.android.arch.log.compat.Logger;

import java.util.Arrays;

@Deprecated
class AutoCaptureShakeDetector {

    private final AutoCaptureConsumer mAutoCaptureConsumer;
    private final Context mContext;
    private final Sensor mAccelerationSensor;

    private boolean mSensorsStarted;
    private float[] mDifs;
    private int mDifIndex;
    private int mCollectedEvents;
    private float mMinDifSum;
    private float mMaxDifSum;
    private boolean mShaking;

    /**
     * The listener object is also the lock guarding the buffer and counters.
     */
    private final SensorEventListener mCallback = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (mAutoCaptureConsumer.isStarted() && mAutoCaptureConsumer.isEnabled()) {
                synchronized (mCallback) {
                    // Unreliable readings are dropped entirely and do not advance the buffer.
                    if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
                        return;
                    }

                    // An L1 magnitude: axes (0.1, -0.2, 0.3) give 0.6.
                    float dif = 0;
                    for (int j = 0; j < event.values.length; j++) {
                        dif += Math.abs(event.values[j]);
                    }

                    mDifs[mDifIndex] = dif;
                    // The index wraps, so slot 4 is followed by slot 0 and the oldest reading is
                    // overwritten.
                    mDifIndex = (mDifIndex + 1) % mDifs.length;

                    mCollectedEvents++;
                    // No decision is made until five readings exist; the threshold would still be
                    // -1.
                    if (mCollectedEvents < mDifs.length) {
                        return;
                    }

                    float sum = getDifSum();
                    mMinDifSum = Math.min(sum, mMinDifSum);
                    // The maximum is used only in the log line.
                    mMaxDifSum = Math.max(sum, mMaxDifSum);
                    float threshold = getAccelerationThreshold();

                    //its still ambiguous if (local maxima) + (shaking surface dampening) or (shaking surface) + (local maxima) hurts more
                    //lets try to estimate the local maxima one sample earlier than the point when we are sure that its a maxima instead of the shaking surface
                    boolean shake = sum >= threshold;
                    // A shake is discarded when the two newest readings, at index-1 and index-2,
                    // are each below a fifth of the threshold. With a threshold of 4.5, each must
                    // be under 0.9.
                    boolean ignoreShake = shake &&
                            mDifs[(mDifIndex - 1 + mDifs.length) % mDifs.length] <
                                    threshold / (float) mDifs.length &&
                            mDifs[(mDifIndex - 2 + mDifs.length) % mDifs.length] <
                                    threshold / (float) mDifs.length;

                    if (ignoreShake) {
                        shake = false;
                    }

                    boolean wasShaking = mShaking;
                    mShaking = shake;

                    // When shaking stops, the buffer is reset, so the next decision needs five
                    // fresh readings and the minimum is rebuilt.
                    if (!mShaking && wasShaking) {
                        //shaking has stopped, clean up mDifs
                        Logger.d("Shake event, max %f, threshold %f, sum %f, ignoreThreshold %b", mMaxDifSum, threshold, sum, ignoreShake);
                        resetDifArray();
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public AutoCaptureShakeDetector(Context context, AutoCaptureConsumer autoCaptureConsumer) {
        mContext = context;
        mAutoCaptureConsumer = autoCaptureConsumer;

        mAccelerationSensor = getSensorManager().getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        mDifs = new float[5];
    }

    private SensorManager getSensorManager() {
        return (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * The minimum restarts at Float.MAX_VALUE so the first full buffer sets it.
     */
    private void resetDifArray() {
        Arrays.fill(mDifs, 0);
        mDifIndex = 0;
        mCollectedEvents = 0;
        mMinDifSum = Float.MAX_VALUE;
        mShaking = false;
    }

    /**
     * Returns -1 until the buffer is full. Otherwise it is ten times the minimum total, clamped to
     * between 0.45 and 1.3, so between 4.5 and 13. A minimum of 0.2 gives 4.5, 0.8 gives 8, and 2
     * gives 13.
     */
    public float getAccelerationThreshold() {
        if (mCollectedEvents < mDifs.length) {
            return -1;
        }

        float minSum = Math.min(Math.max(mMinDifSum, 0.45f), 1.3f);

        return 10 * minSum;
    }

    public float getDifSum() {
        float sum = 0;
        for (int i = 0; i < mDifs.length; i++) {
            sum += mDifs[i];
        }
        return sum;
    }

    public boolean isShaking() {
        return mShaking;
    }

    /**
     * Repeated calls are ignored. If the device has no such sensor, the detector is still marked
     * started but receives no readings.
     */
    public synchronized void startSensors() {
        if (mSensorsStarted) {
            return;
        }

        resetDifArray();

        if (mAccelerationSensor != null) {
            getSensorManager().registerListener(mCallback, mAccelerationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        mSensorsStarted = true;
    }

    public synchronized void stopSensors() {
        if (!mSensorsStarted) {
            return;
        }

        mSensorsStarted = false;

        getSensorManager().unregisterListener(mCallback);
    }
}
