/*
 * Turns SkitchSize values and fixed keys into concrete sizes, colours and shadow settings read
 * from the app's dimension and colour resources. Each size getter switches on the size and falls
 * back to the MEDIUM resource in its default branch. Resources.getDimension returns pixel values
 * already scaled to the device density. Subclasses call these methods through super and rescale
 * the results.
 */
package com.evernote.skitchkit.definitions;

import android.content.Context;
import android.content.res.Resources;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowInfo;

/**
 * R.dimen shouldn't bleed any further into Skitch Kit than this class.
 * 
 */
public class SkitchResourceFactoryImpl implements SkitchResourceFactory {

	/**
	 * Taken once from the context in the constructor. Subclasses read it directly, for example to
	 * get the display density.
	 */
	public Resources mResources;

	/**
	 * The context must be non-null. Its Resources are kept for the object's lifetime, so a later
	 * configuration change is not picked up.
	 */
	public SkitchResourceFactoryImpl(Context context) {
		mResources = context.getResources();
	}

	@Override
	public float getArrowToolSize(SkitchSize size) {
		float arrowToolWidth;
		// Switching on a null size throws NullPointerException. None of these getters handle null.
		switch (size) {
		case SMALL:
			arrowToolWidth = mResources.getDimension(R.dimen.tool_arrow_small);
			break;
		case MEDIUM:
			arrowToolWidth = mResources.getDimension(R.dimen.tool_arrow_medium);
			break;
		case LARGE:
			arrowToolWidth = mResources.getDimension(R.dimen.tool_arrow_large);
			break;
		case XLARGE:
			arrowToolWidth = mResources.getDimension(R.dimen.tool_arrow_xlarge);
			break;
		case XXLARGE:
			arrowToolWidth = mResources.getDimension(R.dimen.tool_arrow_xxlarge);
			break;
		default:
			arrowToolWidth = mResources.getDimension(R.dimen.tool_arrow_medium);
			break;
		}
		return arrowToolWidth;
	}

	@Override
	public float getCornerRadius(SkitchSize size) {
		switch (size) {
		case SMALL:
			return mResources.getDimension(R.dimen.corner_radius_small);
		case MEDIUM:
			return mResources.getDimension(R.dimen.corner_radius_medium);
		case LARGE:
			return mResources.getDimension(R.dimen.corner_radius_large);
		case XLARGE:
			return mResources.getDimension(R.dimen.corner_radius_xlarge);
		case XXLARGE:
			return mResources.getDimension(R.dimen.corner_radius_xxlarge);
		default:
			return mResources.getDimension(R.dimen.corner_radius_medium);
		}
	}

	@Override
	public float getFontSize(SkitchSize size) {
		float fontSize;
		switch (size) {
		case SMALL:
			fontSize = mResources.getDimension(R.dimen.text_small);
			break;
		case MEDIUM:
			fontSize = mResources.getDimension(R.dimen.text_medium);
			break;
		case LARGE:
			fontSize = mResources.getDimension(R.dimen.text_large);
			break;
		case XLARGE:
			fontSize = mResources.getDimension(R.dimen.text_xlarge);
			break;
		case XXLARGE:
			fontSize = mResources.getDimension(R.dimen.text_xxlarge);
			break;
		default:
			fontSize = mResources.getDimension(R.dimen.text_medium);
			break;
		}

		return fontSize;
	}

	@Override
	public int getInsetPadding(SkitchSize size) {
		// The dimension is read as a float and truncated toward zero on return. For example, 7.9
		// px becomes 7.
		float result;
		switch (size) {
		case SMALL:
			result = mResources.getDimension(R.dimen.inset_small);
			break;
		case MEDIUM:
			result = mResources.getDimension(R.dimen.inset_medium);
			break;
		case LARGE:
			result = mResources.getDimension(R.dimen.inset_large);
			break;
		case XLARGE:
			result = mResources.getDimension(R.dimen.inset_xlarge);
			break;
		case XXLARGE:
			result = mResources.getDimension(R.dimen.inset_xxlarge);
			break;
		default:
			result = mResources.getDimension(R.dimen.inset_medium);
			break;
		}
		return (int) result;
	}

	@Override
	public float getLineWidth(SkitchSize size) {
		float lineWidth;
		switch (size) {
		case SMALL:
			lineWidth = mResources.getDimension(R.dimen.line_small);
			break;
		case MEDIUM:
			lineWidth = mResources.getDimension(R.dimen.line_medium);
			break;
		case LARGE:
			lineWidth = mResources.getDimension(R.dimen.line_large);
			break;
		case XLARGE:
			lineWidth = mResources.getDimension(R.dimen.line_xlarge);
			break;
		case XXLARGE:
			lineWidth = mResources.getDimension(R.dimen.line_xxlarge);
			break;
		default:
			lineWidth = mResources.getDimension(R.dimen.line_medium);
			break;
		}
		return lineWidth;
	}

	@Override
	public Resources getResources() {
		return mResources;
	}

	@Override
	public ShadowInfo getShadowInfo() {
		// A new ShadowInfo is built on every call. Callers can change the returned object without
		// affecting later calls.
		ShadowInfo shadowInfo = new ShadowInfo();
		shadowInfo.setShadowColor(mResources.getColor(R.color.shadow_color));
		shadowInfo.setShadowOffset(mResources.getDimension(R.dimen.shadow_offset));
		shadowInfo.setShadowRadius(mResources.getDimension(R.dimen.shadow_radius));
		return shadowInfo;
	}

	@Override
	public SkitchDomRect getStampSize() {
		// The dimension is truncated to a whole pixel before both sides are set, so the stamp is a
		// square. Subclasses that rescale start from this truncated width.
		int size = (int) mResources.getDimension(R.dimen.stamp_default_size);
		SkitchDomRect rect = new SkitchDomRect();
		rect.setWidth(size);
		rect.setHeight(size);
		return rect;
	}
}
