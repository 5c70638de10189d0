/*
 * Buffers data for a request body. Writes go to memory until a write would pass the limit; then
 * the buffered bytes are copied into a temporary file, and every later write appends there.
 * getData and transfer read back from whichever place holds the data, and reset returns the store
 * to the empty in-memory state.
 */
package com.evernote.android.edam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * ByteStore that keeps up to memoryLimit bytes in memory and moves everything to a temporary file
 * in the given directory (the system temp directory when null) once more is written. reset() and
 * close() drop the data and the file; the store can be written again afterwards.
 */
public class DiskBackedByteStore extends ByteStore {
    private final File mDirectory;
    private final int mMemoryLimit;
    private ByteArrayOutputStream mMemory = new ByteArrayOutputStream();
    private File mFile;
    private OutputStream mFileStream;
    /**
     * Total bytes accepted since the last reset, whether they sit in memory or in the file.
     */
    private int mBytesWritten;

    public DiskBackedByteStore(File directory, int memoryLimit) {
        mDirectory = directory;
        mMemoryLimit = memoryLimit;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        // The spill check runs before the write, so memory never holds more than the limit. With a
        // limit of 10, 8 buffered bytes and a write of 4, the 8 bytes move to the file and the 4
        // follow them there. Once spilled, the store stays on disk until reset.
        if (mFileStream == null && mMemory.size() + length > mMemoryLimit) {
            mFile = File.createTempFile("edam", ".buf", mDirectory);
            mFileStream = new FileOutputStream(mFile);
            mMemory.writeTo(mFileStream);
            // A fresh buffer releases the copied bytes; from here on mMemory stays empty while the
            // file is in use.
            mMemory = new ByteArrayOutputStream();
        }
        if (mFileStream != null) {
            mFileStream.write(buffer, offset, length);
        } else {
            mMemory.write(buffer, offset, length);
        }
        mBytesWritten += length;
    }

    @Override
    public void flush() throws IOException {
        if (mFileStream != null) {
            mFileStream.flush();
        }
    }

    @Override
    public byte[] getData() throws IOException {
        if (mFileStream == null) {
            return mMemory.toByteArray();
        }
        // Flushing first puts bytes still held in the file stream on disk before the file is read
        // back.
        flush();
        // Sized by the byte count, so the copy rarely has to grow its array.
        ByteArrayOutputStream data = new ByteArrayOutputStream(mBytesWritten);
        try (InputStream in = new FileInputStream(mFile)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, read);
            }
        }
        return data.toByteArray();
    }

    /**
     * Copies everything written so far into the sink; the data stays, so a retried request can
     * send it again.
     */
    @Override
    public void transfer(BufferedSink sink) throws IOException {
        if (mFileStream == null) {
            sink.write(mMemory.toByteArray());
            return;
        }
        flush();
        try (Source source = Okio.source(mFile)) {
            sink.writeAll(source);
        }
    }

    @Override
    public void reset() throws IOException {
        mMemory = new ByteArrayOutputStream();
        mBytesWritten = 0;
        if (mFileStream != null) {
            try {
                mFileStream.close();
            } finally {
                mFileStream = null;
                mFile.delete();
                mFile = null;
            }
        }
    }

    @Override
    public void close() throws IOException {
        reset();
    }

    @Override
    public int getBytesWritten() {
        return mBytesWritten;
    }
}
