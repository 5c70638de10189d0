/*
 * Keeps four flags under the instance lock: availability, set from editor reports with a change
 * result for the caller, and separate enable switches. doUndo and doRedo check the combined flag
 * before asking the composer to act.
 */
package com.evernote.note.composer.richtext.ce;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.undo.IUndoManager;

/**
 * Undo and redo for the web editor: the editor keeps the history itself, so this only tracks
 * whether undo and redo are enabled and available, and hands the actions to the composer.
 * An action is offered only when it is both enabled and available.
 */
public class CeUndoManager implements IUndoManager {

    private final RichTextComposerCe mComposer;

    /**
     * Enable flags start true, so availability alone decides until something turns them off;
     * availability starts false.
     */
    private boolean mUndoEnabled = true;
    private boolean mRedoEnabled = true;
    private boolean mUndoAvailable;
    private boolean mRedoAvailable;

    public CeUndoManager(RichTextComposerCe composer) {
        mComposer = composer;
    }

    /**
     * @return true if the availability changed
     */
    public synchronized boolean setUndoAvailable(boolean available) {
        // The returned change lets a caller tell whether a repeated report altered anything.
        boolean changed = mUndoAvailable != available;
        mUndoAvailable = available;
        return changed;
    }

    /**
     * @return true if the availability changed
     */
    public synchronized boolean setRedoAvailable(boolean available) {
        boolean changed = mRedoAvailable != available;
        mRedoAvailable = available;
        return changed;
    }

    public synchronized void setUndoEnabled(boolean enabled) {
        mUndoEnabled = enabled;
    }

    public synchronized void setRedoEnabled(boolean enabled) {
        mRedoEnabled = enabled;
    }

    @Override
    public boolean doUndo() {
        // Not synchronized: the lock is held only while the flags are read, not during the
        // composer call; when undo is unavailable the composer is never called and false is
        // returned.
        return isUndoAvailable() && mComposer.doUndoAction();
    }

    @Override
    public synchronized boolean isUndoAvailable() {
        return mUndoEnabled && mUndoAvailable;
    }

    @Override
    public boolean doRedo() {
        // Same as doUndo, using the redo flags and the composer's redo action.
        return isRedoAvailable() && mComposer.doRedoAction();
    }

    @Override
    public synchronized boolean isRedoAvailable() {
        return mRedoEnabled && mRedoAvailable;
    }
}
