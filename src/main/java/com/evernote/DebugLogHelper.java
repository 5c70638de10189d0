/*
 * Logs the prefix followed by the boolean's text at debug level.
 */
package com.evernote;

import com.evernote.android.arch.log.compat.Logger;

final class DebugLogHelper {

    static void debugWithFlag(String prefix, boolean value, Logger logger) {
        logger.debug(prefix + value);
    }
}
