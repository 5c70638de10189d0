// Outline helper of the app's own compiled code (a shared code sequence), kept in the package its callers import.
package com.evernote.billing;

import com.evernote.android.arch.log.compat.Logger;

public final class ENPurchaseServiceClient$$ExternalSyntheticOutline0 {
    /**
     * Logs the four strings joined in order at debug level.
     */
    public static /* synthetic */ void m(String str, String str2, String str3, String str4, Logger logger) {
        logger.debug(str + str2 + str3 + str4);
    }
}
