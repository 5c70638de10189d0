/*
 * Carries a note's guid and update sequence number as a Thrift struct with two optional fields.
 * The guid counts as present when non-null, and the int sequence number through a one-slot flag
 * array. read sets fields by wire id 1 or 2, write emits only the present ones, and equals
 * compares presence before values.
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
 * A note found by findNotesMetadata.
 */
public class NoteMetadata implements TBase<NoteMetadata> {
  public static final TStruct STRUCT_DESC = new TStruct("NoteMetadata");
  public static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short)1);
  public static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short)2);

  /**
   * An unset updateSequenceNum reads back as 0, so use isSetUpdateSequenceNum to tell absent from
   * zero.
   */
  private String guid;
  private int updateSequenceNum;

  public static final int __UPDATESEQUENCENUM_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  public NoteMetadata() {
  }

  public String getGuid() {
    return this.guid;
  }

  /**
   * null makes the guid absent, dropping it from equals and write.
   */
  public void setGuid(String guid) {
    this.guid = guid;
  }

  /** Returns true if field guid is set (has been assigned a value) and false otherwise */
  public boolean isSetGuid() {
    return this.guid != null;
  }

  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  /**
   * The setter always marks the number present, even for 0.
   */
  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }

  /** Returns true if field updateSequenceNum is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateSequenceNum() {
    return __isset_vector[__UPDATESEQUENCENUM_ISSET_ID];
  }

  /**
   * Clearing the flag keeps the stored number, which equals and write then ignore.
   */
  public void setUpdateSequenceNumIsSet(boolean value) {
    __isset_vector[__UPDATESEQUENCENUM_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof NoteMetadata)
      return this.equals((NoteMetadata)that);
    return false;
  }

  /**
   * Absent on both sides counts as a match and present on one side only as a mismatch; for
   * example, two objects with the same guid string and no sequence number are equal.
   */
  public boolean equals(NoteMetadata that) {
    if (that == null)
      return false;

    boolean this_present_guid = true && this.isSetGuid();
    boolean that_present_guid = true && that.isSetGuid();
    if (this_present_guid || that_present_guid) {
      if (!(this_present_guid && that_present_guid))
        return false;
      if (!this.guid.equals(that.guid))
        return false;
    }

    boolean this_present_updateSequenceNum = true && this.isSetUpdateSequenceNum();
    boolean that_present_updateSequenceNum = true && that.isSetUpdateSequenceNum();
    if (this_present_updateSequenceNum || that_present_updateSequenceNum) {
      if (!(this_present_updateSequenceNum && that_present_updateSequenceNum))
        return false;
      if (this.updateSequenceNum != that.updateSequenceNum)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant code stays consistent with equals, since equal objects always hash alike.
    return 0;
  }

  /**
   * Fields not in the stream keep their prior values, and a field with the wrong wire type is
   * skipped and stays unset.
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
        case 1: // GUID
          if (field.type == TType.STRING) {
            this.guid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // UPDATE_SEQUENCE_NUM
          if (field.type == TType.I32) {
            this.updateSequenceNum = iprot.readI32();
            // The flag must be set along with the value, or write would drop the number just read.
            setUpdateSequenceNumIsSet(true);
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
    if (isSetGuid()) {
      oprot.writeFieldBegin(GUID_FIELD_DESC);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    // Only present fields are written, so a field absent here is also absent after a read on the
    // receiving side.
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
      oprot.writeI32(this.updateSequenceNum);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
