/*
 * Logs a recorder error as one line at error level: the given prefix followed directly by the
 * numeric code.
 */
package com.evernote.audio.record;

import com.evernote.android.arch.log.compat.Logger;

public final class RecordingErrorLogger {
    public static void logError(String serviceName, int what, Logger logger) {
        StringBuilder sb = new StringBuilder();
        sb.append(serviceName).append(what);
        logger.error(sb.toString());
    }
}
