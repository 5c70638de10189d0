/*
 * Holds two 64-bit ids returned after a thread is created, as a Thrift struct. Since long fields
 * cannot be null, presence is tracked in __isset_vector, indexed by the two ISSET_ID constants.
 * Every setter, read branch and isSet check goes through that array. write emits only the fields
 * whose flag is set, equals compares flags before values, and validate checks nothing, so both
 * fields are optional.
 */
package com.evernote.edam.messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Ids of a newly created message thread and its first message.
 */
public class CreateMessageThreadResult implements TBase<CreateMessageThreadResult> {
  public static final TStruct STRUCT_DESC = new TStruct("CreateMessageThreadResult");
  public static final TField MESSAGE_THREAD_ID_FIELD_DESC = new TField("messageThreadId", TType.I64, (short)1);
  public static final TField MESSAGE_ID_FIELD_DESC = new TField("messageId", TType.I64, (short)2);

  private long messageThreadId;
  private long messageId;

  public static final int __MESSAGETHREADID_ISSET_ID = 0;
  public static final int __MESSAGEID_ISSET_ID = 1;
  /**
   * Slot 0 tracks messageThreadId and slot 1 tracks messageId; both start false.
   */
  private boolean[] __isset_vector = new boolean[2];

  public CreateMessageThreadResult() {
  }

  public long getMessageThreadId() {
    // A fresh object returns 0 here while isSetMessageThreadId is false, so check the flag to tell
    // unset from a real zero.
    return this.messageThreadId;
  }

  public void setMessageThreadId(long messageThreadId) {
    this.messageThreadId = messageThreadId;
    // Setting 0 still marks the field set: after setMessageThreadId(0), write emits field 1 with
    // value 0.
    setMessageThreadIdIsSet(true);
  }

  /** Returns true if field messageThreadId is set (has been assigned a value) and false otherwise */
  public boolean isSetMessageThreadId() {
    return __isset_vector[__MESSAGETHREADID_ISSET_ID];
  }

  public void setMessageThreadIdIsSet(boolean value) {
    // Clearing the flag keeps the stored value; the getter still returns it, but write and equals
    // ignore it.
    __isset_vector[__MESSAGETHREADID_ISSET_ID] = value;
  }

  public long getMessageId() {
    return this.messageId;
  }

  public void setMessageId(long messageId) {
    this.messageId = messageId;
    setMessageIdIsSet(true);
  }

  /** Returns true if field messageId is set (has been assigned a value) and false otherwise */
  public boolean isSetMessageId() {
    return __isset_vector[__MESSAGEID_ISSET_ID];
  }

  public void setMessageIdIsSet(boolean value) {
    __isset_vector[__MESSAGEID_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof CreateMessageThreadResult)
      return this.equals((CreateMessageThreadResult)that);
    return false;
  }

  public boolean equals(CreateMessageThreadResult that) {
    if (that == null)
      return false;

    boolean this_present_messageThreadId = true && this.isSetMessageThreadId();
    boolean that_present_messageThreadId = true && that.isSetMessageThreadId();
    if (this_present_messageThreadId || that_present_messageThreadId) {
      if (!(this_present_messageThreadId && that_present_messageThreadId))
        return false;
      // Values are compared only when both flags are set, so two objects whose stored ids differ
      // but whose flags are both false are equal.
      if (this.messageThreadId != that.messageThreadId)
        return false;
    }

    boolean this_present_messageId = true && this.isSetMessageId();
    boolean that_present_messageId = true && that.isSetMessageId();
    if (this_present_messageId || that_present_messageId) {
      if (!(this_present_messageId && that_present_messageId))
        return false;
      if (this.messageId != that.messageId)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // MESSAGE_THREAD_ID
          if (field.type == TType.I64) {
            this.messageThreadId = iprot.readI64();
            // The flag must be set here as well, or a value read from the stream would be dropped
            // on the next write.
            setMessageThreadIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // MESSAGE_ID
          if (field.type == TType.I64) {
            this.messageId = iprot.readI64();
            // Same rule for the second id: the value and its flag are set together.
            setMessageIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // An unset id is left out of the stream entirely, not written as 0.
    if (isSetMessageThreadId()) {
      oprot.writeFieldBegin(MESSAGE_THREAD_ID_FIELD_DESC);
      oprot.writeI64(this.messageThreadId);
      oprot.writeFieldEnd();
    }
    if (isSetMessageId()) {
      oprot.writeFieldBegin(MESSAGE_ID_FIELD_DESC);
      oprot.writeI64(this.messageId);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
