/*
 * Keeps undo and redo history for a rich-text editor's view groups as two lists used as stacks,
 * with index 0 as the newest entry, and replays entries through the owner's doUndoAction and
 * doRedoAction. Actions arrive through addUndoAction. Outside a group, each accepted action is
 * pushed alone and may merge with the previous single-entry group. Inside nested
 * startActionsGroup/endActionsGroup calls, actions are collected instead; at the outermost end
 * they are reconciled with the view group ids seen at start and finish, then pushed as one group.
 * The lastInGroup flag on the newest entry of each group is the boundary that doUndo and doRedo
 * stop at. The owner is notified when undo or redo availability changes, and the state can be
 * saved to and restored from a Bundle.
 */
package com.evernote.note.composer.undo;

import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;

import java.util.ArrayList;
import java.util.List;

public class UndoManager implements IUndoManager {
    public static final Logger LOGGER = Logger.getLogger("UndoManager");
    public static final boolean DEBUG = false;

    /**
     * Bundle keys for the saved state. An empty list writes no key, and restore treats a missing
     * key as an empty list.
     */
    public static final String SI_UNDO_STACK     = "SI_UNDO_STACK";
    public static final String SI_REDO_STACK     = "SI_REDO_STACK";
    public static final String SI_ACTIONS_GROUP  = "SI_ACTIONS_GROUP";
    public static final String SI_IDS_ON_START   = "SI_IDS_ON_START";
    public static final String SI_GROUPING_LEVEL = "SI_GROUPING_LEVEL";

    /**
     * Until this is set to true, addUndoAction and the group start/end calls do nothing.
     */
    public boolean _bEnabled = false;
    /**
     * Nesting depth of startActionsGroup calls. Only the transition from 0 and the return to 0 do
     * real work.
     */
    public int     _iGrouping = 0;
    /**
     * Set while the owner replays an entry, so that any actions the owner registers during the
     * replay are ignored by addUndoAction.
     */
    public boolean _bUndoRedoInProgress = false;

    /**
     * In both stacks index 0 is the top. Within a group, only the newest entry pushed to the undo
     * stack carries lastInGroup.
     */
    public final List<UndoAction> _undoStack = new ArrayList<UndoAction>();
    public final List<UndoAction> _redoStack = new ArrayList<UndoAction>();
    /**
     * Actions collected while a group is open. They reach _undoStack only through
     * proceedOuterGroupEnd.
     */
    public final List<UndoAction>             _groupActions = new ArrayList<UndoAction>();
    /**
     * View group ids taken at the outermost group start and at group end. proceedOuterGroupEnd
     * edits _idsOnStart until its ids match the finish ids.
     */
    public final List<Long>                   _idsOnStart   = new ArrayList<Long>();
    public final List<Long>                   _idsOnFinish  = new ArrayList<Long>();
    /**
     * After getCurrentViewGroups, entry i here is the view group whose id was written at index i.
     * proceedOuterGroupEnd relies on this parallel indexing.
     */
    public final List<IRichViewGroup> _currentViewGroups = new ArrayList<IRichViewGroup>();

    public final IUndoManagerOwner _owner;

    public UndoManager(IUndoManagerOwner owner) {
        _owner = owner;
    }

    /**
     * restoreFromSavedInstance can call _owner.onUndoStackStateChanged, so the owner may be
     * notified while this constructor is still running.
     */
    public UndoManager(IUndoManagerOwner owner, Bundle bundle) {
        this(owner);

        restoreFromSavedInstance(bundle);
    }

    /**
     * Returns null both when there is no history and when any stored action cannot save itself, so
     * callers cannot tell these cases apart. _idsOnFinish and _currentViewGroups are not saved
     * because they are rebuilt at group end.
     */
    public synchronized Bundle getSavedInstance() {
        if (_undoStack.isEmpty() && _redoStack.isEmpty()) {
            return null;
        }

        Bundle bundle = new Bundle();
        bundle.putInt(SI_GROUPING_LEVEL, _iGrouping);

        if (!saveActionListToBundle(_undoStack,    bundle, SI_UNDO_STACK   ))
            return null;

        if (!saveActionListToBundle(_redoStack,    bundle, SI_REDO_STACK   ))
            return null;

        if (!saveActionListToBundle(_groupActions, bundle, SI_ACTIONS_GROUP))
            return null;

        if (!saveIdsListToBundle(_idsOnStart, bundle, SI_IDS_ON_START))
            return null;

        return bundle;
    }

