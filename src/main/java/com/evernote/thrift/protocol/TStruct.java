/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.protocol;

/**
 * Struct header; the binary protocol writes nothing for it.
 */
public final class TStruct {
    public final String name;

    /**
     * The no-argument form is for callers that need no name; the binary protocol writes nothing
     * for this header anyway.
     */
    public TStruct() {
        this("");
    }

    public TStruct(String n) {
        name = n;
    }
}
