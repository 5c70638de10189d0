/*
 * Declares paired start and finish callbacks for a note and for each resource within it.
 */
package com.evernote.util;

import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;

public interface NoteCreationAdapter {

    public void startNote(Note note);

    public void finishNote(Note note);

    public void startResource(Note note, Resource resource);

    public void finishResource(Note note, Resource resource);

}
