/*
 * Freehand pen stroke that takes its line width and colour from the view state and queues one
 * drawing point per touch move for the inherited update thread to append.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.views.state.SkitchViewState;

public class PenDrawingView extends  PathDrawingView {

    public PenDrawingView() {
    }

    public PenDrawingView(SkitchViewState state) {
        this();
        // Takes the state's matrix-adjusted width as it is, with no further scaling here.
        setLineWidth(state.getMatrixAdjustedLineWidth());
        setStrokeColor(new SkitchDomColor(state.getCurrentlySelectedColor()));
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor visitor) {
        // Locks the same path object the update thread appends under, as the base class does.
        synchronized (mPath) {
            visitor.execute(this);
        }
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer visitor) {
        visitor.execute(this);
    }

    @Override
    public void onNewPoint(MotionEvent previousMotionEvent, 
    		MotionEvent currentMotionEvent,
                           float verticalDistance,
                           float horizontalDistance,
                           Traversable renderElement) {
        // Only the current event is used; the previous event, the distances and renderElement are
        // ignored. On an empty path, the first queued point becomes the thread's moveTo.
        addDrawingPoint(new DrawingPoint(currentMotionEvent,false));
    }
}
