/*
 * Records a single touch position as a dot stroke, styled from the view state's line width and
 * color, and hands itself to an operation producer. The point comes from onNewPoint or
 * onSingleTapUp, and getEnumerablePath turns it into a two-point path; a new or ending scale
 * gesture finishes the dot.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Point;
import android.view.MotionEvent;

import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.state.SkitchViewState;

public class DotDrawingView extends CurrentlyBeingDrawnVector {
    /**
     * Offset applied on both axes to the path's second point, so the dot becomes a tiny diagonal
     * segment instead of moving to and drawing to the same point.
     */
    public static final int DOT_SLOP = 1;
    /*
        The single point of touch.
     */
    private Point mTouchPoint;

    /**
     * Line width and color are read once here, so a dot keeps the style that was selected when it
     * was created.
     */
    public DotDrawingView(SkitchViewState skWindow) {
        super();
        setLineWidth(skWindow.getMatrixAdjustedLineWidth());
        setStrokeColor(new SkitchDomColor(skWindow.getCurrentlySelectedColor()));
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer producer) {
        producer.execute(this);
    }

    @Override
    public EnumerablePath getEnumerablePath() {
        // Needs mTouchPoint to be set first by onNewPoint or onSingleTapUp; a touch at (40, 25)
        // gives moveTo (40, 25) then lineTo (41, 26).
        EnumerablePath path = new EnumerablePath();
        path.moveTo(mTouchPoint.x, mTouchPoint.y);
        path.lineTo(mTouchPoint.x + DOT_SLOP, mTouchPoint.y + DOT_SLOP);
        return path;
    }

    @Override
    public void onNewPoint(MotionEvent currentEvent, MotionEvent mLastEvent, float lineWidth, float alpha, Traversable traversable) {
        // The int casts truncate, so (12.8, 7.3) becomes (12, 7); each call replaces the previous
        // point, so only the latest event is drawn.
        mTouchPoint = new Point((int) currentEvent.getX(), (int) currentEvent.getY());
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }

    @Override
    public SkitchDomNode getWrappedNode() {
        return null;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return true;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return true;
    }

    @Override
    public void onScale(ScaleGestureCompat scaleGesture) {
        //do nothing
    }

    @Override
    public void finish() {
        // do nothing
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
        mTouchPoint = new Point((int) event.getX(), (int) event.getY());
    }

    @Override
    public void wipeDelayedDrawingState() {
    }
}
