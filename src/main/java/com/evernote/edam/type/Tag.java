/*
 * Holds a tag as a Thrift struct: guid, name, parent guid and update sequence number. read decodes
 * fields by numeric id from a protocol stream and write encodes only the fields present. Strings
 * are present when non-null, and the int uses a flag slot. equals, the copy constructor and write
 * share that presence rule, so a field's setter, isSet, read case and write block must change
 * together.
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
 * A tag that can be put on notes.
 */
public class Tag implements TBase<Tag> {
  public static final TStruct STRUCT_DESC = new TStruct("Tag");

  /**
   * The ids 1 to 4 pair each field with its case in read; both sides of the wire must agree on
   * them.
   */
  public static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
  public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 2);
  public static final TField PARENT_GUID_FIELD_DESC = new TField("parentGuid", TType.STRING, (short) 3);
  public static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 4);

  private String guid;
  private String name;
  private String parentGuid;
  /**
   * Defaults to 0; whether it was actually supplied is known only from the isset vector.
   */
  private int updateSequenceNum;

  // isset id assignments
  private static final int __UPDATESEQUENCENUM_ISSET_ID = 0;
  /**
   * Slot 0 tracks updateSequenceNum, the only primitive field.
   */
  private boolean[] __isset_vector = new boolean[1];

  public Tag() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Tag(Tag other) {
    // Presence flags are copied first; the strings are shared by reference and the int is copied
    // unconditionally, its flag deciding whether it counts.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.isSetGuid()) {
      this.guid = other.guid;
    }
    if (other.isSetName()) {
      this.name = other.name;
    }
    if (other.isSetParentGuid()) {
      this.parentGuid = other.parentGuid;
    }
    // The copy carries the raw number even when the source never set it, but the copied flag keeps
    // it unset.
    this.updateSequenceNum = other.updateSequenceNum;
  }

  public String getGuid() {
    return this.guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  /** Returns true if field guid is set (has been assigned a value) and false otherwise */
  public boolean isSetGuid() {
    return this.guid != null;
  }

  /**
   * Only false clears the field; true has no effect since a string is present exactly when
   * non-null.
   */
  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** Returns true if field name is set (has been assigned a value) and false otherwise */
  public boolean isSetName() {
    return this.name != null;
  }

  public void setNameIsSet(boolean value) {
    if (!value) {
      this.name = null;
    }
  }

  public String getParentGuid() {
    return this.parentGuid;
  }

  public void setParentGuid(String parentGuid) {
    this.parentGuid = parentGuid;
  }

  /** Returns true if field parentGuid is set (has been assigned a value) and false otherwise */
  public boolean isSetParentGuid() {
    return this.parentGuid != null;
  }

  public void setParentGuidIsSet(boolean value) {
    if (!value) {
      this.parentGuid = null;
    }
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  /**
   * Also raises the presence flag, so a sequence number of 0 is still written and compared.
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
   * Lowering the flag keeps the number stored; getUpdateSequenceNum still returns it, but write
   * and equals treat it as absent.
   */
  public void setUpdateSequenceNumIsSet(boolean value) {
    __isset_vector[__UPDATESEQUENCENUM_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Tag)
      return this.equals((Tag) that);
    return false;
  }

  /**
   * Absent on both sides counts as a match, and present on one side only fails. For example, two
   * tags with only name "a" set are equal, while adding parentGuid to one makes them differ.
   */
  public boolean equals(Tag that) {
    if (that == null)
      return false;

    boolean this_present_guid = this.isSetGuid();
    boolean that_present_guid = that.isSetGuid();
    if (this_present_guid || that_present_guid) {
      if (!(this_present_guid && that_present_guid))
        return false;
      if (!this.guid.equals(that.guid))
        return false;
    }

    boolean this_present_name = this.isSetName();
    boolean that_present_name = that.isSetName();
    if (this_present_name || that_present_name) {
      if (!(this_present_name && that_present_name))
        return false;
      if (!this.name.equals(that.name))
        return false;
    }

    boolean this_present_parentGuid = this.isSetParentGuid();
    boolean that_present_parentGuid = that.isSetParentGuid();
    if (this_present_parentGuid || that_present_parentGuid) {
      if (!(this_present_parentGuid && that_present_parentGuid))
        return false;
      if (!this.parentGuid.equals(that.parentGuid))
        return false;
    }

    // Checked by flag rather than value, so a flagged 0 and an unflagged 0 are not equal.
    boolean this_present_updateSequenceNum = this.isSetUpdateSequenceNum();
    boolean that_present_updateSequenceNum = that.isSetUpdateSequenceNum();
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
    // Returning the same value for all tags keeps hashing consistent with equals.
    return 0;
  }

  /**
   * Reads into the current object without clearing it; fields absent from the stream keep their
   * earlier values.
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
      // The id selects the field, and the type check inside each case guards against reading a
      // value of the wrong kind.
      switch (field.id) {
        case 1: // GUID
          if (field.type == TType.STRING) {
            this.guid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // NAME
          if (field.type == TType.STRING) {
            this.name = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // PARENT_GUID
          if (field.type == TType.STRING) {
            this.parentGuid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // UPDATE_SEQUENCE_NUM
          if (field.type == TType.I32) {
            this.updateSequenceNum = iprot.readI32();
            // Needed because assigning the field directly does not go through the setter that
            // raises the flag.
            setUpdateSequenceNumIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids are skipped so data carrying extra fields still decodes.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Emits present fields in id order and nothing for absent ones, so a freshly built Tag writes an
   * empty struct.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetGuid()) {
      oprot.writeFieldBegin(GUID_FIELD_DESC);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetName()) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetParentGuid()) {
      oprot.writeFieldBegin(PARENT_GUID_FIELD_DESC);
      oprot.writeString(this.parentGuid);
      oprot.writeFieldEnd();
    }
    // Without the flag the number is not sent even if a nonzero value is stored.
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
      oprot.writeI32(this.updateSequenceNum);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the field list that read's loop waits for.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
