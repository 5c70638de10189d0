package com.evernote.android.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Base64Test {

    /** The one-argument form writes no line breaks, even past 76 characters. */
    @Test
    public void encodeToStringHasNoLineBreaks() {
        byte[] data = new byte[100];
        Arrays.fill(data, (byte) 7);
        String encoded = Base64.encodeToString(data);
        assertEquals(-1, encoded.indexOf('\n'));
        assertArrayEquals(data, Base64.decode(encoded));
    }

    /** As ENEXToNote uses it: only the slice from offset for length chars is decoded. */
    @Test
    public void decodeSliceOfBuffer() {
        String buffer = "xx" + "aGVsbG8=" + "yyyy";
        assertArrayEquals("hello".getBytes(StandardCharsets.US_ASCII), Base64.decode(buffer, 2, 8));
    }

    @Test
    public void nullStaysNull() {
        assertNull(Base64.decode(null));
        assertNull(Base64.encodeToString(null, 2));
    }
}
