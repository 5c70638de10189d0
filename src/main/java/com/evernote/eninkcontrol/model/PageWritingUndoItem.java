/*
 * Undo entry for writing. It carries the page edit list, the page blank date, a session-boundary
 * flag, and the selection session id, transformation and layer ids. The setters only store the
 * references they are given, and footprint sizes the entry from its edit list through
 * PageObject.footprintOfEditList.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;

import java.util.List;
import java.util.Set;

public class PageWritingUndoItem extends PageUndoItem {
  public List<PageEdit> _pageEditList;
  public boolean _isSessionBoundary;
  public long _pageBlankDate;
  public String _selectionSessionId;
  public Matrix _selectionTransformation;
  public Set<String> _selectionLayerIds;

  @Override
  public long footprint() {
    return PageObject.footprintOfEditList(_pageEditList);
  }

  public void setPageEditList(List<PageEdit> pageEditList) {
    _pageEditList = pageEditList;
  }

  public void setIsSessionBoundary(boolean isSessionBoundary) {
    _isSessionBoundary = isSessionBoundary;
  }

  public void setPageBlankDate(long pageBlankDate) {
    _pageBlankDate = pageBlankDate;
  }

  public void setSelectionSessionId(String selectionSessionId) {
    _selectionSessionId = selectionSessionId;
  }

  public void setSelectionTransformation(Matrix selectionTransformation) {
    _selectionTransformation = selectionTransformation;
  }

  public void setSelectionLayerIds(Set<String> selectionLayerIds) {
    _selectionLayerIds = selectionLayerIds;
  }
}
