/*
 * Removes every erasable node of a document in one step and adds them back on undo. The nodes are
 * found once, in the constructor, so anything added to the document later is not erased by apply.
 * The operation is kept off the backstack and resets to the default tool.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.SkitchEraseMarkupTraverser;

import java.util.Collection;

public class SkitchEraseMarkupOperation implements SkitchOperation {
    private Collection<SkitchDomNode> mNodesToErase;
    private SkitchDomDocument mDoc;
    public SkitchEraseMarkupOperation(SkitchDomDocument doc) {
        mNodesToErase = new SkitchEraseMarkupTraverser().getEraseableNodes(doc);
        mDoc = doc;
    }

    @Override
    public void apply() {
        for (SkitchDomNode node : mNodesToErase) {
            mDoc.remove(node);
        }
    }

    @Override
    public void unapply() {
        for (SkitchDomNode node : mNodesToErase) {
            mDoc.add(node);
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        return false;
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
