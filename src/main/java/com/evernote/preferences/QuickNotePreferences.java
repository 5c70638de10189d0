/*
 * Keeps the state of one or more quick notes in one SharedPreferences file, with each instance
 * reading and writing only the keys that carry its own suffix. QType fixes the allowed keys and
 * their String or Long types. QValues carries a set of them in memory, for example values pulled
 * from a note by extractValueFromNote, before they are persisted or compared. Every write goes
 * through putValue, which passes strings through Base64Util.safeEncode, and every string read goes
 * through getStringValue, which applies safeDecode, so the two must stay paired. Static methods
 * act on the whole file, instance methods only on this suffix.
 */
package com.evernote.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.note.Note;
import com.evernote.note.Reminder;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.util.Base64Util;
import com.evernote.util.MapBasedObject;

/**
 * Preferences data representing QuickNote's info.
 * 1. Able to handle multiple quicknotes by using passed in suffix.
 * 2. values are stored in Evernote settings file instead of default preferences.
 */
public class QuickNotePreferences {

    public static final Logger LOGGER = Logger.getLogger("QuickNotePreferences");
    /**
     * Gates the debug log lines in persistNoteGUID and resetAllData; it is true for non-public
     * builds.
     */
    public static final boolean DEBUG = !Evernote.isPublicBuild();

    public static final String FILE_NAME = "QuickNotePreferences";


    /**
     * Quick note info type/key that can be saved.
     */
    public enum QType implements MapBasedObject.Typed {
        /**
         * The first argument is the stored key name and the second is the only value class that
         * putValue and getValues handle for it; renaming a key leaves previously written data
         * under the old name.
         */
        NOTEGUID("note", String.class),
        NOTEBOOKGUID("notebook", String.class),
        LINKEDNOTEBOOKGUID("linkedNotebook", String.class),


        TITLE("title", String.class),

        CONTENT("content", String.class),

        REMINDER_DUE_DATE("reminder", Long.class),

        REMINDER_TASK_ORDER("reminder_task_order", Long.class),

        TIMESAVED("timeSaved", Long.class);

        private final Class<?> mTypeClass;

        // Key under which the value is persisted (combined with the instance suffix)
        private final String mPrefKey;

        QType(String prefKey, Class<?> cls) {
            mPrefKey = prefKey;
            mTypeClass = cls;
        }

        @Override
        public Class<?> type() {
            return mTypeClass;
        }

        @Override
        public String toString() {
            return mPrefKey;
        }

        public boolean isString() {
            return mTypeClass.equals(String.class);
        }

        public boolean isLong() {
            return mTypeClass.equals(Long.class);
        }

        /**
         * Rejects null and any object that is not of the declared class; for example, an Integer 5
         * fails for a Long key.
         */
        public boolean validateValue(Object value) {
            return (value != null) && mTypeClass.isInstance(value);
        }

        /**
         * Null, an empty string for String keys and 0 for Long keys all count as empty, which lets
         * isEqual treat a missing value and a reset value as the same.
         */
        public boolean isEmptyValue(Object value) {
            if (value == null) {
                return true;
            } else if (isString()) {
                return TextUtils.isEmpty((String) value);
            } else if (isLong()) {
                return ((Long) value) == 0;
            }
            return false;
        }
    }

    /**
     * In-memory map from QType to value, used to collect values before persisting them in one
     * batch or comparing them with stored ones.
     */
    public static class QValues extends MapBasedObject<QType, QValues> {

        public QValues() {
            super(QType.class);
        }

        @Override
        public QValues self() {
            return this;
        }

        public QValues put(QType key, Object value) {
            return setValue(key, value);
        }

        public Object get(QType key, Object defaultValue) {
            return getObjectValue(key, defaultValue);
        }

        public long getLong(QType key, long defaultValue) {
            return getObjectValue(key, defaultValue);
        }

        public String getString(QType key, String defaultValue) {
            return getObjectValue(key, defaultValue);
        }

