/*
 * Represents one recorded change to a message thread, with its own id, changeType,
 * messageThreadId, changedByUserId, changedAt, eventId and a string or identity payload, and moves
 * it to and from a Thrift protocol. Five primitive fields keep presence flags in __isset_vector,
 * while changeType, stringValue and identityValue count as present when non-null. read decodes
 * fields by id, building a new Identity for the nested struct and mapping the i32 type through
 * MessageThreadChangeType.findByValue; write emits present fields in id order, converting the type
 * back with getValue.
 */
package com.evernote.edam.messagestore;

import com.evernote.edam.type.Identity;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * One change of a message thread: a rename (stringValue) or a participant change (identityValue).
 */
public class MessageThreadChange implements TBase<MessageThreadChange> {
  public static final TStruct STRUCT_DESC = new TStruct("MessageThreadChange");
  public static final TField ID_FIELD_DESC = new TField("id", TType.I64, (short)1);
  /**
   * changeType travels as an i32 and changedByUserId is an i32 too, while the other ids and
   * changedAt are i64; read skips a field whose wire type differs from these.
   */
  public static final TField CHANGE_TYPE_FIELD_DESC = new TField("changeType", TType.I32, (short)2);
  public static final TField MESSAGE_THREAD_ID_FIELD_DESC = new TField("messageThreadId", TType.I64, (short)3);
  public static final TField CHANGED_BY_USER_ID_FIELD_DESC = new TField("changedByUserId", TType.I32, (short)4);
  public static final TField CHANGED_AT_FIELD_DESC = new TField("changedAt", TType.I64, (short)5);
  public static final TField EVENT_ID_FIELD_DESC = new TField("eventId", TType.I64, (short)6);
  public static final TField STRING_VALUE_FIELD_DESC = new TField("stringValue", TType.STRING, (short)7);
  /**
   * identityValue is a nested struct, so it is written and read through Identity's own write and
   * read.
   */
  public static final TField IDENTITY_VALUE_FIELD_DESC = new TField("identityValue", TType.STRUCT, (short)8);

  private long id;
  /**
   * Held as the enum rather than the raw integer, so it is either one of the constants or null,
   * meaning absent.
   */
  private MessageThreadChangeType changeType;
  private long messageThreadId;
  private int changedByUserId;
  private long changedAt;
  private long eventId;
  private String stringValue;
  private Identity identityValue;

  /**
   * Indices into __isset_vector for the five primitive fields; the array length of 5 must exceed
   * the highest index, 4.
   */
  public static final int __ID_ISSET_ID = 0;
  public static final int __MESSAGETHREADID_ISSET_ID = 1;
  public static final int __CHANGEDBYUSERID_ISSET_ID = 2;
  public static final int __CHANGEDAT_ISSET_ID = 3;
  public static final int __EVENTID_ISSET_ID = 4;
  private boolean[] __isset_vector = new boolean[5];

  public MessageThreadChange() {
  }

  public long getId() {
    return this.id;
  }

  public void setId(long id) {
    this.id = id;
    // Any value, including 0, marks id present; isSetId, not the value, decides whether it is
    // written.
    setIdIsSet(true);
  }

  /** Returns true if field id is set (has been assigned a value) and false otherwise */
  public boolean isSetId() {
    return __isset_vector[__ID_ISSET_ID];
  }

  public void setIdIsSet(boolean value) {
    __isset_vector[__ID_ISSET_ID] = value;
  }

  /**
   * 
   * @see MessageThreadChangeType
   */
  public MessageThreadChangeType getChangeType() {
    return this.changeType;
  }

  public void setChangeType(MessageThreadChangeType changeType) {
    // Unlike the primitive setters, this one sets no flag: passing null is how the field becomes
    // absent.
    this.changeType = changeType;
  }

  /** Returns true if field changeType is set (has been assigned a value) and false otherwise */
  public boolean isSetChangeType() {
    return this.changeType != null;
  }

  public void setChangeTypeIsSet(boolean value) {
    // Only false has an effect; true cannot make a null changeType present.
    if (!value) {
      this.changeType = null;
    }
  }

  public long getMessageThreadId() {
    return this.messageThreadId;
  }

  public void setMessageThreadId(long messageThreadId) {
    this.messageThreadId = messageThreadId;
    setMessageThreadIdIsSet(true);
  }

  /** Returns true if field messageThreadId is set (has been assigned a value) and false otherwise */
  public boolean isSetMessageThreadId() {
    return __isset_vector[__MESSAGETHREADID_ISSET_ID];
  }

  public void setMessageThreadIdIsSet(boolean value) {
    __isset_vector[__MESSAGETHREADID_ISSET_ID] = value;
  }

