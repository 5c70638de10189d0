/*
 * Pairs a pixelate operation with a tool-state retention step in one composite, adding the
 * retention child first. Every flag is taken from the pixelate child, which the constructor always
 * sets, so these queries need no null check.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.active.PixelateDrawingView;

public class SkitchPixelateAndRetainToolOperation extends SkitchCompositeOperation{

    private SkitchPixelateOperation mOperation;

    public SkitchPixelateAndRetainToolOperation(PixelateDrawingView view, SkitchActiveDrawingView drawingView) {
	super();

	// The retention step takes its state from the active drawing view, while the pixelate step
	// receives both views.
	SkitchRetainToolStateOperation op = new SkitchRetainToolStateOperation(drawingView.getState());
	addOperation(op);

	mOperation = new SkitchPixelateOperation(view, drawingView);
	addOperation(mOperation);
    }

    @Override
    public boolean shouldAddToBackstack() {
	return mOperation.shouldAddToBackstack();
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
	return mOperation.shouldRemoveCurrentDrawingViewImmediately();
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
	return mOperation.shouldRemoveCurrentDrawingViewWithDelay();
    }

    @Override
    public boolean shouldResetToDefaultTool() {
	return mOperation.shouldResetToDefaultTool();
    }

}
