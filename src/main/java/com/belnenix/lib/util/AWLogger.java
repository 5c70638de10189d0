/*
 * Writes the kit's log lines under one fixed tag. Errors are always written; debug lines are gated
 * on the tag's level.
 */
package com.belnenix.lib.util;

import android.util.Log;

/**
 * Log of the face-check kit, under one tag. Debug lines are written only when the tag is loggable at DEBUG;
 * a null message is logged as "null".
 */
public final class AWLogger {

    private static final String TAG = "AliveWorker";

    private AWLogger() {
    }

    public static void d(String msg) {
        // isLoggable normally reports false for DEBUG unless the tag's log level has been lowered
        // on the device, so debug lines are usually skipped.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    /** Debug line prefixed with a sub-tag, as "subTag: msg". */
    public static void d(String subTag, String msg) {
        // The prefix is joined before the level check, so the string is built even when the line
        // is then skipped.
        d(subTag + ": " + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
