/*
 * Sets a vector's line width from a scale value, doubling it for translucent strokes, and restores
 * the earlier width on undo.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomVector;

/**
 * Adjusts the stroke width of a vector and sets it on the document
 */
public class SkitchResizeVectorOperation implements SkitchOperation {

    private float mOldSize;
    private float mNewSize;
    private SkitchDomVector mVector;

    public SkitchResizeVectorOperation(SkitchDomVector vector, float scaleValue) {
        float newSize;
        // With scaleValue 4, an alpha of 0.5 gives a width of 8, while an alpha of 0.9 or higher
        // gives 4.
        if (vector.getStrokeColor().getAlpha() < 0.9) {
            newSize = scaleValue * 2; // translucent strokes get twice the width
        } else {
            newSize = scaleValue;
        }

        // Captured in the constructor, so unapply returns to the width from construction time.
        mOldSize = vector.getLineWidth();
        mNewSize = newSize;
        mVector = vector;
    }

    @Override
    public boolean shouldAddToBackstack() {
        // Returns false, so this change is not added to the back stack.
        return false;
    }

    @Override
    public void apply() {
        mVector.setLineWidth(mNewSize);
    }

    @Override
    public void unapply() {
        mVector.setLineWidth(mOldSize);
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
