/*
 * Base class for in-progress drawings built as path-based DOM nodes. Subclasses supply the path
 * through getEnumerablePath. The drawing finishes on touch up but not on touch down. Intermediate
 * points are ignored here, so subclasses that grow the shape must override onNewPoint.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.views.EnumerablePath;

public abstract class CurrentlyBeingDrawnNodes extends SkitchDomNodeImpl implements CurrentlyBeingDrawnView {

    public abstract EnumerablePath getEnumerablePath();
    
    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    /**
     * Does nothing here, so a subclass that keeps this method adds no points while dragging.
     */
    @Override
    public void onNewPoint(MotionEvent startTouchEvent, MotionEvent curTouchEvent, float totalDiffX, float totalDiffY, Traversable lastTraversableClicked) {
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor stitchDomVisitor) {
        stitchDomVisitor.execute(this);
    }

    @Override
    public boolean isFinishedOnTouchDown() {
        return false;
    }
}
