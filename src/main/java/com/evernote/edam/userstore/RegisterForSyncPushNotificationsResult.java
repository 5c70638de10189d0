/*
 * Wraps a single optional byte array, sharedSecret, and converts it to and from a Thrift protocol
 * stream. The field counts as present when non-null, and write emits it only then. read leaves it
 * null if the stream lacks field 1 or carries it with another wire type. No field is required, so
 * no validation runs on either path.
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

public class RegisterForSyncPushNotificationsResult
  implements TBase<RegisterForSyncPushNotificationsResult>
{
  public static final TStruct STRUCT_DESC = new TStruct("RegisterForSyncPushNotificationsResult");
  public static final TField SHARED_SECRET_FIELD_DESC = new TField("sharedSecret", TType.STRING, (short)1);
  private byte[] sharedSecret;

  public byte[] getSharedSecret()
  {
    return this.sharedSecret;
  }

  public void setSharedSecret(byte[] sharedSecret) {
    this.sharedSecret = sharedSecret;
  }

  public boolean isSetSharedSecret()
  {
    return this.sharedSecret != null;
  }

  /**
   * Passing false clears the array; true changes nothing because presence comes from non-null.
   */
  public void setSharedSecretIsSet(boolean value) {
    if (!value)
      this.sharedSecret = null;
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
        if (field.type == TType.STRING) {
          // Read as raw bytes even though the wire type is STRING.
          this.sharedSecret = protocol.readBytes();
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
  }

  public void write(TProtocol protocol) throws TException {
    protocol.writeStructBegin(STRUCT_DESC);
    // Written only when non-null; otherwise the struct holds just the stop marker.
    if ((this.sharedSecret != null) && (isSetSharedSecret())) {
      protocol.writeFieldBegin(SHARED_SECRET_FIELD_DESC);
      protocol.writeBinary(this.sharedSecret);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof RegisterForSyncPushNotificationsResult)) {
      return false;
    }
    if (this == other) {
      return true;
    }

    RegisterForSyncPushNotificationsResult that = (RegisterForSyncPushNotificationsResult)other;

    boolean thisSet = isSetSharedSecret();
    boolean thatSet = that.isSetSharedSecret();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet))
        return false;
      // Compares contents rather than references, so two separately read copies with equal bytes
      // are equal.
      if (TBaseHelper.compareTo(this.sharedSecret, that.sharedSecret) != 0)
        return false;
    }

    return true;
  }

  public int hashCode()
  {
    // One constant for every instance, consistent with the content-based equals.
    return 0;
  }
}
