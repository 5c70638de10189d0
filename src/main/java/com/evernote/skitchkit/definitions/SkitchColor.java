/*
 * Sixteen ARGB colour constants: eight opaque ones with alpha 0xFF, and eight highlighter versions
 * that keep the same RGB with alpha 0x66. getHighlighterColor maps each opaque colour to its
 * highlighter twin.
 */
package com.evernote.skitchkit.definitions;

public enum SkitchColor {
	YELLOW(0xFFFFF700),
	ORANGE(0xFFFF8017),
	GREEN(0xFF00E800),
	BLUE(0xFF1977FF),
	PINK(0xFFFC0C59),
	RED(0xFFFF0000),
	WHITE(0xFFFFFFFF),
	BLACK(0xFF000000),
	HIGHLIGHTER_YELLOW(0x66FFF700),
	HIGHLIGHTER_ORANGE(0x66FF8017),
	HIGHLIGHTER_GREEN(0x6600E800),
	HIGHLIGHTER_BLUE(0x661977FF),
	HIGHLIGHTER_PINK(0x66FC0C59),
	HIGHLIGHTER_RED(0x66FF0000),
	HIGHLIGHTER_WHITE(0x66FFFFFF),
	HIGHLIGHTER_BLACK(0x66000000);

	private final int argb;

	private SkitchColor(int argb) {
		this.argb = argb;
	}

	public int argb() {
		return argb;
	}

	/**
	 * Masks off the alpha byte and keeps the RGB. For example, RED 0xFFFF0000 becomes 0x00FF0000,
	 * which is a fully transparent value.
	 */
	public int zeroedArgb() {
		return (argb() & 0x00FFFFFF);
	}

	/**
	 * Any constant with no case here is already a highlighter colour, so the default branch
	 * returns it unchanged.
	 */
	public SkitchColor getHighlighterColor() {
		switch (this) {
			case BLACK:
				return HIGHLIGHTER_BLACK;
			case WHITE:
				return HIGHLIGHTER_WHITE;
			case YELLOW:
				return HIGHLIGHTER_YELLOW;
			case ORANGE:
				return HIGHLIGHTER_ORANGE;
			case GREEN:
				return HIGHLIGHTER_GREEN;
			case BLUE:
				return HIGHLIGHTER_BLUE;
			case PINK:
				return HIGHLIGHTER_PINK;
			case RED:
				return HIGHLIGHTER_RED;
			default:
				return this; // currently already highlighter color
		}
	}
}
