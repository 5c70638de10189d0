/*
 * Supplies the security checker; each call returns a new ITextPdfSecurityChecker.
 */
package com.evernote.pdf.producers;

public class PdfSecurityCheckerFactoryMethod {
    public PdfSecurityChecker getSecurityChecker() {
        return new ITextPdfSecurityChecker();
    }
}
