/*
 * Records a to-do checkbox toggle so it can be reversed and reapplied, storing only the target
 * check state because the old state is always its negation. doUndo and doRedo each compare the
 * box's current state with the state they expect and change it only when the two match, returning
 * false otherwise so a later conflicting toggle is left alone. The action can be saved to a Bundle
 * and rebuilt from one, and it counts as temporary while its view index is negative.
 */
package com.evernote.note.composer.undo;

import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.note.composer.richtext.Views.ToDoViewGroup;

public class UndoActionCheckChange extends UndoAction {

    public static final String TAG = "UndoActionCheckChange";
    public static final Logger LOGGER = Logger.getLogger(TAG);
    public static final boolean DEBUG = false;
    public static final String SI_CHECK_TO = "SI_CHECK_TO";
    public boolean _bToCheckState = false;

    public UndoActionCheckChange(IRichViewGroup vg, int targetViewIndex, boolean bNewCheckState) {
        super(UndoActionType.CheckChanged, true, vg.getViewGroupId(), false);
        _bToCheckState = bNewCheckState;
        // Set after the super call; a negative index keeps the action in the temporary state.
        _viewIndex = targetViewIndex;
    }

    @Override
    public boolean resolveTemporaryState(IUndoManagerOwner owner) {
        // Don't do anything in the IUndoManagerOwner implementation.
        return !isInTemporaryState();
    }

    @Override
    public boolean resolveTemporaryState(IRichViewGroup richViewGroup) {
        return !isInTemporaryState();
    }

    public boolean doUndo(ToDoViewGroup todo) {
        boolean status = false;
        // For a check action (_bToCheckState true) the old state is unchecked.
        boolean bOldCheckState = !_bToCheckState;
        boolean bCurrentCheckState = todo.isChecked();

        // Undo applies only while the box still shows the state this action set; for a check
        // action, an already unchecked box makes undo return false and stay unchanged.
        if (bCurrentCheckState == _bToCheckState) {
            // no conflict - simply change back to old state
            todo.setChecked(bOldCheckState);
            status = true;
        }
        return status;
    }

    public boolean doRedo(ToDoViewGroup todo) {
        boolean status = false;
        boolean bOldCheckState = !_bToCheckState;
        boolean bCurrentCheckState = todo.isChecked();

        if (bCurrentCheckState == bOldCheckState) {
            // no conflict - simply set to new state
            todo.setChecked(_bToCheckState);
            status = true;
        }
        return status;
    }

    @Override
    public Bundle getSavedInstance() {
        Bundle b = getSavedInstanceBase();

        // When the base returns null, nothing is written and null is returned.
        if (b != null) {
            b.putBoolean(SI_CHECK_TO, _bToCheckState);
        }

        return b;
    }

    @SuppressWarnings("unused")
    public UndoActionCheckChange(Bundle b) {
        super(UndoActionType.CheckChanged, b);
        _bToCheckState = b.getBoolean(SI_CHECK_TO);
    }

    @Override
    public boolean isInTemporaryState() {
        // resolveTemporaryState returns the negation of this, so it reports success only once a
        // real index is set.
        return (_viewIndex < 0);
    }

    @Override
    public String toString() {
        return super.toString() + String.format(" toCheckState='%b'", _bToCheckState);
    }
}
