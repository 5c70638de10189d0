/*
 * Logs the message and the tag at info level, joined with no separator.
 */
package com.evernote;

import com.evernote.android.arch.log.compat.Logger;

final class JobCreatorLogHelper {
    static void logInfo(String message, String tag, Logger logger) {
        logger.info(message + tag);
    }
}
