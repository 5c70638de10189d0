/*
 * Serves as a hash key that pairs a Path with a pen color and size. The Path is compared by
 * reference, so two Path objects with the same geometry give distinct keys. The fields are final,
 * so a key's hash does not change while it sits in a map.
 */
package com.evernote.eninkcontrol.reco.penkit;

import android.graphics.Path;

/**
 * Identifies one stroke when page strokes are grouped for pen kit export: its path, pen color and
 * pen size. Keys of the same path with the same color and size are equal.
 */
public class PenkitKey {

    private final Path mPath;
    private final int mPenColor;
    private final float mPenSize;

    public PenkitKey(Path path, int penColor, float penSize) {
        mPath = path;
        mPenColor = penColor;
        mPenSize = penSize;
    }

    public int getPenColor() {
        return mPenColor;
    }

    public float getPenSize() {
        return mPenSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PenkitKey)) {
            return false;
        }
        PenkitKey other = (PenkitKey) o;
        // Float.compare counts NaN equal to itself and tells 0.0f from -0.0f, which agrees with
        // floatToIntBits in hashCode, so equal keys hash alike.
        return mPath == other.mPath && mPenColor == other.mPenColor && Float.compare(mPenSize, other.mPenSize) == 0;
    }

    @Override
    public int hashCode() {
        // identityHashCode matches the reference comparison in equals; the Path's own hashCode is
        // not used.
        int result = System.identityHashCode(mPath);
        result = 31 * result + mPenColor;
        result = 31 * result + Float.floatToIntBits(mPenSize);
        return result;
    }
}
