/*
 * Builds a rectangle node from a rectangle drawing view and adds it to the document on apply or
 * removes it on unapply. The constructor maps a copy of the view's path and its line width into
 * document coordinates. It also stores the four corners of the view's bounding rectangle, each
 * mapped separately through the transform. The bounds of the mapped path are kept as the
 * operation's area.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRectangle;
import com.evernote.skitchkit.models.SkitchDomRectangleImpl;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.active.RectangleBoundDrawingView;

public class SkitchAddRectangleOperation implements RectangleBoundOperation
{
    /**
     * This field is public and fully built once the constructor returns. Code running after
     * super() can therefore add properties to it, as the rounded-rectangle operation does with its
     * corner radius.
     */
    public SkitchDomRectangle mNode;
    private SkitchDomDocument mDocument;
    public transient RectF mBounds;

    public SkitchAddRectangleOperation(RectangleBoundDrawingView view, SkitchDomAdjustedMatrix xform,  SkitchDomDocument document)
    {
        if ((xform == null) || (document == null))
        {
            throw new NullPointerException("document or transform can not be null");
        }

        EnumerablePath path = view.getEnumerablePath();

        EnumerablePath transformedPath = new EnumerablePath();
        transformedPath.parsePath(path.toString());
        transformedPath.transform(xform);
        String pathString = transformedPath.toString();

        mNode = new SkitchDomRectangleImpl();
        mNode.setPath(pathString);
        mNode.setLineWidth(view.getLineWidth() * xform.getScale());
        mNode.setStrokeColor(view.getStrokeColor());

        // The vertices come from the view's integer bounding rectangle, not from the path. The
        // transform is passed here as a plain Matrix.
        SkitchDomPoint[] vertices = getVerticesFromRect(view.getBoundingRect(), xform);
        mNode.setVertices(vertices);

        // These bounds come from the mapped path, not from the vertices.
        RectF bounds = transformedPath.getBoundingRect();
        mBounds = bounds;

        mDocument = document;
    }

    public void apply()
    {
        if ((mDocument != null) && (mNode != null))
        {
            mDocument.add(mNode);
        }
    }

    /**
     * Maps the four corners one at a time, in the order top-left, top-right, bottom-right,
     * bottom-left. For example, the rectangle (0,0)-(10,20) under a uniform scale of 2 gives
     * (0,0), (20,0), (20,40) and (0,40). Under a rotation the mapped points need not form an
     * axis-aligned box.
     */
    public final SkitchDomPoint[] getVerticesFromRect(Rect rect, Matrix transform)
    {
        SkitchDomPoint[] verticies = new SkitchDomPoint[4];

        float[] topLeft = new float[] { rect.left, rect.top };
        transform.mapPoints(topLeft);
        verticies[0] =  new SkitchDomPoint(topLeft[0], topLeft[1]);

        float[] topRight = new float[] { rect.right, rect.top };
        transform.mapPoints(topRight);
        verticies[1] =  new SkitchDomPoint(topRight[0], topRight[1]);

        float[] bottomRight = new float[] { rect.right, rect.bottom };
        transform.mapPoints(bottomRight);
        verticies[2] =  new SkitchDomPoint(bottomRight[0], bottomRight[1]);

        float[] bottomLeft = new float[] { rect.left, rect.bottom };
        transform.mapPoints(bottomLeft);
        verticies[3] =  new SkitchDomPoint(bottomLeft[0], bottomLeft[1]);

        return verticies;
    }

    public void unapply()
    {
        // The same node instance that apply added is removed here.
        if ((mDocument != null) && (mNode != null))
        {
            mDocument.remove(mNode);
        }
    }

	@Override
	public String getAnalyticsString() {
		return "rect";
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
		// The view is removed after a delay, and the default tool is then restored.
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
