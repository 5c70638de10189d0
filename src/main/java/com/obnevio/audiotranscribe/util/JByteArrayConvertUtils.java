/*
 * Converts 16-bit samples to little-endian byte pairs and back, and reads a big-endian unsigned
 * value of 1, 2, 4 or 8 bytes into a long.
 */
package com.obnevio.audiotranscribe.util;

public class JByteArrayConvertUtils {

    /**
     * 转成 bytes
     */
    public static byte[] toBytes(short[] shorts) {
        int len = shorts.length;
        byte[] s = new byte[len << 1];
        for (int i = 0; i < len; i++) {
            // Low byte first: 0x1234 becomes {0x34, 0x12}.
            s[i * 2] = (byte) (shorts[i]);
            s[i * 2 + 1] = (byte) (shorts[i] >> 8);
        }
        return s;
    }

    /**
     * 转成 shorts
     */
    public static short[] toShorts(byte[] bytes) {
        // An odd trailing byte is dropped, e.g. 5 bytes give 2 shorts.
        int len = bytes.length >> 1;
        short[] s = new short[len];
        for (int i = 0; i < len; i++) {
            // Masking stops sign extension while the pair is combined; the cast back to short
            // restores the sign, so {0xFF, 0xFF} gives -1.
            s[i] = (short) ((bytes[i * 2] & 0xff)
                    | (bytes[i * 2 + 1] & 0xff) << 8);
        }
        return s;
    }

    /**
     * byte[]转long
     */
    public static long bytes2long(byte[] byteNum) {
        long num = 0;
        if (byteNum == null || byteNum.length == 0) {
            return num;
        }
        int len = byteNum.length;
        // Any other length returns 0, either here (odd or longer than 8) or through the default
        // case (6).
        if (len > 1 && (len%2 != 0 || len > 8)) {
            return num;
        }

        switch (len) {
            case 1:
                num = (byteNum[0] & 0xff);
                break;

            case 2:
                // Int arithmetic is enough here since the result is at most 0xFFFF.
                num = ((byteNum[0] & 0xff) << 8) | (byteNum[1] & 0xff);
                break;

            case 4:
                // Masking with 0xffL keeps the shift in long, so a first byte of 0x80 gives the
                // positive 0x80000000 rather than a negative int.
                num = ((byteNum[0] & 0xffL) << 24) | ((byteNum[1] & 0xffL) << 16) | ((byteNum[2] & 0xffL) << 8) | (byteNum[3] & 0xffL);
                break;

            case 8:
                num = ((byteNum[0] & 0xffL) << 56)
                        | ((byteNum[1] & 0xffL) << 48)
                        | ((byteNum[2] & 0xffL) << 40)
                        | ((byteNum[3] & 0xffL) << 32)
                        | ((byteNum[4] & 0xffL) << 24)
                        | ((byteNum[5] & 0xffL) << 16)
                        | ((byteNum[6] & 0xffL) << 8)
                        | (byteNum[7] & 0xffL);
                break;

            default:
                break;
        }

        return num;
    }
}
