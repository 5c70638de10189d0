/*
 * A Thrift struct with no fields of its own: read walks the incoming struct and discards every
 * field up to the STOP marker, write emits an empty struct, and any two instances compare equal.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * One page of notes returned by findNotes.
 */
public class NoteList implements TBase<NoteList> {
  public static final TStruct STRUCT_DESC = new TStruct("NoteList");

  public NoteList() {
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof NoteList)
      return this.equals((NoteList)that);
    return false;
  }

  /**
   * With no state to compare, any non-null NoteList equals any other.
   */
  public boolean equals(NoteList that) {
    if (that == null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    // A constant code keeps hashCode consistent with equals, since every pair of instances is
    // equal.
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
        default:
          // Every field id lands here, so each value is skipped by its wire type and the stream
          // stays lined up with the next field.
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
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
