/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift;

/**
 * Base of every Thrift error: protocol, transport, application and generated exceptions.
 */
public class TException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Four constructors mirroring Exception's, so subclasses can pass a message, a cause or both.
     */
    public TException() {
        super();
    }

    public TException(String message) {
        super(message);
    }

    /**
     * With only a cause, Throwable takes the cause's toString as the message.
     */
    public TException(Throwable cause) {
        super(cause);
    }

    public TException(String message, Throwable cause) {
        super(message, cause);
    }
}
