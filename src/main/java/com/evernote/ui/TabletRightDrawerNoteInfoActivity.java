/*
 * Inherits all of its note-info behavior and only reports its own class name from getGAName.
 */
package com.evernote.ui;

/**
 * The note-info drawer screen as tablets open it (NavigationManager.NoteInfo.Tablet).
 */
public class TabletRightDrawerNoteInfoActivity extends RightDrawerNoteInfoActivity {

    @Override
    public String getGAName() {
        return "TabletRightDrawerNoteInfoActivity";
    }
}
