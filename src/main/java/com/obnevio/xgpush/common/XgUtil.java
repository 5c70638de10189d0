/*
 * Static helpers for pushes: a one-time prompt that sends the user to the system notification
 * settings when notifications are off, a static slot that holds a web link from a push until it
 * can be opened, and a market launcher with a browser fallback. launchWebActivity clears the slot
 * before opening it, so a second call does nothing. The only shared state is that slot and one
 * global preference flag.
 */
package com.obnevio.xgpush.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.WebActivity;
import com.obnevio.everconnection.R;
import com.obnevio.utils.SharedPrefGlobalUtils;

/**
 * Helpers of the push integration.
 */
public class XgUtil {

    private static final Logger LOGGER = Logger.getLogger(XgUtil.class);

    /** Name of the app's main process (the package name); push registers only there. */
    public static final String PROCESS_MAIN = "com.obnevio.everconnection";

    /**
     * A web page that a push asked to open while no user was logged in; opened by {@link #launchWebActivity} after
     * login. A newer push replaces it.
     */
    public static String XG_NEED_OPEN_WEB_ACTIVITY_URL;

    /**
     * Global preference key; once set to true, nothing here resets it.
     */
    private static final String SP_NOTIFICATION_GUIDE_SHOWN = "sp_xg_notification_guide_shown";

    /**
     * When the app's notifications are turned off, asks once (ever) whether to open the notification settings, so
     * that pushes can be shown.
     */
    public static void handleGuideNotification(final Activity activity) {
        // Returns early for a missing or finishing activity, when notifications are already
        // enabled, or when the prompt was already shown.
        if (activity == null || activity.isFinishing()
                || NotificationManagerCompat.from(activity).areNotificationsEnabled()
                || SharedPrefGlobalUtils.getBoolean(activity, SP_NOTIFICATION_GUIDE_SHOWN, false)) {
            return;
        }
        // Stored before showing, so a cancel or dismiss still counts as the one prompt.
        SharedPrefGlobalUtils.putBoolean(activity, SP_NOTIFICATION_GUIDE_SHOWN, true);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.enable_reminder_notifications)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> openNotificationSettings(activity))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void openNotificationSettings(Context context) {
        Intent intent;
        // From Android O the app's own notification page is opened through the package extra;
        // older versions get the app details page through a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A device lacking that settings screen only logs the error.
            LOGGER.error("openNotificationSettings: " + e);
        }
    }

    /** Opens the web page kept by {@link #XG_NEED_OPEN_WEB_ACTIVITY_URL}, once, and forgets it. */
    public static void launchWebActivity(Activity activity) {
        // Read once into a local so the check and the launch use the same value.
        String url = XG_NEED_OPEN_WEB_ACTIVITY_URL;
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Cleared before starting, so the link is dropped even if startActivity throws.
        XG_NEED_OPEN_WEB_ACTIVITY_URL = null;
        activity.startActivity(WebActivity.createWebActivityIntentFromXgPush(activity, Uri.parse(url)));
    }

    /** Opens this app's page in the installed app market, or in the browser when no market app is there. */
    public static void gotoMarket() {
        // The application context is not an activity, so both intents need FLAG_ACTIVITY_NEW_TASK.
        Context context = Evernote.getEvernoteApplicationContext();
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no app handles market URIs; a throw here is not caught.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
