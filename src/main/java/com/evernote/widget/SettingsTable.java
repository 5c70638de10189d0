/*
 * Holds the integer codes stored for widget settings, namely button types, top-bar styles, sizes,
 * widget types and note-list types, plus the settings table name. NoteListType pairs each list
 * type with a display string resource and a stored numeric id. getNoteListType maps a stored id
 * back to its constant. toString resolves the label through the application context, so that
 * context must exist when it is called.
 */
package com.evernote.widget;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.obnevio.everconnection.R;

public class SettingsTable {

    public static final String TABLE_NAME = "widget_settings";

    /**
     * Button codes are not contiguous: 12 has no constant, and INVISIBLE is -1, outside the
     * non-negative range used by the real buttons.
     */
    public static class BtnType {
        public static final int QUICK_NOTE = 0;
        public static final int CAMERA = 1;
        public static final int AUDIO = 2;
        public static final int HANDWRITING = 3;
        public static final int REMINDER = 4;
        public static final int TEXT_NOTE = 5;
        @Deprecated
        public static final int WORK_CHAT = 6;
        @Deprecated
        public static final int DOCUMENT_CAMERA = 7;
        @Deprecated
        public static final int BUSINESS_CARD_CAMERA = 8;
        public static final int SEARCH = 9;
        @Deprecated
        public static final int SPEECH_TO_TEXT = 10;
        public static final int ATTACHMENT = 11;
        public static final int SETTINGS = 13;
        public static final int FAST_SNAPSHOT = 14;
        public static final int OCR = 15;

        public static final int INVISIBLE = -1;
    }

    public static class TopStyle {
        public static final int GREEN = 0;
        public static final int BLACK = 1;
    }

    /**
     * Codes follow (first - 1) * 4 + (second - 1), so SIZE_3x2 is 2 * 4 + 1 = 9, and the range
     * runs from 0 for 1x1 to 15 for 4x4.
     */
    public static class WidgetSize {
        public static final int SIZE_1x1 = 0;
        public static final int SIZE_1x2 = 1;
        public static final int SIZE_1x3 = 2;
        public static final int SIZE_1x4 = 3;
        public static final int SIZE_2x1 = 4;
        public static final int SIZE_2x2 = 5;
        public static final int SIZE_2x3 = 6;
        public static final int SIZE_2x4 = 7;
        public static final int SIZE_3x1 = 8;
        public static final int SIZE_3x2 = 9;
        public static final int SIZE_3x3 = 10;
        public static final int SIZE_3x4 = 11;
        public static final int SIZE_4x1 = 12;
        public static final int SIZE_4x2 = 13;
        public static final int SIZE_4x3 = 14;
        public static final int SIZE_4x4 = 15;
    }

    /**
     * Value 1 has no constant, so the stored widget types are 0, 2 and 3 only.
     */
    public static class WidgetType {
        public static final int WIDGET_BASIC = 0;
        public static final int WIDGET_GRID = 2;
        public static final int WIDGET_LIST = 3;
    }

    public enum NoteListType {
        LAST_VIEWED(R.string.widget_type_recently_viewed, 0),
        LAST_UPDATED(R.string.widget_type_recently_updated, 1),
        REMINDERS(R.string.widget_type_reminders, 2),
        NOTEBOOK(R.string.widget_type_notebook, 3),
        TAG(R.string.widget_type_tags, 4),
        SAVED_SEARCH(R.string.widget_type_saved_searches, 5),
        SHORTCUTS(R.string.widget_type_shortcuts, 6);

        public int mStringId;
        /**
         * Numeric code that getNoteListType compares against; it is filled from the second
         * constructor argument, while mStringId takes the first.
         */
        public int mId;

        NoteListType(int id, int version) {
            mStringId = id;
            mId = version;
        }

        public int getId() {
            return mId;
        }

        @Nullable
        public static NoteListType getNoteListType(int id) {
            for (NoteListType type : values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            // The label is read from the string resource at call time rather than stored, so it
            // follows the app's current resources.
            return Evernote.getEvernoteApplicationContext().getString(mStringId);
        }
    }

    public SettingsTable() {
    }
}
