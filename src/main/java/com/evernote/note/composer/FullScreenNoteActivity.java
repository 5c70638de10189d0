/*
 * Everything except the name getGAName returns is inherited from NewNoteActivity; the class itself
 * is what marks the full-screen case.
 */
package com.evernote.note.composer;

/**
 * The common-editor note screen opened full screen (NavigationManager.NoteView.getFullScreenActivityClass).
 * NewNoteActivity reroutes the content classes the common editor does not show to the full-screen
 * non-CE note view when the running activity is this one.
 */
public class FullScreenNoteActivity extends NewNoteActivity {

    @Override
    public String getGAName() {
        return "FullScreenNoteActivity";
    }
}
