/*
 * Two static stream helpers: closing while ignoring IO errors, and reading a whole stream into a
 * byte array, which also closes the stream.
 */
package com.evernote.android.multishotcamera.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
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
        // An IOException on close is swallowed; other runtime exceptions still propagate.
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    @NonNull
    public static byte[] readStream(@NonNull InputStream input) throws IOException {
        try {
            // available() is only an estimate, so it serves as the starting capacity, at least
            // 8192 bytes, and the buffer grows as needed.
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(input.available(), 8192));
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream; an empty stream yields an empty array.
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading throws, and the read error is still
            // propagated.
            close(input);
        }
    }
}
