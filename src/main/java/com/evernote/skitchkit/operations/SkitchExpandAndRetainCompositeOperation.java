/*
 * Wraps a rectangle-bound operation together with a canvas-expansion step and a tool-state
 * retention step as one composite operation. The constructor hands the delegate to
 * setRectangleBoundOperation, which adds the three children in that order and builds the expansion
 * from the state's document and the delegate's getDomBounds rectangle. Each flag and the analytics
 * string are taken from the delegate, falling back to false or null when none is set.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.views.state.SkitchViewState;

public class SkitchExpandAndRetainCompositeOperation extends SkitchCompositeOperation {

    private RectangleBoundOperation mBoundingOperation;

    public SkitchExpandAndRetainCompositeOperation(RectangleBoundOperation opDelegate, SkitchViewState state){
	super();

	setRectangleBoundOperation(opDelegate, state);
    }

    @Override
    public String getAnalyticsString() {
	if(null != mBoundingOperation) {
	    return mBoundingOperation.getAnalyticsString() ;
	} else {
	    return null;
	}
    }

    /**
     * Being final, this can't be overridden, so the constructor's call always runs this body. Each
     * further call replaces the delegate and adds three more children without removing the earlier
     * ones.
     */
    public final void setRectangleBoundOperation(RectangleBoundOperation opDelegate, SkitchViewState state) {
	mBoundingOperation = opDelegate;
	addOperation((SkitchOperation) mBoundingOperation);

	SkitchExpandCanvasOperation  expand = new SkitchExpandCanvasOperation(state.getDocument(), mBoundingOperation);
	addOperation(expand);

	SkitchRetainToolStateOperation toolRetention = new SkitchRetainToolStateOperation(state);
	addOperation(toolRetention);
    }

    @Override
    public boolean shouldAddToBackstack() {
	boolean shouldAdd = false;
	if(null != mBoundingOperation) {
	    shouldAdd = mBoundingOperation.shouldAddToBackstack();
	}
	return shouldAdd;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
	boolean shouldRemove = false;
	if(null != mBoundingOperation) {
	    shouldRemove = mBoundingOperation.shouldRemoveCurrentDrawingViewImmediately();
	}
	return shouldRemove;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
	boolean shouldRemove = false;
	if(null != mBoundingOperation) {
	    shouldRemove = mBoundingOperation.shouldRemoveCurrentDrawingViewWithDelay();
	}
	return shouldRemove;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
	boolean shouldReset = false;
	if(null != mBoundingOperation) {
	    shouldReset = mBoundingOperation.shouldResetToDefaultTool();
	}
	return shouldReset;
    }


}
