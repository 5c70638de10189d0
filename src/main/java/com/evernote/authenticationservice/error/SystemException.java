/*
 * Carries an authentication error code and an optional message as a checked exception that doubles
 * as a Thrift struct. write() checks that the code is set, writes it as field 1 using the code's
 * integer value, adds field 2 only for a non-null message, and closes with a stop marker. read()
 * loops over incoming fields until stop, accepts ids 1 and 2 only with the expected wire types,
 * skips everything else, and then checks the code again. An instance without a code can therefore
 * be built in memory but can never be serialized or come out of a successful read.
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

public class SystemException extends Exception implements TBase<SystemException>{
    /**
     * Struct name used only when writing; read() does not compare it.
     */
    public static final TStruct STRUCT_DESC = new TStruct("SystemException");
    /**
     * Field ids 1 and 2 are what the wire carries, not the names.
     */
    public static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short)1);
    public static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short)2);
    
    /**
     * Must be non-null before write() and at the end of read(); null is the unset state.
     */
    private AuthenticationErrorCode errorCode;
    /**
     * Optional, and null means absent; the overridden getMessage exposes it to Throwable's
     * toString.
     */
    private String message;


    public SystemException(){}
    
    /**
     * Shares the source's set fields; anything unset stays null. A null source throws
     * NullPointerException.
     */
    public SystemException(SystemException systemException){
        if(systemException.isSetErrorCode()){
            this.errorCode = systemException.errorCode;
        }
        if(systemException.isSetMessage()){
            this.message = systemException.message;
        }
    }
    
    /**
     * Nothing rejects a null code here; the check happens only in validate.
     */
    public SystemException(AuthenticationErrorCode errorCode) {
    this();
    this.errorCode = errorCode;
  }

  public AuthenticationErrorCode getErrorCode() {
    return this.errorCode;
  }

  public void setErrorCode(AuthenticationErrorCode errorCode) {
    this.errorCode = errorCode;
  }

    /**
     * Existing field values survive unless the stream carries a replacement, so reuse an instance
     * only when that is wanted.
     */
    public void read(TProtocol tProtocol) throws TException{
        tProtocol.readStructBegin();
        while(true){
            TField tField = tProtocol.readFieldBegin();
            if (tField.type == TType.STOP) {
                tProtocol.readStructEnd();
                validate();
                return;
            }
            switch (tField.id) {
                case 1:
                    // On a type mismatch the value is skipped and errorCode keeps its previous
                    // value.
                    if (tField.type == TType.I32) {
                      // A value that findByValue cannot map, if it gives null, leaves the code
                      // unset and makes validate fail at STOP.
                      this.errorCode = AuthenticationErrorCode.findByValue(tProtocol.readI32());
                    } else {
                      TProtocolUtil.skip(tProtocol, tField.type);
                    }
                    break;
                case 2:
                    if (tField.type == TType.STRING) {
                      this.message = tProtocol.readString();
                    } else {
                      TProtocolUtil.skip(tProtocol, tField.type);
                    }
                    break;
                // Unknown ids are consumed with TProtocolUtil.skip so the next readFieldBegin
                // starts at a field header.
                default:
                    TProtocolUtil.skip(tProtocol, tField.type);
            }
            tProtocol.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol tProtocol) throws TException {
        // Validating before writeStructBegin keeps a half-written struct off the protocol when the
        // code is missing.
        validate();
        tProtocol.writeStructBegin(STRUCT_DESC);
    // Always true after validate; the check mirrors the message branch.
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
        // The stop marker tells the reader no more fields follow.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }

  public String getMessage() {
    return this.message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
 
    public boolean isSetMessage() {
    return this.message != null;
  }



    public boolean isSetErrorCode() {
    return this.errorCode != null;
  }

  /**
   * Passing true does nothing, because set-ness is only whether the field is non-null.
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
  // Covers null and foreign types; subclasses of SystemException are accepted.
  if (!(obj instanceof SystemException)){
      return false;
  }
  if (this == obj){
      return true;
  }
  boolean thisPresentErrorCode = true && this.isSetErrorCode();
  boolean otherPresentErrorCode = true && ((SystemException)obj).isSetErrorCode();
  // Present on one side only means unequal; absent on both means this field matches.
  if (thisPresentErrorCode || otherPresentErrorCode) {
    if (!(thisPresentErrorCode && otherPresentErrorCode))
      return false;
    if (!this.errorCode.equals(((SystemException)obj).errorCode))
      return false;
  }

  boolean thisPresentMessage = true && this.isSetMessage();
  boolean otherPresentMessage = true && ((SystemException)obj).isSetMessage();
  // Messages compare with String.equals, so case and whitespace must match exactly.
  if (thisPresentMessage || otherPresentMessage) {
    if (!(thisPresentMessage && otherPresentMessage))
      return false;
    if (!this.message.equals(((SystemException)obj).message))
      return false;
  }

  return true;
 }

    @Override
    public int hashCode() {
        // Every instance returns the same value, which keeps equal instances hashing alike.
        return 0;
    }

    public void validate() throws TException {
    if (!isSetErrorCode()) {
        // Throwable.toString appends ": " and getMessage() when a message is set, so the text
        // names the class and any message.
        throw new TProtocolException("Required field 'errorCode' is unset! Struct:" + toString());
    }
    }

}
