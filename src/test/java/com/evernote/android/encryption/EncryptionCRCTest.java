/*
 * Pins EncryptionCRC.calc to standard CRC-32 with the final inversion left to callers. The
 * inverted result for "123456789" is the CRC-32 check value, and empty input returns the all-ones
 * start register untouched.
 */
package com.evernote.android.encryption;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class EncryptionCRCTest {

    /** Callers take ~calc(...): that must be the standard CRC-32 (check value of "123456789"). */
    @Test
    public void invertedResultIsStandardCrc32() {
        int crc = EncryptionCRC.calc("123456789".getBytes(StandardCharsets.US_ASCII));
        assertEquals(0xCBF43926, ~crc);
    }

    @Test
    public void emptyInputLeavesTheStartRegister() {
        assertEquals(0xFFFFFFFF, EncryptionCRC.calc(new byte[0]));
    }
}
