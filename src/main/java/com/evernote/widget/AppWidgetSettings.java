package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide cache of per-widget settings. Each widget's settings live in their own shared
 * preferences file named pref_widget_file_<id>.xml.
 */
public class AppWidgetSettings {

    public static final Logger LOGGER = Logger.getLogger(AppWidgetSettings.class);

    /**
     * Key is the widget id, value is the WidgetSettingsValues
     */
    public static HashMap<Integer, WidgetSettingsValues> sWidgetSettingsHashmap = null;


    /**
     * returns the settings for a specific widget. If the stored account is no longer valid, it is replaced by the current account
     * null is returned if for some reason the widget id setting cannot be found
     */
    public static synchronized WidgetSettingsValues getWidgetSettings(Context context, int widgetId) {
        // load all widget settings into the cache if needed
        if (!ensureHashMap(context))
            return null;
        // Null when this widget id has no stored settings; ensureWidgetSettingValues ignores null.
        WidgetSettingsValues settingValues = sWidgetSettingsHashmap.get(widgetId);
        ensureWidgetSettingValues(context, settingValues);
        return settingValues;
    }

    /**
     * returns the settings for every widget of the given provider class
     */
    public static synchronized List<WidgetSettingsValues> getWidgetSettings(@NonNull Context context, Class<? extends AppWidgetProvider> clazz) {
        ComponentName provider = new ComponentName(context, clazz);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = mgr.getAppWidgetIds(provider);
        List<WidgetSettingsValues> settingsValuesList = new ArrayList<>();
        for (int id : ids) {
            // Entries can be null for ids with no stored settings. The order follows the ids from
            // AppWidgetManager.
            WidgetSettingsValues values = getWidgetSettings(context, id);
            settingsValuesList.add(values);
        }
        return settingsValuesList;
    }

    /**
     * returns all widgets settings for all widgets
     */
    public static synchronized Map<Integer, WidgetSettingsValues> getAllWidgetSettings(Context context) {
        // load all widget settings into the cache if needed
        if (!ensureHashMap(context)) {
            return new HashMap<Integer, WidgetSettingsValues>();
        } else {
            // Returns the live cache, not a copy, so changes by the caller change the cache.
            return sWidgetSettingsHashmap;
        }
    }

    /**
     * persist the widget settings to shared preferences and to our global cache
     */
    public static synchronized void setWidgetSettings(Context context, WidgetSettingsValues settingValues) {
        try {
            // Saved first; if saving throws, the cache is left unchanged.
            settingValues.save(context);

            if (sWidgetSettingsHashmap == null) {
                sWidgetSettingsHashmap = new HashMap<>();
            }

            sWidgetSettingsHashmap.put(settingValues.mWidgetId, settingValues);
        } catch (Exception e) {
            LOGGER.error("error while querying for widget settings for widget id=" + settingValues.mWidgetId, e);
        }
    }

    /**
     * this method will attempt to delete the shared preferences file associated with the deleted widget
     */
    public static synchronized boolean deleteWidgetSettings(Context context, int widgetId) {
        try {
            if (sWidgetSettingsHashmap != null)
                sWidgetSettingsHashmap.remove(widgetId);
            // The shared_prefs directory sits beside the files directory.
            String filePath = context.getFilesDir() + "/../shared_prefs/pref_widget_file_" + widgetId + ".xml";
            File baseDir = new File(filePath);
            // False when the file is absent. The cache entry is removed either way.
            return baseDir.exists() && baseDir.delete();
        } catch (Exception e) {
            LOGGER.error("error while deleting settings for widget id=" + widgetId, e);
        }

        return false;
    }

