/*
 * Tints a snippet's rectangle with a near-white fill at 5% opacity on a PDF canvas. The line
 * width, transparency and colour are set inside saveState and restoreState, so later drawing on
 * the canvas is unaffected.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

import com.evernote.skitchkit.views.rendering.pdf.CanvasPropertyConfig;
import com.evernote.skitchkit.views.rendering.pdf.CanvasPropertyConfigImpl;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;

public class SnippetOverlayRendererImpl implements SnippetOverlayRenderer
{
    public static final float OVERLAY_WIDTH = 2f;
    /**
     * Opacity from 0 to 1; 0.05 leaves the content below almost fully visible.
     */
    public static final float OVERLAY_TRANSPARENCY = .05f;

    public static final int OVERLAY_COLOR = 0xF5F5F5;

    public CanvasPropertyConfig mCanvasPropertyConfig;

    public SnippetOverlayRendererImpl() {
        mCanvasPropertyConfig = new CanvasPropertyConfigImpl();
    }

    @Override
    public void drawOverlay(PdfContentByte canvas, Rectangle containingRectangle)
    {
        canvas.saveState();
        mCanvasPropertyConfig.setLineWidthStyle(canvas, OVERLAY_WIDTH);
        mCanvasPropertyConfig.setTransparency(canvas, OVERLAY_TRANSPARENCY);
        mCanvasPropertyConfig.setFillStrokeColor(canvas, OVERLAY_COLOR);
        // Lower-left corner plus width and height, covering exactly the containing rectangle.
        canvas.rectangle(containingRectangle.getLeft(), containingRectangle.getBottom(), containingRectangle.getWidth(), containingRectangle.getHeight());
        canvas.fill();
        canvas.restoreState();
    }
}
