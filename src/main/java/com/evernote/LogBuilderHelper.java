/*
 * Appends the content to the caller's builder, which changes that builder, then logs the whole
 * text at info level.
 */
package com.evernote;

import com.evernote.android.arch.log.compat.Logger;

final class LogBuilderHelper {

    static void appendAndLogInfo(StringBuilder builder, String content, Logger logger) {
        builder.append(content);
        logger.info(builder.toString());
    }
}
