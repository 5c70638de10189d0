/*
 * Pairs a node with the drawing-view action that starts editing it, and exposes the node being
 * edited.
 */
package com.evernote.skitchkit.models;

import com.evernote.skitchkit.views.SkitchActiveDrawingView;

/**
 * A drawing view that edits an existing node in place.
 */
public interface SkitchEditModeNode {

    public void startEdit(SkitchActiveDrawingView view);

    public SkitchDomNode getWrappedNode();
}
