/*
 * Defines the step that turns one row into one value, used by Fetcher and
 * QueryBuilder.fetchStream. It also provides shared converters for text, integer, long and boolean
 * columns.
 */
package com.evernote.android.data;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Turns the current row of a cursor into one value. The cursor is already on the row; a converter
 * must not move it.
 *
 * The shared converters read column 0, so the projection's first column is the one read. A NULL in
 * that column gives null, so {@link Fetcher#toValue} yields an empty {@link Optional} for it.
 */
public interface Converter<T> {

    Converter<String> STRING = new Converter<String>() {
        @Override
        public String convert(@NonNull Cursor cursor) {
            return cursor.getString(0);
        }
    };

    Converter<Integer> INT = new Converter<Integer>() {
        @Override
        public Integer convert(@NonNull Cursor cursor) {
            // isNull is checked first so that a NULL column gives null rather than a number.
            return cursor.isNull(0) ? null : cursor.getInt(0);
        }
    };

    Converter<Long> LONG = new Converter<Long>() {
        @Override
        public Long convert(@NonNull Cursor cursor) {
            return cursor.isNull(0) ? null : cursor.getLong(0);
        }
    };

    /**
     * Any non-zero number is true, as SQLite stores booleans as integers.
     */
    Converter<Boolean> BOOLEAN = new Converter<Boolean>() {
        @Override
        public Boolean convert(@NonNull Cursor cursor) {
            // A stored 2 gives true, 0 gives false, and NULL gives null.
            return cursor.isNull(0) ? null : cursor.getInt(0) != 0;
        }
    };

    /**
     * Returns null for a row without a value; Fetcher decides whether such rows are kept, and
     * fetchStream always drops them.
     */
    @Nullable
    T convert(@NonNull Cursor cursor);
}
