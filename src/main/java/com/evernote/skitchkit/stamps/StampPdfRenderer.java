/*
 * Draws a stamp into an iText PDF content stream within a display rectangle at a given scale, and
 * supplies a stamp's default text and a default size.
 */
package com.evernote.skitchkit.stamps;

import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowInfo;
import com.itextpdf.text.pdf.PdfContentByte;

public interface StampPdfRenderer {
    void render(PdfContentByte canvas, SkitchDomStamp stamp, RectF displayRect, float scale);
    void setShadowInfo(ShadowInfo shadowInfo);
    
    String getDefaultText(SkitchDomStamp stamp);
    SkitchDomRect getDefaultSize();
}
