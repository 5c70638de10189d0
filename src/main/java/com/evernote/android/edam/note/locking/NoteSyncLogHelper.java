/*
 * Logs the prefix followed directly by the message at debug level on the given logger.
 */
package com.evernote.android.edam.note.locking;

import com.evernote.android.arch.log.compat.Logger;

public final class NoteSyncLogHelper {

    public static void debugWithPrefix(String prefix, String message, Logger LOGGER) {
        LOGGER.debug(prefix + message);
    }
}
