/*
 * Gives a page height for a chosen width from each format's width-to-height ratio.
 */
package com.evernote.android.multishotcamera.util.pdf;

/**
 * Page format of a created PDF, given by its aspect ratio (width to height, in millimetres).
 */
public enum PdfFormat {
    A4(210, 297),
    LETTER(216, 279);

    private final int mWidth;
    private final int mHeight;

    PdfFormat(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * @return the page height that gives a page of the given width this format's aspect ratio
     */
    public int getHeight(int pageWidth) {
        // Multiplies before dividing, in float, then rounds: A4 with width 1000 gives 297000 / 210
        // = 1414.29, so 1414.
        return Math.round((float) pageWidth * mHeight / mWidth);
    }
}
