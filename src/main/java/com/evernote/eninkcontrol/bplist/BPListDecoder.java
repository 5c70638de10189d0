/*
 * Decodes a binary property list held in a byte array into a BPListObject tree. parseObjectTable
 * checks the "bplist00" magic and reads the 32-byte trailer into inherited fields (offset size,
 * ref size, object count, top object, offset table position). It then seeks to each object through
 * the offset table and parses it with parseObjectAtCurrentPos. Scalars go into the reference table
 * as plain Java values, and arrays and dicts go in as flattened lists of object refs; only the top
 * object is then expanded against that table. Because the trailer fields live on the instance, the
 * static entry points build a fresh decoder for every call, and the trailer must be read before
 * any ref lookup.
 */
package com.evernote.eninkcontrol.bplist;

import com.evernote.eninkcontrol.util.BytesHelper;
import com.evernote.eninkcontrol.util.DateHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Caution: not thread safe!
 */
public class BPListDecoder extends BPListCoderBase {
    public static final String TAG = "BPListDecoder";

    /**
     * Parses a complete bplist byte array on a new decoder, so no trailer state from an earlier
     * decode is reused.
     */
    public static BPListObject decodeBPList(byte[] data) throws IOException {
        return new BPListDecoder().parseObjectTable(data);
    }

    @SuppressWarnings("SameParameterValue")
    public static BPListObject decodeBPList(InputStream data, int dataSize, boolean isUncompressed) throws IOException {
        // With isUncompressed the buffer is one byte longer: index 0 holds 0x62 and the stream's
        // dataSize bytes are copied in starting at index 1.
        byte[] bplist = new byte[isUncompressed ? dataSize + 1 : dataSize];
        if(isUncompressed) {
            bplist[0] = 0x62; //b
        }
        // a single read may return fewer bytes than requested
        int start = isUncompressed ? 1 : 0;
        // Keeps reading until dataSize bytes have arrived or the stream ends; on an early end the
        // rest of the buffer stays zero-filled and is parsed as it is.
        int total = 0;
        while (total < dataSize) {
            int n = data.read(bplist, start + total, dataSize - total);
            if (n < 0) {
                break;
            }
            total += n;
        }

        return new BPListDecoder().parseObjectTable(bplist);
    }

    @Override
    public void setPositionToObjectWithRef(ByteBuffer buffer, int ref) throws IOException {
        try {
            // Buffer.position rejects offsets outside the buffer with a runtime exception, which
            // is rethrown here as an IOException.
            buffer.position(getOffsetForRef(buffer, ref));
        } catch (Exception e) {
            throw new IOException("BPListDecoder: can not set buffer position", e);
        }
    }

    @Override
    public int getOffsetForRef(ByteBuffer buffer, int ref) throws IOException {
        // The offset table is an array of _offsetIntSize-byte entries, so ref 3 with 2-byte
        // entries and the table at 100 reads the 2 bytes at offset 106.
        int offset = _offsetTableOffset + ref * _offsetIntSize;
        return (int) readNumToLongAtPos(buffer, offset, _offsetIntSize);
    }

    /**
     * Rejects negative counts and counts whose payload cannot fit in the bytes left, before any
     * array is allocated. For example, count 10 with elementSize 2 and 15 bytes remaining gives 20
     * > 15 and throws. The long cast keeps the product from overflowing, and an elementSize of 0
     * is treated as 1.
     */
    private static void checkCount(ByteBuffer data, int count, int elementSize) throws IOException {
        if (count < 0 || (long) count * Math.max(elementSize, 1) > data.remaining()) {
            throw new IOException("BPListDecoder: object size " + count + " exceeds available data");
        }
    }

    private byte readByte(ByteBuffer data) throws IOException {
        try {
            return data.get();
        } catch (Exception e) {
            throw new IOException("BPListDecoder: can not read bplist marker", e);
        }
    }

