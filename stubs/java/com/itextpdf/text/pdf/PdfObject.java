// Stand-in for iText 5's PdfObject (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

/** A PDF object; {@link #wrap} gives the wrapper class matching an OpenPDF object. */
public class PdfObject {
    final com.lowagie.text.pdf.PdfObject delegate;

    PdfObject(com.lowagie.text.pdf.PdfObject delegate) {
        this.delegate = delegate;
    }

    public com.lowagie.text.pdf.PdfObject unwrap() {
        return delegate;
    }

    public static PdfObject wrap(com.lowagie.text.pdf.PdfObject object) {
        if (object == null) {
            return null;
        } else if (object instanceof com.lowagie.text.pdf.PRStream) {
            return new PRStream((com.lowagie.text.pdf.PRStream) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfStream) {
            return new PdfStream((com.lowagie.text.pdf.PdfStream) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfDictionary) {
            return new PdfDictionary((com.lowagie.text.pdf.PdfDictionary) object);
        } else if (object instanceof com.lowagie.text.pdf.PRIndirectReference) {
            return new PRIndirectReference((com.lowagie.text.pdf.PRIndirectReference) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfIndirectReference) {
            return new PdfIndirectReference((com.lowagie.text.pdf.PdfIndirectReference) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfName) {
            return new PdfName((com.lowagie.text.pdf.PdfName) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfNumber) {
            return new PdfNumber((com.lowagie.text.pdf.PdfNumber) object);
        }
        // Other kinds, such as arrays and strings, come back as a plain PdfObject here, unlike
        // iText, where they keep their own class, so an instanceof test on such a type fails.
        return new PdfObject(object);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PdfObject && ((PdfObject) obj).delegate.equals(delegate);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
