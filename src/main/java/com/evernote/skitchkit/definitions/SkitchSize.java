/*
 * Five size steps, from SMALL to XXLARGE, that the resource factories turn into dimensions.
 */
package com.evernote.skitchkit.definitions;

public enum SkitchSize {
	SMALL,
	MEDIUM,
	LARGE,
	XLARGE,
	XXLARGE;
}
