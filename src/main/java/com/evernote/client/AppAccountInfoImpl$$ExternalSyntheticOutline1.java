package com.evernote.client;

import com.evernote.android.arch.log.compat.Logger;

public final class AppAccountInfoImpl$$ExternalSyntheticOutline1 {
    /**
     * Logs prefix directly followed by value, e.g. "count=" and 3 give "count=3".
     */
    public static /* synthetic */ void m(String prefix, int value, Logger logger) {
        logger.debug(prefix + value);
    }
}
