/*
 * Holds a guid string and two optional boolean switches, includeContent and includeRteContent, and
 * converts them to and from a Thrift protocol stream. The string counts as present when it is
 * non-null. Each boolean's presence is kept in a two-slot flag array, because a primitive cannot
 * be null. read fills fields from the stream and then calls validate, and write calls validate
 * before emitting anything, so an instance without a guid can neither be read nor written. equals
 * compares only fields that are present.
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

public class EnhancedNoteContentSpec implements TBase<EnhancedNoteContentSpec>   {
  public static final TStruct STRUCT_DESC = new TStruct("EnhancedNoteContentSpec");
  /**
   * Each descriptor gives the id and wire type that write emits; read matches the same ids with
   * literal case labels, so changing an id here also needs the switch in read changed.
   */
  public static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short)1);
  public static final TField INCLUDE_CONTENT_FIELD_DESC = new TField("includeContent", TType.BOOL, (short)2);
  public static final TField INCLUDE_RTE_CONTENT_FIELD_DESC = new TField("includeRteContent", TType.BOOL, (short)3);
  private String guid;
  private boolean includeContent;
  private boolean includeRteContent;
  /**
   * Index constants into __isset_vector, one slot per boolean field.
   */
  public static final int __INCLUDECONTENT_ISSET_ID = 0;
  public static final int __INCLUDERTECONTENT_ISSET_ID = 1;
  /**
   * Length 2 must cover both index constants above; adding another primitive field needs a larger
   * array.
   */
  private boolean[] __isset_vector = new boolean[2];

  public EnhancedNoteContentSpec() {
  }

  /**
   * Sets only guid, so both boolean flags stay false and write omits fields 2 and 3 until their
   * setters run.
   */
  public EnhancedNoteContentSpec(
    String guid)
  {
    this();
    this.guid = guid;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public EnhancedNoteContentSpec(EnhancedNoteContentSpec other) {
    // A fresh array is allocated so that later flag changes on either object do not show up in the
    // other.
    __isset_vector = new boolean[2];
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // Strings are immutable, so sharing the reference acts as a copy; a null guid simply stays
    // null.
    if (other.isSetGuid()) {
      this.guid = other.guid;
    }
    // Primitive values are copied whether or not they are marked present; presence comes from the
    // flags copied above.
    this.includeContent = other.includeContent;
    this.includeRteContent = other.includeRteContent;
  }

  public String getGuid() {
    return this.guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  // Returns true if field guid is set (has been asigned a value) and false otherwise
  public boolean isSetGuid() {
    return this.guid != null;
  }

  /**
   * Presence of guid is its non-null value, so passing true has no effect and passing false clears
   * the string.
   */
  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }

  public boolean isIncludeContent() {
    return this.includeContent;
  }

  public void setIncludeContent(boolean includeContent) {
    this.includeContent = includeContent;
    // Marking the flag is what makes the value count: setIncludeContent(false) still writes field
    // 2 with the value false.
    setIncludeContentIsSet(true);
  }

  // Returns true if field includeContent is set (has been asigned a value) and false otherwise
  public boolean isSetIncludeContent() {
    return __isset_vector[__INCLUDECONTENT_ISSET_ID];
  }

  /**
   * Clearing the flag keeps the stored value, but write skips the field and equals ignores it.
   */
  public void setIncludeContentIsSet(boolean value) {
    __isset_vector[__INCLUDECONTENT_ISSET_ID] = value;
  }

  public boolean isIncludeRteContent() {
    return this.includeRteContent;
  }

  public void setIncludeRteContent(boolean includeRteContent) {
    this.includeRteContent = includeRteContent;
    setIncludeRteContentIsSet(true);
  }

  // Returns true if field includeRteContent is set (has been asigned a value) and false otherwise
  public boolean isSetIncludeRteContent() {
    return __isset_vector[__INCLUDERTECONTENT_ISSET_ID];
  }

  public void setIncludeRteContentIsSet(boolean value) {
    __isset_vector[__INCLUDERTECONTENT_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof EnhancedNoteContentSpec))
      return false;
    if (this == o)
      return true;
    EnhancedNoteContentSpec that = (EnhancedNoteContentSpec)o;

    // A field unset on both sides counts as equal, and one set on only one side makes the objects
    // unequal; for example, includeContent unset versus includeContent set to false compares
    // unequal.
    boolean this_present_guid = true && this.isSetGuid();
    boolean that_present_guid = true && that.isSetGuid();
    if (this_present_guid || that_present_guid) {
      if (!(this_present_guid && that_present_guid))
        return false;
      if (!this.guid.equals(that.guid))
        return false;
    }

    boolean this_present_includeContent = true && this.isSetIncludeContent();
    boolean that_present_includeContent = true && that.isSetIncludeContent();
    if (this_present_includeContent || that_present_includeContent) {
      if (!(this_present_includeContent && that_present_includeContent))
        return false;
      if (this.includeContent != that.includeContent)
        return false;
    }

    boolean this_present_includeRteContent = true && this.isSetIncludeRteContent();
    boolean that_present_includeRteContent = true && that.isSetIncludeRteContent();
    if (this_present_includeRteContent || that_present_includeRteContent) {
      if (!(this_present_includeRteContent && that_present_includeRteContent))
        return false;
      if (this.includeRteContent != that.includeRteContent)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returns the same constant for every instance, so equal objects always share a hash code.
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
      // Dispatches on field id; a known id arriving with an unexpected wire type is skipped,
      // leaving that field as it was.
      switch (__field.id)
      {
        case 1:
          if (__field.type == TType.STRING) {
            this.guid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          if (__field.type == TType.BOOL) {
            this.includeContent = iprot.readBool();
            // The flag must be set here, because reading the value false would otherwise be
            // indistinguishable from an absent field.
            setIncludeContentIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 3:
          if (__field.type == TType.BOOL) {
            this.includeRteContent = iprot.readBool();
            setIncludeRteContentIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        // Unknown ids are skipped, so streams carrying extra fields still parse.
        default:
          TProtocolUtil.skip(iprot, __field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs after the whole struct, including its stop marker, has been consumed, so a missing guid
    // throws only after the stream is past this struct.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Checking first means nothing is written for an instance lacking guid.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (this.guid != null) {
      oprot.writeFieldBegin(GUID_FIELD_DESC);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeContent()) {
      oprot.writeFieldBegin(INCLUDE_CONTENT_FIELD_DESC);
      oprot.writeBool(this.includeContent);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeRteContent()) {
      oprot.writeFieldBegin(INCLUDE_RTE_CONTENT_FIELD_DESC);
      oprot.writeBool(this.includeRteContent);
      oprot.writeFieldEnd();
    }
    // The stop marker is what ends the field loop in read.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Only guid is required; both booleans may be absent.
   */
  public void validate() throws TException {
    // check for required fields
    if (!isSetGuid()) {
      throw new TProtocolException("Required field 'guid' is unset! Struct:" + toString());
    }
  }

}
