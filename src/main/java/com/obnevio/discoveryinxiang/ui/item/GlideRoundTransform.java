/*
 * A Glide bitmap transformation that center-crops the image to the target size and then draws it
 * with rounded corners. The corner radius is computed from the density-independent size given to
 * the constructor and stored in a static field, so every instance uses the radius set by the most
 * recently constructed one. roundCrop draws into a pooled or new ARGB bitmap through a bitmap
 * shader, clipped at the bottom.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {

    /**
     * Shared by all instances; constructing any instance overwrites it.
     */
    public static float radius = 0f;

    public GlideRoundTransform() {
        this(8);
    }

    public GlideRoundTransform(int dp) {
        super();
        // Uses the system display density: at density 3.0 the default 8 dp gives 24 px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The crop runs first so the rounded shape is drawn at the exact output size.
        Bitmap bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return roundCrop(pool, bitmap);
    }

    public static Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        } else {
            // Reuses a pooled bitmap of matching size when one is available and allocates a new
            // one otherwise.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            // The clip stops radius pixels above the bottom edge, so with a 300 px tall image and
            // a 24 px radius, rows 276 to 299 stay transparent and the lower rounded corners are
            // not drawn.
            canvas.clipRect(0, 0, source.getWidth(), source.getHeight() - radius);
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }
    }

    public String getId() {
        // The id joins the class name with the radius rounded to whole pixels, e.g. 24 for a 24 px
        // radius.
        return this.getClass().getName() + Math.round(radius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
