/*
 * Reports home-screen widget state and actions started from widgets to analytics. Static helpers
 * map provider class names, list types and size settings to tracking labels. The track methods
 * send these labels either as the widget-status and widget-list-type custom dimensions or as
 * events. As a BroadcastReceiver, it passes each widget status broadcast that has no data URI to
 * trackWidgetPlacement, which overwrites both dimensions whenever extras are present, so stale
 * values are cleared. trackWidgetButtonChanges compares icon-id arrays and emits one add or remove
 * event per changed button.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.tracker.GATracker;
import com.evernote.common.util.MarketUtils;
import com.evernote.ui.NoteListViewOptions;
import com.evernote.widget.AppWidgetSettings;
import com.evernote.widget.SettingsTable;
import com.evernote.widget.WidgetActionsSettingsActivity;
import com.evernote.widget.WidgetSettingsValues;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Tracks widget installation, placement and customization events for analytics.
 */
public class WidgetTracker extends BroadcastReceiver {

    public static final Logger LOGGER = Logger.getLogger(WidgetTracker.class);

    /**
     * List type treated as the default; getWidgetListTypeForTracking reports any other type in
     * preference to it.
     */
    public static final String DEFAULT_LIST_TYPE = "last_viewed";
    /**
     * Intent extra keys: trackOpenApp reads the source app, and trackNewNote reads the widget type
     * label.
     */
    public static final String EXTRA_SOURCE_APP = "SOURCE_APP";
    public static final String EXTRA_WIDGET_TYPE = "WIDGET_TYPE";

    /**
     * Maps each tracked widget to its provider class name. Declaration order matters, because
     * getWidgetTypeForTracking returns the first constant whose class is present.
     */
    public enum WidgetType {
        GRID("com.evernote.widget.EvernoteWidgetProviderGrid"),
        LIST("com.evernote.widget.EvernoteWidgetListProvider"),
        SNIPPET("com.evernote.widget.EvernoteWidgetWSnippetProvider"),
        BAR("com.evernote.widget.EvernoteWidgetProvider"),
        BUTTON("com.evernote.widget.EvernoteWidgetProvider1x1");

        public final String className;

        WidgetType(String className) { this.className = className; }
    }


    /**
     * Returns the first entry that differs from DEFAULT_LIST_TYPE, else the default itself.
     * Traces: ["last_viewed","notebook"] gives "notebook"; ["last_viewed"] returns at the length
     * check; ["last_viewed","last_viewed"] ends the loop with otherType = "last_viewed"; null or
     * empty gives null. A null entry never equals the default, so it is returned at once as null.
     */
    public static String getWidgetListTypeForTracking(String[] widgetListTypes) {
        String otherType = null;
        if (widgetListTypes != null && widgetListTypes.length != 0) {
            for (String listType : widgetListTypes) {
                if (!TextUtils.equals(listType, DEFAULT_LIST_TYPE)) {
                    return listType;
                }
                if (widgetListTypes.length == 1) {
                    return listType;
                }
                if (otherType == null) {
                    otherType = listType;
                }
            }
        }
        return otherType;
    }

    /**
     * Checks constants in enum order (GRID, LIST, SNIPPET, BAR, BUTTON), so with both a grid and a
     * bar provider on screen, GRID is reported. Returns null on null input or when no class
     * matches.
     */
    public static WidgetType getWidgetTypeForTracking(String[] widgetClassNames) {

        if (widgetClassNames == null) {
            return null;
        }

        for (WidgetType widgetType : WidgetType.values()) {
            if (ArraysUtil.contains(widgetType.className, widgetClassNames)) {
                return widgetType;
            }
        }

        return null;
    }

