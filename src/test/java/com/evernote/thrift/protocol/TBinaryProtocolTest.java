/*
 * Round-trips values through TBinaryProtocol over in-memory streams. Item is a hand-written struct
 * in the manner of generated code that writes its non-null fields and reads back the ones it
 * knows. Each test writes into out through writer, and reader() then reads a copy of what has been
 * written so far, so all writing must come first. The tests cover a whole call message, skipping
 * unknown fields of every kind, and the errors for a negative size and for an unknown type.
 */
package com.evernote.thrift.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TIOStreamTransport;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TBinaryProtocolTest {

    /** Test struct in the generated style: 1 name, 2 data (binary), 3 child, 4 tags, 5 counts. */
    static class Item implements TBase<Item> {
        static final TStruct STRUCT_DESC = new TStruct("Item");
        /**
         * Field IDs and types here must match the pairs tested in read. On a mismatch, read skips
         * the field as unknown and leaves the member null.
         */
        static final TField NAME = new TField("name", TType.STRING, (short) 1);
        static final TField DATA = new TField("data", TType.STRING, (short) 2);
        static final TField CHILD = new TField("child", TType.STRUCT, (short) 3);
        static final TField TAGS = new TField("tags", TType.LIST, (short) 4);
        static final TField COUNTS = new TField("counts", TType.MAP, (short) 5);

        String name;
        byte[] data;
        Item child;
        List<String> tags;
        Map<String, Long> counts;

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            // Field headers are read until STOP. A field is decoded only when both its ID and its
            // wire type match; otherwise skip consumes its value so that the next header is read
            // at the right place.
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 1 && field.type == TType.STRING) {
                    name = iprot.readString();
                } else if (field.id == 2 && field.type == TType.STRING) {
                    // Binary data shares the STRING wire type with name, so only the ID tells them
                    // apart; readBytes returns raw bytes where readString would decode text.
                    data = iprot.readBytes();
                } else if (field.id == 3 && field.type == TType.STRUCT) {
                    child = new Item();
                    child.read(iprot);
                } else if (field.id == 4 && field.type == TType.LIST) {
                    TList list = iprot.readListBegin();
                    // readListBegin has to reject a negative size itself. A new ArrayList with
                    // negative capacity would throw IllegalArgumentException, not the
                    // TProtocolException that negativeSizeAndUnknownTypeAreRejected expects.
                    tags = new ArrayList<>(list.size);
                    for (int i = 0; i < list.size; i++) {
                        tags.add(iprot.readString());
                    }
                    iprot.readListEnd();
                } else if (field.id == 5 && field.type == TType.MAP) {
                    TMap map = iprot.readMapBegin();
                    counts = new HashMap<>();
                    for (int i = 0; i < map.size; i++) {
                        counts.put(iprot.readString(), iprot.readI64());
                    }
                    iprot.readMapEnd();
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Fields go out in ID order, each with its header. The closing field stop is what ends
         * read's loop; without it a reader would take the following bytes as another field header.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(STRUCT_DESC);
            if (name != null) {
                oprot.writeFieldBegin(NAME);
                oprot.writeString(name);
                oprot.writeFieldEnd();
            }
            if (data != null) {
                oprot.writeFieldBegin(DATA);
                oprot.writeBinary(data);
                oprot.writeFieldEnd();
            }
            if (child != null) {
                oprot.writeFieldBegin(CHILD);
                child.write(oprot);
                oprot.writeFieldEnd();
            }
            if (tags != null) {
                oprot.writeFieldBegin(TAGS);
                oprot.writeListBegin(new TList(TType.STRING, tags.size()));
                for (String tag : tags) {
                    oprot.writeString(tag);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            if (counts != null) {
                oprot.writeFieldBegin(COUNTS);
                oprot.writeMapBegin(new TMap(TType.STRING, TType.I64, counts.size()));
                for (Map.Entry<String, Long> entry : counts.entrySet()) {
                    oprot.writeString(entry.getKey());
                    oprot.writeI64(entry.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * A write-only transport with no input stream, so this protocol can only write into out.
     */
    private final TProtocol writer = new TBinaryProtocol(new TIOStreamTransport(null, out));

    private TProtocol reader() {
        // The bytes are copied when reader() is called, so anything written afterwards is not
        // seen.
        return new TBinaryProtocol.Factory().getProtocol(
                new TIOStreamTransport(new ByteArrayInputStream(out.toByteArray()), null));
    }

    @Test
    public void structWithNestedStructListMapAndBinaryRoundTripsInsideAMessage() throws TException {
        // Values sit at the edges of each type: a non-ASCII name, the bytes 0, -1, 127 and -128,
        // an empty tag between two others, and Long.MIN_VALUE among the counts.
        Item item = new Item();
        item.name = "r\u00e9sum\u00e9";
        item.data = new byte[] {0, -1, 127, -128};
        item.child = new Item();
        item.child.name = "inner";
        item.tags = Arrays.asList("a", "", "c");
        item.counts = new HashMap<>();
        item.counts.put("big", Long.MIN_VALUE);
        item.counts.put("one", 1L);

        // The struct is wrapped in a CALL message with sequence ID 42, so the reader must take the
        // header with readMessageBegin before Item.read.
        writer.writeMessageBegin(new TMessage("save", TMessageType.CALL, 42));
        item.write(writer);
        writer.writeMessageEnd();

        TProtocol reader = reader();
        TMessage message = reader.readMessageBegin();
        Item copy = new Item();
        copy.read(reader);

        assertEquals("save", message.name);
        assertEquals(TMessageType.CALL, message.type);
        assertEquals(42, message.seqid);
        assertEquals(item.name, copy.name);
        assertArrayEquals(item.data, copy.data);
        assertEquals("inner", copy.child.name);
        assertEquals(item.tags, copy.tags);
        assertEquals(item.counts, copy.counts);
    }

    @Test
    public void unknownFieldsOfEveryKindAreSkipped() throws TException {
        // Unknown fields 90 to 94 come before the known NAME field, so read can only reach "kept"
        // if skip consumes each unknown value exactly.
        writer.writeStructBegin(Item.STRUCT_DESC);
        writer.writeFieldBegin(new TField("extra", TType.LIST, (short) 90));
        // Field 90 is a list of one map, whose one entry maps 7 to a set of two doubles, so skip
        // has to descend through nested containers.
        writer.writeListBegin(new TList(TType.MAP, 1));
        writer.writeMapBegin(new TMap(TType.I32, TType.SET, 1));
        writer.writeI32(7);
        writer.writeSetBegin(new TSet(TType.DOUBLE, 2));
        writer.writeDouble(1.5);
        writer.writeDouble(-2.5);
        writer.writeFieldBegin(new TField("more", TType.STRUCT, (short) 91));
        writer.writeFieldStop();
        writer.writeFieldBegin(new TField("flag", TType.BOOL, (short) 92));
        writer.writeBool(true);
        writer.writeFieldBegin(new TField("small", TType.I16, (short) 93));
        writer.writeI16((short) -3);
        writer.writeFieldBegin(new TField("tiny", TType.BYTE, (short) 94));
        writer.writeByte((byte) 9);
        writer.writeFieldBegin(Item.NAME);
        writer.writeString("kept");
        writer.writeFieldStop();

        Item item = new Item();
        item.read(reader());

        assertEquals("kept", item.name);
    }

    @Test
    public void negativeSizeAndUnknownTypeAreRejected() throws TException {
        writer.writeFieldBegin(Item.TAGS);
        // A list header claims -1 elements after the TAGS field header; assertProtocolError
        // appends the STOP and reads.
        writer.writeListBegin(new TList(TType.STRING, -1));
        assertProtocolError(TProtocolException.NEGATIVE_SIZE);

        out.reset();
        writer.writeFieldBegin(Item.NAME);
        // After the NAME header, -5 sits where readString expects the string's length.
        writer.writeI32(-5);
        assertProtocolError(TProtocolException.NEGATIVE_SIZE);

        out.reset();
        // The type byte 42 is not one of the types read accepts. The read must fail with
        // INVALID_DATA rather than treat it as a field.
        writer.writeFieldBegin(new TField("bad", (byte) 42, (short) 7));
        assertProtocolError(TProtocolException.INVALID_DATA);
    }

    /**
     * The trailing STOP gives the struct a proper end. A read that wrongly accepted the bad data
     * would therefore return normally and reach fail, instead of running out of input.
     */
    private void assertProtocolError(int type) throws TException {
        writer.writeFieldStop();
        try {
            new Item().read(reader());
            fail("expected TProtocolException");
        } catch (TProtocolException expected) {
            assertEquals(type, expected.getType());
        }
    }
}
