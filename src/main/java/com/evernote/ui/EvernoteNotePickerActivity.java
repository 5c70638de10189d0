/*
 * An EvernoteFragmentActivity whose content is a new NoteListPickerFragment, and which reports its
 * class name from getGAName.
 */
package com.evernote.ui;

/**
 * Lets another app pick a note (action NOTE_PICKER, see URIBrokerActivity): shows the note list in
 * picker mode, whose fragment sets the picked note as the result and finishes.
 */
public class EvernoteNotePickerActivity extends EvernoteFragmentActivity {

    @Override
    public EvernoteFragment createFragment() {
        return NoteListPickerFragment.newInstance();
    }

    @Override
    public String getGAName() {
        return "EvernoteNotePickerActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
