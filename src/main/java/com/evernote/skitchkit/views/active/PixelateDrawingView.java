/*
 * Records the rectangle between the previous and current touch positions on each move and exposes
 * it through getBoundingRect. Current-drawing and producer visitors receive the view, but a DOM
 * visitor gets nothing, so no node is added to the document. It ends on touch up or on any scale.
 * finish does nothing because there is no thread or path to release.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;

public class PixelateDrawingView implements CurrentlyBeingDrawnView {
	
	/**
	 * Integer edges in touch coordinates, rewritten on every onNewPoint; empty until the first
	 * move.
	 */
	public Rect mBoundingRect;

    public PixelateDrawingView() {
    	mBoundingRect = new Rect();
    }  
	   

    @Override
    public SkitchDomNode getWrappedNode() {
        return null;
    }

    @Override
    public boolean isFinishedOnTouchDown() {
        // Touch down does not end it, but touch up does.
        return false;
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return true;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return true;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }
    /**
     * Intentionally empty, so DOM traversals skip this view.
     */
    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {

    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer visitor) {
        visitor.execute(this);
    }

    @Override
    public void finish() {
    	
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }

    @Override
    public void wipeDelayedDrawingState() {

    }

    @Override
    public void onSingleTapUp(MotionEvent motionEvent) { }

    @Override
    public void onScale(ScaleGestureCompat scaleDetector) { }

	@Override
	public void onNewPoint(MotionEvent previousMotionEvent,
			MotionEvent currentMotionEvent,
			float verticalDistance,
			float horizontalDistance,
			Traversable renderElement) {
		// Span the bounding rect between the two touch positions
		if(previousMotionEvent.getX() < currentMotionEvent.getX())
		{
			// Each call rebuilds the rect from only the two events passed in. Example: previous x
			// 40.7 and current x 12.3 take the else branch, giving right 40 and left 12. Equal x
			// also takes the else branch, so left equals right.
			mBoundingRect.left = (int) previousMotionEvent.getX();
			mBoundingRect.right = (int) currentMotionEvent.getX();
		}else
		{
			mBoundingRect.right = (int) previousMotionEvent.getX();
			mBoundingRect.left = (int) currentMotionEvent.getX(); 
		}
		
		if(previousMotionEvent.getY() < currentMotionEvent.getY())
		{
			// The same ordering applies vertically, so top is never below bottom.
			mBoundingRect.top = (int) previousMotionEvent.getY();
			mBoundingRect.bottom = (int) currentMotionEvent.getY();
		}else
		{
			mBoundingRect.bottom = (int) previousMotionEvent.getY();
			mBoundingRect.top = (int) currentMotionEvent.getY();
		}
		
		
	}
	
	/**
	 * Returns the live field, so a caller's changes to the Rect alter this view's rectangle.
	 */
	public Rect getBoundingRect()
	{
		return mBoundingRect;
	}
}