    /**
     * Reads the int object that follows a 0xF size nibble: the marker must be 0x1n, and it is
     * followed by 2^n big-endian bytes. For example, 0x11 0x01 0x2C gives 300.
     */
    public final int readCount(ByteBuffer data) throws IOException {
        int val = data.get() & 0xFF;
        int intMarker = (val & 0xF0) >> 4;
        if(intMarker != 1) {
            throw new IOException(
                    "variableLengthInt: Illegal marker " + Integer.toBinaryString(val));
        }
        int byteCount = 1 << (val & 0x00F);
        int intVal = 0;

        for (int i = 0; i < byteCount; i++) {
            intVal = intVal << 8 | data.get() & 0xFF;
        }
        return intVal;
    }

    @Override
    public int readObjectRefAtCurrentPos(ByteBuffer buffer) throws IOException {
        // Reads one object ref at the current position and advances it; 1- and 2-byte refs are
        // masked to unsigned values, and 4-byte refs come back as a signed int.
        switch(_objectRefSize) {
            case 1:
                return buffer.get() & 0xFF;
            case 2:
                return buffer.getShort() & 0xFFFF;
            case 4:
                return buffer.getInt();
        }

        throw new IOException(String.format("parseHeader: reading objectRef value with size=%d is not supported", _objectRefSize));
    }

    @Override
    public long readNumToLongAtPos(ByteBuffer buffer, int offset, int size) throws IOException {
        // Absolute read at offset, so the buffer position is not changed; 1- and 2-byte values are
        // unsigned, and 4- and 8-byte values keep their sign.
        switch(size) {
            case 1:
                return buffer.get(offset) & 0xFF;
            case 2:
                return buffer.getShort(offset) & 0xFFFF;
            case 4:
                return buffer.getInt(offset);
            case 8:
                return buffer.getLong(offset);
        }

        throw new IOException(String.format("parseHeader: reading int value with byteCount=%d is not supported", size));
    }

    /**
     * Accumulates byteCount big-endian bytes, so 0x01 0x00 gives 256; with 8 bytes the top bit
     * becomes the sign of the long.
     */
    public final long parseInt(ByteBuffer data, int byteCount) throws IOException {
        long val = 0;
        if (byteCount > 8) {
            throw new IOException("parseInt: unsupported byte count:" + byteCount);
        }

        for (int i = 0; i < byteCount; i++) {
            val = val << 8 | data.get() & 0xFF;
        }

        return val;
    }

    //decode time value
    public final Object parseDate(ByteBuffer data) throws IOException {
        // The payload is always an 8-byte double of seconds, which DateHelper converts to a date
        // object.
        double seconds = data.getDouble();
        return DateHelper.CFAbsoluteTimeToDate(seconds);
    }

    //decode string value (ASCII)
    public final Object parseAsciiString(ByteBuffer data, int byteCount) throws IOException {
        // For ASCII strings the count is the byte length, one byte per character.
        checkCount(data, byteCount, 1);
        byte[] strBuff = new byte[byteCount];
        data.get(strBuff);
        return new String(strBuff, "ASCII");
    }

    //decode string value (UTF16-BE)
    public final Object parseUnicodeString(ByteBuffer data, int byteCount) throws IOException {
        // Here the count is in UTF-16 units of two bytes each, hence element size 2 in the bound
        // check.
        checkCount(data, byteCount, 2);
        char[] strBuff = new char[byteCount];

        for (int i = 0; i < byteCount; i++) {
            strBuff[i] = data.getChar();
        }

        return new String(strBuff);
    }

    public final Object parseReal(ByteBuffer data, int byteCount) throws IOException {
        switch (byteCount) {
            case 4:
                return data.getFloat();
            case 8:
                return data.getDouble();
        }
        throw new IOException("parseReal: unsupported byte count:" + byteCount);
    }

