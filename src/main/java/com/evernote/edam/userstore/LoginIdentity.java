/*
 * Holds one login identity as three optional fields: a LoginIdentityType, a content string and an
 * IdentityStatus, sent as Thrift fields 1 to 3. The two enums travel as i32 values: write sends
 * getValue, and read turns the number back into a constant with findByValue. Each field counts as
 * unset when null, which decides what write omits and how equals and the set-flag methods behave.
 * LoginIdentityInfo builds and reads these objects as its nested struct and its list elements.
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
 * One login identity of a user, such as an email address or a phone number.
 */
public class LoginIdentity implements TBase<LoginIdentity> {
  public static final TStruct STRUCT_DESC = new TStruct("LoginIdentity");
  /**
   * Type and status are declared I32 on the wire, not as structs, because only the enum's integer
   * value is written.
   */
  public static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short)1);
  public static final TField CONTENT_FIELD_DESC = new TField("content", TType.STRING, (short)2);
  public static final TField STATUS_FIELD_DESC = new TField("status", TType.I32, (short)3);

  private LoginIdentityType type;
  private String content;
  private IdentityStatus status;

  public LoginIdentity() {
  }

  /**
   * 
   * @see LoginIdentityType
   */
  public LoginIdentityType getType() {
    return this.type;
  }

  public void setType(LoginIdentityType type) {
    this.type = type;
  }

  /** Returns true if field type is set (has been assigned a value) and false otherwise */
  public boolean isSetType() {
    return this.type != null;
  }

  /**
   * True is a no-op. The type becomes set only when a non-null constant is assigned.
   */
  public void setTypeIsSet(boolean value) {
    if (!value) {
      this.type = null;
    }
  }

  public String getContent() {
    return this.content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  /** Returns true if field content is set (has been assigned a value) and false otherwise */
  public boolean isSetContent() {
    return this.content != null;
  }

  public void setContentIsSet(boolean value) {
    if (!value) {
      this.content = null;
    }
  }

  /**
   * 
   * @see IdentityStatus
   */
  public IdentityStatus getStatus() {
    return this.status;
  }

  public void setStatus(IdentityStatus status) {
    this.status = status;
  }

  /** Returns true if field status is set (has been assigned a value) and false otherwise */
  public boolean isSetStatus() {
    return this.status != null;
  }

  public void setStatusIsSet(boolean value) {
    if (!value) {
      this.status = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof LoginIdentity)
      return this.equals((LoginIdentity)that);
    return false;
  }

  /**
   * Enum fields are compared with equals, which for enum constants means identity. The fields are
   * checked in the order type, content, status, and the first mismatch returns false.
   */
  public boolean equals(LoginIdentity that) {
    if (that == null)
      return false;

    boolean this_present_type = true && this.isSetType();
    boolean that_present_type = true && that.isSetType();
    if (this_present_type || that_present_type) {
      if (!(this_present_type && that_present_type))
        return false;
      if (!this.type.equals(that.type))
        return false;
    }

    boolean this_present_content = true && this.isSetContent();
    boolean that_present_content = true && that.isSetContent();
    if (this_present_content || that_present_content) {
      if (!(this_present_content && that_present_content))
        return false;
      if (!this.content.equals(that.content))
        return false;
    }

    boolean this_present_status = true && this.isSetStatus();
    boolean that_present_status = true && that.isSetStatus();
    if (this_present_status || that_present_status) {
      if (!(this_present_status && that_present_status))
        return false;
      if (!this.status.equals(that.status))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Constant 0 agrees with equals for any field values.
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
        case 1: // TYPE
          if (field.type == TType.I32) {
            // An i32 with no matching constant, such as 9, makes findByValue return null. The type
            // then ends up unset even though the field was present and fully consumed.
            this.type = LoginIdentityType.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // CONTENT
          if (field.type == TType.STRING) {
            this.content = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // STATUS
          if (field.type == TType.I32) {
            // The same null rule applies here. A status of 0 or 7 from the stream leaves status
            // unset, and a later write omits field 3.
            this.status = IdentityStatus.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are skipped so the stream stays aligned for the next field header.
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
    if (isSetType()) {
      oprot.writeFieldBegin(TYPE_FIELD_DESC);
      // Only the constant's integer is written. EMAIL as a type sends 2, while EMAIL as a status
      // sends 1, because each enum numbers its constants separately.
      oprot.writeI32(this.type.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetContent()) {
      oprot.writeFieldBegin(CONTENT_FIELD_DESC);
      oprot.writeString(this.content);
      oprot.writeFieldEnd();
    }
    if (isSetStatus()) {
      oprot.writeFieldBegin(STATUS_FIELD_DESC);
      oprot.writeI32(this.status.getValue());
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
