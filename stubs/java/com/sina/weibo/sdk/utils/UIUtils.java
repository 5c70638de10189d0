// Stand-in for the Weibo SDK's UIUtils (not served).
package com.sina.weibo.sdk.utils;

import android.content.Context;

public final class UIUtils {
    private UIUtils() {
    }

    /** {@code dp} in pixels, rounded. */
    public static int dip2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
