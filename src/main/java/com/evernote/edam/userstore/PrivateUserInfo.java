/*
 * Holds an int user id and an optional phone number, and converts them to and from a Thrift
 * protocol stream. Because the id is a primitive, a one-slot boolean array records whether it was
 * ever assigned, while the phone number counts as present whenever it is non-null. read fills the
 * fields from the stream and write emits them. Both call validate, so an instance whose id was
 * never set can be neither read successfully nor written.
 */
package com.evernote.edam.userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class PrivateUserInfo implements TBase<PrivateUserInfo>
{
  public static final TStruct STRUCT_DESC = new TStruct("PrivateUserInfo");
  public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short)1);
  public static final TField PHONE_NUMBER_FIELD_DESC = new TField("phoneNumber", TType.STRING, (short)2);
  private int userId;
  private String phoneNumber;
  /**
   * Slot 0 (__USERID_ISSET_ID) turns true once userId is assigned, since a bare int cannot tell an
   * unset id from an assigned 0.
   */
  private boolean[] __isset_vector = new boolean[1];
  public static final int __USERID_ISSET_ID = 0;

  public PrivateUserInfo()
  {
  }

  /**
   * Also marks the id as set, so an instance built this way passes validate.
   */
  public PrivateUserInfo(int userId){this();this.userId = userId;
    setUserIdIsSet(true);}

  public int getUserId() {
    return this.userId;
  }

  public void setUserId(int userId) {
    this.userId = userId;
    setUserIdIsSet(true);
  }

  public boolean isSetUserId()
  {
    return this.__isset_vector[0];
  }

  public void setUserIdIsSet(boolean value) {
    this.__isset_vector[0] = value;
  }

  public String getPhoneNumber() {
    return this.phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public boolean isSetPhoneNumber()
  {
    return this.phoneNumber != null;
  }

  /**
   * Only false has an effect, clearing the number; true leaves it alone because presence is
   * derived from non-null.
   */
  public void setPhoneNumberIsSet(boolean value) {
    if (!value)
      this.phoneNumber = null;
  }

  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      if (field.type == TType.STOP)
        break;
      // Fields are matched by id, not position. An unknown id or a wrong wire type is skipped, so
      // a field 1 sent as a string leaves userId unset and validate below throws.
      switch (field.id)
      {
      case 1:
        if (field.type == TType.I32) {
          this.userId = protocol.readI32();
          setUserIdIsSet(true);
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }break;
      case 2:
        if (field.type == TType.STRING) {
          this.phoneNumber = protocol.readString();
        }
        else {
          TProtocolUtil.skip(protocol, field.type);
        }break;
      default:
        TProtocolUtil.skip(protocol, field.type);
      }

      protocol.readFieldEnd();
    }

    protocol.readStructEnd();

    // Runs only after the whole struct has been consumed, so a missing id is reported with the
    // stream already past this struct.
    validate();
  }

  public void write(TProtocol protocol) throws TException {
    validate();

    protocol.writeStructBegin(STRUCT_DESC);
    // The id is written unconditionally, which is sound because validate above has just confirmed
    // it is set.
    protocol.writeFieldBegin(USER_ID_FIELD_DESC);
    protocol.writeI32(this.userId);
    protocol.writeFieldEnd();
    if (this.phoneNumber != null) {
      protocol.writeFieldBegin(PHONE_NUMBER_FIELD_DESC);
      protocol.writeString(this.phoneNumber);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }

  public void validate()
    throws TException
  {
    if (!isSetUserId())
      throw new TProtocolException("Required field 'userId' is unset! Struct:" + toString());
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof PrivateUserInfo)) {
      return false;
    }
    if (this == other) {
      return true;
    }

    PrivateUserInfo that = (PrivateUserInfo)other;

    // Compares the raw ints without looking at the isset flags, so an unset id compares as its
    // default 0.
    if (this.userId != that.userId)
    {
      return false;
    }
    boolean thisSet = isSetPhoneNumber();
    boolean thatSet = that.isSetPhoneNumber();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet))
        return false;
      if (!this.phoneNumber.equals(that.phoneNumber))
        return false;
    }

    return true;
  }

  public int hashCode()
  {
    // Returns the same constant for every instance, which stays consistent with equals.
    return 0;
  }
}
