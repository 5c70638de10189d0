/*
 * Wraps a query's Cursor and turns it into a row count, a single value or a collection, converting
 * each row with a Converter. skipNulls is a builder step and must come before the terminal call.
 * Every terminal call closes the cursor in a finally block, even when the converter throws.
 */
package com.evernote.android.data;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads a query's cursor once and closes it. A null cursor (a failed or skipped query) reads as no
 * rows. Each terminal call (count, toValue, toList, toSet, toCollection) closes the cursor, so a
 * Fetcher is used once.
 */
public class Fetcher {

    @Nullable
    private final Cursor mCursor;
    private boolean mSkipNulls;

    public Fetcher(@Nullable Cursor cursor) {
        mCursor = cursor;
    }

    public static Fetcher of(@Nullable Cursor cursor) {
        return new Fetcher(cursor);
    }

    /**
     * Rows that a converter turns into null are left out of the lists and sets; without this call
     * they are added as null elements.
     */
    public Fetcher skipNulls() {
        mSkipNulls = true;
        return this;
    }

    public int count() {
        if (mCursor == null) {
            return 0;
        }
        try {
            return mCursor.getCount();
        } finally {
            mCursor.close();
        }
    }

    /**
     * The first row's value; empty when there is no row or the value is null.
     */
    @NonNull
    public <T> Optional<T> toValue(@NonNull Converter<T> converter) {
        if (mCursor == null) {
            return Optional.empty();
        }
        try {
            // Only the first row is converted and any further rows are ignored. A NULL first value
            // becomes empty through Optional.of, the same as when there is no row.
            return mCursor.moveToFirst() ? Optional.of(converter.convert(mCursor)) : Optional.<T>empty();
        } finally {
            mCursor.close();
        }
    }

    @NonNull
    public <T> List<T> toList(@NonNull Converter<T> converter) {
        return toCollection(converter, new ArrayList<T>());
    }

    /**
     * Keeps the row order of the first occurrence of each value.
     */
    @NonNull
    public <T> Set<T> toSet(@NonNull Converter<T> converter) {
        return toCollection(converter, new LinkedHashSet<T>());
    }

    @NonNull
    public <T, C extends Collection<? super T>> C toCollection(@NonNull Converter<T> converter, @NonNull C collection) {
        if (mCursor == null) {
            return collection;
        }
        try {
            // A fresh cursor sits before the first row, so the first moveToNext lands on row 0 and
            // every row is read.
            while (mCursor.moveToNext()) {
                T value = converter.convert(mCursor);
                // With three rows converting to "a", null and "b", the result is [a, null, b] by
                // default and [a, b] after skipNulls. toSet keeps at most one null.
                if (value != null || !mSkipNulls) {
                    collection.add(value);
                }
            }
            return collection;
        } finally {
            mCursor.close();
        }
    }
}
