/*
 * Shrinks the stock arrow, font and line sizes to 0.66 of the base factory's values for PDF
 * output. Stamp size is a fixed square instead. Corner radius, inset padding and shadow come from
 * the base class unchanged.
 */
package com.evernote.skitchkit.definitions;

import android.content.Context;

import com.evernote.skitchkit.models.SkitchDomRect;

/**
 * A resource factory that scales the stock sizes for PDF output.
 * 
 */
public class SkitchPDFResourceFactoryImpl extends SkitchResourceFactoryImpl {

	public SkitchPDFResourceFactoryImpl(Context context) {
		super(context);
	}

	@Override
	public float getArrowToolSize(SkitchSize size) {
		return adjustSize(super.getArrowToolSize(size));
	}

	@Override
	public float getFontSize(SkitchSize size) {
		return adjustSize(super.getFontSize(size));
	}

	@Override
	public float getLineWidth(SkitchSize size) {
		return adjustSize(super.getLineWidth(size));
	}

	@Override
	public SkitchDomRect getStampSize() {
		SkitchDomRect rect = super.getStampSize();
		// Width and height are both set to 33 * 2 = 66. This ignores the base dimension and is not
		// passed through adjustSize.
		float defaultSizePt = 33 * 2;
		rect.setWidth(defaultSizePt);
		rect.setHeight(defaultSizePt);
		return rect;
	}

	/**
	 * For example, a base line width of 10 becomes 6.6.
	 */
	public float adjustSize(float value) {
		return value * 0.66f;
	}
}
