/*
 * Draws plain paragraph text as one filled pass with its shadow cleared, even when shadow info is
 * set. Selection draws a sans-serif outline in the highlight color, then the normal fill on top
 * through renderText.
 */
package com.evernote.skitchkit.views.rendering.renderers.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evernote.skitchkit.graphics.SkitchMatrixAdjustingPaint;
import com.evernote.skitchkit.models.SkitchDomText;

public class PlainTextRenderer extends TextRenderer {

    /**
     * Indexes of the x and y entries in the point arrays.
     */
    public static final int X = 0;

    public static final int Y = 1;

    @Override
    public void renderText(SkitchDomText domText, float[] pointToDrawAt,
            SkitchMatrixAdjustingPaint paint,
            Canvas drawingCanvas) {
        paint.setAntiAlias(true);
        paint.setTypeface(SkitchDomText.TextStyle.PARAGRAPH_TEXT.toTypeFace());
        // Stroke width is set to the full text size; renderTextInternal then switches the paint to
        // FILL style.
        paint.setStrokeWidth(paint.getTextSize());
        renderTextInternal(domText.getText(), domText.getAlignment(), domText.getFillColor().argb(),
                pointToDrawAt, paint, drawingCanvas);
    }

    public final void renderTextInternal(String text, SkitchDomText.Alignment alignment, int fillColor,
            float[] pointToDrawAt, SkitchMatrixAdjustingPaint paint, Canvas drawingCanvas) {
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        // Clears any shadow layer, so this fill pass draws without one.
        paint.setShadowLayer(0, 0, 0, 0);
        drawMultilineText(text, alignment, pointToDrawAt[X], pointToDrawAt[Y], paint,
                drawingCanvas);
    }

    @Override
    public void renderTextSelected(SkitchDomText domText, float[] pointToDrawAt,
            SkitchMatrixAdjustingPaint paint,
            Canvas drawingCanvas) {
        paint.setPathEffect(null);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        paint.setStyle(Paint.Style.STROKE);
        // At size 40 the outline is 8.8 wide, the same ratio bubble text uses for its outline.
        paint.setStrokeWidth(paint.getTextSize() * FONT_TO_STROKE_RATIO);
        paint.setColor(mHighlightColor);
        paint.setShadowLayer(0, 0, 0, 0);
        drawMultilineText(domText.getText(), domText.getAlignment(), pointToDrawAt[0],
                pointToDrawAt[1], paint, drawingCanvas);
        // renderText switches the typeface back to paragraph text and fills over the halo.
        renderText(domText, pointToDrawAt, paint, drawingCanvas);
    }
}
