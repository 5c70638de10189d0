/*
 * Holds an enabled flag and, once it is set, applies a colour resource to the status bar of the
 * given activity's window.
 */
package com.obnevio.everconnection.nameauth.core.view;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Tints the status bar of an activity's window with a colour resource, once tinting is enabled.
 */
public class SystemBarTintManager {

    private final Activity mActivity;

    /**
     * False until setStatusBarTintEnabled(true), so setStatusBarTintResource does nothing by
     * default.
     */
    private boolean mStatusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        mActivity = activity;
    }

    /** Enables or disables the status bar tint; a tint set while disabled is ignored. */
    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintEnabled = enabled;
    }

    /** Tints the status bar with the colour resource {@code res}. */
    public void setStatusBarTintResource(int res) {
        if (!mStatusBarTintEnabled) {
            return;
        }
        Window window = mActivity.getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds and
        // the status bar is not translucent, hence the two flag changes first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(mActivity, res));
    }
}
