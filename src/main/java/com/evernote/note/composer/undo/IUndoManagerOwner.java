package com.evernote.note.composer.undo;

import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;

import java.util.List;

/**
 * An interface which should be implemented by the users of the UndoManager.
 * In addition to the {@link IUndoActor} the undo manager uses this interface to perform some operations
 */
public interface IUndoManagerOwner extends IUndoActor {

    /**
     * returns the IRVG by index in the owner
     * @param viewIndex the view index
     */
    IRichViewGroup getViewGroupByIndex(int viewIndex);

    /**
     * returns a list of all the view groups in the owner
     * @param views an empty list that should be filled with the view groups
     */
    void getViewGroups(List<IRichViewGroup> views);

    /**
     * creates a view group based on its stored instance and inserts it to the owner in the index viewIndex
     * @param svg the saved instance of the view which needs to be saved.  this was created by a call to {@link com.evernote.note.composer.richtext.Views.IRichViewGroup#getSavedInstance()}
     * @param viewIndex where to store the IRVG in the owner
     */
    boolean insertRichViewGroup(RVGSavedInstance svg, int viewIndex);

    /**
     * remove the view group from the owner and destroys the view;
     * @param iViewGroupIndex the view index to remove
     */
    boolean removeRichViewGroup(int iViewGroupIndex);

    /**
     * called when the UndoManager stack state changed, i.e. after one ore more actions were added into the stack. can happen after an action is performed.
     */
    void onUndoStackStateChanged();
}
