/*
 * Thin wrappers over android.util.Base64 that return null for null input instead of handing it to
 * the platform.
 */
package com.evernote.android.encryption;

/**
 * Base64 helpers used by the app. The one-argument forms encode without line breaks and decode with
 * the default flags; the other forms take {@link android.util.Base64} flags.
 */
public final class Base64 {

    private Base64() {
    }

    public static byte[] decode(String input) {
        return decode(input, android.util.Base64.DEFAULT);
    }

    public static byte[] decode(String input, int flags) {
        if (input == null) {
            return null;
        }
        return android.util.Base64.decode(input, flags);
    }

    /** Decodes {@code length} chars of {@code input} starting at {@code offset}. */
    public static byte[] decode(String input, int offset, int length) {
        // Cuts the range out as a substring first, so offset and length must lie within input, and
        // decodes it with the default flags.
        return decode(input.substring(offset, offset + length));
    }

    public static String encodeToString(byte[] input) {
        // NO_WRAP keeps the output on one line, without the newline every 76 characters that the
        // DEFAULT flag adds.
        return encodeToString(input, android.util.Base64.NO_WRAP);
    }

    public static String encodeToString(byte[] input, int flags) {
        if (input == null) {
            return null;
        }
        return android.util.Base64.encodeToString(input, flags);
    }
}
