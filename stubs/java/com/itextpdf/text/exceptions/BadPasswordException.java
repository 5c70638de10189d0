// Stand-in for iText 5's BadPasswordException (com.itextpdf.text.exceptions), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.exceptions;

import java.io.IOException;

/** The PDF is encrypted and the password given does not open it. */
public class BadPasswordException extends IOException {
    public BadPasswordException(String message) {
        super(message);
    }
}
