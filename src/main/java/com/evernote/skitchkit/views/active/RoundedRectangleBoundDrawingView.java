/*
 * Rounded variant of the rectangle view. Its path is a rounded rect whose corner radius is the
 * configured radius, reduced to half the shorter side of the current bounds.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.state.SkitchViewState;

public class RoundedRectangleBoundDrawingView extends RectangleBoundDrawingView {
	
	private float mRadius;
	
	public RoundedRectangleBoundDrawingView(SkitchViewState viewState){
		this(viewState.getCornerRadius());
		setStrokeColor(new SkitchDomColor(viewState.getCurrentlySelectedColor()));
		setLineWidth(viewState.getMatrixAdjustedLineWidth());
	}
	
	/**
	 * The implicit super() call allocates mBoundingRect, so the rect is never null here.
	 */
	public RoundedRectangleBoundDrawingView(float radius){
		mRadius = radius;
	}
	
	
	@Override
	public EnumerablePath getEnumerablePath() {
		EnumerablePath path = new EnumerablePath();
		path.addRoundedRect(mBoundingRect, getCornerRadius());
		return path;
	}
	
	@Override
	public void acceptProducerVisitor(SkitchOperationProducer visitor) {
	    visitor.execute(this);
	}

	public float getCornerRadius() {
		// Example: radius 20 on a 30 by 100 rect gives min(20, 15) = 15; a zero-height rect gives
		// 0.
		float shortestSide = Math.min((float)getBoundingRect().height(), (float)getBoundingRect().width());
		return Math.min(mRadius, shortestSide/2);
	}
}
