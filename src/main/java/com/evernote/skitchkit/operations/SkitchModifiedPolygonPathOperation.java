/*
 * Extends the path update for a polygon with its vertex array. The constructor keeps the old
 * vertices and maps the view's vertices into model space. apply and unapply set the path through
 * the parent, then the vertices.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomPolygon;
import com.evernote.skitchkit.views.active.TransformExistingPolygonDrawingView;

public class SkitchModifiedPolygonPathOperation extends SkitchModifiedPathOperation {

    private SkitchDomPolygon mPolygon;

    private SkitchDomPoint[] mNewVertices;
    private SkitchDomPoint[] mOldVertices;

    public SkitchModifiedPolygonPathOperation(TransformExistingPolygonDrawingView view) {
	super(view);

	mPolygon = view.getWrappedNode();
	mOldVertices = view.getWrappedNode().getVertices();
	mNewVertices = view.getVertices();

	SkitchDomAdjustedMatrix matrix = view.getViewToModelMatrix();
	// Each vertex object is mapped in place; an empty array leaves nothing to map.
	for (SkitchDomPoint vertex : mNewVertices) {
	    matrix.mapSkitchDomPoint(vertex);
	}
    }

    @Override
    public void apply() {
	super.apply();

	mPolygon.setVertices(mNewVertices);
    }

    @Override
    public void unapply() {
	super.unapply();

	mPolygon.setVertices(mOldVertices);
    }

    @Override
    public String getAnalyticsString() {
	return null;
    }

}
