/*
 * Base for undo entries; footprint reports zero unless a subclass overrides it.
 */
package com.evernote.eninkcontrol.model;

public abstract class PageUndoItem {
  public long footprint() {
    return 0;
  }
}
