/*
 * Wraps one resize operation per node, each made by the shared operation factory from the node and
 * the view state, and applies or reverts them together as one back-stack entry.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.views.state.SkitchViewState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SkitchResizeNodesOperation implements SkitchOperation {

    private List<SkitchOperation> mOperations;

	public SkitchResizeNodesOperation(SkitchDomNode node, SkitchViewState viewState) {
        mOperations = new ArrayList<SkitchOperation>(1);
        // The factory result is stored without a check. apply and unapply skip null entries, so a
        // node with no resize operation is simply left alone.
        mOperations.add(SkitchOperationFactory.getInstance().produceResizeOperation(node, viewState));
	}

    public SkitchResizeNodesOperation(Collection<SkitchDomNodeImpl> nodes, SkitchViewState viewState) {
        // The list is sized to the node count. The order of the nodes in the collection sets the
        // order of the operations.
        mOperations = new ArrayList<SkitchOperation>(nodes.size());        
        for(SkitchDomNode node : nodes) {
            mOperations.add(SkitchOperationFactory.getInstance().produceResizeOperation(node, viewState));
        }
    }

	@Override
	public boolean shouldAddToBackstack() {
		return true;
	}

	@Override
	public void apply() {
        for(SkitchOperation op : mOperations) {
            if(op != null) {
                op.apply();
            }
        }
	}

	@Override
	public void unapply() {
        // Each operation reverts in the same order used by apply. Each one restores only its own
        // node.
        for(SkitchOperation op : mOperations) {
            if(op != null) {
                op.unapply();
            }
        }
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
