/*
 * Grows a document's frame so it covers a given rectangle plus a margin, and restores the earlier
 * frame on undo. setBoundingRect computes the new frame immediately from the document's current
 * frame, so the document must be set first. apply and unapply then only put one of the two stored
 * frames in place.
 */
package com.evernote.skitchkit.operations;

import android.graphics.PointF;
import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomRect;

public class SkitchExpandCanvasOperation implements SkitchOperation {
    /**
     * Margin in model units added beyond each edge that the frame has to grow past.
     */
    public static final int PADDING = 20;
    private SkitchDomDocument mDocument;

    private SkitchDomRect mNewDocRect;
    private SkitchDomRect mPreviousDomRect;

    /**
     * Transient, so Java serialization skips it.
     */
    public transient RectF mBoundingRect;

    /**
     * Leaves every field null, so apply and unapply do nothing until setDocument and then
     * setBoundingRect are called.
     */
    public SkitchExpandCanvasOperation() {

    }
    
    /**
     * Reads the bounds from the delegate, so the delegate must not be null here.
     */
    public SkitchExpandCanvasOperation(SkitchDomDocument doc, RectangleBoundOperation bounds) {
        this(doc, bounds.getDomBounds());
    }

    public SkitchExpandCanvasOperation(SkitchDomDocument doc, RectF bounds) {
        // If either argument is null, the operation stays inert, like the no-arg form.
        if (doc != null && bounds != null) {
            setDocument(doc);
            setBoundingRect(bounds);
        }
    }
    
    public SkitchDomDocument getDocument() {
        return mDocument;
    }

    public void setDocument(SkitchDomDocument document) {
        this.mDocument = document;
    }

    public RectF getBoundingRect() {
        return mBoundingRect;
    }

    public void setBoundingRect(RectF rect) {
        mBoundingRect = rect;
        setNewDomRect();
    }

    public final void setNewDomRect() {
        if (mDocument != null && mBoundingRect != null) {
            SkitchDomRect rect = mDocument.getFrame();
            RectF newDomRect = rect.getRectF();

            PointF bounds = mDocument.getLargestHeightWidthBackground();

            // An axis may grow only when the matching coordinate from
            // getLargestHeightWidthBackground is at least the frame's current size on that axis. x
            // governs left and right, and y governs top and bottom.
            boolean canExpandX = bounds.x >= newDomRect.width();
            boolean canExpandY = bounds.y >= newDomRect.height();


            // Each edge moves only outward, and only when the bounds pass it. With a frame of
            // 0..100 and bounds of -30..120 on x, left becomes -50 and right becomes 140; edges
            // that already cover the bounds are kept.
            if (mBoundingRect.left < newDomRect.left && canExpandX) {
                newDomRect.left = mBoundingRect.left;
                newDomRect.left = mBoundingRect.left - PADDING;
            }
            if (mBoundingRect.top < newDomRect.top && canExpandY) {
                newDomRect.top = mBoundingRect.top;
                newDomRect.top = mBoundingRect.top - PADDING;
            }
            if (mBoundingRect.right > newDomRect.right && canExpandX) {
                newDomRect.right = mBoundingRect.right;
                newDomRect.right = mBoundingRect.right + PADDING;
            }
            if (mBoundingRect.bottom > newDomRect.bottom && canExpandY) {
                newDomRect.bottom = mBoundingRect.bottom;
                newDomRect.bottom = mBoundingRect.bottom + PADDING;
            }

            mNewDocRect = new SkitchDomRect(newDomRect);
            // Keeps the frame object that was in place so unapply can put it back.
            mPreviousDomRect = rect;
        }
    }

    public void apply() {
        if (mDocument != null && mNewDocRect != null) {
            mDocument.setFrame(mNewDocRect);
        }
    }

    public void unapply() {
        if (mDocument != null && mBoundingRect != null) {
            mDocument.setFrame(mPreviousDomRect);
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }

    @Override
    public String getAnalyticsString() {
	return null;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
	return true;
    }


}
