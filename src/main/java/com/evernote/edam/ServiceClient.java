/*
 * Turns a named remote call into a Thrift message, and turns its answer back into a value or a
 * thrown exception. A subclass calls sendCall or sendOneway with positional arguments, which
 * writeStruct encodes by inspecting each value's Java class through typeOf and writeValue. It then
 * calls receiveReply with a Reader for the result and one Reader per declared exception. readReply
 * checks the message kind and sequence id, and readStruct fills one slot per field id, skipping
 * anything it cannot match. The static Reader factories compose, so a list of string-to-i32 maps
 * is read by list(map(STRING, I32)).
 */
package com.evernote.edam;

import com.evernote.edam.error.EDAMInvalidContactsException;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TEnum;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;
import java.util.function.Supplier;

/**
 * Common body of the service clients (NoteStore, UserStore, MessageStore, Utility, SharedAPIV2).
 * A call goes out as a CALL message (ONEWAY for calls that get no answer) whose "name_args"
 * struct carries the arguments as fields 1..n, each with the wire type of its Java value; null
 * arguments are left out. The answer is a REPLY whose "name_result" struct holds the return value
 * in field 0 and the declared exceptions in fields 1, 2, 3 (user, system, then not-found or
 * invalid-contacts), or an EXCEPTION message holding a TApplicationException.
 *
 * Only one call may run on a client at a time: seqid_ is shared, and a reply whose seqid differs
 * from the last call fails with BAD_SEQUENCE_ID.
 */
public abstract class ServiceClient implements TServiceClient {

    /**
     * Reads one value of a known wire type; {@link #type} is checked against the field header.
     */
    public static final class Reader<T> {
        /**
         * The wire type this reader expects. readStruct skips a field whose header type differs,
         * so a mismatch yields null rather than a misread.
         */
        public final byte type;
        private final ReadFunction<T> function;

        public Reader(byte type, ReadFunction<T> function) {
            this.type = type;
            this.function = function;
        }

        public T read(TProtocol iprot) throws TException {
            return function.read(iprot);
        }
    }

    public interface ReadFunction<T> {
        T read(TProtocol iprot) throws TException;
    }

    /**
     * STRING and BINARY share the STRING wire type, so only the Reader chosen for the field id
     * decides whether the bytes come back as text or as byte[].
     */
    public static final Reader<String> STRING = new Reader<>(TType.STRING, TProtocol::readString);
    public static final Reader<byte[]> BINARY = new Reader<>(TType.STRING, TProtocol::readBytes);
    public static final Reader<Boolean> BOOL = new Reader<>(TType.BOOL, TProtocol::readBool);
    public static final Reader<Short> I16 = new Reader<>(TType.I16, TProtocol::readI16);
    public static final Reader<Integer> I32 = new Reader<>(TType.I32, TProtocol::readI32);
    public static final Reader<Long> I64 = new Reader<>(TType.I64, TProtocol::readI64);
    public static final Reader<Double> DOUBLE = new Reader<>(TType.DOUBLE, TProtocol::readDouble);

    /**
     * These are the exception structs receiveReply throws. Each read fills a fresh instance made
     * by struct().
     */
    public static final Reader<EDAMUserException> USER_EXCEPTION = struct(EDAMUserException::new);
    public static final Reader<EDAMSystemException> SYSTEM_EXCEPTION = struct(EDAMSystemException::new);
    public static final Reader<EDAMNotFoundException> NOT_FOUND_EXCEPTION = struct(EDAMNotFoundException::new);
    public static final Reader<EDAMInvalidContactsException> INVALID_CONTACTS_EXCEPTION = struct(EDAMInvalidContactsException::new);

    /**
     * A new instance is made for every read, so each value returned is a distinct object, and the
     * struct's own read method consumes the whole nested struct.
     */
    public static <S extends TBase<?>> Reader<S> struct(final Supplier<S> factory) {
        return new Reader<>(TType.STRUCT, iprot -> {
            S value = factory.get();
            value.read(iprot);
            return value;
        });
    }

