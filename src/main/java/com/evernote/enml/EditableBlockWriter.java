/*
 * Callbacks that ENMLToEditableHTML uses to write editable markup: around the note with button
 * labels, and around each encoded text run.
 */
package com.evernote.enml;

import java.io.IOException;

public interface EditableBlockWriter {
  void writeEditableNoteStart(TagWriter writer, String addButtonText) throws IOException;
  void writeEditableBlock(String text, TagWriter writer) throws IOException;
  void writeEditableNoteEnd(TagWriter writer, String appendButtonText) throws IOException;
}
