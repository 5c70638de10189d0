/*
 * Both bounds are fixed at construction, and equal bounds are allowed, so a range always keeps
 * lower ≤ upper.
 */
package com.evernote.android.camera.util;

import androidx.annotation.NonNull;

/**
 * An inclusive range of comparable values, independent of the camera api.
 */
public class RangeSupport<T extends Comparable<? super T>> {

    private final T mLower;
    private final T mUpper;

    public RangeSupport(@NonNull T lower, @NonNull T upper) {
        if (lower.compareTo(upper) > 0) {
            throw new IllegalArgumentException("lower must be less than or equal to upper");
        }
        mLower = lower;
        mUpper = upper;
    }

    public T getLower() {
        return mLower;
    }

    public T getUpper() {
        return mUpper;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals a plain range with the
        // same bounds.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RangeSupport<?> that = (RangeSupport<?>) o;
        return mLower.equals(that.mLower) && mUpper.equals(that.mUpper);
    }

    @Override
    public int hashCode() {
        // Example: [15, 30] with Integer bounds, whose hash is the value itself, hashes to 31 * 15
        // + 30 = 495.
        return 31 * mLower.hashCode() + mUpper.hashCode();
    }

    @Override
    public String toString() {
        return "[" + mLower + ", " + mUpper + "]";
    }
}
