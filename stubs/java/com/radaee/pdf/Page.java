// Stand-in for Radaee PDF's Page (not served): renders through android.graphics.pdf.PdfRenderer.
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;

public class Page {
    private final Document document;
    private final int index;

    Page(Document document, int index) {
        this.document = document;
        this.index = index;
    }

    /** Draws the page onto {@code bitmap} through {@code matrix}; false if the document is closed. */
    public boolean RenderToBmp(Bitmap bitmap, Matrix matrix) {
        PdfRenderer renderer = document.renderer;
        if (renderer == null) {
            return false;
        }
        synchronized (renderer) {
            PdfRenderer.Page page = renderer.openPage(index);
            try {
                // PdfRenderer's page space has its origin at the top left, PDF's at the bottom left:
                // y_pdf = height - y_top, so y' = -scaleY * y_top + (y0 + scaleY * height).
                android.graphics.Matrix transform = new android.graphics.Matrix();
                transform.setValues(new float[] {
                        matrix.scaleX, 0, matrix.x0,
                        0, -matrix.scaleY, matrix.y0 + matrix.scaleY * page.getHeight(),
                        0, 0, 1});
                page.render(bitmap, null, transform, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return true;
            } finally {
                page.close();
            }
        }
    }

    /**
     * Empty here because each render opens and closes its own PdfRenderer page; Radaee's Close
     * frees the native page.
     */
    public void Close() {
    }
}
