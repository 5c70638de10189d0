/*
 * Holds entries in parallel key and value arrays whose first mSize slots are in ascending key
 * order. put and delete keep that order by shifting the tail one slot, and put doubles both arrays
 * when they are full. The parcel form is the count followed by one long and one int (1 or 0) per
 * entry, in key order. createFromParcel reads it straight back without re-sorting.
 */
package com.evernote.android.multishotcamera.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Maps long keys to booleans, like {@link android.util.SparseBooleanArray} but with long keys. Keys are kept sorted,
 * lookups are binary searches. It can be saved in a bundle.
 */
public class SparseBooleanKeyLongArray implements Parcelable {

    public static final Parcelable.Creator<SparseBooleanKeyLongArray> CREATOR = new Parcelable.Creator<SparseBooleanKeyLongArray>() {
        @Override
        public SparseBooleanKeyLongArray createFromParcel(Parcel source) {
            SparseBooleanKeyLongArray array = new SparseBooleanKeyLongArray();
            array.mSize = source.readInt();
            // Allocates at least 10 slots, so put's doubling never starts from a zero length; a
            // read count of 3 still gives 10 slots.
            array.mKeys = new long[Math.max(array.mSize, 10)];
            array.mValues = new boolean[array.mKeys.length];
            for (int i = 0; i < array.mSize; i++) {
                array.mKeys[i] = source.readLong();
                array.mValues[i] = source.readInt() != 0;
            }
            return array;
        }

        @Override
        public SparseBooleanKeyLongArray[] newArray(int size) {
            return new SparseBooleanKeyLongArray[size];
        }
    };

    private long[] mKeys = new long[10];
    private boolean[] mValues = new boolean[10];
    private int mSize;

    /**
     * @return the value of the key, {@code false} if there is none
     */
    public boolean get(long key) {
        int index = indexOfKey(key);
        return index >= 0 && mValues[index];
    }

    public void put(long key, boolean value) {
        int index = Arrays.binarySearch(mKeys, 0, mSize, key);
        if (index >= 0) {
            mValues[index] = value;
            return;
        }
        // ~index turns binarySearch's negative miss into the insertion point: with keys {2, 5} and
        // key 4, binarySearch returns -2 and ~(-2) is 1.
        index = ~index;
        if (mSize == mKeys.length) {
            int newLength = mSize * 2;
            mKeys = Arrays.copyOf(mKeys, newLength);
            mValues = Arrays.copyOf(mValues, newLength);
        }
        // Shifts the entries from index to mSize-1 one slot right to open the gap, which is why
        // the arrays are grown first.
        System.arraycopy(mKeys, index, mKeys, index + 1, mSize - index);
        System.arraycopy(mValues, index, mValues, index + 1, mSize - index);
        mKeys[index] = key;
        mValues[index] = value;
        mSize++;
    }

    public void delete(long key) {
        int index = indexOfKey(key);
        if (index >= 0) {
            // Slots past mSize keep stale entries after the shift; every search is bounded by
            // mSize, so they are never read.
            System.arraycopy(mKeys, index + 1, mKeys, index, mSize - index - 1);
            System.arraycopy(mValues, index + 1, mValues, index, mSize - index - 1);
            mSize--;
        }
    }

    /**
     * @return the index of the key, a negative number if it isn't contained
     */
    public int indexOfKey(long key) {
        int index = Arrays.binarySearch(mKeys, 0, mSize, key);
        // Collapses every miss to -1, so callers get no insertion point; put calls binarySearch
        // itself to get one.
        return index >= 0 ? index : -1;
    }

    public int size() {
        return mSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSize);
        for (int i = 0; i < mSize; i++) {
            dest.writeLong(mKeys[i]);
            dest.writeInt(mValues[i] ? 1 : 0);
        }
    }
}
