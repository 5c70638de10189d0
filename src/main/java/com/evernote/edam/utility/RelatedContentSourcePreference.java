/*
 * Holds one source's preference as three optional strings and a boolean, each of which can be
 * present or absent. A string counts as present when it is non-null, while the boolean's presence
 * lives in a separate flag array because a primitive cannot be null. read fills fields from the
 * stream, write emits only present fields in id order, and equals compares presence first, then
 * value.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Whether the user wants related content from one source.
 */
public class RelatedContentSourcePreference implements TBase<RelatedContentSourcePreference> {
  public static final TStruct STRUCT_DESC = new TStruct("RelatedContentSourcePreference");
  public static final TField SOURCE_ID_FIELD_DESC = new TField("sourceId", TType.STRING, (short)1);
  public static final TField SOURCE_NAME_FIELD_DESC = new TField("sourceName", TType.STRING, (short)2);
  public static final TField FAVICON_URL_FIELD_DESC = new TField("faviconUrl", TType.STRING, (short)3);
  /**
   * Field ids 1 to 4 and their wire types; read matches incoming ids against these numbers and
   * write uses these descriptors, so changing an id changes how existing encoded data is decoded.
   */
  public static final TField ACTIVATED_FIELD_DESC = new TField("activated", TType.BOOL, (short)4);

  private String sourceId;
  private String sourceName;
  private String faviconUrl;
  /**
   * A false here is ambiguous on its own; isSetActivated tells an explicit false apart from a
   * value that was never set.
   */
  private boolean activated;

  public static final int __ACTIVATED_ISSET_ID = 0;
  /**
   * One slot per primitive field, recording whether that field has been assigned; index 0 holds
   * activated's flag.
   */
  private boolean[] __isset_vector = new boolean[1];

  public RelatedContentSourcePreference() {
  }

  public String getSourceId() {
    return this.sourceId;
  }

  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  /** Returns true if field sourceId is set (has been assigned a value) and false otherwise */
  public boolean isSetSourceId() {
    return this.sourceId != null;
  }

  /**
   * Passing true does nothing, since a string is present only when non-null; passing false clears
   * the value.
   */
  public void setSourceIdIsSet(boolean value) {
    if (!value) {
      this.sourceId = null;
    }
  }

  public String getSourceName() {
    return this.sourceName;
  }

  public void setSourceName(String sourceName) {
    this.sourceName = sourceName;
  }

  /** Returns true if field sourceName is set (has been assigned a value) and false otherwise */
  public boolean isSetSourceName() {
    return this.sourceName != null;
  }

  public void setSourceNameIsSet(boolean value) {
    if (!value) {
      this.sourceName = null;
    }
  }

  public String getFaviconUrl() {
    return this.faviconUrl;
  }

  public void setFaviconUrl(String faviconUrl) {
    this.faviconUrl = faviconUrl;
  }

  /** Returns true if field faviconUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetFaviconUrl() {
    return this.faviconUrl != null;
  }

  public void setFaviconUrlIsSet(boolean value) {
    if (!value) {
      this.faviconUrl = null;
    }
  }

  public boolean isActivated() {
    return this.activated;
  }

  public void setActivated(boolean activated) {
    this.activated = activated;
    // Marks presence so that write and equals treat the value as set, even when it is false.
    setActivatedIsSet(true);
  }

  /** Returns true if field activated is set (has been assigned a value) and false otherwise */
  public boolean isSetActivated() {
    return __isset_vector[__ACTIVATED_ISSET_ID];
  }

  /**
   * Clearing the flag keeps the stored boolean but makes write omit it and equals treat it as
   * absent.
   */
  public void setActivatedIsSet(boolean value) {
    __isset_vector[__ACTIVATED_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof RelatedContentSourcePreference)
      return this.equals((RelatedContentSourcePreference)that);
    return false;
  }

  public boolean equals(RelatedContentSourcePreference that) {
    if (that == null)
      return false;

    boolean this_present_sourceId = true && this.isSetSourceId();
    boolean that_present_sourceId = true && that.isSetSourceId();
    // If exactly one side has the field the objects differ; if both lack it, the field is ignored.
    if (this_present_sourceId || that_present_sourceId) {
      if (!(this_present_sourceId && that_present_sourceId))
        return false;
      if (!this.sourceId.equals(that.sourceId))
        return false;
    }

    boolean this_present_sourceName = true && this.isSetSourceName();
    boolean that_present_sourceName = true && that.isSetSourceName();
    if (this_present_sourceName || that_present_sourceName) {
      if (!(this_present_sourceName && that_present_sourceName))
        return false;
      if (!this.sourceName.equals(that.sourceName))
        return false;
    }

    boolean this_present_faviconUrl = true && this.isSetFaviconUrl();
    boolean that_present_faviconUrl = true && that.isSetFaviconUrl();
    if (this_present_faviconUrl || that_present_faviconUrl) {
      if (!(this_present_faviconUrl && that_present_faviconUrl))
        return false;
      if (!this.faviconUrl.equals(that.faviconUrl))
        return false;
    }

    boolean this_present_activated = true && this.isSetActivated();
    boolean that_present_activated = true && that.isSetActivated();
    if (this_present_activated || that_present_activated) {
      if (!(this_present_activated && that_present_activated))
        return false;
      // Example: an object with activated explicitly false and another where it was never set
      // differ, because presence is compared before value; two with both unset are equal whatever
      // booleans they store.
      if (this.activated != that.activated)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returning a constant keeps hashCode consistent with equals without hashing the fields.
    return 0;
  }

  /**
   * Fields absent from the stream keep whatever this object held before, since nothing is reset
   * when reading begins.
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
      switch (field.id)
      {
        case 1: // SOURCE_ID
          // A field with the expected id but a different wire type is skipped rather than read,
          // leaving sourceId unchanged.
          if (field.type == TType.STRING) {
            this.sourceId = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // SOURCE_NAME
          if (field.type == TType.STRING) {
            this.sourceName = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // FAVICON_URL
          if (field.type == TType.STRING) {
            this.faviconUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // ACTIVATED
          if (field.type == TType.BOOL) {
            this.activated = iprot.readBool();
            // readBool alone would leave the flag unset, so presence is recorded here just as
            // setActivated would record it.
            setActivatedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Ids outside 1 to 4 are skipped, so data from a wider struct definition still decodes.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Only present fields are written; a null string is left out of the stream entirely rather
    // than encoded.
    if (isSetSourceId()) {
      oprot.writeFieldBegin(SOURCE_ID_FIELD_DESC);
      oprot.writeString(this.sourceId);
      oprot.writeFieldEnd();
    }
    if (isSetSourceName()) {
      oprot.writeFieldBegin(SOURCE_NAME_FIELD_DESC);
      oprot.writeString(this.sourceName);
      oprot.writeFieldEnd();
    }
    if (isSetFaviconUrl()) {
      oprot.writeFieldBegin(FAVICON_URL_FIELD_DESC);
      oprot.writeString(this.faviconUrl);
      oprot.writeFieldEnd();
    }
    if (isSetActivated()) {
      oprot.writeFieldBegin(ACTIVATED_FIELD_DESC);
      oprot.writeBool(this.activated);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the struct; read relies on it to leave its loop.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
