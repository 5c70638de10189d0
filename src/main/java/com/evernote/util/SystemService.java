/*
 * Gives typed access to a context's system services: each method asks the context for one service
 * by its Context constant and casts the result, so callers skip the lookup and the cast. The
 * methods are stateless and independent of each other. A null from getSystemService passes through
 * the cast as null, and the app widget manager comes from AppWidgetManager.getInstance rather than
 * from a service name.
 */
package com.evernote.util;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Typed access to the system services of a context.
 */
public final class SystemService {

    /**
     * Only static methods; no instances are made.
     */
    private SystemService() {
    }

    public static LayoutInflater layoutInflater(Context context) {
        // The cast is checked only at runtime, so the service constant and the cast type must
        // match or a ClassCastException follows; every accessor below relies on the same pairing.
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static NotificationManager notificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static ClipboardManager clipboardManager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static AudioManager audioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static WindowManager windowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static InputMethodManager inputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static ConnectivityManager connectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static TelephonyManager telephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static KeyguardManager keyguardManager(Context context) {
        return (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public static SearchManager searchManager(Context context) {
        return (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
    }

    public static AppWidgetManager appWidgetManager(Context context) {
        // AppWidgetManager is obtained through its own factory instead of a service name, unlike
        // every other accessor here.
        return AppWidgetManager.getInstance(context);
    }
}
