/*
 * SparseArray that can be used in for-each loops, with helpers for key lookup, emptiness and the
 * first value. The iterator walks values in index order, which SparseArray keeps sorted by
 * ascending key.
 */
package com.evernote.util;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Iterator;

public class IterableSparseArray<E> extends SparseArray<E> implements Iterable<E> {

    public boolean containsKey(int key) {
        return indexOfKey(key) >= 0;
    }

    public E first() {
        return valueAt(0);
    }

    /**
     * Because keys are sorted, this returns the value of the smallest non-negative key, or null if
     * every key is negative or the array is empty.
     */
    public E firstPositiveKey() {
        for (int i = 0; i < size(); i++) {
            if (keyAt(i) >= 0) {
                return valueAt(i);
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return !(size() > 0);
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        // The iterator records the size when it is created, so it is not meant to be used while
        // the array is changing.
        return size() == 0 ? Collections.<E>emptyIterator() : new MyIterator<E>(this);
    }

    public static final class MyIterator<E> implements Iterator<E> {
        public final SparseArray<E> mArray;
        public int mIndex;
        public final int mSize;

        @Override
        public boolean hasNext() {
            return mIndex < mSize;
        }

        @Override
        public E next() {
            E item = mArray.valueAt(mIndex);
            mIndex++;
            return item;
        }

        private MyIterator(SparseArray<E> array) {
            mArray = array;
            mSize = array.size();
        }
    }
}
