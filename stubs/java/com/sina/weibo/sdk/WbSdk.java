// Stand-in for the Weibo SDK's WbSdk (not served): Weibo is not installed.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public final class WbSdk {
    private static AuthInfo authInfo;

    private WbSdk() {
    }

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    /** The Weibo SDK is not present, so Weibo is reported as not installed. */
    public static boolean isWbInstall(Context context) {
        // Always false here; the SDK checks for the Weibo app.
        return false;
    }
}
