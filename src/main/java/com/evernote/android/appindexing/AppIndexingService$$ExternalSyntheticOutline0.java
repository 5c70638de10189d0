// Outline helper of the app's own compiled code (a shared code sequence), kept in the package its callers import.
package com.evernote.android.appindexing;

import com.evernote.android.arch.log.compat.Logger;

public final class AppIndexingService$$ExternalSyntheticOutline0 {
    /**
     * Logs str directly followed by str2 at error level.
     */
    public static /* synthetic */ void m(String str, String str2, Logger logger) {
        logger.error(str + str2);
    }
}
