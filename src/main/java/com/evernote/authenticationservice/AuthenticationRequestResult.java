/*
 * Holds the outcome of an authentication call: an int user id, an optional email string and an
 * optional Result value, all convertible to and from a Thrift protocol stream. write always emits
 * the user id, emits the email and result only when they are non-null, and then ends with a STOP
 * marker. read walks the fields until STOP and matches each one by id and wire type. Because an
 * int cannot be null, a one-element boolean array records whether userId was set. The two
 * reference fields count as set whenever they are non-null.
 */
package com.evernote.authenticationservice;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class AuthenticationRequestResult implements TBase<AuthenticationRequestResult>
{
  /**
   * Position of the userId flag inside __isset_vector; the accessors below index the array with
   * the literal 0.
   */
  public static final int __USERID_ISSET_ID = 0;
  /**
   * Starts as false, so a freshly built object reports userId as unset even though the int holds
   * 0.
   */
  private boolean[] __isset_vector = new boolean[1];
  private int userId;
  private String userEmail;
  private Result result;
  /**
   * Descriptor handed to writeStructBegin at the start of write.
   */
  public static final TStruct STRUCT_DESC = new TStruct("AuthenticationRequestResult");
  /**
   * Field ids 1 to 3 must match the peer's definition or the fields are skipped on decode.
   */
  public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short)1);
  public static final TField USER_EMAIL_FIELD_DESC = new TField("userEmail", TType.STRING, (short)2);
  /**
   * result travels as a 32-bit integer because write sends the enum's getValue() and read converts
   * it back.
   */
  public static final TField RESULT_FIELD_DESC = new TField("result", TType.I32, (short)3);

  public int getUserId()
  {
    return this.userId;
  }

  public void setUserId(int userId)
  {
    this.userId = userId;
    // Assigning the value also raises the presence flag, so isSetUserId() returns true even for an
    // id of 0.
    setUserIdIsSet(true);
  }

  public boolean isSetUserId()
  {
    return this.__isset_vector[0];
  }

  /**
   * Unlike the email and result flags, clearing this flag does not reset userId; only isSetUserId
   * changes.
   */
  public void setUserIdIsSet(boolean isSet)
  {
    this.__isset_vector[0] = isSet;
  }

  public String getUserEmail()
  {
    return this.userEmail;
  }

  public void setUserEmail(String userEmail)
  {
    this.userEmail = userEmail;
  }

  public boolean isSetUserEmail()
  {
    return this.userEmail != null;
  }

  public void setUserEmailIsSet(boolean isSet)
  {
    // Passing true does nothing, because a reference field's presence comes only from being
    // non-null.
    if (!isSet)
      this.userEmail = null;
  }

  public Result getResult()
  {
    return this.result;
  }

  public void setResult(Result result)
  {
    this.result = result;
  }

  public boolean isSetResult()
  {
    return this.result != null;
  }

  public void setResultIsSet(boolean isSet)
  {
    if (!isSet)
      this.result = null;
  }

  public void read(TProtocol protocol)
    throws TException
  {
    TField field = null;
    protocol.readStructBegin();
    while (true)
    {
      field = protocol.readFieldBegin();
      // The STOP marker ends the struct. Fields absent from the input keep whatever value this
      // object already held.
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
        // A field 1 that carries another wire type is skipped, and both userId and its flag stay
        // as they were.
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
          this.userEmail = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 3:
        // The integer is turned back into an enum constant through Result.findByValue.
        if (field.type == TType.I32)
          this.result = Result.findByValue(protocol.readI32());
        else
          TProtocolUtil.skip(protocol, field.type);
      }
      // Runs after every non-STOP field, skipped ones included, to close the field before the next
      // readFieldBegin.
      protocol.readFieldEnd();
    }
  }

  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    // userId is written even when its flag is false, so an id that was never set is sent as 0.
    protocol.writeFieldBegin(USER_ID_FIELD_DESC);
    protocol.writeI32(this.userId);
    protocol.writeFieldEnd();
    if (this.userEmail != null)
    {
      protocol.writeFieldBegin(USER_EMAIL_FIELD_DESC);
      protocol.writeString(this.userEmail);
      protocol.writeFieldEnd();
    }
    if (this.result != null)
    {
      protocol.writeFieldBegin(RESULT_FIELD_DESC);
      protocol.writeI32(this.result.getValue());
      protocol.writeFieldEnd();
    }
    // The STOP marker is what ends the reader's loop, so it must follow the last field.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }

  public boolean equals(Object object)
  {
    // A null argument fails instanceof, so this also handles equals(null) by returning false.
    if (!(object instanceof AuthenticationRequestResult))
      return false;
    if (this == object)
      return true;
    AuthenticationRequestResult other = (AuthenticationRequestResult)object;
    // Ids are compared by value alone, so an unset id (0) equals an id that was explicitly set to
    // 0.
    if (this.userId != other.userId)
      return false;
    boolean thisSet = isSetUserEmail();
    boolean otherSet = other.isSetUserEmail();
    // Two nulls count as equal, and one null against one non-null value does not.
    if (thisSet || otherSet)
    {
      if ((!thisSet) || (!otherSet))
        return false;
      if (!this.userEmail.equals(other.userEmail))
        return false;
    }
    thisSet = isSetResult();
    otherSet = other.isSetResult();
    if (thisSet || otherSet)
    {
      if ((!thisSet) || (!otherSet))
        return false;
      if (!this.result.equals(other.result))
        return false;
    }
    return true;
  }

  public int hashCode()
  {
    // A constant stays consistent with equals, because equal objects always share the same hash.
    return 0;
  }

  public AuthenticationRequestResult()
  {
  }

  /**
   * Only userId is flagged as set; a null email or result passed here stays unset and is not
   * written.
   */
  public AuthenticationRequestResult(int userId, String userEmail, Result result)
  {
    this();
    this.userId = userId;
    setUserIdIsSet(true);
    this.userEmail = userEmail;
    this.result = result;
  }
}
