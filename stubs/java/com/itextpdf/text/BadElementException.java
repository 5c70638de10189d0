// Stand-in for iText 5's BadElementException (com.itextpdf.text), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

public class BadElementException extends DocumentException {
    public BadElementException(String message) {
        super(message);
    }

    public BadElementException(Exception cause) {
        super(cause);
    }
}
