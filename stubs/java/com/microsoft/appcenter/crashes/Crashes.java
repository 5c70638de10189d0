// Stand-in for App Center Crashes (not served): no crash is collected or sent.
package com.microsoft.appcenter.crashes;

import com.microsoft.appcenter.AppCenterService;

public final class Crashes implements AppCenterService {
    private static CrashesListener listener;

    private Crashes() {
    }

    /** Kept, though without the SDK no report ever reaches it. */
    public static void setListener(CrashesListener crashesListener) {
        listener = crashesListener;
    }

    /** The SDK is not configured, so the error is dropped. */
    public static void trackError(Throwable throwable) {
    }
}
