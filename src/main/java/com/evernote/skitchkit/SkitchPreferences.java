package com.evernote.skitchkit;

/**
 * Key names for stored preferences. Renaming a value makes settings saved under the old key
 * unreachable.
 */
public interface SkitchPreferences {

    //
    // guid of the default notebook
    //
    public static final String DEFAULT_NOTEBOOK_GUID = "notebook_guid";

    //
    // wet ink feature pref key
    //
    public static final String WET_INK_PREF = "wetink";

    public static final String HEAD_FIRST_PREF = "head_first";

    //
    // last selected color pref key
    //
    public static final String LAST_COLOR_PREF = "last_color";

    //
    // last selected tool pref key
    //
    public static final String LAST_TOOL_PREF = "last_tool";

    //
    // the set of highlights to use
    //
    public static final String HIGHLIGHT_SET = "last_highlight_pref";

}
