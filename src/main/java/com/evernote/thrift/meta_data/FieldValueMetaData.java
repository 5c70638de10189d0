/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.meta_data;

/**
 * Value type of a field (a TType id), with the typedef name when the IDL used one.
 */
public class FieldValueMetaData {
    /**
     * TType id that the value is sent as on the wire.
     */
    public final byte type;
    /**
     * null when built with the one-argument constructor.
     */
    public final String typedefName;

    public FieldValueMetaData(byte type) {
        this(type, null);
    }

    public FieldValueMetaData(byte type, String typedefName) {
        this.type = type;
        this.typedefName = typedefName;
    }
}
