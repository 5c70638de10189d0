/*
 * Wraps an existing arrow node as a live view that the user drags, scales and rotates without
 * changing the node. Endpoints, colors, arrow size and path are read from the node at
 * construction, and line width and arrow size are multiplied by the model-to-view scale. Gestures
 * only add steps to mTransformMatrix. Each endpoint getter maps the saved model points through the
 * model-to-view matrix and then that transform, so reads reflect every gesture applied so far.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Point;
import android.view.MotionEvent;

import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;

public class TransformExistingArrowDrawingView extends ArrowDrawingView implements TransformExistingNodeView {

    /**
     * Maps model coordinates to view coordinates; either setter replaces it, and every endpoint
     * mapping applies it first.
     */
    private SkitchDomAdjustedMatrix mModelToViewMatrix;
    /**
     * Accumulates drag, scale and rotation in view coordinates; it starts as a new matrix and is
     * applied after mModelToViewMatrix.
     */
    private SkitchDomAdjustedMatrix mTransformMatrix;
    private SkitchDomArrow mDomNode;
    /**
     * Made with the SkitchDomPoint copy constructor from the node's endpoints at construction;
     * these hold model coordinates.
     */
    private SkitchDomPoint mStartPoint;
    private SkitchDomPoint mEndPoint;
    /**
     * Last scale factor applied by onScale; it starts at 0 so a first gesture with any nonzero
     * factor is not treated as a repeat.
     */
    private float mCurScaleFactor = 0;

    /**
     * modelToViewMatrix must not be null because its scale is read here; e.g. a line width of 2 at
     * scale 1.5 becomes 3 in view units.
     */
    public TransformExistingArrowDrawingView(SkitchDomArrow node,
            SkitchDomAdjustedMatrix modelToViewMatrix) {
        mDomNode = node;
        mStartPoint = new SkitchDomPoint(mDomNode.getStartPoint());
        mEndPoint = new SkitchDomPoint(mDomNode.getEndPoint());

        setStrokeColor(mDomNode.getStrokeColor());
        float lineWidth = mDomNode.getLineWidth();
        setLineWidth(lineWidth * modelToViewMatrix.getScale());
        float arrowSize = mDomNode.getToolArrowSize();
        setToolArrowSize(arrowSize * modelToViewMatrix.getScale());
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
    public SkitchDomPoint getCenter() {
        // Point holds int fields, so the center arrives in whole coordinates before it is copied
        // into the float-based SkitchDomPoint.
        Point center = getEnumerablePath().getCenter();
        SkitchDomPoint returnPoint = new SkitchDomPoint();
        returnPoint.setX(center.x);
        returnPoint.setY(center.y);
        return returnPoint;
    }

    @Override
    public float getEndX() {
        float[] points = new float[] {
                mEndPoint.getX(), mEndPoint.getY()
        };

        // Order matters: model to view first, then the gesture transform, which was built in view
        // coordinates.
        mModelToViewMatrix.mapPoints(points);
        mTransformMatrix.mapPoints(points);

        return points[0];
    }

    @Override
    public float getEndY() {
        float[] points = new float[] {
                mEndPoint.getX(), mEndPoint.getY()
        };

        mModelToViewMatrix.mapPoints(points);
        mTransformMatrix.mapPoints(points);

        return points[1];
    }

    @Override
    public SkitchDomAdjustedMatrix getModelToViewMatrix() {
        return mModelToViewMatrix;
    }

    @Override
    public float getStartX() {
        float[] points = new float[] {
                mStartPoint.getX(), mStartPoint.getY()
        };

        mModelToViewMatrix.mapPoints(points);
        mTransformMatrix.mapPoints(points);

        return points[0];
    }

    @Override
    public float getStartY() {
        float[] points = new float[] {
                mStartPoint.getX(), mStartPoint.getY()
        };

        mModelToViewMatrix.mapPoints(points);
        mTransformMatrix.mapPoints(points);

        return points[1];
    }

    @Override
    public SkitchDomAdjustedMatrix getViewToModelMatrix() {
        // Returns a new inverse on each call, or null when no model-to-view matrix is set.
        if (mModelToViewMatrix == null) {
            return null;
        }
        SkitchDomAdjustedMatrix inverseMatrix = new SkitchDomAdjustedMatrix();
        mModelToViewMatrix.invert(inverseMatrix);
        return inverseMatrix;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        // Returns false here, where TransformExistingItemDrawingView returns true for the same
        // query.
        return false;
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
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    @Override
    public void onNewPoint(MotionEvent startEvent, MotionEvent finalEvent, float distanceX, float distanceY, Traversable traversable) {
        // Distances are negated before translating; e.g. distances of (5, -3) move the arrow by
        // (-5, 3) in view space.
        mTransformMatrix.postTranslate(-distanceX, -distanceY);
    }

    @Override
    public void onScale(ScaleGestureCompat scaleGesture) {
        if (scaleGesture != null && mTransformMatrix != null) {
            // Returns early when the factor equals the last one seen, which skips rotation as well
            // as scaling.
            if (mCurScaleFactor == scaleGesture.getScaleFactor()) {
                return;
            }

            mCurScaleFactor = scaleGesture.getScaleFactor();

            // since arrow heads have a fixed size, we don't want to allow people to
            // scale the path smaller than arrow head length
            if (scaleGesture.getScaleFactor() < 1) {
                // These endpoints are already in view space and include earlier transforms, so
                // length is the arrow's current on-screen length.
                float[] p1 = new float[] {getStartX(), getStartY() };
                float[] p2 = new float[] {getEndX(), getEndY() };
                double length = Math.sqrt(Math.pow(p2[0] - p1[0], 2) + Math.pow(p2[1] - p1[1], 2));
                // Shrinking is allowed only while the length exceeds both three arrow-head sizes
                // and 1; e.g. with a head size of 10 a 31-unit arrow can still shrink but a
                // 30-unit one cannot. Growing in the else branch has no such limit.
                if (length > getToolArrowSize() * 3 && length > 1) {
                    mTransformMatrix.postScale(scaleGesture.getScaleFactor(), scaleGesture.getScaleFactor(),
                            getCenter().getX(), getCenter().getY());
                }
            } else {
                mTransformMatrix.postScale(scaleGesture.getScaleFactor(), scaleGesture.getScaleFactor(),
                        getCenter().getX(), getCenter().getY());
            }

            // Rotation runs even when shrinking was refused, and it pivots on the center
            // recomputed after any scaling.
            mTransformMatrix.postRotate(scaleGesture.getRotation(), getCenter().getX(), getCenter().getY());
        }
    }

    @Override
    public void setModelToViewMatrix(SkitchDomAdjustedMatrix matrix) {
        mModelToViewMatrix = matrix;
    }

    /**
     * Stores the inverse of the given matrix as model-to-view; a null matrix throws
     * NullPointerException on invert.
     */
    @Override
    public void setViewToModelMatrix(SkitchDomAdjustedMatrix matrix) {
        SkitchDomAdjustedMatrix inverse = new SkitchDomAdjustedMatrix();
        matrix.invert(inverse);
        setModelToViewMatrix(inverse);
    }

    @Override
    public SkitchDomArrow getWrappedNode() {
        return mDomNode;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return true;
    }

    @Override
    public void wipeDelayedDrawingState() {
        // do nothing
    }
}
