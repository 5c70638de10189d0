/*
 * Contract for drawing the summary header between upper-left and upper-right points, using the
 * annotation counts and the package title, on a PDF canvas.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

import android.content.res.Resources;
import android.graphics.PointF;

import com.evernote.skitchkit.models.traversal.AnnotationsCount;
import com.itextpdf.text.pdf.PdfContentByte;

public interface SummaryHeaderRenderer {

    void drawHeader(final PdfContentByte canvas, final PointF upperLeftPoint, final PointF upperRightPoint, final Resources resources, AnnotationsCount annotationCount, String annotationPackageTitle);
}
