// Stand-in for iText 5's BaseFont (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;

public class BaseFont {
    public static final String CP1252 = com.lowagie.text.pdf.BaseFont.CP1252;
    public static final String IDENTITY_H = com.lowagie.text.pdf.BaseFont.IDENTITY_H;
    public static final boolean EMBEDDED = com.lowagie.text.pdf.BaseFont.EMBEDDED;
    public static final boolean NOT_EMBEDDED = com.lowagie.text.pdf.BaseFont.NOT_EMBEDDED;

    private final com.lowagie.text.pdf.BaseFont delegate;

    private BaseFont(com.lowagie.text.pdf.BaseFont delegate) {
        this.delegate = delegate;
    }

    public static BaseFont wrap(com.lowagie.text.pdf.BaseFont font) {
        return font == null ? null : new BaseFont(font);
    }

    public com.lowagie.text.pdf.BaseFont unwrap() {
        return delegate;
    }

    /** One of the 14 standard fonts by name, or a font file (TTF, OTF, AFM) by path. */
    public static BaseFont createFont(String name, String encoding, boolean embedded) throws DocumentException, IOException {
        try {
            return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** The width of {@code text} at {@code fontSize}, in points. */
    public float getWidthPoint(String text, float fontSize) {
        return delegate.getWidthPoint(text, fontSize);
    }

    @Override
    public boolean equals(Object obj) {
        // Font.getBaseFont wraps anew on each call, so unlike iText 5, two wrappers of one font
        // are never ==; compare with equals.
        return obj instanceof BaseFont && ((BaseFont) obj).delegate == delegate;
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }
}
