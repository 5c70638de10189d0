/*
 * Wraps a possibly absent value so it can travel through streams that reject null. Values are
 * built only by of, which takes a non-null value, or by empty, which returns one shared instance.
 * A null mValue therefore always means empty, and get, orElse, orNull, equals, hashCode and
 * toString all branch on that single test.
 */
package com.evernote.util.function;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A value that may be absent (Rx streams can't carry null). Immutable; equal when both are empty
 * or hold equal values.
 */
public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    @Nullable
    private final T mValue;

    private Optional(@Nullable T value) {
        mValue = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        // The unchecked cast holds for every T because the shared instance holds null and never
        // yields a T.
        return (Optional<T>) EMPTY;
    }

    /**
     * @throws NullPointerException for a null value; use {@link #empty()} for no value
     */
    public static <T> Optional<T> of(@NonNull T value) {
        if (value == null) {
            throw new NullPointerException("value is null, use Optional.empty()");
        }
        return new Optional<>(value);
    }

    public boolean isPresent() {
        return mValue != null;
    }

    /**
     * @throws IllegalStateException when empty
     */
    @NonNull
    public T get() {
        if (mValue == null) {
            throw new IllegalStateException("Optional is empty");
        }
        return mValue;
    }

    public T orElse(T other) {
        // other is returned as given, so orElse(null) behaves like orNull.
        return mValue != null ? mValue : other;
    }

    @Nullable
    public T orNull() {
        return mValue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Optional && com.evernote.util.Objects.equals(mValue, ((Optional<?>) o).mValue);
    }

    @Override
    public int hashCode() {
        // Every empty hashes to 0, which keeps hashCode consistent with all empties being equal.
        return mValue == null ? 0 : mValue.hashCode();
    }

    @Override
    public String toString() {
        return mValue == null ? "Optional.empty" : "Optional[" + mValue + "]";
    }
}
