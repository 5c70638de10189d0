/*
 * Checked exception with a fixed message, so every caller has to handle a PDF that cannot be
 * written.
 */
package com.evernote.pdf.producers;

/**
 * Thrown by a {@link PdfSecurityChecker} when a PDF is password protected and cannot be written.
 */
public class PDFNotWritableException extends Exception {

    public PDFNotWritableException() {
        super("PDF is password protected");
    }
}
