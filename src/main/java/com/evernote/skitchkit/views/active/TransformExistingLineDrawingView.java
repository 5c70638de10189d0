/*
 * Presents an existing line under transformation as a line whose endpoints are reported in view
 * space after the gesture transform; its setters have no effect.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.operations.SkitchOperationProducer;

public class TransformExistingLineDrawingView extends TransformExistingItemDrawingView implements SkitchDomLine {

    private SkitchDomLine mLine;

    public TransformExistingLineDrawingView(SkitchDomLine line,
            SkitchDomAdjustedMatrix modelToViewMatrix) {
        super(line, modelToViewMatrix);
        mLine = line;
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer visitor) {
        visitor.execute(this);
    }

    @Override
    public SkitchDomPoint getEndPoint() {
        // Maps a new SkitchDomPoint built from the model endpoint through model-to-view and then
        // the gesture transform, the same order getEnumerablePath uses.
        SkitchDomPoint returnPoint = new SkitchDomPoint(mLine.getEndPoint());
        getModelToViewMatrix().mapSkitchDomPoint(returnPoint);
        getTransformMatrix().mapSkitchDomPoint(returnPoint);
        return returnPoint;
    }

    @Override
    public SkitchDomPoint getStartPoint() {
        SkitchDomPoint returnPoint = new SkitchDomPoint(mLine.getStartPoint());
        getModelToViewMatrix().mapSkitchDomPoint(returnPoint);
        getTransformMatrix().mapSkitchDomPoint(returnPoint);
        return returnPoint;
    }

    @Override
    public void setEndPoint(SkitchDomPoint endpoint) {
        //do nothing
    }

    @Override
    public void setStartPoint(SkitchDomPoint startpoint) {
        //do nothing
    }

    @Override
    public SkitchDomLine getWrappedNode() {
        return mLine;
    }

}
