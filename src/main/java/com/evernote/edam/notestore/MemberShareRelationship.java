/*
 * Models one member with an optional display name, an optional integer user id, an optional
 * privilege level and optional nested restrictions, mapped to Thrift fields 1 to 4. Object-typed
 * fields use null as unset, while the primitive user id keeps its set flag in a boolean vector,
 * since an int cannot be null. write sends only set fields, encoding the privilege as its integer
 * value, and read turns that integer back through findByValue and delegates the restrictions
 * struct to its own read. equals compares field by field with the rule that unset matches only
 * unset.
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
 * A member of a shared notebook.
 */
public class MemberShareRelationship implements TBase<MemberShareRelationship> {
  public static final TStruct STRUCT_DESC = new TStruct("MemberShareRelationship");
  public static final TField DISPLAY_NAME_FIELD_DESC = new TField("displayName", TType.STRING, (short)1);
  public static final TField RECIPIENT_USER_ID_FIELD_DESC = new TField("recipientUserId", TType.I32, (short)2);
  public static final TField BEST_PRIVILEGE_FIELD_DESC = new TField("bestPrivilege", TType.I32, (short)3);
  public static final TField RESTRICTIONS_FIELD_DESC = new TField("restrictions", TType.STRUCT, (short)4);

  private String displayName;
  /**
   * Defaults to 0; whether 0 is a real value or just unset is recorded separately in
   * __isset_vector.
   */
  private int recipientUserId;
  private ShareRelationshipPrivilegeLevel bestPrivilege;
  private ShareRelationshipRestrictions restrictions;

  /**
   * Index of the user id flag in __isset_vector, which has one slot because this is the only
   * primitive field.
   */
  public static final int __RECIPIENTUSERID_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  public MemberShareRelationship() {
  }

