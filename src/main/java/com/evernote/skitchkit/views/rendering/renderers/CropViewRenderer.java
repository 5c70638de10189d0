/*
 * Draws the crop overlay: a rule-of-thirds grid over the crop rectangle and an L-shaped handle at
 * each of its four corners. render sets a 1-pixel stroke, draws the grid, then the corners, so
 * handles paint over the grid lines. Each corner is built from one L path, rotated by a multiple
 * of 90 degrees and drawn three times: a black shadow on the corner, a white line shifted outward,
 * then a radial-gradient line shifted further. The shared mMatrix and the caller's Paint carry
 * state between these steps, so each step resets the matrix and sets the paint values it relies
 * on.
 */
package com.evernote.skitchkit.views.rendering.renderers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.evernote.skitchkit.views.active.CurrentlyBeingCroppedView;

public class CropViewRenderer {
    /**
     * Public and not final, so assigning these changes the colors every instance draws with.
     */
    public static int CROP_HANDLE_COLOR = Color.WHITE;
    public static int OUTSIDE_THIRDS_COLOR = Color.argb(127, 255, 255, 255);
    public static int INSIDE_THIRDS_COLOR = Color.BLACK;

    /**
     * Alpha on a 0 to 255 scale: 127 draws the corner shadow at about half opacity, 53 the
     * gradient line at about a fifth.
     */
    public static int shadowAlpha = 127;
    public static int gradientAlpha = 53;

    /**
     * Scratch matrix reused by every drawing step of this instance, so each step resets it before
     * use.
     */
    public Matrix mMatrix;

    public CropViewRenderer () {
        mMatrix = new Matrix();
    }

    public final void drawCorner(Canvas canvas, Paint paint, float x, float y,
            int rotation, float lineLength, float lineWidth, float cornerGradientWidth,
            float lineShadowOffset) {
        // The arms start along +x and +y from the origin; the rotation below turns them to point
        // inward for the chosen corner.
        float[] path = getCornerPath(lineLength);
        mMatrix.reset();

        // Rotation is about the origin and happens before translation, so the two offset vectors
        // below become the corner's outward diagonal without being moved. For rotation 1, (-2,-2)
        // maps to (2,-2), up and right from the top-right corner.
        mMatrix.postRotate(rotation * 90);

        float[] whiteLineOffset = new float[] { -lineShadowOffset, -lineShadowOffset };

        float[] gradientPointsOffset = new float[] { -lineWidth / 2, -lineWidth / 2 };

        mMatrix.mapPoints(whiteLineOffset);
        mMatrix.mapPoints(gradientPointsOffset);

        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeJoin(Paint.Join.MITER);

        // Translation is added only after the offsets are mapped; mapping them afterwards would
        // add (x, y) to them.
        mMatrix.postTranslate(x, y);
        mMatrix.mapPoints(path);

        // The shadow uses the unshifted path, so it sits exactly on the crop corner.
        drawCornerShadow(canvas, paint, path, shadowAlpha, x, y, lineWidth);

        drawCornerWhite(canvas, paint, path, whiteLineOffset[0], whiteLineOffset[1], lineWidth);

        // drawCornerWhite has already shifted path in place by whiteLineOffset, so this difference
        // moves it the rest of the way to gradientPointsOffset. Example: rotation 0, shadow offset
        // 2 and width 6 give white (-2,-2), gradient (-3,-3) and a step of (-1,-1).
        float cornerMidX = gradientPointsOffset[0] - whiteLineOffset[0];
        float cornerMidY = gradientPointsOffset[1] - whiteLineOffset[1];

        drawCornerCorner(canvas,
                paint,
                path,
                x,
                y,
                gradientAlpha,
                cornerMidX,
                cornerMidY,
                lineLength,
                cornerGradientWidth);

    }

    public final void drawCornerCorner(Canvas canvas, Paint paint, float[] path, float pinX,
            float pinY, int alpha, float cornerMidX, float cornerMidY, float lineLength,
            float cornerGradientWidth) {
        // The gradient is centred on the crop corner and runs from black to white over one arm
        // length, clamped beyond it.
        paint.setShader(new RadialGradient(
                pinX,
                pinY,
                lineLength,
                Color.BLACK,
                Color.WHITE,
                Shader.TileMode.CLAMP));
        paint.setStrokeWidth(cornerGradientWidth);
        // With a shader set, the paint's alpha still applies, so the gradient line is drawn at
        // this transparency.
        paint.setAlpha(alpha);

        // Resetting drops drawCorner's rotation and translation; the offset passed in is already
        // in rotated form.
        mMatrix.reset();
        mMatrix.postTranslate(cornerMidX, cornerMidY);
        mMatrix.mapPoints(path);
        canvas.drawLines(path, paint);
        // Cleared so later draws on this paint, such as the next corner's shadow, are not painted
        // with the gradient.
        paint.setShader(null);
    }

    public final void drawCornerShadow(Canvas canvas, Paint paint, float[] path, int shadowAlpha,
            float pinX, float pinY, float lineWidth) {
        // Color is set before alpha because setColor replaces the alpha as well.
        paint.setColor(Color.BLACK);
        paint.setAlpha(shadowAlpha);
        paint.setStrokeWidth(lineWidth);
        canvas.drawLines(path, paint);
    }

