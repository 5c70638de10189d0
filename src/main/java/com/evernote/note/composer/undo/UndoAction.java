package com.evernote.note.composer.undo;

import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;

/**
 * Base of one undoable edit. It is persisted as a Bundle from getSavedInstance and rebuilt by
 * restoreFromSavedInstance, keyed on the type name.
 */
public abstract class UndoAction {

    public static final Logger LOGGER = Logger.getLogger("UndoAction");

    public enum UndoActionType {
        TextReplace,
        GroupAdded,
        GroupRemoved,
        CheckChanged;

        /**
         * Returns name(), so the string matches what valueOf expects.
         */
        @Override
        public String toString() {
            return this.name();
        }
    }

    public static final String SI_ACTION_TYPE = "SI_ACTION_TYPE";
    public static final String SI_ACTION_PERFORMED_BY_VIEW = "SI_ACTION_PERFORMED_BY_VIEW";
    public static final String SI_ACTION_VIEW_INDEX = "SI_ACTION_VIEW_INDEX";
    public static final String SI_ACTION_LAST_IN_GROUP = "SI_ACTION_LAST_IN_GROUP";
    public static final String SI_ACTION_VIEW_ID = "SI_ACTION_VIEW_ID";


    /***********************************
     * Member variables
     ***********************************/
    public boolean _bActionPerformedByView;          // if true the action was performed by the user interacting
                                                       // with components in the UI
    public int _viewIndex = -1;               // the view whose index it targets (where the change occurred)
    public boolean _bLastInGroup = false;
    public long _viewGroupId = 0L;                 // a group id identifying this action to a specific view in the hierarchy.
    public boolean _bMergeable = false;             // whether this action may be merged with a consecutive action
    public final UndoActionType _actionType;

    /***********************************
     * Construction
     ***********************************/
    public UndoAction(UndoActionType actionType, boolean bActionPerformedByView, long viewGroupId, boolean bMergeable) {
        _actionType = actionType;
        _bActionPerformedByView = bActionPerformedByView;
        _viewGroupId = viewGroupId;
        _bMergeable = bMergeable;
    }

    /**
     * Restores every base field except _bMergeable, which stays false after a restore.
     */
    public UndoAction(UndoActionType actionType, Bundle savedInstance) {
        _actionType = actionType;
        _bActionPerformedByView = savedInstance.getBoolean(SI_ACTION_PERFORMED_BY_VIEW);
        _viewIndex = savedInstance.getInt(SI_ACTION_VIEW_INDEX);
        _viewGroupId = savedInstance.getLong(SI_ACTION_VIEW_ID);
        _bLastInGroup = savedInstance.getBoolean(SI_ACTION_LAST_IN_GROUP);
    }

    /**
     * Returns null when the type key is missing, or when anything throws, including an unknown
     * name or a null bundle. Exceptions are logged, never rethrown.
     */
    public static UndoAction restoreFromSavedInstance(Bundle saveInstance) {
        try {
            String strType = saveInstance.getString(SI_ACTION_TYPE, null);
            if (null == strType) {
                return null;
            }

            // valueOf throws IllegalArgumentException for an unknown name; the catch below turns
            // it into null.
            UndoActionType type = UndoActionType.valueOf(strType);
            if (type == UndoActionType.GroupAdded) {
                return new UndoActionAddVG(saveInstance);
            } else if (type == UndoActionType.GroupRemoved) {
                return new UndoActionRemoveVG(saveInstance);
            } else if (type == UndoActionType.TextReplace) {
                return new UndoActionTextReplace(saveInstance);
            } else if (type == UndoActionType.CheckChanged) {
                return new UndoActionCheckChange(saveInstance);
            }
        } catch (Throwable t) {
            LOGGER.warn("=========== restoreFromSavedInstance: Exception:", t);
        }

        return null;

    }

    /***********************************
     * Public Methods
     ***********************************/
    public boolean mergeWithNext(UndoAction nextAction) {
        //override for combining two actions
        return false;
    }

    /**
     * Uses the same keys the Bundle constructor reads. The type goes in as name() so valueOf can
     * parse it back. Subclasses add their own keys to this bundle.
     */
    public Bundle getSavedInstanceBase() {
        Bundle bundle = new Bundle();
        bundle.putString(SI_ACTION_TYPE, _actionType.name());
        bundle.putBoolean(SI_ACTION_PERFORMED_BY_VIEW, _bActionPerformedByView);
        bundle.putInt(SI_ACTION_VIEW_INDEX, _viewIndex);
        bundle.putLong(SI_ACTION_VIEW_ID, _viewGroupId);
        bundle.putBoolean(SI_ACTION_LAST_IN_GROUP, _bLastInGroup);
        return bundle;
    }

    /***********************************
     * Abstract Methods
     ***********************************/

    public abstract boolean isInTemporaryState();
    /**
     * Cause the action to resolve his creation 'temporary state' to be a fully functional one
     * because it is dependent on a dependency to be created first
     * so if it needs an IRVG, it will call this method with a valid rvg for it to resolve its state
     * @param rvg provider object of the RVG dependency (IRVG, controller, VG), it might be called with null (if its null its ok)
     */
    public abstract boolean resolveTemporaryState(IRichViewGroup rvg);

    /**
     * Cause the action to resolve his creation 'temporary state' to be a fully functional one
     * because it is dependent on a dependency to be created first
     * so if it needs an IRVG, it will call this method with a valid rvg for it to resolve its state
     * @param manager provider object of the RVG dependency (IRVG, controller, VG), it might be called with null (if its null its ok)
     */
    public abstract boolean resolveTemporaryState(IUndoManagerOwner manager);

    /**
     * Implementations should start from getSavedInstanceBase; without SI_ACTION_TYPE,
     * restoreFromSavedInstance returns null.
     */
    public abstract Bundle getSavedInstance();

    /***********************************
     * Accessors
     ***********************************/
    public UndoActionType getUndoActionType() {
        return _actionType;
    }

    public int getViewIndex() { return _viewIndex; }

    public boolean isActionPerformedByView() { return _bActionPerformedByView; }

    public boolean isLastInGroup() {
        return _bLastInGroup;
    }

    public void setLastInGroup(boolean _bLastInGroup) {
        this._bLastInGroup = _bLastInGroup;
    }

    public void setMergeable(boolean bMergeable) { _bMergeable = bMergeable; }

    public boolean isMergeable() { return _bMergeable; }

    public void setViewIndex(int index) {_viewIndex = index;}

    public long getViewGroupId() {return _viewGroupId;}

    @Override
    public String toString() {
        return String.format("Undo Action: %s performedByView=%b _viewIndex=%s _bLastInGroup=%b _ViewGroupId=%d",
                _actionType.toString(), _bActionPerformedByView, _viewIndex, _bLastInGroup, _viewGroupId);
    }
}
