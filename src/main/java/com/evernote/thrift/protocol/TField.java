/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.protocol;

/**
 * Field header: wire type and field id. A type of STOP ends the struct.
 */
public class TField {
    /**
     * Empty on fields read back by the binary protocol, which sends no names.
     */
    public final String name;
    public final byte type;
    /**
     * Field id; 0 on a STOP header read by the binary protocol.
     */
    public final short id;

    public TField(String n, byte t, short i) {
        name = n;
        type = t;
        id = i;
    }
}
