package com.evernote.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.font.EvernoteFont;
import com.evernote.android.room.types.ShortcutType;
import com.obnevio.everconnection.R;

/**
 * Converts a string from the puck font into a Bitmap to be used in a shortcut
 */
@Deprecated
public class PuckBitmapConverter {

    public static final Logger LOGGER = Logger.getLogger(PuckBitmapConverter.class);

    public static LruCache<String, Bitmap> sMemoryCache = null;

    /**
     * 2 MiB in bytes, the same unit sizeOf reports.
     */
    public static final int MAX_CACHE_SIZE = 1024 * 1024 * 2;

    //-----------------------------------------------
    // Initialization
    //-----------------------------------------------

    public static boolean bitmapCacheIsEmpty() {
        // The cache is created lazily before its size is read.
        if (sMemoryCache == null) {
            initializeLruCache();
        }

        return sMemoryCache.size() == 0;
    }

    // Initializes the bitmap cache if it doesn't exist yet
    public static void initializeLruCache() {
        if (sMemoryCache != null) {
            return;
        }

        // A tenth of the maximum heap in bytes, capped at 2 MiB. For example, a 256 MiB heap gives
        // 25.6 MiB, so the cap of 2,097,152 bytes applies.
        final long memoryClass = Runtime.getRuntime().maxMemory();
        final int cacheSize = (int) Math.min(memoryClass / 10, MAX_CACHE_SIZE);
        sMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // The cache is budgeted by pixel bytes rather than entry count. Null bitmaps count
                // as zero.
                if (bitmap == null) {
                    return 0;
                }

                return bitmap.getByteCount();
            }
        };
    }

    //-----------------------------------------------
    // Public Returners
    //-----------------------------------------------

    /**
     * Returns the cached bitmap for a puck string at the default text size
     *
     * @param puckString
     * @param font
     * @param color
     */
    @Nullable
    public static Bitmap getIconBitmap(Context context, @Nullable String puckString, EvernoteFont font, int color) {
        // 22dp is the same default the shortcut-type overload uses.
        return getIconBitmap(context, puckString, font, 22, color);
    }

    /**
     * Returns the cached bitmap for a puck string, creating it if necessary
     *
     * @param puckString
     * @param font
     * @param textSizeDp
     * @param color
     */
    @Nullable
    public static Bitmap getIconBitmap(Context context, @Nullable String puckString, EvernoteFont font,
                                       float textSizeDp, int color) {

        if (puckString == null) {
            LOGGER.error("getIconBitmap - puckString is null; returning null");
            return null;
        }

        if (context == null) {
            LOGGER.error("getIconBitmap - context is null; returning null");
            return null;
        }

        // if our bitmap cache hasn't been initialized, do that
        if (sMemoryCache == null) {
            initializeLruCache();
        }

        // The key used by the cache to distinguish bitmaps in the cache
        String sMemoryCacheKey = puckString + font + Integer.toString(color) + textSizeDp;

        // A cache hit returns the same Bitmap instance to every caller, so callers must not
        // recycle or modify it.
        Bitmap bitmap = sMemoryCache.get(sMemoryCacheKey);

        if (bitmap == null) {
            bitmap = createBitmapFromPuckFont(context, puckString, font, textSizeDp, color);
            if (bitmap != null) {
                sMemoryCache.put(sMemoryCacheKey, bitmap);
            }
        }

        return bitmap;
    }

    /**
     * Returns the bitmap for the puck icon of a shortcut type
     *
     * @param context
     * @param shortcutType
     * @param color
     */
    @Nullable
    public static Bitmap getIconBitmap(@Nullable Context context, @Nullable ShortcutType shortcutType, int color) {
        if (shortcutType == null) {
            LOGGER.error("getIconBitmap - type is null; returning null");
            return null;
        }

        if (context == null) {
            LOGGER.error("getIconBitmap - context is null; returning null");
            return null;
        }

        // Notes use the light puck font, and every other type uses the regular one.
        boolean isNote = false;
        String puckString = null;

        // Types not listed leave puckString null, so the call below logs and returns null.
        switch (shortcutType) {
            case NOTEBOOK:
                puckString = context.getString(R.string.puck_widget_shortcut_notebook);
                break;
            case STACK:
                puckString = context.getString(R.string.puck_widget_shortcut_stack);
                break;
            case TAG:
                puckString = context.getString(R.string.puck_widget_shortcut_tag);
                break;
            case NOTE:
                puckString = context.getString(R.string.puck_widget_shortcut_note);
                isNote = true;
                break;
            case TRASH:
                puckString = context.getString(R.string.puck_widget_shortcut_trash);
                break;
            case SAVED_SEARCH:
                puckString = context.getString(R.string.puck_widget_shortcut_saved_search);
                break;
        }

        return getIconBitmap(context, puckString, isNote ? EvernoteFont.PUCK_LIGHT : EvernoteFont.PUCK, 22, color);
    }

    /**
     * Creates a bitmap
     *
     * @param context
     * @param puckString
     * @param font
     * @param textSizeDp
     * @param color
     */
    @Nullable
    public static Bitmap createBitmapFromPuckFont(Context context, String puckString, EvernoteFont font,
                                                  float textSizeDp, int color) {
        // create a textview with the assigned font
        TextView textView = new TextView(context);
        textView.setText(puckString);
        textView.setTypeface(font.getTypeface(context));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);

        // The view is laid out as a square one text size wide. For example, 22dp at density 2.0
        // gives a 44px square.
        int textSizePx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                textSizeDp, context.getResources().getDisplayMetrics()));

        // we draw to an unseen textview to get it laid out for drawing
        textView.layout(0, 0, textSizePx, textSizePx);

        // The color only has to be set before getDrawingCache, which renders the view at that
        // point.
        textView.setTextColor(color);

        // The view is never attached to a window. The drawing cache is what renders it into a
        // bitmap, and that bitmap can be null.
        textView.setDrawingCacheEnabled(true);

        return textView.getDrawingCache();
    }
}
