package com.evernote.eninkcontrol.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * Passes every written byte on to a wrapped stream and feeds the same bytes to a CRC32, so
 * getCRC32 holds the checksum of all data sent through.
 */
public class CRCOutputStream extends OutputStream {
    public OutputStream _wrapped;
    public CRC32 _crc=new CRC32();

    public CRCOutputStream(OutputStream wrapped, CRC32 crc) {
        super();
        _wrapped = wrapped;
        // The caller's CRC32 replaces the one from the field initializer, so its running value
        // keeps accumulating and stays readable by the caller.
        _crc = crc;
    }

    public CRC32 getCRC32() {
        return _crc;
    }

    @Override
    public void close() throws IOException {
        _wrapped.close();
    }

    @Override
    public void flush() throws IOException {
        _wrapped.flush();
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // The wrapped write runs first; if it throws, the checksum is not updated for those bytes.
        _wrapped.write(buffer, offset, count);
        _crc.update(buffer, offset, count);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        _wrapped.write(buffer);
        _crc.update(buffer);
    }

    @Override
    public void write(int oneByte) throws IOException {
        _wrapped.write(oneByte);
        // CRC32.update(int) uses only the low eight bits, matching what OutputStream.write(int)
        // writes.
        _crc.update(oneByte);
    }
}
