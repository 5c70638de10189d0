package com.evernote.engine;

import android.content.Context;

import com.evernote.engine.comm.CommEngine;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.engine.oem.OEMEngine;
import com.evernote.engine.oem.OEMEngineClock;

public class EngineBroker {
    // FIXME: turn this call into a listener model
    public static void userLoggedIn() {
        // Login and logout both reset the refresh clock and clean cached OEM responses. Only the
        // flag passed to cleanUpCachedResponses differs.
        OEMEngineClock.getInstance().resetTimeLastRefreshed("userLoggedIn");
        OEMEngine.getInstance().cleanUpCachedResponses(true);
    }

    // FIXME: turn this call into a listener model
    public static void userLoggedOut() {
        OEMEngineClock.getInstance().resetTimeLastRefreshed("userLoggedOut");
        OEMEngine.getInstance().cleanUpCachedResponses(false);
    }

    public static void fireUpEngines(Context _gc) {
        // engines are started in the following order:
        // (1) Comm engine ---> (2) Gnome engine ---> (3) OEM engine
        CommEngine.getInstance().initialize(_gc);
        GnomeEngine.getInstance().initialize(_gc);
        // The OEM engine is only obtained here; no initialize call is made on it.
        OEMEngine.getInstance();
    }

    public static void turnEnginesOff() {
        // each engine's shutdown() refuses to run while its initialization is still in progress
        CommEngine.getInstance().shutdown();
        GnomeEngine.getInstance().shutdown();
        OEMEngine.getInstance().shutdown();
    }
}
