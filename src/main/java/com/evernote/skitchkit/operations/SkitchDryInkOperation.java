/*
 * Starts drying a wet pen view's ink against the active drawing view. unapply does nothing, and
 * the operation is kept off the backstack, so only apply has an effect.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.active.wetpen.WetPenView;

public class SkitchDryInkOperation implements SkitchOperation {

    private WetPenView mPenView;
    private SkitchActiveDrawingView mActiveDrawingView;

    public SkitchDryInkOperation(WetPenView activeView, SkitchActiveDrawingView activeDrawingView) {
        mPenView = activeView;
        mActiveDrawingView = activeDrawingView;
    }

    @Override
    public void apply() {
        mPenView.startDrying(mActiveDrawingView);
    }

    @Override
    public void unapply() {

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
        return false;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
