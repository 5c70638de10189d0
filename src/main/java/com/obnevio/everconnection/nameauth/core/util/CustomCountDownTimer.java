/*
 * Countdown timer that posts messages to a Handler, calling onTick with the milliseconds left and
 * then onFinish once the deadline set in start passes. Each tick measures how long onTick took and
 * shortens the next delay by that amount, so ticks stay on the interval grid. cancel sets a flag
 * and removes the queued message, and the handler checks that flag under the same lock as start
 * and cancel. If start is called with a non-positive duration, it calls onFinish at once.
 */
package com.obnevio.everconnection.nameauth.core.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

/**
 *自定义countdowntimer
 */
public abstract class CustomCountDownTimer {

    private String TAG = "CountDownTimer-26";

    private static final int MSG = 1;
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    /**
     * An absolute deadline on the elapsedRealtime clock, so time spent in deep sleep still counts
     * down.
     */
    private long mStopTimeInFuture;
    private boolean mCancelled = false;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        mCancelled = true;
        // Removing the queued message stops future ticks, and the flag also drops a message that
        // is already being delivered.
        mHandler.removeMessages(MSG);
    }

    public final synchronized CustomCountDownTimer start() {
        mCancelled = false;
        // A zero or negative duration finishes synchronously, without any onTick call.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }

        Log.i(TAG, "start → mMillisInFuture = " + mMillisInFuture + ", seconds = " + (mMillisInFuture/1000));

        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        Log.i(TAG, "start → mStopTimeInFuture = " + mStopTimeInFuture);

        // The first tick is sent with no delay, so onTick runs right away with nearly the full
        // duration.
        mHandler.sendMessage(mHandler.obtainMessage(MSG));

        return this;
    }


    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CustomCountDownTimer.this) {
                // A message already dequeued before cancel took the lock exits here without a
                // callback.
                if (mCancelled) {
                    return;
                }

                // The remaining time is recomputed from the clock on every tick instead of being
                // decremented, so it does not drift.
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                Log.i(TAG, "handleMessage → elapsedRealtime = " + SystemClock.elapsedRealtime());
                Log.i(TAG, "handleMessage → millisLeft = " + millisLeft + ", seconds = " + (millisLeft/1000));

                if (millisLeft <= 0) {
                    Log.i(TAG, "onFinish → millisLeft = " + millisLeft);
                    onFinish();
                } else {
                    // The time taken by onTick is measured so it can be subtracted from the next
                    // delay.
                    long lastTickStart = SystemClock.elapsedRealtime();
                    Log.i(TAG, "before onTick → lastTickStart = " + lastTickStart);
                    Log.i(TAG, "before onTick → millisLeft = " + millisLeft + ", seconds = " + (millisLeft/1000));

                    onTick(millisLeft);

                    long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;

                    Log.i(TAG, "after onTick → lastTickDuration = " + lastTickDuration);
                    Log.i(TAG, "after onTick → elapsedRealtime = " + SystemClock.elapsedRealtime());

                    long delay;

                    // For example, with 400 ms left, a 1000 ms interval and a 50 ms onTick, the
                    // delay is 350 ms. The next message then sees about 0 ms left and calls
                    // onFinish.
                    if (millisLeft < mCountdownInterval) {
                        // just delay until done

                        delay = millisLeft - lastTickDuration;

                        Log.i(TAG, "millisLeft < mCountdownInterval!");
                        Log.i(TAG, "after onTick → delay1 = " + delay);

                        if (delay < 0) {
                            delay = 0;
                        }

                        Log.i(TAG, "after onTick → delay2 = " + delay);

                    } else {
                        // For example, with a 1000 ms interval, an onTick of 200 ms gives a delay
                        // of 800 ms.
                        delay = mCountdownInterval - lastTickDuration;

                        Log.i(TAG, "after onTick → delay1 = " + delay);

                        // onTick耗时超过一个间隔时，顺延到下一个间隔
                        while (delay < 0) {
                            // For example, a 2300 ms onTick gives -1300, which becomes -300 and
                            // then 700, skipping the missed ticks.
                            delay += mCountdownInterval;
                        }

                        Log.i(TAG, "after onTick → delay2 = " + delay);
                    }

                    Log.i(TAG, "before send msg → elapsedRealtime = " + SystemClock.elapsedRealtime());

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };

}
