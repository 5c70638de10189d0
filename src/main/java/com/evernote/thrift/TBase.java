/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift;

import com.evernote.thrift.protocol.TProtocol;

import java.io.Serializable;

/**
 * A generated struct: it reads itself from and writes itself to a protocol.
 */
public interface TBase<T> extends Serializable {
    /**
     * Fills this object's fields from the protocol; it must accept exactly what write produces.
     */
    void read(TProtocol iprot) throws TException;

    /**
     * Writes the fields with the ids and wire types that read expects.
     */
    void write(TProtocol oprot) throws TException;
}
