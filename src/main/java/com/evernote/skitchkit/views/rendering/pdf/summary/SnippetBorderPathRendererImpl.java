/*
 * Draws a white rounded border behind a snippet's rectangle on an iText PDF canvas, with a soft
 * raster shadow underneath. drawBorderPath derives the border rectangle from the containing
 * rectangle and the overlay width, then calls drawShadows, which hands off to addVectorShadow.
 * That method builds an Android Path of both shapes, has createVectorShadowBitmap rotate it and
 * render a blurred bitmap, then embeds that bitmap as a PNG image. Each drawing step sits between
 * saveState and restoreState, so transparency, width and colour settings never outlast the call.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.skitchkit.views.rendering.pdf.CanvasPropertyConfig;
import com.evernote.skitchkit.views.rendering.pdf.CanvasPropertyConfigImpl;
import com.evernote.skitchkit.views.rendering.shadowing.BitmapShadowCreator;
import com.evernote.skitchkit.views.rendering.shadowing.BitmapShadowCreatorFactoryMethod;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowedBitmap;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;

public class SnippetBorderPathRendererImpl implements SnippetBorderPathRenderer {

    /**
     * Line width set in drawBorderPath; the geometry there uses the caller's overlayWidth argument
     * instead.
     */
    public static final float OVERLAY_WIDTH = 3.0f;
    public static final float CORNER_RADIUS = 5.0f;

    public static final int OVERLAY_COLOR = BaseColor.WHITE.getRGB();

    public static final float ALPHA = .2f;
    public static final int SHADOW_OFFSET = 0;
    public static final float SHADOW_RADIUS = 1f;
    /**
     * Black with alpha 70 of 255, so the shadow is a faint grey.
     */
    public static final int SHADOW_COLOR = Color.argb(70, 0, 0, 0);

    /**
     * Helper that applies transparency, line width and fill/stroke colour to the canvas; shared by
     * the drawing methods.
     */
    public CanvasPropertyConfig mCanvasPropertyConfig;

    public SnippetBorderPathRendererImpl() {
        mCanvasPropertyConfig = new CanvasPropertyConfigImpl();
    }

    public final void addVectorShadow(PdfContentByte canvas, Rectangle containingRect, Rectangle borderRect) {
        canvas.saveState();
        // The transparency covers the shadow image added below and is undone by restoreState at
        // the end.
        mCanvasPropertyConfig.setTransparency(canvas, ALPHA);

        Path borderPath = new Path();
        RectF borderRectF = new RectF(borderRect.getLeft(), borderRect.getTop(), borderRect.getRight(), borderRect.getBottom());
        RectF containingRectF = new RectF(containingRect.getLeft(), containingRect.getBottom(), containingRect.getRight(), containingRect.getTop());
        // The rounded border and the plain containing rectangle go into one path, so the shadow is
        // rendered from their combined outline.
        borderPath.addRoundRect(borderRectF, CORNER_RADIUS, CORNER_RADIUS, Path.Direction.CW);
        borderPath.addRect(containingRectF, Path.Direction.CW);

        ShadowedBitmap shadowData = createVectorShadowBitmap(borderPath);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap bitmap = shadowData.getShadowBitmap();
        // iText's Image.getInstance takes encoded bytes, so the bitmap is turned into a PNG first.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageByteArray = baos.toByteArray();

        try {
            Image img = Image.getInstance(imageByteArray);
            // Subtracting the shadow's translate values moves the image back by the blur margin,
            // so the shadow sits around the border; for example, left 50 and xTranslate 4 give x
            // 46, and the extra 1 nudges it up one point.
            img.setAbsolutePosition(
                    borderRect.getLeft() - shadowData.getXTranslate(),
                    borderRect.getTop() - shadowData.getYTranslate() + 1);
            canvas.addImage(img);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Frees the bitmap's pixels, so the bitmap must not be used after this line.
        bitmap.recycle();

        canvas.restoreState();
    }

    /**
     * Rotates the given path in place by 180 degrees about the origin, negating every point, e.g.
     * (50, 700) becomes (-50, -700), so the caller's path is changed. It then returns the shadow
     * rendered for it.
     */
    public final ShadowedBitmap createVectorShadowBitmap(Path borderPath) {
        BitmapShadowCreator shadowCreator = new BitmapShadowCreatorFactoryMethod().getInstance();

        Paint paint = shadowCreator.getDefaultPaint();
        // Fill style makes the shadow a solid area rather than an outline.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(SHADOW_COLOR);
        shadowCreator.setPaint(paint);

        final Matrix matrix = new Matrix();
        matrix.preRotate(180);
        borderPath.transform(matrix);
        return shadowCreator.getShadowForPath(borderPath, SHADOW_RADIUS, SHADOW_OFFSET, SHADOW_OFFSET);
    }

    @Override
    public void drawBorderPath(PdfContentByte canvas, Rectangle containingRectangle, float overlayWidth) {
        // iText's Rectangle takes lower-left and upper-right corners, so "width" and "height"
        // below are the right and top coordinates. For left 100, bottom 200, width 300, height 400
        // and overlayWidth 4, the border spans x 98 to 402 and y 202 to 596.
        float left = containingRectangle.getLeft() - (overlayWidth / 2);
        float bottom = containingRectangle.getBottom() + (overlayWidth / 2);
        float width = containingRectangle.getWidth() + (overlayWidth) + (containingRectangle.getLeft() - (overlayWidth / 2));
        float height = containingRectangle.getHeight() + (containingRectangle.getBottom() + (overlayWidth / 2)) - (overlayWidth * 1.5f);
        Rectangle borderRect = new Rectangle(left, bottom, width, height);

        // The shadow is drawn first so the white background and border fill paint over it.
        drawShadows(canvas, containingRectangle, borderRect);

        canvas.saveState();
        mCanvasPropertyConfig.setLineWidthStyle(canvas, OVERLAY_WIDTH);
        mCanvasPropertyConfig.setFillStrokeColor(canvas, OVERLAY_COLOR);

        canvas.rectangle(containingRectangle.getLeft(), containingRectangle.getBottom(), containingRectangle.getWidth(), containingRectangle.getHeight()); //draw opaque background so contents of annotation page aren't bleed through
        canvas.roundRectangle(borderRect.getLeft(), borderRect.getBottom(), borderRect.getWidth(), borderRect.getHeight(), CORNER_RADIUS);

        // One fill paints both the background rectangle and the rounded border in the white fill
        // colour.
        canvas.fill();

        canvas.restoreState();
    }

    /**
     * Delegates to addVectorShadow with the same arguments.
     */
    public final void drawShadows(PdfContentByte canvas, Rectangle containingRect, Rectangle borderRect) {
        addVectorShadow(canvas, containingRect, borderRect);
    }
}
