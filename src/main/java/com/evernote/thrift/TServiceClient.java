/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift;

import com.evernote.thrift.protocol.TProtocol;

/**
 * A generated service client, sending on the output protocol and reading replies on the input one.
 */
public interface TServiceClient {
    /**
     * Protocol that replies are read from.
     */
    TProtocol getInputProtocol();

    /**
     * Protocol that outgoing call messages are written to, before the matching reply is read from
     * the input protocol.
     */
    TProtocol getOutputProtocol();
}
