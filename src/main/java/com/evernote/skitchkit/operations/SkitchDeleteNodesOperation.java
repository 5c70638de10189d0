/*
 * Removes one node from a document and adds it back on undo. Both steps do nothing if the document
 * or the node is null. The operation always goes on the backstack and resets to the default tool.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;

public class SkitchDeleteNodesOperation implements SkitchOperation {

    private SkitchDomDocument mDoc;
    private SkitchDomNode mNode;

    public SkitchDeleteNodesOperation(SkitchDomDocument doc, SkitchDomNode node) {
        mDoc = doc;
        mNode = node;
    }

    @Override
    public void apply() {
        if ((mDoc != null) && (mNode != null)) {
            mDoc.remove(mNode);
        }
    }

    @Override
    public void unapply() {
        if ((mDoc != null) && (mNode != null)) {
            mDoc.add(mNode);
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
