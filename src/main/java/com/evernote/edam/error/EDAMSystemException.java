/*
 * Carries a server-side failure as a Thrift struct that is also a checked Java exception, with a
 * required error code and an optional message. Both fields are references, so null means unset and
 * each isSet method just tests for null. read fills the fields from a protocol stream one field at
 * a time and ends by calling validate. write calls validate first, then emits only the fields that
 * are set. equals treats two instances as equal when the same fields are set and their values
 * match.
 */
package com.evernote.edam.error;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrown when a call fails on the server side. getMessage returns the Thrift message field.
 */
public class EDAMSystemException extends Exception implements TBase<EDAMSystemException> {
  public static final TStruct STRUCT_DESC = new TStruct("EDAMSystemException");

  public static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short) 1);
  public static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short) 2);

  /**
   * Required: validate throws on any read or write while this is still null.
   */
  private EDAMErrorCode errorCode;
  private String message;

  public EDAMSystemException() {
  }

  public EDAMSystemException(EDAMErrorCode errorCode) {
    this();
    this.errorCode = errorCode;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public EDAMSystemException(EDAMSystemException other) {
    // Fields are copied by reference, and a source field that is unset leaves the new one null
    // too.
    if (other.isSetErrorCode()) {
      this.errorCode = other.errorCode;
    }
    if (other.isSetMessage()) {
      this.message = other.message;
    }
  }

  public EDAMErrorCode getErrorCode() {
    return this.errorCode;
  }

  public void setErrorCode(EDAMErrorCode errorCode) {
    this.errorCode = errorCode;
  }

  /** Returns true if field errorCode is set (has been assigned a value) and false otherwise */
  public boolean isSetErrorCode() {
    return this.errorCode != null;
  }

  /**
   * Passing true does nothing because being set is derived from non-null; only false clears the
   * field.
   */
  public void setErrorCodeIsSet(boolean value) {
    if (!value) {
      this.errorCode = null;
    }
  }

  /**
   * Overrides Throwable.getMessage; no constructor passes a message to the superclass, so this
   * field is the only message source and stays null until set or read.
   */
  public String getMessage() {
    return this.message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /** Returns true if field message is set (has been assigned a value) and false otherwise */
  public boolean isSetMessage() {
    return this.message != null;
  }

  public void setMessageIsSet(boolean value) {
    if (!value) {
      this.message = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof EDAMSystemException)
      return this.equals((EDAMSystemException) that);
    return false;
  }

  public boolean equals(EDAMSystemException that) {
    if (that == null)
      return false;

    boolean this_present_errorCode = this.isSetErrorCode();
    boolean that_present_errorCode = that.isSetErrorCode();
    // Presence must match first: one side set and the other not gives false, while both unset
    // counts as equal for this field.
    if (this_present_errorCode || that_present_errorCode) {
      if (!(this_present_errorCode && that_present_errorCode))
        return false;
      if (!this.errorCode.equals(that.errorCode))
        return false;
    }

    boolean this_present_message = this.isSetMessage();
    boolean that_present_message = that.isSetMessage();
    if (this_present_message || that_present_message) {
      if (!(this_present_message && that_present_message))
        return false;
      if (!this.message.equals(that.message))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // A STOP field ends the struct; every other field is dispatched by id and then closed with
      // readFieldEnd.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // ERROR_CODE
          if (field.type == TType.I32) {
            // If findByValue yields null for a code it does not recognise, errorCode stays unset
            // and validate at the end of read throws.
            this.errorCode = EDAMErrorCode.findByValue(iprot.readI32());
          } else { 
            // A known id with the wrong wire type is skipped, leaving the field as it was instead
            // of failing.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // MESSAGE
          if (field.type == TType.STRING) {
            this.message = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are skipped, so streams carrying extra fields still parse.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Validating before writeStructBegin means a missing errorCode throws before any bytes reach
    // the protocol.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetErrorCode()) {
      oprot.writeFieldBegin(ERROR_CODE_FIELD_DESC);
      oprot.writeI32(this.errorCode.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetMessage()) {
      oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
      oprot.writeString(this.message);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
    if (!isSetErrorCode()) {
      throw new TProtocolException("Required field 'errorCode' is unset! Struct:" + toString());
    }
  }

}
