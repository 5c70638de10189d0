/*
 * Applies a drag of an existing arrow to the model and grows the canvas to fit the result. The
 * constructor converts the view's endpoints, arrow size and path into model space through the
 * view-to-model matrix, and keeps the arrow's former values. apply and unapply set one set of
 * values on the arrow, then let the parent set or restore the document frame.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.active.TransformExistingArrowDrawingView;

public class SkitchModifiedArrowOperation extends SkitchExpandCanvasOperation {

    private SkitchDomArrow mArrow;

    private SkitchDomPoint mNewStartPoint;
    private SkitchDomPoint mNewEndPoint;
    private float mNewArrowToolSize;

    private SkitchDomPoint mOldStartPoint;
    private SkitchDomPoint mOldEndPoint;
    private float mOldArrowToolSize;

    public SkitchModifiedArrowOperation(TransformExistingArrowDrawingView view, SkitchDomDocument document){

        mArrow = view.getWrappedNode();

        // Translate the new (model) points
        SkitchDomAdjustedMatrix viewToModel = view.getViewToModelMatrix();


        float[] start = {view.getStartX(), view.getStartY()};
        // The arrays are read back afterwards, so mapPoints leaves model-space coordinates in
        // them.
        viewToModel.mapPoints(start);

        float[] end = {view.getEndX(), view.getEndY()};
        viewToModel.mapPoints(end);

        mNewStartPoint = new SkitchDomPoint(start[0], start[1]);
        mNewEndPoint = new SkitchDomPoint(end[0], end[1]);
        // The view size is scaled into model units; for example, a matrix scale of 0.5 turns a
        // view size of 40 into 20.
        mNewArrowToolSize = viewToModel.getScale() * view.getToolArrowSize();

        // Hold on to the previous points for undo-ing
        mOldStartPoint = mArrow.getStartPoint();
        mOldEndPoint = mArrow.getEndPoint();
        mOldArrowToolSize = mArrow.getToolArrowSize();

        // Grab the bounding rect for later use in the canvas expansion
        EnumerablePath path = new EnumerablePath();
        // Rebuilding the path from its string gives a separate EnumerablePath, so the transform
        // below acts on that object rather than on the view's own path.
        path.parsePath(view.getEnumerablePath().toString());
        path.transform(viewToModel);

        // The document has to be set before the bounding rect, since setBoundingRect computes the
        // expanded frame only when a document is present.
        setDocument(document);
        setBoundingRect(path.getBoundingRect());


    }



    @Override
    public void apply() {
        mArrow.setStartPoint(mNewStartPoint);
        mArrow.setEndPoint(mNewEndPoint);
        mArrow.setToolArrowSize(mNewArrowToolSize);
        super.apply();
    }

    @Override
    public void unapply() {
        mArrow.setStartPoint(mOldStartPoint);
        mArrow.setEndPoint(mOldEndPoint);
        mArrow.setToolArrowSize(mOldArrowToolSize);
        super.unapply();
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        // Unlike the parent, the drawing view is removed at once rather than after a delay.
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public String getAnalyticsString() {
	return null;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
	return true;
    }

}
