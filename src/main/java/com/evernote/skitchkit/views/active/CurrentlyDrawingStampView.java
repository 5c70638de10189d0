/*
 * An in-progress stamp placed by a tap or a drag. The first point centers a frame, sized like the
 * measure frame, on the touch. Later points with a current event set the tail angle from the start
 * point, snapped to 45 degree steps. It finishes on touch up, a new scale or scale end, and it
 * ignores scaling.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomStampImpl;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.stamps.StampRenderer;

public class CurrentlyDrawingStampView extends SkitchDomStampImpl implements
        CurrentlyBeingDrawnView {

    private StampRenderer mRenderer;
    private SkitchDomAdjustedMatrix mModelToViewMatrix;
    /**
     * Supplies the width and height of the placed frame. Only the four-argument constructor sets
     * it.
     */
    private SkitchDomRect mMeasureFrame;

    public CurrentlyDrawingStampView(SkitchDomStamp stamp, StampRenderer renderer,
            SkitchDomAdjustedMatrix modelToViewMatrix) {
        mRenderer = renderer;
        mModelToViewMatrix = modelToViewMatrix;
        setStampName(stamp.getStampName());
    }

    /**
     * The three-argument form leaves the measure frame null, so a frame must already exist before
     * the first point if that form is used.
     */
    public CurrentlyDrawingStampView(SkitchDomStamp stamp, StampRenderer renderer,
            SkitchDomAdjustedMatrix modelToViewMatrix, SkitchDomRect measureFrame) {
            this(stamp, renderer, modelToViewMatrix);
        mMeasureFrame = measureFrame;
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
    public void finish() {

    }

    @Override
    public boolean isFinishedOnTouchDown() {
        return false;
    }

    @Override
    public boolean isFinishedOnTouchUp() {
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

    /**
     * A tap becomes a point with no current event, so it places the frame without setting a tail
     * angle.
     */
    @Override
    public void onSingleTapUp(MotionEvent event) {
        onNewPoint(event,null,0,0,null);
    }

    @Override
    public void onNewPoint(MotionEvent startTouchEvent, MotionEvent curTouchEvent, float totalDiffX, float totalDiffY, Traversable lastTraversableClicked) {
        // The frame is set only once, and later points do not move it. For a measure frame of 80
        // by 40 and a touch at (200,100), the frame starts at (160,80).
        if(getFrame() == null) {
            SkitchDomRect rect = new SkitchDomRect(mMeasureFrame);
            rect.setX(startTouchEvent.getX() - (mMeasureFrame.getWidth() / 2));
            rect.setY(startTouchEvent.getY() - (mMeasureFrame.getHeight() / 2));
            setFrame(rect);
        }
        // For example, start (100,100) and current (110,90) give atan2(-10,10) = -45 degrees,
        // which becomes 315. A current point equal to the start gives 0.
        if(curTouchEvent != null) {
            float x = curTouchEvent.getX();
            float y = curTouchEvent.getY();
            float startX = startTouchEvent.getX();
            float startY = startTouchEvent.getY();
            // Snap the tail angle, normalized to [0, 360), down to a multiple of 45 degrees
            setTailAngleInDegrees((int) (((float) Math.toDegrees(
                    Math.atan2(y - startY, x - startX))
                    + 360.0F) % 360.0F) / 45 * 45);
        }
    }

    @Override
    public void onScale(ScaleGestureCompat scale) {
    }

    @Override
    public void wipeDelayedDrawingState() {

    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor stitchDomVisitor) {
        stitchDomVisitor.execute(this);
    }

    public SkitchDomAdjustedMatrix getModelToViewMatrix() {
        return mModelToViewMatrix;
    }

    public StampRenderer getRenderer() {
        return mRenderer;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer visitor) {
        visitor.execute(this);
    }
}
