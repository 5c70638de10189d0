/*
 * Holds an authentication error code and an optional message as a checked exception that can also
 * be written to and read from a Thrift protocol. write() validates, then sends field 1 as the
 * code's integer value, field 2 only when the message is non-null, and a stop marker. read()
 * consumes fields until that stop marker, keeps ids 1 and 2 when their wire types match, skips
 * every other field, then validates. Both directions require the error code, while the message is
 * optional. The isSet helpers, equals and validate all treat null as unset.
 */
package com.evernote.authenticationservice.error;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class BadOpenIDException extends Exception implements TBase<BadOpenIDException>{  
    /**
     * Name handed to writeStructBegin; read() ignores the struct name it meets.
     */
    public static final TStruct STRUCT_DESC = new TStruct("BadOpenIDException");
    /**
     * The ids 1 and 2 must match the peer's definition, or read() skips the value.
     */
    public static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short)1);
    public static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short)2);
    
    /**
     * Required: validate() throws while this is null, so both read and write fail without it.
     */
    private AuthenticationErrorCode errorCode;
    /**
     * Returned by the overridden getMessage, so Throwable's toString shows this field rather than
     * a superclass detail message.
     */
    private String message;
    
  /**
   * Copies each set field by reference, and unset fields stay null; a null argument throws
   * NullPointerException at the first isSet call.
   */
  public BadOpenIDException(BadOpenIDException badOpenIDException) {
    if (badOpenIDException.isSetErrorCode()) {
      this.errorCode = badOpenIDException.errorCode;
    }
    if (badOpenIDException.isSetMessage()) {
      this.message = badOpenIDException.message;
    }
  }
    
    public BadOpenIDException(){}
    
    /**
     * The code may still be null here, which only fails later in validate.
     */
    public BadOpenIDException(AuthenticationErrorCode errorCode) {
    this();
    this.errorCode = errorCode;
  }


  public AuthenticationErrorCode getErrorCode() {
    return this.errorCode;
  }


  /**
   * Accepts null, which marks the field unset and makes the next write, or the end of the next
   * read, throw.
   */
  public void setErrorCode(AuthenticationErrorCode errorCode) {
        this.errorCode = errorCode;
  }


  public String getMessage() {
    return this.message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

    /**
     * Fields are not cleared first, so a field absent from the stream keeps its old value.
     * Example: a stream holding only field 2 of type STRING replaces message, leaves errorCode as
     * it was, and passes validate only if errorCode was already set.
     */
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField tField = tProtocol.readFieldBegin();
            // At STOP the struct end is consumed before validate, so a missing error code throws
            // only after the whole struct is read.
            if (tField.type == TType.STOP) {
                tProtocol.readStructEnd();
		validate();
                return;
            }
            switch (tField.id) {
              case 1: // ERROR_CODE
                // A known id with the wrong wire type is skipped rather than rejected, leaving the
                // field unchanged.
                if (tField.type == TType.I32) {
                  // If findByValue yields null for an unrecognised integer, the field ends up
                  // unset and validate throws at STOP.
                  this.errorCode = AuthenticationErrorCode.findByValue(tProtocol.readI32());
                } else {
                  TProtocolUtil.skip(tProtocol, tField.type);
                }
                break;
              case 2: // MESSAGE
                if (tField.type == TType.STRING) {
                  this.message = tProtocol.readString();
                } else {
                  TProtocolUtil.skip(tProtocol, tField.type);
                }
                break;
              // Skipping by the declared type consumes the whole value, keeping the stream aligned
              // on the next field header.
              default:
                TProtocolUtil.skip(tProtocol, tField.type);
            }
            tProtocol.readFieldEnd();
        }
    }


    public void write(TProtocol tProtocol) throws TException{
        // Runs before writeStructBegin, so an unset code aborts before anything is written.
        validate();
        tProtocol.writeStructBegin(STRUCT_DESC);
        if(this.errorCode!=null){
            tProtocol.writeFieldBegin(ERROR_CODE_FIELD_DESC);
            tProtocol.writeI32(this.errorCode.getValue());
            tProtocol.writeFieldEnd();
        }
        if(isSetMessage()){
            tProtocol.writeFieldBegin(MESSAGE_FIELD_DESC);
            tProtocol.writeString(this.message);
            tProtocol.writeFieldEnd();
        }
        // The stop marker is what ends read()'s loop on the receiving side.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }


  public boolean isSetMessage() {
    return this.message != null;
  }

  public boolean isSetErrorCode() {
    return this.errorCode != null;
  }

  /**
   * Only false has an effect; true cannot mark a null field as set.
   */
  public void setMessageIsSet(boolean value) {
    if (!value) {
      this.message = null;
    }
  }

  public void setErrorCodeIsSet(boolean value) {
    if (!value) {
      this.errorCode = null;
    }
  }

    @Override
    public boolean equals(Object obj) {
  // This type check comes before the identity test and also returns false for null; subclass
  // instances pass it.
  if (!(obj instanceof BadOpenIDException)){
      return false;
  }
  if (this == obj){
      return true;
  }
  boolean thisPresentErrorCode = true && this.isSetErrorCode();
  boolean otherPresentErrorCode = true && ((BadOpenIDException)obj).isSetErrorCode();
  // Two unset codes count as equal, but one set and one unset do not.
  if (thisPresentErrorCode || otherPresentErrorCode) {
    if (!(thisPresentErrorCode && otherPresentErrorCode))
      return false;
    if (!this.errorCode.equals(((BadOpenIDException)obj).errorCode))
      return false;
  }

  boolean thisPresentMessage = true && this.isSetMessage();
  boolean otherPresentMessage = true && ((BadOpenIDException)obj).isSetMessage();
  if (thisPresentMessage || otherPresentMessage) {
    if (!(thisPresentMessage && otherPresentMessage))
      return false;
    if (!this.message.equals(((BadOpenIDException)obj).message))
      return false;
  }

  return true;
 }

    @Override
    public int hashCode() {
        // A constant is consistent with equals, since any two equal instances hash alike.
        return 0;
    }

    public void validate() throws TException {
    if (!isSetErrorCode()) {
        // toString comes from Throwable and appends ": " plus getMessage() when the message is
        // non-null, so the text shows the class name and any message.
        throw new TProtocolException("Required field 'errorCode' is unset! Struct:" + toString());
    }
    }
}