    public synchronized void restoreFromSavedInstance(Bundle bundle) {

        // The emptiness of both stacks is captured before anything is cleared, so the owner is
        // notified only if restoring actually changes undo or redo availability.
        final boolean bUndoWasEmpty = _undoStack.isEmpty();
        final boolean bRedoWasEmpty = _redoStack.isEmpty();

        try {

            // The silent reset clears any current history before loading, so restored entries
            // replace the history rather than being appended to it.
            reset(true); // silent

            _iGrouping = bundle.getInt(SI_GROUPING_LEVEL);

            // The && chain stops at the first list that fails to load. The reset below then
            // discards the lists already loaded, so a partial history is never kept.
            boolean bRestored = restoreActionListFromBundle(_undoStack   , bundle, SI_UNDO_STACK)
                             && restoreActionListFromBundle(_redoStack   , bundle, SI_REDO_STACK)
                             && restoreActionListFromBundle(_groupActions, bundle, SI_ACTIONS_GROUP)
                             && restoreIdsListFromBundle(_idsOnStart     , bundle, SI_IDS_ON_START);

            if (!bRestored) {
                reset(true); // silent
            }

        } catch (Throwable e) {
            // A null bundle also ends here, because getInt on it throws a NullPointerException;
            // the manager is then left empty.
            LOGGER.error("=========== restoreFromSavedInstance: exception: ", e);
            reset(true); // silent
        }

        // do not fire action if no actual change happened
        if (bUndoWasEmpty != _undoStack.isEmpty()
         || bRedoWasEmpty != _redoStack.isEmpty()) {

            _owner.onUndoStackStateChanged();
        }
    }

    public synchronized void reset() {
        reset(false);
    }

    /**
     * bChanged is computed before the lists are cleared. The owner is told only when some history
     * actually disappeared and the caller did not ask for silence.
     */
    public final synchronized void reset(boolean bSilent) {
        final boolean bChanged = !_undoStack.isEmpty() || !_redoStack.isEmpty();

        _undoStack.clear();
        _redoStack.clear();
        _groupActions.clear();
        _idsOnStart.clear();
        _idsOnFinish.clear();
        _currentViewGroups.clear();

        _iGrouping = 0;
        _bUndoRedoInProgress = false;

        if (!bSilent && bChanged) {
            _owner.onUndoStackStateChanged();
        }
    }

    /**
     * Fills the caller's list with the ids of the view groups currently held in
     * _currentViewGroups, in the same order, which keeps index i of both lists pointing at the
     * same group.
     */
    public final void getCurrentViewGroups( List<Long> currentViewGroups ) {
        _owner.getViewGroups(_currentViewGroups);

        currentViewGroups.clear();

        for (IRichViewGroup vg : _currentViewGroups) {
            currentViewGroups.add(Long.valueOf(vg.getViewGroupId()));
        }
    }

    public boolean canRegisterUndos() {
        return _bEnabled && !_bUndoRedoInProgress;
    }

    /**
     * Clears the mergeable flag of the top undo entry. undoSurroundingSingleSpaces stops at a
     * non-mergeable entry, and redoSurroundingSingleSpaces stops after redoing one.
     */
    public synchronized void markLastChangeNonMergeable() {
        if (!_undoStack.isEmpty()) {
            _undoStack.get(0).setMergeable(false);
        }
    }

    public boolean isInGroup() {
        return _iGrouping > 0;
    }

    public boolean isEnabled() {
        return _bEnabled;
    }

    public void setEnabled(boolean bEnabled) {
        _bEnabled = bEnabled;
    }

    /**
     * Only the outermost start clears leftover group actions and records the view group ids
     * present before the group's edits.
     */
    public void startActionsGroup(String groupName) {
        if (!_bEnabled) {
            return;
        }

        synchronized (this) {
            if (!_undoStack.isEmpty()) {
                _undoStack.get(0).isLastInGroup();
            }

            if (_iGrouping == 0) {
                _groupActions.clear();
                getCurrentViewGroups(_idsOnStart);
            }

            _iGrouping++;
        }
    }

