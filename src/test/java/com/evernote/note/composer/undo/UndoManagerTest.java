/*
 * Drives the native editor's undo history through real to-do and horizontal-rule blocks, built by
 * their factories inside a LinearLayout under Robolectric. The factories get a state manager whose
 * only override returns the shared UndoManager, so the blocks they make reach that one history.
 * The tests then read its _undoStack or its group state. setUp switches the manager on before each
 * test, and each test builds its blocks through the factories.
 */
package com.evernote.note.composer.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.LinearLayout;

import com.evernote.note.composer.richtext.RichTextComposerStateManager;
import com.evernote.note.composer.richtext.Views.HorizontalRuleViewFactory;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;
import com.evernote.note.composer.richtext.Views.ToDoViewGroup;
import com.evernote.note.composer.richtext.Views.TodoViewFactory;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Undo history of the native editor: what a to-do records, the group a rule's split opens, and the
 * history kept in a saved state.
 */
@RunWith(RobolectricTestRunner.class)
public class UndoManagerTest {

    // the editor's side of the history (RichTextComposerNative), with no blocks of its own
    private final IUndoManagerOwner owner = new IUndoManagerOwner() {
        // Each callback reports success or returns nothing, so the manager's bookkeeping runs
        // without any editor content behind it.
        @Override public boolean doUndoAction(UndoAction action) { return true; }
        @Override public boolean doRedoAction(UndoAction action) { return true; }
        @Override public IRichViewGroup getViewGroupByIndex(int viewIndex) { return null; }
        @Override public void getViewGroups(List<IRichViewGroup> views) { }
        @Override public boolean insertRichViewGroup(RVGSavedInstance svg, int viewIndex) { return true; }
        @Override public boolean removeRichViewGroup(int iViewGroupIndex) { return true; }
        @Override public void onUndoStackStateChanged() { }
    };
    private final UndoManager undoManager = new UndoManager(owner);
    /**
     * Built with null; the override hands any factory given this manager the history above through
     * getUndoManager.
     */
    private final RichTextComposerStateManager stateManager = new RichTextComposerStateManager(null) {
        @Override
        public UndoManager getUndoManager() {
            return undoManager;
        }
    };
    private Context context;
    private LinearLayout note;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        note = new LinearLayout(context);
        undoManager.setEnabled(true);
    }

    /**
     * Makes a to-do through a factory wired to the shared history and adds its root view to the
     * layout, so the block has a parent.
     */
    private ToDoViewGroup addToDo() {
        TodoViewFactory factory = new TodoViewFactory(context, note);
        factory.setStateManager(stateManager);
        ToDoViewGroup todo = (ToDoViewGroup) factory.createNewView(context);
        note.addView(todo.getRootView());
        return todo;
    }

    @Test
    public void tickingAToDoIsRecorded() {
        addToDo().getCheckBoxView().setChecked(true);

        // One tick gives exactly one entry, and a count of zero or two fails.
        assertEquals(1, undoManager._undoStack.size());
    }

    @Test
    public void tickOfAToDoIsKeptInTheSavedHistory() {
        // The check-change action is added by hand and does not go through the checkbox.
        undoManager.addUndoAction(new UndoActionCheckChange(addToDo(), 0, true));

        // A second manager on the same owner is built from the first one's saved instance, so the
        // recorded tick must survive that round trip.
        UndoManager restored = new UndoManager(owner, undoManager.getSavedInstance());

        assertEquals(1, restored._undoStack.size());
    }

    @Test
    public void splittingAtAHorizontalRuleEndsItsUndoGroup() {
        HorizontalRuleViewFactory factory = new HorizontalRuleViewFactory(context, note);
        factory.setStateManager(stateManager);
        IRichViewGroup rule = factory.createNewView(context);
        note.addView(rule.getRootView());

        // Splits the rule at offset 0. A group left open afterwards fails the check below.
        rule.split(context, note, factory, 0);

        assertFalse(undoManager.isInGroup());
    }
}
