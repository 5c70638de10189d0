/*
 * Holds five optional boolean flags, and each flag has a presence bit in __isset_vector beside its
 * value. The value setters store the value and raise the bit. The IsSet setters change only the
 * bit. read fills values and bits from a protocol stream by field id. write sends only the fields
 * whose bit is up. equals compares presence first and values second, so an unset flag and a flag
 * set to false are never treated as the same.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Which parts of a note getNoteWithResultSpec returns.
 */
public class NoteResultSpec implements TBase<NoteResultSpec> {
  public static final TStruct STRUCT_DESC = new TStruct("NoteResultSpec");
  /**
   * Field ids 1 to 5 are what read switches on and what write emits, so a peer reading or writing
   * the same struct must use the same numbers; every field is typed BOOL, and read checks that
   * type before taking the value.
   */
  public static final TField INCLUDE_CONTENT_FIELD_DESC = new TField("includeContent", TType.BOOL, (short)1);
  public static final TField INCLUDE_RESOURCES_DATA_FIELD_DESC = new TField("includeResourcesData", TType.BOOL, (short)2);
  public static final TField INCLUDE_RESOURCES_RECOGNITION_FIELD_DESC = new TField("includeResourcesRecognition", TType.BOOL, (short)3);
  public static final TField INCLUDE_RESOURCES_ALTERNATE_DATA_FIELD_DESC = new TField("includeResourcesAlternateData", TType.BOOL, (short)4);
  public static final TField INCLUDE_SHARED_NOTES_FIELD_DESC = new TField("includeSharedNotes", TType.BOOL, (short)5);

  /**
   * Primitive booleans start out false, so the value alone cannot tell "never set" from "set to
   * false"; the matching slot in __isset_vector carries that difference.
   */
  private boolean includeContent;
  private boolean includeResourcesData;
  private boolean includeResourcesRecognition;
  private boolean includeResourcesAlternateData;
  private boolean includeSharedNotes;

  /**
   * Each constant indexes one slot of __isset_vector; the five indexes 0 to 4 must stay distinct
   * and below the array length of 5, or two flags would share a bit or an index would throw.
   */
  public static final int __INCLUDECONTENT_ISSET_ID = 0;
  public static final int __INCLUDERESOURCESDATA_ISSET_ID = 1;
  public static final int __INCLUDERESOURCESRECOGNITION_ISSET_ID = 2;
  public static final int __INCLUDERESOURCESALTERNATEDATA_ISSET_ID = 3;
  public static final int __INCLUDESHAREDNOTES_ISSET_ID = 4;
  /**
   * One presence bit per field, all false on construction, so a new instance writes no fields at
   * all.
   */
  private boolean[] __isset_vector = new boolean[5];

  public NoteResultSpec() {
  }

  public boolean isIncludeContent() {
    return this.includeContent;
  }

  public void setIncludeContent(boolean includeContent) {
    this.includeContent = includeContent;
    // Raising the bit here means setIncludeContent(false) still sends an explicit false on write,
    // instead of leaving the field out.
    setIncludeContentIsSet(true);
  }

  /** Returns true if field includeContent is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeContent() {
    return __isset_vector[__INCLUDECONTENT_ISSET_ID];
  }

  /**
   * Clearing the bit leaves includeContent untouched, so isIncludeContent still returns the old
   * value while write omits the field and equals ignores it.
   */
  public void setIncludeContentIsSet(boolean value) {
    __isset_vector[__INCLUDECONTENT_ISSET_ID] = value;
  }

  public boolean isIncludeResourcesData() {
    return this.includeResourcesData;
  }

  public void setIncludeResourcesData(boolean includeResourcesData) {
    this.includeResourcesData = includeResourcesData;
    setIncludeResourcesDataIsSet(true);
  }

