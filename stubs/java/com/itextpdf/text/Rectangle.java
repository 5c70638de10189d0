// Stand-in for iText 5's Rectangle (com.itextpdf.text), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {

    public Rectangle(float llx, float lly, float urx, float ury) {
        super(llx, lly, urx, ury);
    }

    public Rectangle(float llx, float lly, float urx, float ury, int rotation) {
        super(llx, lly, urx, ury, rotation);
    }

    public Rectangle(float urx, float ury) {
        super(urx, ury);
    }

    public Rectangle(com.lowagie.text.Rectangle rect) {
        super(rect);
    }

    static Rectangle of(com.lowagie.text.Rectangle rect) {
        return rect == null ? null : rect instanceof Rectangle ? (Rectangle) rect : new Rectangle(rect);
    }

    /** This rectangle turned by 90 degrees: width and height swap. */
    @Override
    public Rectangle rotate() {
        return new Rectangle(super.rotate());
    }
}
