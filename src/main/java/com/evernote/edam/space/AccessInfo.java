/*
 * An empty Thrift struct. No fields are stored, so read skips every field it meets until STOP, and
 * write emits a struct containing only the STOP marker.
 */
package com.evernote.edam.space;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Access information returned with a workspace.
 */
public class AccessInfo implements TBase<AccessInfo> {
  public static final TStruct STRUCT_DESC = new TStruct("AccessInfo");

  public AccessInfo() {
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof AccessInfo)
      return this.equals((AccessInfo)that);
    return false;
  }

  /**
   * Non-null instances are always equal because no field exists to compare, and hashCode's
   * constant 0 matches that.
   */
  public boolean equals(AccessInfo that) {
    if (that == null)
      return false;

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
        default:
          // Unknown field ids from the wire are skipped by type, so extra server data is tolerated
          // but not kept.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // validate runs before any bytes are written, so a failure there would leave the output
    // untouched.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
