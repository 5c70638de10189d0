package com.evernote.android.bitmap.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A keeper of reusable {@link Bitmap}s. You can add available bitmaps from a
 * bitmap holder and get candidates for a new bitmap from this holder.
 */
public class ReusableBitmaps {

    /**
     * These objects may be recycled when they get called {@link
     * #addReusableBitmap(android.graphics.Bitmap)}. Since the bitmaps may get
     * invalid at any time, a {@link SoftReference} is used to
     * ensure a valid bitmap is returned or {@code null} if no value is
     * available.
     */
    public final Set<SoftReference<Bitmap>> mReusableBitmaps;


    public ReusableBitmaps() {
        // Synchronized set, but iterating it still needs the set's own lock;
        // getBitmapFromReusableSet takes that lock.
        mReusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
    }

    /**
     * Checks if the given {@link Bitmap} is usable for {@link
     * android.graphics.BitmapFactory}.
     *
     * @param candidate The possible reusable {@link Bitmap}.
     * @param targetOptions The options for a new bitmap.
     * @return Return <code>true</code> if <code>candidate</code> can be used for
     * inBitmap re-use with <code>targetOptions</code>
     */
    public static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        // We can re-use if the byte size of the new bitmap is not larger than
        // the reusable bitmap candidate allocation byte count.
        int width = targetOptions.outWidth / targetOptions.inSampleSize;
        // Integer division truncates. For example, 4000x3000 with inSampleSize 4 gives 1000x750.
        // inSampleSize must be above zero; addInBitmapOptions checks this before calling.
        int height = targetOptions.outHeight / targetOptions.inSampleSize;
        // The size uses the candidate's config, not the target's. 1000x750 at ARGB_8888 is 1000 *
        // 750 * 4 = 3,000,000 bytes, which must fit the candidate's allocation.
        int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
        return byteCount <= candidate.getAllocationByteCount();
    }

    /**
     * A helper function to return the byte usage per pixel of a bitmap based on its configuration.
     *
     * @param config The bitmap configuration.
     * @return The byte usage per pixel.
     */
    public static int getBytesPerPixel(Bitmap.Config config) {
        // A missing config is counted as ARGB_8888, the largest size in this switch.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        switch (config) {
            case ARGB_8888:
                return 4;
            case ARGB_4444:
            case RGB_565:
                return 2;
            default:
                return 1;
        }
    }


    /**
     * You can call this method any time <strong>before</strong> decoding a bitmap
     * using a {@link BitmapFactory}. If a reusable bitmap exists, it can be
     * used with the {@code options} object and {@code options} get manipulated:
     * <pre>
     *     BitmapFactory.Options options = new BitmapFactory.Options();
     *     options.inSampleSize = 4;
     *     reusableBitmaps.addInBitmapOptions(options);
     *     Bitmap b = BitmapFactory.decodeFile("my/great/file.jpg", options);
     * </pre>
     */
    public void addInBitmapOptions(@NonNull BitmapFactory.Options options) {
        // inBitmap only works with mutable bitmaps so force the decoder to
        // return mutable bitmaps.
        options.inMutable = true;

        // outWidth and outHeight stay 0 unless the bounds were decoded first. Without them no
        // inBitmap is chosen, and the check also prevents a division by zero in canUseForInBitmap.
        if (options.outWidth > 0 && options.outHeight > 0 && options.inSampleSize > 0) {
            // Try and find a bitmap to use for inBitmap
            Bitmap inBitmap = getBitmapFromReusableSet(options);
            if (inBitmap != null) {
                options.inBitmap = inBitmap;
            }
        }
    }

    /**
     * Adds a new {@link Bitmap} to the collection of available reusable
     * bitmaps. The parameter is {@code @Nullable}, {@code null} values
     * will be ignored.
     */
    public void addReusableBitmap(@Nullable Bitmap bitmap) {
        // Immutable bitmaps can never serve as inBitmap, so they are not stored.
        if (bitmap != null && bitmap.isMutable()) {
            mReusableBitmaps.add(new SoftReference<>(bitmap));
        }
    }

    /**
     * @return Returns a bitmap, if one is available.
     */
    public final Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        // Locks the same monitor the synchronized set uses, so the scan and its removals are
        // atomic with concurrent adds.
        synchronized (mReusableBitmaps) {
            Bitmap bitmap = null;
            if (!mReusableBitmaps.isEmpty()) {
                final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
                Bitmap item;

                while (iterator.hasNext()) {
                    item = iterator.next().get();

                    // Stale entries are removed during the scan, so even a failed lookup shrinks
                    // the set.
                    if (item == null || !item.isMutable() || item.getConfig() == null) {
                        // Remove from the set if the reference has been cleared,
                        // the bitmap is not mutable or it has no config.
                        iterator.remove();

                    } else if (canUseForInBitmap(item, options)) {
                        bitmap = item;
                        // Taken out of the set so the same bitmap is never handed to two decodes.
                        iterator.remove();
                        break;
                    }
                }
            }
            // null when the set is empty or no entry is large enough.
            return bitmap;
        }
    }
}
