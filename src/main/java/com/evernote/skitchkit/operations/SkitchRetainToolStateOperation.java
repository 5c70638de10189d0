/*
 * Swaps the selected tool in the view state on undo and redo. The first apply only records the
 * current tool, since mCurTool is still null. unapply records the tool then in use and switches
 * back to the recorded one. A later apply (redo) records the current tool again and reselects the
 * one unapply saved.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.definitions.SkitchToolType;
import com.evernote.skitchkit.views.state.SkitchViewState;

/**
 * 
 * SkitchRetainToolStateOperation is an Operation that allows the ViewState to
 * store the current SkitchToolType that the user is currently using.
 * 
 */
public class SkitchRetainToolStateOperation implements SkitchOperation {
    private SkitchViewState mViewState;

    private SkitchToolType mPrevTool;
    private SkitchToolType mCurTool;

    /**
     * With this constructor mViewState stays null, so apply and unapply do nothing.
     */
    public SkitchRetainToolStateOperation() {
    }

    public SkitchRetainToolStateOperation(SkitchViewState viewState) {
        mViewState = viewState;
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
        return true;
    }

    @Override
    public void apply() {
        if (mViewState == null) {
            return;
        }
        mPrevTool = mViewState.getCurrentlySelectedTool();
        // This is null on the first apply, so the selection is not changed until an unapply has
        // run.
        if (null != mCurTool) {
            mViewState.setCurrentlySelectedTool(mCurTool);
        }
    }

    @Override
    public void unapply() {
        // If apply never ran, or found no tool selected, there is nothing to restore and unapply
        // does nothing.
        if (mViewState != null && null != mPrevTool) {
            mCurTool = mViewState.getCurrentlySelectedTool();
            mViewState.setCurrentlySelectedTool(mPrevTool);
        }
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
