/*
 * Factory methods that log the message at verbose level and return, without throwing, an
 * ENInkControlControlException carrying a failure code, so callers must throw the result
 * themselves. Each named helper only picks the code it passes to getMCE.
 */
package com.evernote.eninkcontrol.util;

import com.evernote.android.arch.log.compat.Logger;

public class ExceptionHelper {

    public static ENInkControlControlException badStorage(String modulename, String message) {
        return getMCE(modulename, message, ENInkControlControlException.STORAGE_EXCEPTION);
    }

    /**
     * The exception keeps only the code, so the message survives only in the log.
     */
    public static ENInkControlControlException getMCE(String modulename, String message, int efc) {
        Logger.v("============= " + message);
        return new ENInkControlControlException(efc);
    }

    public static ENInkControlControlException notImplemented(String modulename, String message) {
        return getMCE(modulename, message, ENInkControlControlException.NOT_IMPLEMENTED);
    }

    public static ENInkControlControlException badMeta(String modulename, String message) {
        return getMCE(modulename, message, ENInkControlControlException.BAD_MARKUP_META);
    }

    public static ENInkControlControlException badStore(String modulename, String message) {
        return getMCE(modulename, message, ENInkControlControlException.STORE_EXCEPTION);
    }
}
