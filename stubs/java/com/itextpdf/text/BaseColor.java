// Stand-in for iText 5's BaseColor (com.itextpdf.text), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

/** An ARGB colour. */
public class BaseColor {
    public static final BaseColor WHITE = new BaseColor(255, 255, 255);
    public static final BaseColor LIGHT_GRAY = new BaseColor(192, 192, 192);
    public static final BaseColor GRAY = new BaseColor(128, 128, 128);
    public static final BaseColor BLACK = new BaseColor(0, 0, 0);

    private final int argb;

    public BaseColor(int argb) {
        this.argb = argb;
    }

    public BaseColor(int red, int green, int blue) {
        this(red, green, blue, 255);
    }

    public BaseColor(int red, int green, int blue, int alpha) {
        // Each part is masked to 8 bits, so 256 wraps to 0, where iText 5's BaseColor throws
        // IllegalArgumentException.
        this(((alpha & 0xFF) << 24) | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF));
    }

    public int getRGB() {
        return argb;
    }

    public int getRed() {
        return (argb >> 16) & 0xFF;
    }

    public int getGreen() {
        return (argb >> 8) & 0xFF;
    }

    public int getBlue() {
        return argb & 0xFF;
    }

    public int getAlpha() {
        return (argb >>> 24) & 0xFF;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BaseColor && ((BaseColor) obj).argb == argb;
    }

    @Override
    public int hashCode() {
        return argb;
    }
}