    /**
     * A surplus end call drives the depth below zero; it is clamped back to 0 and still goes
     * through the outer-end processing.
     */
    public void endActionsGroup(String groupName) {
        if (!_bEnabled) {
            return;
        }

        synchronized (this) {

            boolean bInGroupBegin = isInGroup();
            boolean bUndoWasEmpty = _undoStack.isEmpty();

            --_iGrouping;

            if (_iGrouping <= 0) {
                _iGrouping = 0;

                if (!_undoStack.isEmpty()) {
                    // Flags the entry that sits below the group about to be pushed, so that doUndo
                    // stops before undoing into earlier history.
                    _undoStack.get(0).setLastInGroup(true);
                }

                // If the group cannot be turned into undo entries, the whole history is reset and
                // the owner is notified, because later entries could no longer replay against the
                // right view groups.
                if (!proceedOuterGroupEnd()) {
                    reset();
                    return;
                }
            }
        }
    }

    /**
     * After a TextReplace redo, continues redoing the following single-entry groups on the same
     * text target, as long as one side of each step is a single space. The loop runs only while
     * the redo top is itself flagged lastInGroup, which means the next group has exactly one
     * entry. When sink (the last redone text action) is a single-space action, the source is
     * redone regardless of its content, and sink is then cleared so the next step needs the source
     * itself to be a single space. Returns false only when the owner fails a redo.
     */
    public final boolean redoSurroundingSingleSpaces(UndoActionTextReplace initialSink) {
        // A non-mergeable starting action means nothing may be joined to it, so redo stops after
        // it.
        if (!initialSink.isMergeable()) {
            return true;
        }

        UndoAction source;
        UndoActionTextReplace sink = initialSink;
        // Example: after redoing "word" (mergeable), a following single-entry group " " on the
        // same target is redone too. The loop then keeps going only while later entries also pair
        // with a single space.
        while (!_redoStack.isEmpty() && _redoStack.get(0).isLastInGroup()) {

            source = _redoStack.get(0);
            if (source.getUndoActionType() != UndoAction.UndoActionType.TextReplace) {
                break;

            } else {
                UndoActionTextReplace textActionSource = (UndoActionTextReplace)source;
                if (!initialSink.isSameTextTarget(textActionSource)) {
                    break;

                } else {
                    if (sink != null && sink.isSingleSpaceAction()) {

                        if (!_owner.doRedoAction(source)) {
                            return false;
                        }

                        _undoStack.add(0, _redoStack.remove(0));

                        if (source.isMergeable()) {
                            sink = null;
                        } else {
                            break;
                        }

                    } else if (textActionSource.isSingleSpaceAction()) {

                        if (!_owner.doRedoAction(source)) {
                            return false;
                        }

                        _undoStack.add(0, _redoStack.remove(0));

                        if (!source.isMergeable()) {
                            break;
                        }

                    } else {
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Redoing while a group is open would mix replayed and collected actions, so the history is
     * discarded and false is returned.
     */
    @Override
    public boolean doRedo() {
        if (_redoStack.isEmpty() || _bUndoRedoInProgress) {
            return false;
        }

        if (isInGroup()) {
            reset();
            return false;
        }

        UndoAction source;

        synchronized (this) {
            _bUndoRedoInProgress = true;

            boolean bUndoWasEmpty = _undoStack.isEmpty();
            // The redo stack holds a group's oldest entry on top and its flagged newest entry
            // deepest. Entries are therefore popped and redone until the flagged one has been
            // restored to the undo stack.
            do {
                source = _redoStack.remove(0);

                // A failed replay leaves the document and the stacks out of step, so everything is
                // reset. _bUndoRedoInProgress is cleared again after reset because reset already
                // set it to false but the early return skips the later clearing.
                if (!_owner.doRedoAction(source)) {
                    reset();
                    _bUndoRedoInProgress = false;
                    return false;

                } else {

                    _undoStack.add(0, source);

                    if (source.isLastInGroup()) {

                        if (source.getUndoActionType() == UndoAction.UndoActionType.TextReplace) {
                            if (!redoSurroundingSingleSpaces((UndoActionTextReplace) source)) {
                                reset();
                                _bUndoRedoInProgress = false;
                                return false;
                            }
                        }
                        break;
                    }
                }
            } while (!_redoStack.isEmpty());

            _bUndoRedoInProgress = false;

            // do not fire action if no actual change happened
            if (_redoStack.isEmpty()
                    || (bUndoWasEmpty != _undoStack.isEmpty())) {

                _owner.onUndoStackStateChanged();
            }
        }

        return true;
    }

    /**
     * Mirror of redoSurroundingSingleSpaces for undo. While the top undo entry forms a group of
     * its own (the stack has only one entry, or the entry below it is flagged), the top is undone
     * if it is a mergeable TextReplace on the same target and either the last undone action or the
     * top itself is a single-space action. Once a single-space source has paired with the top,
     * source is set to null, so each later step needs the top entry itself to be a single space.
     * Returns false only when the owner fails an undo.
     */
    public final boolean undoSurroundingSingleSpaces(UndoActionTextReplace initialSource) {
        UndoAction sink;
        UndoActionTextReplace source = initialSource;
        while ((  _undoStack.size() > 1 && _undoStack.get(1).isLastInGroup())
            || (  _undoStack.size() == 1)) {

            sink = _undoStack.get(0);
            if (sink.getUndoActionType() != UndoAction.UndoActionType.TextReplace
             || !sink.isMergeable()) {
                break;
            } else {
                UndoActionTextReplace textActionSink = (UndoActionTextReplace)sink;

                if (!initialSource.isSameTextTarget(textActionSink)) {
                    break;

                } else {
                    if (source != null && source.isSingleSpaceAction()) {

                        if (!_owner.doUndoAction(sink)) {
                            return false;
                        }

                        _redoStack.add(0, _undoStack.remove(0));
                        source = null;

                    } else if (textActionSink.isSingleSpaceAction()) {

                        if (!_owner.doUndoAction(sink)) {
                            return false;
                        }

                        _redoStack.add(0, _undoStack.remove(0));

                    } else {
                        break;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean doUndo() {
        if (_undoStack.isEmpty() || _bUndoRedoInProgress) {
            return false;
        }

        if (isInGroup()) {
            reset();
            return false;
        }

        synchronized (this) {
            _bUndoRedoInProgress = true;

            boolean bRedoWasEmpty = _redoStack.isEmpty();
            // An undo group runs from the top entry down to, but not including, the next entry
            // flagged lastInGroup.
            UndoAction source = _undoStack.get(0);
            do {
                if (!_owner.doUndoAction(source)) {
                    reset();
                    _bUndoRedoInProgress = false;
                    return false;

                } else {
                    // Each undone entry is pushed onto the redo top, so the group's newest entry
                    // ends deepest in the redo stack, which is the order that doRedo replays in.
                    _redoStack.add(0, _undoStack.remove(0));

                    if (_undoStack.isEmpty() || _undoStack.get(0).isLastInGroup()) {
                        break;
                    } else {
                        source = _undoStack.get(0);
                    }
                }
            } while (true);

            // On breaking out of the loop, source is the last entry undone, meaning the group's
            // oldest entry. Neighbouring single-space edits are measured against that entry.
            if (source.getUndoActionType() == UndoAction.UndoActionType.TextReplace) {
                if (!undoSurroundingSingleSpaces((UndoActionTextReplace) source)) {
                    reset();
                    _bUndoRedoInProgress = false;
                    return false;
                }
            }
            _bUndoRedoInProgress = false;

            // do not fire action if no actual change happened
            if (_undoStack.isEmpty()
             || (bRedoWasEmpty != _redoStack.isEmpty())) {

                _owner.onUndoStackStateChanged();
            }
        }
        return true;
    }

    /**
     * Accepted only while enabled and not during a replay. Inside a group the action is only
     * collected; outside a group it becomes its own undo group.
     */
    public void addUndoAction(UndoAction undoAction) {
        if (!_bEnabled || _bUndoRedoInProgress) {
            return;
        }

        synchronized (this) {
            boolean bUndoWasEmpty = _undoStack.isEmpty();
            boolean bRedoWasEmpty = _redoStack.isEmpty();

            if (!isInGroup()) {
                // An action whose temporary state cannot be resolved against the owner is dropped
                // silently and leaves the stacks unchanged.
                if (!undoAction.resolveTemporaryState(_owner)) {
                    return;
                }

                undoAction.setLastInGroup(true);

                _undoStack.add(0, undoAction);
                // The merge runs before the redo stack is cleared and requires an empty redo
                // stack, so merging happens only when no redo history existed.
                mergeSimilarUndoes();
                _redoStack.clear();

                // do not fire action if no actual change happened
                if (!bRedoWasEmpty
                        || (bUndoWasEmpty != _undoStack.isEmpty())) {
                    _owner.onUndoStackStateChanged();
                }

            } else {
                // GroupAdded actions are not collected. Instead, proceedOuterGroupEnd creates
                // UndoActionAddVG entries for view groups that are present at finish but absent at
                // start.
                if (undoAction.getUndoActionType() != UndoAction.UndoActionType.GroupAdded) {
                    _groupActions.add(undoAction);
                }
            }
        }
    }

    @Override
    public boolean isUndoAvailable() {
        return !_undoStack.isEmpty();
    }

    @Override
    public boolean isRedoAvailable() {
        return !_redoStack.isEmpty();
    }

    /**
     * An empty list writes no key. If any action returns a null bundle, the method returns false
     * and the caller throws away the partly filled bundle.
     */
    public static boolean saveActionListToBundle(List<UndoAction> actionList,
                                                 Bundle bundle,
                                                 String sKey) {

        if (!actionList.isEmpty()) {
            ArrayList<Bundle> savedActionList = new ArrayList<Bundle>();

            for (UndoAction a : actionList) {
                Bundle actionBundle = a.getSavedInstance();
                if (actionBundle == null) {
                    return false;
                }
                savedActionList.add(actionBundle);
            }

            bundle.putParcelableArrayList(sKey, savedActionList);
        }

        return true;
    }

    /**
     * The target list is always cleared first. A missing key counts as an empty list and succeeds,
     * while a present key with a null value, or any action that fails to restore, returns false
     * and leaves the list empty.
     */
    public static boolean restoreActionListFromBundle(List<UndoAction> actionList,
                                                      Bundle bundle,
                                                      String sKey) {

        actionList.clear();

        if (bundle.containsKey(sKey)) {
            ArrayList<Bundle> bundles = bundle.getParcelableArrayList(sKey);
            if (bundles == null) {
                return false;
            }

            for (Bundle b : bundles) {
                UndoAction a = UndoAction.restoreFromSavedInstance(b);
                if (a == null) {
                    actionList.clear();
                    return false;
                }
                actionList.add(a);
            }
        }

        return true;
    }

    /**
     * Always returns true. An empty list writes no key, which restoreIdsListFromBundle reads back
     * as an empty list.
     */
    public static boolean saveIdsListToBundle(List<Long> idList,
                                              Bundle bundle,
                                              String sKey) {

        if (!idList.isEmpty()) {
            long[] longs = new long[idList.size()];
            for (int iCnt = 0; iCnt < idList.size(); iCnt++) {
                longs[iCnt] = idList.get(iCnt).longValue();
            }
            bundle.putLongArray(sKey, longs);
        }

        return true;
    }

    public static boolean restoreIdsListFromBundle(List<Long> idList,
                                                   Bundle bundle,
                                                   String sKey) {

        idList.clear();

        if (bundle.containsKey(sKey)) {
            long[] ids = bundle.getLongArray(sKey);
            if (ids == null) {
                return false;
            }

            for (long l : ids) {
                idList.add(Long.valueOf(l));
            }
        }

        return true;
    }

    /**
     * Walks the list from its end and removes every action for vgId until it reaches
     * vgRemoveAction, compared by identity. Actions older than that removal are kept, and those
     * for vgId get iUndoMoveIndex as their view index. Example: for [edit A, remove A, edit A]
     * this keeps only edit A with the new index, while remove A survives only in the caller's
     * moveAndAddActions. With a null vgRemoveAction, every action for vgId is removed.
     */
    public final void removeActionsForVG(List<UndoAction> actionList,
                                         long vgId,
                                         UndoAction vgRemoveAction,
                                         int iUndoMoveIndex) {

        for (int iCnt = actionList.size() - 1; iCnt >= 0; --iCnt) {
            UndoAction a = actionList.get(iCnt);

            if (a._viewGroupId == vgId) {
                actionList.remove(iCnt);
            }

            if (vgRemoveAction != null && vgRemoveAction == a) {
                if (vgRemoveAction._viewGroupId == vgId) {
                    // The removal just above shifted the list down by one, so stepping back skips
                    // straight to the action that preceded vgRemoveAction.
                    --iCnt;
                }
                for (; iCnt >= 0; --iCnt) {
                    a = actionList.get(iCnt);

                    if (a._viewGroupId == vgId) {
                        a.setViewIndex(iUndoMoveIndex);
                    }
                }
                break;
            }
        }
    }

    /**
     * Each temporary-state action is resolved against the view group at the same index in
     * _currentViewGroups as its id holds in _idsOnFinish. Returns false if that id is not present
     * at finish or if resolving fails.
     */
    public final boolean resolveActionsToCurrentViewGroups(List<UndoAction> actionList) {

        for (UndoAction a : actionList) {
            if (a.isInTemporaryState()) {
                int iIdx = _idsOnFinish.indexOf(a.getViewGroupId());
                if (iIdx < 0
                 || !a.resolveTemporaryState(_currentViewGroups.get(iIdx))) {

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Merges the two newest entries only when the older one forms a group by itself, meaning the
     * stack has exactly two entries or the entry at index 2 is flagged. It also requires that
     * entry 1 accepts entry 0 through mergeWithNext. On success the newer entry is removed.
     */
    public final boolean mergeSimilarUndoes() {
        if (_undoStack.size() >= 2
         && _redoStack.isEmpty()
         && (_undoStack.size() <= 2 || _undoStack.get(2).isLastInGroup())
         && _undoStack.get(1).mergeWithNext(_undoStack.get(0))
         )
        {
            _undoStack.remove(0);
            return true;
        }
        return false;
    }

    /**
     * Turns the collected group actions into undo entries. First, view groups gone at finish are
     * handled: each one's removal is recorded and its later actions are dropped. Next, view groups
     * new at finish become add entries. Then position changes become remove/add pairs, and finally
     * temporary actions are bound to the current view groups. Returns false when any binding
     * fails. The finally block clears the per-group state on every exit, including exceptions.
     */
    public final boolean proceedOuterGroupEnd() {

        try {
            getCurrentViewGroups(_idsOnFinish);

            boolean bActionsEmpty = _groupActions.isEmpty();
            boolean bCountMatch   = (_idsOnFinish.size() == _idsOnStart.size());
            boolean bContentMatch = bCountMatch;

            if (bContentMatch) {
                for (int iCnt = 0; iCnt < _idsOnFinish.size(); ++iCnt) {
                    if (_idsOnFinish.get(iCnt) != _idsOnStart.get(iCnt)) {
                        bContentMatch = false;
                        break;
                    }
                }
            }

            // -- nothing to undo -- >

            if (bActionsEmpty && bContentMatch) {
                // No collected actions and no change in view groups means the group leaves no undo
                // entry.
                return true;
            }

            List<UndoAction> moveAndAddActions = new ArrayList<UndoAction>();

            {
                for (UndoAction a : _groupActions) {
                    // Setting -1 marks an action as not yet placed. GroupRemoved actions that
                    // still have -1 after the removal pass are discarded below.
                    a.setViewIndex(-1);
                }

                // The loop goes backwards so that removing index iCnt from _idsOnStart does not
                // shift the entries not yet visited. Afterwards _idsOnStart holds only ids that
                // still exist at finish.
                for (int iCnt = _idsOnStart.size() - 1; iCnt >= 0; --iCnt) {
                    long lVGId = _idsOnStart.get(iCnt).longValue();

                    if (_idsOnFinish.contains(lVGId)) {
                        continue;
                    }

                    _idsOnStart.remove(iCnt);

                    UndoAction vgRemove = null;
                    for (UndoAction a : _groupActions) {
                        if (a._viewGroupId == lVGId
                         && a.getUndoActionType() == UndoAction.UndoActionType.GroupRemoved) {

                            vgRemove = a;
                            break;
                        }
                    }

                    if (vgRemove != null) {
                        // Index iCnt is the position the view group held at start, which is where
                        // undoing its removal places it back.
                        vgRemove.setViewIndex(iCnt);
                        moveAndAddActions.add(vgRemove);
                    }

                    removeActionsForVG(_groupActions, lVGId, vgRemove, iCnt);
                }

                for (int iCnt = _groupActions.size()-1; iCnt >= 0; --iCnt) {
                    UndoAction a = _groupActions.get(iCnt);
                    if (a.getUndoActionType() == UndoAction.UndoActionType.GroupRemoved
                     && a.getViewIndex() < 0) {
                        _groupActions.remove(iCnt);
                    }
                }
                // Missing ids are inserted in ascending finish order at their finish index, so
                // that _idsOnStart gains the same ids as _idsOnFinish. Any collected actions for a
                // new view group are dropped, leaving the add entry as its only record.
                for (int iCnt = 0; iCnt < _idsOnFinish.size(); ++iCnt) {
                    long lVGId = _idsOnFinish.get(iCnt).longValue();

                    if (_idsOnStart.contains(lVGId)) {
                        continue;
                    }

                    _idsOnStart.add(iCnt, Long.valueOf(lVGId));

                    moveAndAddActions.add(new UndoActionAddVG(iCnt, _currentViewGroups.get(iCnt)));

                    removeActionsForVG(_groupActions, lVGId, null, 0);
                }
            }

            if (_idsOnFinish.size() == _idsOnStart.size()) {
                // Example: start [A, B] and finish [B, A]. At index 0, A differs from B; A's
                // finish index is 1, so RemoveVG(0, group A) and AddVG(0, group B) are recorded.
                // Index 1 then records RemoveVG(1, group B) and AddVG(1, group A).
                for (int iCnt = 0; iCnt < _idsOnFinish.size(); ++iCnt) {
                    long lVGId = _idsOnStart.get(iCnt).longValue();

                    if (lVGId != _idsOnFinish.get(iCnt).longValue())
                    {
                        int iFinishIdx = _idsOnFinish.indexOf(Long.valueOf(lVGId));

                        moveAndAddActions.add(
                                new UndoActionRemoveVG(iCnt, _currentViewGroups.get(iFinishIdx)));

                        moveAndAddActions.add(
                                new UndoActionAddVG(iCnt, _currentViewGroups.get(iCnt)));
                    }
                }

                for (int iCnt = _groupActions.size()-1; iCnt >= 0; --iCnt) {
                    UndoAction a = _groupActions.get(iCnt);
                    if (a.isInTemporaryState()) {
                        // Temporary actions whose view group is gone are dropped. The rest get
                        // their finish position, except GroupRemoved actions, which keep the start
                        // index set earlier.
                        int iIdx = _idsOnFinish.indexOf(a._viewGroupId);
                        if (iIdx < 0) {
                            _groupActions.remove(iCnt);

                        } else {
                            if (a.getUndoActionType() != UndoAction.UndoActionType.GroupRemoved) {
                                a.setViewIndex(iIdx);
                            }
                        }
                    }
                }

                if (resolveActionsToCurrentViewGroups(moveAndAddActions)
                 && resolveActionsToCurrentViewGroups(_groupActions)) {

                    if (moveAndAddActions.isEmpty() && _groupActions.isEmpty()) {
                        return true;
                    }

                    boolean bFirePenChanged;
                    // This is decided before pushing: the owner must be told if redo history is
                    // about to be cleared or if undo is about to become available.
                    if (!_redoStack.isEmpty() || _undoStack.isEmpty()) {
                        bFirePenChanged = true;

                    } else {
                        bFirePenChanged = false;
                    }

                    // Collected actions are pushed first and the move/add entries after them, so
                    // the move/add entries end up on top and are undone first. Only the new top is
                    // then flagged as the group boundary.
                    for (UndoAction a : _groupActions) {
                        _undoStack.add(0, a);
                    }

                    for (UndoAction a : moveAndAddActions) {
                        _undoStack.add(0, a);
                    }
                    if (_undoStack.size() > 0) {
                        _undoStack.get(0).setLastInGroup(true);
                    }

                    _redoStack.clear();

                    if (bFirePenChanged) {
                        _owner.onUndoStackStateChanged();
                    }

                    return true;
                }
            }
            return false;

        } finally {
            _groupActions.clear();
            _idsOnStart.clear();
            _idsOnFinish.clear();
            _currentViewGroups.clear();
        }
    }

    // Debug output is compiled out; only the traversal and the view group refresh remain.
    public void doDebugSnapshot() {
        for (Long l : _idsOnStart) {
            l.longValue();
        }

        for (UndoAction a : _undoStack) {
        }

        for (UndoAction a : _redoStack) {
        }

        _owner.getViewGroups(_currentViewGroups);
        for (IRichViewGroup vg : _currentViewGroups) {
        }
    }
}
