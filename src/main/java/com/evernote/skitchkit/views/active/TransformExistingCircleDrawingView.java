/*
 * Presents an existing ellipse under transformation as an ellipse in view space, deriving its
 * radii from the transformed path bounds while every setter is ignored.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.operations.SkitchOperationProducer;

public class TransformExistingCircleDrawingView extends TransformExistingItemDrawingView implements SkitchDomEllipse {

    private SkitchDomEllipse mEllipse;

    public TransformExistingCircleDrawingView(SkitchDomEllipse ellipse,
            SkitchDomAdjustedMatrix modelToViewMatrix) {
        super(ellipse, modelToViewMatrix);
        mEllipse = ellipse;
    }

    /**
     * Repeated here because Java chooses the execute method from the static type of this, so the
     * visitor sees this class rather than its parent.
     */
    @Override
    public void acceptProducerVisitor(SkitchOperationProducer visitor) {
        visitor.execute(this);
    }

    @Override
    public Float getXRadius() {
        // Half the width of the transformed path's bounding box; e.g. a box 80 wide gives an x
        // radius of 40.
        return getEnumerablePath().getBoundingRect().width() / 2;
    }

    @Override
    public Float getYRadius() {
        return getEnumerablePath().getBoundingRect().height() / 2;
    }

    @Override
    public void setCenter(SkitchDomPoint center) {
        // Do nothing
    }

    @Override
    public void setXRadius(float x) {
        // Do nothing
    }

    @Override
    public void setYRadius(float y) {
        // Do nothing
    }

    @Override
    public Float getTheta() {
        // Always null, so callers get no rotation angle from this view.
        return null;
    }

    @Override
    public void setTheta(float theta) {
        // Do nothing
    }

    @Override
    public SkitchDomEllipse getWrappedNode() {
        return mEllipse;
    }

}
