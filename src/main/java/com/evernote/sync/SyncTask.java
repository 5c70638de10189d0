package com.evernote.sync;

import com.evernote.Evernote;
import com.evernote.SyncTaskPreference;
import com.evernote.android.arch.log.compat.Logger;

import org.json.JSONObject;

public abstract class SyncTask {
    public static final Logger LOGGER = Logger.getLogger(SyncTask.class);

    // Key for saving the number of tries into a JSONObject.
    private static final String TIMES_TRIED = "TIMES_TRIED";

    // Counter value for which no number is appended to the string ID.
    private static final int COUNTER_DISABLED = -1;
    /** String ID of this SyncTask. **/
    private String mStringId;
    /**
     * Number of times this SyncTask has been tried. Incremented by one upon running the task.
     **/
    private int mTimesTried;

    /**
     * Takes an existing JSONObject and an existing stringId. This constructor does not create a
     * new stringId and does not increase the number of created objects.
     * Used when loading a SyncTask from Shared Preferences.
     *
     * @param args JSONObject containing initialization params.
     * @param stringId Existing string ID of the task.
     */
    public SyncTask(JSONObject args, String stringId) {
        mStringId = stringId;
        initArgsFromJSON(args);
        LOGGER.debug("Created SyncTask of id " + mStringId + ", tried " + mTimesTried + " times.");
    }

    /**
     * Creates a new string ID from the incremented task counter.
     *
     * @param args JSONObject containing initialization params.
     */
    public SyncTask(JSONObject args) {
        // The counter is fetched before any arguments are read, and `this` is handed over while
        // the subclass constructor has not run yet, so subclass fields are still unset here.
        initStringId(SyncTaskPreference.incrementAndGetCount(Evernote.getEvernoteApplicationContext(), this));
        initArgsFromJSON(args);
        LOGGER.debug("Created SyncTask of id " + mStringId + ", tried " + mTimesTried + " times.");
    }

    private void initStringId(int count) {
        if (count == COUNTER_DISABLED) {
            // With the counter disabled, every task of this class gets the same ID, e.g. "<class
            // name>_". Since equals compares IDs, all such tasks count as one task.
            mStringId = this.getClass().getName() + "_";
        } else {
            // E.g. count 7 gives "<class name>_7". SyncTaskManager rebuilds the class from the
            // text before the first '_', so this only reloads for class names with no '_'.
            mStringId = this.getClass().getName() + "_" + count;
        }
        LOGGER.debug("Created SyncTask of id " + mStringId);
    }

    /**
     * Calls an abstract method to allow individual JSONObjects to be saved by the params of the class.
     *
     * @return A JSONObject containing initialization params of subclasses.
     */
    public final JSONObject convertArgsToJSON() {
        JSONObject args = new JSONObject();
        try {
            // TIMES_TRIED is written before the subclass hook, so a subclass putting the same key
            // would overwrite it.
            args.put(TIMES_TRIED, mTimesTried);
        } catch (Exception e) {
            LOGGER.error("Unable to save times tried to SyncTask " + mStringId);
        }
        return convertArgsToJSONInternal(args);
    }

    public abstract JSONObject convertArgsToJSONInternal(JSONObject args);

    /**
     * Two SyncTasks are equal if their string IDs are the same. Should only be
     * one instance per string ID.
     *
     * @param object SyncTask.
     * @return True if this string ID is equal to that string ID. False otherwise.
     */
    @Override
    public boolean equals(Object object) {
        if ((object instanceof SyncTask)) {
            return ((SyncTask) object).getStringId().equals(getStringId());
        } else {
            return false;
        }
    }

    public final String getStringId() {
        return mStringId;
    }

    public final int getTimesTried() {
        return mTimesTried;
    }

    /**
     * Two SyncTasks are equal if their string IDs are the same.
     * So hashcode should be that of stringID.
     *
     * @return The hashcode of this string ID.
     */
    @Override
    public int hashCode() {
        return getStringId().hashCode();
    }

    /**
     * Calls an abstract method to allow individual subclasses to initialize themselves using a JSONObject.
     *
     * @param args JSONObject containing initialization params of subclasses.
     */
    public final void initArgsFromJSON(JSONObject args) {
        try {
            // A missing or non-integer value resets the count to 0, so the try limit starts over
            // for this task.
            mTimesTried = args.getInt(TIMES_TRIED);
        } catch (Exception e) {
            mTimesTried = 0;
            LOGGER.error("Unable to initialize times tried of " + mStringId);
        }
        initArgsFromJSONInternal(args);
    }

    public abstract void initArgsFromJSONInternal(JSONObject args);

    /**
     * Runs the sync task.
     *
     * @return True if the task succeeded.
     */
    public final boolean runTask() {
        // This counts before running, so an attempt that throws is still counted.
        ++mTimesTried;
        return runTaskInternal();
    }

    public abstract boolean runTaskInternal();

}
