/*
 * Wraps a single optional note GUID string for transport over a Thrift protocol. A null noteGuid
 * means the field is unset, so write then sends an empty struct, and equals matches only when both
 * sides are unset or both hold equal strings. read assigns the GUID only from field id 1 with
 * string type, skipping everything else by type, and validate accepts any state.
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
 * Share changes of one note.
 */
public class ManageNoteSharesParameters implements TBase<ManageNoteSharesParameters> {
  public static final TStruct STRUCT_DESC = new TStruct("ManageNoteSharesParameters");
  public static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short)1);

  private String noteGuid;

  public ManageNoteSharesParameters() {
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
   * Clearing is the only effect; with true the current value, null or not, is kept.
   */
  public void setNoteGuidIsSet(boolean value) {
    if (!value) {
      this.noteGuid = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ManageNoteSharesParameters)
      return this.equals((ManageNoteSharesParameters)that);
    return false;
  }

  public boolean equals(ManageNoteSharesParameters that) {
    if (that == null)
      return false;

    boolean this_present_noteGuid = true && this.isSetNoteGuid();
    boolean that_present_noteGuid = true && that.isSetNoteGuid();
    // Example: "a" against "a" is equal, null against null is equal, and "a" against null is not.
    if (this_present_noteGuid || that_present_noteGuid) {
      if (!(this_present_noteGuid && that_present_noteGuid))
        return false;
      if (!this.noteGuid.equals(that.noteGuid))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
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
      // Fields absent from the stream are left as they were, so reading into a used instance can
      // keep an old GUID.
      switch (field.id)
      {
        case 1: // NOTE_GUID
          if (field.type == TType.STRING) {
            this.noteGuid = iprot.readString();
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
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // The GUID is written as it is; no format check happens here or in validate.
    if (isSetNoteGuid()) {
      oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
      oprot.writeString(this.noteGuid);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
