// Stand-in for iText 5's PdfIndirectReference (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

public class PdfIndirectReference extends PdfObject {
    PdfIndirectReference(com.lowagie.text.pdf.PdfIndirectReference delegate) {
        super(delegate);
    }

    @Override
    public com.lowagie.text.pdf.PdfIndirectReference unwrap() {
        return (com.lowagie.text.pdf.PdfIndirectReference) delegate;
    }

    public int getNumber() {
        return unwrap().getNumber();
    }

    public int getGeneration() {
        return unwrap().getGeneration();
    }
}