  public int getChangedByUserId() {
    return this.changedByUserId;
  }

  public void setChangedByUserId(int changedByUserId) {
    this.changedByUserId = changedByUserId;
    // changedByUserId is an int, unlike the long ids in this struct; its flag is set even for 0.
    setChangedByUserIdIsSet(true);
  }

  /** Returns true if field changedByUserId is set (has been assigned a value) and false otherwise */
  public boolean isSetChangedByUserId() {
    return __isset_vector[__CHANGEDBYUSERID_ISSET_ID];
  }

  public void setChangedByUserIdIsSet(boolean value) {
    __isset_vector[__CHANGEDBYUSERID_ISSET_ID] = value;
  }

  public long getChangedAt() {
    return this.changedAt;
  }

  public void setChangedAt(long changedAt) {
    this.changedAt = changedAt;
    setChangedAtIsSet(true);
  }

  /** Returns true if field changedAt is set (has been assigned a value) and false otherwise */
  public boolean isSetChangedAt() {
    return __isset_vector[__CHANGEDAT_ISSET_ID];
  }

  public void setChangedAtIsSet(boolean value) {
    __isset_vector[__CHANGEDAT_ISSET_ID] = value;
  }

  public long getEventId() {
    return this.eventId;
  }

  public void setEventId(long eventId) {
    this.eventId = eventId;
    setEventIdIsSet(true);
  }

  /** Returns true if field eventId is set (has been assigned a value) and false otherwise */
  public boolean isSetEventId() {
    return __isset_vector[__EVENTID_ISSET_ID];
  }

  public void setEventIdIsSet(boolean value) {
    __isset_vector[__EVENTID_ISSET_ID] = value;
  }

  public String getStringValue() {
    return this.stringValue;
  }

  public void setStringValue(String stringValue) {
    // Stores the string as given; null makes stringValue absent so write omits it.
    this.stringValue = stringValue;
  }

  /** Returns true if field stringValue is set (has been assigned a value) and false otherwise */
  public boolean isSetStringValue() {
    return this.stringValue != null;
  }

  public void setStringValueIsSet(boolean value) {
    if (!value) {
      this.stringValue = null;
    }
  }

  public Identity getIdentityValue() {
    return this.identityValue;
  }

  public void setIdentityValue(Identity identityValue) {
    // Keeps a reference to the caller's Identity, so later changes to that object show in this
    // change and in what write sends.
    this.identityValue = identityValue;
  }

  /** Returns true if field identityValue is set (has been assigned a value) and false otherwise */
  public boolean isSetIdentityValue() {
    return this.identityValue != null;
  }

  public void setIdentityValueIsSet(boolean value) {
    if (!value) {
      this.identityValue = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof MessageThreadChange)
      return this.equals((MessageThreadChange)that);
    return false;
  }

