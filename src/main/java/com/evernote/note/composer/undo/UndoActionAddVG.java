/*
 * Add-group undo action: fixes the create flag to true, so undo removes the group and redo
 * reinserts its snapshot.
 */
package com.evernote.note.composer.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.IRichViewGroup;

public class UndoActionAddVG extends UndoActionAddRemoveVG {

    public UndoActionAddVG(Bundle savedInstance) {
        super(true, savedInstance);
    }

    public UndoActionAddVG(int viewIndex, IRichViewGroup rvg) {
        super(true, viewIndex, rvg);
    }
}
