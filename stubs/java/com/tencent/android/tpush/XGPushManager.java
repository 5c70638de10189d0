// Stand-in for Tencent XG/TPNS push's XGPushManager (not served): the push service is not available, so every operation fails.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public final class XGPushManager {
    /** The error code given to callbacks: the push service is not available. */
    public static final int ERROR_SERVICE_NOT_AVAILABLE = -1;

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private XGPushManager() {
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        fail(callback);
    }

    public static void unregisterPush(Context context, XGIOperateCallback callback) {
        fail(callback);
    }

    public static void bindAccount(Context context, String account, XGIOperateCallback callback) {
        fail(callback);
    }

    public static void delAccount(Context context, String account, XGIOperateCallback callback) {
        fail(callback);
    }

    /** Tags live on the push server, which is not reachable: nothing is set or deleted. */
    public static void setTag(Context context, String tagName) {
    }

    public static void deleteTag(Context context, String tagName) {
    }

    public static void deleteTags(Context context, String operateName, Set<String> tags) {
    }

    public static void cleanTags(Context context, String operateName) {
    }

    private static void fail(final XGIOperateCallback callback) {
        if (callback == null) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(null, ERROR_SERVICE_NOT_AVAILABLE, "The push service is not available");
            }
        });
    }
}
