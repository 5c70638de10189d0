/*
 * Configures the 4x1 action-bar widget and reports which buttons the user changed. onCreate
 * snapshots the button ids once the base setup has run. done() lets the parent finish its work,
 * then compares that snapshot with the current buttons through WidgetTracker. refreshWidget
 * redraws only this widget id through EvernoteWidgetProvider.
 */
package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.WidgetTracker;

public class Widget4x1SettingsActivity extends WidgetActionsSettingsActivity {

    public static final Logger LOGGER = Logger.getLogger(Widget4x1SettingsActivity.class);

    /**
     * Holds five slots; the arraycopy in onCreate fills all five, so mWidgetButtons must hold at
     * least five entries.
     */
    public int[] mBackupWidgetButtons = new int[5];

    @Override
    public void done() {
        // The comparison runs after the parent's done(), so it sees whatever button values that
        // call leaves behind.
        super.done();

        // Check for differences in widget buttons
        WidgetTracker.trackWidgetButtonChanges(false, mBackupWidgetButtons, mSettingsValues.mWidgetButtons);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Save the current widget selections so we can track differences after done is triggered
        if (mSettingsValues != null && mBackupWidgetButtons != null) {
            // The snapshot is taken after super.onCreate, so it reflects the settings as that call
            // leaves them. If mSettingsValues is still null, the backup stays all zeros and only a
            // warning is logged.
            System.arraycopy(
                    mSettingsValues.mWidgetButtons,
                    0, mBackupWidgetButtons,
                    0, mBackupWidgetButtons.length);
        } else {
            LOGGER.warn("onCreate - mSettingsValues and/or mBackupWidgetButtons are null");
        }
    }

    @Override
    public void refreshWidget() {
        // A failed refresh is logged and swallowed, so the settings flow carries on.
        try {

            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(Widget4x1SettingsActivity.this);
            if (appWidgetManager == null) {
                return;
            }

            EvernoteWidgetProvider.updateWidgets(Widget4x1SettingsActivity.this, appWidgetManager,
                    new int[]{mSettingsValues.mWidgetId});
        } catch (Exception e) {
            LOGGER.error("Error updating widgets", e);
        }
    }

    @Override
    public void setUpNewWidget(final int widgetId) {
        //init default settings for 4x1
        mSettingsValues = new WidgetSettingsValues(this, widgetId, SettingsTable.WidgetType.WIDGET_BASIC, SettingsTable.WidgetSize.SIZE_4x1);

        // A new widget drops its business notebook and filter choices when the account cannot
        // reach business.
        switchToPersonalIfNotSignedInToBusinessSSO();
    }

}
