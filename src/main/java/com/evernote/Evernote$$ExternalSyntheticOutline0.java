// Outline helper of the app's own compiled code (a shared code sequence), kept in the package its callers import.
package com.evernote;

import com.evernote.android.arch.log.compat.Logger;

public final class Evernote$$ExternalSyntheticOutline0 {
    /**
     * Appends str to whatever sb already holds and logs the whole text at debug level.
     */
    public static /* synthetic */ void m(StringBuilder sb, String str, Logger logger) {
        sb.append(str);
        logger.debug(sb.toString());
    }
}