    /**
     * An enum travels as its i32 value; an unknown value reads as null.
     */
    public static <E extends TEnum> Reader<E> enumOf(final IntFunction<E> findByValue) {
        // With CarouselPaneLayout::findByValue, for example, every i32 reads as null, because that
        // enum declares no constants.
        return new Reader<>(TType.I32, iprot -> findByValue.apply(iprot.readI32()));
    }

    public static <E> Reader<List<E>> list(final Reader<E> element) {
        // The header's size sets both the loop count and the list capacity. The header's element
        // type is not compared; each element is read with the given reader.
        return new Reader<>(TType.LIST, iprot -> {
            TList header = iprot.readListBegin();
            List<E> value = new ArrayList<>(header.size);
            for (int i = 0; i < header.size; i++) {
                value.add(element.read(iprot));
            }
            iprot.readListEnd();
            return value;
        });
    }

    public static <E> Reader<Set<E>> set(final Reader<E> element) {
        return new Reader<>(TType.SET, iprot -> {
            TSet header = iprot.readSetBegin();
            // Doubling the header size keeps the HashSet from resizing under its default 0.75 load
            // factor. Duplicate elements collapse, so the set can end up smaller than header.size.
            Set<E> value = new HashSet<>(2 * header.size);
            for (int i = 0; i < header.size; i++) {
                value.add(element.read(iprot));
            }
            iprot.readSetEnd();
            return value;
        });
    }

    public static <K, V> Reader<Map<K, V>> map(final Reader<K> key, final Reader<V> val) {
        return new Reader<>(TType.MAP, iprot -> {
            TMap header = iprot.readMapBegin();
            Map<K, V> value = new HashMap<>(2 * header.size);
            for (int i = 0; i < header.size; i++) {
                // The key is read before the value because the wire interleaves them pair by pair.
                // A repeated key keeps the last value read.
                K k = key.read(iprot);
                value.put(k, val.read(iprot));
            }
            iprot.readMapEnd();
            return value;
        });
    }

    public final TProtocol iprot_;
    public final TProtocol oprot_;
    /**
     * Holds the last sequence id sent. send increments it before writing, so the first call
     * carries 1, and readReply compares each reply's id against it.
     */
    public int seqid_;

    protected ServiceClient(TProtocol iprot, TProtocol oprot) {
        iprot_ = iprot;
        oprot_ = oprot;
    }

    public TProtocol getInputProtocol() {
        return iprot_;
    }

    public TProtocol getOutputProtocol() {
        return oprot_;
    }

    protected void sendCall(String name, Object... args) throws TException {
        send(name, TMessageType.CALL, args);
    }

    protected void sendOneway(String name, Object... args) throws TException {
        send(name, TMessageType.ONEWAY, args);
    }

    private void send(String name, byte type, Object[] args) throws TException {
        // Because of the pre-increment, the id written here is the same value readReply later
        // expects. After Integer.MAX_VALUE it wraps to Integer.MIN_VALUE, and the comparison still
        // matches.
        oprot_.writeMessageBegin(new TMessage(name, type, ++seqid_));
        // The arguments go inside a struct named after the call plus "_args"; a call named x is
        // wrapped in x_args.
        writeStruct(oprot_, name + "_args", args);
        oprot_.writeMessageEnd();
        // Without the flush a buffered transport (HTTP) would hold the request while the reply is
        // awaited.
        oprot_.getTransport().flush();
    }

    /**
     * Used for calls with no declared exceptions. readReply gets no exception readers, so every
     * field past 0 is skipped. A void call passes success == null, which also skips field 0, and
     * the call returns null.
     */
    protected <T> T receiveReply(String name, Reader<T> success) throws TException {
        return value(name, success, readReply(name, success));
    }

    @SuppressWarnings("unchecked")
    protected <T, X1 extends Exception> T receiveReply(String name, Reader<T> success, Reader<X1> x1) throws X1, TException {
        Object[] result = readReply(name, success, x1);
        // The exception is thrown only when field 0 is absent, so if a reply carried both, the
        // value would win.
        if (result[0] == null && result[1] != null) {
            throw (X1) result[1];
        }
        return value(name, success, result);
    }