    public final void drawCornerWhite(Canvas canvas, Paint paint, float[] path, float whiteLineMidX,
            float whiteLineMidY, float lineWidth) {
        paint.setColor(CROP_HANDLE_COLOR);
        // Fully opaque, replacing the shadow alpha left on the shared paint.
        paint.setAlpha(255);
        paint.setStrokeWidth(lineWidth);

        // Shifts path in place; drawCornerCorner computes its own step from this shifted position.
        mMatrix.reset();
        mMatrix.postTranslate(whiteLineMidX, whiteLineMidY);
        mMatrix.mapPoints(path);
        canvas.drawLines(path, paint);
    }

    /**
     * Get the path needed to draw a corner
     *
     * @param lineLength All lines are the same length
     */
    public final float[] getCornerPath(float lineLength) {
        // Two segments for Canvas.drawLines, (L,0) to (0,0) and (0,0) to (0,L), forming an L with
        // its right angle at the origin. A new array is returned each call because the drawing
        // steps map it in place.
        return new float[] {
                lineLength, 0,
                0         , 0,
                0         , 0,
                0         , lineLength
        };
    }

    /**
     * All four corners take the same handle length, width, gradient width and shadow offset from
     * the view.
     */
    public final void drawCorners(Canvas canvas, Paint paint, RectF cropRect,
            CurrentlyBeingCroppedView view) {
        drawCorner(canvas,
                paint,
                cropRect.left,
                cropRect.top,
                0,
                view.getHandleLineLength(),
                view.getHandleLineWidth(),
                view.getHangleCornerGradientWidth(),
                view.getHandleShadowOffset());
        drawCorner(canvas,
                paint,
                cropRect.right,
                cropRect.top,
                1,
                view.getHandleLineLength(),
                view.getHandleLineWidth(),
                view.getHangleCornerGradientWidth(),
                view.getHandleShadowOffset());
        drawCorner(canvas,
                paint,
                cropRect.right,
                cropRect.bottom,
                2,
                view.getHandleLineLength(),
                view.getHandleLineWidth(),
                view.getHangleCornerGradientWidth(),
                view.getHandleShadowOffset());
        drawCorner(canvas,
                paint,
                cropRect.left,
                cropRect.bottom,
                3,
                view.getHandleLineLength(),
                view.getHandleLineWidth(),
                view.getHangleCornerGradientWidth(),
                view.getHandleShadowOffset());
        /*
        (pinX, pinY) tells you where the 90 degree corner should be
        Rotation is a multiple of 90
            0 (north) will be by top left
            1 (east)  will be by top right
            2 (south) will be by bottom right
            3 (west)  will be by bottom left
         */
    }

    public final void drawThirds(Canvas canvas, Paint paint, CurrentlyBeingCroppedView view) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        // Spacing is truncated to whole pixels: for a width of 301, cropDx is 100, so lines fall
        // at left plus 0, 100, 200 and 300, the last one pixel inside the right edge.
        int cropDx = (int)(view.getCropRect().width() / 3.0f);
        int cropDy = (int)(view.getCropRect().height() / 3.0f);

        RectF cropRect = view.getCropRect();

        // Four steps, t from 0 to 3, draw both borders as well as the two inner thirds lines.
        for (int t = 0; t != 4; ++t) {
            drawThridsLineVert(canvas,
                    paint,
                    (int)cropRect.left,
                    (int)cropRect.top,
                    (int)cropRect.bottom,
                    cropDx,
                    t);

            drawThirdsLinedHori(canvas,
                    paint,
                    (int)cropRect.left,
                    (int)cropRect.top,
                    (int)cropRect.right,
                    cropDy,
                    t);
        }
    }

    public final void drawThirdsLinedHori(Canvas canvas, Paint paint, int topX, int topY, int bottomX,
            int spanY, int t) {
        // The band in OUTSIDE_THIRDS_COLOR spans one pixel either side of the line and is drawn
        // with the STROKE style set by drawThirds; the INSIDE line then goes on top of it.
        int y = topY + (spanY * t);
        paint.setColor(OUTSIDE_THIRDS_COLOR);
        canvas.drawRect(topX, y - 1, bottomX, y + 1, paint);
        paint.setColor(INSIDE_THIRDS_COLOR);
        canvas.drawLine(topX, y, bottomX, y, paint);
    }

    public final void drawThridsLineVert(Canvas canvas, Paint paint, int topX, int topY, int bottomY,
            int spanX, int t) {
        // Same two-pass drawing as the horizontal lines: a light band one pixel either side, then
        // the dark line over it.
        int x = topX + (spanX * t);
        paint.setColor(OUTSIDE_THIRDS_COLOR);
        canvas.drawRect(x - 1, topY, x + 1, bottomY, paint);
        paint.setColor(INSIDE_THIRDS_COLOR);
        canvas.drawLine(x, topY, x, bottomY, paint);
    }

    /**
     * drawCorners changes stroke width, cap and join, and these remain on the paint after
     * rendering.
     */
    public void render(Canvas canvas, Paint paint, CurrentlyBeingCroppedView view) {
        RectF cropRect = view.getCropRect();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        drawThirds(canvas, paint, view);
        drawCorners(canvas, paint, cropRect, view);
    }
}
