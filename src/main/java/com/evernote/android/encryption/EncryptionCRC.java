/*
 * Builds a 256-entry lookup table once, when the class loads. It then processes one byte per step
 * by indexing the table with the low byte of the register XORed with the input.
 */
package com.evernote.android.encryption;

/**
 * CRC-32 (polynomial 0xEDB88320, start value 0xFFFFFFFF) of decrypted text. {@link #calc} returns the
 * register without the final inversion, so callers take {@code ~crc} to get the usual CRC-32 value.
 */
public final class EncryptionCRC {

    private static final int[] TABLE = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            TABLE[n] = c;
        }
    }

    private EncryptionCRC() {
    }

    public static int calc(byte[] data) {
        int crc = 0xFFFFFFFF;
        for (byte b : data) {
            // The & 0xFF strips the sign extension of a negative byte, so the index stays between
            // 0 and 255.
            crc = TABLE[(crc ^ b) & 0xFF] ^ (crc >>> 8);
        }
        return crc;
    }
}
