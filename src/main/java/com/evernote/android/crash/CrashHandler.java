/*
 * Exposes a native crash handler through a single shared instance. The static initializer tries to
 * load the native library once and records whether it succeeded. The holder class then builds a
 * real instance when it did and a no-op fake when it didn't. Callers can therefore always invoke
 * the methods without checking availability.
 */
package com.evernote.android.crash;

import android.util.Log;

import androidx.annotation.Keep;

public class CrashHandler {
    private static final boolean LOADED;
    private static final String TAG = "CrashHandler";

    /**
     * Overrides every native method with an empty body, so calls never reach native code that
     * failed to load.
     */
    public static final class CrashHandlerFake extends CrashHandler {
        private CrashHandlerFake() {
            super();
        }

        @Override
        public String getLastException() {
            return null;
        }

        @Override
        public void ignorePoorBacktraces(boolean ignore) {
        }

        @Override
        public void testNativeCrash() {
        }
    }

    public static class CrashHandlerLoader {
        /**
         * Initialized only when instance() is first called, after the static block has set LOADED.
         */
        private static final CrashHandler INSTANCE = (CrashHandler.LOADED ? new CrashHandler() : new CrashHandlerFake());

        private CrashHandlerLoader() {
        }
    }

    public native String getLastException();

    public native void ignorePoorBacktraces(boolean ignore);

    @Keep
    public native void testNativeCrash();

    static {
        boolean loaded;
        try {
            System.loadLibrary("NativeCrashHandler");
            loaded = true;
            Log.i(TAG, "CrashHandler initialized");
        } catch (Throwable th) {
            Log.e(TAG, "Couldn't load native library", th);
            loaded = false;
        }
        LOADED = loaded;
    }

    public static CrashHandler instance() {
        return CrashHandlerLoader.INSTANCE;
    }

    private CrashHandler() {
    }
}
