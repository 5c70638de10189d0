package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.FittingPath;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchDomVectorImpl;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.active.CurrentlyBeingDrawnVector;

/**
 * Undoable operation that adds a freehand marker stroke. The drawn points are refitted into
 * segments first, then mapped into document coordinates.
 */
public class SkitchAddVectorOperation implements RectangleBoundOperation {

    private SkitchDomVector mNode;
    private SkitchDomDocument mDocument;
    public transient RectF mBounds;

    public SkitchAddVectorOperation(CurrentlyBeingDrawnVector view, SkitchDomAdjustedMatrix xform, SkitchDomDocument document) {
        if (xform == null || document == null) {
            throw new NullPointerException("document or transform  can not be null");
        }

        EnumerablePath path = view.getEnumerablePath();
        // Fitting runs on view coordinates, before the transform is applied.
        path = getFittingPath(path);

        // Make a copy of the path before transforming to avoid transforming everything in the document.
        final EnumerablePath transformedPath = new EnumerablePath();
        transformedPath.parsePath(path.toString());
        transformedPath.transform(xform);

        final String pathString = transformedPath.toString();

        mNode = new SkitchDomVectorImpl();
        mNode.setPath(pathString);
        mNode.setLineWidth(view.getLineWidth() * xform.getScale());
        mNode.setStrokeColor(view.getStrokeColor());

        mBounds = transformedPath.getBoundingRect();

        mDocument = document;
    }

    @Override
    public void apply() {
        if (mDocument != null && mNode != null) {
            mDocument.add(mNode);
        }
    }

    @Override
    public RectF getDomBounds() {
        return mBounds;
    }

    /**
     * Splits the path at each move-to, fits each run of points on its own, and joins the fitted
     * sub-paths with spaces. Example: types M L L M L over 5 points give one fragment of points 0
     * to 2 and another of points 3 and 4.
     */
    public final EnumerablePath getFittingPath(final EnumerablePath ppath) {
        final float[] pts = ppath.getTrace();
        final char[] types = ppath.getTypes();
        // Iterate through the incoming points and fit line segments using
        // the FittingPath object.
        // If a move-to is found, copy that number of points from the incoming path into a new path
        // and send it to FittingPath. Then copy the string path into a StringBuilder to add to the
        // output path string. Finally copy the remaining points and flush them through FittingPath.
        final StringBuilder sb = new StringBuilder();
        // The trace stores x,y pairs, so 10 floats make 5 points.
        final int totPts = ppath.getNPts() / 2;
        int lastMoveTo = 0;
        FittingPath fpath;
        // Starting at 1 stops a move-to at index 0 from producing an empty fragment.
        for (int i = 1; i < totPts; i++) {
            if (types[i] == 'M') {
                float[] fragment = new float[(i - lastMoveTo) * 2];
                System.arraycopy(pts, lastMoveTo * 2, fragment, 0, fragment.length);
                final int ntpts = fragment.length / 2;
                // Each fragment starts at offset 0 and spans only its own points.
                fpath = new FittingPath(fragment, 0, ntpts, 15);
                sb.append(fpath.getPath().toString());
                sb.append(" ");
                lastMoveTo = i;
            }
        }
        // The last run, from the final move-to to the end, is fitted here. With no later move-to
        // this is the whole path, and with no points it is empty.
        float[] fragment = new float[(totPts - lastMoveTo) * 2];
        System.arraycopy(pts, lastMoveTo * 2, fragment, 0, fragment.length);
        final int ntpts = fragment.length / 2;
        fpath = new FittingPath(fragment, 0, ntpts, 15);
        sb.append(fpath.getPath().toString());

        final EnumerablePath segmented = new EnumerablePath();
        segmented.parsePath(sb.toString());
        return segmented;
    }

    @Override
    public void unapply() {
        if (mDocument != null && mNode != null) {
            mDocument.remove(mNode);
        }
    }

    @Override
    public String getAnalyticsString() {
        return "marker";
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
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
