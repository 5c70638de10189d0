/*
 * Finishes an error log line by appending one exception's text to the builder, then logs the
 * result with a second exception attached.
 */
package com.evernote.client;

import com.evernote.android.arch.log.compat.Logger;

public final class AppAccountInfoImpl$$ExternalSyntheticOutline0 {
    public static /* synthetic */ void m(Exception exc, StringBuilder sb, Logger logger, Exception e) {
        sb.append(exc.toString());
        logger.error(sb.toString(), e);
    }
}
