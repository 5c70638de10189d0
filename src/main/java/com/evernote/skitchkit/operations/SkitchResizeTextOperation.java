/*
 * Sets a text node's font size and restores the earlier size on undo.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomText;

public class SkitchResizeTextOperation implements SkitchOperation {
    private SkitchDomText mText;
    private float mOldFontSize;
    private float mNewFontSize;

    public SkitchResizeTextOperation(SkitchDomText text, float newFontSize) {
        mText = text;
        // The old size is read in the constructor, so unapply restores the size from that moment,
        // not the size at the time apply ran.
        mOldFontSize = mText.getFont().getSize();
        mNewFontSize = newFontSize;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public void apply() {
        mText.getFont().setSize(mNewFontSize);
    }

    @Override
    public void unapply() {
        mText.getFont().setSize(mOldFontSize);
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