  public String getDisplayName() {
    return this.displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  /** Returns true if field displayName is set (has been assigned a value) and false otherwise */
  public boolean isSetDisplayName() {
    return this.displayName != null;
  }

  public void setDisplayNameIsSet(boolean value) {
    if (!value) {
      this.displayName = null;
    }
  }

  public int getRecipientUserId() {
    return this.recipientUserId;
  }

  /**
   * Setting any value, 0 included, also raises the flag, so a member with user id 0 is still
   * written.
   */
  public void setRecipientUserId(int recipientUserId) {
    this.recipientUserId = recipientUserId;
    setRecipientUserIdIsSet(true);
  }

  /** Returns true if field recipientUserId is set (has been assigned a value) and false otherwise */
  public boolean isSetRecipientUserId() {
    return __isset_vector[__RECIPIENTUSERID_ISSET_ID];
  }

  /**
   * Unlike the clear methods of object fields, false here leaves the stored int alone; write and
   * equals simply ignore it from then on. True marks whatever int is present as set, even the
   * default 0.
   */
  public void setRecipientUserIdIsSet(boolean value) {
    __isset_vector[__RECIPIENTUSERID_ISSET_ID] = value;
  }

  /**
   * 
   * @see ShareRelationshipPrivilegeLevel
   */
  public ShareRelationshipPrivilegeLevel getBestPrivilege() {
    return this.bestPrivilege;
  }

  /**
   * Passing null leaves the privilege unset.
   */
  public void setBestPrivilege(ShareRelationshipPrivilegeLevel bestPrivilege) {
    this.bestPrivilege = bestPrivilege;
  }

  /** Returns true if field bestPrivilege is set (has been assigned a value) and false otherwise */
  public boolean isSetBestPrivilege() {
    return this.bestPrivilege != null;
  }

  public void setBestPrivilegeIsSet(boolean value) {
    if (!value) {
      this.bestPrivilege = null;
    }
  }

  public ShareRelationshipRestrictions getRestrictions() {
    return this.restrictions;
  }

  public void setRestrictions(ShareRelationshipRestrictions restrictions) {
    this.restrictions = restrictions;
  }

  /** Returns true if field restrictions is set (has been assigned a value) and false otherwise */
  public boolean isSetRestrictions() {
    return this.restrictions != null;
  }

  public void setRestrictionsIsSet(boolean value) {
    if (!value) {
      this.restrictions = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof MemberShareRelationship)
      return this.equals((MemberShareRelationship)that);
    return false;
  }

  public boolean equals(MemberShareRelationship that) {
    if (that == null)
      return false;

    boolean this_present_displayName = true && this.isSetDisplayName();
    boolean that_present_displayName = true && that.isSetDisplayName();
    if (this_present_displayName || that_present_displayName) {
      if (!(this_present_displayName && that_present_displayName))
        return false;
      if (!this.displayName.equals(that.displayName))
        return false;
    }

    boolean this_present_recipientUserId = true && this.isSetRecipientUserId();
    boolean that_present_recipientUserId = true && that.isSetRecipientUserId();
    // Stored ints are compared only when both flags are set, so two members with different
    // leftover ids but both flags cleared are equal.
    if (this_present_recipientUserId || that_present_recipientUserId) {
      if (!(this_present_recipientUserId && that_present_recipientUserId))
        return false;
      if (this.recipientUserId != that.recipientUserId)
        return false;
    }

    boolean this_present_bestPrivilege = true && this.isSetBestPrivilege();
    boolean that_present_bestPrivilege = true && that.isSetBestPrivilege();
    if (this_present_bestPrivilege || that_present_bestPrivilege) {
      if (!(this_present_bestPrivilege && that_present_bestPrivilege))
        return false;
      if (!this.bestPrivilege.equals(that.bestPrivilege))
        return false;
    }

    boolean this_present_restrictions = true && this.isSetRestrictions();
    boolean that_present_restrictions = true && that.isSetRestrictions();
    if (this_present_restrictions || that_present_restrictions) {
      if (!(this_present_restrictions && that_present_restrictions))
        return false;
      if (!this.restrictions.equals(that.restrictions))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash agrees with equals for every pair of members, however their fields differ.
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    // read never clears fields, so values and the user id flag from an earlier read or setter
    // survive when the stream omits them.
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // DISPLAY_NAME
          if (field.type == TType.STRING) {
            this.displayName = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // RECIPIENT_USER_ID
          if (field.type == TType.I32) {
            this.recipientUserId = iprot.readI32();
            // The flag must be raised here because assigning the field directly bypasses
            // setRecipientUserId.
            setRecipientUserIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // BEST_PRIVILEGE
          if (field.type == TType.I32) {
            // Whatever findByValue returns for the integer is stored as is; if it returns null the
            // privilege counts as unset, and write will then leave field 3 out.
            this.bestPrivilege = ShareRelationshipPrivilegeLevel.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // RESTRICTIONS
          if (field.type == TType.STRUCT) {
            // A fresh restrictions object is read in place, replacing any earlier one.
            this.restrictions = new ShareRelationshipRestrictions();
            this.restrictions.read(iprot);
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
    if (isSetDisplayName()) {
      oprot.writeFieldBegin(DISPLAY_NAME_FIELD_DESC);
      oprot.writeString(this.displayName);
      oprot.writeFieldEnd();
    }
    // The flag, not the value, decides whether field 2 is sent, so a cleared flag omits even a
    // non-zero id.
    if (isSetRecipientUserId()) {
      oprot.writeFieldBegin(RECIPIENT_USER_ID_FIELD_DESC);
      oprot.writeI32(this.recipientUserId);
      oprot.writeFieldEnd();
    }
    if (isSetBestPrivilege()) {
      oprot.writeFieldBegin(BEST_PRIVILEGE_FIELD_DESC);
      // The privilege goes over the wire as the integer from getValue, the same form read passes
      // to findByValue.
      oprot.writeI32(this.bestPrivilege.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetRestrictions()) {
      oprot.writeFieldBegin(RESTRICTIONS_FIELD_DESC);
      this.restrictions.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
