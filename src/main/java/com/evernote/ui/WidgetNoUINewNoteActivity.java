package com.evernote.ui;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Variant of WidgetNewNoteActivity that reports under its own analytics name.
 */
public class WidgetNoUINewNoteActivity extends WidgetNewNoteActivity {

    public static final Logger LOGGER = Logger.getLogger(WidgetNoUINewNoteActivity.class);

    /**
     * Returned by getGAName so this activity's events are reported separately from the parent's.
     */
    public static final String GA_NAME = "WidNewNoteNoUI";

    @Override
    public String getGAName() {
        return GA_NAME;
    }
}
