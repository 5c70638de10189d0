/*
 * String keys for intent extras, grouped by screen. NotesView extends NoteList, so its keys are
 * also reachable as NotesView.KEY, NotesView.NAME and so on.
 */
package com.evernote.ui.helper;

public class Extra {

    public static class NotesView extends NoteList {
        public static final String POSITION = "POSITION";
        public static final String NOTE_GUID = "GUID";
        public static final String USER_ID = "USER_ID";
        public static final String SORT_BY = "SORT_BY";
    }

    public static class NoteList {
        public static final String IS_LINKED = "IS_LINKED";
        public static final String KEY = "KEY";
        public static final String NAME = "NAME";
        public static final String LINKED_NB = "LINKED_NB";
        public static final String FILTER_BY = "FILTER_BY";
    }
}
