/*
 * Parceling writes the lower bound and then the upper bound, and the creator reads them back in
 * the same order, relying on Java's left-to-right argument evaluation. A parcel with lower above
 * upper fails in the constructor with IllegalArgumentException.
 */
package com.evernote.android.camera.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An integer range (e.g. a fps range) that can be saved with the camera settings.
 */
public class RangeSupportInteger extends RangeSupport<Integer> implements Parcelable, Comparable<RangeSupportInteger> {

    public static final Parcelable.Creator<RangeSupportInteger> CREATOR = new Parcelable.Creator<RangeSupportInteger>() {
        @Override
        public RangeSupportInteger createFromParcel(Parcel source) {
            return new RangeSupportInteger(source.readInt(), source.readInt());
        }

        @Override
        public RangeSupportInteger[] newArray(int size) {
            return new RangeSupportInteger[size];
        }
    };

    public RangeSupportInteger(int lower, int upper) {
        super(lower, upper);
    }

    /**
     * Sorts by the lower bound, then by the upper bound.
     */
    @Override
    public int compareTo(RangeSupportInteger other) {
        int byLower = getLower().compareTo(other.getLower());
        // The ordering agrees with equals and gives zero only when both bounds match. Example:
        // [15, 24] sorts before [15, 30], and both sort after [7, 30].
        return byLower != 0 ? byLower : getUpper().compareTo(other.getUpper());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getLower());
        dest.writeInt(getUpper());
    }
}
