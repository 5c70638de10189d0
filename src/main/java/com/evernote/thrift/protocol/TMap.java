/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.protocol;

/**
 * Map header: key type, value type and entry count.
 */
public final class TMap {
    public final byte keyType;
    public final byte valueType;
    /**
     * Number of entries, each one key followed by one value; the binary reader rejects negative
     * counts.
     */
    public final int size;

    public TMap(byte k, byte v, int s) {
        keyType = k;
        valueType = v;
        size = s;
    }
}
