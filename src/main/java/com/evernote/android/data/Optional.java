/*
 * Holds at most one non-null value and is what Fetcher.toValue returns. Every empty Optional is
 * the one shared EMPTY instance, whatever its type parameter.
 */
package com.evernote.android.data;

import androidx.annotation.Nullable;

import java.util.NoSuchElementException;

/**
 * A value that may be absent. A null value counts as absent, so of(null) equals empty().
 */
public final class Optional<T> {

    /**
     * The cast in empty() never yields a wrongly typed value, because this instance holds none.
     */
    private static final Optional<?> EMPTY = new Optional<>(null);

    @Nullable
    private final T mValue;

    private Optional(@Nullable T value) {
        mValue = value;
    }

    public static <T> Optional<T> of(@Nullable T value) {
        return value == null ? Optional.<T>empty() : new Optional<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    public boolean isPresent() {
        return mValue != null;
    }

    /**
     * @throws NoSuchElementException when no value is present
     */
    public T get() {
        if (mValue == null) {
            throw new NoSuchElementException("No value present");
        }
        return mValue;
    }

    public T orElse(T other) {
        // other may itself be null, in which case an empty Optional returns null here.
        return mValue != null ? mValue : other;
    }

    @Nullable
    public T orNull() {
        return mValue;
    }

    @Override
    public boolean equals(Object o) {
        // Two empty Optionals are equal, and two present values compare with equals: of("a")
        // equals of("a") but not of("b").
        return o instanceof Optional && (mValue == null ? ((Optional<?>) o).mValue == null : mValue.equals(((Optional<?>) o).mValue));
    }

    @Override
    public int hashCode() {
        return mValue == null ? 0 : mValue.hashCode();
    }

    @Override
    public String toString() {
        return mValue == null ? "Optional.empty" : "Optional[" + mValue + "]";
    }
}
