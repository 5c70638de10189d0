// Stand-in for App Center Analytics (not served): events go nowhere.
package com.microsoft.appcenter.analytics;

import com.microsoft.appcenter.AppCenterService;

public final class Analytics implements AppCenterService {
    private Analytics() {
    }

    /** The SDK is not configured, so the event is dropped (as the real SDK does before start). */
    public static void trackEvent(String name) {
    }
}