  public boolean equals(MessageThreadChange that) {
    if (that == null)
      return false;

    // Presence is compared before value for each field: absent on both sides matches, present on
    // one side only fails. For example, setChangedByUserId(0) on one object and nothing on the
    // other gives false.
    boolean this_present_id = true && this.isSetId();
    boolean that_present_id = true && that.isSetId();
    if (this_present_id || that_present_id) {
      if (!(this_present_id && that_present_id))
        return false;
      if (this.id != that.id)
        return false;
    }

    boolean this_present_changeType = true && this.isSetChangeType();
    boolean that_present_changeType = true && that.isSetChangeType();
    if (this_present_changeType || that_present_changeType) {
      if (!(this_present_changeType && that_present_changeType))
        return false;
      // Enum constants are singletons, so equals here amounts to the same constant on both sides.
      if (!this.changeType.equals(that.changeType))
        return false;
    }

    boolean this_present_messageThreadId = true && this.isSetMessageThreadId();
    boolean that_present_messageThreadId = true && that.isSetMessageThreadId();
    if (this_present_messageThreadId || that_present_messageThreadId) {
      if (!(this_present_messageThreadId && that_present_messageThreadId))
        return false;
      if (this.messageThreadId != that.messageThreadId)
        return false;
    }

    boolean this_present_changedByUserId = true && this.isSetChangedByUserId();
    boolean that_present_changedByUserId = true && that.isSetChangedByUserId();
    if (this_present_changedByUserId || that_present_changedByUserId) {
      if (!(this_present_changedByUserId && that_present_changedByUserId))
        return false;
      if (this.changedByUserId != that.changedByUserId)
        return false;
    }

    boolean this_present_changedAt = true && this.isSetChangedAt();
    boolean that_present_changedAt = true && that.isSetChangedAt();
    if (this_present_changedAt || that_present_changedAt) {
      if (!(this_present_changedAt && that_present_changedAt))
        return false;
      if (this.changedAt != that.changedAt)
        return false;
    }

    boolean this_present_eventId = true && this.isSetEventId();
    boolean that_present_eventId = true && that.isSetEventId();
    if (this_present_eventId || that_present_eventId) {
      if (!(this_present_eventId && that_present_eventId))
        return false;
      if (this.eventId != that.eventId)
        return false;
    }

    boolean this_present_stringValue = true && this.isSetStringValue();
    boolean that_present_stringValue = true && that.isSetStringValue();
    if (this_present_stringValue || that_present_stringValue) {
      if (!(this_present_stringValue && that_present_stringValue))
        return false;
      if (!this.stringValue.equals(that.stringValue))
        return false;
    }

    boolean this_present_identityValue = true && this.isSetIdentityValue();
    boolean that_present_identityValue = true && that.isSetIdentityValue();
    if (this_present_identityValue || that_present_identityValue) {
      if (!(this_present_identityValue && that_present_identityValue))
        return false;
      // Delegates to Identity.equals, so nested identities must be equal by that type's own rules.
      if (!this.identityValue.equals(that.identityValue))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash is consistent with equals, since equal objects always share it.
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    // Fields not present in the stream keep their prior values and flags, because read neither
    // clears nor resets the object.
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // ID
          // A field whose id matches but whose wire type does not is skipped, not converted,
          // leaving the field untouched.
          if (field.type == TType.I64) {
            this.id = iprot.readI64();
            setIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // CHANGE_TYPE
          if (field.type == TType.I32) {
            // No flag is set here; if findByValue yields null, changeType stays absent and write
            // will omit it.
            this.changeType = MessageThreadChangeType.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // MESSAGE_THREAD_ID
          if (field.type == TType.I64) {
            this.messageThreadId = iprot.readI64();
            setMessageThreadIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // CHANGED_BY_USER_ID
          if (field.type == TType.I32) {
            this.changedByUserId = iprot.readI32();
            setChangedByUserIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // CHANGED_AT
          if (field.type == TType.I64) {
            this.changedAt = iprot.readI64();
            setChangedAtIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // EVENT_ID
          if (field.type == TType.I64) {
            this.eventId = iprot.readI64();
            setEventIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // STRING_VALUE
          if (field.type == TType.STRING) {
            // A string field becomes present by assignment alone; there is no flag to set.
            this.stringValue = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // IDENTITY_VALUE
          if (field.type == TType.STRUCT) {
            // A fresh Identity replaces any earlier one before its read consumes the nested
            // struct, so no state carries over from a previous value.
            this.identityValue = new Identity();
            this.identityValue.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Ids outside 1 to 8 are skipped by type, so unknown fields from the sender do not break
          // reading.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    // validate runs once all fields and the struct end are consumed; with no checks, any subset of
    // fields is accepted.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // validate is called before anything is written, so if it throws, nothing of this struct has
    // reached the protocol.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetId()) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeI64(this.id);
      oprot.writeFieldEnd();
    }
    if (isSetChangeType()) {
      oprot.writeFieldBegin(CHANGE_TYPE_FIELD_DESC);
      // changeType goes out as its getValue integer, the counterpart of findByValue in read.
      oprot.writeI32(this.changeType.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetMessageThreadId()) {
      oprot.writeFieldBegin(MESSAGE_THREAD_ID_FIELD_DESC);
      oprot.writeI64(this.messageThreadId);
      oprot.writeFieldEnd();
    }
    if (isSetChangedByUserId()) {
      oprot.writeFieldBegin(CHANGED_BY_USER_ID_FIELD_DESC);
      // Written with writeI32 to match the i32 type declared in CHANGED_BY_USER_ID_FIELD_DESC.
      oprot.writeI32(this.changedByUserId);
      oprot.writeFieldEnd();
    }
    if (isSetChangedAt()) {
      oprot.writeFieldBegin(CHANGED_AT_FIELD_DESC);
      oprot.writeI64(this.changedAt);
      oprot.writeFieldEnd();
    }
    if (isSetEventId()) {
      oprot.writeFieldBegin(EVENT_ID_FIELD_DESC);
      oprot.writeI64(this.eventId);
      oprot.writeFieldEnd();
    }
    if (isSetStringValue()) {
      oprot.writeFieldBegin(STRING_VALUE_FIELD_DESC);
      oprot.writeString(this.stringValue);
      oprot.writeFieldEnd();
    }
    if (isSetIdentityValue()) {
      oprot.writeFieldBegin(IDENTITY_VALUE_FIELD_DESC);
      // Identity's write emits the nested struct between this field's begin and end markers.
      this.identityValue.write(oprot);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the field list; read's loop stops when it sees it.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
