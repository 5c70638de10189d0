/*
 * Callback receiving the boolean result of an existing-mobile check.
 */
package com.evernote.ui.landing;

public interface CheckExistingMobileCallback {
    void onCheckFinished(boolean exists);
}
