// Stand-in for iText 5's PdfStream (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

public class PdfStream extends PdfDictionary {
    public PdfStream(byte[] bytes) {
        super(new com.lowagie.text.pdf.PdfStream(bytes));
    }

    PdfStream(com.lowagie.text.pdf.PdfStream delegate) {
        super(delegate);
    }
}
