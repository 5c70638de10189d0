/*
 * Bundles an optional notebook GUID, an optional invite message and an optional list of
 * InvitationShareRelationship structs, and encodes them as Thrift fields 1, 2 and 3. Every field
 * uses null for unset; write emits only the non-null ones in id order and equals compares them
 * pairwise with the same present-on-both rule. List elements are encoded by their own write and
 * decoded by allocating a fresh InvitationShareRelationship per element and calling its read. The
 * list is held and returned by reference, so callers share it with this object.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * Notebook share invitations to create or update, with the message sent to the invitees.
 */
public class ManageNotebookSharesParameters implements TBase<ManageNotebookSharesParameters> {
  public static final TStruct STRUCT_DESC = new TStruct("ManageNotebookSharesParameters");
  public static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short)1);
  public static final TField INVITE_MESSAGE_FIELD_DESC = new TField("inviteMessage", TType.STRING, (short)2);
  public static final TField INVITATIONS_TO_CREATE_OR_UPDATE_FIELD_DESC = new TField("invitationsToCreateOrUpdate", TType.LIST, (short)3);

  /**
   * Unset when null; an empty string counts as set and is sent.
   */
  private String notebookGuid;
  private String inviteMessage;
  private List<InvitationShareRelationship> invitationsToCreateOrUpdate;

  public ManageNotebookSharesParameters() {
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
   * Only false does anything; true cannot mark a null GUID as set.
   */
  public void setNotebookGuidIsSet(boolean value) {
    if (!value) {
      this.notebookGuid = null;
    }
  }

  public String getInviteMessage() {
    return this.inviteMessage;
  }

  public void setInviteMessage(String inviteMessage) {
    this.inviteMessage = inviteMessage;
  }

  /** Returns true if field inviteMessage is set (has been assigned a value) and false otherwise */
  public boolean isSetInviteMessage() {
    return this.inviteMessage != null;
  }

  public void setInviteMessageIsSet(boolean value) {
    if (!value) {
      this.inviteMessage = null;
    }
  }

  /**
   * Gives 0 when the list is null, so callers can loop without a null check.
   */
  public int getInvitationsToCreateOrUpdateSize() {
    return (this.invitationsToCreateOrUpdate == null) ? 0 : this.invitationsToCreateOrUpdate.size();
  }

  /**
   * Creates the list on the first add; after that the field counts as set even if elements are
   * later removed through the getter.
   */
  public void addToInvitationsToCreateOrUpdate(InvitationShareRelationship elem) {
    if (this.invitationsToCreateOrUpdate == null) {
      this.invitationsToCreateOrUpdate = new ArrayList<InvitationShareRelationship>();
    }
    this.invitationsToCreateOrUpdate.add(elem);
  }

  public List<InvitationShareRelationship> getInvitationsToCreateOrUpdate() {
    return this.invitationsToCreateOrUpdate;
  }

  /**
   * Stores the given list itself; passing null clears the field.
   */
  public void setInvitationsToCreateOrUpdate(List<InvitationShareRelationship> invitationsToCreateOrUpdate) {
    this.invitationsToCreateOrUpdate = invitationsToCreateOrUpdate;
  }

  /** Returns true if field invitationsToCreateOrUpdate is set (has been assigned a value) and false otherwise */
  public boolean isSetInvitationsToCreateOrUpdate() {
    return this.invitationsToCreateOrUpdate != null;
  }

  public void setInvitationsToCreateOrUpdateIsSet(boolean value) {
    if (!value) {
      this.invitationsToCreateOrUpdate = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ManageNotebookSharesParameters)
      return this.equals((ManageNotebookSharesParameters)that);
    return false;
  }

  public boolean equals(ManageNotebookSharesParameters that) {
    if (that == null)
      return false;

    boolean this_present_notebookGuid = true && this.isSetNotebookGuid();
    boolean that_present_notebookGuid = true && that.isSetNotebookGuid();
    if (this_present_notebookGuid || that_present_notebookGuid) {
      if (!(this_present_notebookGuid && that_present_notebookGuid))
        return false;
      if (!this.notebookGuid.equals(that.notebookGuid))
        return false;
    }

    boolean this_present_inviteMessage = true && this.isSetInviteMessage();
    boolean that_present_inviteMessage = true && that.isSetInviteMessage();
    if (this_present_inviteMessage || that_present_inviteMessage) {
      if (!(this_present_inviteMessage && that_present_inviteMessage))
        return false;
      if (!this.inviteMessage.equals(that.inviteMessage))
        return false;
    }

    boolean this_present_invitationsToCreateOrUpdate = true && this.isSetInvitationsToCreateOrUpdate();
    boolean that_present_invitationsToCreateOrUpdate = true && that.isSetInvitationsToCreateOrUpdate();
    // The three field checks run in order and the first mismatch returns false, so later fields
    // are not examined.
    if (this_present_invitationsToCreateOrUpdate || that_present_invitationsToCreateOrUpdate) {
      if (!(this_present_invitationsToCreateOrUpdate && that_present_invitationsToCreateOrUpdate))
        return false;
      // Element comparison goes through List.equals, which calls each
      // InvitationShareRelationship's equals in order; the same invitations in a different order
      // compare unequal.
      if (!this.invitationsToCreateOrUpdate.equals(that.invitationsToCreateOrUpdate))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      // Fields may arrive in any order; each case checks the wire type and skips a mismatch rather
      // than failing, so a string sent under id 3 leaves the list untouched.
      switch (field.id)
      {
        case 1: // NOTEBOOK_GUID
          if (field.type == TType.STRING) {
            this.notebookGuid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // INVITE_MESSAGE
          if (field.type == TType.STRING) {
            this.inviteMessage = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // INVITATIONS_TO_CREATE_OR_UPDATE
          if (field.type == TType.LIST) {
            {
              TList _list1 = iprot.readListBegin();
              // A received list replaces any earlier one outright; elements are not merged.
              // Example: a header of size 2 gives two fresh objects, each filled by its own read
              // before being appended.
              this.invitationsToCreateOrUpdate = new ArrayList<InvitationShareRelationship>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                // Each element gets its own object so that its read starts from an empty state
                // rather than inheriting another element's fields.
                InvitationShareRelationship _elem3 = new InvitationShareRelationship();
                _elem3.read(iprot);
                this.invitationsToCreateOrUpdate.add(_elem3);
              }
              iprot.readListEnd();
            }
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
    if (isSetNotebookGuid()) {
      oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
      oprot.writeString(this.notebookGuid);
      oprot.writeFieldEnd();
    }
    if (isSetInviteMessage()) {
      oprot.writeFieldBegin(INVITE_MESSAGE_FIELD_DESC);
      oprot.writeString(this.inviteMessage);
      oprot.writeFieldEnd();
    }
    // An empty list is still set, so it is written with a zero-size header; only a null list is
    // left out.
    if (isSetInvitationsToCreateOrUpdate()) {
      oprot.writeFieldBegin(INVITATIONS_TO_CREATE_OR_UPDATE_FIELD_DESC);
      {
        // Element type STRUCT in the header matches how read expects the items, and the size must
        // equal the number of elements the loop writes.
        oprot.writeListBegin(new TList(TType.STRUCT, this.invitationsToCreateOrUpdate.size()));
        for (InvitationShareRelationship _iter4 : this.invitationsToCreateOrUpdate)
        {
          _iter4.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    // The stop field is required even when all three fields are unset, because read leaves its
    // loop only on it.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
