// Stand-in for the Weibo SDK's WbShareHandler (not served): Weibo is not installed, so nothing is shared.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** Registering needs the Weibo app, which is not installed. */
    public boolean registerApp() {
        return false;
    }

    /** Weibo is not installed, so the message is not shared and no result intent will come. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }

    /** Only Weibo sends a share result, so any intent here means the share failed. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        // The intent's result is not read here, whereas the SDK reports success, cancel or failure
        // from it.
        if (callback != null && intent != null) {
            callback.onWbShareFail();
        }
    }
}
