/*
 * Wraps an existing vector node as a live view that the user drags, scales and rotates without
 * editing the node. Style and the path string are read from the node once. On every
 * getEnumerablePath call the path is re-parsed and pushed through the model-to-view matrix and
 * then mTransformMatrix, so center, bounds and the Android path all track the accumulated gesture
 * transform. Subclasses map their own geometry through getModelToViewMatrix and getTransformMatrix
 * in the same order.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.views.EnumerablePath;

public class TransformExistingItemDrawingView extends CurrentlyBeingDrawnVector implements TransformExistingNodeView {

    private SkitchDomAdjustedMatrix mModelToViewMatrix;
    /**
     * Gesture transform in view space, applied after mModelToViewMatrix; it changes only through
     * post-multiplied steps.
     */
    private SkitchDomAdjustedMatrix mTransformMatrix;
    private SkitchDomVector mDomNode;
    /**
     * Last applied scale factor; it is 0 at the start so the first nonzero factor is never taken
     * as a repeat.
     */
    private float mCurScaleFactor = 0;

    /**
     * modelToViewMatrix must not be null because its scale sizes the line width here.
     */
    public TransformExistingItemDrawingView(SkitchDomVector vector, SkitchDomAdjustedMatrix modelToViewMatrix) {
        mDomNode = vector;

        setStrokeColor(mDomNode.getStrokeColor());
        float lineWidth = mDomNode.getLineWidth();
        setLineWidth(lineWidth * modelToViewMatrix.getScale());
        setPath(mDomNode.getPath());
        setFillColor(mDomNode.getFillColor());
        mTransformMatrix = new SkitchDomAdjustedMatrix();
        mModelToViewMatrix = modelToViewMatrix;
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer visitor) {
        visitor.execute(this);
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public Path getAndroidPath() {
        return getEnumerablePath().getAndroidPath();
    }

    @Override
    public SkitchDomPoint getCenter() {
        Point center = getEnumerablePath().getCenter();
        SkitchDomPoint returnPoint = new SkitchDomPoint();
        returnPoint.setX(center.x);
        returnPoint.setY(center.y);
        return returnPoint;
    }

    @Override
    public EnumerablePath getEnumerablePath() {
        // Builds a new EnumerablePath on each call, so the result always reflects the current
        // matrices, at the cost of a full parse per call, including each getCenter in onScale.
        String pathString = getPath();
        EnumerablePath wrappedPath = new EnumerablePath();
        wrappedPath.parsePath(pathString);

        wrappedPath.transform(mModelToViewMatrix);
        wrappedPath.transform(mTransformMatrix);

        return wrappedPath;
    }

    @Override
    public SkitchDomAdjustedMatrix getModelToViewMatrix() {
        return mModelToViewMatrix;
    }

    public SkitchDomAdjustedMatrix getTransformMatrix() {
        return mTransformMatrix;
    }

    @Override
    public SkitchDomAdjustedMatrix getViewToModelMatrix() {
        if (mModelToViewMatrix == null) {
            return null;
        }
        SkitchDomAdjustedMatrix inverseMatrix = new SkitchDomAdjustedMatrix();
        mModelToViewMatrix.invert(inverseMatrix);
        return inverseMatrix;
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
        // do nothing
    }

    @Override
    public SkitchDomNode getWrappedNode() {
        return mDomNode;
    }

    @Override
    public void finish() {
        // do nothing
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    /**
     * Returns true here, unlike the arrow view, which returns false for the same query.
     */
    @Override
    public boolean isFinishedOnNewScale() {
        return true;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return true;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return true;
    }

    @Override
    public void onNewPoint(MotionEvent startEvent, MotionEvent finalEvent, float distanceX, float distanceY, Traversable traversable) {
        // Negated distances: (5, -3) moves the shape by (-5, 3) in view space.
        mTransformMatrix.postTranslate(-distanceX, -distanceY);
    }

    @Override
    public void onScale(ScaleGestureCompat scaleGesture) {
        if (scaleGesture != null && mTransformMatrix != null) {
            if (mCurScaleFactor == scaleGesture.getScaleFactor()) {
                return;
            }
            mCurScaleFactor = scaleGesture.getScaleFactor();
            // Shrinking stops once the transformed bounding box covers under 100 square units, and
            // that early return also skips rotation; e.g. a 9 by 11 box (99) no longer shrinks or
            // rotates.
            if (scaleGesture.getScaleFactor() < 1) {
                RectF boundingRect = getEnumerablePath().getBoundingRect();
                if (boundingRect.height() * boundingRect.width() < 100) {
                    return;
                }
                mTransformMatrix.postScale(scaleGesture.getScaleFactor(), scaleGesture.getScaleFactor(),
                        getCenter().getX(), getCenter().getY());
            } else {
                mTransformMatrix.postScale(scaleGesture.getScaleFactor(), scaleGesture.getScaleFactor(),
                        getCenter().getX(), getCenter().getY());
            }

            // Pivots on the center recomputed after scaling.
            mTransformMatrix.postRotate(scaleGesture.getRotation(), getCenter().getX(), getCenter().getY());
        }
    }

    @Override
    public void setModelToViewMatrix(SkitchDomAdjustedMatrix matrix) {
        mModelToViewMatrix = matrix;
    }

    @Override
    public void setViewToModelMatrix(SkitchDomAdjustedMatrix matrix) {
        // Inverts into a new matrix and keeps it as model-to-view; a null argument throws
        // NullPointerException.
        SkitchDomAdjustedMatrix inverse = new SkitchDomAdjustedMatrix();
        matrix.invert(inverse);

        setModelToViewMatrix(inverse);
    }

    @Override
    public void wipeDelayedDrawingState() {
        // do nothing
    }
}