    /**
     * Resets every widget whose list type is neither last updated nor last viewed to last updated,
     * then saves all of them. An empty load keeps an empty map here, unlike ensureHashMap.
     */
    public static synchronized void unsetFilterByNotebookWidgetPrefs(Context context) {
        if (sWidgetSettingsHashmap == null) {
            sWidgetSettingsHashmap = new HashMap<>();
            loadAllWidgetSettings(context, sWidgetSettingsHashmap);
        }

        for (WidgetSettingsValues settingsValues : sWidgetSettingsHashmap.values()) {
            if (settingsValues.mNoteListType != SettingsTable.NoteListType.LAST_UPDATED.getId()
                    && settingsValues.mNoteListType != SettingsTable.NoteListType.LAST_VIEWED.getId()) {
                settingsValues.mNoteListType = SettingsTable.NoteListType.LAST_UPDATED.getId();
            }
            setWidgetSettings(context, settingsValues);
        }
    }

    /*
     * Will load the widget settings into the static hashmap
     */
    public static boolean ensureHashMap(Context context) {
        if (sWidgetSettingsHashmap == null) {
            sWidgetSettingsHashmap = new HashMap<>();
            loadAllWidgetSettings(context, sWidgetSettingsHashmap);
            // An empty load resets the cache to null, so the next call scans the disk again.
            if (sWidgetSettingsHashmap.size() == 0) {
                sWidgetSettingsHashmap = null;
                return false;
            }
        }
        // Every cached entry gets the account check on each call.
        for (WidgetSettingsValues settingValues : sWidgetSettingsHashmap.values()) {
            ensureWidgetSettingValues(context, settingValues);
        }
        return true;
    }

    public static void ensureWidgetSettingValues(Context context, WidgetSettingsValues settingValues) {
        // The account is replaced only when the stored one is invalid and a user is logged in. The
        // replacement is persisted.
        if (settingValues != null && !settingValues.mAccount.isValid() && Global.accountManager().isLoggedIn()) {
            // special case where the widget value is no op, but the current account is valid
            LOGGER.warn("ensureWidgetSettingValues()::id:" + settingValues.mWidgetId + ", updating from NoOpAccount to current active account");
            settingValues.mAccount = Global.accountManager().getAccount();
            settingValues.persistAccount(context);
        }
    }

    public static void loadAllWidgetSettings(Context context, HashMap<Integer, WidgetSettingsValues> widgetSettingsHashmap) {
        try {
            String filePath = context.getFilesDir() + "/../shared_prefs";
            File baseDir = new File(filePath);
            if (!baseDir.exists() || !baseDir.isDirectory())
                return;

            // go through our shared prefs files and find the widget settings files
            for (File file : baseDir.listFiles()) {
                if (!file.isFile())
                    continue;
                try {
                    String fname = file.getName();
                    if (!fname.contains("pref_widget_file_"))
                        continue;

                    // For example, "pref_widget_file_12.xml" gives "12.xml" after the last
                    // underscore, and then id 12. A non-numeric id throws, is logged, and that
                    // file is skipped.
                    int pos = fname.lastIndexOf("_");
                    if (pos == -1)
                        continue;

                    String idString = fname.substring(pos + 1);
                    pos = idString.indexOf(".xml");
                    if (pos == -1)
                        continue;

                    Integer id = Integer.parseInt(idString.substring(0, pos));
                    WidgetSettingsValues values = loadWidgetSetting(context, id);
                    // Settings that failed to load are left out of the map.
                    if (values != null)
                        widgetSettingsHashmap.put(id, values);
                } catch (Exception e) {
                    LOGGER.error("exception while processing file:" + file.getAbsolutePath());
                }
            }
            LOGGER.debug("total widget converted = " + widgetSettingsHashmap.size());
        } catch (Exception e) {
            LOGGER.error("error while querying for widget settings for all widgets", e);
        }
    }

    public static WidgetSettingsValues loadWidgetSetting(Context context, int widgetId) {
        // Stays null if the constructor throws.
        WidgetSettingsValues values = null;
        try {
            values = new WidgetSettingsValues(context, widgetId);
        } catch (Exception e) {
            LOGGER.error("error while querying for widget settings for widget id=" + widgetId, e);
        }
        return values;
    }
}
