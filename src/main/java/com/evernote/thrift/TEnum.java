/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift;

/**
 * A generated enum; getValue() is the i32 sent on the wire.
 */
public interface TEnum {
    /**
     * Returns the number written for this constant; it need not equal the Java ordinal.
     */
    int getValue();
}
