/*
 * Delegates all behaviour to UndoActionAddRemoveVG, passing false as its first flag in both the
 * direct constructor and the Bundle-restoring one.
 */
package com.evernote.note.composer.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.IRichViewGroup;

public class UndoActionRemoveVG extends UndoActionAddRemoveVG {

    public UndoActionRemoveVG(int newViewIndex, IRichViewGroup vgForUndo) {
        super(false, newViewIndex, vgForUndo);
    }

    @SuppressWarnings("unused")
    public UndoActionRemoveVG(Bundle b) {
        super(false, b);
    }
}
