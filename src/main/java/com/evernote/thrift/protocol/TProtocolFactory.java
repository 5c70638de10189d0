/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.protocol;

import com.evernote.thrift.transport.TTransport;

/**
 * Makes a protocol over a given transport.
 */
public interface TProtocolFactory {
    TProtocol getProtocol(TTransport trans);
}
