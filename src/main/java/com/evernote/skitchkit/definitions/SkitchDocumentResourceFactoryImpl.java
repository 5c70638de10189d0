package com.evernote.skitchkit.definitions;

import android.content.Context;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomRect;

/**
 * A SkitchResourceFactory that takes into account a SkitchDomDocument. The document stores a value that helps to adjust
 * the hard coded stock resources. This factory uses that value to update the "one density fits all" resource paradigm
 * given by the base factory.
 * 
 */
public class SkitchDocumentResourceFactoryImpl extends SkitchResourceFactoryImpl {

	public SkitchDomDocument mDocument;

	public SkitchDocumentResourceFactoryImpl(Context context) {
		super(context);
	}

	@Override
	public float getArrowToolSize(SkitchSize size) {
		return adjustForDocumentSize(super.getArrowToolSize(size));
	}

	@Override
	public float getFontSize(SkitchSize size) {
		return adjustForDocumentSize(super.getFontSize(size));
	}

	@Override
	public float getLineWidth(SkitchSize size) {
		return adjustForDocumentSize(super.getLineWidth(size));
	}

	@Override
	public SkitchDomRect getStampSize() {
		SkitchDomRect rect = super.getStampSize();

		// square, sized from the adjusted width
		float resourceValue = adjustForDocumentSize(rect.getWidth());
		rect.setWidth(resourceValue);
		rect.setHeight(resourceValue);

		return rect;
	}

	/**
	 * Multiplies by the document's content scale factor, or by screen density when there is no
	 * document or factor. E.g. 10 becomes 20 at density 2, or 5 with factor 0.5. The base values
	 * already come from getDimension.
	 */
	public float adjustForDocumentSize(float value) {
		float screenDensity = mResources.getDisplayMetrics().density;
		// without a document scale factor, fall back to the screen density
		if (mDocument == null || mDocument.getContentScaleFactor() == null) {
			return value * screenDensity;
		}

		return value * mDocument.getContentScaleFactor();
	}

	/**
	 * Null is accepted and switches sizing back to screen density.
	 */
	public void setDocument(SkitchDomDocument document) {
		mDocument = document;
	}
}