    /**
     * The combination of widget type and widget size is used for analytics to differentiate every type of widget.
     * This methods determines the term that is used.
     *
     * @param widgetSettings Holds all the data that is relevant for this widget. For the widget type analytics only
     *                       the widget size is of interest
     * @return The widget type for analytics:
     * widget_button ... widget size 0
     * widget_4x1 ... widget size 12
     * widget_4x2 ... widget size 13
     * null otherwise
     */
    @Nullable
    public static String getWidgetTypeString(final WidgetSettingsValues widgetSettings) {
        if (widgetSettings == null) {
            LOGGER.error("WidgetSettingsValues passed in was null");
            return null;
        }
        // Only the three SettingsTable sizes have labels; any other stored size yields null
        // without logging.
        int widgetSize = widgetSettings.mWidgetSize;
        if (widgetSize == SettingsTable.WidgetSize.SIZE_1x1) return "widget_button";
        else if (widgetSize == SettingsTable.WidgetSize.SIZE_4x1) return "widget_4x1";
        else if (widgetSize == SettingsTable.WidgetSize.SIZE_4x2) return "widget_4x2";
        else return null;
    }


    /**
     * Loads the stored settings for widgetId and delegates; null settings make the overload log an
     * error and return null.
     */
    @Nullable
    public static String getWidgetTypeString(final Context context, final int widgetId) {
        return getWidgetTypeString(AppWidgetSettings.getWidgetSettings(context, widgetId));
    }


    public static String getWidgetTypeValue(String[] widgetClassNames) {

        final WidgetType widgetType = getWidgetTypeForTracking(widgetClassNames);
        if (widgetType != null) {
            // Example: LIST gives "widget_installed_list"; the whole string is lowercased after
            // the enum name is appended.
            return new StringBuilder("widget_installed_").append(widgetType.name()).toString().toLowerCase();
        } else {
            return null;
        }
    }

    public static void trackInstall(Context context) {
        // Sets the status only when the widget app is absent; otherwise the dimension is left
        // unchanged here.
        if (!MarketUtils.isAppInstalled(context, MarketUtils.App.EVERNOTE_WIDGET)) {
            LOGGER.debug("Set custom dim WidgetStatus: no_widget_installed");
            GATracker.setCustomDimension(
                    GoogleAnalyticsDimension.WIDGET_STATUS,
                    "no_widget_installed"
            );
        }
    }

    /**
     * Analytics for list view options.
     *
     * @param listViewOptions Integer representing a list view options value.
     */
    public static void trackListViewOptions(int listViewOptions) {
        LOGGER.debug("widget-analytics widget list view options changed from the default");
        List<String> activeListViewOptions = new LinkedList<>();
        if (NoteListViewOptions.isShowText(listViewOptions)) {
            activeListViewOptions.add("text");
        }
        if (NoteListViewOptions.isShowTag(listViewOptions)) {
            activeListViewOptions.add("tag");
        }
        if (NoteListViewOptions.isShowImage(listViewOptions)) {
            activeListViewOptions.add("images");
        }
        // Options are joined in the fixed order text, tag, images. Example: all three set gives
        // "text_tag_images" and the label "change_list_view_option_text_tag_images"; none set
        // gives an empty join.
        String gaLabel = TextUtils.join("_", activeListViewOptions);
        LOGGER.debug("widget-analytics list view options were changed: " + gaLabel);
        GATracker.trackDataWarehouseEvent("widget", "customize_list", "change_list_view_option_" + gaLabel);
    }

