/*
 * An exception that also serialises itself as a Thrift struct with two optional strings,
 * identifier (id 1) and key (id 2), each unset while null. read accepts fields in any order,
 * stores ids 1 and 2 when they arrive as strings, and skips everything else. write emits the set
 * fields in id order and closes with a stop marker, and equals compares only these two fields.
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
 * Thrown when a looked-up object does not exist. identifier names the kind of object (for
 * example "Note.guid") and key the value that was not found.
 */
public class EDAMNotFoundException extends Exception implements TBase<EDAMNotFoundException> {
  public static final TStruct STRUCT_DESC = new TStruct("EDAMNotFoundException");

  public static final TField IDENTIFIER_FIELD_DESC = new TField("identifier", TType.STRING, (short) 1);
  public static final TField KEY_FIELD_DESC = new TField("key", TType.STRING, (short) 2);

  private String identifier;
  private String key;

  public EDAMNotFoundException() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public EDAMNotFoundException(EDAMNotFoundException other) {
    // Both fields are Strings, so copying references yields an independent copy; unset fields stay
    // null.
    if (other.isSetIdentifier()) {
      this.identifier = other.identifier;
    }
    if (other.isSetKey()) {
      this.key = other.key;
    }
  }

  public String getIdentifier() {
    return this.identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  /** Returns true if field identifier is set (has been assigned a value) and false otherwise */
  public boolean isSetIdentifier() {
    return this.identifier != null;
  }

  /**
   * Passing true changes nothing; only a non-null value sets the field.
   */
  public void setIdentifierIsSet(boolean value) {
    if (!value) {
      this.identifier = null;
    }
  }

  public String getKey() {
    return this.key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  /** Returns true if field key is set (has been assigned a value) and false otherwise */
  public boolean isSetKey() {
    return this.key != null;
  }

  public void setKeyIsSet(boolean value) {
    if (!value) {
      this.key = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof EDAMNotFoundException)
      return this.equals((EDAMNotFoundException) that);
    return false;
  }

  /**
   * Each field must be absent on both sides, or present and equal on both. For example, two
   * instances with identifier "Note.guid" where key is set on one and unset on the other are not
   * equal; inherited Exception state is ignored.
   */
  public boolean equals(EDAMNotFoundException that) {
    if (that == null)
      return false;

    boolean this_present_identifier = this.isSetIdentifier();
    boolean that_present_identifier = that.isSetIdentifier();
    if (this_present_identifier || that_present_identifier) {
      if (!(this_present_identifier && that_present_identifier))
        return false;
      if (!this.identifier.equals(that.identifier))
        return false;
    }

    boolean this_present_key = this.isSetKey();
    boolean that_present_key = that.isSetKey();
    if (this_present_key || that_present_key) {
      if (!(this_present_key && that_present_key))
        return false;
      if (!this.key.equals(that.key))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Same value for every instance, so equal exceptions always share a hash code.
    return 0;
  }

  /**
   * Fields missing from the stream keep their prior values, and a repeated id overwrites the
   * earlier value because each match simply assigns.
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
        case 1: // IDENTIFIER
          if (field.type == TType.STRING) {
            this.identifier = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // KEY
          if (field.type == TType.STRING) {
            this.key = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are skipped whole so later fields still line up.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    // Unset fields are omitted entirely, so a reader sees them as absent and a fresh instance
    // keeps them null.
    if (isSetIdentifier()) {
      oprot.writeFieldBegin(IDENTIFIER_FIELD_DESC);
      oprot.writeString(this.identifier);
      oprot.writeFieldEnd();
    }
    if (isSetKey()) {
      oprot.writeFieldBegin(KEY_FIELD_DESC);
      oprot.writeString(this.key);
      oprot.writeFieldEnd();
    }
    // The stop marker closes the struct; read loops until it sees one.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
