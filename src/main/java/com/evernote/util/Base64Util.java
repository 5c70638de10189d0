package com.evernote.util;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.Charset;

public class Base64Util {

    /**
     * Encoding original content to Base64 String
     *
     * @param target target content
     * @return String in Base64 code
     */
    @Nullable
    public static String safeEncode(@Nullable String target) {
        if (TextUtils.isEmpty(target)) {
            return null;
        }
        // Null or empty input yields null, not "". Base64.DEFAULT wraps the output lines and ends
        // it with a newline.
        return new String(Base64.encode(target.getBytes(), Base64.DEFAULT), Charset.defaultCharset());
    }

    /**
     * Safely decoding Base64 encoded String
     *
     * @param target encoded String
     * @return Original String, or null if it could not be decoded
     */
    @Nullable
    public static String safeDecode(@Nullable String target) {
        if (TextUtils.isEmpty(target)) {
            return null;
        }
        String decoded = null;
        try {
            // A decode failure also yields null, so callers cannot tell bad input from empty
            // input.
            decoded = new String(Base64.decode(target.getBytes(), Base64.DEFAULT),
                    Charset.defaultCharset());
        } catch (Exception e) {
            // Invalid input yields null
        }
        return decoded;
    }
}
