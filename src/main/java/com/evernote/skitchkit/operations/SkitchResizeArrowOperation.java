/*
 * Sets an arrow's head size, capped at one fifth of the distance from its start point to its end
 * point, and restores the old size on undo. The start point is stored and set again on apply and
 * unapply, but it always keeps its original value.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomPoint;

/**
 * Resizes an arrow's head, capped at a fifth of the arrow's length
 */
public class SkitchResizeArrowOperation implements SkitchOperation {

    private SkitchDomArrow mArrow;
    private float mNewArrowSize;
    private float mOldArrowSize;

    private SkitchDomPoint mNewStartPoint;
    private SkitchDomPoint mOldStartPoint;

    // Constants defines arrays, 0 is for X, 1 is for Y
    public static final int X = 0;
    public static final int Y = 1;

    public SkitchResizeArrowOperation(SkitchDomArrow arrow, float newArrowSize) {
        mArrow = arrow;
        mOldArrowSize = arrow.getToolArrowSize();

        mOldStartPoint = mArrow.getStartPoint();
        float[] oldPair = new float[] { mOldStartPoint.getX(), mOldStartPoint.getY() };
        float[] newPair = new float[] { mArrow.getEndPoint().getX(), mArrow.getEndPoint().getY() };
        // This is the Euclidean length of the arrow. For start (0,0) and end (30,40) the length is
        // 50, so the cap is 10. A request of 12 stores 10, and a request of 8 stores 8.
        float distance = (float) Math.sqrt(Math.pow(newPair[X] - oldPair[X], 2) + Math.pow(newPair[Y] - oldPair[Y], 2));
        float maxArrowSize = distance / 5.0f;
        // A zero-length arrow gives a cap of 0, so any positive request is stored as 0.
        if ( newArrowSize < maxArrowSize) {
            mNewArrowSize = newArrowSize;
        } else {
            mNewArrowSize = maxArrowSize;
        }
        // the start point is left unchanged
        mNewStartPoint = mOldStartPoint;
    }

    @Override
    public boolean shouldAddToBackstack() {
        // Returns false, unlike the text resize, so this change is not added to the back stack.
        return false;
    }

    @Override
    public void apply() {
        mArrow.setStartPoint(mNewStartPoint);
        mArrow.setToolArrowSize(mNewArrowSize);
    }

    @Override
    public void unapply() {
        mArrow.setStartPoint(mOldStartPoint);
        mArrow.setToolArrowSize(mOldArrowSize);
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
