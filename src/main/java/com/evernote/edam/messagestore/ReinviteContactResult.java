/*
 * A Thrift struct with no fields. read skips every field that arrives until the STOP marker, and
 * write sends an empty struct. With no state, every instance equals every other.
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
 * Result of reinviting a contact to a thread.
 */
public class ReinviteContactResult implements TBase<ReinviteContactResult> {
  public static final TStruct STRUCT_DESC = new TStruct("ReinviteContactResult");

  public ReinviteContactResult() {
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ReinviteContactResult)
      return this.equals((ReinviteContactResult)that);
    return false;
  }

  public boolean equals(ReinviteContactResult that) {
    if (that == null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    // A constant 0 agrees with equals, which treats all instances as equal, but every instance
    // lands in the same hash bucket.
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
      // Every field id is unknown here, so each field is skipped according to its declared type,
      // letting a reader move past fields that a sender includes.
      switch (field.id)
      {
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
    // The STOP marker alone tells the reader the struct has ended.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
