// Stand-in for iText 5's PdfTemplate (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;

/**
 * Unlike iText's, which extends PdfContentByte, this template cannot draw.
 */
public class PdfTemplate {
    final com.lowagie.text.pdf.PdfTemplate delegate;

    PdfTemplate(com.lowagie.text.pdf.PdfTemplate delegate) {
        this.delegate = delegate;
    }

    public float getWidth() {
        return delegate.getWidth();
    }

    public float getHeight() {
        return delegate.getHeight();
    }

    public Rectangle getBoundingBox() {
        com.lowagie.text.Rectangle box = delegate.getBoundingBox();
        return box == null ? null : new Rectangle(box);
    }

    public void setBoundingBox(Rectangle boundingBox) {
        delegate.setBoundingBox(boundingBox);
    }
}
