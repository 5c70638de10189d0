/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.protocol;

/**
 * Message header: method name, message type (TMessageType) and sequence id.
 */
public final class TMessage {
    public final String name;
    /**
     * One of the TMessageType codes; versioned headers carry it in the low byte of the first i32.
     */
    public final byte type;
    /**
     * Written as an i32 after the name in both header forms.
     */
    public final int seqid;

    public TMessage(String n, byte t, int s) {
        name = n;
        type = t;
        seqid = s;
    }
}
