/*
 * Pairs two required strings, bucket and path, and converts them to and from a Thrift protocol
 * stream. Each string counts as present when it is non-null. read fills whichever fields arrive
 * with the string type and then calls validate, and write calls validate first, so both strings
 * must be set for either direction to succeed. EnmlToHtmlRequest nests it as its field 1 and
 * reads, writes and copies it through these methods.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class EnmlLocation implements TBase<EnmlLocation>   {
  public static final TStruct STRUCT_DESC = new TStruct("EnmlLocation");
  public static final TField BUCKET_FIELD_DESC = new TField("bucket", TType.STRING, (short)1);
  public static final TField PATH_FIELD_DESC = new TField("path", TType.STRING, (short)2);
  private String bucket;
  private String path;

  public EnmlLocation() {
  }

  /**
   * Neither argument is checked for null here; a null value only surfaces when validate runs in
   * write or read.
   */
  public EnmlLocation(
    String bucket,
    String path)
  {
    this();
    this.bucket = bucket;
    this.path = path;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public EnmlLocation(EnmlLocation other) {
    // Strings are immutable, so sharing references gives an independent copy.
    if (other.isSetBucket()) {
      this.bucket = other.bucket;
    }
    if (other.isSetPath()) {
      this.path = other.path;
    }
  }

  public String getBucket() {
    return this.bucket;
  }

  public void setBucket(String bucket) {
    this.bucket = bucket;
  }

  // Returns true if field bucket is set (has been asigned a value) and false otherwise
  public boolean isSetBucket() {
    return this.bucket != null;
  }

  /**
   * Passing true has no effect, since presence is the non-null value; false clears bucket.
   */
  public void setBucketIsSet(boolean value) {
    if (!value) {
      this.bucket = null;
    }
  }

  public String getPath() {
    return this.path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  // Returns true if field path is set (has been asigned a value) and false otherwise
  public boolean isSetPath() {
    return this.path != null;
  }

  public void setPathIsSet(boolean value) {
    if (!value) {
      this.path = null;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof EnmlLocation))
      return false;
    if (this == o)
      return true;
    EnmlLocation that = (EnmlLocation)o;

    boolean this_present_bucket = true && this.isSetBucket();
    boolean that_present_bucket = true && that.isSetBucket();
    // Presence must match before values are compared: bucket "a" with path null equals another
    // with bucket "a" and path null, but not one with path "p".
    if (this_present_bucket || that_present_bucket) {
      if (!(this_present_bucket && that_present_bucket))
        return false;
      if (!this.bucket.equals(that.bucket))
        return false;
    }

    boolean this_present_path = true && this.isSetPath();
    boolean that_present_path = true && that.isSetPath();
    if (this_present_path || that_present_path) {
      if (!(this_present_path && that_present_path))
        return false;
      if (!this.path.equals(that.path))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Constant for every instance, which keeps it consistent with equals.
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    TField __field;
    iprot.readStructBegin();
    while (true)
    {
      __field = iprot.readFieldBegin();
      if (__field.type == TType.STOP) { 
        break;
      }
      // Field 1 fills bucket and field 2 fills path; either arriving with a non-string type is
      // skipped and stays unset.
      switch (__field.id)
      {
        case 1:
          if (__field.type == TType.STRING) {
            this.bucket = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          if (__field.type == TType.STRING) {
            this.path = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        // Unknown ids are skipped so that extra fields in the stream do not stop parsing.
        default:
          TProtocolUtil.skip(iprot, __field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // A struct missing either string throws here after being fully consumed.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Equivalent to isSetBucket; after validate both branches always write.
    if (this.bucket != null) {
      oprot.writeFieldBegin(BUCKET_FIELD_DESC);
      oprot.writeString(this.bucket);
      oprot.writeFieldEnd();
    }
    if (this.path != null) {
      oprot.writeFieldBegin(PATH_FIELD_DESC);
      oprot.writeString(this.path);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * bucket is checked first, so when both are missing the exception names bucket.
   */
  public void validate() throws TException {
    // check for required fields
    if (!isSetBucket()) {
      throw new TProtocolException("Required field 'bucket' is unset! Struct:" + toString());
    }
    if (!isSetPath()) {
      throw new TProtocolException("Required field 'path' is unset! Struct:" + toString());
    }
  }

}
