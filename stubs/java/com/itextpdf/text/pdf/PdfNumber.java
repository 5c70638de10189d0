// Stand-in for iText 5's PdfNumber (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

public class PdfNumber extends PdfObject {
    public PdfNumber(int value) {
        super(new com.lowagie.text.pdf.PdfNumber(value));
    }

    public PdfNumber(float value) {
        super(new com.lowagie.text.pdf.PdfNumber(value));
    }

    PdfNumber(com.lowagie.text.pdf.PdfNumber delegate) {
        super(delegate);
    }

    public int intValue() {
        return ((com.lowagie.text.pdf.PdfNumber) delegate).intValue();
    }

    public float floatValue() {
        return ((com.lowagie.text.pdf.PdfNumber) delegate).floatValue();
    }
}
