/*
 * Checks that CryptoHelper.md5 and the Kotlin toHexString helper together turn a fixed ASCII input
 * into its 32-character lowercase hex MD5 digest, two characters per byte.
 */
package com.evernote.android.media.processor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class CryptoHelperTest {

    /** The item hash is the hex MD5 of the original image data. */
    @Test
    public void md5HexOfKnownInput() {
        byte[] digest = CryptoHelper.md5("abc".getBytes(StandardCharsets.US_ASCII));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoHelperKt.toHexString(digest));
    }
}
