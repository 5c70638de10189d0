/*
 * Holds one optional string, url, and moves it to and from a Thrift protocol stream. read fills
 * the field from a struct, and write emits it only when it is set. Being set simply means the
 * string is non-null, so setUrlIsSet(false) and setUrl(null) have the same effect. equals and
 * write both treat an instance with a null url as empty.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * An image of a related content item.
 */
public class RelatedContentImage implements TBase<RelatedContentImage> {
  public static final TStruct STRUCT_DESC = new TStruct("RelatedContentImage");

  public static final TField URL_FIELD_DESC = new TField("url", TType.STRING, (short) 1);

  private String url;

  public RelatedContentImage() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public RelatedContentImage(RelatedContentImage other) {
    // Strings are immutable, so sharing the reference still leaves the two instances independent.
    if (other.isSetUrl()) {
      this.url = other.url;
    }
  }

  public String getUrl() {
    return this.url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /** Returns true if field url is set (has been assigned a value) and false otherwise */
  public boolean isSetUrl() {
    return this.url != null;
  }

  public void setUrlIsSet(boolean value) {
    if (!value) {
      this.url = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof RelatedContentImage)
      return this.equals((RelatedContentImage) that);
    return false;
  }

  public boolean equals(RelatedContentImage that) {
    if (that == null)
      return false;

    boolean this_present_url = this.isSetUrl();
    boolean that_present_url = that.isSetUrl();
    // If both urls are unset the instances are equal. If only one is set they differ, so an
    // instance with url "a" never equals an empty one.
    if (this_present_url || that_present_url) {
      if (!(this_present_url && that_present_url))
        return false;
      if (!this.url.equals(that.url))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant result keeps the hash codes of equal instances equal, as equals requires, but
    // every instance lands in the same hash bucket.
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
      switch (field.id) {
        case 1: // URL
          // A url field that arrives with any wire type other than string is skipped rather than
          // rejected, and url keeps its previous value.
          if (field.type == TType.STRING) {
            this.url = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown field ids are skipped, so input that carries extra fields still reads.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetUrl()) {
      oprot.writeFieldBegin(URL_FIELD_DESC);
      oprot.writeString(this.url);
      oprot.writeFieldEnd();
    }
    // read's loop breaks only on this stop marker, so it must close every struct.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
