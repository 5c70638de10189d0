/*
 * Thirteen drawing tools, each with a lowercase string form. toString returns that string and
 * fromString maps it back to the constant.
 */
package com.evernote.skitchkit.definitions;

public enum SkitchToolType {
	PEN("pen"),
	MARKER("marker"),
	LINE("line"),
	ARROW("arrow"),
	CIRCLE("circle"),
	RECTANGLE("rectangle"),
	TEXT("text"),
	CUTTER("cutter"),
	CROP("crop"),
	PIXELATOR("pixelator"),
	ROUND_RECT("round_rect"),
	PAN("pan"),
	STAMP("stamp");

	/**
	 * This string is what toString exposes. It differs from name() for every constant, for example
	 * ROUND_RECT becomes "round_rect".
	 */
	private String mStringRepresentation;

	private SkitchToolType(String strRep) {
		mStringRepresentation = strRep;
	}

	/**
	 * Matches exactly and case-sensitively against the same strings the constants hold. An unknown
	 * string returns null, and a null argument throws NullPointerException at the first equals
	 * call.
	 */
	public static SkitchToolType fromString(String strForm) {
		SkitchToolType returnVal = null;
		if (strForm.equals("pen")) {
			returnVal = SkitchToolType.PEN;
		} else if (strForm.equals("marker")) {
			returnVal = SkitchToolType.MARKER;
		} else if (strForm.equals("line")) {
			returnVal = SkitchToolType.LINE;
		} else if (strForm.equals("arrow")) {
			returnVal = SkitchToolType.ARROW;
		} else if (strForm.equals("circle")) {
			returnVal = SkitchToolType.CIRCLE;
		} else if (strForm.equals("rectangle")) {
			returnVal = SkitchToolType.RECTANGLE;
		} else if (strForm.equals("text")) {
			returnVal = SkitchToolType.TEXT;
		} else if (strForm.equals("cutter")) {
			returnVal = SkitchToolType.CUTTER;
		} else if (strForm.equals("crop")) {
			returnVal = SkitchToolType.CROP;
		} else if (strForm.equals("pixelator")) {
			returnVal = SkitchToolType.PIXELATOR;
		} else if (strForm.equals("round_rect")) {
			returnVal = SkitchToolType.ROUND_RECT;
		} else if (strForm.equals("pan")) {
			returnVal = SkitchToolType.PAN;
		} else if (strForm.equals("stamp")) {
			returnVal = SkitchToolType.STAMP;
		}

		return returnVal;
	}

	/**
	 * Because this returns the lowercase form, valueOf(toString()) fails. Use fromString to read a
	 * stored value back.
	 */
	@Override
	public String toString() {
		return mStringRepresentation;
	}
}
