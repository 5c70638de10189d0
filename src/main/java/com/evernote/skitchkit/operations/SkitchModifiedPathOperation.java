package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.active.TransformExistingItemDrawingView;

/**
 * This operation is meant to update the Dom with a new path from 
 * a modified {@link TransformExistingItemDrawingView}, using its viewToModelMatrix.
 * 
 * The wrapped node has to be a {@link SkitchDomVector}; subclasses handle
 * the extra state of ellipses, lines and polygons.
 *
 */
public class SkitchModifiedPathOperation implements RectangleBoundOperation {
    
    private SkitchDomVector mNode;
    private String mNewPath;
    private String mPreviousPath;
    
    /**
     * Model-space bounds of the new path, read through getDomBounds for canvas expansion. Excluded
     * from serialization.
     */
    public transient RectF mBounds;
    
    /**
     * A wrapped node that is not a SkitchDomVector fails this cast. The old path is read before
     * anything changes.
     */
    public SkitchModifiedPathOperation(TransformExistingItemDrawingView view) {

	mNode = (SkitchDomVector) view.getWrappedNode();

	mPreviousPath = mNode.getPath();
	
	EnumerablePath path = view.getEnumerablePath();
	// Transforms the returned path object in place. The path string and bounds are taken
	// afterwards, so both are in model coordinates.
	path.transform(view.getViewToModelMatrix());
	
	mNewPath = path.toString();
	mBounds = path.getBoundingRect();
    }

    public void apply() {
	mNode.setPath(mNewPath);
    }

    public void unapply() {
	mNode.setPath(mPreviousPath);
    }

    @Override
    public boolean shouldAddToBackstack() {
	return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
	return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
	return false;
    }


    public RectF getDomBounds() {
        return mBounds;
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
