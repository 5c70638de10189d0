package com.evernote.android.edam;

import java.io.IOException;
import java.io.OutputStream;

import okio.BufferedSink;

/**
 * Abstract base class for all of our ByteStore implementations.
 */
public abstract class ByteStore extends OutputStream {
    /**
     * The data written through this OutputStream is read back either as an array or by copying it
     * into an okio sink.
     */
    public abstract byte[] getData() throws IOException;
    public abstract void transfer(BufferedSink sink) throws IOException;

    /**
     * reset the store by clearing and prepping the stream for writing
     */
    public abstract void reset() throws IOException;

    public abstract int getBytesWritten();
}
