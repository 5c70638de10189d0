/*
 * Extends the path update for a straight line with its endpoints. The constructor keeps the line's
 * old start and end and takes the view's points converted to model space. apply and unapply set
 * the path through the parent, then the endpoints.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.active.TransformExistingLineDrawingView;

public class SkitchModifiedLinePathOperation extends SkitchModifiedPathOperation {


    private SkitchDomLine mLine;

    private SkitchDomPoint mNewStart;
    private SkitchDomPoint mNewEnd;
    private SkitchDomPoint mOldStart;
    private SkitchDomPoint mOldEnd;


    public SkitchModifiedLinePathOperation(TransformExistingLineDrawingView view) {
	super(view);
	mLine = view.getWrappedNode();

	mOldStart = mLine.getStartPoint();
	mOldEnd = mLine.getEndPoint();

	mNewStart = view.getStartPoint();
	mNewEnd = view.getEndPoint();

	SkitchDomAdjustedMatrix matrix = view.getViewToModelMatrix();
	// The result of the mapping isn't kept, so these calls convert the view's point objects in
	// place. The stored references then hold model coordinates.
	matrix.mapSkitchDomPoint(mNewStart);
	matrix.mapSkitchDomPoint(mNewEnd);
    }

    @Override
    public void apply() {
	super.apply();

	if(null != mLine) { // Redundant if super was applied. Leaving for clarity
	    mLine.setStartPoint(mNewStart);
	    mLine.setEndPoint(mNewEnd);
	}
    }

    @Override
    public void unapply() {
	super.unapply();

	if(null != mLine) { // Redundant if super was applied. Leaving for clarity
	    mLine.setStartPoint(mOldStart);
	    mLine.setEndPoint(mOldEnd);
	}
    }

    @Override
    public String getAnalyticsString() {
	return null;
    }

}
