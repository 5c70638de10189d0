// Stand-in for iText 5's PdfContentByte (com.itextpdf.text.pdf), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;

/** The drawing operations of a page or template. */
public class PdfContentByte {
    public static final int ALIGN_LEFT = com.lowagie.text.pdf.PdfContentByte.ALIGN_LEFT;
    public static final int ALIGN_CENTER = com.lowagie.text.pdf.PdfContentByte.ALIGN_CENTER;
    public static final int ALIGN_RIGHT = com.lowagie.text.pdf.PdfContentByte.ALIGN_RIGHT;
    public static final int LINE_CAP_ROUND = com.lowagie.text.pdf.PdfContentByte.LINE_CAP_ROUND;
    public static final int LINE_JOIN_ROUND = com.lowagie.text.pdf.PdfContentByte.LINE_JOIN_ROUND;
    public static final int TEXT_RENDER_MODE_FILL = com.lowagie.text.pdf.PdfContentByte.TEXT_RENDER_MODE_FILL;
    public static final int TEXT_RENDER_MODE_STROKE = com.lowagie.text.pdf.PdfContentByte.TEXT_RENDER_MODE_STROKE;

    final com.lowagie.text.pdf.PdfContentByte delegate;

    PdfContentByte(com.lowagie.text.pdf.PdfContentByte delegate) {
        this.delegate = delegate;
    }

    public PdfWriter getPdfWriter() {
        // A new wrapper is made on each call, so unlike iText 5, two calls give objects that are
        // not == though they hold the same OpenPDF writer.
        return new PdfWriter(delegate.getPdfWriter());
    }

    public void saveState() {
        delegate.saveState();
    }

    public void restoreState() {
        delegate.restoreState();
    }

    /** Concatenates {@code transform} to the current transformation matrix. */
    public void transform(AffineTransform transform) {
        double[] m = new double[6];
        transform.getMatrix(m);
        delegate.concatCTM((float) m[0], (float) m[1], (float) m[2], (float) m[3], (float) m[4], (float) m[5]);
    }

    /** The colour's alpha is not used (PDF colours have none; see {@link PdfGState}). */
    public void setColorFill(BaseColor color) {
        delegate.setRGBColorFill(color.getRed(), color.getGreen(), color.getBlue());
    }

    public void setColorStroke(BaseColor color) {
        delegate.setRGBColorStroke(color.getRed(), color.getGreen(), color.getBlue());
    }

    public void setRGBColorFill(int red, int green, int blue) {
        delegate.setRGBColorFill(red, green, blue);
    }

    public void setRGBColorStroke(int red, int green, int blue) {
        delegate.setRGBColorStroke(red, green, blue);
    }

    public void setGState(PdfGState gstate) {
        delegate.setGState(gstate.delegate);
    }

    public void setLineWidth(float width) {
        delegate.setLineWidth(width);
    }

    public void setLineCap(int style) {
        delegate.setLineCap(style);
    }

    public void setLineJoin(int style) {
        delegate.setLineJoin(style);
    }

    public void moveTo(float x, float y) {
        delegate.moveTo(x, y);
    }

    public void lineTo(float x, float y) {
        delegate.lineTo(x, y);
    }

    public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        delegate.curveTo(x1, y1, x2, y2, x3, y3);
    }

    public void closePath() {
        delegate.closePath();
    }

    public void rectangle(float x, float y, float w, float h) {
        delegate.rectangle(x, y, w, h);
    }

    public void roundRectangle(float x, float y, float w, float h, float r) {
        delegate.roundRectangle(x, y, w, h, r);
    }

    public void fill() {
        delegate.fill();
    }

    public void stroke() {
        delegate.stroke();
    }

    public void fillStroke() {
        delegate.fillStroke();
    }

    public void beginText() {
        delegate.beginText();
    }

    public void endText() {
        delegate.endText();
    }

    public void setFontAndSize(BaseFont font, float size) {
        delegate.setFontAndSize(font.unwrap(), size);
    }

    public void setTextRenderingMode(int rendering) {
        delegate.setTextRenderingMode(rendering);
    }

    public void showTextAligned(int alignment, String text, float x, float y, float rotation) {
        delegate.showTextAligned(alignment, text, x, y, rotation);
    }

    /** Draws the image at its absolute position and scaled size. */
    public void addImage(Image image) throws DocumentException {
        try {
            delegate.addImage(image.unwrap());
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** Draws {@code template} through {@code transform}. */
    public void addTemplate(PdfTemplate template, AffineTransform transform) {
        double[] m = new double[6];
        transform.getMatrix(m);
        delegate.addTemplate(template.delegate, (float) m[0], (float) m[1], (float) m[2], (float) m[3],
                (float) m[4], (float) m[5]);
    }
}
