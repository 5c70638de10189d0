/*
 * Models a messaging participant as a Thrift struct of seven optional fields: a 64-bit id, a
 * nested Contact, a user id, three booleans and an event id. The six primitive fields keep their
 * presence in __isset_vector, one slot each, while contact counts as present when non-null. read
 * decodes each field by id and passes the nested struct to Contact.read, and write mirrors this
 * through Contact.write. equals and the copy constructor likewise delegate to Contact. Each setter
 * marks its field present, and only present fields are compared or written.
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
 * A participant as the messaging service knows it.
 */
public class Identity implements TBase<Identity> {
  public static final TStruct STRUCT_DESC = new TStruct("Identity");

  public static final TField ID_FIELD_DESC = new TField("id", TType.I64, (short) 1);
  /**
   * The STRUCT type tells read to parse a nested Contact for id 2; the other ids must agree with
   * the case labels in read.
   */
  public static final TField CONTACT_FIELD_DESC = new TField("contact", TType.STRUCT, (short) 2);
  public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short) 3);
  public static final TField DEACTIVATED_FIELD_DESC = new TField("deactivated", TType.BOOL, (short) 4);
  public static final TField SAME_BUSINESS_FIELD_DESC = new TField("sameBusiness", TType.BOOL, (short) 5);
  public static final TField BLOCKED_FIELD_DESC = new TField("blocked", TType.BOOL, (short) 6);
  public static final TField EVENT_ID_FIELD_DESC = new TField("eventId", TType.I64, (short) 7);

  private long id;
  private Contact contact;
  private int userId;
  private boolean deactivated;
  private boolean sameBusiness;
  private boolean blocked;
  private long eventId;

  // isset id assignments
  private static final int __ID_ISSET_ID = 0;
  /**
   * Indices 0 to 5 must stay distinct and below 6, the length of __isset_vector; a new primitive
   * field needs a new index and a larger array.
   */
  private static final int __USERID_ISSET_ID = 1;
  private static final int __DEACTIVATED_ISSET_ID = 2;
  private static final int __SAMEBUSINESS_ISSET_ID = 3;
  private static final int __BLOCKED_ISSET_ID = 4;
  private static final int __EVENTID_ISSET_ID = 5;
  private boolean[] __isset_vector = new boolean[6];

  public Identity() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Identity(Identity other) {
    // Flags are copied first. Primitives are copied even when unset, because the flags alone
    // decide presence.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.id = other.id;
    if (other.isSetContact()) {
      // Contact's copy constructor builds a separate contact with its own permit bytes, so changes
      // to the copy's contact do not reach the source.
      this.contact = new Contact(other.contact);
    }
    this.userId = other.userId;
    this.deactivated = other.deactivated;
    this.sameBusiness = other.sameBusiness;
    this.blocked = other.blocked;
    this.eventId = other.eventId;
  }

  public long getId() {
    return this.id;
  }

  public void setId(long id) {
    this.id = id;
    setIdIsSet(true);
  }

  /** Returns true if field id is set (has been assigned a value) and false otherwise */
  public boolean isSetId() {
    return __isset_vector[__ID_ISSET_ID];
  }

  public void setIdIsSet(boolean value) {
    __isset_vector[__ID_ISSET_ID] = value;
  }

  public Contact getContact() {
    return this.contact;
  }

  /**
   * Stores the given Contact itself, so later changes to it show in this identity.
   */
  public void setContact(Contact contact) {
    this.contact = contact;
  }

  /** Returns true if field contact is set (has been assigned a value) and false otherwise */
  public boolean isSetContact() {
    return this.contact != null;
  }

  public void setContactIsSet(boolean value) {
    if (!value) {
      this.contact = null;
    }
  }

  public int getUserId() {
    return this.userId;
  }

  public void setUserId(int userId) {
    this.userId = userId;
    setUserIdIsSet(true);
  }

  /** Returns true if field userId is set (has been assigned a value) and false otherwise */
  public boolean isSetUserId() {
    return __isset_vector[__USERID_ISSET_ID];
  }

  public void setUserIdIsSet(boolean value) {
    __isset_vector[__USERID_ISSET_ID] = value;
  }

  /**
   * Returns false both when the field is unset and when it is set to false; isSetDeactivated tells
   * the two apart.
   */
  public boolean isDeactivated() {
    return this.deactivated;
  }

  public void setDeactivated(boolean deactivated) {
    this.deactivated = deactivated;
    setDeactivatedIsSet(true);
  }

  /** Returns true if field deactivated is set (has been assigned a value) and false otherwise */
  public boolean isSetDeactivated() {
    return __isset_vector[__DEACTIVATED_ISSET_ID];
  }

  /**
   * Clearing the flag keeps the boolean but makes equals and write ignore it; the same holds for
   * the other primitive flags.
   */
  public void setDeactivatedIsSet(boolean value) {
    __isset_vector[__DEACTIVATED_ISSET_ID] = value;
  }

  public boolean isSameBusiness() {
    return this.sameBusiness;
  }

  public void setSameBusiness(boolean sameBusiness) {
    this.sameBusiness = sameBusiness;
    setSameBusinessIsSet(true);
  }

  /** Returns true if field sameBusiness is set (has been assigned a value) and false otherwise */
  public boolean isSetSameBusiness() {
    return __isset_vector[__SAMEBUSINESS_ISSET_ID];
  }

  public void setSameBusinessIsSet(boolean value) {
    __isset_vector[__SAMEBUSINESS_ISSET_ID] = value;
  }

  public boolean isBlocked() {
    return this.blocked;
  }

  public void setBlocked(boolean blocked) {
    this.blocked = blocked;
    setBlockedIsSet(true);
  }

  /** Returns true if field blocked is set (has been assigned a value) and false otherwise */
  public boolean isSetBlocked() {
    return __isset_vector[__BLOCKED_ISSET_ID];
  }

  public void setBlockedIsSet(boolean value) {
    __isset_vector[__BLOCKED_ISSET_ID] = value;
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

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Identity)
      return this.equals((Identity) that);
    return false;
  }

  public boolean equals(Identity that) {
    if (that == null)
      return false;

    boolean this_present_id = this.isSetId();
    boolean that_present_id = that.isSetId();
    // Each field follows the same rule: present on one side only means unequal, and absent on both
    // is skipped. Example: two identities with id 3 set on both but blocked set on only one return
    // false at the blocked check.
    if (this_present_id || that_present_id) {
      if (!(this_present_id && that_present_id))
        return false;
      if (this.id != that.id)
        return false;
    }

    boolean this_present_contact = this.isSetContact();
    boolean that_present_contact = that.isSetContact();
    if (this_present_contact || that_present_contact) {
      if (!(this_present_contact && that_present_contact))
        return false;
      // Delegates to Contact.equals, which compares the six contact fields under the same presence
      // rule.
      if (!this.contact.equals(that.contact))
        return false;
    }

    boolean this_present_userId = this.isSetUserId();
    boolean that_present_userId = that.isSetUserId();
    if (this_present_userId || that_present_userId) {
      if (!(this_present_userId && that_present_userId))
        return false;
      if (this.userId != that.userId)
        return false;
    }

    boolean this_present_deactivated = this.isSetDeactivated();
    boolean that_present_deactivated = that.isSetDeactivated();
    if (this_present_deactivated || that_present_deactivated) {
      if (!(this_present_deactivated && that_present_deactivated))
        return false;
      if (this.deactivated != that.deactivated)
        return false;
    }

    boolean this_present_sameBusiness = this.isSetSameBusiness();
    boolean that_present_sameBusiness = that.isSetSameBusiness();
    if (this_present_sameBusiness || that_present_sameBusiness) {
      if (!(this_present_sameBusiness && that_present_sameBusiness))
        return false;
      if (this.sameBusiness != that.sameBusiness)
        return false;
    }

    boolean this_present_blocked = this.isSetBlocked();
    boolean that_present_blocked = that.isSetBlocked();
    if (this_present_blocked || that_present_blocked) {
      if (!(this_present_blocked && that_present_blocked))
        return false;
      if (this.blocked != that.blocked)
        return false;
    }

    boolean this_present_eventId = this.isSetEventId();
    boolean that_present_eventId = that.isSetEventId();
    if (this_present_eventId || that_present_eventId) {
      if (!(this_present_eventId && that_present_eventId))
        return false;
      if (this.eventId != that.eventId)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returns the same constant for every instance, so identities that equals treats as equal
    // always share a hash code.
    return 0;
  }

  /**
   * Loops until STOP. A field absent from the stream keeps any previous value and flag, so reading
   * into a reused identity merges old and new data.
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
      switch (field.id) {
        case 1: // ID
          if (field.type == TType.I64) {
            this.id = iprot.readI64();
            setIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // CONTACT
          if (field.type == TType.STRUCT) {
            // A new Contact is built and filled before it is assigned, so a second contact field
            // replaces the first instead of merging into it, and if Contact.read throws, the old
            // contact stays in place.
            Contact _s26 = new Contact();
            _s26.read(iprot);
            this.contact = _s26;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // USER_ID
          if (field.type == TType.I32) {
            this.userId = iprot.readI32();
            setUserIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // DEACTIVATED
          // The booleans need the BOOL wire type; a value sent under another type is skipped and
          // the flag stays as it was.
          if (field.type == TType.BOOL) {
            this.deactivated = iprot.readBool();
            setDeactivatedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // SAME_BUSINESS
          if (field.type == TType.BOOL) {
            this.sameBusiness = iprot.readBool();
            setSameBusinessIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // BLOCKED
          if (field.type == TType.BOOL) {
            this.blocked = iprot.readBool();
            setBlockedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // EVENT_ID
          if (field.type == TType.I64) {
            this.eventId = iprot.readI64();
            setEventIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are skipped whole, so a sender with extra fields can still be read.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetId()) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeI64(this.id);
      oprot.writeFieldEnd();
    }
    // The nested contact writes its own struct framing, fields and STOP marker inside this field.
    if (isSetContact()) {
      oprot.writeFieldBegin(CONTACT_FIELD_DESC);
      this.contact.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetUserId()) {
      oprot.writeFieldBegin(USER_ID_FIELD_DESC);
      oprot.writeI32(this.userId);
      oprot.writeFieldEnd();
    }
    if (isSetDeactivated()) {
      oprot.writeFieldBegin(DEACTIVATED_FIELD_DESC);
      oprot.writeBool(this.deactivated);
      oprot.writeFieldEnd();
    }
    if (isSetSameBusiness()) {
      oprot.writeFieldBegin(SAME_BUSINESS_FIELD_DESC);
      oprot.writeBool(this.sameBusiness);
      oprot.writeFieldEnd();
    }
    if (isSetBlocked()) {
      oprot.writeFieldBegin(BLOCKED_FIELD_DESC);
      oprot.writeBool(this.blocked);
      oprot.writeFieldEnd();
    }
    if (isSetEventId()) {
      oprot.writeFieldBegin(EVENT_ID_FIELD_DESC);
      oprot.writeI64(this.eventId);
      oprot.writeFieldEnd();
    }
    // The STOP marker ends the field list; read on the other side relies on it to leave its loop.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
