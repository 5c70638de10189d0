/*
 * Holds one optional 64-bit field and converts it to and from a Thrift protocol stream. Because
 * the field is a primitive, its presence lives in a one-slot boolean array that the setter, copy
 * constructor, equals, read and write all consult. write emits the field only when present, and
 * read sets the flag whenever it decodes the field. User reads and writes this struct as its field
 * 7.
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
 * Optional data of a user account.
 */
public class UserAttributes implements TBase<UserAttributes> {
  public static final TStruct STRUCT_DESC = new TStruct("UserAttributes");

  public static final TField EMAIL_ADDRESS_LAST_CONFIRMED_FIELD_DESC = new TField("emailAddressLastConfirmed", TType.I64, (short) 1);

  private long emailAddressLastConfirmed;

  // isset id assignments
  private static final int __EMAILADDRESSLASTCONFIRMED_ISSET_ID = 0;
  /**
   * One slot for the only primitive field; it starts false, so a new instance writes no fields.
   */
  private boolean[] __isset_vector = new boolean[1];

  public UserAttributes() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public UserAttributes(UserAttributes other) {
    // Flag and value are both copied, so copy and source are equal under equals; User's copy
    // constructor builds its separate attributes copy this way.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.emailAddressLastConfirmed = other.emailAddressLastConfirmed;
  }

  public long getEmailAddressLastConfirmed() {
    return this.emailAddressLastConfirmed;
  }

  public void setEmailAddressLastConfirmed(long emailAddressLastConfirmed) {
    this.emailAddressLastConfirmed = emailAddressLastConfirmed;
    setEmailAddressLastConfirmedIsSet(true);
  }

  /** Returns true if field emailAddressLastConfirmed is set (has been assigned a value) and false otherwise */
  public boolean isSetEmailAddressLastConfirmed() {
    return __isset_vector[__EMAILADDRESSLASTCONFIRMED_ISSET_ID];
  }

  /**
   * Passing false hides the stored value from equals and write without changing it.
   */
  public void setEmailAddressLastConfirmedIsSet(boolean value) {
    __isset_vector[__EMAILADDRESSLASTCONFIRMED_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof UserAttributes)
      return this.equals((UserAttributes) that);
    return false;
  }

  /**
   * Two instances with the field unset are equal whatever value they hold; setting it, even to 0,
   * on one side only makes them unequal.
   */
  public boolean equals(UserAttributes that) {
    if (that == null)
      return false;

    boolean this_present_emailAddressLastConfirmed = this.isSetEmailAddressLastConfirmed();
    boolean that_present_emailAddressLastConfirmed = that.isSetEmailAddressLastConfirmed();
    if (this_present_emailAddressLastConfirmed || that_present_emailAddressLastConfirmed) {
      if (!(this_present_emailAddressLastConfirmed && that_present_emailAddressLastConfirmed))
        return false;
      if (this.emailAddressLastConfirmed != that.emailAddressLastConfirmed)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Constant 0 for every instance, which stays consistent with equals because equal objects
    // share it.
    return 0;
  }

  /**
   * Reads until the stop marker; id 1 with I64 type sets the value and the flag, and anything else
   * is skipped. If the field is absent, the flag stays as it was before the call.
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
      switch (field.id) {
        case 1: // EMAIL_ADDRESS_LAST_CONFIRMED
          if (field.type == TType.I64) {
            this.emailAddressLastConfirmed = iprot.readI64();
            setEmailAddressLastConfirmedIsSet(true);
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
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetEmailAddressLastConfirmed()) {
      oprot.writeFieldBegin(EMAIL_ADDRESS_LAST_CONFIRMED_FIELD_DESC);
      oprot.writeI64(this.emailAddressLastConfirmed);
      oprot.writeFieldEnd();
    }
    // The stop marker is written even when no field is, so an empty struct still ends where read
    // expects it.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
