/*
 * Holds the stamp's tail as an arrow-like shape pointing along +x and rotates it about the stamp
 * center to a given angle. It can draw the tail on an Android Canvas or into an iText PDF content
 * stream. Canvas drawing reuses one rotation matrix and one rotated path across calls, while the
 * PDF path is rebuilt fresh on each call.
 */
package com.evernote.skitchkit.stamps.vectors;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.rendering.pdf.PdfEnumerablePath;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;

public class VectorStampTail extends OffsetStampComponent {

    /**
     * Defined in the 100-unit grid as a bar from x 58 to 74.553 and y 35 to 65, with a point at
     * 86.553, 50. It is then shifted by the inherited centering matrix.
     */
    public EnumerablePath mPath;

    public Path mRotatedPath;
    public Matrix mRotationMatrix;

    public VectorStampTail() {
        mPath = new EnumerablePath();
        mPath.moveTo(74.553f, 65f);
        mPath.lineTo(58f, 65f);
        mPath.lineTo(58f, 35f);
        mPath.lineTo(74.553f, 35f);
        mPath.lineTo(86.553f, 50f);
        mPath.close();

        mPath.transform(mCenteringMatrix);

        // Scratch objects reused by getRotatedPath; getRotatedEnumPath also reuses the matrix.
        mRotatedPath = new Path();
        mRotationMatrix = new Matrix();
    }

    // PDF DRAW METHODS
    public void drawPdfTailFill(PdfContentByte content, BaseColor fillColor, int tailAngle, float stampScale) {
        // Saving and restoring the graphics state keeps the fill and stroke colors set here local
        // to the tail.
        content.saveState();

        PdfEnumerablePath path = getRotatedEnumPath(tailAngle);
        drawPathForPdf(content, path, stampScale);

        content.setColorFill(fillColor);
        content.setColorStroke(fillColor);
        content.fill();
        content.restoreState();
    }

    public void drawPdfTailStroke(PdfContentByte content, int tailAngle, float stampScale) {
        content.saveState();

        PdfEnumerablePath path = getRotatedEnumPath(tailAngle);
        drawPathForPdf(content, path, stampScale);

        // The stroke width is 4 grid units, scaled like the rest of the geometry.
        content.setLineWidth(4f * stampScale);
        content.setColorFill(new BaseColor(-218103809));
        content.setColorStroke(new BaseColor(-218103809));
        content.stroke();
        content.restoreState();
    }

    @Override
    public Path getAndroidPath() {
        return mPath.getAndroidPath();
    }

    @Override
    public EnumerablePath getEnumerablePath() {
        return mPath;
    }

    // DRAW METHODS
    public void drawTailFill(Canvas canvas, Paint truePaint, int angleInDegrees, float scaleFactor) {
        truePaint.setStyle(Paint.Style.FILL);
        Path path = getRotatedPath(angleInDegrees);
        drawScaled(canvas, truePaint, path, scaleFactor);
    }

    public void drawTailStroke(Canvas canvas, Paint truePaint, int angleInDegrees, float scaleFactor) {
        // Width is scaled with the stamp, unlike the fixed 4-pixel highlight ring in the renderer.
        truePaint.setStrokeWidth(4.f * scaleFactor);
        truePaint.setStyle(Paint.Style.STROKE);
        truePaint.setColor(-218103809);

        Path path = getRotatedPath(angleInDegrees);
        drawScaled(canvas, truePaint, path, scaleFactor);
    }

    // ROTATION METHODS
    public Path getRotatedPath(int angleInDegrees) {
        mRotationMatrix.reset();
        mRotationMatrix.postRotate(angleInDegrees);
        mRotatedPath.set(getAndroidPath());
        mRotatedPath.transform(mRotationMatrix);
        return mRotatedPath;
    }

    public PdfEnumerablePath getRotatedEnumPath(int angleInDegrees) {
        PdfEnumerablePath path = new PdfEnumerablePath();
        // Rebuilt from mPath's string form into a new PDF path, so rotating it leaves mPath
        // unchanged.
        path.parsePath(mPath.toString());
        mRotationMatrix.reset();
        mRotationMatrix.postRotate(angleInDegrees);
        path.transform(mRotationMatrix);

        return path;
    }
}
