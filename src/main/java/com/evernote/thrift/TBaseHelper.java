/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift;

import java.util.List;

/**
 * Comparison and printing helpers used by generated structs.
 */
public final class TBaseHelper {

    /**
     * Only static helpers; the private constructor prevents instances.
     */
    private TBaseHelper() {
    }

    /**
     * Compares values of any field type the structs hold: Comparable values (strings, boxed
     * numbers, enums, structs), lists and binary.
     */
    public static int compareTo(Object o1, Object o2) {
        // Dispatch looks only at o1's runtime type and casts o2 to match; Comparable is tested
        // first, so strings, boxed numbers, enums and structs all take the first branch.
        if (o1 instanceof Comparable) {
            return compareTo((Comparable) o1, (Comparable) o2);
        } else if (o1 instanceof List) {
            return compareTo((List) o1, (List) o2);
        } else if (o1 instanceof byte[]) {
            return compareTo((byte[]) o1, (byte[]) o2);
        } else {
            // Any other type, such as a Map or Set, is rejected with IllegalArgumentException.
            throw new IllegalArgumentException("Cannot compare objects of type " + o1.getClass());
        }
    }

    public static int compareTo(boolean a, boolean b) {
        return Boolean.compare(a, b);
    }

    public static int compareTo(byte a, byte b) {
        return Byte.compare(a, b);
    }

    public static int compareTo(short a, short b) {
        return Short.compare(a, b);
    }

    public static int compareTo(int a, int b) {
        return Integer.compare(a, b);
    }

    public static int compareTo(long a, long b) {
        return Long.compare(a, b);
    }

    public static int compareTo(double a, double b) {
        return Double.compare(a, b);
    }

    public static int compareTo(String a, String b) {
        // Orders by UTF-16 code units, as String.compareTo does.
        return a.compareTo(b);
    }

    /**
     * The shorter array sorts first; equal lengths compare byte by byte (signed).
     */
    public static int compareTo(byte[] a, byte[] b) {
        // Length decides first: {9} sorts before {0, 0} whatever the contents.
        int sizeCompare = compareTo(a.length, b.length);
        if (sizeCompare != 0) {
            return sizeCompare;
        }
        for (int i = 0; i < a.length; i++) {
            // Bytes are signed, so 0x80 (-128) sorts before 0x01.
            int byteCompare = compareTo(a[i], b[i]);
            if (byteCompare != 0) {
                return byteCompare;
            }
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    public static int compareTo(Comparable a, Comparable b) {
        return a.compareTo(b);
    }

    /**
     * The shorter list sorts first; equal sizes compare element by element.
     */
    public static int compareTo(List a, List b) {
        // Size decides first, so [5] sorts before [1, 2].
        int lastComparison = compareTo(a.size(), b.size());
        if (lastComparison != 0) {
            return lastComparison;
        }
        for (int i = 0; i < a.size(); i++) {
            // Goes back through the Object overload, so nested lists and binaries compare by the
            // same rules.
            lastComparison = compareTo(a.get(i), b.get(i));
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Appends binary as space-separated hex bytes, at most 128 of them followed by "...".
     */
    public static void toString(byte[] bytes, StringBuilder sb) {
        // Caps the output, so a 200-byte array prints its first 128 bytes and then " ...".
        int displayLength = Math.min(bytes.length, 128);
        for (int i = 0; i < displayLength; i++) {
            if (i != 0) {
                sb.append(" ");
            }
            sb.append(paddedByteString(bytes[i]));
        }
        if (bytes.length > 128) {
            sb.append(" ...");
        }
    }

    private static String paddedByteString(byte b) {
        // Setting bit 8 forces three hex digits and the mask drops sign extension; substring(1)
        // strips the leading 1, so 5 gives "105" then "05", and -1 gives "1FF" then "FF".
        int extended = (b | 0x100) & 0x1ff;
        return Integer.toHexString(extended).toUpperCase().substring(1);
    }
}
