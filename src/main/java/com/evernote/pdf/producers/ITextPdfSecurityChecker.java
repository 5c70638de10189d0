package com.evernote.pdf.producers;

import android.annotation.SuppressLint;

import com.evernote.android.arch.log.compat.Logger;
import com.itextpdf.text.pdf.PdfEncryptor;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;

/**
 * This class will use iText to determine if the PDF file is secure.
 */
public class ITextPdfSecurityChecker implements PdfSecurityChecker {
    /**
     * This method will look at the PDF File and verify that it can be written to.
     *
     * @param file The PDF file to check.
     * @throws PDFNotWritableException If the PDF is not writable (secured with password) and we don't have the password, then throw this exception
     * @throws IOException             If the PDF document does not exist or if it is not a valid PDF document, then we should throw this exception.
     */
    @Override
    @SuppressLint("LongLogTag")
    public void checkIfPasswordProtected(File file) throws PDFNotWritableException, IOException {
        // Opening parses the file, so a missing or malformed PDF throws IOException here, before
        // any permission check.
        PdfReader reader = new PdfReader((file.getAbsolutePath()), new String("").getBytes());
        int permissions = reader.getPermissions();

        // These permission logs are for diagnosis only; no decision below uses them.
        Logger.v(PdfEncryptor.getPermissionsVerbose(permissions));

        // Print out what some of these permissions are.  This will help us diagnose the permissions of the PDF
        Logger.v(String.valueOf(PdfEncryptor.isAssemblyAllowed(permissions)));
        Logger.v(String.valueOf(PdfEncryptor.isCopyAllowed(permissions)));
        Logger.v(String.valueOf(PdfEncryptor.isFillInAllowed(permissions)));
        Logger.v(String.valueOf(PdfEncryptor.isModifyAnnotationsAllowed(permissions)));
        Logger.v(String.valueOf(PdfEncryptor.isModifyContentsAllowed(permissions)));
        Logger.v(String.valueOf(PdfEncryptor.isScreenReadersAllowed(permissions)));
        // Check to see if the document was opened with full permissions
        boolean isProtected = !reader.isOpenedWithFullPermissions();

        // Closed before throwing, so the reader is also released when the document is protected.
        reader.close();

        // If the document is protected with a password and we don't know about it, throw an exception since we cannot open the document.
        if (isProtected) {
            throw new PDFNotWritableException();
        }

    }
}
