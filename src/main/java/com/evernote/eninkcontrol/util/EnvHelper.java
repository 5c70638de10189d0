/*
 * Reports device facts: a device ID method that always returns "N/A", and a landscape check for an
 * activity.
 */
package com.evernote.eninkcontrol.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;

public class EnvHelper {
    public static String getUniqueDeviceID() {
        return "N/A";
    }

    /**
     * Trusts the resource configuration first, and asks the default display only when that is
     * undefined. With no rotation, width versus height decides, so a 1920x1080 display counts as
     * landscape.
     */
    public static boolean isLandscapeOrientation(Activity activity) {
        boolean bLandscape = false;
        int orientation = activity.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            @SuppressWarnings("deprecation")
            Display display = activity.getWindowManager().getDefaultDisplay();
            orientation = display.getOrientation();
            if (orientation == Surface.ROTATION_0) {
                if (display.getWidth() == display.getHeight())
                    orientation = Configuration.ORIENTATION_SQUARE;
                else if (display.getWidth() < display.getHeight())
                    orientation = Configuration.ORIENTATION_PORTRAIT;
                else
                    orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            bLandscape = true;

        return bLandscape;
    }
}
