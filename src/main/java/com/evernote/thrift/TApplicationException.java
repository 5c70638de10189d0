/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Error outside a call's declared exceptions. It travels as the body of an EXCEPTION message:
 * field 1 the message (string), field 2 the type (i32).
 */
public class TApplicationException extends TException {
    private static final long serialVersionUID = 1L;

    /**
     * Descriptors used only by write; their ids 1 and 2 match the cases that read dispatches on.
     */
    private static final TStruct TAPPLICATION_EXCEPTION_STRUCT = new TStruct("TApplicationException");
    private static final TField MESSAGE_FIELD = new TField("message", TType.STRING, (short) 1);
    private static final TField TYPE_FIELD = new TField("type", TType.I32, (short) 2);

    /**
     * Codes carried in field 2; a struct with no type field reads back as UNKNOWN.
     */
    public static final int UNKNOWN = 0;
    public static final int UNKNOWN_METHOD = 1;
    public static final int INVALID_MESSAGE_TYPE = 2;
    public static final int WRONG_METHOD_NAME = 3;
    public static final int BAD_SEQUENCE_ID = 4;
    public static final int MISSING_RESULT = 5;

    /**
     * Returned by getType and written as field 2 by write.
     */
    protected int type_ = UNKNOWN;

    public TApplicationException(int type, String message) {
        super(message);
        type_ = type;
    }

    public int getType() {
        return type_;
    }

    /**
     * Reads field headers until STOP, taking id 1 as the message and id 2 as the type only when
     * their wire types are STRING and I32; any other field, or a known id with the wrong type, is
     * skipped so the following bytes stay aligned. Missing fields leave message null and type
     * UNKNOWN.
     */
    public static TApplicationException read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();

        String message = null;
        int type = UNKNOWN;

        while (true) {
            field = iprot.readFieldBegin();
            // STOP ends the struct, and readFieldEnd is not called for it.
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        message = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        type = iprot.readI32();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Closes each non-STOP field, matching the writer's writeFieldEnd.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();

        return new TApplicationException(type, message);
    }

    /**
     * Mirror of read: the message field is left out when null, the type is always sent, and
     * writeFieldStop ends the struct so that read's loop terminates.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(TAPPLICATION_EXCEPTION_STRUCT);
        if (getMessage() != null) {
            oprot.writeFieldBegin(MESSAGE_FIELD);
            oprot.writeString(getMessage());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(TYPE_FIELD);
        oprot.writeI32(type_);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
