package com.evernote.client;

import com.evernote.android.arch.log.compat.Logger;

public final class AppAccountInfoImpl$$ExternalSyntheticOutline2 {
    /**
     * Appends value to whatever sb already holds and logs the whole text at debug level.
     */
    public static /* synthetic */ void m(StringBuilder sb, int value, Logger logger) {
        sb.append(value);
        logger.debug(sb.toString());
    }
}
