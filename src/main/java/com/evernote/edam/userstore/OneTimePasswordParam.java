/*
 * Holds a session id and a one-time code, both required strings, and converts them to and from a
 * Thrift protocol. read stores fields 1 and 2 as they arrive, skips anything else, and calls
 * validate once it reaches STOP. write calls validate before emitting anything. Non-null means
 * set, and equals, the IsSet helpers and the required-field checks all rest on that rule.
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

public class OneTimePasswordParam
  implements TBase<OneTimePasswordParam>
{
  public static final TStruct STRUCT_DESC = new TStruct("OneTimePasswordParam");
  public static final TField SESSION_ID_FIELD_DESC = new TField("sessionId", TType.STRING, (short)1);
  public static final TField CODE_FIELD_DESC = new TField("code", TType.STRING, (short)2);
  private String sessionId;
  private String code;

  public OneTimePasswordParam()
  {
  }

  /**
   * Supplies both required fields, so a struct built this way passes validate unless either
   * argument is null.
   */
  public OneTimePasswordParam(String sessionId, String code)
  {
    this();
    this.sessionId = sessionId;
    this.code = code;
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof OneTimePasswordParam))
      return false;
    if (this == other)
      return true;
    OneTimePasswordParam param = (OneTimePasswordParam)other;
    boolean thisHasSessionId = isSetSessionId();
    boolean thatHasSessionId = param.isSetSessionId();
    // Each field matches when it is unset on both sides or set to equal strings. For example,
    // sessionId "s" against null returns false.
    if ((thisHasSessionId) || (thatHasSessionId))
    {
      if ((!thisHasSessionId) || (!thatHasSessionId))
        return false;
      if (!this.sessionId.equals(param.sessionId))
        return false;
    }
    boolean thisHasCode = isSetCode();
    boolean thatHasCode = param.isSetCode();
    if ((thisHasCode) || (thatHasCode))
    {
      if ((!thisHasCode) || (!thatHasCode))
        return false;
      if (!this.code.equals(param.code))
        return false;
    }
    return true;
  }

  public String getCode()
  {
    return this.code;
  }

  public String getSessionId()
  {
    return this.sessionId;
  }

  public int hashCode()
  {
    return 0;
  }

  public boolean isSetCode()
  {
    return this.code != null;
  }

  public boolean isSetSessionId()
  {
    return this.sessionId != null;
  }

  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      if (field.type == TType.STOP)
      {
        protocol.readStructEnd();
        // Runs after the full struct is consumed, so a stream missing either field throws here.
        validate();
        return;
      }
      switch (field.id)
      {
      case 1:
        if (field.type == TType.STRING)
          this.sessionId = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 2:
        if (field.type == TType.STRING)
          this.code = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      default:
        // Ids other than 1 and 2 are skipped by type, so reading continues with the next field.
        TProtocolUtil.skip(protocol, field.type);
      }
      protocol.readFieldEnd();
    }
  }

  public void setCode(String code)
  {
    this.code = code;
  }

  /**
   * Only false changes anything, by nulling the code; true leaves it unchanged.
   */
  public void setCodeIsSet(boolean isSet)
  {
    if (!isSet)
      this.code = null;
  }

  public void setSessionId(String sessionId)
  {
    this.sessionId = sessionId;
  }

  public void setSessionIdIsSet(boolean isSet)
  {
    if (!isSet)
      this.sessionId = null;
  }

  public void validate()
    throws TException
  {
    // sessionId is checked first, so when both fields are missing the exception names sessionId.
    if (!isSetSessionId())
      throw new TProtocolException("Required field 'sessionId' is unset! Struct:" + toString());
    if (!isSetCode())
      throw new TProtocolException("Required field 'code' is unset! Struct:" + toString());
  }

  public void write(TProtocol protocol)
    throws TException
  {
    // Validation precedes writeStructBegin, so a struct missing either field throws before any
    // output.
    validate();
    protocol.writeStructBegin(STRUCT_DESC);
    // After validate these null checks always pass, so both fields are written, then STOP.
    if (this.sessionId != null)
    {
      protocol.writeFieldBegin(SESSION_ID_FIELD_DESC);
      protocol.writeString(this.sessionId);
      protocol.writeFieldEnd();
    }
    if (this.code != null)
    {
      protocol.writeFieldBegin(CODE_FIELD_DESC);
      protocol.writeString(this.code);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
