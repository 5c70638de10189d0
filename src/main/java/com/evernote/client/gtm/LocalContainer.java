package com.evernote.client.gtm;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.util.SystemUtils;
import com.google.android.gms.tagmanager.Container;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that clones a GTM container and allows for some local "persistence" in terms of
 * only sending Analytics entries once even though the GTM container is static.
 * <p/>
 * It keeps each entry in the same format as the GTM result, stored in shared preferences,
 * plus a boolean that is set true when the event is sent out to Analytics.
 */
public class LocalContainer {

    public static final String PREF_NAME = "en_split_testing_store";

    /**
     * These short names are the JSON fields of each stored entry. Renaming one makes existing
     * stored entries fail to parse, and loadFromDisk drops them.
     */
    public static final String KEY_GTM_VALUE = "v";
    public static final String KEY_EVENT_SENT = "s";
    public static final String KEY_GA_CATEGORY = "c";
    public static final String KEY_GA_ACTION = "a";
    public static final String KEY_GA_LABEL = "l";
    public static final String KEY_GTM_KEY = "k";

    public static final Logger LOGGER = Logger.getLogger(LocalContainer.class);

    public Context mContext;
    /**
     * volatile so readers see a swapped-in map. update, loadFromDisk and clearDisk replace the
     * whole map rather than editing it.
     */
    public volatile HashMap<String, Entry> mMap;

    public static LocalContainer sInstance;

    /**
     * Created lazily with the application context.
     */
    public static synchronized LocalContainer getInstance() {
        if (null == sInstance) {
            sInstance = new LocalContainer(Evernote.getEvernoteApplicationContext());
        }
        return sInstance;
    }

    public LocalContainer(Context ctx) {
        mContext = ctx;
        mMap = new HashMap<>();
    }

    public void clearDisk() {
        mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        mMap = new HashMap<>();
    }

    public void dump() {
        LOGGER.debug("--------------- LOCAL CONTAINER DUMP --------------- ");
        for (Entry e : mMap.values()) {
            LOGGER.debug("\t" + e.toLocalJSON());
        }
        LOGGER.debug("\n");
    }

    /**
     * Returns null for an unknown key. An entry already marked sent is returned without being
     * tracked or written again.
     */
    public Entry getValue(String key, boolean sendEvent) throws Exception {

        Entry entry = mMap.get(key);
        if (null != entry && !entry.eventSent) {
            if (sendEvent) {
                GATracker.trackDataWarehouseEvent(entry.gaCategory, entry.gaAction, entry.gaLabel);
                // mark this as gone over the pond
                entry.eventSent = true;
            }
            // write to disk
            SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            JSONObject entryJson = entry.toLocalJSON();
            if (null != entryJson) {
                prefs.edit().putString(entry.key, entryJson.toString()).apply();
            }
        }
        return entry;
    }

    /**
     * Load from disk in one pass, replacing the in-memory map.
     *
     * @return true if the store on disk had any entries, false if it was empty
     * @throws Exception
     */
    public boolean loadFromDisk() throws Exception {
        // populate the in-memory map from prefs
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Non-string values and entries that fail to parse are skipped. Entries are keyed by their
        // own stored key, not by the preference name.
        Map<String, ?> allPrefs = prefs.getAll();
        if (null != allPrefs && !allPrefs.isEmpty()) {
            HashMap<String, Entry> map = new HashMap<>();
            for (Object val : allPrefs.values()) {

                if (val instanceof String) {
                    Entry e;
                    try {
                        e = Entry.fromLocalJsonString((String) val);
                        map.put(e.key, e);

                    } catch (JSONException ex) {
                        // ignore
                        continue;
                    }
                }
            }
            // The map is replaced only when the store has data. An empty store leaves the
            // in-memory map as it was.
            mMap = map;
            return true;
        }
        return false;
    }

    public void trackEntryAccessToAnalytics(String testID) {
        try {
            getValue(testID, true);
        } catch (Exception e) {
            LOGGER.error("trackEntryAccessToAnalytics - exception thrown: ", e);
        }
    }

