package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.definitions.SkitchSize;
import com.evernote.skitchkit.views.state.SkitchViewState;

/**
 * Recolours and resizes the active node as one undo step.
 */
public class SkitchColorAndSizeNodesOperation extends SkitchCompositeOperation implements SkitchOperation {
    public SkitchColorAndSizeNodesOperation(SkitchViewState state, SkitchColor color, SkitchSize size) {
        // Node and colour both come from the view state. The colour step is added first, so it
        // runs first in apply and last in unapply.
        addOperation(new SkitchColorNodesOperation(state.getActiveNode(), state.getCurrentlySelectedColor()));
        addOperation(new SkitchResizeNodesOperation(state.getActiveNode(), state));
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
