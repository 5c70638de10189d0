/*
 * Builds an arrow DOM node from an arrow drawing view, mapping its start point, end point and
 * arrow size from view into model coordinates. apply adds the node to the target document and
 * unapply removes it, so the operation can be undone. getDomBounds reports the bounding rectangle
 * of the view path after the same transform.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomArrowImpl;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.active.ArrowDrawingView;

public class SkitchAddArrowOperation implements RectangleBoundOperation {

    private SkitchDomArrow mArrow = null;
    private SkitchDomDocument mDocument = null;

    public transient RectF mBounds;

    public SkitchAddArrowOperation(ArrowDrawingView view, SkitchDomAdjustedMatrix viewToModelTransform,
                                   SkitchDomDocument document) {

        float[] pts1 = {view.getStartX(), view.getStartY()};
        float[] pts2 = {view.getEndX(), view.getEndY()};

        EnumerablePath  pathCopy = view.getEnumerablePath();
        EnumerablePath adjustedPath = new EnumerablePath();
        // The path is re-parsed from its string form into a new EnumerablePath, so the bounds come
        // from a separate object transformed here.
        adjustedPath.parsePath(pathCopy.toString());

        viewToModelTransform.mapPoints(pts1);
        viewToModelTransform.mapPoints(pts2);

        adjustedPath.transform(viewToModelTransform);

        float toolArrowSize = view.getToolArrowSize();

        // The arrow size is scaled like the points, for example a size of 20 at a scale of 0.5
        // becomes 10.
        float adjustedToolArrowSize = toolArrowSize * viewToModelTransform.getScale();

        mArrow = new SkitchDomArrowImpl();
        mArrow.setFillColor(view.getFillColor());
        mArrow.setStartPoint(new SkitchDomPoint(pts1[0], pts1[1]));
        mArrow.setEndPoint(new SkitchDomPoint(pts2[0], pts2[1]));
        mArrow.setToolArrowSize(adjustedToolArrowSize);

        pathCopy.transform(viewToModelTransform);
        mBounds = adjustedPath.getBoundingRect();

        mDocument = document;
    }

    @Override
    public void apply() {
        // With no document or arrow, both apply and unapply do nothing.
        if(mDocument != null && mArrow != null)
            mDocument.add(mArrow);
    }

    @Override
    public RectF getDomBounds() {
        return mBounds;
    }

    @Override
    public void unapply() {
        if(mDocument != null && mArrow != null)
            mDocument.remove(mArrow);
    }

    @Override
    public String getAnalyticsString() {
        return "arrow";
    }

    /**
     * Returning true places this operation on the backstack so it can be undone.
     */
    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    /**
     * The drawing view is removed after a delay rather than immediately.
     */
    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }
}
