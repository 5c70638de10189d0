/*
 * Holds the two stacks that PageUndoManager edits in place, each with its newest item at index 0.
 */
package com.evernote.eninkcontrol.model;

import java.util.ArrayList;

public class PageUndoState {
  public static final long serialVersionUID = 8797045954009949352L;
  public ArrayList<PageUndoItem> _undoStack = new ArrayList<PageUndoItem>();
  public ArrayList<PageUndoItem> _redoStack = new ArrayList<PageUndoItem>();

  public boolean isEmpty() {
     return _undoStack.isEmpty() && _redoStack.isEmpty();
  }
}
