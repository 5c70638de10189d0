// Stand-in for iText 5's PdfImportedPage (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

/** A page of another PDF, usable as a template. */
public class PdfImportedPage extends PdfTemplate {
    PdfImportedPage(com.lowagie.text.pdf.PdfImportedPage delegate) {
        super(delegate);
    }
}
