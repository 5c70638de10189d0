/*
 * Contract for drawing the summary footer leftward from an upper-right point on a PDF canvas.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

import android.content.res.Resources;
import android.graphics.PointF;

import com.itextpdf.text.pdf.PdfContentByte;

public interface SummaryFooterRenderer {

    void drawFooter(final PdfContentByte canvas, PointF upperRightPoint, final Resources resources);

}
