/*
 * Spreads a notebook rename to every placed widget of a given provider class. After rejecting a
 * null context, a null class or empty arguments, it reads each widget id's stored settings. It
 * updates the filter notebook name and/or the save-in notebook name where the guid matches, then
 * writes the settings back. Only EvernoteWidgetProvider widgets are redrawn at once; any other
 * class is saved but only warned about.
 */
package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;

public final class WidgetHelper {

    public static final Logger LOGGER = Logger.getLogger(WidgetHelper.class);

    static public void notebookNameChanged(@Nullable Context context,
                                           @Nullable String notebookGuid,
                                           @Nullable String newNotebookName,
                                           @Nullable Class widgetClass) {
        if (context == null) {
            LOGGER.warn("notebookNameChanged - context is null; aborting!");
            return;
        }

        if (widgetClass == null) {
            LOGGER.warn("notebookNameChanged - widgetClass is null; aborting!");
            return;
        }

        if (TextUtils.isEmpty(notebookGuid)
                || TextUtils.isEmpty(newNotebookName)) {
            LOGGER.warn("notebookNameChanged - notebookGuid and/or newNotebookName extras are empty; aborting!");
            return;
        }

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final ComponentName targetWidgetComponentName = new ComponentName(context, widgetClass);

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(targetWidgetComponentName);
        // A null id array means no widgets of this provider exist, so there is nothing to update.
        if (appWidgetIds == null) {
            // No widgets of this type installed
            return;
        }

        int appWidgetSize = appWidgetIds.length;
        for(int i = 0; i < appWidgetSize; i++) {
            int appWidgetId = appWidgetIds[i];

            WidgetSettingsValues widgetSettingsValues =
                    AppWidgetSettings.getWidgetSettings(context, appWidgetId);

            // Ids with no stored settings are skipped.
            if (widgetSettingsValues == null) {
                continue;
            }

            boolean widgetSettingsValuesUpdated = false;

            // The filter and the save target are checked separately; one widget can match both and
            // is still saved once.
            if (notebookGuid.equals(widgetSettingsValues.mWidgetFilterByKey)) {
                LOGGER.error("notebookNameChanged - match on mWidgetFilterByKey");
                widgetSettingsValues.mFilterByNotebookName = newNotebookName;
                widgetSettingsValuesUpdated = true;
            }

            if (notebookGuid.equals(widgetSettingsValues.mWidgetSaveInNotebook)) {
                LOGGER.error("notebookNameChanged - match on mWidgetSaveInNotebook");
                widgetSettingsValues.mSaveInNotebookName = newNotebookName;
                widgetSettingsValuesUpdated = true;
            }

            if (widgetSettingsValuesUpdated) {
                // Update the widget settings by this point the provider
                //   should be updated behind the settings activity
                AppWidgetSettings.setWidgetSettings(context, widgetSettingsValues);

                if (EvernoteWidgetProvider.class.equals(widgetClass)) {
                    EvernoteWidgetProvider.updateWidgets(context, appWidgetManager, new int[]{appWidgetId});
                } else {
                    LOGGER.warn("notebookNameChanged - unhandled class passed to notebookNameChanged: " + widgetClass.getSimpleName());
                }
            }
        }
    }

}
