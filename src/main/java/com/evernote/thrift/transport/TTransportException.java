/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.transport;

import com.evernote.thrift.TException;

/**
 * I/O failure of a transport.
 */
public class TTransportException extends TException {
    private static final long serialVersionUID = 1L;

    /**
     * Failure kinds kept in type_: TIOStreamTransport throws NOT_OPEN for a missing stream,
     * END_OF_FILE for an ended one and UNKNOWN around an IOException, and readAll also uses
     * END_OF_FILE.
     */
    public static final int UNKNOWN = 0;
    public static final int NOT_OPEN = 1;
    public static final int ALREADY_OPEN = 2;
    public static final int TIMED_OUT = 3;
    public static final int END_OF_FILE = 4;

    /**
     * Constructors that take no type leave this at UNKNOWN.
     */
    protected int type_ = UNKNOWN;

    public TTransportException(int type) {
        super();
        type_ = type;
    }

    public TTransportException(int type, String message) {
        super(message);
        type_ = type;
    }

    public TTransportException(String message) {
        super(message);
    }

    public TTransportException(int type, Throwable cause) {
        super(cause);
        type_ = type;
    }

    public TTransportException(Throwable cause) {
        super(cause);
    }

    /**
     * Lets callers tell an ended stream from other failures without reading the message.
     */
    public int getType() {
        return type_;
    }
}
