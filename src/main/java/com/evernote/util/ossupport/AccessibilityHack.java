/*
 * Cleans a shared URL only while an accessibility service is enabled, cutting it at the first
 * whitespace. With the service off, or for null or empty input, the URL comes back unchanged.
 */
package com.evernote.util.ossupport;

import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

/**
 * With an accessibility service on, shared urls may arrive with the spoken text appended after
 * the url; a url has no whitespace, so the part from the first whitespace is dropped then.
 */
public class AccessibilityHack {

    public static String fixBadUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager == null || !manager.isEnabled()) {
            return url;
        }
        String trimmed = url.trim();
        for (int i = 0; i < trimmed.length(); i++) {
            if (Character.isWhitespace(trimmed.charAt(i))) {
                return trimmed.substring(0, i);
            }
        }
        return trimmed;
    }
}
