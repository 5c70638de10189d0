// Stand-in for the Weibo SDK's Utility (not served).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {
    private Utility() {
    }

    /** A new random identifier. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
