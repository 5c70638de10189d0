/*
 * Adds a grayscale path to the YUV converter. It reads only the Y plane and writes one opaque RGBA
 * pixel per luminance byte into arrays that are reused between calls. Those arrays are replaced
 * only when the pixel count changes.
 */
package com.evernote.android.multishotcamera.util;

import android.content.Context;

import com.evernote.android.camera.format.YuvConverter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * {@link YuvConverter} of the multi shot camera, which adds a faster grayscale conversion for the frames
 * analysed when RenderScript can't be used.
 */
public class MultiShotYuvConverter extends YuvConverter {

    /**
     * Pixels packed as RGBA ints, reused while the frame size stays the same.
     */
    private int[] mGrayscalePixels;
    /**
     * Returned to the caller; overwritten by the next call.
     */
    private byte[] mGrayscaleBytes;
    /**
     * Int view over the byte array above, so one put writes all bytes.
     */
    private IntBuffer mGrayscaleView;

    public MultiShotYuvConverter(Context context) {
        super(context);
    }

    /**
     * Converts the luminance plane of the Yuv data to grayscale RGBA bytes (R = G = B = luminance, opaque
     * alpha), writing four bytes per pixel at once. The returned buffer is reused by the next call.
     */
    public byte[] convertYuvToGrayscaleFast(byte[] yuv, int width, int height) {
        int pixelCount = width * height;
        // Reallocated only on a size change; an 8x4 frame and a 4x8 frame share arrays because
        // both have 32 pixels.
        if (mGrayscalePixels == null || mGrayscalePixels.length != pixelCount) {
            mGrayscalePixels = new int[pixelCount];
            mGrayscaleBytes = new byte[pixelCount * 4];
            // big endian, so the bytes of each int are R, G, B, A
            mGrayscaleView = ByteBuffer.wrap(mGrayscaleBytes).order(ByteOrder.BIG_ENDIAN).asIntBuffer();
        }
        int[] pixels = mGrayscalePixels;
        for (int i = 0; i < pixelCount; i++) {
            // Masking turns the signed Java byte into 0 to 255; without it, values above 127 would
            // spread set sign bits over the other channels.
            int luminance = yuv[i] & 0xFF;
            // Luminance 0x80 gives the int 0x808080FF, which the big-endian view writes as the
            // bytes 80 80 80 FF.
            pixels[i] = (luminance << 24) | (luminance << 16) | (luminance << 8) | 0xFF;
        }
        // Resets the view's position to 0 so that put starts at the first pixel again.
        mGrayscaleView.clear();
        mGrayscaleView.put(pixels);
        return mGrayscaleBytes;
    }
}
