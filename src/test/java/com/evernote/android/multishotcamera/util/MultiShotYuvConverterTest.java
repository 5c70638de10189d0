/*
 * Runs the YUV-to-grayscale converter under Robolectric, because its constructor takes an Android
 * Context, and checks the exact RGBA bytes it returns for a two-pixel frame.
 */
package com.evernote.android.multishotcamera.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiShotYuvConverterTest {

    /** Each luminance byte becomes an opaque gray RGBA pixel; the chroma bytes are not read. */
    @Test
    public void grayscaleFromLuminancePlane() {
        MultiShotYuvConverter converter = new MultiShotYuvConverter(RuntimeEnvironment.getApplication());
        // 2x1 frame: luminance 0x10, 0xF0, then chroma
        byte[] yuv = {0x10, (byte) 0xF0, 0x55, 0x66};
        // Width 2 and height 1 mean two luminance bytes are read. The output has four bytes per
        // pixel, eight in all, with alpha always 0xFF.
        byte[] rgba = converter.convertYuvToGrayscaleFast(yuv, 2, 1);
        assertArrayEquals(new byte[]{0x10, 0x10, 0x10, (byte) 0xFF, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0, (byte) 0xFF}, rgba);
    }
}
