/*
 * Holds an immutable width and height and orders sizes: the shared area comparator ranks them, and
 * compareTo breaks ties in area by width. parseSize reads back text in the toString form, and the
 * Parcelable pair writes and reads width then height, so a size crosses a parcel unchanged.
 */
package com.evernote.android.camera.util;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Comparator;

/**
 * A width and height pair of a camera size (preview, jpeg or display), independent of the camera api.
 */
public class SizeSupport implements Parcelable, Comparable<SizeSupport> {

    /**
     * Compares two sizes by their area.
     */
    public static final Comparator<SizeSupport> COMPARE_SIZES_BY_AREA = new Comparator<SizeSupport>() {
        @Override
        public int compare(SizeSupport lhs, SizeSupport rhs) {
            // long math, the product of two large edges doesn't fit in an int
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    };

    public static final Parcelable.Creator<SizeSupport> CREATOR = new Parcelable.Creator<SizeSupport>() {
        @Override
        public SizeSupport createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readInt is the width, matching
            // the order in writeToParcel.
            return new SizeSupport(source.readInt(), source.readInt());
        }

        @Override
        public SizeSupport[] newArray(int size) {
            return new SizeSupport[size];
        }
    };

    /**
     * Parses the form written by {@link #toString()}, e.g. {@code 1920x1080}.
     *
     * @throws NumberFormatException if the text has no such form
     */
    @NonNull
    public static SizeSupport parseSize(@NonNull String value) throws NumberFormatException {
        // 'x' is looked for first, and '*' only when there is no 'x'; for 1920*1080 the separator
        // is at index 4, giving 1920 and 1080.
        int sep = value.indexOf('x');
        if (sep < 0) {
            sep = value.indexOf('*');
        }
        if (sep < 0) {
            throw new NumberFormatException("Invalid size: \"" + value + "\"");
        }
        // Integer.parseInt throws NumberFormatException for an empty side or extra text, so 1x2x3
        // fails on 2x3; a leading minus sign is accepted.
        return new SizeSupport(Integer.parseInt(value.substring(0, sep)), Integer.parseInt(value.substring(sep + 1)));
    }

    private final int mWidth;
    private final int mHeight;

    public SizeSupport(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Sorts by area, then by width.
     */
    @Override
    public int compareTo(@NonNull SizeSupport other) {
        int byArea = COMPARE_SIZES_BY_AREA.compare(this, other);
        // Example: 4x3 and 3x4 both have area 12, so 3x4 sorts first because its width is smaller.
        return byArea != 0 ? byArea : Integer.compare(mWidth, other.mWidth);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SizeSupport)) {
            return false;
        }
        SizeSupport that = (SizeSupport) o;
        return mWidth == that.mWidth && mHeight == that.mHeight;
    }

    @Override
    public int hashCode() {
        // The width is rotated by 16 bits before the XOR, so swapped sizes differ: 1x2 hashes to
        // 0x00010002 and 2x1 to 0x00020001.
        return mHeight ^ ((mWidth << (Integer.SIZE / 2)) | (mWidth >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }
}
