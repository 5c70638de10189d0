/*
 * Decodes a content URI into one bitmap whose longer side is at most 2048 and which is turned
 * upright by its EXIF orientation, without decoding the whole source at full size. After reading
 * the dimensions with getBounds, a region decoder pulls horizontal bands of about one megabyte.
 * Each band is scaled, rotated and drawn onto a canvas over a preallocated output bitmap, then
 * recycled. The decoder and the EXIF adjuster's stream are released in finally blocks whether or
 * not drawing succeeds.
 */
package com.evernote.skitchkit.photos;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.evernote.skitchkit.utils.BitmapUtil;

import java.io.IOException;
import java.io.InputStream;

@TargetApi(10)
public class OverGingerbreadBitmapImporter extends AbstractBitmapImporter {
    public static final int ONE_MEGABYTE = 1024 * 1024;
    public static final int BITS_PER_BYTE = 8;
    public static final int ARGB8888BITS_PER_PIXEL = 32;

    public OverGingerbreadBitmapImporter(Context context) {
        super(context);
    }

    /**
     * Reads the bitmap in horizontal bands, scaling it so neither side exceeds
     * MAX_OPEN_GL_ONE_SIDE_SIZE, applies the exif orientation, and renders each band onto a
     * canvas backed by the resulting bitmap.
     *
     * @param opts  Bitmap options
     * @param imageUri Image uri
     * @return Bitmap
     */
    @Override
    public Bitmap getOpenGLLimitedBitmapWithOptions(final BitmapFactory.Options opts, final Uri imageUri) throws IOException {
        getBounds(opts, imageUri);

        // getBounds left inJustDecodeBounds set, so it is cleared here or decodeRegion would
        // return no pixels; inScaled is cleared so screen density does not resize bands.
        opts.inScaled = false;
        opts.inJustDecodeBounds = false;

        int oglSize = MAX_OPEN_GL_ONE_SIDE_SIZE;

        int srcW = opts.outWidth;
        int srcH = opts.outHeight;

        int maxSize = srcW > srcH ? srcW : srcH;
        // Example: a 4000x3000 source gives scale 2048/4000 = 0.512; sources within 2048 on both
        // sides keep scale 1 and are never enlarged.
        float scale = oglSize / (float) maxSize;
        if (scale > 1.0f) {
            scale = 1.0f;
        }

        final InputStream regionStream = mContentResolver.openInputStream(imageUri);
        final BitmapRegionDecoder decoder;
        try {
            decoder = BitmapRegionDecoder.newInstance(regionStream, false);
        } finally {
            if (regionStream != null) {
                // The stream is closed as soon as the decoder is built; later reads go through the
                // decoder only.
                regionStream.close();
            }
        }

        int bpp = 4;
        if (opts.inPreferredConfig == Bitmap.Config.ARGB_8888) {
            bpp = 4;
        } else if (opts.inPreferredConfig == Bitmap.Config.RGB_565) {
            // RGB_565 is 16 bits, so 2 bytes per pixel; any other config recycles the decoder and
            // throws.
            bpp = ImageFormat.getBitsPerPixel(ImageFormat.RGB_565) / BITS_PER_BYTE;
        } else {
            decoder.recycle();
            throw new IllegalArgumentException("Can't calculate size for format");
        }
        // Number of source rows that fit in one megabyte.
        int bytesForThisRegion = ONE_MEGABYTE / (bpp * opts.outWidth);

        ExifBitmapAdjuster exifBitmapAdjuster = null;
        try {
            // Handle exif orientation based off a 90 degree rotation.
            exifBitmapAdjuster = ExifBitmapAdjuster.createExifBitmapAdjusterFromUri(mContentResolver, imageUri);
            int oglHeight;
            int oglWidth;
            // A 90 or 270 degree orientation swaps the output sides: the 4000x3000 example becomes
            // 1536 wide and 2048 tall, with the +0.5 rounding to nearest.
            if (exifBitmapAdjuster.getRotation() == ExifInterface.ORIENTATION_ROTATE_90
                    || exifBitmapAdjuster.getRotation() == ExifInterface.ORIENTATION_ROTATE_270) {
                oglHeight = (int) ((scale * opts.outWidth) + 0.5f);
                oglWidth = (int) ((scale * opts.outHeight) + 0.5f);
            } else {
                oglHeight = (int) ((scale * opts.outHeight) + 0.5f);
                oglWidth = (int) ((scale * opts.outWidth) + 0.5f);
            }

            // Render the bitmap onto a canvas.
            int oglH = oglHeight;
            int oglW = oglWidth;

            final int rotation = exifBitmapAdjuster.getRotationInDegrees();
            final int exif = exifBitmapAdjuster.getRotation();
            // Rotating about the origin moves the image into negative coordinates, so these shifts
            // bring it back: 90 degrees needs x moved by the width, 180 needs both, 270 needs y
            // moved by the height.
            final int rotateTranslateX = (exif == ExifInterface.ORIENTATION_ROTATE_90 || exif == ExifInterface.ORIENTATION_ROTATE_180) ? oglW : 0;
            final int rotateTranslateY = (exif == ExifInterface.ORIENTATION_ROTATE_180 || exif == ExifInterface.ORIENTATION_ROTATE_270) ? oglH : 0;

            // Output pixels covered per band, used to advance floatY; a 4000-wide ARGB source has
            // 65-row bands, which at 0.512 gives 33.28.
            final Float bandHeightInPixels = bytesForThisRegion * scale;
            final Paint fastPaint = new Paint();
            final Rect tempRect = new Rect();
            final Matrix matrix = new Matrix();
            final Bitmap bitmap = BitmapUtil.loadBitmap("OverGingerbreadBitmapImporter", oglW, oglH, opts.inPreferredConfig);
            final Canvas canvas = new Canvas(bitmap);
            float floatY = 0;
            // Band ends step by the band height and run one band past srcH so the last partial
            // band is included; yEnd clips it, so with 3000 rows and 65-row bands the final band
            // covers rows 2990 to 3000.
            for (int i = bytesForThisRegion; i < srcH + bytesForThisRegion; i += bytesForThisRegion) {
                final Bitmap b;

                int yEnd = i;
                if (i > srcH) {
                    yEnd = srcH;
                }

                // Rendering one band at a time and recycling
                tempRect.set(0, i - bytesForThisRegion, srcW, yEnd);
                b = decoder.decodeRegion(tempRect, opts);
                // A band that fails to decode is skipped, but floatY still advances so later bands
                // keep their positions.
                if (b != null) {
                    // Scale, offset by the band position, then rotate and shift back into view
                    matrix.reset();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(0, floatY);
                    matrix.postRotate(rotation);
                    matrix.postTranslate(rotateTranslateX, rotateTranslateY);
                    canvas.drawBitmap(b, matrix, fastPaint);
                    b.recycle();
                }
                floatY += bandHeightInPixels;
            }

            return bitmap;
        } finally {
            decoder.recycle();
            if (exifBitmapAdjuster != null && exifBitmapAdjuster.getInputStream() != null) {
                try {
                    exifBitmapAdjuster.getInputStream().close();
                } catch (IOException ex) {

                }
            }
        }
    }
}
