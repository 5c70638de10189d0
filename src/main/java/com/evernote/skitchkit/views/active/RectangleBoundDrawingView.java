/*
 * Rectangle shape drawn by dragging. Each move rewrites an integer bounding rect between the
 * previous and current touch positions, and the first call also saves the starting touch. Both
 * path getters build a new rectangle path from that rect on every call, and the Android path goes
 * through getEnumerablePath. No background work is involved, and finish does nothing. Any scale
 * ends the shape.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.state.SkitchViewState;

/**
 * This is a rectangle shape drawing view.
 */
public class RectangleBoundDrawingView extends CurrentlyBeingDrawnVector {
	
	/**
	 * Kept with left <= right and top <= bottom by onNewPoint's ordering.
	 */
	public Rect mBoundingRect;
	
	/**
	 * Left out of Java serialization; null until the first onNewPoint call.
	 */
	public transient PointF mFirstTouch;

    public RectangleBoundDrawingView() {
    	super();
    	mBoundingRect = new Rect();
    }
    
    /**
     * Each edge is cast to int, so fractions are dropped; colour and width are not set here, and
     * mFirstTouch stays null.
     */
    public RectangleBoundDrawingView(RectF rect){
    	mBoundingRect = new Rect((int)rect.left,(int)rect.top,(int)rect.right,(int)rect.bottom);
    }    

    public RectangleBoundDrawingView(SkitchViewState viewState) {
        this();
        setStrokeColor(new SkitchDomColor(viewState.getCurrentlySelectedColor()));
        setLineWidth(viewState.getMatrixAdjustedLineWidth());
    }

    
    @Override
    public SkitchDomNode getWrappedNode() {
        return null;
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

    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }

    /**
     * Nothing to stop or notify, unlike the path views that run an update thread.
     */
    @Override
    public void finish() {
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer visitor) {
        visitor.execute(this);
    }

    @Override
    public void onSingleTapUp(MotionEvent motionEvent) { }

    @Override
    public void onScale(ScaleGestureCompat scaleDetector) {
    	
    }
    
    
    @Override
    public void onNewPoint(MotionEvent previousMotionEvent,
    		MotionEvent currentMotionEvent,
    		float verticalDistance,
    		float horizontalDistance,
    		Traversable renderElement) {	
    	// Remember where the drag started, then span the bounding rect between the two touch positions
    	if(mFirstTouch == null)
    		mFirstTouch = new PointF(previousMotionEvent.getX(), previousMotionEvent.getY());
    	// Example: previous (100,50) and current (60,80) give left 60 and right 100, then top 50
    	// and bottom 80.
    	if(previousMotionEvent.getX() < currentMotionEvent.getX())
    	{
    		mBoundingRect.left = (int) previousMotionEvent.getX();
    		mBoundingRect.right = (int) currentMotionEvent.getX();
    	}else
    	{
    		mBoundingRect.right = (int) previousMotionEvent.getX();
    		mBoundingRect.left = (int) currentMotionEvent.getX(); 
    	}
        
    	if(previousMotionEvent.getY() < currentMotionEvent.getY())
    	{
    		mBoundingRect.top = (int) previousMotionEvent.getY();
    		mBoundingRect.bottom = (int) currentMotionEvent.getY();
    	}else
    	{
    		mBoundingRect.bottom = (int) previousMotionEvent.getY();
    		mBoundingRect.top = (int) currentMotionEvent.getY();
    	}
    	
    }
	
    @Override
    public void wipeDelayedDrawingState() {

    }

	public Rect getBoundingRect() {
		return mBoundingRect;
	}
	
	/**
	 * A new path is built on each call, so callers get their own object and the rect is never
	 * changed here.
	 */
	public EnumerablePath getEnumerablePath(){
		EnumerablePath path = new EnumerablePath();
		path.addRectangle(new RectF(mBoundingRect));
		return path;
	}
	
	public Path getAndroidPath(){
		// Goes through getEnumerablePath, so a subclass override such as the rounded one also
		// changes the Android path.
		return getEnumerablePath().getAndroidPath();
	}
	
	/**
	 * The previous event's position from the first onNewPoint call, or null before any move.
	 */
	public PointF getFirstTouch(){
		return mFirstTouch;
	}
}