    public static void trackNewNote(Intent intent) {
        // Intents without an action are ignored; this also keeps the String switch below from
        // receiving null.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String widgetAction = null;
        String intentAction = intent.getAction();
        // Maps each widget intent action to its icon type's tracker action; the two quick-note
        // actions share one label.
        switch (intentAction) {
            case "com.obnevio.everconnection.widget.action.CREATE_NEW_NOTE_NO_UI":
            case "com.obnevio.everconnection.widget.action.CREATE_QUICK_NOTE":
                widgetAction = WidgetActionsSettingsActivity.ActionBarIconType.QUICK_NOTE.getTrackerAction();
                break;
            case "com.obnevio.everconnection.widget.action.CREATE_NEW_QUICK_REMINDER":
                widgetAction = WidgetActionsSettingsActivity.ActionBarIconType.REMINDER.getTrackerAction();
                break;
            case "com.obnevio.everconnection.widget.action.CREATE_NEW_NOTE":
                widgetAction = WidgetActionsSettingsActivity.ActionBarIconType.TEXT_NOTE.getTrackerAction();
                break;
            case "com.obnevio.everconnection.widget.action.NEW_SNAPSHOT":
                widgetAction = WidgetActionsSettingsActivity.ActionBarIconType.CAMERA.getTrackerAction();
                break;
            case "com.obnevio.everconnection.widget.action.NEW_ATTACHMENT":
                widgetAction = WidgetActionsSettingsActivity.ActionBarIconType.ATTACHMENT.getTrackerAction();
                break;
            case "com.obnevio.everconnection.widget.action.NEW_VOICE_NOTE":
                widgetAction = WidgetActionsSettingsActivity.ActionBarIconType.AUDIO.getTrackerAction();
                break;
            case "com.obnevio.everconnection.widget.action.NEW_HANDWRITING":
                widgetAction = WidgetActionsSettingsActivity.ActionBarIconType.HANDWRITING.getTrackerAction();
            default:
        }

        // Unmatched actions log a warning. Only NEW_QUICK_SNAPSHOT still gets a label,
        // "quick_snapshot"; any other action ends without an event.
        if (widgetAction == null) {
            LOGGER.warn("trackNewNote - hit legacy block for widgetAction = " + intentAction);
            if ("com.obnevio.everconnection.widget.action.NEW_QUICK_SNAPSHOT".equals(intentAction)) {
                widgetAction = "quick_snapshot";
            }
        }

        if (widgetAction != null) {
            String widgetType = intent.getStringExtra(EXTRA_WIDGET_TYPE);
            // A missing widget type extra is reported as "other".
            if (widgetType == null) {
                widgetType = "other";
            }

            GATracker.trackDataWarehouseEvent("new_note", widgetAction, widgetType);
        }
    }

    public static void trackOpenApp(Intent intent) {
        if (intent == null) {
            return;
        }
        String sourceApp = intent.getStringExtra(EXTRA_SOURCE_APP);
        // Fires only when the SOURCE_APP extra equals the widget app's enum name; a missing extra
        // never matches.
        if (TextUtils.equals(sourceApp, MarketUtils.App.EVERNOTE_WIDGET.name())) {
            GATracker.trackEvent("widget", "open_app", null, 0L);
        }
    }

    public static void trackSearch(String query) {
        // The raw query is sent as the event label, with value 0.
        GATracker.trackEvent("widget", "search", query, 0L);
    }

