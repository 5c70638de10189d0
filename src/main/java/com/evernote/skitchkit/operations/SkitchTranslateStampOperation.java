/*
 * Moves an existing stamp to a new frame and tail angle as an undoable step. The constructor reads
 * the old frame and tail from the stamp and the new ones from the view, maps the view's frame into
 * model coordinates, and hands that frame to the base class as the area the canvas may need to
 * grow to. apply and unapply switch the stamp between the two values, running the base class's
 * canvas expansion only while mExpandingCanvas is true.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.views.active.TranslateExistingStampView;

public class SkitchTranslateStampOperation extends SkitchExpandCanvasOperation {

    private SkitchDomStamp mStamp;
    private SkitchDomRect mOldFrame;
    private SkitchDomRect mNewFrame;
    private Integer mOldTail;
    private Integer mNewTail;
    private boolean mExpandingCanvas;

    public SkitchTranslateStampOperation(TranslateExistingStampView stampView, SkitchDomDocument document) {
        setDocument(document);
        mExpandingCanvas = true;
        mStamp = stampView.getWrappedNode();
        mOldFrame = mStamp.getFrame();
        mNewFrame = new SkitchDomRect(stampView.getFrame());
        // The new frame is mapped in place from view to model coordinates so it matches the
        // stamp's stored frame.
        stampView.getViewtoModelMatrix().mapSkitchDomRect(mNewFrame);
        mOldTail = mStamp.getTailAngleInDegrees();
        mNewTail = stampView.getTailAngleInDegrees();
        // The base class uses this model-space rectangle to decide how far the canvas expands.
        setBoundingRect(mNewFrame.getRectF());
    }

    @Override
    public void apply() {
        if(mExpandingCanvas) {
            super.apply();
        }
        mStamp.setFrame(mNewFrame);
        mStamp.setTailAngleInDegrees(mNewTail);
    }

    /**
     * apply and unapply both read this flag, so keep it the same between the two, or an expansion
     * could be applied without being undone.
     */
    public void setExpandingCanvas(boolean expandingCanvas) {
        mExpandingCanvas = expandingCanvas;
    }

    @Override
    public void unapply() {
        if(mExpandingCanvas) {
            super.unapply();
        }
        mStamp.setFrame(mOldFrame);
        mStamp.setTailAngleInDegrees(mOldTail);
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }
}
