/*
 * Callbacks that carry out one undo or redo action, reporting success.
 */
package com.evernote.note.composer.undo;

public interface IUndoActor {
    boolean doUndoAction(UndoAction action);
    boolean doRedoAction(UndoAction action);
}
