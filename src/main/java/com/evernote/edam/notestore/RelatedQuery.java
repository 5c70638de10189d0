/*
 * Holds the inputs of a related-content lookup (an optional note guid, an optional plain text and
 * an optional NoteFilter) and moves them to and from a Thrift protocol stream. All three fields
 * are objects, so each counts as set exactly when non-null, and no flag array is needed. write
 * emits the set fields under ids 1 to 3 and ends with a stop marker. read fills them by id,
 * building a fresh NoteFilter that reads its own nested struct. This code requires no particular
 * field to be set and lets several be set at once.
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
 * What findRelated looks for: a note, a text, or a filter.
 */
public class RelatedQuery implements TBase<RelatedQuery> {
  public static final TStruct STRUCT_DESC = new TStruct("RelatedQuery");
  public static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short)1);
  public static final TField PLAIN_TEXT_FIELD_DESC = new TField("plainText", TType.STRING, (short)2);
  public static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short)3);

  /**
   * Each field is present exactly when non-null, so passing null to a setter clears it just as the
   * matching IsSet(false) call does.
   */
  private String noteGuid;
  private String plainText;
  private NoteFilter filter;

  public RelatedQuery() {
  }

  public String getNoteGuid() {
    return this.noteGuid;
  }

  public void setNoteGuid(String noteGuid) {
    this.noteGuid = noteGuid;
  }

  /** Returns true if field noteGuid is set (has been assigned a value) and false otherwise */
  public boolean isSetNoteGuid() {
    return this.noteGuid != null;
  }

  /**
   * Only false clears the guid; true leaves it as it is, because presence comes from the value
   * being non-null.
   */
  public void setNoteGuidIsSet(boolean value) {
    if (!value) {
      this.noteGuid = null;
    }
  }

  public String getPlainText() {
    return this.plainText;
  }

  public void setPlainText(String plainText) {
    this.plainText = plainText;
  }

  /** Returns true if field plainText is set (has been assigned a value) and false otherwise */
  public boolean isSetPlainText() {
    return this.plainText != null;
  }

  public void setPlainTextIsSet(boolean value) {
    if (!value) {
      this.plainText = null;
    }
  }

  public NoteFilter getFilter() {
    return this.filter;
  }

  public void setFilter(NoteFilter filter) {
    this.filter = filter;
  }

  /** Returns true if field filter is set (has been assigned a value) and false otherwise */
  public boolean isSetFilter() {
    return this.filter != null;
  }

  public void setFilterIsSet(boolean value) {
    if (!value) {
      this.filter = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof RelatedQuery)
      return this.equals((RelatedQuery)that);
    return false;
  }

  /**
   * The same presence rule holds for each field: both unset counts as equal, only one set gives
   * false, and both set falls through to equals. The filter comparison therefore rests on
   * NoteFilter.equals.
   */
  public boolean equals(RelatedQuery that) {
    if (that == null)
      return false;

    boolean this_present_noteGuid = true && this.isSetNoteGuid();
    boolean that_present_noteGuid = true && that.isSetNoteGuid();
    if (this_present_noteGuid || that_present_noteGuid) {
      if (!(this_present_noteGuid && that_present_noteGuid))
        return false;
      if (!this.noteGuid.equals(that.noteGuid))
        return false;
    }

    boolean this_present_plainText = true && this.isSetPlainText();
    boolean that_present_plainText = true && that.isSetPlainText();
    if (this_present_plainText || that_present_plainText) {
      if (!(this_present_plainText && that_present_plainText))
        return false;
      if (!this.plainText.equals(that.plainText))
        return false;
    }

    boolean this_present_filter = true && this.isSetFilter();
    boolean that_present_filter = true && that.isSetFilter();
    if (this_present_filter || that_present_filter) {
      if (!(this_present_filter && that_present_filter))
        return false;
      if (!this.filter.equals(that.filter))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals for every combination of set fields.
    return 0;
  }

  /**
   * Fields absent from the stream keep their prior values, and unknown ids or type mismatches are
   * skipped rather than rejected.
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
        case 1: // NOTE_GUID
          if (field.type == TType.STRING) {
            this.noteGuid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // PLAIN_TEXT
          if (field.type == TType.STRING) {
            this.plainText = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // FILTER
          if (field.type == TType.STRUCT) {
            // A new NoteFilter replaces any previous one before reading, so no state from an
            // earlier filter carries over.
            this.filter = new NoteFilter();
            this.filter.read(iprot);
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
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Runs before the struct begins, so a failing check writes nothing.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetNoteGuid()) {
      oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
      oprot.writeString(this.noteGuid);
      oprot.writeFieldEnd();
    }
    if (isSetPlainText()) {
      oprot.writeFieldBegin(PLAIN_TEXT_FIELD_DESC);
      oprot.writeString(this.plainText);
      oprot.writeFieldEnd();
    }
    if (isSetFilter()) {
      oprot.writeFieldBegin(FILTER_FIELD_DESC);
      // The filter writes its own nested struct between the field begin and the field end.
      this.filter.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
