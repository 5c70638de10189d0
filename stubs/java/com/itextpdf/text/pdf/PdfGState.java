// Stand-in for iText 5's PdfGState (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

public class PdfGState {
    final com.lowagie.text.pdf.PdfGState delegate = new com.lowagie.text.pdf.PdfGState();

    public void setFillOpacity(float fillOpacity) {
        delegate.setFillOpacity(fillOpacity);
    }

    public void setStrokeOpacity(float strokeOpacity) {
        delegate.setStrokeOpacity(strokeOpacity);
    }
}
