/*
 * Extends the path update for an ellipse with its radii and center. The constructor records the
 * ellipse's current values and the view's new ones. apply and unapply set the path through the
 * parent first, then the radii and center.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.active.TransformExistingCircleDrawingView;

public class SkitchModifiedEllipseOperation extends SkitchModifiedPathOperation {

    private SkitchDomEllipse mEllipse;

    private float mNewXRadius;
    private float mNewYRadius;
    private float mOldXRadius;
    private float mOldYRadius;


    private SkitchDomPoint mNewCenter;
    private SkitchDomPoint mOldCenter;

    public SkitchModifiedEllipseOperation(TransformExistingCircleDrawingView view) {
	super(view);

	mEllipse = view.getWrappedNode();
	// The old radii are read here, before any apply, so unapply restores the shape as it was when
	// the operation was built.
	mOldXRadius = mEllipse.getXRadius();
	mOldYRadius = mEllipse.getYRadius();

	mNewXRadius = view.getXRadius();
	mNewYRadius = view.getYRadius();

	mOldCenter = mEllipse.getCenter();
	mNewCenter = view.getCenter();
    }

    @Override
    public void apply() {
	super.apply();

	if(null != mEllipse) { // Redundant if super was applied. Leaving for clarity
	    mEllipse.setYRadius(mNewYRadius);
	    mEllipse.setXRadius(mNewXRadius);

	    mEllipse.setCenter(mNewCenter);
	}
    }

    @Override
    public void unapply() {
	super.unapply();

	if(null != mEllipse) { // Redundant if super was applied. Leaving for clarity
	    mEllipse.setYRadius(mOldYRadius);
	    mEllipse.setXRadius(mOldXRadius);


	    mEllipse.setCenter(mOldCenter);
	}
    }

    @Override
    public String getAnalyticsString() {
	return null;
    }

}
