/*
 * Refreshes home-screen list widgets from a job-intent queue: onHandleWork reads a cause-of-update
 * string and a widget id from the intent, picks which widgets to touch, and sends each one's
 * stored settings to updateWidgetViews. updateWidgetViews builds a RemoteViews, hides every state
 * layout, and lets hasErrorConditions reveal the one layout that applies. On the first render, or
 * when a widget's error condition changes, it sends a full update with the list adapter; otherwise
 * it sends a partial update. Three static structures are shared across calls: the
 * initialized-widget map, per-widget transient error flags, and a set of widget ids whose
 * data-changed notice is sent again later on the main thread.
 */
package com.evernote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.common.util.AutoUpdate;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment;
import com.evernote.util.AutoUpdates;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;
import com.obnevio.utils.CompatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs as a job-intent service, so onHandleWork executes off the main thread, one queued intent at
 * a time.
 */
public class EvernoteWidgetListService extends EvernoteJobIntentService {
    public static final String TAG = "EVWidget-EvernoteWidgetListService";
    /**
     * Gates every debug log call in this class; it is read once, at class load.
     */
    public static final boolean DEBUG = Global.features().isInternalBuild();
    public static final Logger LOGGER = Logger.getLogger(EvernoteWidgetListService.class);

    /**
     * Taken from the application context at class load and used to build the ComponentName that
     * getAppWidgetIds needs for each provider lookup.
     */
    public static final String PACKAGE_NAME = Evernote.getEvernoteApplicationContext()
            .getPackageName();

    // List of available commands (types for Intents)
    public static final String EXTRA_CAUSE_OF_UPDATE = "CAUSE_OF_UPDATE";
    /**
     * Names the provider class as a string; when no widget id is given, onHandleWork refreshes
     * every widget of that provider.
     */
    public static final String EXTRA_WIDGET_PROVIDER_CLASS = "WidgetProviderClass";
    /**
     * Widget id extra; -1 is the "absent" value throughout onHandleWork, and any id of 0 or more
     * selects the single-widget path.
     */
    public static final String EXTRA_WIDGET_ID = "WIDGET_ID";
    public static final String EXTRA_REFRESH_NB_LIST = "EXTRA_REFRESH_NB_LIST";
    public static final String EXTRA_REFRESH_SHORTCUT_LIST = "EXTRA_REFRESH_SHORTCUT_LIST";
    public static final String EXTRA_REFRESH_REMINDER_LIST = "EXTRA_REFRESH_REMINDER_LIST";
    public static final String EXTRA_REFRESH_SEARCH_LIST = "EXTRA_REFRESH_SEARCH_LIST";
    public static final String EXTRA_REFRESH_LIST = "EXTRA_REFRESH_LIST";
    /**
     * Saved-search name that narrows a search refresh; when absent, every saved-search widget is
     * notified.
     */
    public static final String EXTRA_UPDATE_DATA = "EXTRA_UPDATE_DATA";
    /**
     * Boolean extras read only by the settings-changed command; both default to false when
     * missing.
     */
    public static final String EXTRA_NOTIFY_DATA_CHANGED = "EXTRA_NOTIFY_DATA_CHANGED";
    public static final String EXTRA_BUTTON_UPDATE = "EXTRA_BUTTON_UPDATE";
    public static final String EXTRA_SHOW_LIST = "EXTRA_SHOW_LIST";
    public static final String EXTRA_HIDE_LIST = "EXTRA_HIDE_LIST";
    public static final String ACTION_UPDATE_LIST_VIEW = "ACTION_UPDATE_LIST_VIEW";
    /**
     * Unlike the other command names, this one is a full action-style string; it is still
     * delivered as the cause-of-update value.
     */
    public static final String ACTION_SETTINGS_CHANGED = "com.evernote.WIDGET_SETTINGS_CHANGED";
    public static final String ACTION_WIDGET_LIST_ERROR = "ACTION_WIDGET_LIST_ERROR";
    public static final String ACTION_WIDGET_NO_NOTES = "ACTION_WIDGET_NO_NOTES";
    public static final String ACTION_WIDGET_UPDATE_ALL = "ACTION_WIDGET_UPDATE_ALL";

    /**
     * Notebook or tag guid compared with each widget's filter key when a notebook or tag changes.
     */
    public static final String EXTRA_GUID = "GUID";

    /**
     * Provider class names walked when no narrower target is known; it holds a single entry.
     */
    public static final String[] WIDGET_PROVIDERS_SUPPORTED = new String[]{
            EvernoteWidgetListProvider.class.getName(),
    };

    /**
     * Maps widget id to the error condition it was last fully rendered with. updateWidgetViews
     * compares against it to choose between a full update and a partial update. Access goes
     * through the static synchronized methods below, which lock the class object.
     */
    public static HashMap<Integer, ErrorCondition> sInitializedWidgetsMap =
            new HashMap<Integer, ErrorCondition>();

    /**
     * Per-widget flags created on demand; every access locks the map itself.
     */
    public static HashMap<Integer, WidgetTransientInfo> sWidgetsTransientInfoMap =
            new HashMap<Integer, WidgetTransientInfo>();

    /**
     * Widget ids whose data-changed notice must be sent again; guarded by locking the set, because
     * worker threads add to it and the main-thread runnable drains it.
     */
    public static Set<Integer> sPendingAppWidgetsToNotify = new HashSet<Integer>();

    /**
     * Bound to the main looper, so the delayed re-notify runs on the UI thread whatever thread
     * schedules it.
     */
    public static Handler sHandler = new Handler(Looper.getMainLooper());

    // Widget error conditions
    public enum ErrorCondition {
        /**
         * hasErrorConditions returns one of these values, and updateWidgetViews also uses it as
         * the initialization key, so a change of value forces a full widget update.
         */
        NO_ERROR,
        NOT_SIGNED_IN,
        PIN_LOCKED,
        LIST_LOAD_ERROR,
        NO_NOTES_ERROR,
        NOT_SIGNED_IN_TO_BUSINESS,
    }

