/*
 * Contract for painting an overlay across a snippet's rectangle on a PDF canvas.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;

public interface SnippetOverlayRenderer {

    void drawOverlay(PdfContentByte canvas, Rectangle containingRectangle);

}
