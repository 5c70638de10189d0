// Stand-in for iText 5's PdfDestination (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

public class PdfDestination {
    public static final int XYZ = com.lowagie.text.pdf.PdfDestination.XYZ;

    final com.lowagie.text.pdf.PdfDestination delegate;

    public PdfDestination(int type, float left, float top, float zoom) {
        delegate = new com.lowagie.text.pdf.PdfDestination(type, left, top, zoom);
    }
}
