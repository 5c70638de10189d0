/*
 * An exception that also serialises itself as a Thrift struct with one optional string, parameter,
 * treated as unset while null. read stores field 1 when it arrives as a string and skips
 * everything else until the stop marker; write sends field 1 only when it is set, then the stop
 * marker.
 */
package com.evernote.edam.error;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrown when one or more contacts of a sharing request are not valid. parameter names the
 * offending field.
 */
public class EDAMInvalidContactsException extends Exception implements TBase<EDAMInvalidContactsException> {
  public static final TStruct STRUCT_DESC = new TStruct("EDAMInvalidContactsException");

  public static final TField PARAMETER_FIELD_DESC = new TField("parameter", TType.STRING, (short) 1);

  private String parameter;

  public EDAMInvalidContactsException() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public EDAMInvalidContactsException(EDAMInvalidContactsException other) {
    // Strings are immutable, so sharing the reference gives an independent copy; an unset
    // parameter stays null.
    if (other.isSetParameter()) {
      this.parameter = other.parameter;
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
   * Passing true has no effect; only a non-null value marks the field set.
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
    if (that instanceof EDAMInvalidContactsException)
      return this.equals((EDAMInvalidContactsException) that);
    return false;
  }

  /**
   * Only parameter is compared; the message and stack trace inherited from Exception play no part,
   * so two instances with the same parameter are equal.
   */
  public boolean equals(EDAMInvalidContactsException that) {
    if (that == null)
      return false;

    boolean this_present_parameter = this.isSetParameter();
    boolean that_present_parameter = that.isSetParameter();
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
    // A constant hash stays consistent with equals, which looks only at parameter.
    return 0;
  }

  /**
   * Fields the stream omits keep their current value, so reading into a reused instance does not
   * reset it.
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
      switch (field.id) {
        case 1: // PARAMETER
          if (field.type == TType.STRING) {
            this.parameter = iprot.readString();
          } else { 
            // A wrong wire type for id 1 is skipped so the reader stays aligned with the stream.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetParameter()) {
      oprot.writeFieldBegin(PARAMETER_FIELD_DESC);
      oprot.writeString(this.parameter);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the struct and is what ends read's loop on the other side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
