// Stand-in for iText 5's PdfReader (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;

import java.io.IOException;
import java.io.InputStream;

/** Reads a PDF; an encrypted one opens only with its owner or user password. */
public class PdfReader {
    final com.lowagie.text.pdf.PdfReader delegate;

    public PdfReader(String filename) throws IOException {
        this(filename, null);
    }

    public PdfReader(String filename, byte[] ownerPassword) throws IOException {
        delegate = open(new Opener() {
            @Override
            public com.lowagie.text.pdf.PdfReader open() throws IOException {
                return new com.lowagie.text.pdf.PdfReader(filename, ownerPassword);
            }
        });
    }

    public PdfReader(byte[] pdfIn) throws IOException {
        this(pdfIn, null);
    }

    public PdfReader(byte[] pdfIn, byte[] ownerPassword) throws IOException {
        delegate = open(new Opener() {
            @Override
            public com.lowagie.text.pdf.PdfReader open() throws IOException {
                return new com.lowagie.text.pdf.PdfReader(pdfIn, ownerPassword);
            }
        });
    }

    public PdfReader(InputStream is) throws IOException {
        this(is, null);
    }

    public PdfReader(InputStream is, byte[] ownerPassword) throws IOException {
        delegate = open(new Opener() {
            @Override
            public com.lowagie.text.pdf.PdfReader open() throws IOException {
                return new com.lowagie.text.pdf.PdfReader(is, ownerPassword);
            }
        });
    }

    public PdfReader(RandomAccessFileOrArray raf, byte[] ownerPassword) throws IOException {
        delegate = open(new Opener() {
            @Override
            public com.lowagie.text.pdf.PdfReader open() throws IOException {
                return new com.lowagie.text.pdf.PdfReader(raf.delegate, ownerPassword);
            }
        });
    }

    private interface Opener {
        com.lowagie.text.pdf.PdfReader open() throws IOException;
    }

    private static com.lowagie.text.pdf.PdfReader open(Opener opener) throws IOException {
        try {
            return opener.open();
        } catch (com.lowagie.text.exceptions.BadPasswordException e) {
            throw new BadPasswordException(e.getMessage());
        }
    }

    public int getNumberOfPages() {
        return delegate.getNumberOfPages();
    }

    public Rectangle getPageSize(int index) {
        return new Rectangle(delegate.getPageSize(index));
    }

    public Rectangle getPageSizeWithRotation(int index) {
        return new Rectangle(delegate.getPageSizeWithRotation(index));
    }

    public int getPageRotation(int index) {
        return delegate.getPageRotation(index);
    }

    public Rectangle getCropBox(int index) {
        return new Rectangle(delegate.getCropBox(index));
    }

    public PdfDictionary getCatalog() {
        // Each call makes a new wrapper, so two catalogs are never ==, unlike iText, which returns
        // the reader's one catalog; equals still matches them, as it compares the OpenPDF objects.
        return new PdfDictionary(delegate.getCatalog());
    }

    public PdfObject getPdfObject(int idx) {
        return PdfObject.wrap(delegate.getPdfObject(idx));
    }

    public int getPermissions() {
        return delegate.getPermissions();
    }

    public boolean isOpenedWithFullPermissions() {
        return delegate.isOpenedWithFullPermissions();
    }

    /** Keeps only the pages named in {@code ranges}, e.g. "1-3, 5". */
    public void selectPages(String ranges) {
        delegate.selectPages(ranges);
    }

    public int getFileLength() {
        return delegate.getFileLength();
    }

    public void close() {
        delegate.close();
    }

    /** The decoded bytes of {@code stream}. */
    public static byte[] getStreamBytes(PRStream stream) throws IOException {
        return com.lowagie.text.pdf.PdfReader.getStreamBytes(stream.unwrap());
    }
}
