/*
 * Base class for in-progress drawings built as vector DOM nodes, with the path supplied by
 * subclasses. It finishes on touch up but not on touch down. Both visitor kinds dispatch on this
 * type, and finishing needs no extra work at this level.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomVectorImpl;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.views.EnumerablePath;

public abstract class CurrentlyBeingDrawnVector extends SkitchDomVectorImpl implements CurrentlyBeingDrawnView {

    public abstract EnumerablePath getEnumerablePath();

    /**
     * No cleanup is needed at this level.
     */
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
    public void acceptVisitor(SkitchDomVisitor stitchDomVisitor) {
        stitchDomVisitor.execute(this);
    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor stitchDomVisitor) {
        stitchDomVisitor.execute(this);
    }
}
