package com.evernote.skitchkit.definitions;

import android.content.res.Resources;

import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowInfo;

/**
 * A collection of stock resources used by Skitch Kit as defaults. If an implementation relies on
 * Resource.getDimension(), the values are scaled to the device density.
 * 
 * @see {@link SkitchDocumentResourceFactoryImpl}.
 * 
 */
public interface SkitchResourceFactory {

	/**
	 * Each size getter maps a SkitchSize to a stock value. Values read through getDimension are
	 * already in device pixels.
	 */
	float getArrowToolSize(SkitchSize size);

	float getCornerRadius(SkitchSize size);

	float getFontSize(SkitchSize size);

	/**
	 * Padding is returned as a whole number, unlike the other sizes.
	 */
	int getInsetPadding(SkitchSize size);

	float getLineWidth(SkitchSize size);

	/**
	 * The resource associated with the SkitchResourceFactory
	 */
	Resources getResources();

	ShadowInfo getShadowInfo();

	/**
	 * The default stamp size.
	 */
	SkitchDomRect getStampSize();
}