    /**
     * Mutable per-widget state set from outside this class; hasErrorConditions reads the two error
     * flags while holding the instance's lock.
     */
    public static class WidgetTransientInfo {
        public boolean mNoteListError;
        public boolean mNoNotesExist;
        public boolean mIgnoreAppWidgetOptionsChanged;
    }

    /**
     * Returns the existing entry, or creates and stores an empty one, so callers never get null.
     * The map lock makes the check and the insert atomic, so two threads always receive the same
     * instance for the same id.
     */
    public static WidgetTransientInfo getWidgetTransientInfo(int widgetId) {
        synchronized (sWidgetsTransientInfoMap) {
            WidgetTransientInfo info = sWidgetsTransientInfoMap.get(widgetId);
            if (info == null) {
                info = new WidgetTransientInfo();
                sWidgetsTransientInfoMap.put(widgetId, info);
            }
            return info;
        }
    }

    /**
     * Drops one widget's flags; a later getWidgetTransientInfo call then starts from all-false
     * defaults.
     */
    public static void removeWidgetTransientInfo(int widgetId) {
        synchronized (sWidgetsTransientInfoMap) {
            sWidgetsTransientInfoMap.remove(widgetId);
        }
    }

    /**
     * Clearing every entry resets all error flags, so the next render of each widget starts
     * without a remembered list or no-notes error.
     */
    public static void removeAllWidgetTransientInfo() {
        // use this method if reloading ALL widgets with no filtering
        synchronized (sWidgetsTransientInfoMap) {
            sWidgetsTransientInfoMap.clear();
        }
    }

    /**
     * True only when the widget was recorded and its stored condition equals the one passed in.
     * For example, a widget stored as NOT_SIGNED_IN and asked about NO_ERROR returns false, which
     * triggers a full update with the new layout.
     */
    public static synchronized boolean isWidgetInitialized(int widgetId,
            ErrorCondition errorCondition) {
        if (sInitializedWidgetsMap.containsKey(widgetId)) {
            ErrorCondition condition = sInitializedWidgetsMap.get(widgetId);
            return condition == errorCondition;
        }
        return false;
    }

    /**
     * Overwrites any earlier condition for the id, so the map holds only the latest rendered
     * condition.
     */
    public static synchronized void addInitializedWidget(int widgetId,
            ErrorCondition errorCondition) {
        sInitializedWidgetsMap.put(widgetId, errorCondition);
    }

    /**
     * Removing the entry makes the next updateWidgetViews call do a full update for this widget.
     */
    public static synchronized void removeInitializedWidget(int widgetId) {
        sInitializedWidgetsMap.remove(widgetId);
    }

    /**
     * Empties the map, so every widget gets a full update on its next render.
     */
    public static synchronized void clearInitializedWidget() {
        sInitializedWidgetsMap.clear();
    }

    /**
     * Queues the intent on this service's job queue; the work later arrives in onHandleWork on a
     * background thread.
     */
    public static void enqueue(Intent work) {
        enqueue(EvernoteWidgetListService.class, work);
    }

