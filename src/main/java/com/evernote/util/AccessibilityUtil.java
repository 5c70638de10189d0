/*
 * Reports the accessibility services enabled on the device. numberOfEnabledAccessibilityServices
 * is built on getEnabledAccessibilityServices and turns its null result into zero.
 */
package com.evernote.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.evernote.android.arch.log.compat.Logger;

import java.util.List;

public class AccessibilityUtil
{

    public static final Logger LOGGER = Logger.getLogger(AccessibilityUtil.class.getSimpleName());

    public static List<AccessibilityServiceInfo> getEnabledAccessibilityServices(Context context) {
        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // FEEDBACK_ALL_MASK matches every feedback type, so services are listed whatever kind
            // of feedback they give.
            return accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        } catch (Exception e) {
            LOGGER.error("accessibilityFeatureEnabled - exception thrown: ", e);
        }

        // Reached only after an exception, for example a null context or a null manager from
        // getSystemService, so callers must handle null.
        return null;
    }

    public static int numberOfEnabledAccessibilityServices(Context context) {
        List<AccessibilityServiceInfo> accessibilityServices = getEnabledAccessibilityServices(context);
        // For example, three enabled services give 3, while an exception in the lookup gives 0,
        // the same as none enabled.
        return (accessibilityServices != null) ? accessibilityServices.size() : 0;
    }

}
