// Stand-in for iText 5's PRIndirectReference (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

/** An indirect reference read from a PDF file. */
public class PRIndirectReference extends PdfIndirectReference {
    PRIndirectReference(com.lowagie.text.pdf.PRIndirectReference delegate) {
        super(delegate);
    }
}
