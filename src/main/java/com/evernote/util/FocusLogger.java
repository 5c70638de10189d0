/*
 * Logs every global focus change in an activity's window, with a stack trace, but only when the
 * compile-time switch DEBUG_FOCUS is on. attachOnOnCreate creates a FocusListener tagged with the
 * activity class name, stores it per activity and registers it on the decor view's tree observer.
 * attachOnOnDestroy looks that listener up and unregisters it. With the switch off, the map stays
 * null and both calls do nothing.
 */
package com.evernote.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evernote.android.arch.log.compat.Logger;

import java.util.HashMap;
import java.util.Map;

public class FocusLogger {

    public static final boolean DEBUG_FOCUS = false;

    public static Map<Activity, FocusListener> sFocusListeners;

    public static final Logger FOCUS_LOGGER;

    static {
        // The map is created only when enabled, so every later use of sFocusListeners must sit
        // behind the same isEnabled() check or it would hit null.
        if (isEnabled()) {
            sFocusListeners = new HashMap<>();
        } else {
            sFocusListeners = null;
        }
        FOCUS_LOGGER = Logger.getLogger("FocusLogger");
    }

    public static void attachOnOnCreate(Activity activity) {
        if (isEnabled()) {
            FocusListener listener = new FocusListener(activity.getClass().getName());
            sFocusListeners.put(activity, listener);
            View view = activity.getWindow().getDecorView();
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalFocusChangeListener(listener);
        }
    }

    public static void attachOnOnDestroy(Activity activity) {
        if (isEnabled()) {
            FocusListener listener = sFocusListeners.get(activity);
            // An activity that never went through attachOnOnCreate has no entry, so there is
            // nothing to unregister.
            if (listener != null) {
                View view = activity.getWindow().getDecorView();
                ViewTreeObserver observer = view.getViewTreeObserver();
                observer.removeOnGlobalFocusChangeListener(listener);
            }
        }
    }

    public static boolean isEnabled() {
        return DEBUG_FOCUS;
    }

    public static class FocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {

        public final String tag;

        public FocusListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            // The new Throwable is passed only so the log carries the call stack that moved focus;
            // nothing is thrown.
            FOCUS_LOGGER.debug("[" + tag + "] old focus = " + oldFocus + ", new focus = " + newFocus, new Throwable());
        }
    }
}
