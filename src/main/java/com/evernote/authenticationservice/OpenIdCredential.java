/*
 * Carries an OpenID token string together with the provider it came from, and moves both through a
 * Thrift protocol. Both fields are optional, and each counts as present when non-null, so the
 * class needs no isset array. write sends each field only when it is set and then a STOP marker.
 * read fills any fields it recognises and turns the provider integer back into an enum through
 * ServiceProvider.findByValue. equals treats two absent values as equal.
 */
package com.evernote.authenticationservice;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class OpenIdCredential implements TBase<OpenIdCredential>
{
  /**
   * A null value means absent, and write then leaves field 1 out.
   */
  private String tokenPayload;
  private ServiceProvider serviceProvider;
  public static final TStruct STRUCT_DESC = new TStruct("OpenIdCredential");
  public static final TField TOKEN_PAYLOAD_FIELD_DESC = new TField("tokenPayload", TType.STRING, (short)1);
  /**
   * The 32-bit integer carries the enum's getValue().
   */
  public static final TField SERVICE_PROVIDER_FIELD_DESC = new TField("serviceProvider", TType.I32, (short)2);

  public String getTokenPayload()
  {
    return this.tokenPayload;
  }

  public void setTokenPayload(String tokenPayload)
  {
    this.tokenPayload = tokenPayload;
  }

  public boolean isSetTokenPayload()
  {
    return this.tokenPayload != null;
  }

  public void setTokenPayloadIsSet(boolean isSet)
  {
    // Only false has an effect, and it clears the token by setting it to null.
    if (!isSet)
      this.tokenPayload = null;
  }

  public ServiceProvider getServiceProvider()
  {
    return this.serviceProvider;
  }

  public void setServiceProvider(ServiceProvider serviceProvider)
  {
    this.serviceProvider = serviceProvider;
  }

  public boolean isSetServiceProvider()
  {
    return this.serviceProvider != null;
  }

  public void setServiceProviderIsSet(boolean isSet)
  {
    if (!isSet)
      this.serviceProvider = null;
  }

  public void read(TProtocol protocol)
    throws TException
  {
    TField field = null;
    protocol.readStructBegin();
    while (true)
    {
      field = protocol.readFieldBegin();
      // The STOP marker ends the struct. Fields absent from the input keep this object's
      // previous values.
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
        // A token field that is not a string is skipped, and any earlier tokenPayload value is
        // kept.
        if (field.type == TType.STRING)
          this.tokenPayload = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 2:
        // findByValue maps 0 to GOOGLE and any other integer to null, so a value of 5 reads back
        // as an unset provider and a later write leaves it out.
        if (field.type == TType.I32)
          this.serviceProvider = ServiceProvider.findByValue(protocol.readI32());
        else
          TProtocolUtil.skip(protocol, field.type);
      }
      // Closes each field, skipped ones included, before the loop reads the next header.
      protocol.readFieldEnd();
    }
  }

  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    // If both fields are null, the output holds only the struct framing and the STOP marker.
    if (this.tokenPayload != null)
    {
      protocol.writeFieldBegin(TOKEN_PAYLOAD_FIELD_DESC);
      protocol.writeString(this.tokenPayload);
      protocol.writeFieldEnd();
    }
    if (this.serviceProvider != null)
    {
      protocol.writeFieldBegin(SERVICE_PROVIDER_FIELD_DESC);
      protocol.writeI32(this.serviceProvider.getValue());
      protocol.writeFieldEnd();
    }
    // The reader's loop runs until it meets this STOP marker.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }

  public boolean equals(Object object)
  {
    if (!(object instanceof OpenIdCredential))
      return false;
    if (this == object)
      return true;
    OpenIdCredential other = (OpenIdCredential)object;
    boolean thisSet = isSetTokenPayload();
    boolean otherSet = other.isSetTokenPayload();
    // A field missing on both sides matches, and a field present on only one side fails.
    if (thisSet || otherSet)
    {
      if ((!thisSet) || (!otherSet))
        return false;
      if (!this.tokenPayload.equals(other.tokenPayload))
        return false;
    }
    thisSet = isSetServiceProvider();
    otherSet = other.isSetServiceProvider();
    if (thisSet || otherSet)
    {
      if ((!thisSet) || (!otherSet))
        return false;
      if (!this.serviceProvider.equals(other.serviceProvider))
        return false;
    }
    return true;
  }

  public int hashCode()
  {
    // A constant hash is consistent with equals, because every pair of equal objects hashes to 0.
    return 0;
  }

  public OpenIdCredential()
  {
  }

  /**
   * Either argument may be null, which leaves that field unset.
   */
  public OpenIdCredential(String tokenPayload, ServiceProvider serviceProvider)
  {
    this();
    this.tokenPayload = tokenPayload;
    this.serviceProvider = serviceProvider;
  }
}
