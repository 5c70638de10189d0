package com.evernote.android.bitmap.cache;

import androidx.annotation.Nullable;

import com.evernote.android.bitmap.BitmapHelper;

/**
 * Something a {@link BitmapCache} can read the image data of.
 *
 * @param <K> The {@link BitmapCacheKey} implementation.
 */
public interface BitmapSource<K extends BitmapCacheKey> {

    /**
     * @return The helper that reads the data for {@code key}, or {@code null} if the data can't be read.
     */
    @Nullable
    BitmapHelper getBitmapHelper(K key);
}