    @SuppressWarnings("unchecked")
    protected <T, X1 extends Exception, X2 extends Exception> T receiveReply(String name, Reader<T> success, Reader<X1> x1, Reader<X2> x2) throws X1, X2, TException {
        Object[] result = readReply(name, success, x1, x2);
        // Exceptions are checked in field order, so when several are set the lowest field id wins.
        // For example, with fields 1 and 2 both present, X1 is thrown.
        if (result[0] == null) {
            if (result[1] != null) {
                throw (X1) result[1];
            }
            if (result[2] != null) {
                throw (X2) result[2];
            }
        }
        return value(name, success, result);
    }

    @SuppressWarnings("unchecked")
    protected <T, X1 extends Exception, X2 extends Exception, X3 extends Exception> T receiveReply(String name, Reader<T> success, Reader<X1> x1, Reader<X2> x2, Reader<X3> x3) throws X1, X2, X3, TException {
        Object[] result = readReply(name, success, x1, x2, x3);
        // Follows the same precedence as the two-exception overload, extended to field 3.
        if (result[0] == null) {
            if (result[1] != null) {
                throw (X1) result[1];
            }
            if (result[2] != null) {
                throw (X2) result[2];
            }
            if (result[3] != null) {
                throw (X3) result[3];
            }
        }
        return value(name, success, result);
    }

    /**
     * The return value; a reply with neither value nor exception is an error unless the call
     * returns void (success == null).
     */
    @SuppressWarnings("unchecked")
    private static <T> T value(String name, Reader<T> success, Object[] result) throws TApplicationException {
        // Reached when the reply had neither field 0 nor a declared exception. An enum result with
        // an unknown number also ends up here, because enumOf reads it as null. For void calls
        // readStruct never fills slot 0, so null is returned.
        if (result[0] == null && success != null) {
            throw new TApplicationException(TApplicationException.MISSING_RESULT, name + " failed: unknown result");
        }
        return (T) result[0];
    }

