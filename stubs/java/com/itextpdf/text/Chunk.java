// Stand-in for iText 5's Chunk (com.itextpdf.text), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

/** A piece of text in a single font. */
public class Chunk implements Element {
    private final com.lowagie.text.Chunk delegate;

    Chunk(com.lowagie.text.Chunk delegate) {
        this.delegate = delegate;
    }

    public String getContent() {
        return delegate.getContent();
    }

    public Font getFont() {
        return Font.wrap(delegate.getFont());
    }
}
