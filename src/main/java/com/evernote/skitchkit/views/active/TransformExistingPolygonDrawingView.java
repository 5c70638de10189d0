/*
 * Presents an existing polygon under transformation as a polygon whose vertices are reported in
 * view space after the gesture transform; setting vertices is refused.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomPolygon;
import com.evernote.skitchkit.operations.SkitchOperationProducer;

public class TransformExistingPolygonDrawingView extends TransformExistingItemDrawingView implements
        SkitchDomPolygon {

    private SkitchDomPolygon mPolygon;

    public TransformExistingPolygonDrawingView(SkitchDomPolygon polygon,
            SkitchDomAdjustedMatrix modelToViewMatrix) {
        super(polygon, modelToViewMatrix);
        mPolygon = polygon;
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer visitor) {
        visitor.execute(this);
    }

    @Override
    public SkitchDomPoint[] getVertices() {
        SkitchDomPoint[] vertices = mPolygon.getVertices();
        // Builds a new array of the same length, so an empty polygon yields an empty array. Each
        // entry is a new point mapped model-to-view and then through the gesture transform.
        SkitchDomPoint[] returnVertices = new SkitchDomPoint[vertices.length];
        for (int i = 0; i < vertices.length; ++i) {
            SkitchDomPoint point = vertices[i];
            SkitchDomPoint wrapped = new SkitchDomPoint(point);

            getModelToViewMatrix().mapSkitchDomPoint(wrapped);
            getTransformMatrix().mapSkitchDomPoint(wrapped);

            returnVertices[i] = wrapped;
        }
        return returnVertices;
    }

    @Override
    public void setVertices(SkitchDomPoint[] vertices) {
        // Throws UnsupportedOperationException on every call, so vertices change only through the
        // transform matrix.
        throw new UnsupportedOperationException();
    }

    @Override
    public SkitchDomPolygon getWrappedNode() {
        return mPolygon;
    }

}
