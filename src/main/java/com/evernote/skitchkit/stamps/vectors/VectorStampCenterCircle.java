package com.evernote.skitchkit.stamps.vectors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.rendering.pdf.PdfEnumerablePath;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;

/**
 * The stamp's inner circle.
 *
 * @hide
 */
public class VectorStampCenterCircle extends OffsetStampComponent {
    /**
     * Ring outline in stamp layout units, already moved by the centering matrix. The fill and
     * stroke draws below share it.
     */
    public EnumerablePath mPath;

    public VectorStampCenterCircle() {
        mPath = new EnumerablePath();
        // Two circles around (39.171, 50): radius 19 traced one way and radius 26 traced the
        // other. A nonzero fill therefore paints only the 7-unit ring between them. The inner
        // radius matches VectorStampCenterFill.
        mPath.parsePath("M 39.171 31 C 49.649 31 58.171 39.523 58.171 50 C 58.171 60.477 49.649 69 39.171 69 C 28.694 69 20.171 60.477 20.171 50 C 20.171 39.523 28.694 31 39.171 31 M 39.171 24 C 24.813 24 13.171 35.641 13.171 50 C 13.171 64.359 24.813 76 39.171 76 C 53.529 76 65.171 64.359 65.171 50 C 65.171 35.64 53.53 24 39.171 24 L 39.171 24 Z");

        // translate to where we want it drawn.
        mPath.transform(mCenteringMatrix);
    }

    /**
     * Draw the inner stamp circle in the paint's color.
     */
    public void drawCenterFill(Canvas canvas, Paint paint, float scale) {
        // Clears any shadow left on the shared paint so the ring fill casts none.
        paint.clearShadowLayer();
        paint.setStyle(Paint.Style.FILL);
        drawScaled(canvas, paint, getAndroidPath(), scale);
    }

    /**
     * Draw the fill color for the inner circle in the stamp on a pdf canvas.
     *
     * @param color - the color you want this to be
     */
    public void drawCenterFillForPdf(PdfContentByte pdfCanvas, BaseColor color, float scale) {
        pdfCanvas.saveState();
        drawPathForPdf(pdfCanvas, getPdfEnumerablePath(), scale);
        pdfCanvas.setColorFill(color);
        pdfCanvas.setColorStroke(color);
        pdfCanvas.fill();
        pdfCanvas.restoreState();
    }

    /**
     * Draw the inner stamp circle's outer stroke in white.
     */
    public void drawCenterStroke(Canvas canvas, Paint paint, float scale) {
        // The stroke width grows with the stamp: at scale 2 the line is 8 units wide.
        paint.setStrokeWidth(4 * scale);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(-218103809);
        drawScaled(canvas, paint, getAndroidPath(), scale);
    }

    /**
     * Draw the inner stamp circle's outer stroke in white on a pdf canvas.
     */
    public void drawCenterStrokeForPdf(PdfContentByte pdfCanvas, float scale) {
        pdfCanvas.saveState();
        drawPathForPdf(pdfCanvas, getPdfEnumerablePath(), scale);
        pdfCanvas.setLineWidth(scale * 4);
        pdfCanvas.setColorFill(new BaseColor(-218103809));
        pdfCanvas.setColorStroke(new BaseColor(-218103809));
        pdfCanvas.stroke();
        pdfCanvas.restoreState();
    }

    @Override
    public Path getAndroidPath() {
        return mPath.getAndroidPath();
    }

    @Override
    public EnumerablePath getEnumerablePath() {
        return mPath;
    }

    /**
     * Builds a fresh PDF path on every call by reparsing the text form, so toString() must emit
     * syntax that parsePath reads.
     */
    public PdfEnumerablePath getPdfEnumerablePath() {
        PdfEnumerablePath pdfPath = new PdfEnumerablePath();
        pdfPath.parsePath(getEnumerablePath().toString());
        return pdfPath;
    }
}
