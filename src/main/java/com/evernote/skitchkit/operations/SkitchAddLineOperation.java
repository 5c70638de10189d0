/*
 * Turns the stroke on a line drawing view into a line node in document coordinates and adds it to
 * the document on apply or removes it on unapply. The path, the start and end points, and the line
 * width all go through the same transform. The bounds of the mapped path are kept as the
 * operation's area.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomLineImpl;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.active.LineDrawingView;

public class SkitchAddLineOperation implements SkitchOperation, RectangleBoundOperation {

    private SkitchDomLine mLine;
    private final SkitchDomDocument mDocument;
    public transient RectF mBounds;


    public SkitchAddLineOperation(LineDrawingView view, SkitchDomAdjustedMatrix xform, SkitchDomDocument document) {
        if (xform == null || document == null) {
            throw new NullPointerException("document or transform can not be null");
        }

        EnumerablePath path = view.getEnumerablePath();

        // Make a copy of the path before transforming to avoid transforming everything in the document.
        final EnumerablePath transformedPath = new EnumerablePath();
        transformedPath.parsePath(path.toString());
        transformedPath.transform(xform);
        // The end points are mapped directly, with no copy made here, unlike the path. Whatever
        // objects the view returns therefore end up holding document coordinates.
        final SkitchDomPoint startPoint = view.getStartPoint();
        final SkitchDomPoint endPoint = view.getEndPoint();
        xform.mapSkitchDomPoint(startPoint);
        xform.mapSkitchDomPoint(endPoint);



        final String pathString = transformedPath.toString();

        mLine = new SkitchDomLineImpl();
        mLine.setPath(pathString);
        // The width is scaled with the transform; for example, a width of 6 at a scale of 2
        // becomes 12.
        mLine.setLineWidth(view.getLineWidth() * xform.getScale());
        mLine.setStrokeColor(view.getStrokeColor());

        mLine.setStartPoint(startPoint);
        mLine.setEndPoint(endPoint);

        mDocument = document;

        // These bounds come from the transformed path, so they describe the line in document
        // space.
        RectF bounds = transformedPath.getBoundingRect();
        mBounds = bounds;
    }

    @Override
    public void apply() {
        // Only the document is checked here because mLine is always assigned in the constructor.
        if (mDocument != null) {
            mDocument.add(mLine);
        }
    }

    @Override
    public void unapply() {
        if (mDocument != null) {
            mDocument.remove(mLine);
        }
    }

    @Override
    public String getAnalyticsString() {
        return "line";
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
        // The drawing view is removed after a delay, not immediately.
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public RectF getDomBounds() {
        return mBounds;
    }
}
