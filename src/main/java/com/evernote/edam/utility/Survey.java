/*
 * Holds one survey record as thirteen optional fields and converts it to and from a Thrift
 * protocol stream. Each field's presence is tracked separately from its value: object fields count
 * as set when non-null, and the eight primitive fields each have a flag in a shared boolean array.
 * The setters, the isSet checks, read, write and equals all consult that same presence state. As a
 * result, an unset field is skipped on output and ignored in comparisons. read fills the fields
 * from a stream, and write emits only the set fields, in field-id order, ending with a stop
 * marker.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class Survey implements TBase<Survey>{
  /**
   * Primitive fields cannot be null, so whether each one holds a real value is recorded in
   * __isset_vector rather than in the field itself.
   */
  private int id;
  /**
   * Null means unset; read also leaves this null when the wire value has no matching enum
   * constant.
   */
  private SurveyEntityType entityType;
  private String entityGuid;
  private String name;
  private String descriptionNoteGuid;
  private boolean isAnonymous;
  private boolean useNoteForDescription;
  /**
   * openDate, closeDate, created and updated are carried as 64-bit integers exactly as received or
   * assigned, with no conversion or range check here.
   */
  private long openDate;
  private long closeDate;
  private SurveyStatus status;
  private long created;
  private long updated;
  private int userId;

  // isset id assignments
  public static final int __ID_ISSET_ID = 0;
  /**
   * Each constant is an index into __isset_vector, one per primitive field, which is why the array
   * below has length 8 (indexes 0 through 7).
   */
  public static final int __ISANONYMOUS_ISSET_ID = 1;
  public static final int __USENOTEFORDESCRIPTION_ISSET_ID = 2;
  public static final int __OPENDATE_ISSET_ID = 3;
  public static final int __CLOSEDATE_ISSET_ID = 4;
  public static final int __CREATED_ISSET_ID = 5;
  public static final int __UPDATED_ISSET_ID = 6;
  public static final int __USERID_ISSET_ID = 7;
  /**
   * All flags start false, so a fresh instance reports every primitive field as unset even though
   * each holds the default 0 or false.
   */
  private boolean[] __isset_vector = new boolean[8];

  /**
   * Struct name passed to writeStructBegin at the start of every write.
   */
  public static final TStruct STRUCT_DESC = new TStruct("Survey");
  /**
   * Each descriptor pairs a name, a wire type and a numeric field id; the id must match the case
   * label in read and the type must match the type check there, or the field is skipped on input.
   */
  public static final TField ID_FIELD_DESC = new TField("id", TType.I32, (short)1);
  public static final TField ENTITY_TYPE_FIELD_DESC = new TField("entityType", TType.I32, (short)2);
  public static final TField ENTITY_GUID_FIELD_DESC = new TField("entityGuid", TType.STRING, (short)3);
  public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short)4);
  public static final TField DESCRIPTION_NOTE_GUID_FIELD_DESC = new TField("descriptionNoteGuid", TType.STRING, (short)5);
  public static final TField IS_ANONYMOUS_FIELD_DESC = new TField("isAnonymous", TType.BOOL, (short)6);
  public static final TField USE_NOTE_FOR_DESCRIPTION_FIELD_DESC = new TField("useNoteForDescription", TType.BOOL, (short)7);
  public static final TField OPEN_DATE_FIELD_DESC = new TField("openDate", TType.I64, (short)8);
  public static final TField CLOSE_DATE_FIELD_DESC = new TField("closeDate", TType.I64, (short)9);
  public static final TField STATUS_FIELD_DESC = new TField("status", TType.I32, (short)10);
  public static final TField CREATED_FIELD_DESC = new TField("created", TType.I64, (short)11);
  public static final TField UPDATED_FIELD_DESC = new TField("updated", TType.I64, (short)12);
  public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short)13);

  public int getId() {
    return this.id;
  }

  /**
   * Assigning through the setter also raises the presence flag, so write will emit the value and
   * equals will compare it.
   */
  public void setId(int id) {
    this.id = id;
    setIdIsSet(true);
  }

  // Returns true if field id is set (has been assigned a value) and false otherwise
  public boolean isSetId() {
    return __isset_vector[__ID_ISSET_ID];
  }

  /**
   * Clearing the flag leaves the stored int untouched; the field is then treated as absent by
   * write and equals even though getId still returns the old value.
   */
  public void setIdIsSet(boolean isSet) {
    this.__isset_vector[__ID_ISSET_ID] = isSet;
  }

  public SurveyEntityType getEntityType() {
    return this.entityType;
  }

  /**
   * Passing null here is the same as clearing the field, since presence is judged by non-null.
   */
  public void setEntityType(SurveyEntityType entityType) {
    this.entityType = entityType;
  }

  // Returns true if field entityType is set (has been assigned a value) and false otherwise
  public boolean isSetEntityType() {
    return this.entityType != null;
  }

  /**
   * For object fields only false has an effect (it nulls the value); true does nothing, because a
   * field becomes set only by assigning a non-null value.
   */
  public void setEntityTypeIsSet(boolean isSet) {
    if (!isSet) {
      this.entityType = null;
    }
  }

  public String getEntityGuid() {
    return this.entityGuid;
  }

  public void setEntityGuid(String entityGuid) {
    this.entityGuid = entityGuid;
  }

  // Returns true if field entityGuid is set (has been assigned a value) and false otherwise
  public boolean isSetEntityGuid() {
    return this.entityGuid != null;
  }

  public void setEntityGuidIsSet(boolean isSet) {
    if (!isSet) {
      this.entityGuid = null;
    }
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  // Returns true if field name is set (has been assigned a value) and false otherwise
  public boolean isSetName() {
    return this.name != null;
  }

  public void setNameIsSet(boolean isSet) {
    if (!isSet) {
      this.name = null;
    }
  }

  public String getDescriptionNoteGuid() {
    return this.descriptionNoteGuid;
  }

  public void setDescriptionNoteGuid(String descriptionNoteGuid) {
    this.descriptionNoteGuid = descriptionNoteGuid;
  }

  // Returns true if field descriptionNoteGuid is set (has been assigned a value) and false otherwise
  public boolean isSetDescriptionNoteGuid() {
    return this.descriptionNoteGuid != null;
  }

  public void setDescriptionNoteGuidIsSet(boolean isSet) {
    if (!isSet) {
      this.descriptionNoteGuid = null;
    }
  }

  /**
   * Returns false both when the field was set to false and when it was never set; use
   * isSetIsAnonymous to tell these cases apart.
   */
  public boolean isIsAnonymous() {
    return this.isAnonymous;
  }

  public void setIsAnonymous(boolean isAnonymous) {
    this.isAnonymous = isAnonymous;
    setIsAnonymousIsSet(true);
  }

  // Returns true if field isAnonymous is set (has been assigned a value) and false otherwise
  public boolean isSetIsAnonymous() {
    return __isset_vector[__ISANONYMOUS_ISSET_ID];
  }

  public void setIsAnonymousIsSet(boolean isSet) {
    this.__isset_vector[__ISANONYMOUS_ISSET_ID] = isSet;
  }

  public boolean isUseNoteForDescription() {
    return this.useNoteForDescription;
  }

  public void setUseNoteForDescription(boolean useNoteForDescription) {
    this.useNoteForDescription = useNoteForDescription;
    setUseNoteForDescriptionIsSet(true);
  }

  // Returns true if field useNoteForDescription is set (has been assigned a value) and false otherwise
  public boolean isSetUseNoteForDescription() {
    return __isset_vector[__USENOTEFORDESCRIPTION_ISSET_ID];
  }

  public void setUseNoteForDescriptionIsSet(boolean isSet) {
    this.__isset_vector[__USENOTEFORDESCRIPTION_ISSET_ID] = isSet;
  }

  /**
   * Returns 0 when the field was never assigned; check isSetOpenDate before relying on the value.
   */
  public long getOpenDate() {
    return this.openDate;
  }

  public void setOpenDate(long openDate) {
    this.openDate = openDate;
    setOpenDateIsSet(true);
  }

  // Returns true if field openDate is set (has been assigned a value) and false otherwise
  public boolean isSetOpenDate() {
    return __isset_vector[__OPENDATE_ISSET_ID];
  }

  public void setOpenDateIsSet(boolean isSet) {
    this.__isset_vector[__OPENDATE_ISSET_ID] = isSet;
  }

  public long getCloseDate() {
    return this.closeDate;
  }

  public void setCloseDate(long closeDate) {
    this.closeDate = closeDate;
    setCloseDateIsSet(true);
  }

  // Returns true if field closeDate is set (has been assigned a value) and false otherwise
  public boolean isSetCloseDate() {
    return __isset_vector[__CLOSEDATE_ISSET_ID];
  }

  public void setCloseDateIsSet(boolean isSet) {
    this.__isset_vector[__CLOSEDATE_ISSET_ID] = isSet;
  }

  public SurveyStatus getStatus() {
    return this.status;
  }

  /**
   * A null argument marks status unset, and write will then omit it.
   */
  public void setStatus(SurveyStatus status) {
    this.status = status;
  }

  // Returns true if field status is set (has been assigned a value) and false otherwise
  public boolean isSetStatus() {
    return this.status != null;
  }

  public void setStatusIsSet(boolean isSet) {
    if (!isSet) {
      this.status = null;
    }
  }

  public long getCreated() {
    return this.created;
  }

  public void setCreated(long created) {
    this.created = created;
    setCreatedIsSet(true);
  }

  // Returns true if field created is set (has been assigned a value) and false otherwise
  public boolean isSetCreated() {
    return __isset_vector[__CREATED_ISSET_ID];
  }

  public void setCreatedIsSet(boolean isSet) {
    this.__isset_vector[__CREATED_ISSET_ID] = isSet;
  }

  public long getUpdated() {
    return this.updated;
  }

  public void setUpdated(long updated) {
    this.updated = updated;
    setUpdatedIsSet(true);
  }

  // Returns true if field updated is set (has been assigned a value) and false otherwise
  public boolean isSetUpdated() {
    return __isset_vector[__UPDATED_ISSET_ID];
  }

  public void setUpdatedIsSet(boolean isSet) {
    this.__isset_vector[__UPDATED_ISSET_ID] = isSet;
  }

  public int getUserId() {
    return this.userId;
  }

  public void setUserId(int userId) {
    this.userId = userId;
    setUserIdIsSet(true);
  }

  // Returns true if field userId is set (has been assigned a value) and false otherwise
  public boolean isSetUserId() {
    return __isset_vector[__USERID_ISSET_ID];
  }

  public void setUserIdIsSet(boolean isSet) {
    this.__isset_vector[__USERID_ISSET_ID] = isSet;
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    TField __field;
    // Fields are consumed one at a time until the protocol reports a STOP field, so the stream may
    // list them in any order and may omit any of them.
    iprot.readStructBegin();
    while (true)
    {
      __field = iprot.readFieldBegin();
      if (__field.type == TType.STOP) {
        break;
      }
      // Dispatch is by numeric field id, not by name, so the ids in the descriptors above are the
      // actual contract with the stream.
      switch (__field.id)
      {
        case 1:
          // A field whose id matches but whose wire type does not is skipped rather than rejected,
          // leaving this object's previous value and flag as they were.
          if (__field.type == TType.I32) {
            this.id = iprot.readI32();
            setIdIsSet(true);
          } else {
            // TProtocolUtil.skip consumes the whole value of the given type, keeping the stream
            // positioned at the next field header.
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          if (__field.type == TType.I32) {
            // findByValue returns null for numbers it does not know; for example, an incoming 3
            // leaves entityType null, so isSetEntityType becomes false and a later write drops the
            // field.
            this.entityType = SurveyEntityType.findByValue(iprot.readI32());
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 3:
          if (__field.type == TType.STRING) {
            this.entityGuid = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 4:
          if (__field.type == TType.STRING) {
            this.name = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 5:
          if (__field.type == TType.STRING) {
            this.descriptionNoteGuid = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 6:
          if (__field.type == TType.BOOL) {
            this.isAnonymous = iprot.readBool();
            setIsAnonymousIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 7:
          if (__field.type == TType.BOOL) {
            this.useNoteForDescription = iprot.readBool();
            setUseNoteForDescriptionIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 8:
          if (__field.type == TType.I64) {
            this.openDate = iprot.readI64();
            setOpenDateIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 9:
          if (__field.type == TType.I64) {
            this.closeDate = iprot.readI64();
            setCloseDateIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 10:
          if (__field.type == TType.I32) {
            // Same unknown-value handling as entityType: an unrecognised status number leaves
            // status null and unset.
            this.status = SurveyStatus.findByValue(iprot.readI32());
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 11:
          if (__field.type == TType.I64) {
            this.created = iprot.readI64();
            setCreatedIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 12:
          if (__field.type == TType.I64) {
            this.updated = iprot.readI64();
            setUpdatedIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 13:
          if (__field.type == TType.I32) {
            this.userId = iprot.readI32();
            setUserIdIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        // Unknown field ids are skipped, so streams carrying extra fields still parse.
        default:
          TProtocolUtil.skip(iprot, __field.type);
      }
      // readFieldEnd must be called after every field, including skipped ones, to keep the
      // protocol's framing in step.
      iprot.readFieldEnd();
    }
    // read never clears fields that are absent from the stream, so reading into a reused instance
    // can keep values from earlier assignments.
    iprot.readStructEnd();
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    // Output order is fixed by the sequence below (ids 1 to 13), and every field is guarded by its
    // isSet check, so unset fields produce no bytes at all.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.isSetId()) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeI32(this.id);
      oprot.writeFieldEnd();
    }
    if (this.isSetEntityType()) {
      oprot.writeFieldBegin(ENTITY_TYPE_FIELD_DESC);
      // Enums are sent as their integer value; read maps that number back through findByValue.
      oprot.writeI32(this.entityType.getValue());
      oprot.writeFieldEnd();
    }
    if (this.isSetEntityGuid()) {
      oprot.writeFieldBegin(ENTITY_GUID_FIELD_DESC);
      oprot.writeString(this.entityGuid);
      oprot.writeFieldEnd();
    }
    if (this.isSetName()) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (this.isSetDescriptionNoteGuid()) {
      oprot.writeFieldBegin(DESCRIPTION_NOTE_GUID_FIELD_DESC);
      oprot.writeString(this.descriptionNoteGuid);
      oprot.writeFieldEnd();
    }
    if (this.isSetIsAnonymous()) {
      oprot.writeFieldBegin(IS_ANONYMOUS_FIELD_DESC);
      oprot.writeBool(this.isAnonymous);
      oprot.writeFieldEnd();
    }
    if (this.isSetUseNoteForDescription()) {
      oprot.writeFieldBegin(USE_NOTE_FOR_DESCRIPTION_FIELD_DESC);
      oprot.writeBool(this.useNoteForDescription);
      oprot.writeFieldEnd();
    }
    if (this.isSetOpenDate()) {
      oprot.writeFieldBegin(OPEN_DATE_FIELD_DESC);
      oprot.writeI64(this.openDate);
      oprot.writeFieldEnd();
    }
    if (this.isSetCloseDate()) {
      oprot.writeFieldBegin(CLOSE_DATE_FIELD_DESC);
      oprot.writeI64(this.closeDate);
      oprot.writeFieldEnd();
    }
    if (this.isSetStatus()) {
      oprot.writeFieldBegin(STATUS_FIELD_DESC);
      oprot.writeI32(this.status.getValue());
      oprot.writeFieldEnd();
    }
    if (this.isSetCreated()) {
      oprot.writeFieldBegin(CREATED_FIELD_DESC);
      oprot.writeI64(this.created);
      oprot.writeFieldEnd();
    }
    if (this.isSetUpdated()) {
      oprot.writeFieldBegin(UPDATED_FIELD_DESC);
      oprot.writeI64(this.updated);
      oprot.writeFieldEnd();
    }
    if (this.isSetUserId()) {
      oprot.writeFieldBegin(USER_ID_FIELD_DESC);
      oprot.writeI32(this.userId);
      oprot.writeFieldEnd();
    }
    // The stop marker is what ends the field loop in read; without it a reader would try to parse
    // the next bytes as another field header.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // The instanceof test also returns false for null before any field is touched.
    if (!(that instanceof Survey)) return false;
    if (this == that) return true;
    Survey other = (Survey) that;

    boolean this_present_id_1 = this.isSetId();
    boolean that_present_id_1 = other.isSetId();
    // A field set on only one side makes the objects unequal; a field unset on both sides is
    // skipped, so stale values behind cleared flags never affect the result.
    if (this_present_id_1 || that_present_id_1) { if (!(this_present_id_1 && that_present_id_1)) return false;
      if (this.id != other.id) return false;
    }

    boolean this_present_entityType_2 = this.isSetEntityType();
    boolean that_present_entityType_2 = other.isSetEntityType();
    if (this_present_entityType_2 || that_present_entityType_2) { if (!(this_present_entityType_2 && that_present_entityType_2)) return false;
      // Dereferencing is reached only after both sides are confirmed non-null by the presence
      // checks.
      if (!this.entityType.equals(other.entityType)) return false;
    }

    boolean this_present_entityGuid_3 = this.isSetEntityGuid();
    boolean that_present_entityGuid_3 = other.isSetEntityGuid();
    if (this_present_entityGuid_3 || that_present_entityGuid_3) { if (!(this_present_entityGuid_3 && that_present_entityGuid_3)) return false;
      if (!this.entityGuid.equals(other.entityGuid)) return false;
    }

    boolean this_present_name_4 = this.isSetName();
    boolean that_present_name_4 = other.isSetName();
    if (this_present_name_4 || that_present_name_4) { if (!(this_present_name_4 && that_present_name_4)) return false;
      if (!this.name.equals(other.name)) return false;
    }

    boolean this_present_descriptionNoteGuid_5 = this.isSetDescriptionNoteGuid();
    boolean that_present_descriptionNoteGuid_5 = other.isSetDescriptionNoteGuid();
    if (this_present_descriptionNoteGuid_5 || that_present_descriptionNoteGuid_5) { if (!(this_present_descriptionNoteGuid_5 && that_present_descriptionNoteGuid_5)) return false;
      if (!this.descriptionNoteGuid.equals(other.descriptionNoteGuid)) return false;
    }

    boolean this_present_isAnonymous_6 = this.isSetIsAnonymous();
    boolean that_present_isAnonymous_6 = other.isSetIsAnonymous();
    if (this_present_isAnonymous_6 || that_present_isAnonymous_6) { if (!(this_present_isAnonymous_6 && that_present_isAnonymous_6)) return false;
      if (this.isAnonymous != other.isAnonymous) return false;
    }

    boolean this_present_useNoteForDescription_7 = this.isSetUseNoteForDescription();
    boolean that_present_useNoteForDescription_7 = other.isSetUseNoteForDescription();
    if (this_present_useNoteForDescription_7 || that_present_useNoteForDescription_7) { if (!(this_present_useNoteForDescription_7 && that_present_useNoteForDescription_7)) return false;
      if (this.useNoteForDescription != other.useNoteForDescription) return false;
    }

    boolean this_present_openDate_8 = this.isSetOpenDate();
    boolean that_present_openDate_8 = other.isSetOpenDate();
    if (this_present_openDate_8 || that_present_openDate_8) { if (!(this_present_openDate_8 && that_present_openDate_8)) return false;
      if (this.openDate != other.openDate) return false;
    }

    boolean this_present_closeDate_9 = this.isSetCloseDate();
    boolean that_present_closeDate_9 = other.isSetCloseDate();
    if (this_present_closeDate_9 || that_present_closeDate_9) { if (!(this_present_closeDate_9 && that_present_closeDate_9)) return false;
      if (this.closeDate != other.closeDate) return false;
    }

    boolean this_present_status_10 = this.isSetStatus();
    boolean that_present_status_10 = other.isSetStatus();
    if (this_present_status_10 || that_present_status_10) { if (!(this_present_status_10 && that_present_status_10)) return false;
      if (!this.status.equals(other.status)) return false;
    }

    boolean this_present_created_11 = this.isSetCreated();
    boolean that_present_created_11 = other.isSetCreated();
    if (this_present_created_11 || that_present_created_11) { if (!(this_present_created_11 && that_present_created_11)) return false;
      if (this.created != other.created) return false;
    }

    boolean this_present_updated_12 = this.isSetUpdated();
    boolean that_present_updated_12 = other.isSetUpdated();
    if (this_present_updated_12 || that_present_updated_12) { if (!(this_present_updated_12 && that_present_updated_12)) return false;
      if (this.updated != other.updated) return false;
    }

    boolean this_present_userId_13 = this.isSetUserId();
    boolean that_present_userId_13 = other.isSetUserId();
    if (this_present_userId_13 || that_present_userId_13) { if (!(this_present_userId_13 && that_present_userId_13)) return false;
      if (this.userId != other.userId) return false;
    }

    // Reached only when every field pair matched in presence and, where present, in value.
    return true;
  }

  @Override
  public int hashCode() {
    // Every instance returns the same hash, so objects that equals treats as equal always share a
    // hash code.
    return 0;
  }

}
