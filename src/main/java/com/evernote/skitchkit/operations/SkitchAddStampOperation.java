/*
 * Places a stamp in the document. The constructor copies the view's frame, maps the copy into
 * document coordinates, and builds a stamp node with the view's tail angle and name plus a new
 * random GUID. It then hands the node to the finalizer chosen by the stamp pack loader. Apply adds
 * that node to the document and unapply removes it. The analytics label is derived from the stamp
 * itself.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.analytics.AnalyticsFactory;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomStampImpl;
import com.evernote.skitchkit.stamps.StampPackLoader;
import com.evernote.skitchkit.views.active.CurrentlyDrawingStampView;

import java.util.UUID;

public class SkitchAddStampOperation implements RectangleBoundOperation, SkitchOperation
{
    private SkitchDomStamp mStamp;
    private SkitchDomDocument mDocument;
    public transient RectF mBounds;

    public SkitchAddStampOperation(
            CurrentlyDrawingStampView view,
            SkitchDomAdjustedMatrix xform,
            SkitchDomDocument document,
            StampPackLoader stampPackLoader)
    {
        SkitchDomRect frame = view.getFrame();
        // The frame is copied before mapping, so the view's own frame is left unchanged.
        SkitchDomRect transformedFrame = new SkitchDomRect(frame);
        xform.mapSkitchDomRect(transformedFrame);


        mStamp = new SkitchDomStampImpl();
        mStamp.setFrame(transformedFrame);
        // The tail angle is copied as is, since an angle is not mapped by the transform.
        mStamp.setTailAngleInDegrees(view.getTailAngleInDegrees());
        mStamp.setStampName(view.getStampName());
        // Each operation gets a fresh random GUID for its stamp.
        mStamp.setGuid(UUID.randomUUID());

        // The finalizer is picked for this view and called once, with the stamp after its frame,
        // tail, name and GUID are set.
        stampPackLoader.getStampFinalizer(view).finalizeStampBitmap(mStamp);

        mDocument = document;

        // mapped bounds.
        mBounds = transformedFrame.getRectF();
    }

    @Override
    public void apply()
    {
        if ((mDocument != null) && (mStamp != null))
        {
            mDocument.add(mStamp);
        }
    }


    @Override
    public void unapply()
    {
        if ((mDocument != null) && (mStamp != null))
        {
            mDocument.remove(mStamp);
        }
    }

    /* (non-Javadoc)
     * @see com.evernote.skitchkit.operations.SkitchOperation#getAnalyticsString()
     */
    @Override
    public String getAnalyticsString() {
        // A new factory is made on each call, and the label is computed from the current stamp.
        AnalyticsFactory factory = new AnalyticsFactory();
        return factory.getStringForStamp(mStamp);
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
        // The drawing view is removed after a delay, and the default tool is reset.
        return true;
    }

    /* (non-Javadoc)
     * @see com.evernote.skitchkit.operations.SkitchOperation#shouldResetToDefaultTool()
     */
    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public RectF getDomBounds() {
        return mBounds;
    }
}
