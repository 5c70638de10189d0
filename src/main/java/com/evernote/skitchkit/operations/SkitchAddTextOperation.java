package com.evernote.skitchkit.operations;

import android.graphics.RectF;
import android.text.TextUtils;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.evernote.skitchkit.views.measuring.TextMeasuerer;
import com.evernote.skitchkit.views.measuring.TextMeasurerFactory;
import com.evernote.skitchkit.views.rendering.SkitchGraphicsDocumentRenderer;

import java.util.Objects;

/**
 * Undoable operation that adds a text element. The text is copied into a new element and its
 * screen bounds are measured once, at construction.
 */
public class SkitchAddTextOperation implements RectangleBoundOperation
{
    private SkitchDomTextImpl mDomText;

    private SkitchDomRect mDomBounds;


    /**
     * The reference to the document that we want to add the text to. This reference does not change.
     */
    private SkitchDomDocument mDocument;

    public SkitchAddTextOperation(SkitchDomText domText, SkitchDomDocument document, SkitchGraphicsDocumentRenderer renderer)
    {
        // Only the document is checked. A null domText or renderer throws when first used.
        Objects.requireNonNull(document, "document cannot be null");

        mDocument = document;

        // create a SkitchDomText from the parameters set on this instance
        //
        mDomText = new SkitchDomTextImpl();
        // Origin and font are built as new objects, so later edits to those objects on the passed
        // text do not reach the added element.
        mDomText.setOrigin(new SkitchDomPoint(domText.getOrigin()));
        mDomText.setFont(new SkitchDomFont(domText.getFont()));
        mDomText.setFillColor(domText.getFillColor());
        mDomText.setStrokeColor(domText.getStrokeColor());
        mDomText.setText(domText.getText());
        mDomText.setTextStyle(domText.getTextStyle());

        // Measuring uses the renderer's current model-to-view matrix, so the bounds reflect the
        // zoom at construction time.
        TextMeasurerFactory factory = new TextMeasurerFactory(renderer.getModelToViewMatrix());

        //just get a measurement of the text that we are dropping in
        TextMeasuerer measuer = factory.getMeasuerer(domText);

        //take the point elements and get the frame
        mDomBounds = new SkitchDomRect(measuer.getTextPositionOnScreenInDomPoints(mDomText));
    }

    /**
     * Implementation of SkitchOperation. This method adds the internal mDomText to the internal
     * reference to mDocument.
     */
    public void apply()
    {
        if (shouldApply())
        {
            mDocument.add(mDomText);
        }
    }

    /**
     * Null or empty text is never added. unapply uses the same test, so such text is neither added
     * nor removed.
     */
    public boolean shouldApply()
    {
        return (mDocument != null)
                && (mDomText != null)
                && TextUtils.isEmpty(mDomText.getText()) == false;
    }

    /**
     * Implementation of SkitchOperation. This method removes the internal mDomText to the internal
     * reference to mDocument.
     */
    public void unapply()
    {
        if (shouldApply())
        {
            mDocument.remove(mDomText);
        }
    }

	@Override
	public String getAnalyticsString() {
		return "text";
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
	public boolean shouldResetToDefaultTool() {
		return true;
	}

	@Override
	public RectF getDomBounds() {
		// Built from the rect measured at construction. Later edits to the text do not change it.
		return mDomBounds.getRectF();
	}
}
