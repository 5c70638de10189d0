/*
 * Builds an ellipse node from the shape on a circle drawing view and adds it to the document on
 * apply or removes it on unapply. The constructor does all the work: it maps the view's path, both
 * radii, the centre and the line width into document coordinates with the given transform. The
 * view must therefore hold the finished shape when the operation is created.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomEllipseImpl;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.active.CircleDrawingView;

public class SkitchAddCircleOperation implements RectangleBoundOperation
{
    private SkitchDomEllipse mNode;
    private SkitchDomDocument mDocument;
    public transient RectF mBounds;

    public SkitchAddCircleOperation(
            CircleDrawingView view,
            SkitchDomAdjustedMatrix transform,
            SkitchDomDocument document)
    {
        if ((transform == null) || (document == null))
        {
            throw new NullPointerException("docuemnt or transform can not be null");
        }

        EnumerablePath path = view.getEnumerablePath();

        // Copying the path through its string form lets the copy be transformed while the view's
        // own path stays in view coordinates.
        EnumerablePath transformedPath = new EnumerablePath();
        transformedPath.parsePath(path.toString());
        transformedPath.transform(transform);

        String pathString = transformedPath.toString();

        float radiusX = view.getXRadius();
        radiusX = transform.mapRadius(radiusX);

        float radiusY = view.getYRadius();
        radiusY = transform.mapRadius(radiusY);

        // The angle is stored as the view reports it and is not passed through the transform.
        float theta = view.getTheta();
        SkitchDomPoint center = view.getCenter();
        // The return value is ignored because the point itself is mapped, so the node receives the
        // mapped centre.
        transform.mapSkitchDomPoint(center);

        mNode = new SkitchDomEllipseImpl();
        mNode.setPath(pathString);
        // The width is scaled into document units the same way as the path; for example, a width
        // of 4 with a scale of 0.5 is stored as 2.
        mNode.setLineWidth(view.getLineWidth() * transform.getScale());
        mNode.setStrokeColor(view.getStrokeColor());

        mNode.setXRadius(radiusX);
        mNode.setYRadius(radiusY);
        mNode.setTheta(theta);
        mNode.setCenter(center);
        mDocument = document;
        // Taking the bounds from the transformed path puts them in document coordinates, like the
        // node.
        RectF bounds = transformedPath.getBoundingRect();
        mBounds = bounds;
    }

    public void apply()
    {
        if ((mDocument != null) && (mNode != null))
        {
            mDocument.add(mNode);
        }
    }


    public void unapply()
    {
        if ((mDocument != null) && (mNode != null))
        {
            // The node added by apply is the one removed here, so undo takes out exactly what
            // apply put in.
            mDocument.remove(mNode);
        }
    }

	@Override
	public String getAnalyticsString() {
		return "ellipse";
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
		// The drawing view is removed after a delay rather than at once.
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
