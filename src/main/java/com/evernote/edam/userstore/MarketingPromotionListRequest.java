/*
 * Carries the request fields for a marketing promotion list (an auth token, a device identifier, a
 * user agent and a version string) and serializes them over a Thrift protocol. read loops over
 * incoming fields, matching ids 1 to 4 to the four members, and write emits the members that are
 * non-null. authToken is the one required field: validate enforces it after read finishes and
 * before write starts. Null means unset throughout, and equals treats two unset fields as
 * matching.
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

public class MarketingPromotionListRequest
  implements TBase<MarketingPromotionListRequest>
{
  public static final TStruct STRUCT_DESC = new TStruct("MarketingPromotionListRequest");
  /**
   * Short ids 1 to 4 here are the same numbers that read switches on. Keeping them in step is what
   * lets a written struct be read back.
   */
  public static final TField AUTH_TOKEN_FIELD_DESC = new TField("authToken", TType.STRING, (short)1);
  public static final TField DEVICE_IDENTIFIER_FIELD_DESC = new TField("deviceIdentifier", TType.STRING, (short)2);
  public static final TField USER_AGENT_FIELD_DESC = new TField("userAgent", TType.STRING, (short)3);
  public static final TField VERSION_FIELD_DESC = new TField("version", TType.STRING, (short)4);
  private String authToken;
  private String deviceIdentifier;
  private String userAgent;
  private String version;

  public MarketingPromotionListRequest()
  {
  }

  /**
   * Fills the required authToken only. A struct built this way passes validate and writes a single
   * field plus STOP.
   */
  public MarketingPromotionListRequest(String authToken)
  {
    this();
    this.authToken = authToken;
  }

  public boolean equals(Object other)
  {
    // A null argument fails this instanceof test and returns false.
    if (!(other instanceof MarketingPromotionListRequest))
      return false;
    if (this == other)
      return true;
    MarketingPromotionListRequest request = (MarketingPromotionListRequest)other;
    boolean thisHasAuthToken = isSetAuthToken();
    boolean thatHasAuthToken = request.isSetAuthToken();
    // Both sides unset means equal, so the check moves on. Exactly one side set returns false.
    // Both set compares the strings. For example, deviceIdentifier "d1" against null gives false,
    // while null against null continues to the next field.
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
      // Reading stops at the STOP type. validate is called after readStructEnd, so a stream
      // without field 1 raises TProtocolException once the struct is fully consumed.
      if (field.type == TType.STOP)
      {
        protocol.readStructEnd();
        validate();
        return;
      }
      switch (field.id)
      {
      case 1:
        // A matching id with the wrong wire type is skipped, not treated as an error, and the
        // member keeps its prior value. A second occurrence of the same id replaces the first.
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
      default:
        // Unrecognized ids are skipped by their declared type, so nested or collection values are
        // consumed as a whole.
        TProtocolUtil.skip(protocol, field.type);
      }
      // Paired with readFieldBegin for every non-STOP field, whether the field was stored or
      // skipped.
      protocol.readFieldEnd();
    }
  }

  public void setAuthToken(String authToken)
  {
    this.authToken = authToken;
  }

  /**
   * Only false has an effect, setting the member to null; true leaves it unchanged, since set-ness
   * is derived from the value.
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
    // Used by both read and write, so the required-field rule lives in one place.
    if (!isSetAuthToken())
      throw new TProtocolException("Required field 'authToken' is unset! Struct:" + toString());
  }

  public void write(TProtocol protocol)
    throws TException
  {
    // Checked first, so a missing authToken throws before writeStructBegin and nothing partial
    // reaches the protocol.
    validate();
    protocol.writeStructBegin(STRUCT_DESC);
    if (this.authToken != null)
    {
      protocol.writeFieldBegin(AUTH_TOKEN_FIELD_DESC);
      protocol.writeString(this.authToken);
      protocol.writeFieldEnd();
    }
    // Optional members are emitted in id order and only when non-null. writeFieldStop then closes
    // the field list that read loops over.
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
