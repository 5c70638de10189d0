/*
 * Walks a PNG byte stream one chunk at a time. Each chunk it passes is either copied to an output
 * stream or, when no output is given, skipped. The constructor consumes the 8-byte signature and
 * the first chunk descriptor, and every move reads the next descriptor. Between calls, the input
 * therefore sits just past the current chunk's length and name, whose raw bytes are held in
 * _currChunkDescr and have not been written out yet. Callers check the current chunk's name, then
 * pass it on, pull its data out (read-only walkers only) or finish a rewrite with copyRest.
 */
package com.evernote.eninkcontrol.png;

import com.evernote.eninkcontrol.util.BytesHelper;
import com.evernote.eninkcontrol.util.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PNGChunkWalker {

    public static String TAG = "PNGChunkWalker";

    public static final int PNG_FILE_SIGNATURE_SIZE = 8;
    public static final int PNG_FILE_CHUNK_DESCRIPTOR_SIZE = 8;
    public static final int PNG_FILE_CHUNK_DATALEN_SIZE = 4;
    public static final int PNG_FILE_CHUNK_NAME_SIZE = 4;
    public static final int PNG_FILE_CHUNK_CRC_SIZE = 4;


    public InputStream _in;
    public OutputStream _out;
    public byte[] _buf;

    /**
     * Holds the current descriptor: 4 big-endian length bytes, then 4 name bytes. It is kept so it
     * can be written to the output later. _currChunkLen is the data length still unread, which
     * readChunkPortion lowers.
     */
    public byte[] _currChunkDescr = new byte[PNG_FILE_CHUNK_DESCRIPTOR_SIZE];
    public int _currChunkLen;

    public PNGChunkWalker(InputStream in, OutputStream out) throws IOException {
        _buf = new byte[4096];
        _in = in;
        _out = out;

        if (_out != null) {
            FileHelper.safeCopy(_in, _out, PNG_FILE_SIGNATURE_SIZE, _buf);
        } else {
            FileHelper.skipBytes(_in, PNG_FILE_SIGNATURE_SIZE, _buf);
        }
        readDescriptor();
    }

    /**
     * With a non-null out, the signature and every earlier chunk are already copied, and the
     * matched descriptor is consumed but unwritten. nextChunk returns false only on the end chunk,
     * so a failed search leaves the walker there. With last set, that walker is returned so the
     * caller can insert chunks just before the end.
     */
    public static PNGChunkWalker locateChunkPNG(InputStream in, OutputStream out, byte[] chunkName, boolean last) throws IOException {
        if (in == null) return null;
        PNGChunkWalker pcw = new PNGChunkWalker(in, out);
        do {
            if (pcw.isChunkWithName(chunkName)) {
                return pcw;
            }
        } while (pcw.nextChunk());
        // if not found we already on last chunk, we have a chance to check if we are on end and return
        if (last && pcw.isEndChunk()) {
            return pcw;
        }

        return null;
    }

    public boolean copyRest() throws IOException {
        // copy the current chunk descriptor and everything left in the input
        _out.write(_currChunkDescr);
        FileHelper.safeCopy(_in, _out, -1, _buf);
        return true;
    }

    public boolean isChunkWithName(byte[] chunkName) {
        return BytesHelper.isEqualSubarrays(_currChunkDescr, PNG_FILE_CHUNK_DATALEN_SIZE, chunkName, 0, PNG_FILE_CHUNK_NAME_SIZE);
    }

    public boolean isEndChunk() {
        return isChunkWithName(PUPng.END_CHUNK_NAME);
    }

    public boolean isPageHuaweiSignatureChunk() {
        return isChunkWithName(PUPng.PAGE_HUAWEI_SIGNATURE_CHUNK_NAME);
    }

    public boolean isPageResourceChunk() {
        return isChunkWithName(PUPng.PAGE_RESOURCE_CHUNK_NAME);
    }

    public boolean isPageSignatureChunk() {
        return isChunkWithName(PUPng.PAGE_SIGNATURE_CHUNK_NAME);
    }

    public boolean isPageUnzippedMetaChunk() {
        return isChunkWithName(PUPng.PAGE_META_CHUNK_NAME);
    }

    public boolean isPageZippedMetaChunk() {
        return isChunkWithName(PUPng.PAGE_META_ZIP_CHUNK_NAME);
    }

    public boolean nextChunk() throws IOException {
        if (isEndChunk()) {
            return false;
        }

        if (_out != null) {
            _out.write(_currChunkDescr);
            // also we need to copy chunk data + 4 bytes CRC
            FileHelper.safeCopy(_in, _out, _currChunkLen + PNG_FILE_CHUNK_CRC_SIZE, _buf);
        } else {
            FileHelper.skipBytes(_in, _currChunkLen + PNG_FILE_CHUNK_CRC_SIZE, _buf);
        }

        readDescriptor();
        return true;
    }

    /**
     * Skips the chunk even when an output is set, so neither its descriptor nor its data reaches
     * the output; rewrites drop chunks this way.
     */
    public boolean nextChunkNoCopy() throws IOException {
        if (isEndChunk()) {
            return false;
        }

        FileHelper.skipBytes(_in, _currChunkLen + PNG_FILE_CHUNK_CRC_SIZE, _buf);
        readDescriptor();
        return true;
    }

    /**
     * Needs a read-only walker and a non-end chunk with data left. Copies only the data remaining
     * after any readChunkPortion, then skips the CRC. Example: for a 1016-byte chunk, a 16-byte
     * portion read leaves 1000 bytes copied and 4 skipped.
     */
    public void nextChunkWithCopyRestData(OutputStream out) throws IOException {
        if ((_currChunkLen <= 0) || (isEndChunk()) || (_out != null)) {
            throw new IOException("nextShunkWithCopyData: illegal arguments");
        }

        FileHelper.safeCopy(_in, out, _currChunkLen, _buf);
        // we need to skip CRC which has no need to copy
        FileHelper.skipBytes(_in, PNG_FILE_CHUNK_CRC_SIZE, _buf);

        readDescriptor();
    }

    public byte[] nextChunkWithCopyRestDataToArray() throws IOException {
        if ((_currChunkLen <= 0) || (isEndChunk()) || (_out != null)) {
            throw new IOException("nextShunkWithCopyData: illegal arguments");
        }

        byte[] chunkData = readBytes(_in, _currChunkLen, _buf);

        // we need to skip CRC which has no need to copy
        FileHelper.skipBytes(_in, PNG_FILE_CHUNK_CRC_SIZE, _buf);

        readDescriptor();
        return chunkData;
    }

    /**
     * Reads exactly len bytes into the start of data and lowers _currChunkLen by len, so a
     * following copy takes only the rest.
     */
    public void readChunkPortion(byte[] data, int len) throws IOException {
        if ((data.length < len) || (len <= 0) ||
                (_currChunkLen < len) || (isEndChunk()) ||
                (_out != null)) {
            throw new IOException("readChunkPortion: illegal arguments");
        }
        FileHelper.safeRead(_in, data, 0, len);
        _currChunkLen -= len;
    }

    public void readDescriptor() throws IOException {
        int b = FileHelper.safeRead(_in, _currChunkDescr, 0, PNG_FILE_CHUNK_DESCRIPTOR_SIZE);
        if (b != _currChunkDescr.length) {
            throw new IOException("readDescriptor: file corrupted: could not be read");
        }
        _currChunkLen = BytesHelper.readBigEndianInt(_currChunkDescr, 0);
        // The upper bound keeps _currChunkLen + PNG_FILE_CHUNK_CRC_SIZE, which the move methods
        // compute, from overflowing int.
        if (_currChunkLen < 0 || _currChunkLen > Integer.MAX_VALUE - PNG_FILE_CHUNK_CRC_SIZE) {
            throw new IOException("readDescriptor: file corrupted: invalid chunk length");
        }
    }

    /**
     * Capacity is capped at the buffer size so a large declared length allocates nothing up front.
     * A read returning zero or less ends the loop early, so the result can be shorter than len.
     */
    private static byte[] readBytes(InputStream in, int len, byte[] buf) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(len, buf.length));
        int remaining = len;
        while (remaining > 0) {
            int n = FileHelper.safeRead(in, buf, 0, Math.min(remaining, buf.length));
            if (n <= 0) {
                break;
            }
            bos.write(buf, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }

}
