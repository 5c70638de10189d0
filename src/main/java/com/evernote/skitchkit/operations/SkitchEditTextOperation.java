/*
 * Commits an edit of a text node on top of the step handled by the superclass. The constructor
 * captures the original and new text and origin. It then gives the superclass the document and a
 * bounding rect measured from the edited text. apply and unapply run the superclass step first,
 * then set the text and origin. An edit that leaves the text empty also removes the node from the
 * document, and undo puts it back.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.active.EditDomTextView;
import com.evernote.skitchkit.views.measuring.TextMeasuerer;
import com.evernote.skitchkit.views.measuring.TextMeasurerFactory;

public class SkitchEditTextOperation extends SkitchExpandCanvasOperation {

    private SkitchDomText mWrappedTextView;
    private String mNewTextString;
    private String mOriginalTextString;
    private SkitchDomPoint mOriginalOrigin;
    private SkitchDomPoint mNewOrigin;

    public SkitchEditTextOperation(EditDomTextView view, SkitchActiveDrawingView activeDrawingView) {

        mWrappedTextView = view.getWrappedNode();
        mOriginalTextString = view.getOriginalText();
        mNewTextString = view.getText();
        mOriginalOrigin = view.getmOriginalLocation();
        mNewOrigin = view.getWrappedNode().getOrigin();

        // measure the edited text, then restore the original state until apply()
        applyTextOperation();

        TextMeasuerer measuerer = new TextMeasurerFactory(activeDrawingView.getModelToViewMatrix()).getMeasuerer(view.getWrappedNode());

        setDocument(activeDrawingView.getDocument());
        // The rect is the edited text's on-screen position expressed in document points, taken
        // while the new text and origin are in place.
        setBoundingRect(measuerer.getTextPositionOnScreenInDomPoints(view.getWrappedNode()));

        unapplyTextOperation();
    }

    @Override
    public void apply() {
        super.apply();

        // The empty-text removal happens before the text is set, and unapply re-adds the node
        // before restoring the original text and origin.
        if (mNewTextString.isEmpty()) {
            SkitchDomDocument doc = getDocument();
            if (doc != null) {
                doc.remove(mWrappedTextView);
            }
        }

        applyTextOperation();
    }

    public final void applyTextOperation() {
        mWrappedTextView.setText(mNewTextString);
        mWrappedTextView.setOrigin(mNewOrigin);
    }

    @Override
    public void unapply() {
        super.unapply();

        if (mNewTextString.isEmpty()) {
            SkitchDomDocument doc = getDocument();
            if (doc != null) {
                doc.add(mWrappedTextView);
            }
        }

        unapplyTextOperation();
    }

    public final void unapplyTextOperation() {
        mWrappedTextView.setText(mOriginalTextString);
        mWrappedTextView.setOrigin(mOriginalOrigin);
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
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
