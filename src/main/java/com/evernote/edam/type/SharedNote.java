/*
 * Holds one note share (sharer id, recipient identity, privilege) as a Thrift struct. read fills
 * the fields from a protocol stream and write emits them, each keyed by the numeric ids in the
 * field descriptors. Presence is tracked per field: null for the object fields, a flag slot for
 * the primitive int. equals, the copy constructor and write all go through that presence test, so
 * unset fields are skipped rather than compared or sent as defaults.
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
 * One share of a note with a recipient.
 */
public class SharedNote implements TBase<SharedNote> {
  public static final TStruct STRUCT_DESC = new TStruct("SharedNote");

  /**
   * The short ids 1 to 3 are what travel on the wire; read's switch must use the same numbers, or
   * fields land in the wrong slot or are skipped.
   */
  public static final TField SHARER_USER_ID_FIELD_DESC = new TField("sharerUserID", TType.I32, (short) 1);
  public static final TField RECIPIENT_IDENTITY_FIELD_DESC = new TField("recipientIdentity", TType.STRUCT, (short) 2);
  public static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short) 3);

  /**
   * A primitive cannot be null, so its presence lives in the isset vector below instead. An unset
   * value reads back as 0.
   */
  private int sharerUserID;
  private Identity recipientIdentity;
  private SharedNotePrivilegeLevel privilege;

  // isset id assignments
  private static final int __SHARERUSERID_ISSET_ID = 0;
  /**
   * Slot 0 belongs to sharerUserID; the array length must grow if another primitive field is
   * added.
   */
  private boolean[] __isset_vector = new boolean[1];

  public SharedNote() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public SharedNote(SharedNote other) {
    // Copying the flags first keeps sharerUserID's presence identical even though its raw int is
    // copied unconditionally on the next line.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.sharerUserID = other.sharerUserID;
    if (other.isSetRecipientIdentity()) {
      // Built through Identity's own copy constructor rather than sharing the reference; the enum
      // privilege is shared because constants are singletons.
      this.recipientIdentity = new Identity(other.recipientIdentity);
    }
    if (other.isSetPrivilege()) {
      this.privilege = other.privilege;
    }
  }

  public int getSharerUserID() {
    return this.sharerUserID;
  }

  /**
   * Assigning also marks the field present, so setSharerUserID(0) is distinguishable from never
   * setting it.
   */
  public void setSharerUserID(int sharerUserID) {
    this.sharerUserID = sharerUserID;
    setSharerUserIDIsSet(true);
  }

  /** Returns true if field sharerUserID is set (has been assigned a value) and false otherwise */
  public boolean isSetSharerUserID() {
    return __isset_vector[__SHARERUSERID_ISSET_ID];
  }

  /**
   * Clearing the flag leaves the old int in place; the getter still returns it, but equals and
   * write treat the field as absent.
   */
  public void setSharerUserIDIsSet(boolean value) {
    __isset_vector[__SHARERUSERID_ISSET_ID] = value;
  }

  public Identity getRecipientIdentity() {
    return this.recipientIdentity;
  }

  public void setRecipientIdentity(Identity recipientIdentity) {
    this.recipientIdentity = recipientIdentity;
  }

  /** Returns true if field recipientIdentity is set (has been assigned a value) and false otherwise */
  public boolean isSetRecipientIdentity() {
    return this.recipientIdentity != null;
  }

  /**
   * Only false has an effect: true cannot invent an object value, so presence for this field
   * follows the reference alone.
   */
  public void setRecipientIdentityIsSet(boolean value) {
    if (!value) {
      this.recipientIdentity = null;
    }
  }

  public SharedNotePrivilegeLevel getPrivilege() {
    return this.privilege;
  }

  public void setPrivilege(SharedNotePrivilegeLevel privilege) {
    this.privilege = privilege;
  }

  /** Returns true if field privilege is set (has been assigned a value) and false otherwise */
  public boolean isSetPrivilege() {
    return this.privilege != null;
  }

  public void setPrivilegeIsSet(boolean value) {
    if (!value) {
      this.privilege = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof SharedNote)
      return this.equals((SharedNote) that);
    return false;
  }

  /**
   * Fields are compared only when at least one side has them. Both absent counts as equal, while
   * one side absent fails. For example, sharerUserID set to 0 on one side and unset on the other
   * is unequal even though both getters return 0.
   */
  public boolean equals(SharedNote that) {
    if (that == null)
      return false;

    boolean this_present_sharerUserID = this.isSetSharerUserID();
    boolean that_present_sharerUserID = that.isSetSharerUserID();
    if (this_present_sharerUserID || that_present_sharerUserID) {
      if (!(this_present_sharerUserID && that_present_sharerUserID))
        return false;
      if (this.sharerUserID != that.sharerUserID)
        return false;
    }

    boolean this_present_recipientIdentity = this.isSetRecipientIdentity();
    boolean that_present_recipientIdentity = that.isSetRecipientIdentity();
    if (this_present_recipientIdentity || that_present_recipientIdentity) {
      if (!(this_present_recipientIdentity && that_present_recipientIdentity))
        return false;
      if (!this.recipientIdentity.equals(that.recipientIdentity))
        return false;
    }

    boolean this_present_privilege = this.isSetPrivilege();
    boolean that_present_privilege = that.isSetPrivilege();
    if (this_present_privilege || that_present_privilege) {
      if (!(this_present_privilege && that_present_privilege))
        return false;
      if (!this.privilege.equals(that.privilege))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0, which agrees with equals whatever fields are set.
    return 0;
  }

  /**
   * Fields already held are not cleared first, so reading into a used object keeps old values for
   * any field the stream omits. A field repeated in the stream keeps its last value.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      // The loop runs until the writer's STOP marker; write always ends with writeFieldStop for
      // this reason.
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      // Each id is accepted only with its expected type; a mismatched type is skipped so the
      // stream stays aligned for the next field.
      switch (field.id) {
        case 1: // SHARER_USER_ID
          if (field.type == TType.I32) {
            this.sharerUserID = iprot.readI32();
            setSharerUserIDIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // RECIPIENT_IDENTITY
          if (field.type == TType.STRUCT) {
            Identity _s27 = new Identity();
            _s27.read(iprot);
            this.recipientIdentity = _s27;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // PRIVILEGE
          if (field.type == TType.I32) {
            // An unknown code, say 9, gives null from findByValue, leaving privilege unset, so
            // write will later omit it.
            this.privilege = SharedNotePrivilegeLevel.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Ids this struct does not know are consumed and dropped rather than failing the whole
        // read.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Emits only the present fields, in id order, so a default instance writes just the struct
   * markers and the stop byte.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetSharerUserID()) {
      oprot.writeFieldBegin(SHARER_USER_ID_FIELD_DESC);
      oprot.writeI32(this.sharerUserID);
      oprot.writeFieldEnd();
    }
    if (isSetRecipientIdentity()) {
      oprot.writeFieldBegin(RECIPIENT_IDENTITY_FIELD_DESC);
      this.recipientIdentity.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetPrivilege()) {
      oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
      // The enum goes out as its integer code, the same value read maps back through findByValue.
      oprot.writeI32(this.privilege.getValue());
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
