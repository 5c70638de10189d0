/*
 * Converts YUV camera frames on the CPU through the platform YuvImage and Bitmap classes. JPEG
 * output comes straight from YuvImage, while int RGBA output is made by encoding that JPEG and
 * decoding it into a Bitmap, so its pixels are those of the decoded JPEG. The byte RGBA output
 * reorders those int pixels. Both RGBA outputs are kept in fields and reused, so each call hands
 * back the same array, overwritten by the next call of the same size.
 */
package com.evernote.android.camera.format;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.CameraUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A conversion strategy based on {@link YuvImage} and {@link Bitmap}, without RenderScript.
 */
public class SimpleYuvConverterStrategy implements YuvConverter.Strategy {

    // these are so that we can reuse them to prevent excessive amounts of allocation
    public byte[] mRgbaDataByte;
    /**
     * Replaced only when the pixel count width * height changes, so the caller must copy the
     * contents before the next call if it needs to keep them.
     */
    public int[] mRgbaDataInt;

    @Override
    public byte[] convertYuvToJpeg(byte[] yuv, int width, int height, int previewFormat) {
        // YuvImage only supports NV21 and YUY2
        if (previewFormat != ImageFormat.NV21 && previewFormat != ImageFormat.YUY2) {
            // Any other format is logged and then read as NV21; the bytes are not rearranged, only
            // interpreted differently.
            Logger.w("convertYuvToJpeg in unsupported format %s, fallback to NV21",
                    CameraUtil.imageFormatToString(previewFormat));
            previewFormat = ImageFormat.NV21;
        }

        // Null strides let YuvImage work out the row strides from the format and width.
        YuvImage image = new YuvImage(yuv, previewFormat, width, height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The rectangle covers the whole frame and quality 100 is the highest JPEG setting.
            image.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
            return baos.toByteArray();
        } finally {
            try {
                baos.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public int[] convertYuvToRgba(byte[] yuv, int width, int height, int previewFormat) {
        byte[] imageBytes = convertYuvToJpeg(yuv, width, height, previewFormat);
        // Decodes the freshly encoded JPEG, whose size equals width by height, so getPixels below
        // can read the full frame.
        Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

        if (mRgbaDataInt == null || mRgbaDataInt.length != width * height) {
            mRgbaDataInt = new int[width * height];
        }

        // Offset 0 and stride width pack rows back to back, so pixel (x, y) lands at index y *
        // width + x.
        bmp.getPixels(mRgbaDataInt, 0, width, 0, 0, width, height);
        return mRgbaDataInt;
    }

    @Override
    public byte[] convertYuvToRgbaByte(byte[] yuv, int width, int height, int previewFormat) {
        int[] pixels = convertYuvToRgba(yuv, width, height, previewFormat);
        // Four bytes per pixel, so a 640x480 frame needs 1,228,800 bytes.
        if (mRgbaDataByte == null || mRgbaDataByte.length != width * height * 4) {
            mRgbaDataByte = new byte[width * height * 4];
        }

        // getPixels gives ARGB ints, and bytes are written in RGBA order. For example, 0xFF102030
        // becomes 10 20 30 FF.
        for (int i = 0; i < pixels.length; ++i) {
            mRgbaDataByte[i * 4]     = int2(pixels[i]);
            mRgbaDataByte[i * 4 + 1] = int1(pixels[i]);
            mRgbaDataByte[i * 4 + 2] = int0(pixels[i]);
            mRgbaDataByte[i * 4 + 3] = int3(pixels[i]);
        }

        return mRgbaDataByte;
    }

    /**
     * The cast keeps only the lowest 8 bits, bits 0 to 7.
     */
    public static byte int0(final int value) {
        return (byte) (value);
    }

    /**
     * Shifts bits 8 to 15 down before the cast keeps them.
     */
    public static byte int1(final int value) {
        return (byte) (value >> 8);
    }

    /**
     * Shifts bits 16 to 23 down before the cast keeps them.
     */
    public static byte int2(final int value) {
        return (byte) (value >> 16);
    }

    /**
     * The arithmetic shift copies the sign bit into the high bits, but the cast keeps only the low
     * 8 bits, so int3(0x80000000) is (byte) 0x80, that is -128.
     */
    public static byte int3(final int value) {
        return (byte) (value >> 24);
    }
}