    public final Object parseData(ByteBuffer data, int count) throws IOException {
        checkCount(data, count, 1);
        byte[] buf = new byte[count];
        data.get(buf);
        return buf;
    }

    public final Object parseArray(ByteBuffer data, int count) throws IOException {
        // Only the element refs are read here; FlattenArray keeps them unresolved until
        // getExpanded walks the reference table.
        checkCount(data, count, _objectRefSize);
        FlattenArray fa = new FlattenArray(count);

        for (int ix = 0; ix < count; ix++) {
            fa.objref[ix] = readObjectRefAtCurrentPos(data);
        }
        return fa;
    }

    public final Object parseDict(ArrayList<Object> refTable, ByteBuffer data, int count) throws IOException {
        checkCount(data, count, 2 * _objectRefSize);
        FlattenDict fd = new FlattenDict(count);

        // The dict body stores all key refs first and then all value refs, so two passes are
        // needed; keyref[ix] pairs with objref[ix].
        for (int ix = 0; ix < count; ix++) {
            fd.keyref[ix] = readObjectRefAtCurrentPos(data);
        }
        for (int ix = 0; ix < count; ix++) {
            fd.objref[ix] = readObjectRefAtCurrentPos(data);
        }

        return fd;
    }

    /**
     *
     * @param data
     * @return the decoded object, or null for the null marker
     * @throws IOException
     */
    public final Object parseObjectAtCurrentPos(ArrayList<Object> refTable, ByteBuffer data) throws IOException {
        Object retobj = null;
        int data_sizeNibble;
        int data_byteCount;

        // Reading through readByte turns an exhausted buffer into an IOException; the mask undoes
        // Java's sign extension, so 0xD2 compares as 210.
        int marker = readByte(data); int nibMarker;
        marker &= 0xFF;

        // high nibble is the object type, low nibble holds the size or the size marker
        switch(marker & 0xF0) {
            // In type 0, 0x00 decodes as null, 0x08 as false and 0x09 as true; 0x0F and every
            // other low nibble are rejected.
            case 0x00:
                if(marker == 0x00) {
                    retobj = null;
                } else {
                    if(marker == 0x0F) {
                        throw new IOException("parsePrimitive: illegal primitive(fill byte is not expecting here) ");
                    }

                    switch (marker) {
                        case 0x08:
                            retobj = Boolean.FALSE;
                            break;
                        case 0x09:
                            retobj = Boolean.TRUE;
                            break;
                        default:
                            throw new IOException("parsePrimitive: illegal primitive " + Integer.toBinaryString(marker & 0x0F));
                    }
                }
                break;
            case 0x10:
                // The low nibble is log2 of the byte count, so marker 0x12 reads a 4-byte integer.
                data_byteCount = (1 << (marker & 0x0F));
                retobj = parseInt(data, data_byteCount);
                break;
            case 0x20:
                data_byteCount = 1 << (marker & 0x0F);
                retobj = parseReal(data, data_byteCount);
                break;
            case 0x30:
                // Only marker 0x33 is accepted as a date.
                switch (marker & 0x0F) {
                    case 0x03:
                        retobj = parseDate(data);
                        break;
                    default:
                        throw new IOException("parseObjectTable: illegal marker " + Integer.toBinaryString(marker));
                }
                break;
            case 0x40:
                // Low nibbles 0 to 14 are the length itself; 0xF means an int object follows with
                // the length, e.g. 0x4F 0x10 0x20 gives 32 bytes.
                data_sizeNibble = marker & 0x0F;
                if (data_sizeNibble == 0xF) {
                    data_byteCount = readCount(data);
                } else {
                    data_byteCount = data_sizeNibble;
                }
                retobj = parseData(data, data_byteCount);
                break;
            case 0x50:
                data_sizeNibble = marker & 0x0F;
                if (data_sizeNibble == 0xF) {
                    data_byteCount = readCount(data);
                } else {
                    data_byteCount = data_sizeNibble;
                }
                retobj = parseAsciiString(data, data_byteCount);
                break;
            case 0x60:
                data_sizeNibble = marker & 0x0F;
                if (data_sizeNibble == 0xF) {
                    data_byteCount = readCount(data);
                } else {
                    data_byteCount = data_sizeNibble;
                }
                retobj = parseUnicodeString(data, data_byteCount);
                break;
            case 0x80:
                nibMarker = marker & 0x0F;
                // UID markers (0x8n) are reported and always rejected with an IOException.
                data_byteCount = nibMarker + 1; //UID length is stored as length - 1
                System.out.println("uid " + data_byteCount);
                throw new IOException("parseObjectTable: illegal marker (uid not yet supported )" + Integer.toBinaryString(marker));
            case 0xA0:
                data_sizeNibble = marker & 0x0F;
                if (data_sizeNibble == 0xF) {
                    data_byteCount = readCount(data);
                } else {
                    data_byteCount = data_sizeNibble;
                }

                retobj = parseArray(data, data_byteCount);
                break;
            case 0xC0:
                throw new IOException("parseObjectTable: illegal marker (SET is not implemented) " + Integer.toBinaryString(marker));
            case 0xD0:
                data_sizeNibble = marker & 0x0F;
                if (data_sizeNibble == 0xF) {
                    data_byteCount = readCount(data);
                } else {
                    data_byteCount = data_sizeNibble;
                }
                retobj = parseDict(refTable, data, data_byteCount);
                break;
            default:
                throw new IOException("parseObjectTable: illegal marker " + Integer.toBinaryString(marker));
        }

        // Null only for marker 0x00; every other path returns a value or throws.
        return retobj;
    }

