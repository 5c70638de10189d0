/*
 * Wraps an authentication error code and an optional message in a checked exception that reads and
 * writes itself as a Thrift struct. read() loops over fields until the stop marker, stores ids 1
 * and 2 when their wire types are I32 and STRING, skips all other fields, closes the struct and
 * then validates. write() validates first, so a missing code stops serialization before any
 * output. Null marks each field unset, and equals treats two unset fields as matching.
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

public class UserNotFoundException extends Exception implements TBase<UserNotFoundException>{
    public static final TStruct STRUCT_DESC = new TStruct("UserNotFoundException");
    /**
     * Fields travel by these ids, 1 and 2; the string names are not what read() matches on.
     */
    public static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short)1);
    public static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short)2);
    
    /**
     * Required on the wire: validate rejects null both after read and before write.
     */
    private AuthenticationErrorCode errorCode;
    private String message;
    
    /**
     * Leaves both fields null, so this instance fails validate until setErrorCode is called.
     */
    public UserNotFoundException(){}
    
  /**
   * Takes over each set field by reference; unset ones stay null, and a null argument throws
   * NullPointerException.
   */
  public UserNotFoundException(UserNotFoundException userNotFoundException) {
    if (userNotFoundException.isSetErrorCode()) {
      this.errorCode = userNotFoundException.errorCode;
    }
    if (userNotFoundException.isSetMessage()) {
      this.message = userNotFoundException.message;
    }
  }
    
    public UserNotFoundException(AuthenticationErrorCode errorCode) {
    this();
    this.errorCode = errorCode;
  }

  public AuthenticationErrorCode getErrorCode() {
    return this.errorCode;
  }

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
     * Does not reset fields beforehand, so values not present in the stream stay as they were.
     */
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField tField = tProtocol.readFieldBegin();
       // Leaving the loop here lets readStructEnd and validate run once, after the last field.
       if (tField.type == TType.STOP)  {
        break;
      }
      switch (tField.id) {
        case 1: // ERROR_CODE
          if (tField.type == TType.I32) {
            // findByValue maps the integer; an unmapped value that comes back null fails validate
            // below.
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
        // Skipping by the declared type consumes nested values too, so unknown fields do not break
        // parsing.
        default:
          TProtocolUtil.skip(tProtocol, tField.type);
      }
      tProtocol.readFieldEnd();
    }
    // Must follow the loop: the struct end is consumed before validate can throw.
    tProtocol.readStructEnd();

    validate();
  }

  public void write(TProtocol tProtocol) throws TException {
    // Validates before any output, so an unset code leaves the protocol untouched.
    validate();

    tProtocol.writeStructBegin(STRUCT_DESC);
    // Cannot be false after validate; the check keeps the pattern of the optional message branch.
    if (this.errorCode != null) {
      tProtocol.writeFieldBegin(ERROR_CODE_FIELD_DESC);
      tProtocol.writeI32(this.errorCode.getValue());
      tProtocol.writeFieldEnd();
    }
    if (isSetMessage()) {
      tProtocol.writeFieldBegin(MESSAGE_FIELD_DESC);
      tProtocol.writeString(this.message);
      tProtocol.writeFieldEnd();
    }
        // The stop marker ends the reader's field loop.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
   
    public boolean isSetMessage() {
    return this.message != null;
  }

  public boolean isSetErrorCode() {
    return this.errorCode != null;
  }

  public void setMessageIsSet(boolean value) {
    if (!value) {
      this.message = null;
    }
  }

  /**
   * Only false clears the field; true is ignored.
   */
  public void setErrorCodeIsSet(boolean value) {
    if (!value) {
      this.errorCode = null;
    }
  }
  
    public boolean equals(Object obj) {
  if (!(obj instanceof UserNotFoundException)){
      return false;
  }
  if (this == obj) {
    return true;
  }
  UserNotFoundException that = (UserNotFoundException) obj;

  boolean thisPresentErrorCode = true && this.isSetErrorCode();
  boolean otherPresentErrorCode = true && that.isSetErrorCode();
  // Absent on both sides counts as a match; absent on one side fails at once.
  if (thisPresentErrorCode || otherPresentErrorCode) {
    if (!(thisPresentErrorCode && otherPresentErrorCode))
      return false;
    if (!this.errorCode.equals(that.errorCode))
      return false;
  }

  boolean thisPresentMessage = true && this.isSetMessage();
  boolean otherPresentMessage = true && that.isSetMessage();
  if (thisPresentMessage || otherPresentMessage) {
    if (!(thisPresentMessage && otherPresentMessage))
      return false;
    if (!this.message.equals(that.message))
      return false;
  }

  return true;
    }

  public int hashCode() {
    // Equal instances always share this constant, so the equals contract holds.
    return 0;
  }

   public void validate() throws TException {
    // check for required fields
    if (!isSetErrorCode()) {
      // The message text uses Throwable.toString, which adds ": " and getMessage() only when the
      // message is non-null.
      throw new TProtocolException("Required field 'errorCode' is unset! Struct:" + toString());
    }
  }
}
