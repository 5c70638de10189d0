package com.evernote.skitchkit.views.rendering.filters;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.views.state.SkitchViewState;

/**
 * This filter only renders the currently active node and an optional temporary exception.
 */
public class ActiveViewRenderFilter implements RenderFilter {

    public SkitchViewState mState;
    public SkitchDomNode mTemporaryException;
    /**
     * When true, the active node is filtered out, even though it would otherwise be drawn.
     */
    public boolean mHidingActiveNode;

    /**
     * Creates a new render filter based on the state. The filter
     * will only render the currently active node.
     *
     * @param state The view state.
     */
    public ActiveViewRenderFilter(SkitchViewState state) {
        mState = state;
    }

    public boolean isHidingActiveNode() {
        return mHidingActiveNode;
    }

    public void setHidingActiveNode(boolean hideActiveNode) {
        this.mHidingActiveNode = hideActiveNode;
    }

    /**
     * @param state Updates the view state for the filter.
     */
    public void setState(SkitchViewState state) {
        mState = state;
    }

    /**
     * @param node In addition to the active node, also render this node.
     */
    public void setTemporaryException(SkitchDomNode node) {
        mTemporaryException = node;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldRenderNode(SkitchDomNode node) {
        // Checked before the temporary exception, so hiding the active node wins even when it is
        // also the exception. With no state, only the exception can pass.
        if(mState != null && mState.getActiveNode() == node) {
            return !mHidingActiveNode;
        }

        if (node == mTemporaryException) {
            return true;
        }

        return false;
    }
}
