// Stand-in for vrallev's AppContext (net.vrallev.android.context): the application context of the running process.
package net.vrallev.android.context;

import android.app.Application;
import android.content.Context;

public final class AppContext {

    private static volatile Context sContext;

    private AppContext() {
    }

    /** The application context, read once from the framework's current Application. */
    public static Context get() {
        Context context = sContext;
        if (context == null) {
            try {
                Application application = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (application == null) {
                    throw new IllegalStateException("No application is running yet");
                }
                context = application.getApplicationContext();
                sContext = context;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not read the application context", e);
            }
        }
        return context;
    }
}
