package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;

/**
 * Class that assists in translating an existing text node on the screen.
 */
public class TranslateExistingTextDrawingView extends CurrentlyBeingDrawnText {
    /**
     * The index of the X dimension
     */
    public final static int X = 0;
    public final static int Y = 1;


    /**
     * The old node.
     */
    private SkitchDomText mText;

    /**
     * The new origin of the node, represented in Model space.
     */
    private SkitchDomPoint mNewOrigin;

    /**
     * The current scale factor by which we have scaled this node.
     */
    private float mCurScaleFactor = 1;


    /**
     * Used to map to view space.
     */
    private SkitchDomAdjustedMatrix mModelToViewmatrix;

    /**
     * Used to map to model space.
     */
    private SkitchDomAdjustedMatrix mViewToModelMatrix;


    /**
     * @param oldText The text node being translated.
     * @param modelToViewMatrix The matrix that translates from the model space of the skitch document to view space of the control this is being displayed on.
     */
    public TranslateExistingTextDrawingView(SkitchDomText oldText,
                                   SkitchDomAdjustedMatrix modelToViewMatrix) {
        mModelToViewmatrix = modelToViewMatrix;
        mViewToModelMatrix = new SkitchDomAdjustedMatrix();
        // The inverse is computed once here, so onNewPoint can map a moved point from view space
        // back to model space.
        modelToViewMatrix.invert(mViewToModelMatrix);

        mText = oldText;


        // The origin starts at the node's existing position, so getOrigin() returns it until the
        // first drag.
        mNewOrigin = oldText.getOrigin();

        // We copy over the existing text properties when we create this View.
        setStrokeColor(oldText.getStrokeColor());
        setFillColor      (oldText.getFillColor      ());
        setLineWidth      (oldText.getLineWidth      ());
        setText           (oldText.getText           ());
        setTextStyle      (oldText.getTextStyle      ());

        // A copy of the font, kept at its original size
        SkitchDomFont font = new SkitchDomFont(oldText.getFont());
        font.setSize(font.getSize());

        setFont           (font            );
    }

    /**
     * Declared here so the SkitchCurrentDrawingVisitor.execute() overload for this type is picked.
     */
    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer producer) {
        producer.execute(this);
    }

    @Override
    public SkitchDomPoint getOrigin() {
        return mNewOrigin;
    }
    
    @Override
    public void onNewPoint(MotionEvent event, MotionEvent lastEvent, float dx, float dy, Traversable translationTarget) {
        float[] delta = {dx, dy};
        
        // Move the origin in view space, then map it back to model space
        SkitchDomPoint point = new SkitchDomPoint(getOrigin());
        mModelToViewmatrix.mapSkitchDomPoint(point);
        
        // The delta is subtracted in view space and mapped back afterwards. At a view scale of 2,
        // a drag of dx=10 moves the origin 10 view pixels left, which is 5 model units.
        point.translate(-delta[X], -delta[Y]);
        
        mViewToModelMatrix.mapSkitchDomPoint(point);
        
        mNewOrigin = point;
    }
    
    @Override
    public void onScale(ScaleGestureCompat scaleDetector) {
        // This skips work when there is no detector or the factor has not changed since the last
        // call, so repeated events with one factor do not resize the font again.
        if (scaleDetector == null || mCurScaleFactor == scaleDetector.getScaleFactor() ){
            return;
        }
        mCurScaleFactor = scaleDetector.getScaleFactor();
        SkitchDomFont font = getFont();
        float fontSize = getFont().getSize();
        // This scales the current, already scaled size. For example, 20 with a factor of 1.5
        // becomes 30, and a later factor of 1.2 makes it 36.
        font.setSize(fontSize * scaleDetector.getScaleFactor());
    }

    /**
     * We always finish with a touch up for text scaling operations
     */
    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    /**
     * Will always be true because translation only applies to an old node
     */
    @Override
    public boolean isWrappingCurrentNode() {
        // This is always true, so callers can rely on getWrappedNode() returning the node being
        // moved.
        return true;
    }

    @Override
    public SkitchDomText getWrappedNode() {
        return mText;
    }
}
