/*
 * Holds a shared note member's display name, user id and privilege as a Thrift struct with three
 * optional fields. The string and enum fields count as present when non-null, while the int user
 * id keeps its presence in a one-slot flag array; setters, equals, read and write all rely on
 * these checks. read maps wire ids 1 to 3 onto the fields and write emits only the present ones,
 * converting the privilege between the enum and its int value in both directions.
 */
package com.evernote.edam.notestore;

import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * A member of a shared note.
 */
public class NoteMemberShareRelationship implements TBase<NoteMemberShareRelationship> {
  public static final TStruct STRUCT_DESC = new TStruct("NoteMemberShareRelationship");
  public static final TField DISPLAY_NAME_FIELD_DESC = new TField("displayName", TType.STRING, (short)1);
  public static final TField RECIPIENT_USER_ID_FIELD_DESC = new TField("recipientUserId", TType.I32, (short)2);
  public static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short)3);

  /**
   * displayName and privilege use null for absent; recipientUserId cannot, so slot 0 of
   * __isset_vector tracks it.
   */
  private String displayName;
  private int recipientUserId;
  private SharedNotePrivilegeLevel privilege;

  public static final int __RECIPIENTUSERID_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  public NoteMemberShareRelationship() {
  }

  public String getDisplayName() {
    return this.displayName;
  }

  /**
   * Passing null makes the field absent, so it is dropped from write and from equality.
   */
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
   * Setting the id marks it present even for 0, so a zero id is still written.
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
   * Clearing the flag leaves the old number in the field; equals and write then ignore it.
   */
  public void setRecipientUserIdIsSet(boolean value) {
    __isset_vector[__RECIPIENTUSERID_ISSET_ID] = value;
  }

  /**
   * 
   * @see SharedNotePrivilegeLevel
   */
  public SharedNotePrivilegeLevel getPrivilege() {
    return this.privilege;
  }

  /**
   * null clears the privilege; any enum value makes it present, and write sends it as its int
   * value.
   */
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
    if (that instanceof NoteMemberShareRelationship)
      return this.equals((NoteMemberShareRelationship)that);
    return false;
  }

  /**
   * A field present on only one side makes the objects unequal, and fields absent on both are
   * skipped. For example, a relationship with only recipientUserId 42 differs from one that also
   * has a displayName.
   */
  public boolean equals(NoteMemberShareRelationship that) {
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
    if (this_present_recipientUserId || that_present_recipientUserId) {
      if (!(this_present_recipientUserId && that_present_recipientUserId))
        return false;
      if (this.recipientUserId != that.recipientUserId)
        return false;
    }

    boolean this_present_privilege = true && this.isSetPrivilege();
    boolean that_present_privilege = true && that.isSetPrivilege();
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
    // A constant code is consistent with equals, as equal objects always get the same value.
    return 0;
  }

  /**
   * Fields missing from the stream keep their prior values, so read into a fresh object.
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
            setRecipientUserIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // PRIVILEGE
          if (field.type == TType.I32) {
            // The int on the wire is mapped through findByValue; if that yields null, the
            // privilege stays absent and will not be written back.
            this.privilege = SharedNotePrivilegeLevel.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are skipped by wire type, so parsing continues at the next field.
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
    if (isSetRecipientUserId()) {
      oprot.writeFieldBegin(RECIPIENT_USER_ID_FIELD_DESC);
      oprot.writeI32(this.recipientUserId);
      oprot.writeFieldEnd();
    }
    if (isSetPrivilege()) {
      oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
      // getValue turns the enum back into the int that read passes to findByValue.
      oprot.writeI32(this.privilege.getValue());
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