        public void extractTypeValuesFromNote(QType[] keyTypes,
                                              NotesHelper notesHelper, Note fullNote) throws Exception {
            for (QType keyType : keyTypes) {
                QuickNotePreferences.extractValueFromNote(
                        keyType, notesHelper, fullNote, this);
            }
        }

        /**
         * Only the given keys are compared. For each key, identical references (including both
         * null) match, and two empty values match, for example a missing TITLE against "" or
         * REMINDER_DUE_DATE 0L against none. Otherwise equals() decides, so one empty side against
         * a real value fails.
         */
        public boolean isEqual(QType[] keyTypes, QValues values) {
            for (QType keyType : keyTypes) {
                Object value1 = get(keyType, null);
                Object value2 = values.get(keyType, null);

                if (value1 == value2) {
                    continue;
                }

                // Treat as equivalent if both are "empty" values
                if (keyType.isEmptyValue(value1) && keyType.isEmptyValue(value2)) {
                    continue;
                }

                if ((value1 == null) || (value2 == null) || !value1.equals(value2)) {
                    return false;
                }
            }

            return true;
        }
    }


    /**
     * Returns null for a null or empty root, so callers must check the result; otherwise each call
     * builds a new instance whose only shared state is the preference file.
     */
    public static QuickNotePreferences getInstance(String persistanceRoot) {
        if (TextUtils.isEmpty(persistanceRoot)) {
            return null;
        }
        return new QuickNotePreferences(persistanceRoot);
    }

    public static String getFilename() {
        return FILE_NAME;
    }

