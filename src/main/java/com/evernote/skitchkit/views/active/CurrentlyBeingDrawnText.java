/*
 * An in-progress text annotation that starts with empty text and can be dragged while it is being
 * drawn. It finishes on touch up, while taps and intermediate points leave it unchanged. A pinch
 * scales its font size, and each visitor dispatches on this concrete type through execute.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;

public class CurrentlyBeingDrawnText extends SkitchDomTextImpl implements
        CurrentlyBeingDrawnView {

    /**
     * Text placed into a new annotation before any is entered.
     */
    public static final String DEFAULT_TEXT = "";

    public CurrentlyBeingDrawnText() {
        setText(DEFAULT_TEXT);
    }

    /**
     * Returns true so the text can be moved before the drawing finishes.
     */
    @Override
    public boolean isDraggableWhileDrawing() {
        return true;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return false;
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

    /**
     * This view wraps no existing node; it is its own node, matching isWrappingCurrentNode
     * returning false.
     */
    @Override
    public SkitchDomNode getWrappedNode() {
        return null;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return false;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return false;
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {

    }

    @Override
    public void onNewPoint(MotionEvent startTouchEvent, MotionEvent curTouchEvent, float totalDiffX, float totalDiffY, Traversable lastTraversableClicked) {

    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer visitor) {
        visitor.execute(this);
    }

    /**
     * Multiplies the current size, so repeated calls compound. A size of 12 with a factor of 1.5
     * becomes 18, and the same factor again gives 27. getFont must not return null.
     */
    @Override
    public void onScale(ScaleGestureCompat scale) {
        SkitchDomFont skitchDomFont = getFont();
        float fontSize = getFont().getSize();
        skitchDomFont.setSize(fontSize * scale.getScaleFactor());
    }

    @Override
    public void wipeDelayedDrawingState() {

    }

    @Override
    public void acceptVisitor(SkitchDomVisitor stitchDomVisitor) {
        stitchDomVisitor.execute(this);
    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor stitchDomVisitor) {
        stitchDomVisitor.execute(this);
    }



}
