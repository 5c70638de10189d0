package com.evernote.android.camera.format;

import android.content.Context;

import com.evernote.android.arch.log.compat.Logger;

/**
 * JPEG conversion always uses SimpleYuvConverterStrategy. RGBA conversion uses RenderScript when
 * it could be created and switches to the simple strategy after repeated failures.
 */
public class YuvConverter {

    public interface Strategy {
        byte[] convertYuvToJpeg(byte[] yuv, int width, int height, int previewFormat);
        int[] convertYuvToRgba(byte[] yuv, int width, int height, int previewFormat);
        byte[] convertYuvToRgbaByte(byte[] yuv, int width, int height, int previewFormat);
    }

    private boolean mRenderScriptSupported;
    private int mRenderScriptErrorCount;

    private Strategy mStrategyJpeg = new SimpleYuvConverterStrategy();
    private Strategy mStrategyRgba;

    /**
     * Any Throwable from setting up RenderScript, including class loading errors, leaves the
     * converter on the CPU strategy instead of failing the constructor.
     */
    public YuvConverter(Context context) {
        try {
            mStrategyRgba = new RenderScriptYuvConverterStrategy17(context);
            Logger.d("Using RenderScript v17");
            mRenderScriptSupported = true;
        } catch (NoClassDefFoundError e) {
            // RenderScript classes not available, shouldn't happen
            Logger.e(e, "Can't load RenderScript classes, build script not properly setup");
            applyRenderScriptFallback();
        } catch (Throwable t) {
            // RenderScript classes available, but something didn't work out
            Logger.e(t, "Can't use RenderScript for an unknown reason");
            applyRenderScriptFallback();
        }

    }

    private void applyRenderScriptFallback() {
        mStrategyRgba = new SimpleYuvConverterStrategy();
        mRenderScriptSupported = false;
    }

    /**
     * Errors are counted only while RenderScript is active. The fourth failure switches
     * strategies, and the log then reports 3 (count - 1). Nothing here switches back afterwards.
     */
    private void maybeApplyRenderScriptFallback() {
        if (mRenderScriptSupported) {
            ++mRenderScriptErrorCount;
            if (mRenderScriptErrorCount > 3) {
                Logger.w("Apply RenderScript fallback after %d errors", mRenderScriptErrorCount - 1);

                applyRenderScriptFallback();
            }
        }
    }

    /**
     * Converts the Yuv data to Jpeg.
     */
    public byte[] convertYuvToJpeg(byte[] yuv, int width, int height, int previewFormat) {
        return mStrategyJpeg.convertYuvToJpeg(yuv, width, height, previewFormat);
    }

    /**
     * Converts the Yuv data to Rgba, returned as an int array.
     */
    public int[] convertYuvToRgba(byte[] yuv, int width, int height, int previewFormat) {
        try {
            return mStrategyRgba.convertYuvToRgba(yuv, width, height, previewFormat);
        } catch (Exception e) {
            // The exception is rethrown after counting, so the caller still sees this frame fail;
            // only later frames use the fallback.
            Logger.e(e, "yuv length = %d, width = %d, height = %d, previewFormat = %d", yuv.length, width, height, previewFormat);

            maybeApplyRenderScriptFallback();

            throw e;
        }
    }

    /**
     * Converts the Yuv data to Rgba, returned as a byte array.
     */
    public byte[] convertYuvToRgbaByte(byte[] yuv, int width, int height, int previewFormat) {
        try {
            return mStrategyRgba.convertYuvToRgbaByte(yuv, width, height, previewFormat);
        } catch (Exception e) {
            Logger.e(e, "yuv length = %d, width = %d, height = %d, previewFormat = %d", yuv.length, width, height, previewFormat);

            maybeApplyRenderScriptFallback();

            throw e;
        }
    }

    /**
     * Returns whether the Rgba conversion currently uses RenderScript. After repeated errors it falls
     * back to {@link SimpleYuvConverterStrategy}.
     */
    public boolean isRenderScriptSupported() {
        return mRenderScriptSupported;
    }

    public byte[] mGrayscaleBuffer;

    /**
     * Slow conversion with the CPU. Converts the luminance of the Yuv data to grayscale RGBA.
     */
    public byte[] convertYuvToGrayscaleSlow(byte[] yuv, int width, int height) {
        return convertYuvToGrayscaleSlow(yuv, width, height, 1);
    }

    /**
     * Slow conversion with the CPU. Converts the luminance of the Yuv data to grayscale RGBA.
     *
     * @param downsampling Default is 1. Only every n-th pixel in each direction is used, so bigger
     *                     values mean a lower resolution.
     */
    public byte[] convertYuvToGrayscaleSlow(byte[] yuv, int width, int height, int downsampling) {
        // Four bytes per sampled pixel. For example, 640x480 with downsampling 2 needs 640*480*4/4
        // = 307200 bytes.
        int size = ((width + downsampling - 1) / downsampling) * ((height + downsampling - 1) / downsampling) * 4;
        if (mGrayscaleBuffer == null || mGrayscaleBuffer.length != size) {
            mGrayscaleBuffer = new byte[size];
        }

        byte[] rgba = mGrayscaleBuffer;
        int rgbaIndex = 0;
        // Reads only indexes below width*height, treating the start of yuv as one luminance byte
        // per pixel with stride width.
        for (int y = 0; y < height; y += downsampling) {
            for (int x = 0; x < width; x += downsampling) {

                // Index into the luminance plane
                int y2 = y * width + x;

                // R, G and B all take the same luminance byte, which makes the pixel gray.
                rgba[rgbaIndex * 4] = yuv[y2];
                rgba[rgbaIndex * 4 + 1] = yuv[y2];
                rgba[rgbaIndex * 4 + 2] = yuv[y2];

                // and byte 0xFF means opaque alpha
                rgba[rgbaIndex * 4 + 3] = (byte) 0xFF;
                rgbaIndex++;
            }
        }

        return rgba;
    }
}
