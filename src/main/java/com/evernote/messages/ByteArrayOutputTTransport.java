/*
 * Write-only Thrift transport that collects everything a protocol serializes into an in-memory
 * buffer, read back with toByteArray. It always reports itself open, open and close do nothing,
 * and reads throw.
 */
package com.evernote.messages;

import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

import java.io.ByteArrayOutputStream;

public class ByteArrayOutputTTransport extends TTransport {
    public ByteArrayOutputStream mByteArrayOutputStream;

    public ByteArrayOutputTTransport() {
        mByteArrayOutputStream = new ByteArrayOutputStream();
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
        throw new TTransportException("Not implemented");
    }

    /**
     * ByteArrayOutputStream.toByteArray returns a new array holding all bytes written so far, so
     * later writes do not change an array already returned.
     */
    public byte[] toByteArray() {
        return mByteArrayOutputStream.toByteArray();
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        mByteArrayOutputStream.write(buf, off, len);
    }
}
