// Stand-in for iText 5's FontSelector (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;

/** Splits text into chunks, each in the first added font that has all its characters. */
public class FontSelector {
    private final com.lowagie.text.pdf.FontSelector delegate = new com.lowagie.text.pdf.FontSelector();

    public void addFont(Font font) {
        delegate.addFont(font.unwrap());
    }

    public Phrase process(String text) {
        return Phrase.wrap(delegate.process(text));
    }
}
