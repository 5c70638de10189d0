package com.evernote.android.arch.common.globals;

import android.app.Activity;

/**
 * Tracks visible activity and application visibility
 */
public interface VisibilityTracker {
    /**
     * Whether the application is visible
     */
    boolean isApplicationVisible();

    /**
     * When the application is visible, get the activity that is in foreground.
     */
    Activity getActivityOnScreen();
}
