/*
 * Holds a user id string and a binary shared secret from a multi-register push notification call,
 * and converts them to and from a Thrift protocol. Neither field is required: there is no
 * validate, so read accepts a struct with either field or both missing, and write emits only the
 * non-null ones. equals compares the string by value and the byte array by content.
 */
package com.evernote.edam.userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MultiRegisterForSyncPushNotificationsResult
  implements TBase<MultiRegisterForSyncPushNotificationsResult>
{
  public static final TStruct STRUCT_DESC = new TStruct("MultiRegisterForSyncPushNotificationsResult");
  public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.STRING, (short)1);
  public static final TField SHARED_SECRET_FIELD_DESC = new TField("sharedSecret", TType.STRING, (short)2);
  /**
   * Stored and returned as the same array reference the setter or read supplied.
   */
  private byte[] sharedSecret;
  private String userId;

  public MultiRegisterForSyncPushNotificationsResult()
  {
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof MultiRegisterForSyncPushNotificationsResult))
      return false;
    if (this == other)
      return true;
    MultiRegisterForSyncPushNotificationsResult result = (MultiRegisterForSyncPushNotificationsResult)other;
    boolean thisHasUserId = isSetUserId();
    boolean thatHasUserId = result.isSetUserId();
    if ((thisHasUserId) || (thatHasUserId))
    {
      if ((!thisHasUserId) || (!thatHasUserId))
        return false;
      if (!this.userId.equals(result.userId))
        return false;
    }
    boolean thisHasSharedSecret = isSetSharedSecret();
    boolean thatHasSharedSecret = result.isSetSharedSecret();
    // Two null secrets are equal and one null is not. Two arrays are compared element by element
    // through TBaseHelper.compareTo, so separate arrays holding the same bytes count as equal.
    if ((thisHasSharedSecret) || (thatHasSharedSecret))
    {
      if ((!thisHasSharedSecret) || (!thatHasSharedSecret))
        return false;
      if (TBaseHelper.compareTo(this.sharedSecret, result.sharedSecret) != 0)
        return false;
    }
    return true;
  }

  public byte[] getSharedSecret()
  {
    return this.sharedSecret;
  }

  public String getUserId()
  {
    return this.userId;
  }

  public int hashCode()
  {
    return 0;
  }

  public boolean isSetSharedSecret()
  {
    return this.sharedSecret != null;
  }

  public boolean isSetUserId()
  {
    return this.userId != null;
  }

  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      // No validation after STOP, because this struct declares no required fields.
      if (field.type == TType.STOP)
      {
        protocol.readStructEnd();
        return;
      }
      switch (field.id)
      {
      case 1:
        if (field.type == TType.STRING)
          this.userId = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 2:
        // Binary values travel with the STRING wire type, so the type check matches STRING but the
        // value is read with readBytes.
        if (field.type == TType.STRING)
          this.sharedSecret = protocol.readBytes();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      default:
        // Any other id is skipped by its declared type, so reading continues with the next field.
        TProtocolUtil.skip(protocol, field.type);
      }
      protocol.readFieldEnd();
    }
  }

  public void setSharedSecret(byte[] sharedSecret)
  {
    this.sharedSecret = sharedSecret;
  }

  /**
   * Only false clears the array; true has no effect, since set-ness means non-null.
   */
  public void setSharedSecretIsSet(boolean isSet)
  {
    if (!isSet)
      this.sharedSecret = null;
  }

  public void setUserId(String userId)
  {
    this.userId = userId;
  }

  public void setUserIdIsSet(boolean isSet)
  {
    if (!isSet)
      this.userId = null;
  }

  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetUserId())
    {
      protocol.writeFieldBegin(USER_ID_FIELD_DESC);
      protocol.writeString(this.userId);
      protocol.writeFieldEnd();
    }
    if (isSetSharedSecret())
    {
      protocol.writeFieldBegin(SHARED_SECRET_FIELD_DESC);
      // Written with writeBinary, the counterpart of readBytes in read.
      protocol.writeBinary(this.sharedSecret);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
