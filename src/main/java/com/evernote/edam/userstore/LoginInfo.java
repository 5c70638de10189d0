/*
 * Pairs a LoginStatus with an optional LoginIdentityInfo and serializes them as Thrift fields 1
 * and 2. The status crosses the wire as its i32 value and is mapped back by
 * LoginStatus.findByValue. The identity info is a nested struct that reads and writes itself, and
 * through it its LoginIdentity objects. Both fields are unset when null, which decides what write
 * emits and how equals compares.
 */
package com.evernote.edam.userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * How a user with a given login name can log in.
 */
public class LoginInfo implements TBase<LoginInfo> {
  public static final TStruct STRUCT_DESC = new TStruct("LoginInfo");
  /**
   * Field ids 1 and 2 and their types must agree with the cases in read. A field that arrives with
   * another type is skipped, not converted.
   */
  public static final TField LOGIN_STATUS_FIELD_DESC = new TField("loginStatus", TType.I32, (short)1);
  public static final TField IDENTITY_INFO_FIELD_DESC = new TField("identityInfo", TType.STRUCT, (short)2);

  private LoginStatus loginStatus;
  private LoginIdentityInfo identityInfo;

  public LoginInfo() {
  }

  /**
   * 
   * @see LoginStatus
   */
  public LoginStatus getLoginStatus() {
    return this.loginStatus;
  }

  public void setLoginStatus(LoginStatus loginStatus) {
    this.loginStatus = loginStatus;
  }

  /** Returns true if field loginStatus is set (has been assigned a value) and false otherwise */
  public boolean isSetLoginStatus() {
    return this.loginStatus != null;
  }

  /**
   * True changes nothing. The status becomes set only when a non-null value is assigned.
   */
  public void setLoginStatusIsSet(boolean value) {
    if (!value) {
      this.loginStatus = null;
    }
  }

  public LoginIdentityInfo getIdentityInfo() {
    return this.identityInfo;
  }

  public void setIdentityInfo(LoginIdentityInfo identityInfo) {
    this.identityInfo = identityInfo;
  }

  /** Returns true if field identityInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetIdentityInfo() {
    return this.identityInfo != null;
  }

  public void setIdentityInfoIsSet(boolean value) {
    if (!value) {
      this.identityInfo = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof LoginInfo)
      return this.equals((LoginInfo)that);
    return false;
  }

  /**
   * identityInfo is compared through LoginIdentityInfo.equals, so the comparison reaches down to
   * each LoginIdentity in its list, in order.
   */
  public boolean equals(LoginInfo that) {
    if (that == null)
      return false;

    boolean this_present_loginStatus = true && this.isSetLoginStatus();
    boolean that_present_loginStatus = true && that.isSetLoginStatus();
    if (this_present_loginStatus || that_present_loginStatus) {
      if (!(this_present_loginStatus && that_present_loginStatus))
        return false;
      if (!this.loginStatus.equals(that.loginStatus))
        return false;
    }

    boolean this_present_identityInfo = true && this.isSetIdentityInfo();
    boolean that_present_identityInfo = true && that.isSetIdentityInfo();
    if (this_present_identityInfo || that_present_identityInfo) {
      if (!(this_present_identityInfo && that_present_identityInfo))
        return false;
      if (!this.identityInfo.equals(that.identityInfo))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returning 0 for every instance stays consistent with equals.
    return 0;
  }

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
        case 1: // LOGIN_STATUS
          if (field.type == TType.I32) {
            // The i32 goes through LoginStatus.findByValue, and whatever it returns is stored as
            // the status.
            this.loginStatus = LoginStatus.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // IDENTITY_INFO
          if (field.type == TType.STRUCT) {
            // A new LoginIdentityInfo replaces any previous one and reads the nested struct up to
            // its own stop marker.
            this.identityInfo = new LoginIdentityInfo();
            this.identityInfo.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetLoginStatus()) {
      oprot.writeFieldBegin(LOGIN_STATUS_FIELD_DESC);
      // write calls getValue on the stored constant, so only the integer goes on the wire.
      oprot.writeI32(this.loginStatus.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetIdentityInfo()) {
      oprot.writeFieldBegin(IDENTITY_INFO_FIELD_DESC);
      // The nested write validates and emits the whole identity info, including its list, between
      // this field's begin and end markers.
      this.identityInfo.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
