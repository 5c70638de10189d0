/*
 * Moves an existing text node to a new origin and font size as an undoable step. The new font is a
 * fresh SkitchDomFont with only the size taken from the view. To get the bounding area for canvas
 * expansion, the constructor briefly puts the new font and origin on the node. It measures where
 * the text would sit, then puts the old values back so the node is unchanged until apply.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.active.TranslateExistingTextDrawingView;
import com.evernote.skitchkit.views.measuring.TextMeasuerer;
import com.evernote.skitchkit.views.measuring.TextMeasurerFactory;
import com.evernote.skitchkit.views.rendering.SkitchGraphicsDocumentRenderer;

import java.util.Objects;

public class SkitchTranslateTextOperation extends SkitchExpandCanvasOperation {

    private SkitchDomText mText;
    private SkitchDomPoint mOldPoint;
    private SkitchDomFont mOldFont;
    private SkitchDomFont mNewFont;
    private SkitchDomPoint mNewPoint;

    public SkitchTranslateTextOperation(TranslateExistingTextDrawingView textView, SkitchDomDocument document, SkitchGraphicsDocumentRenderer renderer) {
        // Throws NullPointerException at once when no renderer is given, since the measurer below
        // needs its model-to-view matrix.
        Objects.requireNonNull(renderer, "the transform,  or renderer cannot be null");
        mText = textView.getWrappedNode();
        mOldPoint = mText.getOrigin();
        mOldFont = mText.getFont();
        // Only the size is copied from the view; any other font attribute comes from the
        // SkitchDomFont defaults.
        mNewFont = new SkitchDomFont();
        mNewFont.setSize(textView.getFont().getSize());
        mNewPoint = textView.getOrigin();
        TextMeasuerer measuerer = new TextMeasurerFactory(renderer.getModelToViewMatrix()).getMeasuerer(textView);
        setDocument(document);
        // Measuring must happen with the new values in place so the rectangle reflects the
        // destination; the restore after it keeps construction from changing the document.
        applyToText();
        setBoundingRect(measuerer.getTextPositionOnScreenInDomPoints(textView.getWrappedNode()));
        unApplyToText();
    }

    @Override
    public void apply() {
        super.apply();
        applyToText();
    }

    public final void applyToText() {
        mText.setFont(mNewFont);
        mText.setOrigin(mNewPoint);
    }

    public final void unApplyToText() {
        mText.setFont(mOldFont);
        mText.setOrigin(mOldPoint);
    }

    @Override
    public void unapply() {
        // Restores the same values as unApplyToText after the base class undoes any canvas
        // expansion.
        super.unapply();
        mText.setFont(mOldFont);
        mText.setOrigin(mOldPoint);
    }

    @Override
    public String getAnalyticsString() {
        // Returns null, so this operation supplies no analytics string.
        return null;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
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
