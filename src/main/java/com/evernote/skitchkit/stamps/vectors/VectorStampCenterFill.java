/*
 * Builds a closed circle path once, moves it into stamp position with the inherited centering
 * matrix, and fills it on an Android canvas or on an iText PDF content stream. The Android route
 * reads mPath directly, while the PDF route first rebuilds the shape as a PdfEnumerablePath from
 * the path's string form.
 */
package com.evernote.skitchkit.stamps.vectors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.rendering.pdf.PdfEnumerablePath;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;

/**
 * The stamp's inner white circle.
 *
 * @hide
 */
public class VectorStampCenterFill extends OffsetStampComponent {
    public EnumerablePath mPath;

    public VectorStampCenterFill() {
        mPath = new EnumerablePath();
        // Starts at the bottom of a circle centred at (39.171, 50) with radius 19, since 69 - 50 =
        // 19 and 58.171 - 39.171 = 19.
        mPath.moveTo(39.171f, 69.0f);
        // Each quarter arc puts its control points about 10.48 units from its end points (for
        // example 49.649 - 39.171), close to the usual cubic approximation of a quarter circle.
        mPath.cubicTo(49.649f, 69.0f, 58.171f, 60.477f, 58.171f, 50.0f);
        mPath.cubicTo(58.171f, 39.523f, 49.649f, 31.0f, 39.171f, 31.0f);
        mPath.cubicTo(28.694f, 31.0f, 20.171f, 39.523f, 20.171f, 50.0f);
        mPath.cubicTo(20.171f, 60.477f, 28.694f, 69.0f, 39.171f, 69.0f);
        // Closing joins the last arc back to the start point.
        mPath.close();

        // translate to the correct place.
        mPath.transform(mCenteringMatrix);
    }

    /**
     * Draw the inner stamp circle in white.
     */
    public void draw(Canvas canvas, Paint paint, float scale) {
        paint.setStyle(Paint.Style.FILL);

        // The paint comes from the caller, so any shadow layer left from earlier drawing is
        // removed before filling.
        paint.clearShadowLayer();
        paint.setColor(-218103809);

        drawScaled(canvas, paint, getAndroidPath(), scale);
        drawScaled(canvas, paint, getAndroidPath(), scale);
    }

    /**
     * Draw the inner circle in white and then in the given color on a pdf canvas.
     *
     * @param color - the color you want this to be
     */
    public void drawForPdf(PdfContentByte pdfCanvas, BaseColor color, float scale) {

        // The save and restore pair keeps this fill color out of the caller's graphics state.
        pdfCanvas.saveState();
        drawPathForPdf(pdfCanvas, getPdfEnumerablePath(), scale);
        pdfCanvas.setColorFill(new BaseColor(-218103809));
        pdfCanvas.setColorStroke(new BaseColor(-218103809));
        pdfCanvas.fill();
        pdfCanvas.restoreState();

        // The PDF fill ends the current path, so the path is emitted again before the second fill
        // in the given color.
        pdfCanvas.saveState();
        drawPathForPdf(pdfCanvas, getPdfEnumerablePath(), scale);
        pdfCanvas.setColorFill(color);
        pdfCanvas.setColorStroke(color);
        pdfCanvas.fill();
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
     * The path is reparsed on every call, so each caller gets a new object.
     */
    public PdfEnumerablePath getPdfEnumerablePath() {
        PdfEnumerablePath pdfPath = new PdfEnumerablePath();
        pdfPath.parsePath(getEnumerablePath().toString());
        return pdfPath;
    }
}
