/*
 * Inherits all behaviour from NewNoteAloneActivity and overrides only the screen name that
 * getGAName returns.
 */
package com.evernote.note.composer;

/**
 * The common-editor note screen opened on its own, from outside the note list
 * (NavigationManager.NoteView.getAloneActivityClass).
 */
public class NewNoteAloneNoPopupActivity extends NewNoteAloneActivity {

    @Override
    public String getGAName() {
        return "NewNoteAloneNoPopupActivity";
    }
}
