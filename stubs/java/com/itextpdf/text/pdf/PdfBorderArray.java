// Stand-in for iText 5's PdfBorderArray (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

public class PdfBorderArray {
    final com.lowagie.text.pdf.PdfBorderArray delegate;

    public PdfBorderArray(float hRadius, float vRadius, float width) {
        delegate = new com.lowagie.text.pdf.PdfBorderArray(hRadius, vRadius, width);
    }
}