    /**
     * Tracks widget button changes for a variety of GA actions
     *
     * @param isList         if true, tracks the change under the "customize_list" action,
     *                       otherwise under "customize_bar"
     * @param widgetsBefore  the action bar icon ids prior to the customization
     * @param widgetsAfter   the action bar icon ids after the customization
     * */
    public static void trackWidgetButtonChanges(final boolean isList, int[] widgetsBefore, int[] widgetsAfter) {
        String gAAction;
        if (isList) {
            gAAction = "customize_list";
        } else {
            gAAction = "customize_bar";
        }
        //If references match then do nothing since nothing has changed
        if (widgetsBefore == widgetsAfter) {
            return;
        }
        //Both lists Ids need to be converted to list of Integers for comparison
        List<Integer> widgetsAfterList = new ArrayList<>(widgetsAfter.length);
        for (int anActionBarIconId : widgetsAfter) {
            widgetsAfterList.add(anActionBarIconId);
        }
        List<Integer> widgetsBeforeList = new ArrayList<>(widgetsBefore.length);
        for (int anActionBarIconId : widgetsBefore) {
            widgetsBeforeList.add(anActionBarIconId);
        }
        //First find the newly added buttons from the set
        for (Integer integer : widgetsAfterList) {
            // remove(integer) uses the Object overload, so it removes one matching value, not an
            // index. Trace: before [1,2,3], after [2,4] removes 2 from the before list and emits
            // add for 4, then remove for 1 and 3. Before [5,5], after [5] emits one remove.
            if (!widgetsBeforeList.contains(integer)) {
                // String.valueOf turns an id with no matching icon type into the text "null"
                // instead of throwing.
                String actionName = String.valueOf(WidgetActionsSettingsActivity.ActionBarIconType.getActionBarIconType(integer));
                GATracker.trackDataWarehouseEvent("widget", gAAction, "add_" + actionName);
                LOGGER.debug("widget-analytics " + actionName + " was added - gaAction: " + gAAction);
            } else {
                //Remove the icon from the beforeList since it already exists in the after list
                widgetsBeforeList.remove(integer);
            }
        }

        //Remaining beforeList Integers have to be removed since they don't appear in the afterList
        for (Integer integer : widgetsBeforeList) {
            // Ids left here occurred in the before list more often than in the after list.
            String actionName = String.valueOf(WidgetActionsSettingsActivity.ActionBarIconType.getActionBarIconType(integer));
            GATracker.trackDataWarehouseEvent("widget", gAAction, "remove_" + actionName);
            LOGGER.debug("widget-analytics " + actionName + " was removed - gaAction: " + gAAction);
        }
    }

    public static void trackWidgetNotPlaced(String label) {
        GATracker.setCustomDimension(
                GoogleAnalyticsDimension.WIDGET_STATUS,
                label
        );
        // No widget is placed, so the list-type dimension is cleared instead of keeping an earlier
        // value.
        GATracker.setCustomDimension(
                GoogleAnalyticsDimension.WIDGET_LIST_TYPE,
                null
        );
    }

    public static void trackWidgetPlacement(Intent intent) {
        final Bundle extras = (intent == null) ? null : intent.getExtras();
        // A missing intent or missing extras leaves both dimensions as they were.
        if (extras == null) {
            return;
        }

        // The not-placed flag wins; the home-screen and list-type arrays are then ignored.
        if (extras.getBoolean("WIDGET_INSTALLED_NOT_PLACED", false)) {
            trackWidgetNotPlaced("widget_installed_not_placed");
            return;
        }

        // The status is set on every remaining path, to null when no known provider class is
        // listed, which clears an earlier value.
        String widgetType = getWidgetTypeValue(extras.getStringArray("WIDGETS_ON_HOME_SCREEN"));
        if (widgetType != null) {
            LOGGER.debug("Set custom dim WidgetStatus for widget:" + widgetType);
            GATracker.setCustomDimension(
                    GoogleAnalyticsDimension.WIDGET_STATUS,
                    widgetType
            );
        } else {
            GATracker.setCustomDimension(
                    GoogleAnalyticsDimension.WIDGET_STATUS,
                    null
            );
        }

        // The variable is reused for the list-type label; the dimension is likewise always
        // overwritten, with null when nothing is selected.
        widgetType = getWidgetListTypeForTracking(extras.getStringArray("WIDGET_LIST_TYPES"));
        if (widgetType != null) {
            LOGGER.debug("Set custom dim WidgetListType: " + widgetType);
            GATracker.setCustomDimension(
                    GoogleAnalyticsDimension.WIDGET_LIST_TYPE,
                    widgetType
            );
        } else {
            GATracker.setCustomDimension(
                    GoogleAnalyticsDimension.WIDGET_LIST_TYPE,
                    null
            );
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The intent is dereferenced without a null check here.
        String action = intent.getAction();
        if (LogUtil.DEV_DEBUG) {
            LOGGER.debug("Received widget status Broadcast:" + action + " " + LogUtil.prettyPrint(intent));
        }

        // only broadcasts without intent data are tracked
        if (intent.getData() != null) {
            return;
        }

        // The broadcast's extras drive both dimensions, as traced in trackWidgetPlacement.
        trackWidgetPlacement(intent);

    }

}
