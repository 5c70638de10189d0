/*
 * Holds a Thrift struct of three optional integer fields (two 64-bit ids and a 32-bit receiver id)
 * and moves it to and from a TProtocol. Each field's presence lives in a three-slot boolean array.
 * The setters and read raise those flags, write checks them to decide what to emit, and equals
 * checks them to decide what to compare.
 */
package com.evernote.edam.messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MessageSumDetail implements TBase<MessageSumDetail> {
    private long messageId;
    private long readMessageId;
    /**
     * Flags indexed 0 messageId, 1 receiverId, 2 readMessageId, matching the __*_ISSET_ID
     * constants. A cleared flag hides the stored value from both write and equals.
     */
    private boolean[] __isset_vector = new boolean[3];
    public static final TField MESSAGE_ID_FIELD_DESC = new TField("messageId", TType.I64, (short) 1);
    public static final int __MESSAGEID_ISSET_ID = 0;
    private int receiverId;
    public static final TField RECEIVER_ID_FIELD_DESC = new TField("receiverId", TType.I32, (short) 2);
    public static final int __RECEIVERID_ISSET_ID = 1;
    public static final TField READ_MESSAGE_ID_FIELD_DESC = new TField("readMessageId", TType.I64, (short) 3);
    public static final int __READMESSAGEID_ISSET_ID = 2;
    public static final TStruct STRUCT_DESC = new TStruct("MessageSumDetail");

    /**
     * Changes only the flag; the stored receiverId stays and reappears if the flag is set again.
     */
    public void setReceiverIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Returns one constant for every instance, which stays consistent with equals since equal
     * objects then always share a hash code.
     */
    public int hashCode() {
        return 0;
    }

    public long getMessageId() {
        return this.messageId;
    }

    public long getReadMessageId() {
        return this.readMessageId;
    }

    public boolean isSetMessageId() {
        return this.__isset_vector[0];
    }

    public void setMessageIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * A field takes part only when set on at least one side, and then it must be set on both with
     * the same value. For example, an object with only messageId 7 set and another with messageId
     * 7 and receiverId 3 are unequal, because receiverId is present on one side only.
     */
    public boolean equals(Object that) {
        if (!(that instanceof MessageSumDetail)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        MessageSumDetail otherBean = (MessageSumDetail) that;
        boolean this_present_messageId = isSetMessageId();
        boolean that_present_messageId = otherBean.isSetMessageId();
        if (this_present_messageId || that_present_messageId) {
            if (!this_present_messageId || !that_present_messageId) {
                return false;
            }
            if (this.messageId != otherBean.messageId) {
                return false;
            }
        }
        boolean this_present_receiverId = isSetReceiverId();
        boolean that_present_receiverId = otherBean.isSetReceiverId();
        if (this_present_receiverId || that_present_receiverId) {
            if (!this_present_receiverId || !that_present_receiverId) {
                return false;
            }
            if (this.receiverId != otherBean.receiverId) {
                return false;
            }
        }
        boolean this_present_readMessageId = isSetReadMessageId();
        boolean that_present_readMessageId = otherBean.isSetReadMessageId();
        if (this_present_readMessageId || that_present_readMessageId) {
            if (!this_present_readMessageId || !that_present_readMessageId) {
                return false;
            }
            if (this.readMessageId != otherBean.readMessageId) {
                return false;
            }
        }
        return true;
    }

    /**
     * Loops over tagged fields until STOP. Tags 1 to 3 with the expected type are stored and
     * flagged, and anything else is skipped. Values already held are kept when the input omits
     * them, and a repeated tag keeps the last value read.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case (short) 1:
                    // A type mismatch on a known tag skips the payload so the stream stays aligned
                    // for the next field header.
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.messageId = iprot.readI64();
                    setMessageIdIsSet(true);
                    break;
                case (short) 2:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.receiverId = iprot.readI32();
                    setReceiverIdIsSet(true);
                    break;
                case (short) 3:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.readMessageId = iprot.readI64();
                    setReadMessageIdIsSet(true);
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Closes each field, read or skipped, before the loop reads the next header.
            iprot.readFieldEnd();
        }
    }

    public int getReceiverId() {
        return this.receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
        setReceiverIdIsSet(true);
    }

    public boolean isSetReadMessageId() {
        return this.__isset_vector[2];
    }

    public boolean isSetReceiverId() {
        return this.__isset_vector[1];
    }

    /**
     * Writes present fields in tag order and then the stop marker that read expects. Unset fields
     * are left out even if their stored value is nonzero.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        boolean isset_messageId = isSetMessageId();
        if (isset_messageId) {
            oprot.writeFieldBegin(MESSAGE_ID_FIELD_DESC);
            oprot.writeI64(this.messageId);
            oprot.writeFieldEnd();
        }
        boolean isset_receiverId = isSetReceiverId();
        if (isset_receiverId) {
            oprot.writeFieldBegin(RECEIVER_ID_FIELD_DESC);
            oprot.writeI32(this.receiverId);
            oprot.writeFieldEnd();
        }
        boolean isset_readMessageId = isSetReadMessageId();
        if (isset_readMessageId) {
            oprot.writeFieldBegin(READ_MESSAGE_ID_FIELD_DESC);
            oprot.writeI64(this.readMessageId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Storing any value, zero included, raises the flag so that write emits it.
     */
    public void setMessageId(long messageId) {
        this.messageId = messageId;
        setMessageIdIsSet(true);
    }

    public void setReadMessageId(long readMessageId) {
        this.readMessageId = readMessageId;
        setReadMessageIdIsSet(true);
    }

    public void setReadMessageIdIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }
}
