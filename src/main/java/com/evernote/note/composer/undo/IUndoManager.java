/*
 * Undo and redo steps, each paired with an availability query.
 */
package com.evernote.note.composer.undo;

public interface IUndoManager {

    boolean doUndo();
    boolean isUndoAvailable();

    boolean doRedo();
    boolean isRedoAvailable();
}
