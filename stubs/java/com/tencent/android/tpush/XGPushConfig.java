// Stand-in for Tencent XG/TPNS push's XGPushConfig (not served): settings are kept, but no push service runs.
package com.tencent.android.tpush;

import android.content.Context;

public final class XGPushConfig {
    private XGPushConfig() {
    }

    public static void enableDebug(Context context, boolean debug) {
    }

    /** The push service is not available, so no device token is ever issued. */
    public static String getToken(Context context) {
        return "";
    }

    public static void setAutoInit(boolean autoInit) {
    }

    public static void enableOtherPush(Context context, boolean enable) {
    }

    public static void enableAutoStart(Context context, boolean enable) {
    }

    public static void enablePullUpOtherApp(Context context, boolean enable) {
    }

    public static void setHuaweiDebug(boolean debug) {
    }

    public static void setMiPushAppId(Context context, String appId) {
    }

    public static void setMiPushAppKey(Context context, String appKey) {
    }

    public static void setOppoPushAppId(Context context, String appId) {
    }

    public static void setOppoPushAppKey(Context context, String appKey) {
    }
}
