// Stand-in for iText 5's Font (com.itextpdf.text), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

public class Font {
    final com.lowagie.text.Font delegate;

    public Font(BaseFont baseFont) {
        this(new com.lowagie.text.Font(baseFont.unwrap()));
    }

    Font(com.lowagie.text.Font delegate) {
        this.delegate = delegate;
    }

    public BaseFont getBaseFont() {
        return BaseFont.wrap(delegate.getBaseFont());
    }

    public float getSize() {
        return delegate.getSize();
    }

    public com.lowagie.text.Font unwrap() {
        return delegate;
    }

    public static Font wrap(com.lowagie.text.Font font) {
        return font == null ? null : new Font(font);
    }
}
