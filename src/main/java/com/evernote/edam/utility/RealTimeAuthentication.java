/*
 * Carries a single optional string through a Thrift protocol, with null standing for absent. read
 * takes the string from a stream, and write emits it only when it is non-null, so an absent value
 * stays absent across a round trip. equals compares presence first and then the strings.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class RealTimeAuthentication implements TBase<RealTimeAuthentication>{
  public static final TStruct STRUCT_DESC = new TStruct("RealTimeAuthentication");
  public static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);

  private String authenticationToken;


  /**
   * Two null tokens compare equal, but a null token and a non-null token do not. The string equals
   * call is reached only when both tokens are non-null.
   */
  public boolean equals(Object object) {
    if (!(object instanceof RealTimeAuthentication))
      return false;
    if (this == object)
      return true;
    RealTimeAuthentication that = (RealTimeAuthentication) object;

    boolean this_present_authenticationToken = true && this.isSetAuthenticationToken();
    boolean that_present_authenticationToken = true && that.isSetAuthenticationToken();
    if (this_present_authenticationToken || that_present_authenticationToken) {
      if (!(this_present_authenticationToken && that_present_authenticationToken))
        return false;
      if (!this.authenticationToken.equals(that.authenticationToken))
        return false;
    }

    return true;
  }

  public int hashCode() {
    return 0;
  }

  public String getAuthenticationToken() {
    return this.authenticationToken;
  }

  public void setAuthenticationToken(String authenticationToken) {
    this.authenticationToken = authenticationToken;
  }

  // Returns true if field authenticationToken is set (has been asigned a value) and false otherwise
  public boolean isSetAuthenticationToken() {
    return this.authenticationToken != null;
  }

  /**
   * Only false has an effect, which is to clear the token; true cannot make a null token present.
   */
  public void setAuthenticationTokenIsSet(boolean value) {
    if (!value) {
      this.authenticationToken = null;
    }
  }

  /**
   * Loops until the STOP field. Anything other than field 1 typed as a string is skipped, and a
   * stream without field 1 leaves the current token in place.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // AUTHENTICATION_TOKEN
          if (field.type == TType.STRING) {
            this.authenticationToken = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

  }

  /**
   * When the token is null, only the struct wrapper and STOP are written.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      if (isSetAuthenticationToken()) {
        oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
        oprot.writeString(this.authenticationToken);
        oprot.writeFieldEnd();
      }
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
