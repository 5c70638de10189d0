// Stand-in for iText 5's PdfAnnotation (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;

public class PdfAnnotation {
    final com.lowagie.text.pdf.PdfAnnotation delegate;

    private PdfAnnotation(com.lowagie.text.pdf.PdfAnnotation delegate) {
        this.delegate = delegate;
    }

    /** A link over {@code rect} that goes to {@code dest} on page {@code page} (one-based). */
    public static PdfAnnotation createLink(PdfWriter writer, Rectangle rect, PdfName highlight, int page,
            PdfDestination dest) {
        return new PdfAnnotation(com.lowagie.text.pdf.PdfAnnotation.createLink(writer.delegate, rect,
                highlight.unwrap(), page, dest.delegate));
    }

    public void setBorder(PdfBorderArray border) {
        delegate.setBorder(border.delegate);
    }
}
