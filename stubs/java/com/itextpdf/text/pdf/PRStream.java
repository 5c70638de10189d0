// Stand-in for iText 5's PRStream (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

/** A stream read from a PDF file. */
public class PRStream extends PdfStream {
    PRStream(com.lowagie.text.pdf.PRStream delegate) {
        super(delegate);
    }

    @Override
    public com.lowagie.text.pdf.PRStream unwrap() {
        return (com.lowagie.text.pdf.PRStream) delegate;
    }
}
