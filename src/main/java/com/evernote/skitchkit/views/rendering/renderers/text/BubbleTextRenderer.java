/*
 * Draws bubble-style text as a thick outline in the stroke color with the fill color on top,
 * optionally casting a shadow under the outline. Selection first draws a wider halo in the
 * highlight color, then redraws the normal text with shadows suppressed by switching off the
 * inherited mRenderingShadows flag for that one call.
 */
package com.evernote.skitchkit.views.rendering.renderers.text;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evernote.skitchkit.graphics.SkitchMatrixAdjustingPaint;
import com.evernote.skitchkit.models.SkitchDomText;

public class BubbleTextRenderer extends TextRenderer {

    @Override
    public void renderText(SkitchDomText domText, float[] pointToDrawAt,
            SkitchMatrixAdjustingPaint paint,
            Canvas drawingCanvas) {
        // The shadow applies only when shadow info exists and the flag is on; the fill pass clears
        // it, so only the outline casts it.
        if (null != mShadowInfo && mRenderingShadows) {
            paint.setShadowLayer(mShadowInfo);
        }
        paint.setAntiAlias(true);
        paint.setTypeface(SkitchDomText.TextStyle.BUBBLE_TEXT.toTypeFace());
        paint.setColor(domText.getStrokeColor().argb());
        paint.setStyle(Paint.Style.STROKE);
        // Outline width scales with text size: at size 40 it is 8.8.
        paint.setStrokeWidth(paint.getTextSize() * FONT_TO_STROKE_RATIO);
        drawMultilineText(domText.getText(), domText.getAlignment(), pointToDrawAt[0],
                pointToDrawAt[1], paint, drawingCanvas);
        // The outline width is cleared before the fill pass.
        paint.setStrokeWidth(0.0f);
        renderTextInternal(domText.getText(), domText.getAlignment(), domText.getFillColor().argb(),
                pointToDrawAt, paint, drawingCanvas);
    }

    public final void renderTextInternal(String text, SkitchDomText.Alignment alignment, int fillColor,
            float[] pointToDrawAt, SkitchMatrixAdjustingPaint paint, Canvas drawingCanvas) {
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(0, 0, 0, 0);
        drawMultilineText(text, alignment, pointToDrawAt[0], pointToDrawAt[1], paint,
                drawingCanvas);
    }

    @Override
    public void renderTextSelected(SkitchDomText domText, float[] pointToDrawAt,
            SkitchMatrixAdjustingPaint paint,
            Canvas drawingCanvas) {
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setPathEffect(null);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setTypeface(SkitchDomText.TextStyle.BUBBLE_TEXT.toTypeFace());
        paint.setStyle(Paint.Style.STROKE);
        // At size 40 the halo is 24 wide, much wider than the 8.8 outline, so it shows around the
        // text.
        paint.setStrokeWidth(paint.getTextSize() * FONT_TO_HIGHLIGHT_STROKE_RATIO);
        paint.setColor(mHighlightColor);
        paint.setShadowLayer(0, 0, 0, 0);
        drawMultilineText(domText.getText(), domText.getAlignment(), pointToDrawAt[0],
                pointToDrawAt[1], paint, drawingCanvas);
        // The normal outline and fill are drawn over the halo, without a shadow.
        renderTextWithoutShadow(domText, pointToDrawAt, paint, drawingCanvas);
    }

    /**
     * The flag is instance state of this renderer, so the previous value is put back after the
     * call.
     */
    public final void renderTextWithoutShadow(SkitchDomText domText, float[] pointToDrawAt,
            SkitchMatrixAdjustingPaint paint,
            Canvas drawingCanvas) {
        // Temporarily turn off shadow rendering
        boolean shadow = mRenderingShadows;
        mRenderingShadows = false;
        renderText(domText, pointToDrawAt, paint, drawingCanvas);
        // Return shadow rendering to original setting
        mRenderingShadows = shadow;
    }

}
