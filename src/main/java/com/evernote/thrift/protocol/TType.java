/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.protocol;

/**
 * Wire type ids.
 */
public final class TType {
    /**
     * Ends a struct's field list; TProtocolUtil.skip leaves its struct loop on this id and never
     * reads a value for it.
     */
    public static final byte STOP = 0;
    /**
     * VOID here and ENUM below have no case in TProtocolUtil.skip, so meeting either as a wire
     * type makes skip throw INVALID_DATA.
     */
    public static final byte VOID = 1;
    public static final byte BOOL = 2;
    public static final byte BYTE = 3;
    public static final byte DOUBLE = 4;
    public static final byte I16 = 6;
    public static final byte I32 = 8;
    public static final byte I64 = 10;
    public static final byte STRING = 11;
    public static final byte STRUCT = 12;
    public static final byte MAP = 13;
    public static final byte SET = 14;
    public static final byte LIST = 15;
    /** Only in field metadata: an i32 that holds an enum value. */
    public static final byte ENUM = 16;

    private TType() {
    }
}
