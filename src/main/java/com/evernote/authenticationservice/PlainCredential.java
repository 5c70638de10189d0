/*
 * Pairs an int user id with a password string and moves them through a Thrift protocol. A
 * one-element boolean array records whether the id was set, because an int has no null. The
 * password is present only when non-null. write always sends the id, sends the password only when
 * it is set, and then ends with a STOP marker. equals compares the id by value and treats the
 * password as null-aware.
 */
package com.evernote.authenticationservice;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class PlainCredential implements TBase<PlainCredential>
{
  public static final int __USERID_ISSET_ID = 0;
  /**
   * Starts as false, and only setUserId, the three-argument constructor or a decoded field 1 raise
   * it.
   */
  private boolean[] __isset_vector = new boolean[1];
  private int userId;
  private String password;
  public static final TStruct STRUCT_DESC = new TStruct("PlainCredential");
  public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short)1);
  public static final TField PASSWORD_FIELD_DESC = new TField("password", TType.STRING, (short)2);

  public int getUserId()
  {
    return this.userId;
  }

  public void setUserId(int userId)
  {
    this.userId = userId;
    setUserIdIsSet(true);
  }

  public boolean isSetUserId()
  {
    return this.__isset_vector[0];
  }

  public void setUserIdIsSet(boolean isSet)
  {
    // Lowering the flag leaves userId's number untouched.
    this.__isset_vector[0] = isSet;
  }

  public String getPassword()
  {
    return this.password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public boolean isSetPassword()
  {
    return this.password != null;
  }

  public void setPasswordIsSet(boolean isSet)
  {
    // Passing true is a no-op, and passing false nulls the password.
    if (!isSet)
      this.password = null;
  }

  public void read(TProtocol protocol)
    throws TException
  {
    TField field = null;
    protocol.readStructBegin();
    while (true)
    {
      // The STOP marker ends the struct. Fields absent from the input keep their prior values.
      field = protocol.readFieldBegin();
      if (field.type == TType.STOP)
      {
        protocol.readStructEnd();
        return;
      }
      // Unknown fields and fields of an unexpected type are skipped
      switch (field.id)
      {
      default:
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 1:
        // A field 1 of any wire type other than I32 is skipped, so both the id and its flag stay
        // unchanged.
        if (field.type == TType.I32)
        {
          this.userId = protocol.readI32();
          setUserIdIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 2:
        if (field.type == TType.STRING)
          this.password = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
      }
      // Closes each field, skipped ones included, before the next header is read.
      protocol.readFieldEnd();
    }
  }

  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    // The id goes out even when its flag is false, so an unset id is sent as 0.
    protocol.writeFieldBegin(USER_ID_FIELD_DESC);
    protocol.writeI32(this.userId);
    protocol.writeFieldEnd();
    // A null password is left out rather than written as an empty string.
    if (this.password != null)
    {
      protocol.writeFieldBegin(PASSWORD_FIELD_DESC);
      protocol.writeString(this.password);
      protocol.writeFieldEnd();
    }
    // This STOP marker is what ends read's loop on the receiving side.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }

  public boolean equals(Object object)
  {
    if (!(object instanceof PlainCredential))
      return false;
    if (this == object)
      return true;
    PlainCredential other = (PlainCredential)object;
    // The isset flag is not consulted, so an unset id matches an id that was explicitly set to 0.
    if (this.userId != other.userId)
      return false;
    boolean thisSet = isSetPassword();
    boolean otherSet = other.isSetPassword();
    // A null password matches only another null password.
    if (thisSet || otherSet)
    {
      if ((!thisSet) || (!otherSet))
        return false;
      if (!this.password.equals(other.password))
        return false;
    }
    return true;
  }

  public int hashCode()
  {
    // Equal objects always share the constant 0, so the hash stays consistent with equals.
    return 0;
  }

  public PlainCredential()
  {
  }

  public PlainCredential(int userId, String password)
  {
    // The id is flagged as set here, and a null password stays unset.
    this();
    this.userId = userId;
    setUserIdIsSet(true);
    this.password = password;
  }
}
