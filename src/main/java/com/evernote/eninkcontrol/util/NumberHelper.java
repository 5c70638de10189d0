/*
 * Formats an int as lowercase hex: 255 gives "000000ff" with aFullWord and "ff" without, and
 * negatives print their 32-bit two's complement, so -1 gives "ffffffff".
 */
package com.evernote.eninkcontrol.util;

public class NumberHelper {

    public static String intToHex(int i, boolean aFullWord) {
        String strFormat = aFullWord ? "%08x" : "%x";
        return String.format(strFormat, i);
    }
}
