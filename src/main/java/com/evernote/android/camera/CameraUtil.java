package com.evernote.android.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.os.Debug;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.bitmap.ui.GpuSizeView;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.DisplayUtil;
import com.evernote.android.camera.util.LocationHandler;
import com.evernote.android.camera.util.RangeSupportInteger;
import com.evernote.android.camera.util.SizeSupport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Static camera helpers. init must run first, because several methods read context.
 */
public final class CameraUtil {

    public static final long  KILL_BACKGROUND_HANDLER_DELAY     = 5000L;
    public static final int   JPEG_COMPRESSION                  = 60;
    public static final int   JPEG_QUALITY                      = 100;
    public static final int   PREVIEW_BUFFER_COUNT              = 2;
    public static final int   FOCUS_WEIGHT                      = 1000;
    public static final int   EXPOSURE_WEIGHT                   = 1000;
    public static final double SENSOR_ASPECT_RATIO_THRESHOLD    = 0.05;

    @SuppressLint("StaticFieldLeak") // we use the application context only
    public static Context     context;
    /**
     * Stays 0 until setSensorOrientation is called. getPreviewRotation and getJpegOrientation both
     * read it.
     */
    public static int         lastSensorOrientation; // sensor orientation of the last opened camera

    @SuppressWarnings("SuspiciousNameCombination")
    public static Rect createAreaRect(int x, int y, int minCoordinate, int widthHeightSmaller) {
        // Passing the same value for width and height makes the clamping bounds square.
        return createAreaRect(x, y, minCoordinate, widthHeightSmaller, widthHeightSmaller);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public static Rect createAreaRect(int x, int y, int minCoordinate, int width, int height) {
        int smallLength = Math.min(width, height);
        // The half-size of the area is a fifteenth of the span from minCoordinate to the shorter
        // side. For example, 1080x1920 with minCoordinate 0 gives 1080 / 15 = 72.
        int size = (smallLength - minCoordinate) / 15;
        return createAreaRect(x, y, minCoordinate, width, height, size);
    }

    /**
     * Builds a box of size on each side of (x, y), clamped to minCoordinate..width and
     * minCoordinate..height. Near an edge the box shrinks: with x = 10, size = 72 and min 0, left
     * is 0 and right is 82.
     */
    public static Rect createAreaRect(int x, int y, int minCoordinate, int width, int height, int size) {
        Rect rect = new Rect();
        rect.left = Math.max(x - size, minCoordinate);
        rect.top = Math.max(y - size, minCoordinate);
        rect.right = Math.min(x + size, width);
        rect.bottom = Math.min(y + size, height);
        return rect;
    }

    /**
     * Decode region of center
     *
     * @param data             source to decode
     * @param width            width of the source
     * @param height           height of the source
     * @param targetWidth      width of decode
     * @param targetHeight     height of decode
     */
    @CheckResult
    public static byte[] decodeRegionCenter(@NonNull byte[] data, int width, int height, int targetWidth, int targetHeight) throws IOException {
        BitmapRegionDecoder bitmapRegionDecoder = null;
        ByteArrayOutputStream outputStream = null;

        try {
            // The crop is centred and never larger than the source. A 4000x3000 source with a
            // 1000x1000 target gives left 1500, top 1000, right 2500, bottom 2000. For odd
            // differences, integer division rounds left and top down.
            int cropWidth = Math.min(width, targetWidth);
            int cropHeight = Math.min(height, targetHeight);
            Rect cropRect = new Rect();
            cropRect.left = (width - cropWidth) / 2;
            cropRect.top = (height - cropHeight) / 2;
            cropRect.right = cropRect.left + cropWidth;
            cropRect.bottom = cropRect.top + cropHeight;

            // With shareable set to true, the decoder may keep a reference to data instead of
            // copying it. Leave the array unchanged until decoding is done.
            bitmapRegionDecoder = BitmapRegionDecoder.newInstance(data, 0, data.length, true);
            Bitmap b = bitmapRegionDecoder.decodeRegion(cropRect, null);

            outputStream = new ByteArrayOutputStream();
            // The crop is re-encoded at JPEG_QUALITY, not JPEG_COMPRESSION.
            b.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);

            return outputStream.toByteArray();
        } finally {
            if (bitmapRegionDecoder != null) {
                bitmapRegionDecoder.recycle();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                    // nothing
                }
            }
        }
    }

    public static int getBufferSize(int width, int height, int format) {
        // getBitsPerPixel gives bits, and dividing by 8.0 turns them into bytes. NV21 uses 12 bits
        // per pixel, so 640x480 needs 640 * 480 * 1.5 = 460800 bytes.
        return (int) Math.ceil(width * height * (ImageFormat.getBitsPerPixel(format) / 8.0));
    }

    @NonNull
    public static BitmapSize getGpuSize() {
        return GpuSizeView.getGpuSize();
    }

    public static int getJpegOrientation() {
        // Any camera type other than BACK or FRONT throws.
        switch (CameraHolder.getInstance().getCameraType()) {
            case BACK:
                return getPreviewRotation();
            case FRONT:
                // For the front camera, the display rotation is added instead of subtracted. With
                // display 90 and sensor 270 this gives 360 % 360 = 0.
                return (DisplayUtil.getDisplayRotation(context) + lastSensorOrientation) % 360;
            default:
                throw new IllegalStateException("not implemented");
        }
    }

    /**
     * @return max by lower and then by upper value
     */
    @CheckResult
    @Nullable
    public static RangeSupportInteger getMaxPair(List<RangeSupportInteger> list) {
        // Returns null for a null or empty list.
        if (list == null || list.isEmpty()) {
            return null;
        }
        RangeSupportInteger max = list.get(0);
        for (int i = 1; i < list.size(); i++) {
            RangeSupportInteger tmp = list.get(i);
            // Compares the lower bound first and the upper bound only on a tie. Only a strictly
            // greater pair replaces max, so on an exact tie the earlier entry wins.
            // [(15,30),(30,30),(30,24)] yields (30,30).
            if ((max.getLower().intValue() < tmp.getLower().intValue())
                    || ((max.getLower().intValue() == tmp.getLower().intValue()) && (max.getUpper().intValue() < tmp.getUpper().intValue()))) {
                max = tmp;
            }
        }
        return max;
    }

    /**
     * Get the preview rotation for the current display rotation
     */
    public static int getPreviewRotation() {
        // Adding 360 keeps the result non-negative, because Java's % keeps the sign of the
        // dividend. Sensor 90 with display 270 gives (90 - 270 + 360) % 360 = 180.
        return (lastSensorOrientation - DisplayUtil.getDisplayRotation(context) + 360) % 360;
    }

    @NonNull
    @CheckResult
    public static String imageFormatToString(int format) {
        switch (format) {
            case ImageFormat.NV16:
                return "NV16";
            case ImageFormat.NV21:
                return "NV21";
            case ImageFormat.YUY2:
                return "YUY2";
            case ImageFormat.RAW_SENSOR:
                return "RAW_SENSOR";
            case ImageFormat.YV12:
                return "YV12";
            case ImageFormat.DEPTH16:
                return "DEPTH16";
            case ImageFormat.PRIVATE:
                return "PRIVATE";
            case ImageFormat.YUV_420_888:
                return "YUV_420_888";
            case ImageFormat.JPEG:
                return "JPEG";
            case ImageFormat.DEPTH_POINT_CLOUD:
                return "DEPTH_POINT_CLOUD";
            case PixelFormat.TRANSLUCENT:
                return "TRANSLUCENT";
            case PixelFormat.TRANSPARENT:
                return "TRANSPARENT";
            case PixelFormat.OPAQUE:
                return "OPAQUE";
            case PixelFormat.UNKNOWN:
                return "UNKNOWN";
            case PixelFormat.RGBA_8888:
                return "RGBA_8888";
            case PixelFormat.RGBX_8888:
                return "RGBX_8888";
            case PixelFormat.RGB_888:
                return "RGB_888";
            case ImageFormat.RGB_565:
                return "RGB_565";
            case ImageFormat.RAW10:
                return "RAW10";
            case ImageFormat.RAW12:
                return "RAW12";
            case ImageFormat.YUV_422_888:
                return "YUV_422_888";
            case ImageFormat.YUV_444_888:
                return "YUV_444_888";
            case ImageFormat.FLEX_RGB_888:
                return "FLEX_RGB_888";
            case ImageFormat.FLEX_RGBA_8888:
                return "FLEX_RGBA_8888";
        }

        // Formats not listed above come back as their decimal value.
        return String.valueOf(format);
    }

    @NonNull
    @CheckResult
    public static String[] imageFormatsToString(int... imageFormats) {
        // One entry per format, in input order. Empty input gives an empty array.
        String[] readable = new String[imageFormats.length];
        for (int i = 0; i < imageFormats.length; i++) {
            readable[i] = imageFormatToString(imageFormats[i]);
        }
        return readable;
    }

    public static void init(Context context) {
        // set only application context, or we leak the activity
        CameraUtil.context = context.getApplicationContext();
        // context is assigned before these calls because they receive the application context held
        // in it.
        GpuSizeView.restoreGpuSize(CameraUtil.context);
        LocationHandler.create(CameraUtil.context);
        DisplayUtil.init(context);
        // Dividing by 1024 twice converts bytes to whole megabytes, dropping any remainder.
        long maxMem = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        long nativeHeap = Debug.getNativeHeapSize() / 1024 / 1024;
        Logger.d("Heap size %d MB, native heap size %d MB", maxMem, nativeHeap);
    }

    /**
     * @return true if ringer not set to silent and ring volume is above zero
     */
    public static boolean isNeedPlayMediaActionSound() {
        // This reads CameraHolder.applicationContext, not CameraUtil.context, so that field must
        // already be set.
        AudioManager audioManager = (AudioManager) CameraHolder.applicationContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        // Vibrate mode is not silent, so the sound still plays there if the ring volume is above
        // zero.
        return (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) && (currentVolume > 0);
    }

    /**
     * @return is the current screen tablet size?
     */
    @CheckResult
    public static boolean isTablet() {
        // A portrait display at rotation 90 or 270, or a landscape display at 0 or 180, means the
        // natural orientation is landscape. That case is what counts as a tablet here.
        int rotation = DisplayUtil.getDisplayRotation(context);
        boolean isPortrait = DisplayUtil.isDisplayPortrait(context);

        if (isPortrait) { // look for difference of 90 degree (portrait and reverse-landscape)
            return (rotation == 90) || (rotation == 270);
        } else { // look for same rotation or difference of 180 degree
            return (rotation == 0) || (rotation == 180);
        }
    }

    /**
     * Plays the shutter click sound if the ringer allows it.
     */
    public static void playMediaActionSound(@NonNull MediaActionSound mediaActionSound) {
        if (CameraUtil.isNeedPlayMediaActionSound()) {
            mediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
        }
    }

    /**
     * Scale the preview view so it fills the view
     *
     * @param view             to scale
     * @param previewSizeShortSide short side of the preview size
     * @see #scalePreviewEvenly(int, int, SizeSupport, Matrix)
     */
    public static Matrix scalePreviewEvenly(@NonNull AutoFitTextureView view, @NonNull SizeSupport previewSizeShortSide) {
        return scalePreviewEvenly(view, previewSizeShortSide, new Matrix());
    }

    /**
     * Scale the preview view so it fills the view
     *
     * @param view             to scale
     * @param previewSizeShortSide short side of the preview size
     * @see #scalePreviewEvenly(int, int, SizeSupport, Matrix)
     */
    public static Matrix scalePreviewEvenly(@NonNull AutoFitTextureView view, @NonNull SizeSupport previewSizeShortSide, @NonNull Matrix matrixToTransform) {
        return scalePreviewEvenly(view.getWidth(), view.getHeight(), previewSizeShortSide, matrixToTransform);
    }

    /**
     * Scale the preview view so it fills the view
     * @param viewWidth width of view to scale
     * @param viewHeight height of view to scale
     * @param previewSizeShortSide short side of the preview size
     * @param matrixToTransform Matrix that should transformed
     * @param reverseScale Reverse the scale when calculated
     * @see #scalePreviewEvenly(int, int, SizeSupport, Matrix)
     */
    @NonNull
    public static Matrix scalePreviewEvenly(int viewWidth, int viewHeight,
                                            @NonNull SizeSupport previewSizeShortSide,
                                            @NonNull Matrix matrixToTransform,
                                            boolean reverseScale) {
        int previewWidth = previewSizeShortSide.getWidth();
        int previewHeight = previewSizeShortSide.getHeight();

        // A zero viewHeight makes the ratio infinite or NaN.
        double viewRatio = (double) viewWidth / viewHeight;
        double previewRatio;
        if (DisplayUtil.isDisplayPortrait()) {
            // In portrait the preview ratio is inverted so that both ratios are compared in the
            // view's orientation.
            previewRatio = previewSizeShortSide.getHeight() / (double) previewSizeShortSide.getWidth();
        } else {
            previewRatio = previewSizeShortSide.getWidth() / (double) previewSizeShortSide.getHeight();
        }

        float scaleX;
        float scaleY;

        // Only one axis is stretched, so the preview fills the view and the overflow is cropped. A
        // 1080x1800 view (0.6) with a 0.5625 preview gives scaleY = 0.6 / 0.5625 ≈ 1.067.
        if (viewRatio < previewRatio) {
            scaleY = 1;
            scaleX = (float) (previewRatio / viewRatio);
        } else {
            scaleX = 1;
            scaleY = (float) (viewRatio / previewRatio);
        }

        // Inverting both factors undoes the scale that a non-reversed call would apply.
        if (reverseScale) {
            scaleX = 1 / scaleX;
            scaleY = 1 / scaleY;
        }

        // postScale composes onto whatever the matrix already holds. The pivot uses integer
        // division, so for odd sizes it sits half a pixel off centre.
        matrixToTransform.postScale(scaleX, scaleY, viewWidth / 2, viewHeight / 2);
        return matrixToTransform;
    }

    /**
     * Scale the preview view so it fills the view
     *
     * @param viewWidth width of view to scale
     * @param viewHeight height of view to scale
     * @param previewSizeShortSide short side of the preview size
     * @see #scalePreviewEvenly(int, int, SizeSupport, Matrix, boolean)
     */
    public static Matrix scalePreviewEvenly(int viewWidth, int viewHeight, @NonNull SizeSupport previewSizeShortSide, @NonNull Matrix matrixToTransform) {
        return scalePreviewEvenly(viewWidth, viewHeight, previewSizeShortSide, matrixToTransform, false);
    }

    public static Matrix scalePreviewEvenlyReverse(int viewWidth, int viewHeight, @NonNull SizeSupport previewSizeShortSide, @NonNull Matrix matrixToTransform) {
        return scalePreviewEvenly(viewWidth, viewHeight, previewSizeShortSide, matrixToTransform, true);
    }

    /**
     * Stretches the preview size to fill the surface.
     *
     * @param cachedTextureView The view where the preview is shown
     * @param previewSize       The exact preview size to scale to
     */
    public static void scalePreviewToExactPreviewSize(@NonNull AutoFitTextureView cachedTextureView, @NonNull SizeSupport previewSize, @NonNull Matrix cachedTextureViewTransform) {
        int width = cachedTextureView.getWidth();
        int height = cachedTextureView.getHeight();
        int previewWidth = previewSize.getWidth();
        int previewHeight = previewSize.getHeight();

        float centerX = width / 2f;
        float centerY = height / 2f;

        // Each axis of the view is mapped to the preview side of the same rank. A 1080x1920 view
        // with a 1920x1080 preview gives scales of 1 and 1.
        boolean screenAndPreviewAreHorizontal = width > height;
        int biggerA = Math.max(width, height);
        int smallerA = Math.min(width, height);
        int biggerB = Math.max(previewWidth, previewHeight);
        int smallerB = Math.min(previewWidth, previewHeight);

        float scaleLargerSide = biggerB / (float) biggerA;
        float scaleSmallerSide = smallerB / (float) smallerA;

        if (screenAndPreviewAreHorizontal) {
            // The existing transform is not reset, so calling this repeatedly on one matrix
            // compounds the scale.
            cachedTextureViewTransform.postScale(scaleLargerSide, scaleSmallerSide, centerX, centerY);
        } else {
            cachedTextureViewTransform.postScale(scaleSmallerSide, scaleLargerSide, centerX, centerY);
        }
    }

    /**
     * Call this when a camera opens, before the rotation helpers are used.
     */
    public static void setSensorOrientation(int lastSensorOrientation) {
        CameraUtil.lastSensorOrientation = lastSensorOrientation;
    }
}
