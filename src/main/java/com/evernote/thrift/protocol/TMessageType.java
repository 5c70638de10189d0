/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.protocol;

/**
 * Kinds of service message.
 */
public final class TMessageType {
    /**
     * Each code fits in one byte, so it can sit in the low byte of a versioned header or stand
     * alone in the old form.
     */
    public static final byte CALL = 1;
    public static final byte REPLY = 2;
    public static final byte EXCEPTION = 3;
    public static final byte ONEWAY = 4;

    /**
     * Constants only; no instances.
     */
    private TMessageType() {
    }
}
