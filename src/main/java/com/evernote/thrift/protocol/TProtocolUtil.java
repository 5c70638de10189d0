/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;

/**
 * Skips values the reader does not know, such as fields added by a newer server.
 */
public final class TProtocolUtil {

    /**
     * Holds only the static skip method, so no instance is ever made.
     */
    private TProtocolUtil() {
    }

    /**
     * Reads and drops one value of the given wire type, containers and structs included.
     *
     * @throws TProtocolException if the type id (or a nested one) is not a Thrift type
     */
    public static void skip(TProtocol prot, byte type) throws TException {
        // Each case consumes exactly the bytes of one value, so the stream is left at the start of
        // whatever follows and a reader that meets an unknown field can skip it and keep reading.
        switch (type) {
            case TType.BOOL:
                prot.readBool();
                break;
            case TType.BYTE:
                prot.readByte();
                break;
            case TType.I16:
                prot.readI16();
                break;
            case TType.I32:
                prot.readI32();
                break;
            case TType.I64:
                prot.readI64();
                break;
            case TType.DOUBLE:
                prot.readDouble();
                break;
            case TType.STRING:
                // binary and string share the wire type; reading bytes avoids decoding
                prot.readBytes();
                break;
            case TType.STRUCT:
                prot.readStructBegin();
                // Fields are read until the STOP marker, and each field's value is skipped by a
                // recursive call, so nested structs and containers of any depth are consumed with
                // one stack frame per level.
                while (true) {
                    TField field = prot.readFieldBegin();
                    // STOP has no value and no readFieldEnd paired with it, so the loop leaves
                    // before that call.
                    if (field.type == TType.STOP) {
                        break;
                    }
                    skip(prot, field.type);
                    prot.readFieldEnd();
                }
                prot.readStructEnd();
                break;
            case TType.MAP:
                TMap map = prot.readMapBegin();
                // Keys and values alternate. Example: a map header of size 3 with i32 keys and
                // string values makes six skip calls in key, value order, while size 0 reads only
                // the header and the end.
                for (int i = 0; i < map.size; i++) {
                    skip(prot, map.keyType);
                    skip(prot, map.valueType);
                }
                prot.readMapEnd();
                break;
            case TType.SET:
                TSet set = prot.readSetBegin();
                for (int i = 0; i < set.size; i++) {
                    skip(prot, set.elemType);
                }
                prot.readSetEnd();
                break;
            case TType.LIST:
                TList list = prot.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    skip(prot, list.elemType);
                }
                prot.readListEnd();
                break;
            default:
                // VOID, ENUM and any other id land here; the read stops because the length of a
                // value of unknown type cannot be worked out.
                throw new TProtocolException(TProtocolException.INVALID_DATA, "Unrecognized type " + type);
        }
    }
}