    /**
     * Rebuilds the map from the container for every TestId that isn't a Firebase test. Tests
     * absent from TestId are dropped from memory.
     */
    public void update(Container container) throws Exception {

        // create a new map to replace the in-memory version
        // but check the current in-memory version to see what's changed
        HashMap<String, Entry> newMap = new HashMap<>();
        HashMap<String, Entry> map = mMap;

        LOGGER.debug("update() :: ");
        // A null container leaves both memory and disk untouched.
        if (null == container) {
            LOGGER.debug("\tcontainer is null, bailing out");
            return;
        }

        LOGGER.debug("\tis container default? " + container.isDefault());

        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = prefs.edit();
        boolean edited = false;

        for (TestId testId : TestId.values()) {
            if (testId.isFirebaseTest()) {
                //We don't use this for Firebase tests
                continue;
            }

            String testKey = testId.toString();
            String gtmJson = container.getString(testKey);
            Entry gtmEntry = null;
            try {
                // A value that isn't a valid JSON array leaves gtmEntry null, and the entry is
                // removed below.
                gtmEntry = Entry.fromServerJsonString(testKey, gtmJson);
            } catch (JSONException e) {
                // ignore this
            }

            Entry localEntry = map.get(testKey);

            // if there is no valid entry -- wipe it out
            if (null == gtmEntry) {
                edits.remove(testKey);
            } else

            // check previous in-memory version to compare
            if (null != localEntry && localEntry.contentIsSameAs(gtmEntry)) {
                // store the info from the old in-memory cache
                newMap.put(testKey, localEntry);

            } else {
                // add in the local entry and write it to disk
                newMap.put(testKey, gtmEntry);
                JSONObject entryJson = gtmEntry.toLocalJSON();
                if (null != entryJson) {
                    edits.putString(gtmEntry.key, entryJson.toString());
                    edited = true;
                }
            }
        }

        // replace the in-memory version
        mMap = newMap;

        // write to disk
        if (edited) {
            edits.apply();
        }
    }

    public static class Entry {

        public String value;
        public boolean eventSent;
        public String gaCategory;
        public String gaAction;
        public String gaLabel;
        public String key;

        public static Entry fromLocalJsonString(String jsonString) throws JSONException {
            Entry entry = new Entry();
            JSONObject json = new JSONObject(jsonString);
            entry.key = json.getString(KEY_GTM_KEY);
            entry.value = json.getString(KEY_GTM_VALUE);
            entry.gaCategory = json.getString(KEY_GA_CATEGORY);
            entry.gaAction = json.getString(KEY_GA_ACTION);
            entry.gaLabel = json.getString(KEY_GA_LABEL);
            entry.eventSent = json.getBoolean(KEY_EVENT_SENT);
            return entry;
        }

        /**
         * Reads fields by their Macros array positions. Extra elements are ignored.
         */
        public static Entry fromServerJsonString(String key, String jsonString) throws JSONException {
            Entry entry = new Entry();
            JSONArray array = new JSONArray(jsonString);
            entry.value = array.getString(Macros.GTM_VALUE_INDEX);
            entry.gaCategory = array.getString(Macros.GA_CATEGORY_INDEX);
            entry.gaAction = array.getString(Macros.GA_ACTION_INDEX);
            entry.gaLabel = array.getString(Macros.GA_LABEL_INDEX);
            entry.eventSent = false;
            entry.key = key;
            return entry;
        }

        /**
         * Compares key, label, category, action and value, but not eventSent. A null field in that
         * never matches.
         */
        public boolean contentIsSameAs(Entry that) {

            if (null == that.key || !that.key.equals(key)) {
                return false;
            }

            if (null == that.gaLabel || !that.gaLabel.equals(gaLabel)) {
                return false;
            }

            if (null == that.gaCategory || !that.gaCategory.equals(gaCategory)) {
                return false;
            }

            if (null == that.gaAction || !that.gaAction.equals(gaAction)) {
                return false;
            }

            if (null == that.value || !that.value.equals(value)) {
                return false;
            }

            return true;
        }

        /**
         * Returns null on failure; callers then skip the disk write.
         */
        public JSONObject toLocalJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_GTM_VALUE, value);
                json.put(KEY_EVENT_SENT, eventSent);
                json.put(KEY_GA_CATEGORY, gaCategory);
                json.put(KEY_GA_ACTION, gaAction);
                json.put(KEY_GA_LABEL, gaLabel);
                json.put(KEY_GTM_KEY, key);
                return json;
            } catch (Exception e) {
                LOGGER.error("parse failed", e);
                SystemUtils.reportException(e);
                return null;
            }
        }

    }
}
