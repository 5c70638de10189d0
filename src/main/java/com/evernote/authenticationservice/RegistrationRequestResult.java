/*
 * Holds the outcome of a registration call: an optional refresh token, an optional email and an
 * optional Result value, moved through a Thrift protocol. All three fields are references, and
 * each counts as present only when non-null. write emits the fields that are set, in id order, and
 * then a STOP marker. read assigns the fields whose id and wire type both match and skips all
 * others. equals treats an absent field as equal only to another absent field.
 */
package com.evernote.authenticationservice;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class RegistrationRequestResult implements TBase<RegistrationRequestResult>
{
  /**
   * A null value means absent, and write then omits field 1.
   */
  private String refreshToken;
  private String userEmail;
  private Result result;
  public static final TStruct STRUCT_DESC = new TStruct("RegistrationRequestResult");
  public static final TField REFRESH_TOKEN_FIELD_DESC = new TField("refreshToken", TType.STRING, (short)1);
  public static final TField USER_EMAIL_FIELD_DESC = new TField("userEmail", TType.STRING, (short)2);
  /**
   * Ids 1 to 3 and their types must match the peer. Changing either makes the other side skip
   * the field.
   */
  public static final TField RESULT_FIELD_DESC = new TField("result", TType.I32, (short)3);

  public String getRefreshToken()
  {
    return this.refreshToken;
  }

  public void setRefreshToken(String refreshToken)
  {
    this.refreshToken = refreshToken;
  }

  public boolean isSetRefreshToken()
  {
    return this.refreshToken != null;
  }

  public void setRefreshTokenIsSet(boolean isSet)
  {
    // Only false has an effect, and it nulls the refresh token.
    if (!isSet)
      this.refreshToken = null;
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
      // The STOP marker ends the struct. Fields missing from the input are not
      // cleared, so reading into a reused object keeps old values.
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
        // A refresh-token field that is not a string is skipped, and any earlier value is kept.
        if (field.type == TType.STRING)
          this.refreshToken = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 2:
        // The email is accepted only with the STRING wire type, and any other type is skipped.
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
      // Runs after every non-STOP field, skipped ones included, so the stream stays aligned for
      // the next header.
      protocol.readFieldEnd();
    }
  }

  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    // An object whose three fields are all null writes only the struct framing and the STOP
    // marker.
    if (this.refreshToken != null)
    {
      protocol.writeFieldBegin(REFRESH_TOKEN_FIELD_DESC);
      protocol.writeString(this.refreshToken);
      protocol.writeFieldEnd();
    }
    if (this.userEmail != null)
    {
      protocol.writeFieldBegin(USER_EMAIL_FIELD_DESC);
      protocol.writeString(this.userEmail);
      protocol.writeFieldEnd();
    }
    // The result goes out as getValue(), the integer that read passes back through
    // Result.findByValue.
    if (this.result != null)
    {
      protocol.writeFieldBegin(RESULT_FIELD_DESC);
      protocol.writeI32(this.result.getValue());
      protocol.writeFieldEnd();
    }
    // The reader's loop ends only when it meets this STOP marker.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }

  public boolean equals(Object object)
  {
    if (!(object instanceof RegistrationRequestResult))
      return false;
    if (this == object)
      return true;
    RegistrationRequestResult other = (RegistrationRequestResult)object;
    boolean thisSet = isSetRefreshToken();
    boolean otherSet = other.isSetRefreshToken();
    // Each field follows the same pattern: both absent is a match, one absent is a mismatch, and
    // both present are compared with equals.
    if (thisSet || otherSet)
    {
      if ((!thisSet) || (!otherSet))
        return false;
      if (!this.refreshToken.equals(other.refreshToken))
        return false;
    }
    thisSet = isSetUserEmail();
    otherSet = other.isSetUserEmail();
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
    // Equal objects always share the constant 0, so the hash stays consistent with equals.
    return 0;
  }

  public RegistrationRequestResult()
  {
  }

  /**
   * Any argument may be null, which leaves that field unset.
   */
  public RegistrationRequestResult(String refreshToken, String userEmail, Result result)
  {
    this();
    this.refreshToken = refreshToken;
    this.userEmail = userEmail;
    this.result = result;
  }
}
