/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.transport;

/**
 * Byte channel under a protocol.
 */
public abstract class TTransport {

    public abstract boolean isOpen();

    public abstract void open() throws TTransportException;

    public abstract void close();

    /**
     * Reads up to len bytes into buf at off and returns how many were read.
     */
    public abstract int read(byte[] buf, int off, int len) throws TTransportException;

    /**
     * Reads exactly len bytes; a read that yields nothing (0 or -1) before that ends with an
     * exception.
     */
    public int readAll(byte[] buf, int off, int len) throws TTransportException {
        // got counts the bytes placed so far, and each read asks only for the rest, at off + got.
        // Example: len 10 with reads of 4 and then 6 ends with got 10.
        int got = 0;
        while (got < len) {
            int ret = read(buf, off + got, len - got);
            // A zero count is treated like end of stream, which also keeps the loop from spinning
            // forever on a read that returns nothing.
            if (ret <= 0) {
                throw new TTransportException(TTransportException.END_OF_FILE, "Cannot read. Remote side has closed. Tried to read " + len + " bytes, but only got " + got + " bytes.");
            }
            got += ret;
        }
        return got;
    }

    /**
     * Sends the whole array through the subclass's three-argument write.
     */
    public void write(byte[] buf) throws TTransportException {
        write(buf, 0, buf.length);
    }

    public abstract void write(byte[] buf, int off, int len) throws TTransportException;

    /**
     * Sends whatever is buffered; nothing to do for unbuffered transports.
     */
    public void flush() throws TTransportException {
    }
}
