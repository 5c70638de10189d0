/*
 * Carries two optional push-notification identifiers, a raw byte token and a string registration
 * id, and converts them to and from a Thrift protocol stream. Each field counts as present exactly
 * when it is non-null, and write omits absent ones, so a write followed by a read keeps the same
 * fields set. No field is required: read performs no validation, and an instance with both fields
 * null writes as an empty struct.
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

public class PushNotificationCredentials
  implements TBase<PushNotificationCredentials>
{
  public static final TStruct STRUCT_DESC = new TStruct("PushNotificationCredentials");
  public static final TField IOS_DEVICE_TOKEN_FIELD_DESC = new TField("iosDeviceToken", TType.STRING, (short)1);
  public static final TField GCM_REGISTRATION_ID_FIELD_DESC = new TField("gcmRegistrationId", TType.STRING, (short)2);
  private byte[] iosDeviceToken;
  private String gcmRegistrationId;

  public PushNotificationCredentials()
  {
  }

  /**
   * Stores the caller's array reference as is, so later changes to that array show through this
   * object.
   */
  public PushNotificationCredentials(byte[] iosDeviceToken, String gcmRegistrationId)
  {
    this();
    this.iosDeviceToken = iosDeviceToken;
    this.gcmRegistrationId = gcmRegistrationId;
  }

  public byte[] getIosDeviceToken()
  {
    return this.iosDeviceToken;
  }

  public void setIosDeviceToken(byte[] iosDeviceToken) {
    this.iosDeviceToken = iosDeviceToken;
  }

  public boolean isSetIosDeviceToken()
  {
    return this.iosDeviceToken != null;
  }

  /**
   * Only false has an effect, clearing the token; true leaves it unchanged.
   */
  public void setIosDeviceTokenIsSet(boolean value) {
    if (!value)
      this.iosDeviceToken = null;
  }

  public String getGcmRegistrationId()
  {
    return this.gcmRegistrationId;
  }

  public void setGcmRegistrationId(String gcmRegistrationId) {
    this.gcmRegistrationId = gcmRegistrationId;
  }

  public boolean isSetGcmRegistrationId()
  {
    return this.gcmRegistrationId != null;
  }

  public void setGcmRegistrationIdIsSet(boolean value) {
    if (!value)
      this.gcmRegistrationId = null;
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
      switch (field.id)
      {
      case 1:
        // The token travels under the STRING wire type but is read with readBytes, which keeps
        // bytes that need not be valid text.
        if (field.type == TType.STRING) {
          this.iosDeviceToken = protocol.readBytes();
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }break;
      case 2:
        if (field.type == TType.STRING) {
          this.gcmRegistrationId = protocol.readString();
        }
        else {
          TProtocolUtil.skip(protocol, field.type);
        }break;
      default:
        // Unknown field ids are skipped, so a stream carrying extra fields still parses.
        TProtocolUtil.skip(protocol, field.type);
      }

      protocol.readFieldEnd();
    }

    protocol.readStructEnd();
  }

  public void write(TProtocol protocol) throws TException {
    protocol.writeStructBegin(STRUCT_DESC);
    if (this.iosDeviceToken != null) {
      protocol.writeFieldBegin(IOS_DEVICE_TOKEN_FIELD_DESC);
      // Pairs with readBytes in read; both sides use the STRING type given in the field
      // descriptor.
      protocol.writeBinary(this.iosDeviceToken);
      protocol.writeFieldEnd();
    }
    if (this.gcmRegistrationId != null) {
      protocol.writeFieldBegin(GCM_REGISTRATION_ID_FIELD_DESC);
      protocol.writeString(this.gcmRegistrationId);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof PushNotificationCredentials)) {
      return false;
    }
    if (this == other) {
      return true;
    }

    PushNotificationCredentials that = (PushNotificationCredentials)other;

    // Two nulls count as equal, while one null and one non-null count as unequal; the same rule is
    // applied to the registration id below.
    boolean thisSet = isSetIosDeviceToken();
    boolean thatSet = that.isSetIosDeviceToken();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet))
        return false;
      // The arrays' own equals would compare references, so TBaseHelper.compareTo is used instead,
      // and a nonzero result means the contents differ.
      if (TBaseHelper.compareTo(this.iosDeviceToken, that.iosDeviceToken) != 0)
        return false;
    }

    thisSet = isSetGcmRegistrationId();
    thatSet = that.isSetGcmRegistrationId();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet))
        return false;
      if (!this.gcmRegistrationId.equals(that.gcmRegistrationId))
        return false;
    }

    return true;
  }

  public int hashCode()
  {
    // A constant hash keeps equal instances hashing alike, since equals compares array contents.
    return 0;
  }
}