    public final BPListObject parseObjectTable(byte[] data) throws IOException {
        // The bplist format stores multi-byte values big-endian, and every relative and absolute
        // read below relies on this order.
        ByteBuffer wb = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);

        byte[] bplistcomp = BytesHelper.toBytes("bplist00");
        // 40 bytes is the minimum: the 8-byte magic plus the 32-byte trailer.
        if(data.length < 8 + 32 || !BytesHelper.isEqualSubarrays(data, 0, bplistcomp, 0, 8)) {
            throw new IOException("parseHeader: File does not start with 'bplist00' magic.");
        }

        // trailer occupies the last 32 bytes, its first 5 bytes are unused
        wb.position(data.length - 32 + 5);

        _sortVersion = wb.get();

        _offsetIntSize = wb.get() & 0xFF;

        _objectRefSize = wb.get() & 0xFF;

        // The 8-byte trailer values are truncated to int, and the check below rejects counts that
        // come out negative.
        _numObjects = (int)wb.getLong();
        _topObject = (int)wb.getLong();
        _offsetTableOffset = (int)wb.getLong();

        // Caps the parse loop at the data length and requires the top object index to lie inside
        // the table.
        if (_numObjects < 0 || _numObjects > data.length || _topObject < 0 || _topObject >= _numObjects) {
            throw new IOException("parseHeader: invalid object count or top object reference");
        }

        ArrayList<Object> refTable = new ArrayList<>();
        // Objects are parsed in index order, so each object's position in refTable equals its ref
        // number.
        for (int index = 0; index < _numObjects; index++) {
            setPositionToObjectWithRef(wb, index);
            Object out = parseObjectAtCurrentPos(refTable, wb);
            refTable.add(out);
        }

        Object topObject = refTable.get(_topObject);

        BPListObject top;

        // Containers are expanded against the full table, BPListObjects are used directly, and
        // other scalars are wrapped.
        if(topObject instanceof IFlatten) {
            top = ((IFlatten)topObject).getExpanded(refTable);
        } else if(topObject instanceof BPListObject) {
            top = (BPListObject)topObject;
        } else {
            top = new BPListSimpleObject(topObject); //wrap in simple object
        }

        return top;
    }
}
