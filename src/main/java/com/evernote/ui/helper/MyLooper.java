/*
 * Starts one background-priority HandlerThread on first use and shares its Looper. Because the
 * method is synchronized, concurrent first calls create only one thread.
 */
package com.evernote.ui.helper;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public class MyLooper {

    public static Looper sLooper;

    public static synchronized Looper singleton() {
        if (sLooper == null) {
            HandlerThread hthread = new HandlerThread(MyLooper.class.getName(), Process.THREAD_PRIORITY_BACKGROUND);
            hthread.start();
            sLooper = hthread.getLooper();
        }
        return sLooper;
    }
}
