/*
 * Only IOException from close is swallowed, and runtime exceptions still propagate. A close
 * failure in a finally block therefore does not replace an exception already thrown.
 */
package com.evernote.android.bitmap;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers of the bitmap package.
 */
public final class IoUtil {

    private IoUtil() {
        // no instances
    }

    /**
     * Closes quietly; {@code null} is allowed.
     */
    public static void close(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
