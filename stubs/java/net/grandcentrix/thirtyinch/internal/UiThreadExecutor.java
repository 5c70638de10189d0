// Stand-in for ThirtyInch's UiThreadExecutor (net.grandcentrix.thirtyinch.internal).
package net.grandcentrix.thirtyinch.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs each command on the main thread. */
public class UiThreadExecutor implements Executor {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        mHandler.post(command);
    }
}
