/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransport;

import java.nio.charset.StandardCharsets;

/**
 * Thrift's binary protocol: big-endian integers, length-prefixed strings and binary, one type
 * byte plus an i16 id per field, a STOP byte after the last field, and containers written as
 * their element type(s) and an i32 count.
 */
public class TBinaryProtocol extends TProtocol {

    /**
     * Keeps the upper 16 bits of a message's first i32, where a versioned header carries its
     * version.
     */
    protected static final int VERSION_MASK = 0xffff0000;
    /**
     * Has the sign bit set, so a versioned header always reads back as a negative i32; the low
     * byte is left free for the message type.
     */
    protected static final int VERSION_1 = 0x80010000;

    /**
     * Returned by every readStructBegin because the binary encoding carries no struct names.
     */
    private static final TStruct ANONYMOUS_STRUCT = new TStruct();

    /** Reject messages without the version header. */
    protected boolean strictRead_;
    /** Write messages with the version header. */
    protected boolean strictWrite_;

    /**
     * Scratch space for every fixed-size read and write; each call fills and drains it before
     * returning, so calls on one instance must not interleave.
     */
    private final byte[] buffer = new byte[8];

    /**
     * Makes binary protocols; by default they accept old-style messages and write versioned ones.
     */
    public static class Factory implements TProtocolFactory {
        protected boolean strictRead_;
        protected boolean strictWrite_;

        /**
         * Lenient reading and versioned writing, the same as the one-argument constructor.
         */
        public Factory() {
            this(false, true);
        }

        public Factory(boolean strictRead, boolean strictWrite) {
            strictRead_ = strictRead;
            strictWrite_ = strictWrite;
        }

        public TProtocol getProtocol(TTransport trans) {
            return new TBinaryProtocol(trans, strictRead_, strictWrite_);
        }
    }

    public TBinaryProtocol(TTransport trans) {
        this(trans, false, true);
    }

    public TBinaryProtocol(TTransport trans, boolean strictRead, boolean strictWrite) {
        super(trans);
        strictRead_ = strictRead;
        strictWrite_ = strictWrite;
    }

    /**
     * Strict form: header i32 (version ORed with type, so CALL gives 0x80010001), then name and
     * seqid; old form: name, type byte, seqid. readMessageBegin tells them apart by the sign of
     * the first i32.
     */
    public void writeMessageBegin(TMessage message) throws TException {
        if (strictWrite_) {
            int version = VERSION_1 | message.type;
            writeI32(version);
            writeString(message.name);
            writeI32(message.seqid);
        } else {
            writeString(message.name);
            writeByte(message.type);
            writeI32(message.seqid);
        }
    }

    public void writeMessageEnd() {
    }

    /**
     * Struct and container end markers write nothing; a struct ends only at the STOP byte from
     * writeFieldStop.
     */
    public void writeStructBegin(TStruct struct) {
    }

    public void writeStructEnd() {
    }

    /**
     * A field header takes three bytes: one type byte, then the id as a big-endian i16.
     */
    public void writeFieldBegin(TField field) throws TException {
        writeByte(field.type);
        writeI16(field.id);
    }

    public void writeFieldEnd() {
    }

    /**
     * A single STOP type byte with no id; readFieldBegin reads no id after it either.
     */
    public void writeFieldStop() throws TException {
        writeByte(TType.STOP);
    }

    /**
     * Key type, value type, then the i32 count; entries follow with no separators.
     */
    public void writeMapBegin(TMap map) throws TException {
        writeByte(map.keyType);
        writeByte(map.valueType);
        writeI32(map.size);
    }

    public void writeMapEnd() {
    }

    public void writeListBegin(TList list) throws TException {
        writeByte(list.elemType);
        writeI32(list.size);
    }

    public void writeListEnd() {
    }

    public void writeSetBegin(TSet set) throws TException {
        writeByte(set.elemType);
        writeI32(set.size);
    }

    public void writeSetEnd() {
    }

    public void writeBool(boolean b) throws TException {
        writeByte(b ? (byte) 1 : (byte) 0);
    }

    public void writeByte(byte b) throws TException {
        buffer[0] = b;
        trans_.write(buffer, 0, 1);
    }

    public void writeI16(short i16) throws TException {
        // Most significant byte first: 0x1234 is sent as 0x12 then 0x34.
        buffer[0] = (byte) (0xff & (i16 >> 8));
        buffer[1] = (byte) (0xff & (i16));
        trans_.write(buffer, 0, 2);
    }

    public void writeI32(int i32) throws TException {
        buffer[0] = (byte) (0xff & (i32 >> 24));
        buffer[1] = (byte) (0xff & (i32 >> 16));
        buffer[2] = (byte) (0xff & (i32 >> 8));
        buffer[3] = (byte) (0xff & (i32));
        trans_.write(buffer, 0, 4);
    }