    public static void deleteAllInfo(Context context) {
        // Clears every key in the file, covering all suffixes at once, and uses commit() so the
        // clear is written synchronously, unlike the apply() used by instance writes.
        context.getSharedPreferences(getFilename(), Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static boolean isPreferenceFileEmpty(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(getFilename(), Context.MODE_PRIVATE);
        // Counts keys of every suffix, so one stored quick note makes the whole file non-empty.
        return sharedPreferences.getAll() == null || sharedPreferences.getAll().size() == 0;
    }

    public String mPersistanceKeySuffix;

    // Every stored key is suffixed with "-" plus the given key, so several quick notes can coexist
    public QuickNotePreferences(String persistanceKey) {
        // For example, the key "widget7" gives the suffix "-widget7", and the note guid is then
        // stored under "note-widget7".
        mPersistanceKeySuffix = "-" + persistanceKey;
    }

    /**
     * Check to see if all required (validated) data is present
     */
    public boolean validate(long age) {
        // Requires a non-empty note guid, a non-empty linked or plain notebook guid and, unless
        // age is 0, that TIMESAVED plus age is not in the past. For example, a note saved at T
        // with age 60000 stays valid until T+60000 ms; a missing TIMESAVED reads as 0, which fails
        // any positive age.
        SharedPreferences preferences = getPreferences();
        return hasNonEmptyStringValue(preferences, QType.NOTEGUID)
                && (hasNonEmptyStringValue(preferences, QType.LINKEDNOTEBOOKGUID)
                || hasNonEmptyStringValue(preferences, QType.NOTEBOOKGUID))
                && (age == 0
                || getLongValue(QType.TIMESAVED) + age >= System.currentTimeMillis());
    }

    /**
     * Writes the note guid, one of the two notebook keys chosen by linkedNotebook, and the save
     * time in one apply(). A null noteGUID removes the note key and stores TIMESAVED as 0, which
     * makes validate fail for any positive age.
     */
    public void persistNoteGUID(String noteGUID, String notebookGUID, boolean linkedNotebook) {
        if (DEBUG) {
            LOGGER.d("persistNoteGUID - noteGuid = " + noteGUID + "; persistanceKey = "
                    + mPersistanceKeySuffix);
        }

        SharedPreferences.Editor editor = getPreferences().edit();
        putValue(editor, QType.NOTEGUID, noteGUID);
        putValue(editor,
                (linkedNotebook ? QType.LINKEDNOTEBOOKGUID : QType.NOTEBOOKGUID),
                notebookGUID);
        putValue(editor, QType.TIMESAVED,
                ((noteGUID == null) ? 0L : System.currentTimeMillis()));
        editor.apply();
    }

    public void persistValue(QType key, Object value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        putValue(editor, key, value);
        editor.apply();
    }

    /**
     * Writes every key present in values in one batch; a key mapped to null is removed by
     * putValue.
     */
    public void persistValues(QValues values) {
        if (values == null) {
            return;
        }

        SharedPreferences.Editor editor = getPreferences().edit();
        for (QType key : values.keySet()) {
            putValue(editor, key, values.get(key, null));
        }
        editor.apply();
    }

    public void removeValue(QType key) {
        SharedPreferences.Editor editor = getPreferences().edit();
        removeValue(editor, key);
        editor.apply();
    }

    /**
     * Removes only this instance's keys; other suffixes in the same file are kept.
     */
    public void resetAllData() {
        if (DEBUG) {
            LOGGER.d("resetAllData - persistanceKey = " + mPersistanceKeySuffix);
        }

        SharedPreferences.Editor editor = getPreferences().edit();
        for (QType key : QType.values()) {
            removeValue(editor, key);
        }
        editor.apply();
    }

    /**
     * True when none of the QType keys exists for this suffix, or when the preference file cannot
     * be obtained.
     */
    public boolean isEmpty() {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            for (QType key : QType.values()) {
                if (hasValue(preferences, key)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Nullable
    public boolean isLinkedNotebook() {
        return hasNonEmptyStringValue(getPreferences(), QType.LINKEDNOTEBOOKGUID);
    }

    @Nullable
    public String getNoteGUID() {
        return getStringValue(QType.NOTEGUID);
    }

    @Nullable
    public String getNotebookGUID() {
        // The linked notebook guid takes precedence; the plain notebook guid is the fallback when
        // the linked one is null or empty.
        String guid = getStringValue(QType.LINKEDNOTEBOOKGUID);
        if (TextUtils.isEmpty(guid)) {
            guid = getStringValue(QType.NOTEBOOKGUID);
        }
        return guid;
    }

    @Nullable
    public Long getTimeSaved() {
        // A missing TIMESAVED yields 0, because getLongValue defaults to 0.
        return getLongValue(QType.TIMESAVED);
    }

    public boolean hasValue(QType key) {
        return hasValue(getPreferences(), key);
    }

    @Nullable
    public QValues getValues(QType[] keys) {
        QValues values = new QValues();
        SharedPreferences preferences = getPreferences();

        if (preferences == null) {
            return null;
        }
        // A null key array means all QType values.
        if (keys == null) {
            keys = QType.values();
        }
        for (QType key : keys) {
            String prefKey = getPrefValueKey(key);
            // Only keys that are actually stored are copied, so absent keys stay absent in the
            // result rather than becoming defaults; strings are decoded before they are put.
            if (preferences.contains(prefKey)) {
                String valueString;
                Long valueLong;
                if (key.isString()) {
                    valueString = getStringValue(preferences, key);
                    if (valueString != null) {
                        values.put(key, valueString);
                    }
                } else if (key.isLong()) {
                    valueLong = preferences.getLong(prefKey, 0);
                    if (valueLong != null) {
                        values.put(key, valueLong);
                    }
                }
            }
        }
        return (values);
    }

    /**
     * Fills values with the entry for key taken from the note; keys not listed in the switch, such
     * as NOTEGUID or TIMESAVED, leave values unchanged.
     */
    public static void extractValueFromNote(QType key,
                                            NotesHelper notesHelper, Note fullNote, QValues values) throws Exception {
        Reminder reminder;

        switch (key) {

            case TITLE: {
                values.put(key, notesHelper.getTitle(0));
                break;
            }

            case CONTENT: {
                // Strip off the en-xml wrapper from the ENML
                String enml = fullNote.getEnml().replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"><div>", "");
                enml = enml.replace("</div></en-note>", "");

                // Html.fromHtml converts the remaining markup to plain text, so CONTENT holds text
                // rather than markup; if the note's header does not match the literal prefix
                // exactly, the replace does nothing and the whole string still goes through
                // fromHtml.
                values.put(key, Html.fromHtml(enml).toString());
                break;
            }

            case REMINDER_DUE_DATE: {
                // 0 stands for no reminder or no due date, which isEmptyValue treats as empty.
                long reminderDue = 0;
                reminder = notesHelper.getReminder(0);
                if ((reminder != null) && (reminder.dueDate != null)) {
                    reminderDue = reminder.dueDate.getTime();
                }
                values.put(key, reminderDue);
                break;
            }

            case REMINDER_TASK_ORDER: {
                // Same 0 default for a missing reminder or task order.
                long taskOrder = 0;
                reminder = notesHelper.getReminder(0);
                if ((reminder != null) && (reminder.taskOrder != null)) {
                    taskOrder = reminder.taskOrder.getTime();
                }
                values.put(key, taskOrder);
                break;
            }

            default:
                break;
        }
    }

    /**
     * For example, REMINDER_DUE_DATE with the suffix "-a" becomes "reminder-a"; all stored names
     * are built here or in the String overload below.
     */
    public final String getPrefValueKey(QType key) {
        return key.toString() + mPersistanceKeySuffix;
    }

    public final String getPrefValueKey(String prefKey) {
        return prefKey + mPersistanceKeySuffix;
    }

    public SharedPreferences getPreferences() {
        // Fetched on each call rather than cached, using the application context and FILE_NAME.
        return Preferences.getPreferences(Evernote.getEvernoteApplicationContext(), getFilename());
    }

    /**
     * Null removes the key, and String and Long values are stored, strings after safeEncode. Any
     * other type, such as an Integer, is only logged and nothing is written. Returns the same
     * editor so callers can batch several writes before apply().
     */
    public final SharedPreferences.Editor putValue(SharedPreferences.Editor editor, QType key,
                                                   Object value) {
        String prefKey = getPrefValueKey(key);
        if (value == null) {
            editor.remove(prefKey);
        } else if (value instanceof String) {
            editor.putString(prefKey, Base64Util.safeEncode((String) value));
        } else if (value instanceof Long) {
            editor.putLong(prefKey, (Long) value);
        } else {
            LOGGER.error("putValue: Unknown type for value:  " + value);
        }
        return editor;
    }


    public final void removeValue(
            SharedPreferences.Editor editor, QType key) {
        String prefKey = getPrefValueKey(key);
        editor.remove(prefKey);
    }


    public boolean hasValue(SharedPreferences preferences, QType key) {
        return ((preferences == null) ? false :
                preferences.contains(getPrefValueKey(key)));
    }

    public final long getLongValue(QType key) {
        return getLongValue(getPreferences(), key);
    }

    /**
     * Falls back to 0 when the key is missing; the catch also turns a failing read, such as a
     * stored value that is not a long or null preferences, into 0.
     */
    public final long getLongValue(SharedPreferences preferences, QType key) {
        long result = 0;
        try {
            result = preferences.getLong(getPrefValueKey(key), 0);
        } catch (Exception exc) {
            /* ignore */
        }
        return result;
    }

    public final String getStringValue(QType key) {
        return getStringValue(getPreferences(), key);
    }

    public final String getStringValue(SharedPreferences preferences, QType key) {
        // Decodes whatever putValue stored; a missing key passes null to safeDecode.
        return Base64Util.safeDecode(preferences.getString(getPrefValueKey(key), null));
    }

    public final boolean hasNonEmptyStringValue(SharedPreferences preferences, QType key) {
        return !TextUtils.isEmpty(getStringValue(preferences, key));
    }
}