    /**
     * Most commands handle themselves and return early. The NOTEBOOK_DELETED,
     * NOTEBOOK_LOCAL_DELETED, NOTEBOOK_UPDATED and TAG_DELETED cases, unknown causes, and intents
     * without a cause fall through to the dispatch at the bottom. Any exception is caught and
     * logged, so a failed update never propagates out of the job.
     */
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        try {
            if (DEBUG) {
                LOGGER.debug("EvernoteWidgetListService:onHandleIntent @!!!!!!!!!!!");
            }

            // Null extras skip all command handling, and because widgetId, appWidgetIds and
            // providerClass all stay unset, every supported provider is refreshed.
            Bundle extras = intent.getExtras();

            String providerClass = null;
            int[] appWidgetIds = null;
            Map<Integer, WidgetSettingsValues> allWidgetSettings = null;
            // -1 marks "no widget"; several cases assign it inside their if conditions before
            // returning.
            int widgetId = -1;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

            if (extras != null) {
                if (extras.containsKey(EXTRA_WIDGET_PROVIDER_CLASS)) {
                    providerClass = extras.getString(EXTRA_WIDGET_PROVIDER_CLASS);
                    if (DEBUG) {
                        LOGGER.debug("has providerClass=" + providerClass);
                    }
                }

                // A cause that matches no case leaves the switch normally and reaches the
                // widget-id and dispatch logic below.
                if (extras.containsKey(EXTRA_CAUSE_OF_UPDATE) && extras.getString(EXTRA_CAUSE_OF_UPDATE) != null) {
                    String causeOfUpdate = extras.getString(EXTRA_CAUSE_OF_UPDATE);
                    if (DEBUG) {
                        LOGGER.debug("EvernoteWidgetListService:cause of update=" + causeOfUpdate);
                    }
                    switch (causeOfUpdate) {
                        case ACTION_UPDATE_LIST_VIEW: {
                            // The id is read straight from the intent; a missing id or missing
                            // settings ends the job with no update.
                            if ((widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, -1)) == -1) {
                                return;
                            }
                            final WidgetSettingsValues settings =
                                    AppWidgetSettings.getWidgetSettings(this, widgetId);
                            if (settings == null) {
                                return;
                            }
                            updateWidgetViews(getApplicationContext(), appWidgetManager, settings, false, false, false, false);
                            return;
                        }
                        // Each notify case below tells every widget whose list type matches to
                        // reload its list data, and leaves the layout unchanged.
                        case "EXTRA_TAGS_CHANGED": {
                            notifyAppWidgetOfType(SettingsTable.NoteListType.TAG, appWidgetManager);
                            return;
                        }
                        case EXTRA_REFRESH_NB_LIST: {
                            notifyAppWidgetOfType(SettingsTable.NoteListType.NOTEBOOK, appWidgetManager);
                            return;
                        }
                        case EXTRA_REFRESH_SHORTCUT_LIST: {
                            notifyAppWidgetOfType(SettingsTable.NoteListType.SHORTCUTS, appWidgetManager);
                            return;
                        }
                        case EXTRA_REFRESH_REMINDER_LIST: {
                            notifyAppWidgetOfType(SettingsTable.NoteListType.REMINDERS, appWidgetManager);
                            return;
                        }
                        case EXTRA_REFRESH_LIST: {
                            notifyAppWidgetOfType(SettingsTable.NoteListType.LAST_UPDATED, appWidgetManager);
                            return;
                        }
                        // Recent-note changes reach only widgets that show the last-viewed list.
                        case "com.obnevio.everconnection.action.ACTION_RECENT_NOTES_CHANGED": {
                            notifyAppWidgetOfType(SettingsTable.NoteListType.LAST_VIEWED, appWidgetManager);
                            return;
                        }
                        // PIN lock changes can switch widgets between the PIN layout and the list,
                        // so every widget with stored settings is re-rendered and its data is
                        // notified. Ids with no settings entry are skipped.
                        case "com.obnevio.everconnection.action.ACTION_PINLOCK_STATE_CHANGE":
                        case "com.obnevio.everconnection.action.ACTION_PIN_SHOW_WIDGET_CHANGED": {
                            // Only widgets of the list provider are considered here, not every
                            // entry in WIDGET_PROVIDERS_SUPPORTED.
                            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(PACKAGE_NAME, EvernoteWidgetListProvider.class.getName()));
                            allWidgetSettings = AppWidgetSettings.getAllWidgetSettings(this);
                            if (allWidgetSettings != null) {
                                for (int id : appWidgetIds) {
                                    WidgetSettingsValues settsVals = allWidgetSettings.get(id);
                                    if (settsVals != null) {
                                        updateWidgetViews(getApplicationContext(), appWidgetManager, settsVals, true, true, false, false);
                                    }
                                }
                            }
                            return;
                        }
                        case "com.obnevio.everconnection.action.ACTION_SSO_STATE_UPDATED":
                        case "com.obnevio.everconnection.action.APP_STARTED":
                        case "com.obnevio.everconnection.action.LOGOUT_DONE.V2":
                        case "com.obnevio.everconnection.action.LOGIN_RESULT": {
                            // Update the data and the button state
                            appWidgetIds =
                                    appWidgetManager.getAppWidgetIds(new ComponentName(PACKAGE_NAME,
                                                                                       EvernoteWidgetListProvider.class.getName()));
                            allWidgetSettings = AppWidgetSettings.getAllWidgetSettings(this);
                            if (allWidgetSettings != null) {
                                // Stale list-error or no-notes flags from the previous account
                                // state are cleared first, so hasErrorConditions judges each
                                // widget afresh after sign-in, sign-out or startup.
                                removeAllWidgetTransientInfo();
                                for (int id : appWidgetIds) {
                                    WidgetSettingsValues settsVals = allWidgetSettings.get(id);
                                    if (settsVals != null) {
                                        updateWidgetViews(getApplicationContext(), appWidgetManager, settsVals, true, true, false, false);
                                    }
                                }
                            }
                            return;
                        }
                        // Refreshes all widgets of each supported provider through
                        // updateWidgetsForProvider.
                        case "com.obnevio.everconnection.widget.action.WIDGET_ANNOUNCEMENTS_UPDATE": {
                            for (String providerName : WIDGET_PROVIDERS_SUPPORTED) {
                                updateWidgetsForProvider(this, appWidgetManager, providerName, true, true);
                            }
                            return;
                        }
                        case ACTION_SETTINGS_CHANGED: {
                            if ((widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, -1)) == -1) {
                                return;
                            }
                            final WidgetSettingsValues settings =
                                    AppWidgetSettings.getWidgetSettings(this, widgetId);
                            if (settings == null) {
                                return;
                            }

                            // Lets the sender decide whether the list data should reload as well
                            // as the layout.
                            final boolean notifyDatasetChanged =
                                    intent.getBooleanExtra(EXTRA_NOTIFY_DATA_CHANGED, false);
                            final boolean updateButtons =
                                    intent.getBooleanExtra(EXTRA_BUTTON_UPDATE, false);

                            updateWidgetViews(getApplicationContext(), appWidgetManager, settings, notifyDatasetChanged, updateButtons, false, false);
                            return;
                        }
                        // Matches the login case except that transient flags are kept, so
                        // remembered list errors still show.
                        case ACTION_WIDGET_UPDATE_ALL: {
                            final int[] allAppWidgetIds = appWidgetManager.getAppWidgetIds(
                                    new ComponentName(PACKAGE_NAME, EvernoteWidgetListProvider.class.getName()));
                            final Map<Integer, WidgetSettingsValues> settings =
                                    AppWidgetSettings.getAllWidgetSettings(this);

                            if (settings != null) {
                                for (int id : allAppWidgetIds) {
                                    // Check if this widget has been deleted.
                                    final WidgetSettingsValues settsVals = settings.get(id);
                                    if (settsVals != null) {
                                        updateWidgetViews(getApplicationContext(), appWidgetManager,
                                                          settsVals, true, true, false, false);
                                    }
                                }
                            }
                            return;
                        }
                        // Re-renders one widget after its list failed to load. The list-error
                        // flag, set elsewhere, makes hasErrorConditions show the failure layout;
                        // no data-changed notice is sent.
                        case ACTION_WIDGET_LIST_ERROR: {
                            if ((widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, -1)) == -1) {
                                return;
                            }
                            final WidgetSettingsValues settsVals =
                                    AppWidgetSettings.getWidgetSettings(getApplicationContext(), widgetId);
                            if (settsVals == null) {
                                return;
                            }

                            updateWidgetViews(getApplicationContext(), appWidgetManager, settsVals, false, true, false, false);
                            return;
                        }
                        case "com.obnevio.everconnection.action.NOTEBOOK_DELETED":
                        case "com.obnevio.everconnection.action.NOTEBOOK_LOCAL_DELETED":
                        case "com.obnevio.everconnection.action.NOTEBOOK_UPDATED":
                        case "com.obnevio.everconnection.action.TAG_DELETED": {
                            // Stays 0 only if the cause matches neither branch. In that case the
                            // guard below skips the settings scan and appWidgetIds stays null.
                            int noteListType = 0;
                            if ("com.obnevio.everconnection.action.TAG_DELETED".equals(causeOfUpdate)) {
                                noteListType = SettingsTable.NoteListType.TAG.getId();
                            } else if ("com.obnevio.everconnection.action.NOTEBOOK_DELETED".equals(causeOfUpdate) ||
                                    "com.obnevio.everconnection.action.NOTEBOOK_UPDATED".equals(causeOfUpdate) ||
                                    "com.obnevio.everconnection.action.NOTEBOOK_LOCAL_DELETED".equals(causeOfUpdate)) {
                                noteListType = SettingsTable.NoteListType.NOTEBOOK.getId();
                            }
                            String guid = intent.getStringExtra(EXTRA_GUID);

                            ArrayList<Integer> appWidgetIdsList = new ArrayList<>();
                            // Widgets are matched by list type and by filter key equal to the
                            // guid. For example, a TAG_DELETED intent with guid "g1" selects only
                            // tag widgets whose mWidgetFilterByKey is "g1". This scan covers every
                            // stored setting, not only the ids currently placed.
                            if ((noteListType == SettingsTable.NoteListType.NOTEBOOK.getId() || noteListType == SettingsTable.NoteListType.TAG.getId()) && !TextUtils.isEmpty(guid)) {
                                allWidgetSettings = AppWidgetSettings.getAllWidgetSettings(this);
                                if (allWidgetSettings != null) {
                                    for (Integer id : allWidgetSettings.keySet()) {
                                        WidgetSettingsValues settsVals = allWidgetSettings.get(id);
                                        if (settsVals != null && settsVals.mNoteListType == noteListType && guid.equals(settsVals.mWidgetFilterByKey)) {
                                            appWidgetIdsList.add(id);
                                        }
                                    }
                                }
                            }

                            // With no match appWidgetIds stays null, so the dispatch below falls
                            // back to the widget-id extra, the provider class, or all supported
                            // providers.
                            if (appWidgetIdsList.size() > 0) {
                                appWidgetIds = new int[appWidgetIdsList.size()];
                                for (int i = 0; i < appWidgetIdsList.size(); i++) {
                                    appWidgetIds[i] = appWidgetIdsList.get(i);
                                }
                            }
                            // Leaves the switch, unlike the other cases, so the matched ids are
                            // processed by updateWidgetForIds below.
                            break;
                        }
                        case ACTION_WIDGET_NO_NOTES: {
                            if ((widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, -1)) == -1) {
                                return;
                            }
                            final WidgetSettingsValues settings =
                                    AppWidgetSettings.getWidgetSettings(getApplicationContext(), widgetId);
                            if (settings == null) {
                                return;
                            }

