package com.evernote.pdf;

import android.graphics.RectF;

import com.itextpdf.text.Rectangle;

/**
 * Translate a Pdf Rectangle into a RectF
 */
public class PdfRectangleConverter {
    /**
     * This method will translate a Pdf Rectangle into a RectF.  The coordinates of the RectF will be kept the same,
     * which means the resulting RectF may need to be translated and scaled down for pixel purposes.
     *
     * @param rect The PDF rectangle to translate
     * @return The translated RectF.
     */
    public RectF convertPdfRectangleToRectF(Rectangle rect) {
        RectF f = new RectF();
        // PDF y points up, so top exceeds bottom: US Letter gives (0, 792, 612, 0) and height() is
        // negative.
        f.set(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());

        return f;
    }
}
