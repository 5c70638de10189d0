/*
 * String key constants that share one naming space. Each key's value equals its own constant name,
 * except INFO_SCREEN_VALUE_LINKEDNB, whose value is INFO_SCREEN_LINKEDNB.
 */
package com.evernote.ui.helper;

public class NoteListExtra {
    public static final String IS_BUSINESS_NB = "IS_BUSINESS_NB";
    public static final String IS_BUSINESS_TAG = "IS_BUSINESS_TAG";
    public static final String IS_BUSINESS_STACK = "IS_BUSINESS_STACK";

    public static final String IS_LINKED = "IS_LINKED";
    public static final String LINKED_NB = "LINKED_NB";
    public static final String LINKED_NB_RESTRICTIONS = "LINKED_NB_RESTRICTIONS";
    public static final String IS_BUSINESS_NB_PUBLISHED = "IS_BUSINESS_NB_PUBLISHED";

    public static final String CONTENT_CLASS = "CONTENT_CLASS";
    public static final String RELATED_EMPHASIZE = "RELATED_EMPHASIZE";
    public static final String IS_PICKER_MODE = "IS_PICKER_MODE";
    public static final String KEY = "KEY";
    public static final String NAME = "NAME";
    public static final String LOCATION_FILTER = "LOCATION_FILTER";
    public static final String FILTER_BY = "FILTER_BY";

    public static final String SHOW_LEFT_FRAGMENT = "SHOW_LEFT_FRAGMENT";

    /**
     * Holds a notebook guid under a key separate from the other notebook keys.
     */
    public static final String ORIGINAL_NOTEBOOK_GUID = "ORIGINAL_NOTEBOOK_GUID";

    /**
     * The two scroll keys are separate, so a position and its top offset can be stored side by
     * side.
     */
    public static final String SCROLL_POSITION = "SCROLL_POSITION";
    public static final String SCROLL_OFFSET_TOP = "SCROLL_OFFSET_TOP";

    public static final String TAG_LIST = "TAG_LIST";

    public static final String INFO_SCREEN = "INFO_SCREEN";
    /**
     * Named as a value to store under INFO_SCREEN rather than as a key. Its string omits "VALUE",
     * so comparisons must use this constant and not its name.
     */
    public static final String INFO_SCREEN_VALUE_LINKEDNB = "INFO_SCREEN_LINKEDNB";

    public static final String EXTRA_JUST_JOINED = "EXTRA_JUST_JOINED";
}
