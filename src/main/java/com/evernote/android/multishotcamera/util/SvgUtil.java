package com.evernote.android.multishotcamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.evernote.android.arch.log.compat.Logger;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

import java.lang.ref.WeakReference;

/**
 * This is a util class for loading vector images.
 */

public final class SvgUtil {

    /**
     * Bitmaps are held weakly, so the GC can reclaim them; pictures below are held strongly and
     * are parsed only once per resource id.
     */
    private static final SparseArray<WeakReference<Bitmap>> SVG_BITMAP_CACHE = new SparseArray<>();
    private static final SparseArray<Picture> SVG_PICTURE_CACHE = new SparseArray<>();

    private static final Handler HANDLER_UI = new Handler(Looper.getMainLooper());

    private SvgUtil() {
    }

    @NonNull
    private static Bitmap createBitmap(@NonNull Picture picture, int neededWidth, int neededHeight) {
        int width = picture.getWidth();
        int height = picture.getHeight();

        // Integer division plus one makes each side strictly larger than the requested size.
        // Example: a 100x50 picture needed at 250x80 gives max(2, 1) + 1 = 3, so the bitmap is
        // 300x150.
        int sizeFactor = Math.max(neededWidth / width, neededHeight / height) + 1;

        return Bitmap.createBitmap(width * sizeFactor, height * sizeFactor, Bitmap.Config.ARGB_8888);
    }

    @Nullable
    public static Bitmap getBitmap(@NonNull Context context, @RawRes int svgResId, int neededWidth, int neededHeight) {

        // Only 0 and -1 are rejected here; other negative ids reach the resource lookup.
        if (svgResId == 0 || svgResId == -1) {
            Logger.e("setSvgImage - svgResId is less than or equal to 0; aborting!");
            return null;
        }

        // One side may be 0 or negative as long as the other is positive; the scale factor is then
        // driven by the positive side.
        if (neededWidth == -1 || neededHeight == -1 || (neededWidth <= 0 && neededHeight <= 0)) {
            Logger.e("setSvgImage - illegal layout width and height; aborting!");
            return null;
        }

        try {
            WeakReference<Bitmap> bitmapWeakReference;
            synchronized (SVG_BITMAP_CACHE) {
                bitmapWeakReference = SVG_BITMAP_CACHE.get(svgResId);
            }

            Bitmap bitmap = bitmapWeakReference == null ? null : bitmapWeakReference.get();
            // A live cached bitmap is reused only if it is at least the requested size. Otherwise
            // a bigger one is rendered and replaces the cache entry.
            if (bitmap != null && !bitmap.isRecycled() && (bitmap.getWidth() >= neededWidth && bitmap.getHeight() >= neededHeight)) {
                return bitmap;
            }

            Picture picture;

            // Parsing happens under this lock, so concurrent callers never parse the same resource
            // twice. The bitmap cache above is guarded by its own lock.
            synchronized (SVG_PICTURE_CACHE) {
                picture = SVG_PICTURE_CACHE.get(svgResId);
                if (picture == null) {
                    final long startTime = System.currentTimeMillis();
                    Logger.d("setSvgImage start");
                    SVG svg = new SVGBuilder().readFromResource(context.getResources(), svgResId).build();
                    picture = svg.getPicture();

                    SVG_PICTURE_CACHE.put(svgResId, picture);

                    Logger.d("setSvgImage Time: %d", System.currentTimeMillis() - startTime);
                } else {
                    Logger.d("setSvgImage found in cache");
                }
            }

            bitmap = createBitmap(picture, neededWidth, neededHeight);
            Canvas canvas = new Canvas(bitmap);
            // The picture is stretched to fill the whole enlarged bitmap.
            canvas.drawPicture(picture, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));

            synchronized (SVG_BITMAP_CACHE) {
                SVG_BITMAP_CACHE.put(svgResId, new WeakReference<>(bitmap));
            }
            return bitmap;
        } catch (OutOfMemoryError e) {

            // Any failure, including running out of memory, ends in a null return.
            Logger.e(e, "setSvgImage - OutOfMemory exception thrown");

        } catch (Throwable e) {
            Logger.e(e, "Error parsing svg");
        }

        return null;
    }

    public static void setBitmap(@NonNull final ImageView imageView, @NonNull final Bitmap bitmap) {
        // Off the main thread, the call is re-posted to the main looper and returns at once, so
        // layout params and the bitmap are only touched on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            HANDLER_UI.post(new Runnable() {
                @Override
                public void run() {
                    setBitmap(imageView, bitmap);
                }
            });
            return;
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        // Only one side is adjusted, and height is checked first. The other side's current size
        // keeps the aspect ratio. Example: a 200 px wide view with a 300x150 bitmap gets height
        // 100.
        if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            float factor = (float) imageView.getWidth() / (float) bitmap.getWidth();
            layoutParams.height = (int) (factor * bitmap.getHeight());
            imageView.setLayoutParams(layoutParams);
        } else if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            float factor = (float) imageView.getHeight() / (float) bitmap.getHeight();
            layoutParams.width = (int) (factor * bitmap.getWidth());
            imageView.setLayoutParams(layoutParams);
        }

        imageView.setImageBitmap(bitmap);
    }

    /**
     * Convenience method to set an svg image into any view.
     *
     * @param imageView The imageView to which the image should be set.
     * @param svgResId  The rawResId of the svg.
     */
    public static void setSvgImage(@NonNull final ImageView imageView, @RawRes final int svgResId) {

        if (imageView.getWidth() != 0 && imageView.getHeight() != 0) {
            setSvgImage(imageView, svgResId, imageView.getWidth(), imageView.getHeight());

        } else {
            // Because onMeasure() hasn't yet run, the views width and height are 0.
            // Add an onGlobalLayoutListener to be notified when the layout is done, then
            // set the image with the measured size.

            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener waits until either side is positive, then removes itself before
                    // rendering, so it runs once.
                    if (imageView.getWidth() > 0 || imageView.getHeight() > 0) {
                        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setSvgImage(imageView, svgResId, imageView.getWidth(), imageView.getHeight());
                    }
                }
            });
        }
    }

    /**
     * Set the svg image rendered at least at the given size.
     *
     * @param imageView    The imageView to which the image should be set
     * @param svgResId     The rawResId of the svg
     * @param neededWidth  The desired output width
     * @param neededHeight The desired output height
     */
    public static void setSvgImage(@NonNull final ImageView imageView, @RawRes int svgResId, int neededWidth, int neededHeight) {

        Context context = imageView.getContext();
        if (context == null) {
            Logger.e("setSvgImage - context is null; aborting!");
            return;
        }

        // The old image is cleared only on the main thread, before the possibly slow render below.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            imageView.setImageBitmap(null);
        }

        // Rendering runs on the caller's thread; setBitmap moves the view update to the main
        // thread if needed.
        Bitmap bitmap = getBitmap(context, svgResId, neededWidth, neededHeight);
        if (bitmap != null) {
            setBitmap(imageView, bitmap);
        } else {
            Logger.e("setSvgImage - bitmap is null");
        }
    }
}
