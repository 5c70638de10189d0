package com.evernote.eninkcontrol.util;

import com.evernote.android.arch.log.compat.Logger;

public class ExceptionHelper {

    public static ENInkControlControlException badStorage(String modulename, String message) {
        return getMCE(modulename, message, 8);
    }

    /**
     * Returns the exception rather than throwing it. Only efc goes into the exception. The message
     * reaches only the verbose log.
     */
    public static ENInkControlControlException getMCE(String modulename, String message, int efc) {
        Logger.v("============= " + message);
        return new ENInkControlControlException(efc);
    }

    public static ENInkControlControlException notImplemented(String modulename, String str) {
        return getMCE(modulename, str, 5);
    }

    public static ENInkControlControlException badMeta(String modulename, String str) {
        return getMCE(modulename, str, 4);
    }

    public static ENInkControlControlException badStore(String modulename, String str) {
        return getMCE(modulename, str, 7);
    }
}
