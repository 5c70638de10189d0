/*
 * Bundles a list of invitations, a list of memberships and one nested restrictions struct, and
 * encodes or decodes them with a Thrift protocol. Each of the three counts as present when its
 * reference is non-null, so no set-mark array is needed. The setters store the given object, the
 * addTo methods create a list on first use, and read, write and equals all test the references for
 * null. Each InvitationShareRelationship, MemberShareRelationship and the
 * ShareRelationshipRestrictions encode and decode themselves through their own read and write.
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
 * Invitations and members of a shared notebook, and the privileges new invitations may not get.
 */
public class ShareRelationships implements TBase<ShareRelationships> {
  /**
   * Ids 1 to 3 must match the case labels in read; the LIST and STRUCT types here are what write
   * declares to the reader.
   */
  public static final TStruct STRUCT_DESC = new TStruct("ShareRelationships");
  public static final TField INVITATIONS_FIELD_DESC = new TField("invitations", TType.LIST, (short)1);
  public static final TField MEMBERSHIPS_FIELD_DESC = new TField("memberships", TType.LIST, (short)2);
  public static final TField INVITATION_RESTRICTIONS_FIELD_DESC = new TField("invitationRestrictions", TType.STRUCT, (short)3);

  private List<InvitationShareRelationship> invitations;
  private List<MemberShareRelationship> memberships;
  private ShareRelationshipRestrictions invitationRestrictions;

  public ShareRelationships() {
  }

  /**
   * Returns 0 both when the list is absent and when it is empty; use isSetInvitations to tell
   * those apart, since only the empty list is written.
   */
  public int getInvitationsSize() {
    return (this.invitations == null) ? 0 : this.invitations.size();
  }

  /**
   * Creates an ArrayList on the first call, which also makes the field count as set; later calls
   * append in order.
   */
  public void addToInvitations(InvitationShareRelationship elem) {
    if (this.invitations == null) {
      this.invitations = new ArrayList<InvitationShareRelationship>();
    }
    this.invitations.add(elem);
  }

  /**
   * Returns the held list itself, so changes made through it show up in this object and in what
   * write sends.
   */
  public List<InvitationShareRelationship> getInvitations() {
    return this.invitations;
  }

  /**
   * Stores the reference as given; passing null makes the field unset.
   */
  public void setInvitations(List<InvitationShareRelationship> invitations) {
    this.invitations = invitations;
  }

  /** Returns true if field invitations is set (has been assigned a value) and false otherwise */
  public boolean isSetInvitations() {
    return this.invitations != null;
  }

  /**
   * Only false has an effect, dropping the list; true cannot make a null list present.
   */
  public void setInvitationsIsSet(boolean value) {
    if (!value) {
      this.invitations = null;
    }
  }

  public int getMembershipsSize() {
    return (this.memberships == null) ? 0 : this.memberships.size();
  }

  public void addToMemberships(MemberShareRelationship elem) {
    if (this.memberships == null) {
      this.memberships = new ArrayList<MemberShareRelationship>();
    }
    this.memberships.add(elem);
  }

  public List<MemberShareRelationship> getMemberships() {
    return this.memberships;
  }

  public void setMemberships(List<MemberShareRelationship> memberships) {
    this.memberships = memberships;
  }

  /** Returns true if field memberships is set (has been assigned a value) and false otherwise */
  public boolean isSetMemberships() {
    return this.memberships != null;
  }

  public void setMembershipsIsSet(boolean value) {
    if (!value) {
      this.memberships = null;
    }
  }

  public ShareRelationshipRestrictions getInvitationRestrictions() {
    return this.invitationRestrictions;
  }

  public void setInvitationRestrictions(ShareRelationshipRestrictions invitationRestrictions) {
    this.invitationRestrictions = invitationRestrictions;
  }

  /** Returns true if field invitationRestrictions is set (has been assigned a value) and false otherwise */
  public boolean isSetInvitationRestrictions() {
    return this.invitationRestrictions != null;
  }

  public void setInvitationRestrictionsIsSet(boolean value) {
    if (!value) {
      this.invitationRestrictions = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ShareRelationships)
      return this.equals((ShareRelationships)that);
    return false;
  }

