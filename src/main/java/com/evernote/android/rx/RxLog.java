/*
 * Writes debug messages to the Android log under one tag, only while the shared verbose flag is
 * set.
 */
package com.evernote.android.rx;

import android.util.Log;

import java.util.Locale;

/**
 * Logging utility.
 */
public final class RxLog {

    public static final String TAG = "RxHelper";

    public static volatile boolean verbose;

    public RxLog() {
        throw new UnsupportedOperationException();
    }

    public static void debug(String message) {
        if (verbose) {
            Log.d(TAG, message);
        }
    }

    public static void debugFormat(String format, Object... params) {
        // Locale.US keeps formatted numbers independent of the device locale.
        debug(String.format(Locale.US, format, params));
    }
}
