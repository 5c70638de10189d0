/*
 * Carries the four string fields of a marketing promotion card request and converts them to and
 * from a Thrift protocol. read fills the fields from incoming field records, and write emits them,
 * both keyed by the numeric ids 1 to 4 in the field descriptors. Only authToken is required:
 * validate runs at the end of read and at the start of write, and it rejects a struct that lacks
 * authToken. A field counts as set exactly when it is non-null, and equals, write and the IsSet
 * helpers all rely on that rule.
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

public class MarketingPromotionCardRequest
  implements TBase<MarketingPromotionCardRequest>
{
  public static final TStruct STRUCT_DESC = new TStruct("MarketingPromotionCardRequest");
  /**
   * The id and wire type in each descriptor must match the case labels in read. If one changes
   * without the other, read skips the field as unknown.
   */
  public static final TField AUTH_TOKEN_FIELD_DESC = new TField("authToken", TType.STRING, (short)1);
  public static final TField DEVICE_IDENTIFIER_FIELD_DESC = new TField("deviceIdentifier", TType.STRING, (short)2);
  public static final TField USER_AGENT_FIELD_DESC = new TField("userAgent", TType.STRING, (short)3);
  public static final TField VERSION_FIELD_DESC = new TField("version", TType.STRING, (short)4);
  private String authToken;
  private String deviceIdentifier;
  private String userAgent;
  private String version;

  public MarketingPromotionCardRequest()
  {
  }

  /**
   * Sets only the required field; the optional fields stay null and write leaves them out.
   */
  public MarketingPromotionCardRequest(String authToken)
  {
    this();
    this.authToken = authToken;
  }

  public boolean equals(Object other)
  {
    // The instanceof test also returns false for null, before the identity shortcut is reached.
    if (!(other instanceof MarketingPromotionCardRequest))
      return false;
    if (this == other)
      return true;
    MarketingPromotionCardRequest request = (MarketingPromotionCardRequest)other;
    boolean thisHasAuthToken = isSetAuthToken();
    boolean thatHasAuthToken = request.isSetAuthToken();
    // A field is compared only when it is set on at least one side. If both are null, the fields
    // count as equal. If only one is null the result is false, so authToken null against "a"
    // returns false. If both are set, the check falls through to String.equals.
    if ((thisHasAuthToken) || (thatHasAuthToken))
    {
      if ((!thisHasAuthToken) || (!thatHasAuthToken))
        return false;
      if (!this.authToken.equals(request.authToken))
        return false;
    }
    boolean thisHasDeviceIdentifier = isSetDeviceIdentifier();
    boolean thatHasDeviceIdentifier = request.isSetDeviceIdentifier();
    if ((thisHasDeviceIdentifier) || (thatHasDeviceIdentifier))
    {
      if ((!thisHasDeviceIdentifier) || (!thatHasDeviceIdentifier))
        return false;
      if (!this.deviceIdentifier.equals(request.deviceIdentifier))
        return false;
    }
    boolean thisHasUserAgent = isSetUserAgent();
    boolean thatHasUserAgent = request.isSetUserAgent();
    if ((thisHasUserAgent) || (thatHasUserAgent))
    {
      if ((!thisHasUserAgent) || (!thatHasUserAgent))
        return false;
      if (!this.userAgent.equals(request.userAgent))
        return false;
    }
    boolean thisHasVersion = isSetVersion();
    boolean thatHasVersion = request.isSetVersion();
    if ((thisHasVersion) || (thatHasVersion))
    {
      if ((!thisHasVersion) || (!thatHasVersion))
        return false;
      if (!this.version.equals(request.version))
        return false;
    }
    return true;
  }

  public String getAuthToken()
  {
    return this.authToken;
  }

  public String getDeviceIdentifier()
  {
    return this.deviceIdentifier;
  }

  public String getUserAgent()
  {
    return this.userAgent;
  }

  public String getVersion()
  {
    return this.version;
  }

  public int hashCode()
  {
    return 0;
  }

  public boolean isSetAuthToken()
  {
    return this.authToken != null;
  }

  public boolean isSetDeviceIdentifier()
  {
    return this.deviceIdentifier != null;
  }

  public boolean isSetUserAgent()
  {
    return this.userAgent != null;
  }

  public boolean isSetVersion()
  {
    return this.version != null;
  }

  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      // A STOP field ends the struct. validate runs only after the whole struct has been consumed,
      // so a missing authToken throws TProtocolException at that point and not partway through the
      // stream.
      if (field.type == TType.STOP)
      {
        protocol.readStructEnd();
        validate();
        return;
      }
      switch (field.id)
      {
      case 1:
        // A known id that arrives with a type other than STRING is skipped, and the field keeps
        // its previous value. A repeated id overwrites the earlier value.
        if (field.type == TType.STRING)
          this.authToken = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 2:
        if (field.type == TType.STRING)
          this.deviceIdentifier = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 3:
        if (field.type == TType.STRING)
          this.userAgent = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 4:
        if (field.type == TType.STRING)
          this.version = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      // Ids outside 1 to 4 are skipped whole, whatever their type, and reading continues with the
      // next field.
      default:
        TProtocolUtil.skip(protocol, field.type);
      }
      // Runs for every field except STOP, including skipped ones, so each readFieldBegin is paired
      // with a readFieldEnd.
      protocol.readFieldEnd();
    }
  }

  public void setAuthToken(String authToken)
  {
    this.authToken = authToken;
  }

  /**
   * Passing true does nothing, because "set" only means non-null. Only false changes state, by
   * clearing the field.
   */
  public void setAuthTokenIsSet(boolean isSet)
  {
    if (!isSet)
      this.authToken = null;
  }

  public void setDeviceIdentifier(String deviceIdentifier)
  {
    this.deviceIdentifier = deviceIdentifier;
  }

  public void setDeviceIdentifierIsSet(boolean isSet)
  {
    if (!isSet)
      this.deviceIdentifier = null;
  }

  public void setUserAgent(String userAgent)
  {
    this.userAgent = userAgent;
  }

  public void setUserAgentIsSet(boolean isSet)
  {
    if (!isSet)
      this.userAgent = null;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  public void setVersionIsSet(boolean isSet)
  {
    if (!isSet)
      this.version = null;
  }

  public void validate()
    throws TException
  {
    // The check sits here so that read and write share one rule for the required field.
    if (!isSetAuthToken())
      throw new TProtocolException("Required field 'authToken' is unset! Struct:" + toString());
  }

  public void write(TProtocol protocol)
    throws TException
  {
    // Validation comes before writeStructBegin, so a struct without authToken throws before any
    // bytes are emitted.
    validate();
    protocol.writeStructBegin(STRUCT_DESC);
    // The optional fields follow in id order and are written only when non-null. The STOP marker
    // after them is what ends the loop in read.
    if (this.authToken != null)
    {
      protocol.writeFieldBegin(AUTH_TOKEN_FIELD_DESC);
      protocol.writeString(this.authToken);
      protocol.writeFieldEnd();
    }
    if (isSetDeviceIdentifier())
    {
      protocol.writeFieldBegin(DEVICE_IDENTIFIER_FIELD_DESC);
      protocol.writeString(this.deviceIdentifier);
      protocol.writeFieldEnd();
    }
    if (isSetUserAgent())
    {
      protocol.writeFieldBegin(USER_AGENT_FIELD_DESC);
      protocol.writeString(this.userAgent);
      protocol.writeFieldEnd();
    }
    if (isSetVersion())
    {
      protocol.writeFieldBegin(VERSION_FIELD_DESC);
      protocol.writeString(this.version);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
