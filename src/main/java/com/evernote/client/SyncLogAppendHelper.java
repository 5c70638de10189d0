/*
 * Appends a long to the builder, then debug-logs the builder's full text.
 */
package com.evernote.client;

import com.evernote.android.arch.log.compat.Logger;

public final class SyncLogAppendHelper {
    public static void appendAndDebug(StringBuilder builder, long value, Logger LOGGER) {
        builder.append(value);
        LOGGER.debug(builder.toString());
    }
}
