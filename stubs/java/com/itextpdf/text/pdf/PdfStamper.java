// Stand-in for iText 5's PdfStamper (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;

import java.io.IOException;
import java.io.OutputStream;

/** Adds content to an existing PDF, writing the result to a stream. */
public class PdfStamper {
    private final com.lowagie.text.pdf.PdfStamper delegate;
    private final PdfReader reader;

    /** With {@code append}, the changes are written as an incremental update after the original bytes. */
    public PdfStamper(PdfReader reader, OutputStream os, char pdfVersion, boolean append)
            throws DocumentException, IOException {
        try {
            delegate = new com.lowagie.text.pdf.PdfStamper(reader.delegate, os, pdfVersion, append);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
        this.reader = reader;
    }

    public PdfReader getReader() {
        return reader;
    }

    public PdfWriter getWriter() {
        // Each call makes a new wrapper, so two results are never the same object, unlike iText,
        // whose getWriter always returns the stamper's one writer.
        return new PdfWriter(delegate.getWriter());
    }

    public PdfContentByte getUnderContent(int pageNum) {
        com.lowagie.text.pdf.PdfContentByte content = delegate.getUnderContent(pageNum);
        return content == null ? null : new PdfContentByte(content);
    }

    public PdfContentByte getOverContent(int pageNum) {
        com.lowagie.text.pdf.PdfContentByte content = delegate.getOverContent(pageNum);
        return content == null ? null : new PdfContentByte(content);
    }

    public PdfImportedPage getImportedPage(PdfReader reader, int pageNumber) {
        return new PdfImportedPage(delegate.getImportedPage(reader.delegate, pageNumber));
    }

    /** Inserts a blank page of {@code mediabox} size before page {@code pageNumber}. */
    public void insertPage(int pageNumber, Rectangle mediabox) {
        delegate.insertPage(pageNumber, mediabox);
    }

    public void addAnnotation(PdfAnnotation annotation, int page) {
        delegate.addAnnotation(annotation.delegate, page);
    }

    public void setRotateContents(boolean rotateContents) {
        delegate.setRotateContents(rotateContents);
    }

    public void close() throws DocumentException, IOException {
        try {
            delegate.close();
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
