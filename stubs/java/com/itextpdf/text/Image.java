// Stand-in for iText 5's Image (com.itextpdf.text), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

import java.io.IOException;

public class Image {
    private final com.lowagie.text.Image delegate;

    private Image(com.lowagie.text.Image delegate) {
        this.delegate = delegate;
    }

    /** The image (JPEG, PNG, GIF, BMP, TIFF, WMF) encoded in {@code imgb}. */
    public static Image getInstance(byte[] imgb) throws BadElementException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(imgb));
        } catch (com.lowagie.text.BadElementException e) {
            throw new BadElementException(e);
        }
    }

    public com.lowagie.text.Image unwrap() {
        return delegate;
    }

    public void setAbsolutePosition(float absoluteX, float absoluteY) {
        delegate.setAbsolutePosition(absoluteX, absoluteY);
    }

    public void scalePercent(float percent) {
        delegate.scalePercent(percent);
    }

    /** The width in points before scaling. */
    public float getWidth() {
        return delegate.getWidth();
    }

    public float getHeight() {
        return delegate.getHeight();
    }
}
