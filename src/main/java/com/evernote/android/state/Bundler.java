/*
 * put receives a non-null value and get may answer null; InjectionHelper passes both the same
 * prefixed key.
 */
package com.evernote.android.state;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Writes a value of a type that a Bundle cannot hold as it is, and reads it back. Both sides use the
 * same key.
 */
public interface Bundler<T> {

    void put(@NonNull String key, @NonNull T value, @NonNull Bundle bundle);

    @Nullable
    T get(@NonNull String key, @NonNull Bundle bundle);
}
