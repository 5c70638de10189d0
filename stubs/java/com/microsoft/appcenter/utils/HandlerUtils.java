// Stand-in for App Center's HandlerUtils (not served): main-thread helpers.
package com.microsoft.appcenter.utils;

import android.os.Handler;
import android.os.Looper;

public final class HandlerUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private HandlerUtils() {
    }

    /** Runs {@code runnable} now when on the main thread, otherwise posts it there. */
    public static void runOnUiThread(Runnable runnable) {
        if (Thread.currentThread() == MAIN_HANDLER.getLooper().getThread()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }
}