                            updateWidgetViews(getApplicationContext(), appWidgetManager, settings, false, true, false, false);
                            return;
                        }
                        case EXTRA_REFRESH_SEARCH_LIST: {
                            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(PACKAGE_NAME, EvernoteWidgetListProvider.class.getName()));
                            // Optional name of the saved search that changed; null means the
                            // caller did not narrow the refresh.
                            String saveSearchName = extras.getString(EXTRA_UPDATE_DATA);
                            allWidgetSettings = AppWidgetSettings.getAllWidgetSettings(this);

                            ArrayList<Integer> appWidgetIdsList = new ArrayList<>();
                            if (allWidgetSettings != null) {
                                for (int id : appWidgetIds) {
                                    WidgetSettingsValues settsVals = allWidgetSettings.get(id);
                                    if (settsVals != null && settsVals.mNoteListType == SettingsTable.NoteListType.SAVED_SEARCH.getId()) {
                                        // With no name, every saved-search widget is notified
                                        // without a database query.
                                        if (saveSearchName == null) {
                                            appWidgetIdsList.add(id);
                                        } else {
                                            // Look up the saved search guid by name and compare it to the widget filter
                                            AppAccount account;
                                            Cursor receivedCursor = null;
                                            String guid = null;
                                            try {
                                                account = settsVals.mAccount;
                                                // One query per candidate widget, run through that
                                                // widget's own account, so widgets on different
                                                // accounts resolve the name in their own data. Only
                                                // the first row's guid is used when several searches
                                                // share a name.
                                                receivedCursor = account.getQueryHelper().query(EvernoteContract.SavedSearches.CONTENT_URI, new String[]{"guid"},
                                                                                                "name=?", new String[]{saveSearchName}, null);
                                                if (receivedCursor != null && receivedCursor.moveToFirst()) {
                                                    guid = receivedCursor.getString(0);
                                                }
                                            } catch (Exception e) {
                                                LOGGER.error("Error getting search guid for: " + saveSearchName, e);
                                            } finally {
                                                if (receivedCursor != null) {
                                                    receivedCursor.close();
                                                }
                                            }

                                            // A failed or empty lookup leaves guid null, and that
                                            // widget is skipped.
                                            if (guid != null && guid.equals(settsVals.mWidgetFilterByKey)) {
                                                appWidgetIdsList.add(id);
                                            }
                                        }
                                    }
                                }
                            }
                            // When nothing matches, no widget is touched.
                            if (appWidgetIdsList.size() == 0) {
                                return;
                            }
                            // Only the list data reloads; the widget layout is not rebuilt.
                            for (Integer id : appWidgetIdsList) {
                                appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.list_view_widget);
                                notifyAppWidgetAfterAppNotVisible(id);
                            }
                            return;
                        }
                        // The last two cases pass the showList or hideList flag to
                        // updateWidgetViews without notifying data or updating buttons.
                        case EXTRA_SHOW_LIST: {
                            if ((widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, -1)) == -1) {
                                return;
                            }
                            final WidgetSettingsValues settings =
                                    AppWidgetSettings.getWidgetSettings(getApplicationContext(), widgetId);
                            if (settings == null) {
                                return;
                            }

                            updateWidgetViews(getApplicationContext(), appWidgetManager, settings, false, false, true, false);
                            return;
                        }
                        case EXTRA_HIDE_LIST: {
                            if ((widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, -1)) == -1) {
                                return;
                            }
                            final WidgetSettingsValues settings =
                                    AppWidgetSettings.getWidgetSettings(getApplicationContext(), widgetId);
                            if (settings == null) {
                                return;
                            }

                            updateWidgetViews(getApplicationContext(), appWidgetManager, settings, false, false, false, true);
                            return;
                        }
                    }
                }

                // Reached by fall-through causes; an id read here wins over any ids matched in the
                // notebook or tag case, because the widgetId check comes first below.
                if (extras.containsKey(EXTRA_WIDGET_ID)) {
                    widgetId = extras.getInt(EXTRA_WIDGET_ID);

                    if (DEBUG) {
                        LOGGER.debug("has mWidgetId=" + widgetId);
                    }
                }
            }

            // Priority order: a single widget id, then the matched ids, then all widgets of the
            // named provider, then all widgets of every supported provider.
            if (widgetId >= 0) {
                if (DEBUG) {
                    LOGGER.debug("only update for specific widget=" + widgetId);
                }
                // Process this one widget only
                updateWidgetForProvider(this, appWidgetManager, (providerClass == null ? EvernoteWidgetListProvider.class.getName() : providerClass), widgetId, true, true);
            } else if (appWidgetIds != null && appWidgetIds.length > 0) {
                // Process the matching widgets only
                updateWidgetForIds(this, appWidgetManager, appWidgetIds, allWidgetSettings, true, true);
            } else if (providerClass != null) {
                // Process all widgets of the given provider
                updateWidgetsForProvider(this, appWidgetManager, providerClass, true, true);
            } else {
                // Process the widgets of all supported providers
                for (String providerName : WIDGET_PROVIDERS_SUPPORTED) {
                    updateWidgetsForProvider(this, appWidgetManager, providerName, true, true);
                }
            }
        } catch (Exception e) {
            LOGGER.error("exception occurred in EvernoteWidgetListService::onHandle", e);
        }
    }

    /**
     * Notifies each placed list-provider widget whose stored list type equals the given type,
     * queues each one for a later re-notify, and returns the ids it notified (empty when none
     * match or the settings are null).
     */
    public final ArrayList<Integer> notifyAppWidgetOfType(SettingsTable.NoteListType type, AppWidgetManager appWidgetManager) {
        ArrayList<Integer> appWidgetsList = new ArrayList<>();
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(PACKAGE_NAME, EvernoteWidgetListProvider.class.getName()));
        Map<Integer, WidgetSettingsValues> allWidgetSettings = AppWidgetSettings.getAllWidgetSettings(this);

        if (allWidgetSettings != null) {
            for (int id : appWidgetIds) {
                WidgetSettingsValues settsVals = allWidgetSettings.get(id);
                if (settsVals != null && settsVals.mNoteListType == type.getId()) {
                    appWidgetsList.add(id);
                }
            }
        }

        for (Integer id : appWidgetsList) {
            if (DEBUG) {
                LOGGER.debug("notifyAppWidgetOfType:: notifyAppWidgetViewDataChanged " + id);
            }
            appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.list_view_widget);
            notifyAppWidgetAfterAppNotVisible(id);
        }

        return appWidgetsList;
    }

    /**
     * Runs the auto-update check if it is enabled and due, then returns early when providerClass
     * is null. Otherwise it loads the settings for the single id and renders with full
     * initialization semantics. Missing settings are logged and nothing is drawn.
     */
    public void updateWidgetForProvider(Context context, AppWidgetManager appWidgetManager, String providerClass, int mWidgetId, boolean shouldUpdateButtonsState, boolean checkLogin) {
        if (AutoUpdate.isNormalAutoUpdateEnabled(context) && AutoUpdate.isTimeToCheckForUpdate(context)) {
            AutoUpdates.checkAutoUpdate(context);
        }
        if (providerClass == null) {
            return;
        }
        if (DEBUG) {
            LOGGER.debug("onUpdate()+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        }

        final WidgetSettingsValues settings = AppWidgetSettings.getWidgetSettings(this, mWidgetId);
        if (settings == null) {
            LOGGER.error("updateWidgetForProvider: widget setting is null");
            return;
        }

        updateWidgetViews(context, appWidgetManager, settings, shouldUpdateButtonsState, checkLogin, false, false);
    }

    /**
     * Renders each id that has a settings entry and skips ids without one, such as widgets whose
     * settings are gone.
     */
    public void updateWidgetForIds(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Map<Integer, WidgetSettingsValues> allWidgetSettings, boolean shouldUpdateButtonsState, boolean checkLogin) {
        // An empty settings map means no widget can be drawn, so the loop is skipped entirely.
        if (allWidgetSettings.size() == 0) {
            return;
        }
        for (int mWidgetId : appWidgetIds) {
            WidgetSettingsValues settsVals = allWidgetSettings.get(mWidgetId);
            if (settsVals != null) {
                updateWidgetViews(context, appWidgetManager, settsVals, shouldUpdateButtonsState, checkLogin, false, false);
            }
        }
    }

    /**
     * Provider-wide variant: after the same auto-update check it asks the platform for every
     * placed widget of the provider and renders those with stored settings.
     */
    public void updateWidgetsForProvider(Context context, AppWidgetManager appWidgetManager, String providerClass, boolean shouldUpdateButtonsState, boolean checkLogin) {
        if (AutoUpdate.isNormalAutoUpdateEnabled(context) && AutoUpdate.isTimeToCheckForUpdate(context)) {
            AutoUpdates.checkAutoUpdate(context);
        }
        if (providerClass == null) {
            return;
        }

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(PACKAGE_NAME, providerClass));
        Map<Integer, WidgetSettingsValues> allWidgetSettings = AppWidgetSettings.getAllWidgetSettings(this);
        updateWidgetForIds(context, appWidgetManager, appWidgetIds, allWidgetSettings, shouldUpdateButtonsState, checkLogin);
    }

    /**
     * Sets every state layout and the list to GONE, so exactly one of them becomes visible after
     * hasErrorConditions and updateWidgetViews run.
     */
    public final void hideAll(RemoteViews updateViews) {
        if (DEBUG) {
            LOGGER.debug("hideAll - called");
        }
        updateViews.setViewVisibility(R.id.list_failure_layout, View.GONE);
        updateViews.setViewVisibility(R.id.list_empty_layout, View.GONE);
        updateViews.setViewVisibility(R.id.list_no_notes_layout, View.GONE);
        updateViews.setViewVisibility(R.id.pinlock_layout, View.GONE);
        updateViews.setViewVisibility(R.id.sign_in_layout, View.GONE);
        updateViews.setViewVisibility(R.id.list_view_widget, View.GONE);
        updateViews.setViewVisibility(R.id.list_logged_in_with_wrong_user, View.GONE);
    }

    /**
     * Shown when the account that placed the widget is not the one logged in.
     */
    public final void showWrongUserSignedInError(RemoteViews updateViews) {
        updateViews.setViewVisibility(R.id.list_logged_in_with_wrong_user, View.VISIBLE);
    }

    /**
     * Reuses the sign-in layout with business-specific text; its button launches the SSO flow.
     */
    public final void showSignInToBusinessMessage(Context context, RemoteViews updateViews) {
        updateViews.setViewVisibility(R.id.sign_in_layout, View.VISIBLE);
        updateViews.setTextViewText(R.id.sign_in_layout_body_text, context.getText(R.string.not_signed_in_to_business_msg));
        updateViews.setOnClickPendingIntent(R.id.sign_in_button, PendingIntentUtils.getLaunchSSOPendingIntent(context));
    }

    /**
     * Same layout as the business prompt but with the general sign-in text, and the button opens
     * the app using this widget's settings.
     */
    public final void showSignInMessage(Context context, RemoteViews updateViews, WidgetSettingsValues settings) {
        updateViews.setViewVisibility(R.id.sign_in_layout, View.VISIBLE);
        updateViews.setTextViewText(R.id.sign_in_layout_body_text, context.getText(R.string.not_signed_in_message));
        updateViews.setOnClickPendingIntent(R.id.sign_in_button, PendingIntentUtils.getLaunchEvernotePendingIntent(context, settings));
    }

    /**
     * The retry button is wired only when an update intent could be built; otherwise the layout
     * shows with no click action on that button.
     */
    public final void showListLoadingError(Context context, RemoteViews updateViews, WidgetSettingsValues settings) {
        updateViews.setViewVisibility(R.id.list_failure_layout, View.VISIBLE);
        PendingIntent updateIntent = PendingIntentUtils.getWidgetUpdateIntent(context, EvernoteWidgetListProvider.class, settings.mWidgetId, settings);

        if (updateIntent != null) {
            updateViews.setOnClickPendingIntent(R.id.try_again_button, updateIntent);
        }
    }

    /**
     * The button opens the preference activity at the security fragment; ":android:show_fragment"
     * is the extra a PreferenceActivity reads to pick its initial fragment.
     */
    public final void showPinlock(Context context, RemoteViews updateViews) {
        updateViews.setViewVisibility(R.id.pinlock_layout, View.VISIBLE);

        Intent launchIntent = new Intent(context, EvernotePreferenceActivity.class);
        launchIntent.putExtra(":android:show_fragment", SecurityPreferenceFragment.class.getName());
        updateViews.setOnClickPendingIntent(R.id.pinlock_button, PendingIntent.getActivity(context, 0, launchIntent, CompatUtils.compatMutableFlag(0, true)));
    }

    /**
     * Picks one of two empty-state layouts from the widget's list type and hides the other.
     */
    public final void showNoNotesFoundError(RemoteViews updateViews, WidgetSettingsValues settings) {
        // An unknown type id yields null, and the method falls back to LAST_VIEWED, which shows
        // the no-notes layout.
        SettingsTable.NoteListType noteListType = SettingsTable.NoteListType.getNoteListType(settings.mNoteListType);
        if (noteListType == null) {
            LOGGER.error("showNoNotesFoundError - noteListType is null; defaulting to LAST_VIEWED");
            noteListType = SettingsTable.NoteListType.LAST_VIEWED;
        }
        LOGGER.debug("showNoNotesFoundError - noteListType = " + noteListType.toString());

        // Shortcuts, reminders and tags show the empty layout; other list types show the no-notes layout
        int viewToShow = R.id.list_no_notes_layout;
        int viewToHide = R.id.list_empty_layout;
        // SHORTCUTS, REMINDERS and TAG use the empty layout; every other type, including the
        // fallback, uses the no-notes layout.
        if (noteListType.equals(SettingsTable.NoteListType.SHORTCUTS)
                || noteListType.equals(SettingsTable.NoteListType.REMINDERS)
                || noteListType.equals(SettingsTable.NoteListType.TAG)) {
            viewToShow = R.id.list_empty_layout;
            viewToHide = R.id.list_no_notes_layout;
        }

        updateViews.setViewVisibility(viewToShow, View.VISIBLE);
        updateViews.setViewVisibility(viewToHide, View.GONE);
    }

    /**
     * Checks conditions in a fixed order and stops at the first that holds: no account or shard,
     * account not logged in, business account without business access, PIN lock hiding notes,
     * list-load flag, then no-notes flag. Each hit makes its own layout visible on updateViews
     * before returning, so the order decides which message wins.
     */
    public ErrorCondition hasErrorConditions(Context context, RemoteViews updateViews, WidgetSettingsValues settings) {
        if (DEBUG) {
            LOGGER.debug("hasErrorConditions - mWidgetId = " + settings.mWidgetId);
        }

        // Check for sign in error
        AppAccount account = settings.mAccount;
        // A missing shard id is treated the same as having no account.
        if (account == null || account.info().getShardId() == null) {
            LOGGER.warn("hasErrorConditions - user is not signed in");
            showSignInMessage(context, updateViews, settings);
            return ErrorCondition.NOT_SIGNED_IN;
        }

        // A logged-out account reports LIST_LOAD_ERROR, not NOT_SIGNED_IN, so it is tracked under
        // the same initialization key as a list failure.
        if (!account.isLoggedIn()) {
            LOGGER.warn("hasErrorConditions - user that placed widget is not signed in");
            showWrongUserSignedInError(updateViews);
            return ErrorCondition.LIST_LOAD_ERROR;
        }

        // The business check applies only when the account is in a business context and the user
        // is a business user who cannot access business data.
        if (account.isBusinessContext()) {
            final AppAccountInfo info = account.info();
            if (info.isUserBusiness() && (!info.canAccessBusiness())) {
                LOGGER.warn("User not signed into business, prompting user on widget screen");
                showSignInToBusinessMessage(context, updateViews);
                return ErrorCondition.NOT_SIGNED_IN_TO_BUSINESS;
            }
        }

        // Check for pin lock
        if (PinLockHelper.isFeatureEnabled() &&
                (!Pref.WIDGET_DISPLAY_DISPITE_PIN.getValue())) {
            // Reached only when the PIN feature is enabled and the preference to show notes
            // despite the PIN is off.
            LOGGER.warn("hasErrorConditions - PIN lock is enabled and option to show notes is turned off");
            showPinlock(context, updateViews);
            return ErrorCondition.PIN_LOCKED;
        }

        // The list-error flag is checked before the no-notes flag, so when both are set the
        // failure layout wins. Holding the info lock keeps the pair of reads consistent with
        // writers that lock the same object.
        final WidgetTransientInfo info = getWidgetTransientInfo(settings.mWidgetId);
        synchronized (info) {
            if (info.mNoteListError) {
                LOGGER.warn("hasErrorConditions - error loading note list");
                showListLoadingError(context, updateViews, settings);
                return ErrorCondition.LIST_LOAD_ERROR;
            }

            if (info.mNoNotesExist) {
                LOGGER.warn("hasErrorConditions - no notes exist in list");
                showNoNotesFoundError(updateViews, settings);
                return ErrorCondition.NO_NOTES_ERROR;
            }
        }

        return ErrorCondition.NO_ERROR;
    }
    /**
     * Any settings-driven redraw ends here: the layout is rebuilt from scratch each call. A full
     * update is sent only when the widget's recorded error condition differs from the current one;
     * otherwise a partial update merges the changes. shouldNotifyDatasetChanged also asks the list
     * to reload its rows.
     */
    public final void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, @Nullable WidgetSettingsValues widgetSettings, boolean shouldNotifyDatasetChanged, boolean shouldUpdateButtonsState, boolean showList, boolean hideList) {
        if (DEBUG) {
            LOGGER.debug("updateWidgetViews - notifyDatasetChanged = " + shouldNotifyDatasetChanged
                    + "; updateButtons = " + shouldUpdateButtonsState + "; showList = " + showList + "; hideList = " + hideList);
        }
        if(widgetSettings == null) {
            LOGGER.error("updateWidgetViews - settings is null; aborting");
            return;
        }
        // A fresh RemoteViews each call means no view state carries over from earlier renders
        // apart from what the host keeps between partial updates.
        final RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.app_widget_list_layout);
        // Hiding first and then letting hasErrorConditions show one layout guarantees that two
        // states never display at once.
        hideAll(updateViews);
        // Calling this also mutates updateViews, so it must run after hideAll and before the
        // RemoteViews is sent.
        ErrorCondition errorCondition = hasErrorConditions(context, updateViews, widgetSettings);
        if (errorCondition == ErrorCondition.NO_ERROR) {
            if (DEBUG) {
                LOGGER.debug("updateWidgetViews - no error with widget with mWidgetId = " + widgetSettings.mWidgetId);
            }
            // Theme value 1 selects the dark backgrounds and any other value the light ones.
            // Backgrounds are applied only in the no-error path.
            if (widgetSettings.mWidgetTheme == 1) {
                updateViews.setInt(R.id.list_view_widget, "setBackgroundResource", R.drawable.widget_bottom_background_dark);
                updateViews.setInt(R.id.pinlock_layout, "setBackgroundResource", R.drawable.widget_bottom_background_dark);
                updateViews.setInt(R.id.sign_in_layout, "setBackgroundResource", R.drawable.widget_bottom_background_dark);
                updateViews.setInt(R.id.list_logged_in_with_wrong_user, "setBackgroundResource", R.drawable.widget_bottom_background_dark);
                updateViews.setInt(R.id.list_empty_layout, "setBackgroundResource", R.drawable.widget_bottom_background_dark);
                updateViews.setInt(R.id.list_failure_layout, "setBackgroundResource", R.drawable.widget_bottom_background_dark);
            } else {
                updateViews.setInt(R.id.list_view_widget, "setBackgroundResource", R.drawable.widget_bottom_background);
                updateViews.setInt(R.id.pinlock_layout, "setBackgroundResource", R.drawable.widget_bottom_background);
                updateViews.setInt(R.id.sign_in_layout, "setBackgroundResource", R.drawable.widget_bottom_background);
                updateViews.setInt(R.id.list_logged_in_with_wrong_user, "setBackgroundResource", R.drawable.widget_bottom_background);
                updateViews.setInt(R.id.list_empty_layout, "setBackgroundResource", R.drawable.widget_bottom_background);
                updateViews.setInt(R.id.list_failure_layout, "setBackgroundResource", R.drawable.widget_bottom_background);
            }
            // The list becomes visible only when no error layout was shown.
            updateViews.setViewVisibility(R.id.list_view_widget, View.VISIBLE);
        }

        // Full setup runs on the first render of a widget and whenever its error condition differs
        // from the recorded one. For example, after signing in, a widget recorded as NOT_SIGNED_IN
        // now computes NO_ERROR, so it receives the adapter again.
        if (!isWidgetInitialized(widgetSettings.mWidgetId, errorCondition)) {
            if (DEBUG) {
                LOGGER.debug("updateWidgetViews - widget is NOT initialized");
            }
            // Create a pending intent template that the list uses.
            updateViews.setPendingIntentTemplate(R.id.list_view_widget,
                    PendingIntent.getBroadcast(context, 0,
                            new Intent(context,
                                    EvernoteWidgetListClickActionReceiver.class),
                            CompatUtils.compatMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT, true)));

            // The adapter intent targets the remote views service for this widget's rows.
            Intent intent = new Intent(context, EvernoteWidgetListRemoteViewService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetSettings.mWidgetId);

            // When intents are compared, the extras are ignored, so we need to embed the extras into the data
            // so that the matching widgets will be in their own pending intent
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            // These extras are added after the data URI is built, so they do not make intents
            // distinct; only the widget id placed before toUri does.
            intent.putExtra("WIDGET_NOTE_LIST_TYPE", widgetSettings.mNoteListType);
            intent.putExtra("WIDGET_NOTE_LIST_KEY", widgetSettings.mWidgetFilterByKey);

            // Binding the adapter through setRemoteAdapter is done only on full updates; partial
            // updates keep the adapter the host already holds.
            updateViews.setRemoteAdapter(R.id.list_view_widget, intent);

            // Button actions are attached on both paths, because each RemoteViews is built fresh.
            EvernoteWidgetListProvider.addActionsToButtons(context, updateViews, widgetSettings);

            // A full update replaces the widget's whole view, clearing anything set by earlier
            // partial updates.
            appWidgetManager.updateAppWidget(widgetSettings.mWidgetId, updateViews);
            // Recorded only after the update is sent, so a failure during setup leaves the widget
            // uninitialized and it is retried in full next time.
            addInitializedWidget(widgetSettings.mWidgetId, errorCondition);

            if (DEBUG) {
                LOGGER.debug("notifyAppWidgetViewDataChanged = " + widgetSettings.mWidgetId);
            }
            // Every data-changed notice is also queued for a later repeat through
            // notifyAppWidgetAfterAppNotVisible.
            if (shouldNotifyDatasetChanged) {
                appWidgetManager.notifyAppWidgetViewDataChanged(widgetSettings.mWidgetId, R.id.list_view_widget);
                notifyAppWidgetAfterAppNotVisible(widgetSettings.mWidgetId);
            }
        } else {
            if (DEBUG) {
                LOGGER.debug("updateWidgetViews - widget is already initialized");
            }
            // The partial path keeps the host's existing adapter and merges only the visibility,
            // background and button changes made above.
            EvernoteWidgetListProvider.addActionsToButtons(context, updateViews, widgetSettings);
            appWidgetManager.partiallyUpdateAppWidget(widgetSettings.mWidgetId, updateViews);
            if (shouldNotifyDatasetChanged) {
                if (DEBUG) {
                    LOGGER.debug("notifyAppWidgetViewDataChanged = " + widgetSettings.mWidgetId);
                }
                appWidgetManager.notifyAppWidgetViewDataChanged(widgetSettings.mWidgetId, R.id.list_view_widget);
                notifyAppWidgetAfterAppNotVisible(widgetSettings.mWidgetId);
            }
        }
    }

    /**
     * Queues the id only while the application is visible; when it is not visible, the immediate
     * notify made by the caller is the only one sent. Being a set, an id queued several times is
     * re-notified once.
     */
    public static void notifyAppWidgetAfterAppNotVisible(int appWidgetId) {
        synchronized (sPendingAppWidgetsToNotify) {
            // The visibility check and the add happen under the same lock that the drain in
            // sendPendingNotifyAppWidgetEvents uses.
            if (Global.visibility().isApplicationVisible()) {
                sPendingAppWidgetsToNotify.add(appWidgetId);
            }
        }
    }

    /**
     * Repeats the data-changed notice for every queued widget after a 500 ms delay on the main
     * thread, then empties the queue.
     */
    public static void sendPendingNotifyAppWidgetEvents() {
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (sPendingAppWidgetsToNotify) {
                        // Iterating while holding the set lock stops a worker thread from adding
                        // an id mid-loop, which would break the iteration.
                        for (int appWidgetId : sPendingAppWidgetsToNotify) {
                            AppWidgetManager.getInstance(Evernote.getEvernoteApplicationContext())
                                    .notifyAppWidgetViewDataChanged(
                                            appWidgetId, R.id.list_view_widget);
                        }
                        // Clearing inside the same lock means an id added after the drain waits
                        // for the next call.
                        sPendingAppWidgetsToNotify.clear();
                    }
                } catch (Throwable t) {
                    // Any failure is logged and swallowed, and the set is left uncleared in that
                    // case, because clear comes after the loop.
                    LOGGER.error(t);
                }
            }
        }, 500);
    }
}
