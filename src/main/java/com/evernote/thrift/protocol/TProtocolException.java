/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;

/**
 * Bad data met while reading or writing, or a required field missing.
 */
public class TProtocolException extends TException {
    private static final long serialVersionUID = 1L;

    /**
     * Codes kept in type_; TBinaryProtocol raises NEGATIVE_SIZE for negative lengths and
     * BAD_VERSION for message headers it rejects.
     */
    public static final int UNKNOWN = 0;
    public static final int INVALID_DATA = 1;
    public static final int NEGATIVE_SIZE = 2;
    public static final int SIZE_LIMIT = 3;
    public static final int BAD_VERSION = 4;
    public static final int NOT_IMPLEMENTED = 5;

    /**
     * Reported by getType; it stays UNKNOWN unless the two-argument constructor sets it.
     */
    protected int type_ = UNKNOWN;

    public TProtocolException(int type, String message) {
        super(message);
        type_ = type;
    }

    /**
     * Leaves the type at UNKNOWN.
     */
    public TProtocolException(String message) {
        super(message);
    }

    public int getType() {
        return type_;
    }
}
