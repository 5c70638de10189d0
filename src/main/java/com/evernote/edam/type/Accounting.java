/*
 * Holds one optional 32-bit integer, businessId, and moves it to and from a Thrift protocol. A
 * primitive int cannot be null, so a one-slot boolean array records whether the field was ever
 * assigned. The setter, read and the copy constructor raise that flag, and equals and write
 * consult it. An unset field is therefore left out on the wire and compares differently from a
 * field set to 0.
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
 * Billing data of a user account.
 */
public class Accounting implements TBase<Accounting> {
  public static final TStruct STRUCT_DESC = new TStruct("Accounting");

  public static final TField BUSINESS_ID_FIELD_DESC = new TField("businessId", TType.I32, (short) 1);

  /**
   * Reads as 0 when never assigned; only the isset flag tells that apart from an explicit 0.
   */
  private int businessId;

  // isset id assignments
  private static final int __BUSINESSID_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  public Accounting() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Accounting(Accounting other) {
    // Copying the flags keeps the copy's presence the same as the source's, not just its value.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.businessId = other.businessId;
  }

  public int getBusinessId() {
    return this.businessId;
  }

  public void setBusinessId(int businessId) {
    this.businessId = businessId;
    // Raising the flag is what makes write emit the field, even when the value is 0.
    setBusinessIdIsSet(true);
  }

  /** Returns true if field businessId is set (has been assigned a value) and false otherwise */
  public boolean isSetBusinessId() {
    return __isset_vector[__BUSINESSID_ISSET_ID];
  }

  public void setBusinessIdIsSet(boolean value) {
    __isset_vector[__BUSINESSID_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Accounting)
      return this.equals((Accounting) that);
    return false;
  }

  public boolean equals(Accounting that) {
    if (that == null)
      return false;

    boolean this_present_businessId = this.isSetBusinessId();
    boolean that_present_businessId = that.isSetBusinessId();
    // Example: two unset instances are equal whatever ints they hold; one set to 0 and one unset
    // are not equal.
    if (this_present_businessId || that_present_businessId) {
      if (!(this_present_businessId && that_present_businessId))
        return false;
      if (this.businessId != that.businessId)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance returns 0, so equal objects always get equal hashes.
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // Fields arrive in any order until the STOP marker ends the struct.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // BUSINESS_ID
          if (field.type == TType.I32) {
            this.businessId = iprot.readI32();
            setBusinessIdIsSet(true);
          } else { 
            // A known id with the wrong wire type is skipped, so the field stays unset and reading
            // does not fail.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    // Only set fields are written; the STOP that follows tells the reader the struct is complete.
    if (isSetBusinessId()) {
      oprot.writeFieldBegin(BUSINESS_ID_FIELD_DESC);
      oprot.writeI32(this.businessId);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
