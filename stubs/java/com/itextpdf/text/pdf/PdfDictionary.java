// Stand-in for iText 5's PdfDictionary (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

public class PdfDictionary extends PdfObject {
    public PdfDictionary() {
        super(new com.lowagie.text.pdf.PdfDictionary());
    }

    public PdfDictionary(PdfName type) {
        super(new com.lowagie.text.pdf.PdfDictionary(type.unwrap()));
    }

    PdfDictionary(com.lowagie.text.pdf.PdfDictionary delegate) {
        super(delegate);
    }

    @Override
    public com.lowagie.text.pdf.PdfDictionary unwrap() {
        return (com.lowagie.text.pdf.PdfDictionary) delegate;
    }

    public void put(PdfName key, PdfObject object) {
        unwrap().put(key.unwrap(), object == null ? null : object.unwrap());
    }

    /** The value under {@code key} as stored (an indirect reference is not resolved), or null. */
    public PdfObject get(PdfName key) {
        return wrap(unwrap().get(key.unwrap()));
    }

    /** The reference this dictionary was read from, or null. */
    public PRIndirectReference getIndRef() {
        com.lowagie.text.pdf.PRIndirectReference ref = unwrap().getIndRef();
        // A new wrapper on each call, so it is not == to one returned before.
        return ref == null ? null : new PRIndirectReference(ref);
    }
}
