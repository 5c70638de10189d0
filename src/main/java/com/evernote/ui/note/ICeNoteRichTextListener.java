/*
 * Declares isTableLand, a single boolean query for implementers to answer.
 */
package com.evernote.ui.note;

public interface ICeNoteRichTextListener {
    public boolean isTableLand();
}
