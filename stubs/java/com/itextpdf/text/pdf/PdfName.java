// Stand-in for iText 5's PdfName (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

public class PdfName extends PdfObject {
    public static final PdfName ANNOT = new PdfName(com.lowagie.text.pdf.PdfName.ANNOT);

    public PdfName(String name) {
        super(new com.lowagie.text.pdf.PdfName(name));
    }

    PdfName(com.lowagie.text.pdf.PdfName delegate) {
        super(delegate);
    }

    @Override
    public com.lowagie.text.pdf.PdfName unwrap() {
        return (com.lowagie.text.pdf.PdfName) delegate;
    }
}
