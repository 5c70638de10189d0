/*
 * Models a third-party authentication result as a Thrift struct with no fields. read consumes any
 * incoming fields up to the stop marker and keeps nothing, and write sends only the struct
 * markers.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Result of authenticating with a third party.
 * No field is used by this client: read skips every incoming field and write sends an
 * empty struct.
 */
public class ThirdPartyAuthResult implements TBase<ThirdPartyAuthResult> {
  public static final TStruct STRUCT_DESC = new TStruct("ThirdPartyAuthResult");

  public ThirdPartyAuthResult() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ThirdPartyAuthResult(ThirdPartyAuthResult other) {
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ThirdPartyAuthResult)
      return this.equals((ThirdPartyAuthResult) that);
    return false;
  }

  /**
   * No fields exist, so any non-null instance is equal to any other.
   */
  public boolean equals(ThirdPartyAuthResult that) {
    if (that == null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    // The fixed hash agrees with equals, under which all instances match.
    return 0;
  }

  /**
   * The loop still has to run to the STOP marker so the protocol is left positioned after this
   * struct.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      // With no known ids, every field goes to skip, which consumes it according to its wire type.
      switch (field.id) {
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Even an empty struct needs the stop marker so a reader can find its end.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
