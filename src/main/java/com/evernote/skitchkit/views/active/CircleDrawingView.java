/*
 * Holds an ellipse being drawn inside the bounding rectangle kept by RectangleBoundDrawingView,
 * and exposes it as a SkitchDomEllipse. The path is built from that rectangle on demand, and the
 * center and radii are read back from the built path's bounds. The ellipse setters do nothing and
 * theta is always zero, so the shape only follows the bounding rectangle.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.state.SkitchViewState;

public class CircleDrawingView extends RectangleBoundDrawingView implements SkitchDomEllipse {

    /**
     * Reused by getAndroidPath and reset on each call; getEnumerablePath builds a separate path
     * instead.
     */
    private EnumerablePath mPath = new EnumerablePath();

    public CircleDrawingView() {
        super();
    }

    public CircleDrawingView(RectF rectF) {
        super(rectF);
    }

    /**
     * Takes the current color as the stroke and the matrix-adjusted line width from the view
     * state.
     */
    public CircleDrawingView(SkitchViewState viewState) {
        this();
        setStrokeColor(new SkitchDomColor(viewState.getCurrentlySelectedColor()));
        setLineWidth(viewState.getMatrixAdjustedLineWidth());
    }

    @Override
    public SkitchDomPoint getCenter() {
        // Example: if the path bounds run from left 10 to right 50 and from top 20 to bottom 80,
        // the center is (30, 50), the x radius is 20 and the y radius is 30.
        EnumerablePath enumerable = getEnumerablePath();
        RectF rectF = enumerable.getBoundingRect();

        SkitchDomPoint returnPoint = new SkitchDomPoint();
        returnPoint.setX(rectF.left + (rectF.right - rectF.left) / 2);
        returnPoint.setY(rectF.top + (rectF.bottom - rectF.top) / 2);
        return returnPoint;
    }

    @Override
    public Float getXRadius() {
        EnumerablePath p = getEnumerablePath();
        RectF rect = p.getBoundingRect();

        return (rect.right - rect.left) / 2;
    }

    @Override
    public Float getYRadius() {
        EnumerablePath p = getEnumerablePath();
        RectF rect = p.getBoundingRect();

        return (rect.bottom - rect.top) / 2;
    }

    @Override
    public void setCenter(SkitchDomPoint center) {
    }

    @Override
    public void setXRadius(float xRadius) {

    }

    @Override
    public void setYRadius(float yRadius) {

    }

    @Override
    public void setTheta(float theta) {

    }

    @Override
    public Float getTheta() {
        return 0f;
    }

    public Path getAndroidPath() {
        mPath.reset();
        // The ellipse gets the rectangle's left and bottom as its origin, its width, and top minus
        // bottom as its height; getEnumerablePath passes the same arguments.
        mPath.addEllipse(this.mBoundingRect.left, this.mBoundingRect.bottom, this.mBoundingRect.right
                - this.mBoundingRect.left, this.mBoundingRect.top - this.mBoundingRect.bottom);
        return mPath.getAndroidPath();
    }

    /**
     * @see com.evernote.skitchkit.views.active.RectangleBoundDrawingView#getEnumerablePath()
     */
    @Override
    public EnumerablePath getEnumerablePath() {
        EnumerablePath path = new EnumerablePath();

        path.addEllipse(this.mBoundingRect.left, this.mBoundingRect.bottom, this.mBoundingRect.right
                - this.mBoundingRect.left, this.mBoundingRect.top - this.mBoundingRect.bottom);

        return path;
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer producer) {
        producer.execute(this);
    }
}
