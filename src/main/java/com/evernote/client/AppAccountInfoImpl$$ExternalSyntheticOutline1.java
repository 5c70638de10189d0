package com.evernote.client;

import com.evernote.android.arch.log.compat.Logger;

public final class AppAccountInfoImpl$$ExternalSyntheticOutline1 {
    /**
     * Logs str directly followed by i, e.g. "count=" and 3 give "count=3".
     */
    public static /* synthetic */ void m(String str, int i, Logger logger) {
        logger.debug(str + i);
    }
}
