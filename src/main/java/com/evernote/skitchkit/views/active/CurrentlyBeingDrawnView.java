/*
 * Contract for the object that receives gesture input while something is being drawn or edited.
 * The caller asks the isFinishedOn methods after each touch or scale event to decide whether to
 * end it. Point, tap and scale callbacks update it, and it can be rendered and turned into an
 * operation.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ProducesSkitchOperation;
import com.evernote.skitchkit.views.rendering.Renderable;

public interface CurrentlyBeingDrawnView extends Renderable, ProducesSkitchOperation {

    public void finish();

    public boolean isFinishedOnTouchDown();

    public boolean isFinishedOnTouchUp();

    public boolean isFinishedOnNewScale();

    public boolean isFinishedOnScaleEnd();

    public void onSingleTapUp(MotionEvent event);

    /**
     * The diffs are totals measured from startTouchEvent, not steps since the previous call.
     */
    public void onNewPoint(MotionEvent startTouchEvent, MotionEvent curTouchEvent, float totalDiffX, float totalDiffY, Traversable lastTraversableClicked);

    public void onScale(ScaleGestureCompat scale);

    public void wipeDelayedDrawingState();

    public boolean isDraggableWhileDrawing();

    public boolean isWrappingCurrentNode();

    public SkitchDomNode getWrappedNode();

}
