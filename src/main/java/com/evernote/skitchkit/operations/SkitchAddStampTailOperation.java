/*
 * Sets a stamp's tail angle on apply and puts back the earlier angle on unapply. The earlier angle
 * is captured when the operation is built, so undo restores the value from construction time, not
 * from just before apply. This operation neither removes the drawing view nor resets the tool.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomStamp;

/**
 * This operation takes an added stamp (SkitchAddStampOperation) and adds a tail to the stamp.
 */
public class SkitchAddStampTailOperation implements SkitchOperation
{
    private final SkitchDomStamp mStamp;
    private Integer mTailPos;
    /**
     * This is read once in the constructor, so later changes to the stamp before apply are not
     * what unapply restores.
     */
    private Integer mOldStampDegrees;

    public SkitchAddStampTailOperation(SkitchDomStamp stampItem)
    {
        // With no angle given, the tail is set to 180 degrees.
        this(stampItem, Integer.valueOf(180));
    }

    public SkitchAddStampTailOperation(SkitchDomStamp stampItem, Integer tailPos)
    {
        mStamp = stampItem;
        mTailPos = tailPos;
        mOldStampDegrees = stampItem.getTailAngleInDegrees();
    }

    @Override
    public void apply() {
        mStamp.setTailAngleInDegrees(mTailPos);
    }

    @Override
    public void unapply() {
        // This writes back whatever angle the stamp had at construction.
        mStamp.setTailAngleInDegrees(mOldStampDegrees);
    }

    /* (non-Javadoc)
     * @see com.evernote.skitchkit.operations.SkitchOperation#getAnalyticsString()
     */
    @Override
    public String getAnalyticsString() {
        return "tail_added";
    }

    /* (non-Javadoc)
     * @see com.evernote.skitchkit.operations.SkitchOperation#shouldAddToBackstack()
     */
    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.evernote.skitchkit.operations.SkitchOperation#shouldRemoveCurrentDrawingViewImmediately()
     */
    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.evernote.skitchkit.operations.SkitchOperation#shouldRemoveCurrentDrawingViewWithDelay()
     */
    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        // The stamp stays in place, so nothing about the drawing view or tool changes.
        return false;
    }

    /* (non-Javadoc)
     * @see com.evernote.skitchkit.operations.SkitchOperation#shouldResetToDefaultTool()
     */
    @Override
    public boolean shouldResetToDefaultTool() {
        return false;
    }
}
