/*
 * Declaring equals and hashCode abstract forces every subclass to override both instead of
 * inheriting identity from Object.
 */
package com.evernote.android.bitmap.cache;

/**
 * Key of a bitmap in a {@link BitmapCache}. Keys are used in hash maps, so every implementation must
 * define equality and its hash code.
 */
public abstract class BitmapCacheKey {

    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();
}
