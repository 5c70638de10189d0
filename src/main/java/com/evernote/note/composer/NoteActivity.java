/*
 * Inherits the whole editor from NewNoteActivity; only the name getGAName returns is its own.
 */
package com.evernote.note.composer;

/**
 * The common-editor note screen (NavigationManager.NoteView.Phone/Tablet.getActivityClass when the
 * common editor is in use). On a tablet in landscape the main screens show its intents as an embedded
 * NewNoteFragment instead of starting it.
 */
public class NoteActivity extends NewNoteActivity {

    @Override
    public String getGAName() {
        return "NoteActivity";
    }
}
