/*
 * Draws the 4x1 home-screen widget and keeps it in step with stored per-widget settings. System
 * updates and ACTION_UPDATE broadcasts reach updateWidgets, which loads each widget's
 * WidgetSettingsValues from AppWidgetSettings, picks the business or personal layout, and has
 * addActionsToButtons fill in icons, click PendingIntents, business name, notebook title and theme
 * before pushing the views. onReceive also handles notebook rename and deletion broadcasts: it
 * rewrites the affected stored settings and then redraws those widgets. onDeleted removes stored
 * settings on a background thread, so AppWidgetSettings keyed by widget id is the state all these
 * paths share.
 */
package com.evernote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.util.SystemUtils;
import com.evernote.util.WidgetTracker;
import com.evernote.util.WidgetUtils;
import com.obnevio.everconnection.R;
import com.obnevio.utils.CompatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class EvernoteWidgetProvider extends AbstractEvernoteWidgetProvider {

    public static final String TAG = "EVWidget-EvernoteWidgetProvider";
    public static final Logger LOGGER = Logger.getLogger(EvernoteWidgetProvider.class);
    /**
     * Gates the debug and warn log calls in addActionsToButtons and addActionToButton; while it is
     * true they always run.
     */
    public static final boolean DEBUG = true;

    /** Receiver Action to update this widget  */
    public static final String ACTION_UPDATE = "EvernoteWidgetProvider.ACTION_UPDATE";

    public static final int SETTINGS_BUTTON_INDEX = 4;

    /**
     * View ids of the five button slots, walked in order so that slot i shows button type btns[i];
     * any button array used for them needs at least five entries.
     */
    public static final int[] sBtnIds = new int[] {
            R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5
    };

    // quick note, camera, audio, handwriting, settings
    public static final int[] sDefaultBtns = {
            0,
            1,
            2,
            3,
            13
    };

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // The superclass runs first, and the settings deletion below is only started, not awaited,
        // so this method returns before the rows are gone.
        super.onDeleted(context, appWidgetIds);
        // remove the stored settings of the deleted widgets off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int appWidgetId : appWidgetIds) {
                    AppWidgetSettings.deleteWidgetSettings(context, appWidgetId);
                }
            }
        }).start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        /**
         * {@link Context#getResources()} may be null in some rare cases, and the super
         * implementation may then throw a null pointer exception; fall back to the application context.
         */
        if (context == null || context.getResources() == null) {
            context = Evernote.getEvernoteApplicationContext();
        }

        // The application context is checked again; if it also lacks resources, the problem is
        // reported and the broadcast is dropped.
        if (context == null || context.getResources() == null) {
            SystemUtils.reportException(new IllegalArgumentException("context.getResources() is still null even after using application context"));
            return;
        }

        try {
            // A NullPointerException from the superclass handling is reported and ends processing,
            // so none of the custom actions below run for that broadcast.
            super.onReceive(context, intent);
        } catch (NullPointerException e) {
            SystemUtils.reportException(e);
            return;
        }

        try {
            String action = intent.getAction();
            if (ACTION_UPDATE.equals(action)) {

                // The result is -1 when the intent has no data or its last path segment is not a
                // number.
                int widgetId = PendingIntentUtils.getWidgetIdFromData(intent);
                updateWidgets(context, AppWidgetManager.getInstance(context), new int[]{widgetId});

            } else if ("com.obnevio.everconnection.action.NOTEBOOK_RENAMED".equals(action)) {

                String notebookGuid = intent.getStringExtra("notebook_guid");
                String newName = intent.getStringExtra("notebook_new_name");
                WidgetHelper.notebookNameChanged(context, notebookGuid, newName, EvernoteWidgetProvider.class);

            } else if ("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_DELETED".equals(action) ||
                    "com.obnevio.everconnection.action.NOTEBOOK_DELETED".equals(action)) {

                Bundle bundle = intent.getExtras();
                if (bundle != null) {

                    // Carries the guids of the deleted notebooks; when the list or the stored
                    // settings map is null, nothing is changed.
                    ArrayList<String> notebookGuids = bundle.getStringArrayList("notebook_guids");

                    Map<Integer,WidgetSettingsValues> widgetSettings = AppWidgetSettings.getAllWidgetSettings(context);
                    if (widgetSettings != null) {

                        if (notebookGuids != null) {

                            // Each widget whose save-in notebook is among the deleted guids is
                            // switched to "DEFAULT_GUID" with the localized default notebook name,
                            // saved, and redrawn at once. For example, with notebook guids [a, b],
                            // a widget saving into b is reset, while one saving into c is left
                            // alone.
                            for (Integer widgetId : widgetSettings.keySet()) {

                                WidgetSettingsValues settingsValues = widgetSettings.get(widgetId);
                                if (settingsValues != null) {
                                    if (notebookGuids.contains(settingsValues.mWidgetSaveInNotebook)) {
                                        //Widget is currently set NOT to save in the default notebook, but this notebook has been deleted
                                        settingsValues.mWidgetSaveInNotebook = "DEFAULT_GUID";
                                        settingsValues.mSaveInNotebookName = context.getString(R.string.default_notebook);
                                        AppWidgetSettings.setWidgetSettings(context,settingsValues);
                                        updateWidgets(context, AppWidgetManager.getInstance(context), new int[]{widgetId});
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable from the custom actions is only logged, so a malformed broadcast
            // cannot crash the receiver.
            LOGGER.error("Couldn't update widget", e);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Static, so it can be called from outside the provider as well as from onUpdate and
     * onReceive; a null id array does nothing, and ids without stored settings or whose size is
     * not 4x1 are skipped.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        if (appWidgetIds == null) {
            return;
        }

        for (int appWidgetId : appWidgetIds) {

            WidgetSettingsValues settings = AppWidgetSettings.getWidgetSettings(context, appWidgetId);

            if (settings == null) {
                continue;
            }

            // only 4x1 widgets are handled here
            if (settings.mWidgetSize != SettingsTable.WidgetSize.SIZE_4x1) {
                continue;
            }

            final int layoutResourceId;
            if (WidgetUtils.isUserBusiness(settings)) {
                layoutResourceId = R.layout.button_layout_list_4x1_biz;
            } else {
                layoutResourceId = R.layout.button_layout_list_4x1;
            }

            // A new RemoteViews is built and fully populated for each widget, because
            // updateAppWidget replaces the whole view set rather than patching it.
            RemoteViews views = new RemoteViews(context.getPackageName(), layoutResourceId);

            addActionsToButtons(appWidgetId, context, views, WidgetActionsSettingsActivity.class);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Reads the settings again by id and returns without changes when none are stored.
     */
    public static void addActionsToButtons(int appWidgetId, Context context, RemoteViews views, Class settingsClass) {
        WidgetSettingsValues settings = AppWidgetSettings.getWidgetSettings(context, appWidgetId);
        if (settings == null) {
            return;
        }
        addActionsToButtons(context, views, settings);
    }

    /**
     * Writes the save-in notebook name into the title view; a null or empty name leaves the
     * layout's own text in place.
     */
    public static void addTitleToButton(RemoteViews views, @Nullable WidgetSettingsValues settings) {
        if (settings == null) {
            return;
        }

        String notebookName = settings.mSaveInNotebookName;
        if (!TextUtils.isEmpty(notebookName)) {
            views.setTextViewText(com.radaee.R.id.title, notebookName);
        }
    }

    /**
     * This method sets the icons and click actions of the buttons
     * on this widget, along with the business name, title and style
     *
     */
    public static void addActionsToButtons(Context context, RemoteViews views, WidgetSettingsValues settings) {

        if (settings == null) {
            return;
        }

        int[] btns;
        // A first entry of -1 marks a widget with no custom button choice, and the fixed default
        // list is used in that case.
        if (settings.mWidgetButtons[0] == -1) {
            if (DEBUG) {
                LOGGER.debug("using default btn actions");
            }
            btns = sDefaultBtns;
        } else {
            if (DEBUG) {
                LOGGER.debug("using btn actions from settings");
            }
            btns = Arrays.copyOf(settings.mWidgetButtons, settings.mWidgetButtons.length);
        }

        // Tapping the logo opens the app, or shows the not-same-user intent when the widget
        // belongs to another user.
        PendingIntent logoPendingIntent = PendingIntentUtils.getLaunchEvernotePendingIntent(context, settings);
        views.setOnClickPendingIntent(R.id.icon_btn, logoPendingIntent);


        int btnIndex = 0;
        // A slot whose type is SETTINGS gets the settings PendingIntent instead of a note action,
        // so it opens the widget's configuration.
        for (int btnId : sBtnIds) {

            addIconToButton(views, btnId, btns[btnIndex]);

            if (btns[btnIndex] == SettingsTable.BtnType.SETTINGS) {
                WidgetUtils.addSettingsPendingIntent(context, views, settings, btnId);
            } else {
                addActionToButton(context, views, btnId, btns[btnIndex], settings);
            }

            btnIndex++;
        }


        AppAccount appAccount = settings.mAccount;
        // The business name is shown only in a business context and is prefixed with an em dash.
        if (appAccount != null && appAccount.isBusinessContext()) {

            String businessName = appAccount.info().getBusinessName();
            if (!TextUtils.isEmpty(businessName)) {
                views.setTextViewText(R.id.business_name, "\u2014" + businessName);
            }
        }

        addTitleToButton(views, settings);

        applyStyle(views, settings);

        // The dedicated settings view always gets the settings intent, whatever the five slots
        // hold.
        WidgetUtils.addSettingsPendingIntent(context, views, settings, R.id.settings);
    }

    public static void applyStyle(RemoteViews views, WidgetSettingsValues settings) {
        // Null settings give -1, and every value except 1 (including -1) selects the green light
        // style.
        int theme = settings != null ? settings.mWidgetTheme : -1;

        // theme 1 is the dark theme
        if (theme != 1) {
            views.setInt(R.id.bg_widget_action_bar_top, "setBackgroundResource", R.drawable.bg_widget_green_action_bar_top);
            views.setInt(R.id.bg_widget_action_bar_bottom, "setBackgroundResource", R.drawable.bg_widget_green_action_bar_bottom);
            views.setImageViewResource(R.id.icon_btn, R.drawable.ic_list_evernote_logo);
            views.setImageViewResource(R.id.settings, R.drawable.ic_settings_4x1widget);
        } else {
            views.setInt(R.id.bg_widget_action_bar_top, "setBackgroundResource", R.drawable.widget_top_background_dark);
            views.setInt(R.id.bg_widget_action_bar_bottom, "setBackgroundResource", R.drawable.widget_bottom_background_dark);
            views.setImageViewResource(R.id.icon_btn, R.drawable.ic_list_evernote_logo_darktheme);
            views.setImageViewResource(R.id.settings, R.drawable.ic_settings_4x1darkwidget);
        }
    }

    /**
     * This method sets the icons on each button of this widget
     *
     * @param views     A {@link RemoteViews} object.
     * @param btnId     Button Id
     * @param buttonSetting This is the setting from {@link WidgetActionsSettingsActivity} that is chosen
     */
    public static void addIconToButton(RemoteViews views, int btnId, int buttonSetting) {

        // Stays 0 for INVISIBLE and for any value no case matches, so no image is set for those;
        // an unmatched value also leaves the slot's visibility unchanged.
        int resourceId = 0;

        switch (buttonSetting) {
            case SettingsTable.BtnType.QUICK_NOTE: {
                views.setViewVisibility(btnId, View.VISIBLE);
                resourceId = WidgetActionsSettingsActivity.ActionBarIconType.QUICK_NOTE.mDrawableId;
                break;
            }
            case SettingsTable.BtnType.TEXT_NOTE: {
                views.setViewVisibility(btnId, View.VISIBLE);
                resourceId = WidgetActionsSettingsActivity.ActionBarIconType.TEXT_NOTE.mDrawableId;
                break;
            }
            case SettingsTable.BtnType.AUDIO: {
                views.setViewVisibility(btnId, View.VISIBLE);
                resourceId = WidgetActionsSettingsActivity.ActionBarIconType.AUDIO.mDrawableId;
                break;
            }
            case SettingsTable.BtnType.ATTACHMENT: {
                views.setViewVisibility(btnId, View.VISIBLE);
                resourceId = WidgetActionsSettingsActivity.ActionBarIconType.ATTACHMENT.mDrawableId;
                break;
            }
            case SettingsTable.BtnType.CAMERA: {
                views.setViewVisibility(btnId, View.VISIBLE);
                resourceId = WidgetActionsSettingsActivity.ActionBarIconType.CAMERA.mDrawableId;
                break;
            }
            case SettingsTable.BtnType.FAST_SNAPSHOT: {
                views.setViewVisibility(btnId, View.VISIBLE);
                resourceId = R.drawable.ic_list_bar_camera;
                break;
            }
            case SettingsTable.BtnType.HANDWRITING: {
                views.setViewVisibility(btnId, View.VISIBLE);
                resourceId = WidgetActionsSettingsActivity.ActionBarIconType.HANDWRITING.mDrawableId;
                break;
            }
            case SettingsTable.BtnType.OCR: {
                views.setViewVisibility(btnId, View.VISIBLE);
                resourceId = WidgetActionsSettingsActivity.ActionBarIconType.OCR.mDrawableId;
                break;
            }
            case SettingsTable.BtnType.SEARCH: {
                views.setViewVisibility(btnId, View.VISIBLE);
                resourceId = WidgetActionsSettingsActivity.ActionBarIconType.SEARCH.mDrawableId;
                break;
            }
            case SettingsTable.BtnType.SETTINGS: {
                views.setViewVisibility(btnId, View.VISIBLE);
                resourceId = WidgetActionsSettingsActivity.ActionBarIconType.SETTINGS.mDrawableId;
                break;
            }
            case SettingsTable.BtnType.REMINDER: {
                views.setViewVisibility(btnId, View.VISIBLE);
                resourceId = WidgetActionsSettingsActivity.ActionBarIconType.REMINDER.mDrawableId;
                break;
            }
            case SettingsTable.BtnType.INVISIBLE: {
                // no action: hide the button
                views.setViewVisibility(btnId, View.INVISIBLE);
                break;
            }
        }

        if (resourceId > 0) {
            views.setImageViewResource(btnId, resourceId);
        }
    }

    /**
     * This method sets actions on the button specified by the id {@code actionId}.
     *
     * @param views    A {@link RemoteViews} object.
     * @param actionId           Button Id
     * @param buttonSetting      This is the setting from {@link WidgetActionsSettingsActivity} that is chosen
     * @param settings Values for this installed widget
     */
    public static void addActionToButton(Context context, RemoteViews views, int actionId, int buttonSetting, WidgetSettingsValues settings) {

        // When the widget was placed by another user, every slot gets the same not-same-user
        // PendingIntent instead of its own action.
        if (WidgetUtils.notPlacedBySameUser(settings)) {

            PendingIntent notSameUserPendingIntent = WidgetUtils.getNotSameUserPendingIntent();
            views.setOnClickPendingIntent(actionId, notSameUserPendingIntent);

        } else {

            Intent btnIntent = WidgetUtils.getIntent(buttonSetting, settings);
            // With no intent for this button type the slot is left without a new click handler.
            if (btnIntent == null) {
                if (DEBUG) {
                    LOGGER.warn("addActionToButton - getIntent() returned null; aborting");
                }
                return;
            }

            btnIntent.putExtra("WIDGET_TYPE", WidgetTracker.getWidgetTypeString(settings));

            // A business user still on the default notebook is first sent to the settings screen,
            // which must pick a business notebook; the original action travels as an extra for
            // later.
            if ("DEFAULT_GUID".equalsIgnoreCase(settings.mWidgetSaveInNotebook) &&
                    WidgetUtils.isUserBusiness(settings)) {

                Intent settingsIntent = WidgetUtils.getSettingsIntent(context, settings);
                settingsIntent.putExtra("FORCE_BUSINESS_NOTEBOOK_SELECT", true);
                settingsIntent.putExtra("POSTPONED_ACTION_INTENT", btnIntent);
                btnIntent = settingsIntent;
            }

            // The request code packs widget id and button type, e.g. widget 3 with type 2 gives (3
            // << 6) + 2 = 194, so PendingIntents for different widgets and types are not merged
            // and updated into one another by FLAG_UPDATE_CURRENT while the type stays below 64.
            PendingIntent pi = PendingIntent.getActivity(context, (settings.mWidgetId << 6) + buttonSetting, btnIntent, CompatUtils.compatMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT, true));
            views.setOnClickPendingIntent(actionId, pi);
        }
    }
}
