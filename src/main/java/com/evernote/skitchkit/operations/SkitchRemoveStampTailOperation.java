/*
 * Removes a stamp's tail by setting its tail angle to null, and restores the earlier angle on
 * undo.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomStamp;

public class SkitchRemoveStampTailOperation implements SkitchOperation {
    private final SkitchDomStamp mStamp;
    /**
     * Read once in the constructor. It may be null if the stamp had no tail, and unapply then
     * writes null back.
     */
    private Integer mOldStampDegrees;

    public SkitchRemoveStampTailOperation(SkitchDomStamp stamp) {
        mStamp = stamp;
        mOldStampDegrees = mStamp.getTailAngleInDegrees();
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public void apply() {
        mStamp.setTailAngleInDegrees(null);
    }

    @Override
    public void unapply() {
        mStamp.setTailAngleInDegrees(mOldStampDegrees);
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
        return false;
    }

    @Override
    public String getAnalyticsString() {
        return "tail_removed";
    }
}
