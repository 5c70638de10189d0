/*
 * Holds one notebook share as a Thrift struct: the notebook guid, several recipient identifiers
 * and a global id. read fills fields by numeric id from a protocol stream and write emits only the
 * fields that are present. String fields count as present when non-null, and the one int field
 * uses a flag slot. equals, the copy constructor and write all rely on those presence checks, so
 * each field's setter, isSet and read case must stay consistent.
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
 * One share of a notebook with a recipient.
 */
public class SharedNotebook implements TBase<SharedNotebook> {
  public static final TStruct STRUCT_DESC = new TStruct("SharedNotebook");

  /**
   * Ids 1 to 6 must match the case labels in read; changing one breaks decoding of data written
   * with the other.
   */
  public static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 1);
  public static final TField EMAIL_FIELD_DESC = new TField("email", TType.STRING, (short) 2);
  public static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 3);
  public static final TField RECIPIENT_USERNAME_FIELD_DESC = new TField("recipientUsername", TType.STRING, (short) 4);
  public static final TField RECIPIENT_USER_ID_FIELD_DESC = new TField("recipientUserId", TType.I32, (short) 5);
  public static final TField GLOBAL_ID_FIELD_DESC = new TField("globalId", TType.STRING, (short) 6);

  private String notebookGuid;
  private String email;
  private String username;
  private String recipientUsername;
  /**
   * Being a primitive, it defaults to 0 and needs the isset slot below to tell an unset value from
   * a real id of 0.
   */
  private int recipientUserId;
  private String globalId;

  // isset id assignments
  private static final int __RECIPIENTUSERID_ISSET_ID = 0;
  /**
   * Only the single primitive field takes a slot, index 0.
   */
  private boolean[] __isset_vector = new boolean[1];

  public SharedNotebook() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public SharedNotebook(SharedNotebook other) {
    // The flag array is copied before the fields; strings are then shared by reference, and the
    // int is copied whatever its flag says.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.isSetNotebookGuid()) {
      this.notebookGuid = other.notebookGuid;
    }
    if (other.isSetEmail()) {
      this.email = other.email;
    }
    if (other.isSetUsername()) {
      this.username = other.username;
    }
    if (other.isSetRecipientUsername()) {
      this.recipientUsername = other.recipientUsername;
    }
    // The raw int is copied even when unset; the copied flag keeps it unset in the copy.
    this.recipientUserId = other.recipientUserId;
    if (other.isSetGlobalId()) {
      this.globalId = other.globalId;
    }
  }

  public String getNotebookGuid() {
    return this.notebookGuid;
  }

  public void setNotebookGuid(String notebookGuid) {
    this.notebookGuid = notebookGuid;
  }

  /** Returns true if field notebookGuid is set (has been assigned a value) and false otherwise */
  public boolean isSetNotebookGuid() {
    return this.notebookGuid != null;
  }

  /**
   * Passing true does nothing for a string field, since presence means non-null.
   */
  public void setNotebookGuidIsSet(boolean value) {
    if (!value) {
      this.notebookGuid = null;
    }
  }

  public String getEmail() {
    return this.email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  /** Returns true if field email is set (has been assigned a value) and false otherwise */
  public boolean isSetEmail() {
    return this.email != null;
  }

  public void setEmailIsSet(boolean value) {
    if (!value) {
      this.email = null;
    }
  }

  public String getUsername() {
    return this.username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  /** Returns true if field username is set (has been assigned a value) and false otherwise */
  public boolean isSetUsername() {
    return this.username != null;
  }

  public void setUsernameIsSet(boolean value) {
    if (!value) {
      this.username = null;
    }
  }

  public String getRecipientUsername() {
    return this.recipientUsername;
  }

  public void setRecipientUsername(String recipientUsername) {
    this.recipientUsername = recipientUsername;
  }

  /** Returns true if field recipientUsername is set (has been assigned a value) and false otherwise */
  public boolean isSetRecipientUsername() {
    return this.recipientUsername != null;
  }

  public void setRecipientUsernameIsSet(boolean value) {
    if (!value) {
      this.recipientUsername = null;
    }
  }

  public int getRecipientUserId() {
    return this.recipientUserId;
  }

  /**
   * Sets the flag as well, so an id of 0 still counts as present and gets written.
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
   * Turning the flag off leaves recipientUserId's last value behind. The getter still returns it,
   * but write and equals ignore it.
   */
  public void setRecipientUserIdIsSet(boolean value) {
    __isset_vector[__RECIPIENTUSERID_ISSET_ID] = value;
  }

  public String getGlobalId() {
    return this.globalId;
  }

  public void setGlobalId(String globalId) {
    this.globalId = globalId;
  }

  /** Returns true if field globalId is set (has been assigned a value) and false otherwise */
  public boolean isSetGlobalId() {
    return this.globalId != null;
  }

  public void setGlobalIdIsSet(boolean value) {
    if (!value) {
      this.globalId = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof SharedNotebook)
      return this.equals((SharedNotebook) that);
    return false;
  }

  /**
   * For each field, a mismatch in presence fails at once. Values are compared only when both sides
   * have them, so two default instances are equal.
   */
  public boolean equals(SharedNotebook that) {
    if (that == null)
      return false;

    boolean this_present_notebookGuid = this.isSetNotebookGuid();
    boolean that_present_notebookGuid = that.isSetNotebookGuid();
    if (this_present_notebookGuid || that_present_notebookGuid) {
      if (!(this_present_notebookGuid && that_present_notebookGuid))
        return false;
      if (!this.notebookGuid.equals(that.notebookGuid))
        return false;
    }

    boolean this_present_email = this.isSetEmail();
    boolean that_present_email = that.isSetEmail();
    if (this_present_email || that_present_email) {
      if (!(this_present_email && that_present_email))
        return false;
      if (!this.email.equals(that.email))
        return false;
    }

    boolean this_present_username = this.isSetUsername();
    boolean that_present_username = that.isSetUsername();
    if (this_present_username || that_present_username) {
      if (!(this_present_username && that_present_username))
        return false;
      if (!this.username.equals(that.username))
        return false;
    }

    boolean this_present_recipientUsername = this.isSetRecipientUsername();
    boolean that_present_recipientUsername = that.isSetRecipientUsername();
    if (this_present_recipientUsername || that_present_recipientUsername) {
      if (!(this_present_recipientUsername && that_present_recipientUsername))
        return false;
      if (!this.recipientUsername.equals(that.recipientUsername))
        return false;
    }

    // Presence here comes from the flag, not the value: two objects both holding 0 differ if only
    // one flagged it.
    boolean this_present_recipientUserId = this.isSetRecipientUserId();
    boolean that_present_recipientUserId = that.isSetRecipientUserId();
    if (this_present_recipientUserId || that_present_recipientUserId) {
      if (!(this_present_recipientUserId && that_present_recipientUserId))
        return false;
      if (this.recipientUserId != that.recipientUserId)
        return false;
    }

    boolean this_present_globalId = this.isSetGlobalId();
    boolean that_present_globalId = that.isSetGlobalId();
    if (this_present_globalId || that_present_globalId) {
      if (!(this_present_globalId && that_present_globalId))
        return false;
      if (!this.globalId.equals(that.globalId))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals regardless of which fields are set.
    return 0;
  }

  /**
   * Assigns into the current object without resetting it, so fields missing from the stream keep
   * whatever they held.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      // Reading stops at the STOP marker that write places after the last field.
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      // Each case checks the wire type before reading; a field with the right id but wrong type is
      // skipped, not cast.
      switch (field.id) {
        case 1: // NOTEBOOK_GUID
          if (field.type == TType.STRING) {
            this.notebookGuid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // EMAIL
          if (field.type == TType.STRING) {
            this.email = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // USERNAME
          if (field.type == TType.STRING) {
            this.username = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // RECIPIENT_USERNAME
          if (field.type == TType.STRING) {
            this.recipientUsername = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // RECIPIENT_USER_ID
          if (field.type == TType.I32) {
            // The flag must be raised here too, because the direct assignment bypasses
            // setRecipientUserId.
            this.recipientUserId = iprot.readI32();
            setRecipientUserIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // GLOBAL_ID
          if (field.type == TType.STRING) {
            this.globalId = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids are skipped by type so that later fields in the same struct are still read.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Fields go out in id order, each only if present, so unset strings and an unflagged int are
   * never sent as defaults.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetNotebookGuid()) {
      oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
      oprot.writeString(this.notebookGuid);
      oprot.writeFieldEnd();
    }
    if (isSetEmail()) {
      oprot.writeFieldBegin(EMAIL_FIELD_DESC);
      oprot.writeString(this.email);
      oprot.writeFieldEnd();
    }
    if (isSetUsername()) {
      oprot.writeFieldBegin(USERNAME_FIELD_DESC);
      oprot.writeString(this.username);
      oprot.writeFieldEnd();
    }
    if (isSetRecipientUsername()) {
      oprot.writeFieldBegin(RECIPIENT_USERNAME_FIELD_DESC);
      oprot.writeString(this.recipientUsername);
      oprot.writeFieldEnd();
    }
    if (isSetRecipientUserId()) {
      oprot.writeFieldBegin(RECIPIENT_USER_ID_FIELD_DESC);
      oprot.writeI32(this.recipientUserId);
      oprot.writeFieldEnd();
    }
    if (isSetGlobalId()) {
      oprot.writeFieldBegin(GLOBAL_ID_FIELD_DESC);
      oprot.writeString(this.globalId);
      oprot.writeFieldEnd();
    }
    // The stop marker is required; read loops until it sees it.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