  /** Returns true if field includeResourcesData is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeResourcesData() {
    return __isset_vector[__INCLUDERESOURCESDATA_ISSET_ID];
  }

  public void setIncludeResourcesDataIsSet(boolean value) {
    __isset_vector[__INCLUDERESOURCESDATA_ISSET_ID] = value;
  }

  public boolean isIncludeResourcesRecognition() {
    return this.includeResourcesRecognition;
  }

  public void setIncludeResourcesRecognition(boolean includeResourcesRecognition) {
    this.includeResourcesRecognition = includeResourcesRecognition;
    setIncludeResourcesRecognitionIsSet(true);
  }

  /** Returns true if field includeResourcesRecognition is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeResourcesRecognition() {
    return __isset_vector[__INCLUDERESOURCESRECOGNITION_ISSET_ID];
  }

  public void setIncludeResourcesRecognitionIsSet(boolean value) {
    __isset_vector[__INCLUDERESOURCESRECOGNITION_ISSET_ID] = value;
  }

  public boolean isIncludeResourcesAlternateData() {
    return this.includeResourcesAlternateData;
  }

  public void setIncludeResourcesAlternateData(boolean includeResourcesAlternateData) {
    this.includeResourcesAlternateData = includeResourcesAlternateData;
    setIncludeResourcesAlternateDataIsSet(true);
  }

  /** Returns true if field includeResourcesAlternateData is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeResourcesAlternateData() {
    return __isset_vector[__INCLUDERESOURCESALTERNATEDATA_ISSET_ID];
  }

  public void setIncludeResourcesAlternateDataIsSet(boolean value) {
    __isset_vector[__INCLUDERESOURCESALTERNATEDATA_ISSET_ID] = value;
  }

  public boolean isIncludeSharedNotes() {
    return this.includeSharedNotes;
  }

  public void setIncludeSharedNotes(boolean includeSharedNotes) {
    this.includeSharedNotes = includeSharedNotes;
    setIncludeSharedNotesIsSet(true);
  }

  /** Returns true if field includeSharedNotes is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeSharedNotes() {
    return __isset_vector[__INCLUDESHAREDNOTES_ISSET_ID];
  }

  public void setIncludeSharedNotesIsSet(boolean value) {
    __isset_vector[__INCLUDESHAREDNOTES_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof NoteResultSpec)
      return this.equals((NoteResultSpec)that);
    return false;
  }

  /**
   * Each field is checked in two stages: present on exactly one side means unequal, present on
   * both means compare values, absent on both means skip. Example: this has includeContent set to
   * false and that never set it, so the method returns false even though both stored booleans are
   * false.
   */
  public boolean equals(NoteResultSpec that) {
    if (that == null)
      return false;

    // The leading true is a no-op; the result is just the presence bit.
    boolean this_present_includeContent = true && this.isSetIncludeContent();
    boolean that_present_includeContent = true && that.isSetIncludeContent();
    if (this_present_includeContent || that_present_includeContent) {
      if (!(this_present_includeContent && that_present_includeContent))
        return false;
      if (this.includeContent != that.includeContent)
        return false;
    }

    boolean this_present_includeResourcesData = true && this.isSetIncludeResourcesData();
    boolean that_present_includeResourcesData = true && that.isSetIncludeResourcesData();
    if (this_present_includeResourcesData || that_present_includeResourcesData) {
      if (!(this_present_includeResourcesData && that_present_includeResourcesData))
        return false;
      if (this.includeResourcesData != that.includeResourcesData)
        return false;
    }

    boolean this_present_includeResourcesRecognition = true && this.isSetIncludeResourcesRecognition();
    boolean that_present_includeResourcesRecognition = true && that.isSetIncludeResourcesRecognition();
    if (this_present_includeResourcesRecognition || that_present_includeResourcesRecognition) {
      if (!(this_present_includeResourcesRecognition && that_present_includeResourcesRecognition))
        return false;
      if (this.includeResourcesRecognition != that.includeResourcesRecognition)
        return false;
    }

    boolean this_present_includeResourcesAlternateData = true && this.isSetIncludeResourcesAlternateData();
    boolean that_present_includeResourcesAlternateData = true && that.isSetIncludeResourcesAlternateData();
    if (this_present_includeResourcesAlternateData || that_present_includeResourcesAlternateData) {
      if (!(this_present_includeResourcesAlternateData && that_present_includeResourcesAlternateData))
        return false;
      if (this.includeResourcesAlternateData != that.includeResourcesAlternateData)
        return false;
    }

    boolean this_present_includeSharedNotes = true && this.isSetIncludeSharedNotes();
    boolean that_present_includeSharedNotes = true && that.isSetIncludeSharedNotes();
    if (this_present_includeSharedNotes || that_present_includeSharedNotes) {
      if (!(this_present_includeSharedNotes && that_present_includeSharedNotes))
        return false;
      if (this.includeSharedNotes != that.includeSharedNotes)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant keeps equal objects at equal hashes, as equals requires, but every instance lands
    // in the same hash bucket.
    return 0;
  }

  /**
   * Reads fields until a STOP marker, in whatever order they arrive. Nothing is reset first, so a
   * field missing from the stream keeps its earlier value and presence bit when an instance is
   * read into twice.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // STOP marks the end of the struct's fields; without this break the loop would read past the
      // struct.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // INCLUDE_CONTENT
          // A field whose id matches but whose type is not BOOL is skipped, not read, and so stays
          // unset.
          if (field.type == TType.BOOL) {
            this.includeContent = iprot.readBool();
            setIncludeContentIsSet(true);
          } else { 
            // Skipping consumes the unexpected value by its declared type, so the stream stays
            // aligned for the next field header.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // INCLUDE_RESOURCES_DATA
          if (field.type == TType.BOOL) {
            this.includeResourcesData = iprot.readBool();
            setIncludeResourcesDataIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // INCLUDE_RESOURCES_RECOGNITION
          if (field.type == TType.BOOL) {
            this.includeResourcesRecognition = iprot.readBool();
            setIncludeResourcesRecognitionIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // INCLUDE_RESOURCES_ALTERNATE_DATA
          if (field.type == TType.BOOL) {
            this.includeResourcesAlternateData = iprot.readBool();
            setIncludeResourcesAlternateDataIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // INCLUDE_SHARED_NOTES
          if (field.type == TType.BOOL) {
            this.includeSharedNotes = iprot.readBool();
            setIncludeSharedNotesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Ids this class does not know are skipped, so a stream carrying extra fields still parses
        // and only ids 1 to 5 are kept.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    // validate has no checks, so a struct with no fields present is accepted.
    validate();
  }

  /**
   * Writes fields in id order 1 to 5 and leaves out any whose presence bit is down; an instance
   * with nothing set writes only the struct markers and the field stop.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetIncludeContent()) {
      oprot.writeFieldBegin(INCLUDE_CONTENT_FIELD_DESC);
      oprot.writeBool(this.includeContent);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeResourcesData()) {
      oprot.writeFieldBegin(INCLUDE_RESOURCES_DATA_FIELD_DESC);
      oprot.writeBool(this.includeResourcesData);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeResourcesRecognition()) {
      oprot.writeFieldBegin(INCLUDE_RESOURCES_RECOGNITION_FIELD_DESC);
      oprot.writeBool(this.includeResourcesRecognition);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeResourcesAlternateData()) {
      oprot.writeFieldBegin(INCLUDE_RESOURCES_ALTERNATE_DATA_FIELD_DESC);
      oprot.writeBool(this.includeResourcesAlternateData);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeSharedNotes()) {
      oprot.writeFieldBegin(INCLUDE_SHARED_NOTES_FIELD_DESC);
      oprot.writeBool(this.includeSharedNotes);
      oprot.writeFieldEnd();
    }
    // The field stop is the marker read waits for to end its loop; leaving it out would make the
    // reader run into whatever follows.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * There are no required fields, so this never throws; read and write both call it, so a check
   * added here applies in both directions.
   */
  public void validate() throws TException {
    // check for required fields
  }

}
