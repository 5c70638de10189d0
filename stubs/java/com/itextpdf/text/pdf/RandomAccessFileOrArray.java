// Stand-in for iText 5's RandomAccessFileOrArray (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

import java.io.IOException;
import java.io.InputStream;

public class RandomAccessFileOrArray {
    final com.lowagie.text.pdf.RandomAccessFileOrArray delegate;

    public RandomAccessFileOrArray(String filename) throws IOException {
        delegate = new com.lowagie.text.pdf.RandomAccessFileOrArray(filename);
    }

    /** Reads the whole stream into memory. */
    public RandomAccessFileOrArray(InputStream is) throws IOException {
        delegate = new com.lowagie.text.pdf.RandomAccessFileOrArray(is);
    }

    public RandomAccessFileOrArray(byte[] arrayIn) {
        delegate = new com.lowagie.text.pdf.RandomAccessFileOrArray(arrayIn);
    }
}
