/*
 * Records adding or removing a view group at an index so it can be undone and redone. One flag
 * picks the direction, and doOperation flips it for undo, so the same data serves both. A removal
 * captures the group's saved instance at creation. An add stays temporary until
 * resolveTemporaryState snapshots the group at its index. The index and snapshot are saved into a
 * Bundle and restored from it.
 */
package com.evernote.note.composer.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;

public abstract class UndoActionAddRemoveVG extends UndoAction {

    public static final String SI_VG_ACTION_VIEW_TYPE = "SI_VG_ACTION_VIEW_TYPE";
    public static final String SI_VG_ACTION_SAVED_INSTANCE = "SI_VG_ACTION_SAVED_INSTANCE";

    public boolean _bCreateGroup;
    public RVGSavedInstance _savedInstance = null;

    public UndoActionAddRemoveVG(boolean createGroup, Bundle savedInstance) {
        super(createGroup ? UndoActionType.GroupAdded : UndoActionType.GroupRemoved, savedInstance);

        _bCreateGroup = createGroup;
        // Reads back the snapshot stored by getSavedInstance; it can be null if the action was
        // saved while still temporary.
        _savedInstance = savedInstance.getParcelable(SI_VG_ACTION_SAVED_INSTANCE);
    }

    public UndoActionAddRemoveVG(boolean createGroup, int viewIndex, IRichViewGroup rvg) {
        super(createGroup ? UndoActionType.GroupAdded : UndoActionType.GroupRemoved, false, rvg.getViewGroupId(), false);

        _bCreateGroup = createGroup;
        _viewIndex = viewIndex;
        // A removal snapshots the group now, while it still exists, so undo can reinsert it; an
        // add leaves it null until resolved.
        if (!createGroup) {
            _savedInstance = rvg.getSavedInstance();
        }

    }


    public boolean deleteVG(IUndoManagerOwner controller) {
        return controller.removeRichViewGroup(_viewIndex);
    }

    public boolean doOperation(IUndoManagerOwner controller, boolean bReverse) {
        // Example: for an add, redo gives false != true, so insert; undo gives true != true, so
        // remove; for a removal, undo gives true != false, so insert the snapshot.
        boolean bToCreate = (bReverse != _bCreateGroup);
        boolean bRes = false;
        if (bToCreate) {
            bRes =  controller.insertRichViewGroup(_savedInstance, _viewIndex);
        } else {
            bRes = controller.removeRichViewGroup(_viewIndex);
        }
        return bRes;
    }

    /***********************************
     * Override Methods
     ***********************************/
    @Override
    public boolean isInTemporaryState() {
        // Temporary while the index is unset (default -1) or no snapshot has been taken.
        return _viewIndex < 0 || _savedInstance == null;
    }

    @Override
    public boolean resolveTemporaryState(IUndoManagerOwner manager) {
        if (!isInTemporaryState()) {
            return true;
        }

        // Both overloads return true at once if already resolved, and false when there is no index
        // or no group to snapshot.
        if (_viewIndex < 0) {
            return false;
        }

        IRichViewGroup rvg = manager.getViewGroupByIndex(_viewIndex);
        if (null == rvg) {
            return false;
        }

        _savedInstance = rvg.getSavedInstance();
        return true;
    }

    @Override
    public boolean resolveTemporaryState(IRichViewGroup rvg) {
        if (!isInTemporaryState()) {
            return true;
        }

        if (_viewIndex < 0) {
            return false;
        }

        if (null == rvg) {
            return false;
        }

        _savedInstance = rvg.getSavedInstance();
        return true;
    }

    public boolean doUndo(IUndoManagerOwner controller) {
        return doOperation(controller, true);
    }

    public boolean doRedo(IUndoManagerOwner controller) {
        return doOperation(controller, false);
    }

    @Override
    public Bundle getSavedInstance() {
        Bundle bundle = getSavedInstanceBase();
        if (bundle != null) {
            bundle.putParcelable(SI_VG_ACTION_SAVED_INSTANCE, _savedInstance);
        }
        return bundle;
    }

    @Override
    public String toString() {
        // Falls back to a marker string when no snapshot exists, since the view type is read from
        // the snapshot.
        return _savedInstance != null ? super.toString()+ String.format(" viewType=%s", _savedInstance.mViewType) :
                super.toString()+ String.format(" _savedInstance == null", _savedInstance != null);
    }
}
