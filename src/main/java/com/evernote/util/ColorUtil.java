package com.evernote.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Various color-related helper methods
 */
public class ColorUtil {

    public static final Logger LOGGER = Logger.getLogger(ColorUtil.class);

    public static void applyColorFilter(ImageView imageView, int color) {
        if (imageView != null && imageView.getDrawable() != null) {
            applyColorFilter(imageView.getDrawable(), color);
        }
    }

    public static void applyColorFilter(@Nullable Drawable drawable, int color) {
        applyColorFilter(drawable, color, false);
    }

    public static void applyColorFilter(@Nullable Drawable drawable, int color, boolean mutate) {
        if (drawable == null) {
            return;
        }

        drawable.clearColorFilter();

        // Color 0 is fully transparent. SRC_IN with a clear source would blank the drawable, while
        // SRC_ATOP leaves it as drawn.
        PorterDuff.Mode mode = color == 0 ? PorterDuff.Mode.SRC_ATOP : PorterDuff.Mode.SRC_IN;

        // mutate() gives this drawable its own state, so the filter doesn't spread to other
        // drawables sharing the same constant state.
        if (mutate) {
            drawable.mutate().setColorFilter(color, mode);
        } else {
            drawable.setColorFilter(color, mode);
        }
    }

    /**
     * Convert color with alpha to the completely opaque color as it would appear when drawn with alpha
     * over a white background.
     *
     * @param color Color
     * @return Alpha adjusted color
     */
    public static int getAlphaAdjustedColor(int color) {
        int alpha = Color.alpha(color);
        if (alpha == 255) {
            return color;
        } else {
            int red   = Color.red(color);
            int green = Color.green(color);
            int blue  = Color.blue(color);
            // Each channel is blended toward white. Example: alpha 128 gives 0.502, and red 0
            // becomes round(255 - 255 * 0.502) = 127.
            float adjAlpha = alpha / 255f;
            return Color.rgb(
                Math.round(255 + (red - 255) * adjAlpha),
                Math.round(255 + (green - 255) * adjAlpha),
                Math.round(255 + (blue - 255) * adjAlpha)
            );
        }
    }

    /**
     * Get a color which is intermediate between two colors at a given fraction
     *
     * @param colorStart  Color which the transition starts with
     * @param colorEnd    Color which the transition ends with
     * @param fraction    Amount of transition which the result should represent
     * @return            Intermediate color
     */
    public static int getIntermediateColor(int colorStart, int colorEnd, float fraction) {
        int result = 0;
        // Walks the four bytes alpha, red, green, blue from bit 24 down. Each channel is truncated
        // rather than rounded: start 0, end 255 and fraction 0.5 give 127.
        for (int bitOffset = 24; bitOffset >= 0; bitOffset -= 8) {
            int start = (colorStart >> bitOffset) & 0xFF;
            int end = (colorEnd >> bitOffset) & 0xFF;
            result += ((int) ((end - start) * fraction) + start) << bitOffset;
        }
        return result;
    }

}
