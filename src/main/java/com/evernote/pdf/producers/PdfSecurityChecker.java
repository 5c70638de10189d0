/*
 * Checks a file, signalling password protection with PDFNotWritableException.
 */
package com.evernote.pdf.producers;

import java.io.File;
import java.io.IOException;

public interface PdfSecurityChecker {
    void checkIfPasswordProtected(File file) throws PDFNotWritableException, IOException;
}
