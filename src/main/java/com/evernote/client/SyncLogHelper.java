/*
 * Debug-logs the message, the int value and the token joined without separators.
 */
package com.evernote.client;

import com.evernote.android.arch.log.compat.Logger;

public final class SyncLogHelper {
    public static void debugLog(String message, int value, String token, Logger LOGGER) {
        LOGGER.debug(message + value + token);
    }
}
