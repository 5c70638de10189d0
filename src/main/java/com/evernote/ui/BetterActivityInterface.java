/*
 * Gives long-lived helpers the activity they belong to, plus a default check built on self() for
 * whether that activity can still show anything.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * What helpers that outlive a screen (log sending, recipient fields) need from the activity that
 * shows them: the activity itself, whether it has been left, and starting another screen.
 */
public interface BetterActivityInterface {

    Activity self();

    /**
     * @return true once the activity is finishing or destroyed, so no dialog may be shown on it
     */
    default boolean isExited() {
        Activity activity = self();
        // A null activity also counts as exited, so callers need no separate null check.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    void startActivity(Intent intent);
}
