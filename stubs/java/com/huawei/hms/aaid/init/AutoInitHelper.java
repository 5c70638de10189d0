// Stand-in for Huawei HMS push's AutoInitHelper (not served): there is no HMS push service to start.
package com.huawei.hms.aaid.init;

import android.content.Context;

public final class AutoInitHelper {
    private static boolean autoInitEnabled;

    private AutoInitHelper() {
    }

    public static void setAutoInitEnabled(Context context, boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static boolean isAutoInitEnabled(Context context) {
        return autoInitEnabled;
    }

    /** HMS Core is not available, so no push token is requested. */
    public static void doAutoInit(Context context) {
    }
}