  public boolean equals(ShareRelationships that) {
    if (that == null)
      return false;

    boolean this_present_invitations = true && this.isSetInvitations();
    boolean that_present_invitations = true && that.isSetInvitations();
    // Two objects agree on a list field when both lists are absent, or both are present and equal
    // under List.equals, which compares elements in order: [a, b] and [b, a] differ. An absent
    // list and an empty one also differ.
    if (this_present_invitations || that_present_invitations) {
      if (!(this_present_invitations && that_present_invitations))
        return false;
      if (!this.invitations.equals(that.invitations))
        return false;
    }

    boolean this_present_memberships = true && this.isSetMemberships();
    boolean that_present_memberships = true && that.isSetMemberships();
    if (this_present_memberships || that_present_memberships) {
      if (!(this_present_memberships && that_present_memberships))
        return false;
      if (!this.memberships.equals(that.memberships))
        return false;
    }

    boolean this_present_invitationRestrictions = true && this.isSetInvitationRestrictions();
    boolean that_present_invitationRestrictions = true && that.isSetInvitationRestrictions();
    if (this_present_invitationRestrictions || that_present_invitationRestrictions) {
      if (!(this_present_invitationRestrictions && that_present_invitationRestrictions))
        return false;
      // The restrictions are compared with ShareRelationshipRestrictions.equals, which also weighs
      // each flag's set mark.
      if (!this.invitationRestrictions.equals(that.invitationRestrictions))
        return false;
    }

    return true;
  }

  /**
   * Every instance hashes to 0, which stays consistent with equals.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Reads fields until STOP; each field present replaces whatever was held before, fields missing
   * from the stream keep their earlier values, and a field sent twice keeps the last copy.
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
        case 1: // INVITATIONS
          if (field.type == TType.LIST) {
            {
              // The count from the list header sizes the new ArrayList and bounds the loop; the
              // list is stored before its elements are read, so if one element fails to decode the
              // object keeps a partial list.
              TList _list1 = iprot.readListBegin();
              this.invitations = new ArrayList<InvitationShareRelationship>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                // Each element is a fresh object that consumes its own nested struct from the same
                // stream, and it must read exactly its own bytes for the next element to start in
                // the right place.
                InvitationShareRelationship _elem3 = new InvitationShareRelationship();
                _elem3.read(iprot);
                this.invitations.add(_elem3);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // MEMBERSHIPS
          if (field.type == TType.LIST) {
            {
              TList _list4 = iprot.readListBegin();
              this.memberships = new ArrayList<MemberShareRelationship>(_list4.size);
              for (int _i5 = 0; _i5 < _list4.size; ++_i5)
              {
                MemberShareRelationship _elem6 = new MemberShareRelationship();
                _elem6.read(iprot);
                this.memberships.add(_elem6);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // INVITATION_RESTRICTIONS
          if (field.type == TType.STRUCT) {
            // A new restrictions object is built each time rather than filling an earlier one, so
            // flags from a previous value can't carry over.
            this.invitationRestrictions = new ShareRelationshipRestrictions();
            this.invitationRestrictions.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids are skipped whole, so a stream with extra fields still decodes.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    validate();
  }

  /**
   * Writes only the non-null fields, in id order 1 to 3, and ends with the STOP marker that read
   * waits for.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetInvitations()) {
      oprot.writeFieldBegin(INVITATIONS_FIELD_DESC);
      {
        // The list header declares STRUCT elements and the current size, and each element then
        // writes itself; every element must be non-null, or write throws a NullPointerException
        // partway through the stream.
        oprot.writeListBegin(new TList(TType.STRUCT, this.invitations.size()));
        for (InvitationShareRelationship _iter7 : this.invitations)
        {
          _iter7.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetMemberships()) {
      oprot.writeFieldBegin(MEMBERSHIPS_FIELD_DESC);
      {
        oprot.writeListBegin(new TList(TType.STRUCT, this.memberships.size()));
        for (MemberShareRelationship _iter8 : this.memberships)
        {
          _iter8.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetInvitationRestrictions()) {
      oprot.writeFieldBegin(INVITATION_RESTRICTIONS_FIELD_DESC);
      // The nested struct writes its own fields and STOP inside field 3.
      this.invitationRestrictions.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
