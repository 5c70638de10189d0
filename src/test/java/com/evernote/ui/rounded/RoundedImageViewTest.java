/*
 * Renders a 40 by 40 oval RoundedImageView with a red border into an ARGB bitmap and samples
 * pixels at the top edge, the centre and a corner. Robolectric's native graphics mode is what
 * makes real pixels land in the bitmap. render is the shared helper, and each test only changes
 * the border width.
 */
package com.evernote.ui.rounded;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The border is stroked along the oval, inside the bounds, and only when it has a width. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedImageViewTest {

    private static Bitmap render(float borderWidth) {
        RoundedImageView view = new RoundedImageView(RuntimeEnvironment.getApplication());
        view.setOval(true);
        view.setBorderColor(Color.RED);
        view.setBorderWidth(borderWidth);
        // measure and layout must both run before draw, or the view has no size and draws nothing;
        // EXACTLY pins both sides at 40 whatever the view would ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void borderIsDrawnAlongTheOvalEdge() {
        Bitmap bitmap = render(4f);

        // With radius 20, (20, 2) lies inside the 4-pixel border at the top of the circle. (20,
        // 20) is the centre, and no image is set there. (1, 1) is in the corner, outside the oval.
        assertEquals(Color.RED, bitmap.getPixel(20, 2));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(20, 20));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 1));
    }

    @Test
    public void zeroWidthDrawsNoBorder() {
        assertEquals(Color.TRANSPARENT, render(0f).getPixel(20, 2));
    }
}