    public void writeI64(long i64) throws TException {
        for (int i = 0; i < 8; i++) {
            // Byte i takes the bits starting at 56 - 8i, so byte 0 is the most significant and
            // byte 7 the least.
            buffer[i] = (byte) (0xff & (i64 >> (56 - 8 * i)));
        }
        trans_.write(buffer, 0, 8);
    }

    public void writeDouble(double dub) throws TException {
        // Sends the IEEE 754 bit pattern from doubleToLongBits as an i64.
        writeI64(Double.doubleToLongBits(dub));
    }

    public void writeString(String str) throws TException {
        // The length prefix counts UTF-8 bytes, not chars: "é" is written with length 2.
        writeBinary(str.getBytes(StandardCharsets.UTF_8));
    }

    public void writeBinary(byte[] bin) throws TException {
        // An i32 length, then the raw bytes; an empty array writes just four zero bytes.
        writeI32(bin.length);
        trans_.write(bin, 0, bin.length);
    }

    public TMessage readMessageBegin() throws TException {
        // In the strict form this is the version header; in the old form it is the name's byte
        // length.
        int size = readI32();
        if (size < 0) {
            // A header 0x80010001 passes the check and gives type 0x01 from its low byte.
            int version = size & VERSION_MASK;
            if (version != VERSION_1) {
                throw new TProtocolException(TProtocolException.BAD_VERSION, "Bad version in readMessageBegin");
            }
            // Java evaluates the arguments left to right, so the name is read before the seqid,
            // matching the write order.
            return new TMessage(readString(), (byte) (size & 0x000000ff), readI32());
        } else {
            // A non-negative first i32 means the old form, which strictRead rejects.
            if (strictRead_) {
                throw new TProtocolException(TProtocolException.BAD_VERSION, "Missing version in readMessageBegin, old client?");
            }
            // size is the name's byte length already read; the type byte and then the seqid follow
            // in this order.
            return new TMessage(new String(readBody(size), StandardCharsets.UTF_8), readByte(), readI32());
        }
    }

    public void readMessageEnd() {
    }

    public TStruct readStructBegin() {
        return ANONYMOUS_STRUCT;
    }

    public void readStructEnd() {
    }

    public TField readFieldBegin() throws TException {
        byte type = readByte();
        // STOP has no id on the wire, so reading an i16 here would consume the following bytes; id
        // 0 stands in, and the name is empty because names are not sent.
        short id = type == TType.STOP ? 0 : readI16();
        return new TField("", type, id);
    }

    public void readFieldEnd() {
    }

    public TMap readMapBegin() throws TException {
        byte keyType = readByte();
        byte valueType = readByte();
        // A negative count is rejected before the caller starts reading entries.
        return new TMap(keyType, valueType, checkSize(readI32()));
    }

    public void readMapEnd() {
    }

    public TList readListBegin() throws TException {
        byte elemType = readByte();
        return new TList(elemType, checkSize(readI32()));
    }

    public void readListEnd() {
    }

    public TSet readSetBegin() throws TException {
        byte elemType = readByte();
        return new TSet(elemType, checkSize(readI32()));
    }

    public void readSetEnd() {
    }

    public boolean readBool() throws TException {
        // Only the byte 1 is true; any other byte reads as false.
        return readByte() == 1;
    }

    public byte readByte() throws TException {
        trans_.readAll(buffer, 0, 1);
        return buffer[0];
    }

    public short readI16() throws TException {
        trans_.readAll(buffer, 0, 2);
        // The 0xff masks stop sign extension: bytes 0x00, 0xFF give 255, not -1.
        return (short) (((buffer[0] & 0xff) << 8) | (buffer[1] & 0xff));
    }

    public int readI32() throws TException {
        trans_.readAll(buffer, 0, 4);
        return ((buffer[0] & 0xff) << 24) | ((buffer[1] & 0xff) << 16) | ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
    }

    public long readI64() throws TException {
        trans_.readAll(buffer, 0, 8);
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // Each step shifts in the next byte, so the first byte read ends up most significant.
            value = (value << 8) | (buffer[i] & 0xff);
        }
        return value;
    }

    public double readDouble() throws TException {
        return Double.longBitsToDouble(readI64());
    }

    public String readString() throws TException {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    public byte[] readBytes() throws TException {
        // The length is checked before readBody allocates the array.
        return readBody(checkSize(readI32()));
    }

    private byte[] readBody(int size) throws TException {
        // readAll is asked for exactly size bytes of the body.
        byte[] body = new byte[size];
        trans_.readAll(body, 0, size);
        return body;
    }

    private static int checkSize(int size) throws TProtocolException {
        // Zero is allowed and yields an empty body; only negatives throw NEGATIVE_SIZE.
        if (size < 0) {
            throw new TProtocolException(TProtocolException.NEGATIVE_SIZE, "Negative length: " + size);
        }
        return size;
    }
}
