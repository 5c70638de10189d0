/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift;

import com.evernote.thrift.protocol.TProtocol;

/**
 * Server side of a service: reads one call from in, runs it and writes the reply to out.
 */
public interface TProcessor {
    /**
     * Request and reply use separate protocol parameters, so they may sit on different transports;
     * failures propagate as TException.
     */
    boolean process(TProtocol in, TProtocol out) throws TException;
}
