/*
 * Wraps the views being pinch-scaled as a single in-progress view. The constructor asks the
 * producer for the view of the active node at zero offset. onScale only records the gesture. Each
 * visit applies the recorded gesture to every wrapped view and then forwards the visitor to it.
 * Nothing but the end of a scale finishes this view.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.views.state.SkitchViewState;

import java.util.ArrayList;
import java.util.Collection;

public class CurrentlyBeingScaledViews implements CurrentlyBeingDrawnView {

    /**
     * The last gesture received. It is null until the first onScale, and a visit before then
     * passes null to the wrapped views.
     */
    public ScaleGestureCompat mCurrentlyScalingGesture;
    /**
     * Sized for one, because the constructor adds exactly one view.
     */
    public Collection<CurrentlyBeingDrawnView> mScalingViews = new ArrayList<CurrentlyBeingDrawnView>(1);

    public CurrentlyBeingScaledViews(TranslationViewProducer renderableProducer,
                                     SkitchViewState viewState) {
        CurrentlyBeingDrawnView renderableForNodeAtPoint = renderableProducer.getTranslateViewForNodeAtPoint(
                viewState.getActiveNode(), viewState.getModelToViewTransform(), 0, 0);
        mScalingViews.add(renderableForNodeAtPoint);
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
        return false;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return false;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return true;
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {

    }

    @Override
    public void onNewPoint(MotionEvent startTouchEvent, MotionEvent curTouchEvent, float totalDiffX, float totalDiffY, Traversable lastTraversableClicked) {
    }

    /**
     * Scaling is deferred until the next visit.
     */
    @Override
    public void onScale(ScaleGestureCompat scale) {
        mCurrentlyScalingGesture = scale;
    }

    @Override
    public void wipeDelayedDrawingState() {

    }

    /**
     * The factor is reapplied on every visit. A wrapped view whose onScale multiplies its current
     * state, as CurrentlyBeingDrawnText does, is scaled again each time it is visited with the
     * same gesture.
     */
    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        for (CurrentlyBeingDrawnView view : mScalingViews) {
            view.onScale(mCurrentlyScalingGesture);
            view.acceptVisitor(visitor);
        }
    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor visitor) {
        for (CurrentlyBeingDrawnView view : mScalingViews) {
            view.onScale(mCurrentlyScalingGesture);
            view.acceptVisitor(visitor);
        }
    }

    /**
     * Returns the live collection, so changes made by callers affect later visits.
     */
    public Collection<CurrentlyBeingDrawnView> getScalingViews() {
        return mScalingViews;
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer visitor) {
        visitor.execute(this);
    }
}