    /**
     * Reads one reply: index 0 of the answer is field 0 (the value), index i the exception of
     * field i. Fields of unknown id or unexpected type are skipped.
     */
    private Object[] readReply(String name, Reader<?> success, Reader<?>... exceptions) throws TException {
        TMessage msg = iprot_.readMessageBegin();
        // The EXCEPTION kind is checked before the sequence id, so an application error is thrown
        // whatever seqid it carries. readMessageEnd runs before the throw so that message is fully
        // consumed.
        if (msg.type == TMessageType.EXCEPTION) {
            TApplicationException x = TApplicationException.read(iprot_);
            iprot_.readMessageEnd();
            throw x;
        }
        if (msg.seqid != seqid_) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, name + " failed: out of sequence response");
        }
        // Slot 0 holds the success reader and slots 1..n hold the exception readers, so slot
        // numbers match result field ids; with two exception readers the array has length 3.
        Reader<?>[] readers = new Reader<?>[exceptions.length + 1];
        readers[0] = success;
        System.arraycopy(exceptions, 0, readers, 1, exceptions.length);
        Object[] result = readStruct(iprot_, readers);
        iprot_.readMessageEnd();
        return result;
    }

    /**
     * Reads a struct whose field i is read by readers[i] (field 0 included); absent fields stay
     * null.
     */
    public static Object[] readStruct(TProtocol iprot, Reader<?>... readers) throws TException {
        // Every slot starts null, which is how an absent field is told apart from a present one.
        Object[] values = new Object[readers.length];
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // Field ids are shorts and may be negative or beyond the readers array. Both cases,
            // like a null reader, fall to the skip branch. A repeated id overwrites the earlier
            // value.
            Reader<?> reader = field.id >= 0 && field.id < readers.length ? readers[field.id] : null;
            if (reader != null && reader.type == field.type) {
                values[field.id] = reader.read(iprot);
            } else {
                // Skipping by the header type keeps the stream aligned, even past nested
                // containers nobody asked for.
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        return values;
    }

    /**
     * Writes a struct whose fields 1..n are the given values; null values are left out.
     */
    public static void writeStruct(TProtocol oprot, String name, Object... values) throws TException {
        oprot.writeStructBegin(new TStruct(name));
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                // The field id is the argument's position plus one, so a null leaves a gap instead
                // of shifting later ids: (a, null, c) writes fields 1 and 3. Each header carries
                // an empty name and the type typeOf derives from the value.
                oprot.writeFieldBegin(new TField("", typeOf(values[i]), (short) (i + 1)));
                writeValue(oprot, values[i]);
                oprot.writeFieldEnd();
            }
        }
        // The stop field ends the struct; readStruct's loop on the other side breaks on it.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    private static byte typeOf(Object value) throws TProtocolException {
        // byte[] and String share the STRING wire type, and writeValue tells them apart again.
        if (value instanceof String || value instanceof byte[]) {
            return TType.STRING;
        } else if (value instanceof Boolean) {
            return TType.BOOL;
        } else if (value instanceof Byte) {
            return TType.BYTE;
        } else if (value instanceof Short) {
            return TType.I16;
        } else if (value instanceof Integer || value instanceof TEnum) {
            return TType.I32;
        } else if (value instanceof Long) {
            return TType.I64;
        } else if (value instanceof Double) {
            return TType.DOUBLE;
        } else if (value instanceof TBase) {
            return TType.STRUCT;
        } else if (value instanceof List) {
            return TType.LIST;
        } else if (value instanceof Set) {
            return TType.SET;
        } else if (value instanceof Map) {
            return TType.MAP;
        }
        // Any other class, such as Float or Character, fails here. So does a null reached through
        // a collection element.
        throw new TProtocolException("Cannot write " + (value == null ? "null" : value.getClass().getName()));
    }

    /**
     * Element type of a collection, taken from its first element. An empty collection carries no
     * elements, so its element type is not read by the other side; STRUCT is written then.
     */
    private static byte elementType(Collection<?> values) throws TProtocolException {
        // Only the first element is inspected, so every element must share its wire type for the
        // header to describe them all. A null first element throws via typeOf.
        return values.isEmpty() ? TType.STRUCT : typeOf(values.iterator().next());
    }

    private static void writeValue(TProtocol oprot, Object value) throws TException {
        // Dispatches on the same mapping typeOf used for the field header, so the bytes written
        // match the declared type.
        switch (typeOf(value)) {
            case TType.STRING:
                if (value instanceof byte[]) {
                    oprot.writeBinary((byte[]) value);
                } else {
                    oprot.writeString((String) value);
                }
                break;
            case TType.BOOL:
                oprot.writeBool((Boolean) value);
                break;
            case TType.BYTE:
                oprot.writeByte((Byte) value);
                break;
            case TType.I16:
                oprot.writeI16((Short) value);
                break;
            case TType.I32:
                // An enum is written as its getValue integer, not its ordinal.
                oprot.writeI32(value instanceof TEnum ? ((TEnum) value).getValue() : (Integer) value);
                break;
            case TType.I64:
                oprot.writeI64((Long) value);
                break;
            case TType.DOUBLE:
                oprot.writeDouble((Double) value);
                break;
            // The struct writes its own begin marker, its fields and its stop field.
            case TType.STRUCT:
                ((TBase<?>) value).write(oprot);
                break;
            case TType.LIST:
                List<?> list = (List<?>) value;
                // Elements are written recursively, so nested lists, sets and maps follow the same
                // rules.
                oprot.writeListBegin(new TList(elementType(list), list.size()));
                for (Object element : list) {
                    writeValue(oprot, element);
                }
                oprot.writeListEnd();
                break;
            case TType.SET:
                Set<?> set = (Set<?>) value;
                oprot.writeSetBegin(new TSet(elementType(set), set.size()));
                for (Object element : set) {
                    writeValue(oprot, element);
                }
                oprot.writeSetEnd();
                break;
            // Only MAP can reach default, because typeOf throws for anything outside the cases
            // above.
            default:
                Map<?, ?> map = (Map<?, ?>) value;
                // Key and value types are taken separately from the first key and the first value.
                // An empty map declares STRUCT for both.
                oprot.writeMapBegin(new TMap(elementType(map.keySet()), elementType(map.values()), map.size()));
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    writeValue(oprot, entry.getKey());
                    writeValue(oprot, entry.getValue());
                }
                oprot.writeMapEnd();
                break;
        }
    }
}
