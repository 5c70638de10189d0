// Stand-in for iText 5's DocumentException (com.itextpdf.text), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

/** Checked, as in iText 5 (OpenPDF's own DocumentException is unchecked and gets wrapped in this one). */
public class DocumentException extends Exception {
    public DocumentException() {
    }

    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(Exception cause) {
        super(cause);
    }
}
