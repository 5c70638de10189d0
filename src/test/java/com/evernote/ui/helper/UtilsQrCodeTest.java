/*
 * Draws QR codes through the shared helper, then samples the output bitmap's size and a few pixels
 * near its corner. It also checks that empty content returns null instead of a bitmap.
 */
package com.evernote.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Utils.createQRCodeBitmap draws the code in the given colours; empty content gives no bitmap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsQrCodeTest {

    @Test
    public void drawsCodeWithoutMarginInGivenColours() {
        // 21 bytes need a 25-module code, drawn here at 4 pixels per module.
        Bitmap bitmap = Utils.createQRCodeBitmap("https://example.com/a", 100, 100, null, null, "0",
                Color.BLUE, Color.YELLOW);
        // The requested width of 100 is met exactly by the module grid, so no extra padding
        // appears.
        assertEquals(100, bitmap.getWidth());
        // With no quiet zone the finder pattern starts in the corner: a dark edge, then a light ring.
        assertEquals(Color.BLUE, bitmap.getPixel(0, 0));
        // Pixel (6, 6) lies in module 1, which covers pixels 4 to 7. That is the light ring just
        // inside the finder pattern's dark edge.
        assertEquals(Color.YELLOW, bitmap.getPixel(6, 6));
    }

    @Test
    public void emptyContentGivesNoBitmap() {
        // Empty content returns null rather than throwing, so callers have to check for null.
        assertNull(Utils.createQRCodeBitmap("", 120, 120, null, null, "0", Color.BLACK, Color.WHITE));
    }
}
