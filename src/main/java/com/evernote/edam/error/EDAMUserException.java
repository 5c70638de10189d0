/*
 * Carries a failure caused by the caller's input as a Thrift struct that is also a checked Java
 * exception: a required error code plus an optional parameter name. Presence of either field is
 * simply non-null, and the isSet and setXIsSet methods work from that. read walks the incoming
 * fields until STOP and then validates. write validates before emitting anything and writes only
 * the set fields. equals requires the same fields to be present with equal values.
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
 * Thrown when a call fails because of something the caller sent or may not do. parameter
 * names the offending field, when there is one.
 */
public class EDAMUserException extends Exception implements TBase<EDAMUserException> {
  public static final TStruct STRUCT_DESC = new TStruct("EDAMUserException");

  public static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short) 1);
  public static final TField PARAMETER_FIELD_DESC = new TField("parameter", TType.STRING, (short) 2);

  /**
   * Required: read and write both end in a TProtocolException while this is null.
   */
  private EDAMErrorCode errorCode;
  private String parameter;

  public EDAMUserException() {
  }

  public EDAMUserException(EDAMErrorCode errorCode) {
    this();
    this.errorCode = errorCode;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public EDAMUserException(EDAMUserException other) {
    // Copies references only; an unset source field stays null here.
    if (other.isSetErrorCode()) {
      this.errorCode = other.errorCode;
    }
    if (other.isSetParameter()) {
      this.parameter = other.parameter;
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
   * Only false has an effect; true cannot mark a null field as set.
   */
  public void setErrorCodeIsSet(boolean value) {
    if (!value) {
      this.errorCode = null;
    }
  }

  public String getParameter() {
    return this.parameter;
  }

  public void setParameter(String parameter) {
    this.parameter = parameter;
  }

  /** Returns true if field parameter is set (has been assigned a value) and false otherwise */
  public boolean isSetParameter() {
    return this.parameter != null;
  }

  /**
   * As with errorCode, true is ignored and false nulls the parameter.
   */
  public void setParameterIsSet(boolean value) {
    if (!value) {
      this.parameter = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof EDAMUserException)
      return this.equals((EDAMUserException) that);
    return false;
  }

  public boolean equals(EDAMUserException that) {
    if (that == null)
      return false;

    boolean this_present_errorCode = this.isSetErrorCode();
    boolean that_present_errorCode = that.isSetErrorCode();
    // A field set on one side only makes the objects unequal; unset on both sides is a match.
    if (this_present_errorCode || that_present_errorCode) {
      if (!(this_present_errorCode && that_present_errorCode))
        return false;
      if (!this.errorCode.equals(that.errorCode))
        return false;
    }

    boolean this_present_parameter = this.isSetParameter();
    boolean that_present_parameter = that.isSetParameter();
    // Parameters are compared with String.equals once both are present.
    if (this_present_parameter || that_present_parameter) {
      if (!(this_present_parameter && that_present_parameter))
        return false;
      if (!this.parameter.equals(that.parameter))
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
      // The loop runs until the STOP marker, so fields may arrive in any order and repeated ids
      // overwrite earlier values.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // ERROR_CODE
          if (field.type == TType.I32) {
            // A code that findByValue cannot map leaves errorCode null, and validate below then
            // rejects the struct.
            this.errorCode = EDAMErrorCode.findByValue(iprot.readI32());
          } else { 
            // A type mismatch on a known id skips that value rather than throwing.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // PARAMETER
          if (field.type == TType.STRING) {
            this.parameter = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Fields with ids this struct does not define are skipped, not rejected.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Checking first guarantees nothing is written for an object missing its error code.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetErrorCode()) {
      oprot.writeFieldBegin(ERROR_CODE_FIELD_DESC);
      oprot.writeI32(this.errorCode.getValue());
      oprot.writeFieldEnd();
    }
    // A null parameter is omitted from the stream, not written as an empty string.
    if (isSetParameter()) {
      oprot.writeFieldBegin(PARAMETER_FIELD_DESC);
      oprot.writeString(this.parameter);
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
