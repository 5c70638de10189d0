/*
 * Builds the intents and PendingIntents the widgets use. addWidgetIdData writes a widget id into
 * an intent's data URI and getWidgetIdFromData reads it back, which is how ACTION_UPDATE
 * broadcasts from getWidgetUpdateIntent reach EvernoteWidgetProvider.onReceive with their target.
 * Update intents are routed to a provider class chosen from the widget type in the settings, or
 * from a given provider class when no settings exist. The launch intents open the app or the SSO
 * web screen, and widgets placed by another user get the not-same-user intent instead.
 */
package com.evernote.widget;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evernote.common.util.MarketUtils;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.SSOLegacyWebActivity;
import com.evernote.ui.helper.IntentHelper;
import com.evernote.util.SystemUtils;
import com.evernote.util.WidgetUtils;
import com.obnevio.utils.CompatUtils;

public class PendingIntentUtils {

    public static final String TAG = "PendingIntentUtils";

    /**
     * Used without a colon, so for widget 7 the data is the relative path "mWidgetId/7", whose
     * last segment "7" is what getWidgetIdFromData parses; the differing data also keeps intents
     * for different widgets distinct when their PendingIntents share request code 0.
     */
    public static final String WIDGET_ID_DATA_SCHEME = "mWidgetId";

    public static void addWidgetIdData(Intent intent, int widgetId) {
        intent.setData(Uri.parse(WIDGET_ID_DATA_SCHEME + "/" + widgetId));
    }

    /**
     * Returns -1 when there is no data or the last segment is missing or not an integer; a parse
     * failure is logged rather than thrown.
     */
    public static int getWidgetIdFromData(Intent intent) {
        int widgetId = -1;

        Uri data = intent.getData();
        if (data != null) {
            String lastPathSegment = data.getLastPathSegment();
            try {
                widgetId = Integer.parseInt(lastPathSegment);
            } catch (Exception e) {
                Log.e(TAG, "error getting mWidgetId", e);
            }
        }
        return widgetId;
    }

    /**
     * Returns an intent to launch the Evernote app.
     *
     * @param context Context
     * @param settings   Widget settings; the app widget id is added to the data of the intent
     * @return {@link PendingIntent}
     */
    public static PendingIntent getLaunchEvernotePendingIntent(Context context, WidgetSettingsValues settings) {

        if (WidgetUtils.notPlacedBySameUser(settings)) {
            return WidgetUtils.getNotSameUserPendingIntent();
        }

        PendingIntent pi = null;

        final MarketUtils.App app = MarketUtils.App.EVERNOTE;
        String packageName = MarketUtils.getAppPackageName(context, app);

        // A null package name is reported and replaced by the app's own package name, so a launch
        // intent can still be looked up.
        if (packageName == null) {
            SystemUtils.reportException(new Exception("getLaunchEvernotePendingIntent() is getting a null package name. This should not be possible"));
            packageName = app.getPackageName();
        }

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        if (intent == null) {
            //this should not be null
            SystemUtils.reportException(new Exception("getLaunchEvernotePendingIntent() is getting a null launch intent."));
            // When the package manager gives no launch intent, HomeActivity is opened directly
            // after reporting the problem.
            intent = new Intent(context, HomeActivity.class);
        }

        // The widget id placed in the data makes each widget's launch intent different, which
        // matters because all of them use request code 0 below.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("SOURCE_APP", MarketUtils.App.EVERNOTE_WIDGET.name())
                .setData(ContentUris.withAppendedId(Uri.EMPTY, settings.mWidgetId));

        pi = PendingIntent.getActivity(context, 0, intent, CompatUtils.compatMutableFlag(0, true));

        return pi;
    }


    /**
     * Returns an intent to launch the Legacy WebActivity
     * @param context Context
     * @return {@link PendingIntent}
     */
    public static PendingIntent getLaunchSSOPendingIntent(Context context) {
        Intent ssoIntent = IntentHelper.forActivity(SSOLegacyWebActivity.class)
                .withExtra("SOURCE_KEY", "widget")
                .get();
        return PendingIntent.getActivity(context, 0, ssoIntent, CompatUtils.compatMutableFlag(0, true));
    }

    /**
     * Basic widgets map to the 4x1 settings screen and list widgets to the 4x2 one; any other type
     * gives null.
     */
    public static Class getWidgetSettingsClass(int widgetType, int widgetSize) {
        if (widgetType == SettingsTable.WidgetType.WIDGET_BASIC) {

            return Widget4x1SettingsActivity.class;

        } else if (widgetType == SettingsTable.WidgetType.WIDGET_LIST) {

            return Widget4x2SettingsActivity.class;
        }
        return null;
    }

    /**
     * The type stored in the settings wins; only null settings fall back to the given provider
     * class, and a null intent from either route makes this return null.
     */
    public static PendingIntent getWidgetUpdateIntent(Context context, Class widgetProviderClass, int appWidgetId, WidgetSettingsValues widgetSettingsValues) {
        Intent widgetIntent;
        if (widgetSettingsValues != null) {
            widgetIntent = getWidgetUpdateAction(context, widgetSettingsValues.mWidgetType, widgetSettingsValues.mWidgetSize);
        } else {
            widgetIntent = getWidgetUpdateAction(context, widgetProviderClass);
        }

        if (widgetIntent != null) {
            addWidgetIdData(widgetIntent, appWidgetId);
            // The widget id was just added as data, so broadcasts for different widgets stay
            // distinct despite sharing request code 0.
            return PendingIntent.getBroadcast(context, 0, widgetIntent, CompatUtils.compatMutableFlag(0, true));
        }

        return null;
    }

    /**
     * @param context
     * @param widgetType
     * @param widgetSize
     * @return Intent for the updating of the specified widgetType
     */
    public static Intent getWidgetUpdateAction(Context context, int widgetType, int widgetSize) {
        if (widgetType == SettingsTable.WidgetType.WIDGET_BASIC) {

            return getWidgetUpdateAction(context, EvernoteWidgetProvider.class);

        } else if (widgetType == SettingsTable.WidgetType.WIDGET_LIST) {

            return getWidgetUpdateAction(context, EvernoteWidgetListProvider.class);
        }
        return null;
    }

    /**
     * This method returns an intent with the specified AppWidgetProvider class.
     *
     * @param context        Context
     * @param widgetProvider Class of widget provider
     * @return Intent
     */
    public static Intent getWidgetUpdateAction(Context context, Class widgetProvider) {
        Intent intent = null;
        String action = null;
        // Compares class identity, so only these two providers get an action; any other class
        // gives a null intent.
        if (widgetProvider == EvernoteWidgetProvider.class) {
            action = EvernoteWidgetProvider.ACTION_UPDATE;
        } else if (widgetProvider == EvernoteWidgetListProvider.class) {
            action = EvernoteWidgetListProvider.ACTION_UPDATE;
        }

        if (action != null) {
            intent = new Intent(action);
            // Setting the class makes the broadcast explicit, so only that provider receives the
            // update.
            intent.setClass(context, widgetProvider);
        }

        return intent;
    }
}
