/*
 * View state for PDF annotation that multiplies the font size, line width, stamp size and arrow
 * size by the document-to-view scale of the first page. It also installs a PDF resource factory.
 * The multipage view field is transient, so Java serialization skips it. While that field is null,
 * getScaleFactor falls back to 0.66. setupFromContext installs the PDF resource factory again
 * after the base setup.
 */
package com.evernote.skitchkit.views.state;

import android.content.Context;

import com.evernote.skitchkit.definitions.SkitchPDFResourceFactoryImpl;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.stamps.StampRenderer;
import com.evernote.skitchkit.views.MultipageSkitchView;

public class SkitchPDFViewState extends SkitchViewState {
    public transient MultipageSkitchView mMultiSkitchView;

    public SkitchPDFViewState(Context context, MultipageSkitchView multiSkitchView) {
        super(context);
        this.mMultiSkitchView = multiSkitchView;
        setResourceFactory(new SkitchPDFResourceFactoryImpl(context));
    }

    @Override
    public float getMatrixAdjustedFontSize() {
        // Example: a font size of 12 at scale 0.66 gives 7.92.
        return super.getFontSize() * getScaleFactor();
    }

    @Override
    public float getMatrixAdjustedLineWidth() {
        return super.getLineWidth() * getScaleFactor();
    }

    @Override
    public SkitchDomRect getMatrixAdjustedStampSize(StampRenderer stamp) {
        // Both sides of the returned rect are scaled, so 100x40 at scale 1.5 becomes 150x60.
        SkitchDomRect sizeRect = super.getStampSize(stamp);
        sizeRect.setHeight(sizeRect.getHeight() * getScaleFactor());
        sizeRect.setWidth(sizeRect.getWidth() * getScaleFactor());
        return sizeRect;
    }

    @Override
    public float getMatrixAdjustedToolArrowSize() {
        return super.getToolArrowSize() * getScaleFactor();
    }

    /**
     * @return the multiSkitchView
     */
    public MultipageSkitchView getMultiSkitchView() {
        return mMultiSkitchView;
    }

    @Override
    public float getScaleFactor() {
        float scale = 0.66f;
        if (mMultiSkitchView != null) {
            // Only page 0's transform is read, so every scaled value uses that page's scale.
            scale = mMultiSkitchView.getDocumentToViewTransformForPage(0).getScale();
        }
        return scale;
    }

    /**
     * @param multiSkitchView
     *            the multiSkitchView to set
     */
    public void setMultiSkitchView(MultipageSkitchView multiSkitchView) {
        this.mMultiSkitchView = multiSkitchView;
    }

    @Override
    public void setupFromContext(Context context) {
        super.setupFromContext(context);
        // Set after the base setup so that the PDF factory is the one left in place.
        setResourceFactory(new SkitchPDFResourceFactoryImpl(context));
    }
}
