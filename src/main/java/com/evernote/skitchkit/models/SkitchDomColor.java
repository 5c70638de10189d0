/*
 * Serializable color with int red, green and blue channels and an alpha stored as a float from 0
 * to 1. argb packs these into an Android color int. The constructors copy channels from a
 * SkitchColor or from another SkitchDomColor. fromSkitchDomColor maps the RGB values onto a fixed
 * SkitchColor palette.
 */
package com.evernote.skitchkit.models;

import android.graphics.Color;

import com.evernote.skitchkit.definitions.SkitchColor;

import java.io.Serializable;

public class SkitchDomColor implements Serializable {
	private int blue;
	private int green;
	private float alpha;
	private int red;

	public SkitchDomColor() {
	}

	public int argb() {
		// Alpha is scaled and truncated; for example, 0.5 becomes 127, not 128.
		return Color.argb((int) (this.getAlpha() * 255), this.getRed(),
				this.getGreen(), this.getBlue());
	}

	public float getAlpha() {
		return alpha;
	}

	public int getBlue() {
		return blue;
	}

	public int getGreen() {
		return green;
	}

	public int getRed() {
		return red;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setBlue(int blue) {
		this.blue = blue;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public void setRed(int red) {
		this.red = red;
	}

	public SkitchDomColor(SkitchColor aSkitchColor) {
		this.blue = Color.blue(aSkitchColor.argb());
		this.green = Color.green(aSkitchColor.argb());
		// The 0 to 255 alpha is divided down to a fraction; for example, 128 becomes about 0.502,
		// and argb turns it back into 128.
		this.alpha = Color.alpha(aSkitchColor.argb()) / 255f;
		this.red = Color.red(aSkitchColor.argb());
	}
	
    public SkitchDomColor(SkitchDomColor aSkitchDomColor) {
        this.blue = aSkitchDomColor.blue;
        this.green = aSkitchDomColor.green;
        this.alpha = aSkitchDomColor.alpha;
        this.red = aSkitchDomColor.red;
    }

	/*
	 * Maps this color onto the SkitchColor with the same red, green and blue
	 * values. Falls back to PINK if no SkitchColor matches.
	 */
	public SkitchColor fromSkitchDomColor() {

		// Alpha is ignored when matching.
		if (Color.argb(0, red, green, blue) == SkitchColor.BLACK.zeroedArgb()) {
			return SkitchColor.BLACK;
		}
		if (Color.argb(0, red, green, blue) == SkitchColor.BLUE.zeroedArgb()) {
			return SkitchColor.BLUE;
		}
		if (Color.argb(0, red, green, blue) == SkitchColor.GREEN.zeroedArgb()) {
			return SkitchColor.GREEN;
		}
		if (Color.argb(0, red, green, blue) == SkitchColor.ORANGE.zeroedArgb()) {
			return SkitchColor.ORANGE;
		}
		if (Color.argb(0, red, green, blue) == SkitchColor.PINK.zeroedArgb()) {
			return SkitchColor.PINK;
		}
		if (Color.argb(0, red, green, blue) == SkitchColor.RED.zeroedArgb()) {
			return SkitchColor.RED;
		}
		if (Color.argb(0, red, green, blue) == SkitchColor.WHITE.zeroedArgb()) {
			return SkitchColor.WHITE;
		}
		if (Color.argb(0, red, green, blue) == SkitchColor.YELLOW.zeroedArgb()) {
			return SkitchColor.YELLOW;
		}

		return SkitchColor.PINK;
	}
}
