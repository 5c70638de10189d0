/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Transport over a plain input stream and output stream, either of which may be null.
 */
public class TIOStreamTransport extends TTransport {

    /**
     * Either field may be null: read needs the input stream, write and flush need the output
     * stream, and each throws NOT_OPEN when its stream is missing. close sets both to null, so the
     * same error follows any use after closing.
     */
    protected InputStream inputStream_ = null;
    protected OutputStream outputStream_ = null;

    public TIOStreamTransport(InputStream is, OutputStream os) {
        inputStream_ = is;
        outputStream_ = os;
    }

    /**
     * The streams come open from the caller.
     */
    public boolean isOpen() {
        // Stays true after close as well; only the null checks in read, write and flush reflect a
        // closed stream.
        return true;
    }

    /**
     * Nothing to open, since the streams arrive ready from the constructor.
     */
    public void open() throws TTransportException {
    }

    public void close() {
        // Each stream's close error is dropped so that a failure on the input stream still lets
        // the output stream be closed.
        if (inputStream_ != null) {
            try {
                inputStream_.close();
            } catch (IOException ignored) {
            }
            inputStream_ = null;
        }
        if (outputStream_ != null) {
            try {
                outputStream_.close();
            } catch (IOException ignored) {
            }
            outputStream_ = null;
        }
    }

    public int read(byte[] buf, int off, int len) throws TTransportException {
        if (inputStream_ == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Cannot read from null inputStream");
        }
        int bytesRead;
        try {
            // May fill fewer than len bytes; readAll in TTransport calls this in a loop until the
            // whole span is full.
            bytesRead = inputStream_.read(buf, off, len);
        } catch (IOException iox) {
            throw new TTransportException(TTransportException.UNKNOWN, iox);
        }
        // The stream's negative end-of-stream result becomes END_OF_FILE, so callers only ever get
        // counts of zero or more.
        if (bytesRead < 0) {
            throw new TTransportException(TTransportException.END_OF_FILE);
        }
        return bytesRead;
    }

    public void write(byte[] buf, int off, int len) throws TTransportException {
        if (outputStream_ == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Cannot write to null outputStream");
        }
        try {
            outputStream_.write(buf, off, len);
        } catch (IOException iox) {
            throw new TTransportException(TTransportException.UNKNOWN, iox);
        }
    }

    public void flush() throws TTransportException {
        if (outputStream_ == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Cannot flush null outputStream");
        }
        try {
            outputStream_.flush();
        } catch (IOException iox) {
            throw new TTransportException(TTransportException.UNKNOWN, iox);
        }
    }
}
