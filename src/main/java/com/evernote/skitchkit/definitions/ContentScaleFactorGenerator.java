package com.evernote.skitchkit.definitions;

import com.evernote.skitchkit.models.SkitchDomDocument;

/**
 * Implement this to provide a mechanism to set the content scale factor on a SkitchDomDocument. The content scale
 * factor is used for general modifications to on canvas and file rendered size across all screen densities.
 * 
 */
public interface ContentScaleFactorGenerator {
	
	/**
	 * Sets the content scale factor on the given document.
	 * 
	 * @param document
	 */
	void setContentScaleFactor(SkitchDomDocument document);
}
