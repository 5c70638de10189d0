/*
 * Describes one share relationship, made up of a display name, a recipient identity id, a
 * SharedNotePrivilegeLevel and a sharer user id, exchanged over a Thrift protocol as a struct with
 * field ids 1, 2, 3 and 5. The two object fields use null for unset, while the long and int fields
 * keep presence flags in __isset_vector because primitives cannot be null. read fills fields by
 * id, write emits only present ones, and equals compares presence before values, all through the
 * same isSet methods.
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

public class NoteInvitationShareRelationship implements TBase<NoteInvitationShareRelationship>   {
  public static final TStruct STRUCT_DESC = new TStruct("NoteInvitationShareRelationship");
  public static final TField DISPLAY_NAME_FIELD_DESC = new TField("displayName", TType.STRING, (short)1);
  public static final TField RECIPIENT_IDENTITY_ID_FIELD_DESC = new TField("recipientIdentityId", TType.I64, (short)2);
  public static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short)3);
  /**
   * Id 4 is not used by this struct; a field arriving with id 4 falls to the default branch in
   * read and is skipped.
   */
  public static final TField SHARER_USER_ID_FIELD_DESC = new TField("sharerUserId", TType.I32, (short)5);

  private String displayName;
  private long recipientIdentityId;
  private SharedNotePrivilegeLevel privilege;
  private int sharerUserId;

  /**
   * Each constant indexes __isset_vector, whose length of 2 matches the two primitive fields;
   * another primitive field would need a new index and a longer array.
   */
  public static final int __RECIPIENTIDENTITYID_ISSET_ID = 0;
  public static final int __SHARERUSERID_ISSET_ID = 1;
  private boolean[] __isset_vector = new boolean[2];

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

  public long getRecipientIdentityId() {
    return this.recipientIdentityId;
  }

  /**
   * Assigning any value, even 0, sets the presence flag, so an explicit 0 is still written.
   */
  public void setRecipientIdentityId(long recipientIdentityId) {
    this.recipientIdentityId = recipientIdentityId;
    setRecipientIdentityIdIsSet(true);
  }

  /** Returns true if field recipientIdentityId is set (has been assigned a value) and false otherwise */
  public boolean isSetRecipientIdentityId() {
    return __isset_vector[__RECIPIENTIDENTITYID_ISSET_ID];
  }

  /**
   * Clearing the flag keeps the stored long but hides it from write and equals.
   */
  public void setRecipientIdentityIdIsSet(boolean value) {
    __isset_vector[__RECIPIENTIDENTITYID_ISSET_ID] = value;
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

  /**
   * Only false has an effect; the privilege is present only while it holds a non-null value.
   */
  public void setPrivilegeIsSet(boolean value) {
    if (!value) {
      this.privilege = null;
    }
  }

  public int getSharerUserId() {
    return this.sharerUserId;
  }

  public void setSharerUserId(int sharerUserId) {
    // Setting any id, including 0, marks the field present for write and equals.
    this.sharerUserId = sharerUserId;
    setSharerUserIdIsSet(true);
  }

  /** Returns true if field sharerUserId is set (has been assigned a value) and false otherwise */
  public boolean isSetSharerUserId() {
    return __isset_vector[__SHARERUSERID_ISSET_ID];
  }

  /**
   * The flag, not the int, decides presence; setting it true without calling the setter makes
   * write emit the current value, which is 0 on a fresh object.
   */
  public void setSharerUserIdIsSet(boolean value) {
    __isset_vector[__SHARERUSERID_ISSET_ID] = value;
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // Fields may come in any order; any not present in the stream keep their prior values
      // because read does not reset them.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1:
          if (field.type == TType.STRING) {
            this.displayName = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.I64) {
            this.recipientIdentityId = iprot.readI64();
            // The flag must be set alongside the value; without it write would omit id 2 and
            // equals would see the field as absent.
            setRecipientIdentityIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.I32) {
            // The I32 maps to the enum via findByValue; if that yields null, the privilege stays
            // unset for write and equals.
            this.privilege = SharedNotePrivilegeLevel.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5:
          // Id 5 is read as an I32; a different wire type under id 5 is skipped and the flag is
          // left as it was.
          if (field.type == TType.I32) {
            this.sharerUserId = iprot.readI32();
            setSharerUserIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids, including 4, are skipped so the reader stays in step with the stream.
        default:
          TProtocolUtil.skip(iprot, field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetDisplayName()) {
      oprot.writeFieldBegin(DISPLAY_NAME_FIELD_DESC);
      oprot.writeString(this.displayName);
      oprot.writeFieldEnd();
    }
    // Primitive fields are written only when their flag is set, so a fresh object with just a
    // display name writes one field and the stop marker.
    if (isSetRecipientIdentityId()) {
      oprot.writeFieldBegin(RECIPIENT_IDENTITY_ID_FIELD_DESC);
      oprot.writeI64(this.recipientIdentityId);
      oprot.writeFieldEnd();
    }
    if (isSetPrivilege()) {
      oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
      // The enum is sent as its numeric value, matching the findByValue lookup in read.
      oprot.writeI32(this.privilege.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetSharerUserId()) {
      oprot.writeFieldBegin(SHARER_USER_ID_FIELD_DESC);
      oprot.writeI32(this.sharerUserId);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public boolean equals(Object _that) {
    if (_that == null) {
      return false;
    }
    if (this == _that) {
      return true;
    }
    if (!(_that instanceof NoteInvitationShareRelationship)) {
      return false;
    }
    NoteInvitationShareRelationship that = (NoteInvitationShareRelationship)_that;

    // For each field, both unset matches, exactly one set fails, and both set compares values; for
    // example, recipient ids 7 and 7 with both flags set match, while a set 0 against an unset
    // field does not.
    if (!(this.isSetDisplayName() || that.isSetDisplayName())) {
      if (this.isSetDisplayName() || that.isSetDisplayName()) {
        return false;
      }
    } else {
      if (!(this.isSetDisplayName() && that.isSetDisplayName())) {
        return false;
      }
      if (!(this.displayName.equals(that.displayName))) {
        return false;
      }
    }

    if (!(this.isSetRecipientIdentityId() || that.isSetRecipientIdentityId())) {
      if (this.isSetRecipientIdentityId() || that.isSetRecipientIdentityId()) {
        return false;
      }
    } else {
      if (!(this.isSetRecipientIdentityId() && that.isSetRecipientIdentityId())) {
        return false;
      }
      // Primitive ids compare with ==, and the stored values are only consulted when both flags
      // are set, so a value left behind a cleared flag is ignored.
      if (!(this.recipientIdentityId == that.recipientIdentityId)) {
        return false;
      }
    }

    if (!(this.isSetPrivilege() || that.isSetPrivilege())) {
      if (this.isSetPrivilege() || that.isSetPrivilege()) {
        return false;
      }
    } else {
      if (!(this.isSetPrivilege() && that.isSetPrivilege())) {
        return false;
      }
      if (!(this.privilege.equals(that.privilege))) {
        return false;
      }
    }

    if (!(this.isSetSharerUserId() || that.isSetSharerUserId())) {
      if (this.isSetSharerUserId() || that.isSetSharerUserId()) {
        return false;
      }
    } else {
      if (!(this.isSetSharerUserId() && that.isSetSharerUserId())) {
        return false;
      }
      if (!(this.sharerUserId == that.sharerUserId)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to the same constant, which stays consistent with equals for any field
    // values.
    return 0;
  }

}
