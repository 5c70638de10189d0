/*
 * Holds one optional login name string and moves it to and from a Thrift protocol stream. read
 * fills the field from field 1 when that field carries a string, and write emits the field only
 * when it is non-null, then a stop marker. Both read and write call validate, which here checks
 * nothing. A null field means unset, so the set-flag methods and equals all key off null.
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
 * Login name getLoginInfo looks up.
 */
public class GetLoginInfoRequest implements TBase<GetLoginInfoRequest> {
  public static final TStruct STRUCT_DESC = new TStruct("GetLoginInfoRequest");
  /**
   * Field id 1 and the string type must match what read's case 1 accepts, or the two sides of the
   * exchange stop agreeing on the field.
   */
  public static final TField USERNAME_OR_EMAIL_FIELD_DESC = new TField("usernameOrEmail", TType.STRING, (short)1);

  private String usernameOrEmail;

  public GetLoginInfoRequest() {
  }

  public String getUsernameOrEmail() {
    return this.usernameOrEmail;
  }

  public void setUsernameOrEmail(String usernameOrEmail) {
    this.usernameOrEmail = usernameOrEmail;
  }

  /** Returns true if field usernameOrEmail is set (has been assigned a value) and false otherwise */
  public boolean isSetUsernameOrEmail() {
    return this.usernameOrEmail != null;
  }

  /**
   * Passing true does nothing, because the field becomes set only when a non-null string is
   * assigned. Passing false clears it to null.
   */
  public void setUsernameOrEmailIsSet(boolean value) {
    if (!value) {
      this.usernameOrEmail = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof GetLoginInfoRequest)
      return this.equals((GetLoginInfoRequest)that);
    return false;
  }

  /**
   * Two requests are equal when the name is unset in both, or set in both to equal strings. If it
   * is set in only one, the result is false.
   */
  public boolean equals(GetLoginInfoRequest that) {
    if (that == null)
      return false;

    boolean this_present_usernameOrEmail = true && this.isSetUsernameOrEmail();
    boolean that_present_usernameOrEmail = true && that.isSetUsernameOrEmail();
    if (this_present_usernameOrEmail || that_present_usernameOrEmail) {
      if (!(this_present_usernameOrEmail && that_present_usernameOrEmail))
        return false;
      if (!this.usernameOrEmail.equals(that.usernameOrEmail))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0, which stays consistent with equals whatever the field holds.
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
        case 1: // USERNAME_OR_EMAIL
          if (field.type == TType.STRING) {
            this.usernameOrEmail = iprot.readString();
          } else { 
            // A field 1 of the wrong type is skipped rather than read, so the name keeps its old
            // value and the stream stays aligned on the next field.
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
    if (isSetUsernameOrEmail()) {
      oprot.writeFieldBegin(USERNAME_OR_EMAIL_FIELD_DESC);
      oprot.writeString(this.usernameOrEmail);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
