/*
 * Base for text renderers: subclasses decide how one SkitchDomText is drawn, normally or as
 * selected, while this class holds the shadow and highlight settings they read and the routine
 * that lays out multiline text. The settings are assigned through setShadows and
 * setmHighlightColor and stay in effect for later render calls.
 */
package com.evernote.skitchkit.views.rendering.renderers.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.evernote.skitchkit.graphics.SkitchMatrixAdjustingPaint;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowInfo;

public abstract class TextRenderer  {

    /**
     * Multiplied by the paint's text size to get the outline width; the highlight ratio gives the
     * halo width.
     */
    public static final float FONT_TO_STROKE_RATIO = 0.22f;

    public static final float FONT_TO_HIGHLIGHT_STROKE_RATIO = 0.6f;

    public boolean mRenderingShadows;

    public ShadowInfo mShadowInfo;

    public int mHighlightColor;

    public abstract void renderText(SkitchDomText domText, float[] pointToDrawAt,
            SkitchMatrixAdjustingPaint paint,
            Canvas drawingCanvas);

    public abstract void renderTextSelected(SkitchDomText domText, float[] pointToDrawAt,
            SkitchMatrixAdjustingPaint paint,
            Canvas drawingCanvas);

    public void setShadows(ShadowInfo shadowInfo, boolean renderingShadows) {
        mShadowInfo = shadowInfo;
        mRenderingShadows = renderingShadows;
    }

    public void setmHighlightColor(int highlightColor) {
        mHighlightColor = highlightColor;
    }

    public void drawMultilineText(String string, SkitchDomText.Alignment alignment, float startingX,
            float startingY,
            SkitchMatrixAdjustingPaint paint,
            Canvas drawingCanvas) {
        if (null == string) {
            return;
        }

        // ascent is negative, so subtracting it moves the first baseline down: with ascent -30, a
        // point at y 100 puts the baseline at 130, so the top of the text sits near startingY.
        startingY -= paint.ascent();

        // String.split drops trailing empty strings, so trailing newlines add no lines.
        String[] lines = string.split("\n");

        Rect bounds = new Rect();

        Paint paint2 = new Paint();
        paint2.setColor(Color.GREEN);

        Rect text = paint.getFullTextRect(string);

        float correctedStartingX = startingX;

        for (int i = 0; i < lines.length; ++i) {

            // Only RIGHT shifts x; any other alignment draws each line at startingX. For RIGHT,
            // right edge 200, line width 120 and startingX 10 give 90.
            if (alignment == SkitchDomText.Alignment.RIGHT) {
                paint.getTextBounds(lines[i], 0, lines[i].length(), bounds);
                correctedStartingX = text.right - bounds.width() + startingX;
            }

            drawingCanvas.drawText(lines[i], correctedStartingX, startingY, paint);
            // Lines are stacked with no extra leading: ascent -30 and descent 8 give 38 pixels per
            // line.
            float lineHeight = -paint.ascent() + paint.descent();
            startingY += lineHeight;
        }
    }
}
