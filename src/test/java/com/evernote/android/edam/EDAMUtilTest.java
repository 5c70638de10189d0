/*
 * Checks EDAMUtil's hex conversion both ways and its MD5 hash of strings, byte arrays and streams
 * against the well-known digests. It also checks that cleanString removes control characters and
 * outer spaces.
 */
package com.evernote.android.edam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class EDAMUtilTest {

    @Test
    public void hexConversionRoundTrips() {
        byte[] bytes = {0x00, 0x0f, (byte) 0xa5, (byte) 0xff, 0x7e};
        // Output is lowercase with two digits per byte, so 0x00 gives 00 and 0x0f gives 0f.
        // Passing true separates the bytes with single spaces.
        assertEquals("000fa5ff7e", EDAMUtil.bytesToHex(bytes));
        assertEquals("00 0f a5 ff 7e", EDAMUtil.bytesToHex(bytes, true));
        // Upper- and lowercase digits are both accepted, while a non-hex digit throws
        // IllegalArgumentException.
        assertArrayEquals(bytes, EDAMUtil.hexToBytes("000FA5ff7e"));
        try {
            EDAMUtil.hexToBytes("0g");
            fail("expected IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void hashIsTheMd5OfStringBytesAndStreams() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", EDAMUtil.bytesToHex(EDAMUtil.hash("")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EDAMUtil.bytesToHex(EDAMUtil.hash("abc")));
        byte[] text = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.UTF_8);
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", EDAMUtil.bytesToHex(EDAMUtil.hash(text)));
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", EDAMUtil.bytesToHex(EDAMUtil.hash(new ByteArrayInputStream(text))));
    }

    @Test
    public void cleanStringDropsControlCharactersAndSurroundingSpace() {
        // The newline and tab inside the text are removed, not turned into spaces, and the leading
        // and trailing spaces are trimmed.
        assertEquals("http://example.com/a", EDAMUtil.cleanString("  http://exam\nple.com/\ta  "));
        assertNull(EDAMUtil.cleanString(null));
    }
}
