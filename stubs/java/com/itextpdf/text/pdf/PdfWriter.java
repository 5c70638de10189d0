// Stand-in for iText 5's PdfWriter (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.io.OutputStream;

public class PdfWriter {
    final com.lowagie.text.pdf.PdfWriter delegate;

    PdfWriter(com.lowagie.text.pdf.PdfWriter delegate) {
        this.delegate = delegate;
    }

    /** A writer that writes {@code document} to {@code os}. */
    public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
        try {
            return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** Reserves an object number for an object added later with {@link #addToBody}. */
    public PdfIndirectReference getPdfIndirectReference() {
        return new PdfIndirectReference(delegate.getPdfIndirectReference());
    }

    /**
     * Returns nothing in this stub, unlike iText, whose addToBody returns the written
     * PdfIndirectObject.
     */
    public void addToBody(PdfObject object, PdfIndirectReference ref) throws IOException {
        delegate.addToBody(object.unwrap(), ref.unwrap());
    }

    public PdfImportedPage getImportedPage(PdfReader reader, int pageNumber) {
        return new PdfImportedPage(delegate.getImportedPage(reader.delegate, pageNumber));
    }
}
