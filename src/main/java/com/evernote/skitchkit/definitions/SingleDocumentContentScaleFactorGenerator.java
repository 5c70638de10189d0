/*
 * Works out a document's content scale factor from the screen density and stores it on the
 * document. A model-to-view matrix, when present, wins over the separately given mode scale and
 * fudge factors. With neither, the factor is just the density. Which source is used depends on the
 * constructor called.
 */
package com.evernote.skitchkit.definitions;

import android.content.res.Resources;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;

public class SingleDocumentContentScaleFactorGenerator implements ContentScaleFactorGenerator {

	public Float mModeScaleFactor;
	public Float mAnnotationFudgeFactor;

	// dependencies
	public Resources mResources;
	public SkitchDomAdjustedMatrix mModelToViewMatrix;

	/**
	 * Rejects null resources at once, because setContentScaleFactor reads the display density from
	 * them with no check of its own.
	 */
	public SingleDocumentContentScaleFactorGenerator(Resources resources) {
		if (resources == null) {
			throw new IllegalArgumentException("Can not give null resources");
		}

		mResources = resources;
	}

	public SingleDocumentContentScaleFactorGenerator(Resources resources, SkitchDomAdjustedMatrix matrix) {
		this(resources);
		mModelToViewMatrix = matrix;
	}

	public SingleDocumentContentScaleFactorGenerator(Resources resources, Float modeScaleFactor,
	    Float annotationFudgeFactor) {
		this(resources);
		mModeScaleFactor = modeScaleFactor;
		mAnnotationFudgeFactor = annotationFudgeFactor;
	}

	public SkitchDomAdjustedMatrix getModelToViewMatrix() {
		return mModelToViewMatrix;
	}

	public Resources getResources() {
		return mResources;
	}

	@Override
	public void setContentScaleFactor(SkitchDomDocument document) {
		float screenDensity = mResources.getDisplayMetrics().density;
		float contentScaleFactor = screenDensity;
		// The matrix path divides by the matrix scale and multiplies by its fudge factor and the
		// density. For example, density 2, scale 0.5 and fudge 1 give 1 / 0.5 * 1 * 2 = 4. The
		// mode-factor path uses the same formula with the stored fields.
		if (mModelToViewMatrix != null) {
			contentScaleFactor = 1.0f
			    / mModelToViewMatrix.getScale()
			    * mModelToViewMatrix.getAnnotationFudgeFactor()
			    * screenDensity;
		} else if (mModeScaleFactor != null) {
			contentScaleFactor = 1.0f / mModeScaleFactor * mAnnotationFudgeFactor * screenDensity;
		}

		document.setContentScaleFactor(contentScaleFactor);
	}

	public void setResources(Resources resources) {
		mResources = resources;
	}
}
