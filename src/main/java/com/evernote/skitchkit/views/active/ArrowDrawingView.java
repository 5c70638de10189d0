/*
 * Holds the arrow being drawn during a drag as a live SkitchDomArrow, keeping its start and end as
 * plain floats updated on each move. onNewPoint sets both ends from the gesture's two events and
 * swaps them when the view state asks for backwards arrows. The arrow path comes from
 * computeArrowPath in the base class and is rebuilt on every call, and the head size shrinks for
 * short arrows. Drawing ends on touch up or on any scale gesture, and the arrow is always a new
 * node rather than a wrapper around an existing one.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.view.MotionEvent;

import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomArrowImpl;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.state.SkitchViewState;

public class ArrowDrawingView extends SkitchDomArrowImpl implements SkitchDomArrow, CurrentlyBeingDrawnView {
    public float mStartX;
    public float mStartY;

    public float mEndX;
    public float mEndY;

    /**
     * Requested head size in view coordinates; getToolArrowSize may return less.
     */
    public float mArrowSize;

    /**
     * When true, onNewPoint swaps the start and end.
     */
    public boolean mBackwards = false;

    public ArrowDrawingView() {

    }

    /**
     * Copies the backwards flag, the matrix-adjusted head size and the current color (as fill)
     * from the view state when drawing starts.
     */
    public ArrowDrawingView(SkitchViewState viewState) {
        super();
        mBackwards = viewState.isArrowBackwards();
        setToolArrowSize(viewState.getMatrixAdjustedToolArrowSize());
        setFillColor(new SkitchDomColor(viewState.getCurrentlySelectedColor()));
    }

    @Override
    public void setEndPoint(SkitchDomPoint endPoint) {
        setEndX(endPoint.getX());
        setEndY(endPoint.getY());
    }

    @Override
    public SkitchDomPoint getEndPoint() {
        // Both point getters build a new SkitchDomPoint on each call, so changing the result does
        // not move the arrow.
        return new SkitchDomPoint(getEndX(), getEndY());
    }

    @Override
    public SkitchDomPoint getStartPoint() {
        return new SkitchDomPoint(getStartX(), getStartY());
    }

    @Override
    public void setStartPoint(SkitchDomPoint startPoint) {
        setStartX(startPoint.getX());
        setStartY(startPoint.getY());
    }

    public Path getAndroidPath() {
        return getEnumerablePath().getAndroidPath();
    }

    /**
     * Parses the path string from computeArrowPath into a fresh EnumerablePath on each call, so
     * the path follows the latest endpoints.
     */
    public EnumerablePath getEnumerablePath() {
        EnumerablePath path = new EnumerablePath();
        String p = computeArrowPath();
        path.parsePath(p);

        return path;
    }

    @Override
    public void finish() {

    }

    @Override
    public boolean isFinishedOnTouchUp() {
        // Finished on touch up and on any scale start or end; touch down does not finish it.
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
    public boolean isFinishedOnTouchDown() {
        return false;
    }

    @Override
    public void onNewPoint(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY,
            Traversable previousTraversable) {
        // Both ends are replaced from the two events on every call rather than built up from the
        // distances. With mBackwards set, e2 becomes the start and e1 the end.
        if (!mBackwards) {
            mStartX = e1.getX();
            mEndX = e2.getX();
            mStartY = e1.getY();
            mEndY = e2.getY();
        } else {
            mStartX = e2.getX();
            mEndX = e1.getX();
            mStartY = e2.getY();
            mEndY = e1.getY();
        }
    }

    @Override
    public void onScale(ScaleGestureCompat scaleGestureDetector) {

    }

    @Override
    public void onSingleTapUp(MotionEvent e) {

    }

    @Override
    public SkitchDomNode getWrappedNode() {
        // Returning null here, with isWrappingCurrentNode false, marks the arrow as a new shape
        // rather than an edit of an existing node.
        return null;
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
    public void acceptVisitor(SkitchDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer producer) {
        producer.execute(this);
    }

    @Override
    public void wipeDelayedDrawingState() {
    }

    public float getStartX() {
        return mStartX;
    }

    public void setStartX(float x) {
        mStartX = x;
    }

    public float getStartY() {
        return mStartY;
    }

    public void setStartY(float y) {
        mStartY = y;
    }

    public float getEndX() {
        return mEndX;
    }

    public void setEndX(float x) {
        mEndX = x;
    }

    public float getEndY() {
        return mEndY;
    }

    public void setEndY(float y) {
        mEndY = y;
    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public float getLineWidth() {
        return super.getLineWidth();
    }

    @Override
    public void setToolArrowSize(Float toolArrowSize) {
        mArrowSize = toolArrowSize;
    }

    /**
     * Primitive overload, used by the constructor with the matrix-adjusted size.
     */
    public void setToolArrowSize(float m) {
        mArrowSize = m;

    }

    @Override
    public Float getToolArrowSize() {
        float[] origin = new float[] { getStartX(), getStartY() };
        float[] end = new float[] { getEndX(), getEndY() };

        // Example: with mArrowSize 10, an arrow from (0,0) to (30,40) is 50 long, exactly five
        // times the size, so 10 is returned. An arrow from (0,0) to (18,24) is 30 long, so the
        // head is 6.
        double distanceBetween = Math.sqrt(Math.pow(end[0] - origin[0], 2) + Math.pow(end[1] - origin[1], 2));
        // Short arrows get a head scaled down to a fifth of their length
        if (distanceBetween < 5 * mArrowSize) {
            return (float) (distanceBetween / 5);
        }

        return mArrowSize;
    }
}
