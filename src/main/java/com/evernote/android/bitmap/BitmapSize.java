/*
 * Holds an immutable width and height pair that can be ordered by area, parsed from strings such
 * as "640x480" or "640*480", written to and read from a Parcel, and ranked by closeness to a
 * target aspect ratio. writeToParcel writes width then height, and CREATOR reads them back in that
 * order. Equality and hashing use both sides, but natural ordering uses only the area, so 2x3 and
 * 3x2 compare as equal while not being equal.
 */
package com.evernote.android.bitmap;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * A width and height pair, similar to the Android {@code Size} class.
 */
public final class BitmapSize implements Comparable<BitmapSize>, Parcelable {
    public static final Parcelable.Creator<BitmapSize> CREATOR =
            new Parcelable.Creator<BitmapSize>() {
                @Override
                public BitmapSize createFromParcel(Parcel in) {
                    // Java evaluates arguments left to right, so the first readInt becomes the
                    // width, matching the order in writeToParcel.
                    return new BitmapSize(in.readInt(), in.readInt());
                }

                @Override
                public BitmapSize[] newArray(int size) {
                    return new BitmapSize[size];
                }
            };

    /**
     * Both products are widened to long before subtracting, so 65536x65536 against 1x1 yields 1
     * instead of an overflowed int; signum reduces any difference to -1, 0 or 1.
     */
    public static final Comparator<BitmapSize> COMPARE_SIZES_BY_AREA = new Comparator<BitmapSize>() {
        @Override
        public int compare(BitmapSize lhs, BitmapSize rhs) {
            // We cast here to ensure the multiplications won't overflow.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    };

    public final int mWidth;
    public final int mHeight;

    public BitmapSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public static BitmapSize fromBitmap(Bitmap bitmap) {
        return new BitmapSize(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * The '*' separator is tried before 'x', so "640x480" splits at index 3 into 640 and 480. A
     * missing separator or a non-numeric side throws NumberFormatException quoting the whole
     * input.
     */
    public static BitmapSize parseSize(String size) throws NumberFormatException {
        Objects.requireNonNull(size, "string must not be null");

        int sep_ix = size.indexOf('*');
        if (sep_ix < 0) {
            sep_ix = size.indexOf('x');
        }
        if (sep_ix < 0) {
            throw invalidSize(size);
        }
        try {
            return new BitmapSize(Integer.parseInt(size.substring(0, sep_ix)),
                    Integer.parseInt(size.substring(sep_ix + 1)));
        } catch (NumberFormatException e) {
            throw invalidSize(size);
        }
    }

    /**
     * The exception is thrown here rather than returned, so the throw at each call site only
     * serves the compiler's flow analysis.
     */
    public static NumberFormatException invalidSize(String s) {
        throw new NumberFormatException("Invalid Size: \"" + s + "\"");
    }

    /**
     * This method returns a list of strings from the given sizes, using
     * their {@code toString()} method.
     *
     * @param sizes the list of sizes to convert.
     * @return a list of strings.
     */
    public static List<String> toStringList(Collection<BitmapSize> sizes) {
        final List<String> strings = new ArrayList<>();
        for (BitmapSize size : sizes) {
            strings.add(size.toString());
        }
        return strings;
    }

    public int getArea() {
        return mWidth * mHeight;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * @return the ratio of the longer side to the shorter side
     */
    public double getAspectRatio() {
        // Orientation is ignored: 1920x1080 and 1080x1920 both give about 1.78. For positive sides
        // the result is never below 1.
        return (double) Math.max(mWidth, mHeight) / (double) Math.min(mWidth, mHeight);
    }

    @Override
    public int compareTo(@NonNull BitmapSize another) {
        return COMPARE_SIZES_BY_AREA.compare(this, another);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (this == obj) {
            return true;
        } else if (obj instanceof BitmapSize) {
            BitmapSize other = (BitmapSize) obj;
            return mWidth == other.mWidth && mHeight == other.mHeight;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Width is rotated by 16 bits before the XOR, so swapped sizes differ: 1x2 hashes to 65538
        // and 2x1 to 131073.
        return mHeight ^ ((mWidth << (Integer.SIZE / 2)) | (mWidth >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        // The "WxH" form is accepted back by parseSize.
        return mWidth + "x" + mHeight;
    }

    public int getMin() {
        return Math.min(mWidth, mHeight);
    }

    public int getMax() {
        return Math.max(mWidth, mHeight);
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

    /**
     * Sorting ascending with this comparator puts the size whose long-to-short ratio lies closest
     * to the target first; ties keep their relative order under a stable sort.
     */
    public static class CompareSizeByAspectRatio implements Comparator<BitmapSize> {
        public final double mSensorAspectRatio;

        public CompareSizeByAspectRatio(double sensorAspectRatio) {
            mSensorAspectRatio = sensorAspectRatio;
        }

        @Override
        public int compare(BitmapSize lhs, BitmapSize rhs) {
            final double distance1 = Math.abs(mSensorAspectRatio - lhs.getAspectRatio());
            final double distance2 = Math.abs(mSensorAspectRatio - rhs.getAspectRatio());
            return Double.compare(distance1, distance2);
        }
    }

}
