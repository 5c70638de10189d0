/*
 * Describes one contact as a Thrift struct of six optional fields: name, id, an enum type, a photo
 * URL, a 64-bit photo timestamp and a binary messaging permit. Object fields count as present when
 * non-null, and the one primitive, photoLastUpdated, has its own flag in __isset_vector. read
 * decodes fields by id. write emits only present fields, in id order, and ends with a STOP marker.
 * equals requires the same presence pattern and equal values field by field. Identity embeds this
 * struct and relies on these methods for its contact's read, write, copy and equals.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * A way to reach a person: an account id, an email address, a phone number and so on.
 */
public class Contact implements TBase<Contact> {
  public static final TStruct STRUCT_DESC = new TStruct("Contact");

  /**
   * The ids 1 to 6 and the wire types here must match the case labels and type checks in read;
   * messagingPermit uses STRING because Thrift sends binary data under that type.
   */
  public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 1);
  public static final TField ID_FIELD_DESC = new TField("id", TType.STRING, (short) 2);
  public static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short) 3);
  public static final TField PHOTO_URL_FIELD_DESC = new TField("photoUrl", TType.STRING, (short) 4);
  public static final TField PHOTO_LAST_UPDATED_FIELD_DESC = new TField("photoLastUpdated", TType.I64, (short) 5);
  public static final TField MESSAGING_PERMIT_FIELD_DESC = new TField("messagingPermit", TType.STRING, (short) 6);

  private String name;
  private String id;
  private ContactType type;
  private String photoUrl;
  private long photoLastUpdated;
  private byte[] messagingPermit;

  // isset id assignments
  private static final int __PHOTOLASTUPDATED_ISSET_ID = 0;
  /**
   * Only photoLastUpdated needs a slot, at index __PHOTOLASTUPDATED_ISSET_ID, because every other
   * field can show absence as null.
   */
  private boolean[] __isset_vector = new boolean[1];

  public Contact() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Contact(Contact other) {
    // Strings and the enum are immutable and shared; only messagingPermit is cloned, so changing
    // the bytes of one object's permit does not affect the other.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.isSetName()) {
      this.name = other.name;
    }
    if (other.isSetId()) {
      this.id = other.id;
    }
    if (other.isSetType()) {
      this.type = other.type;
    }
    if (other.isSetPhotoUrl()) {
      this.photoUrl = other.photoUrl;
    }
    // Copied even when unset, because the flag copied above decides whether the value counts.
    this.photoLastUpdated = other.photoLastUpdated;
    if (other.isSetMessagingPermit()) {
      this.messagingPermit = other.messagingPermit.clone();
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

  /**
   * Only false has an effect, clearing the name; true leaves a null name unset. The same holds for
   * the setters of the other object fields.
   */
  public void setNameIsSet(boolean value) {
    if (!value) {
      this.name = null;
    }
  }

  public String getId() {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /** Returns true if field id is set (has been assigned a value) and false otherwise */
  public boolean isSetId() {
    return this.id != null;
  }

  public void setIdIsSet(boolean value) {
    if (!value) {
      this.id = null;
    }
  }

  public ContactType getType() {
    return this.type;
  }

  public void setType(ContactType type) {
    this.type = type;
  }

  /** Returns true if field type is set (has been assigned a value) and false otherwise */
  public boolean isSetType() {
    return this.type != null;
  }

  public void setTypeIsSet(boolean value) {
    if (!value) {
      this.type = null;
    }
  }

  public String getPhotoUrl() {
    return this.photoUrl;
  }

  public void setPhotoUrl(String photoUrl) {
    this.photoUrl = photoUrl;
  }

  /** Returns true if field photoUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetPhotoUrl() {
    return this.photoUrl != null;
  }

  public void setPhotoUrlIsSet(boolean value) {
    if (!value) {
      this.photoUrl = null;
    }
  }

  public long getPhotoLastUpdated() {
    return this.photoLastUpdated;
  }

  /**
   * Setting the value also sets its flag. A later setPhotoLastUpdatedIsSet(false) keeps the number
   * but hides it from equals and write.
   */
  public void setPhotoLastUpdated(long photoLastUpdated) {
    this.photoLastUpdated = photoLastUpdated;
    setPhotoLastUpdatedIsSet(true);
  }

  /** Returns true if field photoLastUpdated is set (has been assigned a value) and false otherwise */
  public boolean isSetPhotoLastUpdated() {
    return __isset_vector[__PHOTOLASTUPDATED_ISSET_ID];
  }

  public void setPhotoLastUpdatedIsSet(boolean value) {
    __isset_vector[__PHOTOLASTUPDATED_ISSET_ID] = value;
  }

  public byte[] getMessagingPermit() {
    return this.messagingPermit;
  }

  /**
   * Keeps the caller's array itself, so later changes to it show in this object and in what write
   * sends.
   */
  public void setMessagingPermit(byte[] messagingPermit) {
    this.messagingPermit = messagingPermit;
  }

  /** Returns true if field messagingPermit is set (has been assigned a value) and false otherwise */
  public boolean isSetMessagingPermit() {
    return this.messagingPermit != null;
  }

  public void setMessagingPermitIsSet(boolean value) {
    if (!value) {
      this.messagingPermit = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Contact)
      return this.equals((Contact) that);
    return false;
  }

  public boolean equals(Contact that) {
    if (that == null)
      return false;

    boolean this_present_name = this.isSetName();
    boolean that_present_name = that.isSetName();
    // The same pattern repeats for each field: present on one side only returns false at once, and
    // absent on both moves on to the next field. Example: two contacts with only name "A" set
    // compare equal even if one holds a stored but unset photoLastUpdated.
    if (this_present_name || that_present_name) {
      if (!(this_present_name && that_present_name))
        return false;
      if (!this.name.equals(that.name))
        return false;
    }

    boolean this_present_id = this.isSetId();
    boolean that_present_id = that.isSetId();
    if (this_present_id || that_present_id) {
      if (!(this_present_id && that_present_id))
        return false;
      if (!this.id.equals(that.id))
        return false;
    }

    boolean this_present_type = this.isSetType();
    boolean that_present_type = that.isSetType();
    if (this_present_type || that_present_type) {
      if (!(this_present_type && that_present_type))
        return false;
      if (!this.type.equals(that.type))
        return false;
    }

    boolean this_present_photoUrl = this.isSetPhotoUrl();
    boolean that_present_photoUrl = that.isSetPhotoUrl();
    if (this_present_photoUrl || that_present_photoUrl) {
      if (!(this_present_photoUrl && that_present_photoUrl))
        return false;
      if (!this.photoUrl.equals(that.photoUrl))
        return false;
    }

    boolean this_present_photoLastUpdated = this.isSetPhotoLastUpdated();
    boolean that_present_photoLastUpdated = that.isSetPhotoLastUpdated();
    if (this_present_photoLastUpdated || that_present_photoLastUpdated) {
      if (!(this_present_photoLastUpdated && that_present_photoLastUpdated))
        return false;
      if (this.photoLastUpdated != that.photoLastUpdated)
        return false;
    }

    boolean this_present_messagingPermit = this.isSetMessagingPermit();
    boolean that_present_messagingPermit = that.isSetMessagingPermit();
    if (this_present_messagingPermit || that_present_messagingPermit) {
      if (!(this_present_messagingPermit && that_present_messagingPermit))
        return false;
      // The permit is compared by content through TBaseHelper.compareTo, not by array reference,
      // and any nonzero result counts as a mismatch.
      if (TBaseHelper.compareTo(this.messagingPermit, that.messagingPermit) != 0)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returns the same constant for every instance, so contacts that equals treats as equal always
    // share a hash code.
    return 0;
  }

  /**
   * Reads field headers until STOP. Fields absent from the stream keep whatever this object held
   * before, so reusing an instance merges old and new values.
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
        case 1: // NAME
          if (field.type == TType.STRING) {
            this.name = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // ID
          if (field.type == TType.STRING) {
            this.id = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // TYPE
          if (field.type == TType.I32) {
            // An integer ContactType does not know becomes null, so type ends up unset and
            // replaces any earlier value; with 7 on the wire, isSetType then returns false.
            this.type = ContactType.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // PHOTO_URL
          if (field.type == TType.STRING) {
            this.photoUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // PHOTO_LAST_UPDATED
          // Only an I64 header is accepted. A timestamp sent under another type is skipped, and
          // the flag stays as it was.
          if (field.type == TType.I64) {
            this.photoLastUpdated = iprot.readI64();
            setPhotoLastUpdatedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // MESSAGING_PERMIT
          if (field.type == TType.STRING) {
            this.messagingPermit = iprot.readBytes();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are skipped whole, nested data included, so a sender with extra fields can
          // still be read.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetName()) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetId()) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeString(this.id);
      oprot.writeFieldEnd();
    }
    if (isSetType()) {
      oprot.writeFieldBegin(TYPE_FIELD_DESC);
      // Sends the enum's integer; the isSetType guard keeps getValue from being called on a null
      // type.
      oprot.writeI32(this.type.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetPhotoUrl()) {
      oprot.writeFieldBegin(PHOTO_URL_FIELD_DESC);
      oprot.writeString(this.photoUrl);
      oprot.writeFieldEnd();
    }
    if (isSetPhotoLastUpdated()) {
      oprot.writeFieldBegin(PHOTO_LAST_UPDATED_FIELD_DESC);
      oprot.writeI64(this.photoLastUpdated);
      oprot.writeFieldEnd();
    }
    if (isSetMessagingPermit()) {
      oprot.writeFieldBegin(MESSAGING_PERMIT_FIELD_DESC);
      oprot.writeBinary(this.messagingPermit);
      oprot.writeFieldEnd();
    }
    // The STOP marker ends the field list; read on the other side relies on it to leave its loop.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
