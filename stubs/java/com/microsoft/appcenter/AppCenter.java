// Stand-in for App Center's AppCenter (not served): the App Center backend is not available.
package com.microsoft.appcenter;

import android.app.Application;

/** No App Center SDK is present, so start() configures nothing and the SDK stays unconfigured. */
public final class AppCenter {
    private AppCenter() {
    }

    @SafeVarargs
    public static void start(Application application, String appSecret, Class<? extends AppCenterService>... services) {
    }

    public static boolean isConfigured() {
        return false;
    }

    /** Only used by a configured SDK. */
    public static void setUserId(String userId) {
    }
}
