// Stand-in for iText 5's Document (com.itextpdf.text), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {

    public Document() {
        super();
    }

    public Document(Rectangle pageSize) {
        super(pageSize);
    }

    public Document(Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
        super(pageSize, marginLeft, marginRight, marginTop, marginBottom);
    }

    /** Adds an image (or another element) to the current page. */
    public boolean add(Image element) throws DocumentException {
        try {
            return super.add(element.unwrap());
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
