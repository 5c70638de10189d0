/*
 * Base for the app's home-screen widget providers, handling the lifecycle callbacks they share.
 * When widgets are deleted it reports each one's type to analytics. Enabling and disabling the
 * provider broadcast the widget status, and enabling also records that the user has added a
 * widget.
 */
package com.evernote.widget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.util.WidgetTracker;

/**
 * Base widget provider for our widgets
 */
public abstract class AbstractEvernoteWidgetProvider extends AppWidgetProvider {
    public static final Logger LOGGER = Logger.getLogger("AbstractEvernoteWidgetProvider");

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            final String widgetTypeString = WidgetTracker.getWidgetTypeString(context, appWidgetId);
            // Widgets whose type cannot be resolved are skipped without being tracked.
            if (widgetTypeString != null) {
                LOGGER.debug("widget-analytics onDeleted() - widget(s) has been deleted of type: " + widgetTypeString);
                GATracker.trackDataWarehouseEvent("widget", "remove_widget", widgetTypeString);
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        Utils.broadcastWidgetStatus(context, false);
    }

    @Override
    public void onEnabled(Context context) {
        Utils.broadcastWidgetStatus(context, true);
        // This flag only ever changes from false to true here.
        if (!Pref.WIDGET_FLE_USER_HAS_ADDED_WIDGET.getValue()) {
            Pref.WIDGET_FLE_USER_HAS_ADDED_WIDGET.setValue(true);
        }
    }
}
