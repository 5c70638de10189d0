/*
 * Contract for drawing a snippet's border path onto PDF content at a horizontal offset.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;

public interface SnippetBorderPathRenderer {

    public void drawBorderPath(PdfContentByte cb, Rectangle insetSnippetRect, float xOffset);
}
