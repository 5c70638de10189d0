/*
 * Contract for writing a snippet's footer labels onto a PDF canvas, using its containing
 * rectangle, footer height, number and resources.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

import android.content.res.Resources;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;

public interface SnippetFooterTextRenderer {

    void writeFooterText(final PdfContentByte canvas, Rectangle containingRect, float footerHeight, Snippet snippet, int snippetNumber, final Resources resources);

}
