/*
 * Keeps a page's undo and redo stacks in a PageUndoState and replays entries through the
 * controller. undo and redo pop the top item (index 0) and pass it to processUndoRedo while a flag
 * is set. Any item the controller registers during that call therefore lands on the opposite
 * stack. Every stack change ends in onUndoRedoStacksChanged, which trims the undo stack and tells
 * the controller whether either stack became empty or non-empty.
 */
package com.evernote.eninkcontrol.model;

import com.evernote.eninkcontrol.pageview.PageViewControllerBase;

import java.util.List;

public class PageUndoManager {

  public static final int STACK_TRIM_DEPTH = 25;
  public static final int STACK_TRIM_FOOTPRINT = 100000;

  public PageUndoState _undoState = new PageUndoState();
  public PageViewControllerBase _controller;
  public boolean _isUndoing;
  public boolean _isRedoing;
  public int _lastUndoStackSize = 0;
  public int _lastRedoStackSize = 0;


  public PageUndoManager(PageViewControllerBase controller) {
    _controller = controller;
  }

  public void loadStateFromCacheForPage(PageObject page) {
    throw new RuntimeException("loadStateFromCacheForPage() not implemented");
  }

  public void saveStateToCacheForPage(PageObject page) {
    throw new RuntimeException("saveStateToCacheForPage() not implemented");
  }

  public void removeAllCachedUndoState() {
  }


  /**
   * During undo the registered item is the inverse action and goes on the redo stack, and during
   * redo it goes back on undo. A fresh edit clears redo first.
   */
  public void registerUndoItem(PageUndoItem item) {
    if (item == null) return;
    if (_isUndoing) {
      _undoState._redoStack.add(0, item);
    } else if (_isRedoing) {
      _undoState._undoStack.add(0, item);
    } else {
      _undoState._redoStack.clear();
      _undoState._undoStack.add(0, item);
    }
    onUndoRedoStacksChanged();
  }

  public boolean canUndo() {
    return _undoState._undoStack.size() > 0;
  }

  public void undo() {
    // Refuses re-entry from inside processUndoRedo, which would otherwise pop a second item
    // mid-replay.
    if (_isUndoing || _isRedoing || !canUndo()) return;
    _isUndoing = true;
    PageUndoItem undoItem = _undoState._undoStack.remove(0);
    _controller.processUndoRedo(undoItem);
    _isUndoing = false;
    onUndoRedoStacksChanged();
  }

  public boolean canRedo() {
    return _undoState._redoStack.size() > 0;
  }

  public void redo() {
    if (_isUndoing || _isRedoing || !canRedo()) return;
    _isRedoing = true;
    PageUndoItem redoItem = _undoState._redoStack.remove(0);
    _controller.processUndoRedo(redoItem);
    _isRedoing = false;
    onUndoRedoStacksChanged();
  }

  public void removeAllActions() {
    if (_undoState._undoStack.isEmpty() && _undoState._redoStack.isEmpty()) {
      return;
    }
    _undoState._undoStack.clear();
    _undoState._redoStack.clear();
    onUndoRedoStacksChanged();
  }

  /**
   * Removes any actions from the redo stack.
   */
  public void clearRedoStack() {
    if (_undoState._redoStack.isEmpty()) {
      return;
    }
    _undoState._redoStack.clear();
    onUndoRedoStacksChanged();
  }

  /**
   * Index 0 is the newest item, so removing from the end drops the oldest; a stack of 27 items
   * loses two and the method returns true.
   */
  public static boolean trimStack(List<PageUndoItem> stack) {
    /** Trims the stack based on the number of edits. **/
    boolean wasDirty = stack.size() > STACK_TRIM_DEPTH;
    while (stack.size() > STACK_TRIM_DEPTH) {
      stack.remove(stack.size() - 1);
    }
    return wasDirty;
  }

  public void trimActions() {
    if (trimStack(_undoState._undoStack)) {
      onUndoRedoStacksChanged();
    }
  }

  public void onUndoRedoStacksChanged() {
    // When trimming removes items, trimActions re-enters this method, which notifies first; this
    // outer pass then sees no size change and calls the controller with false.
    trimActions();

    // Determine if undo/redo state changed for notifications...
    int lastUndoStackSize = _lastUndoStackSize;
    int lastRedoStackSize = _lastRedoStackSize;
    _lastUndoStackSize = _undoState._undoStack.size();
    _lastRedoStackSize = _undoState._redoStack.size();

    // Notify only when a stack switched between empty and non-empty.
    boolean notifyPageView =
      ((lastUndoStackSize != _lastUndoStackSize) &&
        ((lastUndoStackSize == 0) || (_lastUndoStackSize == 0))) ||
      ((lastRedoStackSize != _lastRedoStackSize) &&
        ((lastRedoStackSize == 0) || (_lastRedoStackSize == 0)));
    // For example, undo size going 0 to 1 gives true, 1 to 2 gives false, and redo size going 1 to
    // 0 gives true.
    _controller.onUndoRedoStacksChanged(notifyPageView);

  }
}
