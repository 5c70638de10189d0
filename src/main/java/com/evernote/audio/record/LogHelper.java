package com.evernote.audio.record;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Joins the prefix and count, e.g. "open cursors: " and 12 log "open cursors: 12", as a warning.
 */
public final class LogHelper {
    public static void logCount(String prefix, int count, Logger logger) {
        logger.warn(prefix + count);
    }
}
