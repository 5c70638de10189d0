package com.evernote.ui.helper.bitmapcache;

import android.graphics.Bitmap;

/**
 * Pairs a cached bitmap with a count of current borrowers.
 */
public class BitmapHolder {

    // mark how many current users of the bitmap
    public int inUseCounter = 0;

    /**
     * May be null. BitmapCache then sizes the entry as 0.
     */
    public Bitmap bitmap;
}
