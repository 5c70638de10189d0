// Outline helper of the app's own compiled code (a shared code sequence), kept in the package its callers import.
package com.evernote.engine.oem;

import com.evernote.android.arch.log.compat.Logger;

public final class OEMEngine$$ExternalSyntheticOutline0 {
    /**
     * Logs message at the given android.util.Log priority, e.g. 5 for warn.
     */
    public static /* synthetic */ void m(int priority, String message, Logger logger) {
        logger.log(priority, message);
    }
}
