/*
 * Shadows LauncherApps.startMainActivity: it queries the package's MAIN/LAUNCHER activities and
 * checks that the component is one of them. Only then does it start the component through the
 * application context with new-task and reset-task flags and the given source bounds and options.
 * A component that fails the check throws SecurityException before anything starts.
 */
package com.evernote.launch;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLauncherApps;

/**
 * Android's launcher service starting an app's main activity (Robolectric's own does not implement it): the
 * component must be one of the package's launcher activities; it starts as the home screen starts it, in a new task.
 */
@Implements(LauncherApps.class)
public class LauncherStarts extends ShadowLauncherApps {

    @Implementation
    protected void startMainActivity(ComponentName component, UserHandle user, Rect sourceBounds, Bundle opts) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(component.getPackageName());
        boolean launcher = false;
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0)) {
            // Only class names are compared, since setPackage already limited the query to the
            // component's package.
            launcher |= info.activityInfo.name.equals(component.getClassName());
        }
        if (!launcher) {
            throw new SecurityException("Attempt to launch activity without category Intent.CATEGORY_LAUNCHER "
                    + component);
        }
        // The query intent is reused: its package is cleared and the component set, keeping the
        // MAIN action and LAUNCHER category.
        intent.setPackage(null).setComponent(component)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setSourceBounds(sourceBounds);
        RuntimeEnvironment.getApplication().startActivity(intent, opts);
    }
}
