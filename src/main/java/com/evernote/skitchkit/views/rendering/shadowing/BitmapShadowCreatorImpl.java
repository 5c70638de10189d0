/*
 * Renders a path and its shadow into a new bitmap sized to the path's bounds plus padding for the
 * shadow. The path is moved so its bounds start at the padding offset. It is then drawn with the
 * held paint, whose shadow layer is set on each call. The bitmap comes back with that offset so a
 * caller can line it up with the original path.
 */
package com.evernote.skitchkit.views.rendering.shadowing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.skitchkit.utils.BitmapUtil;

public class BitmapShadowCreatorImpl implements
        BitmapShadowCreator {

    public static final int SHADOW_COLOR = 0xFF000000;

    public static final float SHADOW_RADIUS = 2.0f;

    public static final int SHADOW_OFFSET = 2;

    public Paint mPaint;

    public BitmapShadowCreatorImpl() {
        mPaint = getDefaultPaint();
    }

    public final Canvas getCanvasWithBitmap(Path path, Bitmap bitmap) {
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        return canvas;
    }

    public Paint getDefaultPaint() {
        Paint defaultPaint = new Paint();
        defaultPaint.setStrokeJoin(Paint.Join.ROUND);
        defaultPaint.setAntiAlias(true);
        defaultPaint.setStrokeCap(Paint.Cap.ROUND);
        defaultPaint.setStrokeWidth(1);
        defaultPaint.setStyle(Paint.Style.FILL);
        defaultPaint.setColor(SHADOW_COLOR);
        defaultPaint.setShadowLayer(SHADOW_RADIUS, 0, SHADOW_OFFSET, SHADOW_COLOR);

        return defaultPaint;
    }

    public ShadowedBitmap getShadowForPath(Path firstStrokePath, float radius, float xOffset, float yOffset) {
        // The constructor installs the default paint, so this only triggers after setPaint(null).
        if (mPaint == null) {
            throw new IllegalStateException("must set paint before you can create a shadow");
        }
        RectF firstStrokeBounds = new RectF();
        // These bounds are in the path's own coordinates; their top-left is moved to the padding
        // offset below.
        firstStrokePath.computeBounds(firstStrokeBounds, true);

        // Determine how much additional room we need to map out this shadow in the bitmap
        float xAbsOffset = Math.abs(xOffset);
        float yAbsOffset = Math.abs(yOffset);
        // The *4 is an approximation rather than an exact value: 2 times the radius (on each side that needs
        // extra padding) times 2 more to cover the stroke width and any added bulk from transparency.
        int widthDelta = (int) Math.ceil(xAbsOffset + radius) * 4;
        // Example: radius 2, xOffset 0, yOffset 2 gives widthDelta ceil(2)*4 = 8 and heightDelta
        // ceil(4)*4 = 16, so the padding offsets are 4 and 8.
        int heightDelta = (int) Math.ceil(yAbsOffset + radius) * 4;

        // Offset the path by half the deltas computed above
        float xOffsetForShadow = widthDelta / 2f;
        float yOffsetForShadow = heightDelta / 2f;

        // Bounds sizes are truncated by the int cast, so a width of 50.7 with widthDelta 8 gives a
        // 58-pixel-wide bitmap.
        Bitmap bitmap = BitmapUtil.loadBitmap("BitmapShadowCreatorImpl", (int) firstStrokeBounds.width() + widthDelta, (int) firstStrokeBounds.height() + heightDelta, BitmapUtil.getBitmapConfig());
        Canvas canvas = getCanvasWithBitmap(firstStrokePath, bitmap);

        Matrix transformMatrix = new Matrix();
        // Order matters: the path first moves to the origin and then by the padding, so with
        // bounds left 100 and padding 4, x = 100 ends up at 4.
        transformMatrix.postTranslate(-firstStrokeBounds.left, -firstStrokeBounds.top);
        transformMatrix.postTranslate(xOffsetForShadow, yOffsetForShadow);

        // Path.transform changes the caller's path in place, so after this call it sits in bitmap
        // coordinates.
        firstStrokePath.transform(transformMatrix);
        // This replaces the paint's shadow layer with the caller's values, and it stays on the
        // paint after the call.
        mPaint.setShadowLayer(radius, xOffset, yOffset, SHADOW_COLOR);
        canvas.drawPath(firstStrokePath, mPaint);

        // The translate values are where the path's bounds top-left lies inside the bitmap.
        return new ShadowedBitmap(bitmap, xOffsetForShadow, yOffsetForShadow);
    }

    public void setPaint(Paint mPaint) {
        this.mPaint = mPaint;
    }
}
