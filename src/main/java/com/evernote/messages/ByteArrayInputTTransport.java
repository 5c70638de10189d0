/*
 * Read-only Thrift transport that serves bytes from an in-memory array so a Thrift protocol can
 * deserialize a buffer. It always reports itself open, open and close do nothing, and writes
 * throw.
 */
package com.evernote.messages;

import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

import java.io.ByteArrayInputStream;

public class ByteArrayInputTTransport extends TTransport {
    public ByteArrayInputStream mByteArrayInputStream;

    public ByteArrayInputTTransport(byte[] input) {
        mByteArrayInputStream = new ByteArrayInputStream(input);
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public void open() throws TTransportException {
    }

    @Override
    public void close() {
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        int numBytesRead = 0;
        if (mByteArrayInputStream != null) {
            // At end of stream ByteArrayInputStream.read returns -1 for a positive len, and that
            // value goes straight back to the caller; 0 comes back only when the stream field is
            // null.
            numBytesRead = mByteArrayInputStream.read(buf, off, len);
        }
        return numBytesRead;
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException("Not implemented");
    }
}
