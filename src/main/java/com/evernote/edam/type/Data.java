/*
 * Carries a binary body with its hash and size as a Thrift struct of three optional fields. The
 * two byte arrays count as present when non-null, while the int size has a flag in __isset_vector
 * that setSize or read sets. read fills fields by id, write sends only present ones, and equals
 * compares arrays by content. size is stored as given; nothing here derives it from body or checks
 * it against body.length.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Binary payload of a resource with its MD5 hash and length in bytes.
 */
public class Data implements TBase<Data> {
  public static final TStruct STRUCT_DESC = new TStruct("Data");

  public static final TField BODY_HASH_FIELD_DESC = new TField("bodyHash", TType.STRING, (short) 1);
  public static final TField SIZE_FIELD_DESC = new TField("size", TType.I32, (short) 2);
  public static final TField BODY_FIELD_DESC = new TField("body", TType.STRING, (short) 3);

  private byte[] bodyHash;
  private int size;
  private byte[] body;

  // isset id assignments
  private static final int __SIZE_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  public Data() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Data(Data other) {
    // Both arrays are cloned, so the copy owns its bytes; a null array stays null, and size is
    // copied together with its flag.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.isSetBodyHash()) {
      this.bodyHash = other.bodyHash.clone();
    }
    this.size = other.size;
    if (other.isSetBody()) {
      this.body = other.body.clone();
    }
  }

  public byte[] getBodyHash() {
    return this.bodyHash;
  }

  /**
   * Stores the reference given, so the caller and this object share the array; passing null makes
   * the field unset.
   */
  public void setBodyHash(byte[] bodyHash) {
    this.bodyHash = bodyHash;
  }

  /** Returns true if field bodyHash is set (has been assigned a value) and false otherwise */
  public boolean isSetBodyHash() {
    return this.bodyHash != null;
  }

  public void setBodyHashIsSet(boolean value) {
    if (!value) {
      this.bodyHash = null;
    }
  }

  public int getSize() {
    return this.size;
  }

  /**
   * Also marks size present, so a size of 0 set this way is written, unlike a size that was never
   * set.
   */
  public void setSize(int size) {
    this.size = size;
    setSizeIsSet(true);
  }

  /** Returns true if field size is set (has been assigned a value) and false otherwise */
  public boolean isSetSize() {
    return __isset_vector[__SIZE_ISSET_ID];
  }

  public void setSizeIsSet(boolean value) {
    __isset_vector[__SIZE_ISSET_ID] = value;
  }

  public byte[] getBody() {
    return this.body;
  }

  public void setBody(byte[] body) {
    this.body = body;
  }

  /** Returns true if field body is set (has been assigned a value) and false otherwise */
  public boolean isSetBody() {
    return this.body != null;
  }

  public void setBodyIsSet(boolean value) {
    if (!value) {
      this.body = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Data)
      return this.equals((Data) that);
    return false;
  }

  public boolean equals(Data that) {
    if (that == null)
      return false;

    boolean this_present_bodyHash = this.isSetBodyHash();
    boolean that_present_bodyHash = that.isSetBodyHash();
    if (this_present_bodyHash || that_present_bodyHash) {
      if (!(this_present_bodyHash && that_present_bodyHash))
        return false;
      // Compares by content, not reference: two distinct arrays holding the same bytes are equal
      // here.
      if (TBaseHelper.compareTo(this.bodyHash, that.bodyHash) != 0)
        return false;
    }

    boolean this_present_size = this.isSetSize();
    boolean that_present_size = that.isSetSize();
    if (this_present_size || that_present_size) {
      if (!(this_present_size && that_present_size))
        return false;
      if (this.size != that.size)
        return false;
    }

    boolean this_present_body = this.isSetBody();
    boolean that_present_body = that.isSetBody();
    if (this_present_body || that_present_body) {
      if (!(this_present_body && that_present_body))
        return false;
      if (TBaseHelper.compareTo(this.body, that.body) != 0)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returns the same constant for every instance, so objects that equals treats as equal always
    // share a hash code.
    return 0;
  }

  /**
   * Stops at the STOP marker. Fields missing from the stream keep their previous values, and a
   * field with an unexpected wire type is skipped rather than failing the read.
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
        case 1: // BODY_HASH
          if (field.type == TType.STRING) {
            this.bodyHash = iprot.readBytes();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // SIZE
          if (field.type == TType.I32) {
            this.size = iprot.readI32();
            setSizeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // BODY
          if (field.type == TType.STRING) {
            this.body = iprot.readBytes();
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
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetBodyHash()) {
      oprot.writeFieldBegin(BODY_HASH_FIELD_DESC);
      oprot.writeBinary(this.bodyHash);
      oprot.writeFieldEnd();
    }
    // An unset size is left out rather than sent as 0.
    if (isSetSize()) {
      oprot.writeFieldBegin(SIZE_FIELD_DESC);
      oprot.writeI32(this.size);
      oprot.writeFieldEnd();
    }
    if (isSetBody()) {
      oprot.writeFieldBegin(BODY_FIELD_DESC);
      oprot.writeBinary(this.body);
      oprot.writeFieldEnd();
    }
    // The STOP marker ends the field list; read on the other side relies on it to leave its loop.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
