/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.protocol;

/**
 * List header: element type and element count.
 */
public final class TList {
    public final byte elemType;
    /**
     * Element count; readListBegin in the binary protocol never returns a negative one.
     */
    public final int size;

    public TList(byte t, int s) {
        elemType = t;
        size = s;
    }
}
