/*
 * Holds ten optional fields as a Thrift struct and converts them to and from a TProtocol stream.
 * read walks the stream field by field until a STOP marker, building the nested structs, lists and
 * map it finds. write emits only the fields that are set, in ascending id order, followed by a
 * STOP marker. Object fields count as set when they are non-null, while the boolean member uses a
 * separate bit in __isset_vector because a primitive cannot be null. equals and write both consult
 * the isSet methods, so clearing a field through its IsSet setter removes it from comparison and
 * from output alike.
 */
package com.evernote.edam.space;

import com.evernote.edam.type.Identity;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements TBase so the Thrift runtime can call read and write on it in the same way as on the
 * nested structs it contains.
 */
public class GetWorkspaceResponse implements TBase<GetWorkspaceResponse>
{
  /**
   * STRUCT_DESC and the field descriptors are what write passes to the protocol. Each pairs a name
   * with a wire type and the numeric id that read switches on, so these ids must match the cases
   * in read.
   */
  public static final TStruct STRUCT_DESC = new TStruct("GetWorkspaceResponse");
  public static final TField WORKSPACE_FIELD_DESC = new TField("workspace", TType.STRUCT, (short)1);
  public static final TField INVITATIONS_FIELD_DESC = new TField("invitations", TType.LIST, (short)2);
  public static final TField IDENTITY_BY_INVITATIONS_GUID_FIELD_DESC = new TField("identityByInvitationsGuid", TType.MAP, (short)3);
  public static final TField MEMBERSHIPS_FIELD_DESC = new TField("memberships", TType.LIST, (short)4);
  public static final TField WORKSPACE_RESTRICTIONS_FIELD_DESC = new TField("workspaceRestrictions", TType.STRUCT, (short)6);
  public static final TField NOTEBOOK_GUIDS_FIELD_DESC = new TField("notebookGuids", TType.LIST, (short)7);
  public static final TField ACCESS_INFO_FIELD_DESC = new TField("accessInfo", TType.STRUCT, (short)8);
  public static final TField NOTEBOOK_RESTRICTIONS_FIELD_DESC = new TField("notebookRestrictions", TType.STRUCT, (short)9);
  public static final TField AGGREGATIONS_FIELD_DESC = new TField("aggregations", TType.STRUCT, (short)10);
  public static final TField MEMBER_FIELD_DESC = new TField("member", TType.BOOL, (short)11);
  /**
   * Each object field stays null until it is set or read, and null is exactly what the isSet
   * methods treat as absent.
   */
  private Workspace workspace;
  private List<WorkspaceInvitation> invitations;
  private Map<String, Identity> identityByInvitationsGuid;
  private List<WorkspaceMembership> memberships;
  private WorkspaceRestrictions workspaceRestrictions;
  private List<String> notebookGuids;
  private AccessInfo accessInfo;
  private NotebookRestrictions notebookRestrictions;
  private WorkspaceAggregations aggregations;
  /**
   * member has no null state, so its presence is tracked by the flag in __isset_vector rather than
   * by its value. A false value with the flag clear is not written.
   */
  private boolean member;
  public static final int __MEMBER_ISSET_ID = 0;
  /**
   * A single slot, indexed by __MEMBER_ISSET_ID; isSetMember and setMemberIsSet read and write
   * slot 0 directly.
   */
  private boolean[] __isset_vector = new boolean[1];

  public void setAggregations(WorkspaceAggregations aggregations)
  {
    this.aggregations = aggregations;
  }

  public void setNotebookRestrictions(NotebookRestrictions notebookRestrictions)
  {
    this.notebookRestrictions = notebookRestrictions;
  }

  public void setWorkspace(Workspace workspace)
  {
    this.workspace = workspace;
  }

  public void setWorkspaceRestrictions(WorkspaceRestrictions workspaceRestrictions)
  {
    this.workspaceRestrictions = workspaceRestrictions;
  }

  /**
   * Creates the list on first use, so calling this on a fresh instance makes isSetInvitations
   * true. If a list was passed to setInvitations, the element is appended to that same
   * caller-owned list, because the setter stores the reference.
   */
  public void addToInvitations(WorkspaceInvitation invitation)
  {
    if (this.invitations == null)
      this.invitations = new ArrayList<>();
    this.invitations.add(invitation);
  }

  public void addToMemberships(WorkspaceMembership membership)
  {
    if (this.memberships == null)
      this.memberships = new ArrayList<>();
    this.memberships.add(membership);
  }

  /**
   * Same lazy creation as the other addTo methods; duplicate GUIDs are kept, since a list does no
   * deduplication.
   */
  public void addToNotebookGuids(String notebookGuid)
  {
    if (this.notebookGuids == null)
      this.notebookGuids = new ArrayList<>();
    this.notebookGuids.add(notebookGuid);
  }

  @Override
  public boolean equals(Object other)
  {
    // A null argument fails the instanceof test and returns false before the identity check is
    // reached.
    if (!(other instanceof GetWorkspaceResponse))
      return false;
    if (this == other)
      return true;
    GetWorkspaceResponse response = (GetWorkspaceResponse)other;
    boolean thisHasWorkspace = isSetWorkspace();
    boolean thatHasWorkspace = response.isSetWorkspace();
    // Each field is compared only if at least one side has it set: both unset counts as equal, and
    // one set with one unset fails. For example, two responses with workspace null on both sides
    // pass this block without calling Workspace.equals.
    if ((thisHasWorkspace) || (thatHasWorkspace))
    {
      if (!thisHasWorkspace)
        return false;
      if (!thatHasWorkspace)
        return false;
      if (!this.workspace.equals(response.workspace))
        return false;
    }
    boolean thisHasInvitations = isSetInvitations();
    boolean thatHasInvitations = response.isSetInvitations();
    if ((thisHasInvitations) || (thatHasInvitations))
    {
      if (!thisHasInvitations)
        return false;
      if (!thatHasInvitations)
        return false;
      if (!this.invitations.equals(response.invitations))
        return false;
    }
    boolean thisHasIdentityByInvitationsGuid = isSetIdentityByInvitationsGuid();
    boolean thatHasIdentityByInvitationsGuid = response.isSetIdentityByInvitationsGuid();
    if ((thisHasIdentityByInvitationsGuid) || (thatHasIdentityByInvitationsGuid))
    {
      if (!thisHasIdentityByInvitationsGuid)
        return false;
      if (!thatHasIdentityByInvitationsGuid)
        return false;
      if (!this.identityByInvitationsGuid.equals(response.identityByInvitationsGuid))
        return false;
    }
    boolean thisHasMemberships = isSetMemberships();
    boolean thatHasMemberships = response.isSetMemberships();
    if ((thisHasMemberships) || (thatHasMemberships))
    {
      if (!thisHasMemberships)
        return false;
      if (!thatHasMemberships)
        return false;
      if (!this.memberships.equals(response.memberships))
        return false;
    }
    boolean thisHasWorkspaceRestrictions = isSetWorkspaceRestrictions();
    boolean thatHasWorkspaceRestrictions = response.isSetWorkspaceRestrictions();
    if ((thisHasWorkspaceRestrictions) || (thatHasWorkspaceRestrictions))
    {
      if (!thisHasWorkspaceRestrictions)
        return false;
      if (!thatHasWorkspaceRestrictions)
        return false;
      if (!this.workspaceRestrictions.equals(response.workspaceRestrictions))
        return false;
    }
    boolean thisHasNotebookGuids = isSetNotebookGuids();
    boolean thatHasNotebookGuids = response.isSetNotebookGuids();
    if ((thisHasNotebookGuids) || (thatHasNotebookGuids))
    {
      if (!thisHasNotebookGuids)
        return false;
      if (!thatHasNotebookGuids)
        return false;
      if (!this.notebookGuids.equals(response.notebookGuids))
        return false;
    }
    boolean thisHasAccessInfo = isSetAccessInfo();
    boolean thatHasAccessInfo = response.isSetAccessInfo();
    if ((thisHasAccessInfo) || (thatHasAccessInfo))
    {
      if (!thisHasAccessInfo)
        return false;
      if (!thatHasAccessInfo)
        return false;
      if (!this.accessInfo.equals(response.accessInfo))
        return false;
    }
    boolean thisHasNotebookRestrictions = isSetNotebookRestrictions();
    boolean thatHasNotebookRestrictions = response.isSetNotebookRestrictions();
    if ((thisHasNotebookRestrictions) || (thatHasNotebookRestrictions))
    {
      if (!thisHasNotebookRestrictions)
        return false;
      if (!thatHasNotebookRestrictions)
        return false;
      if (!this.notebookRestrictions.equals(response.notebookRestrictions))
        return false;
    }
    boolean thisHasAggregations = isSetAggregations();
    boolean thatHasAggregations = response.isSetAggregations();
    if ((thisHasAggregations) || (thatHasAggregations))
    {
      if (!thisHasAggregations)
        return false;
      if (!thatHasAggregations)
        return false;
      if (!this.aggregations.equals(response.aggregations))
        return false;
    }
    boolean thisHasMember = isSetMember();
    boolean thatHasMember = response.isSetMember();
    // member is compared by its isset flag first. Two instances with the flag clear are therefore
    // equal even if one still holds true after setMember(true) followed by setMemberIsSet(false).
    if ((thisHasMember) || (thatHasMember))
    {
      if (!thisHasMember)
        return false;
      if (!thatHasMember)
        return false;
      if (this.member != response.member)
        return false;
    }
    return true;
  }

  public AccessInfo getAccessInfo()
  {
    return this.accessInfo;
  }

  public WorkspaceAggregations getAggregations()
  {
    return this.aggregations;
  }

  /**
   * Getters return the stored references, so changes made through a returned list or map alter
   * this response and what write later emits.
   */
  public Map<String, Identity> getIdentityByInvitationsGuid()
  {
    return this.identityByInvitationsGuid;
  }

  public List<WorkspaceInvitation> getInvitations()
  {
    return this.invitations;
  }

  public List<WorkspaceMembership> getMemberships()
  {
    return this.memberships;
  }

  public List<String> getNotebookGuids()
  {
    return this.notebookGuids;
  }

  public NotebookRestrictions getNotebookRestrictions()
  {
    return this.notebookRestrictions;
  }

  public Workspace getWorkspace()
  {
    return this.workspace;
  }

  public WorkspaceRestrictions getWorkspaceRestrictions()
  {
    return this.workspaceRestrictions;
  }

  @Override
  public int hashCode()
  {
    return 0;
  }

  public boolean isMember()
  {
    return this.member;
  }

  public boolean isSetAccessInfo()
  {
    return this.accessInfo != null;
  }

  public boolean isSetAggregations()
  {
    return this.aggregations != null;
  }

  public boolean isSetIdentityByInvitationsGuid()
  {
    return this.identityByInvitationsGuid != null;
  }

  public boolean isSetInvitations()
  {
    return this.invitations != null;
  }

  /**
   * Reads the flag, not the value. After reading a stream without field 11, this stays false and
   * isMember returns the default false.
   */
  public boolean isSetMember()
  {
    return this.__isset_vector[0];
  }

  public boolean isSetMemberships()
  {
    return this.memberships != null;
  }

  public boolean isSetNotebookGuids()
  {
    return this.notebookGuids != null;
  }

  public boolean isSetNotebookRestrictions()
  {
    return this.notebookRestrictions != null;
  }

  public boolean isSetWorkspace()
  {
    return this.workspace != null;
  }

  public boolean isSetWorkspaceRestrictions()
  {
    return this.workspaceRestrictions != null;
  }

  /**
   * Lazily creates a HashMap. A repeated invitationGuid replaces the earlier Identity, so the map
   * holds one entry per key.
   */
  public void putToIdentityByInvitationsGuid(String invitationGuid, Identity identity)
  {
    if (this.identityByInvitationsGuid == null)
      this.identityByInvitationsGuid = new HashMap<>();
    this.identityByInvitationsGuid.put(invitationGuid, identity);
  }

  // Thrift type codes: 2 = bool, 11 = string, 12 = struct, 13 = map, 15 = list; 0 ends the struct.
  @Override
  public void read(TProtocol protocol)
    throws TException
  {
    // Fields that were set before read and are absent from the stream keep their values; read only
    // overwrites the fields it meets.
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      // The STOP field ends the struct, and this is the loop's only exit.
      if (field.type == TType.STOP)
      {
        protocol.readStructEnd();
        return;
      }
      switch (field.id)
      {
      case 1:
        // A matching id with the wrong wire type is skipped rather than treated as an error,
        // leaving the previous value in place.
        if (field.type == TType.STRUCT)
        {
          this.workspace = new Workspace();
          this.workspace.read(protocol);
        }
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 2:
        if (field.type == TType.LIST)
        {
          TList invitationList = protocol.readListBegin();
          // Presized from the declared count. The loop then reads exactly that many nested
          // structs, each consuming its own bytes from the stream.
          this.invitations = new ArrayList<>(invitationList.size);
          int i = 0;
          while (i < invitationList.size)
          {
            WorkspaceInvitation invitation = new WorkspaceInvitation();
            invitation.read(protocol);
            this.invitations.add(invitation);
            i++;
          }
          protocol.readListEnd();
        }
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 3:
        if (field.type == TType.MAP)
        {
          TMap identityMap = protocol.readMapBegin();
          // Capacity is twice the entry count so the default 0.75 load factor is not reached while
          // filling. For 10 entries, a requested capacity of 20 rounds up to 32 buckets with a
          // resize threshold of 24.
          this.identityByInvitationsGuid = new HashMap<>(2 * identityMap.size);
          int j = 0;
          while (j < identityMap.size)
          {
            // Each entry is a string key followed by an Identity struct, matching the
            // STRING/STRUCT pair that write declares in the map header.
            String invitationGuid = protocol.readString();
            Identity identity = new Identity();
            identity.read(protocol);
            this.identityByInvitationsGuid.put(invitationGuid, identity);
            j++;
          }
          protocol.readMapEnd();
        }
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 4:
        if (field.type == TType.LIST)
        {
          TList membershipList = protocol.readListBegin();
          this.memberships = new ArrayList<>(membershipList.size);
          int k = 0;
          while (k < membershipList.size)
          {
            WorkspaceMembership membership = new WorkspaceMembership();
            membership.read(protocol);
            this.memberships.add(membership);
            k++;
          }
          protocol.readListEnd();
        }
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 6:
        if (field.type == TType.STRUCT)
        {
          this.workspaceRestrictions = new WorkspaceRestrictions();
          this.workspaceRestrictions.read(protocol);
        }
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 7:
        if (field.type == TType.LIST)
        {
          TList guidList = protocol.readListBegin();
          // Elements are plain strings read in stream order, so list order on the wire is
          // preserved.
          this.notebookGuids = new ArrayList<>(guidList.size);
          int m = 0;
          while (m < guidList.size)
          {
            String notebookGuid = protocol.readString();
            this.notebookGuids.add(notebookGuid);
            m++;
          }
          protocol.readListEnd();
        }
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 8:
        if (field.type == TType.STRUCT)
        {
          this.accessInfo = new AccessInfo();
          this.accessInfo.read(protocol);
        }
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 9:
        if (field.type == TType.STRUCT)
        {
          this.notebookRestrictions = new NotebookRestrictions();
          this.notebookRestrictions.read(protocol);
        }
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 10:
        if (field.type == TType.STRUCT)
        {
          this.aggregations = new WorkspaceAggregations();
          this.aggregations.read(protocol);
        }
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 11:
        // For example, field 11 arriving as BOOL sets both member and its flag. Arriving with any
        // other type, it is skipped and isSetMember keeps its prior value.
        if (field.type == TType.BOOL)
        {
          this.member = protocol.readBool();
          setMemberIsSet(true);
        }
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      // Any id without a case, for example 5, is skipped whole along with its nested content, so
      // parsing continues with the next field.
      default:
        TProtocolUtil.skip(protocol, field.type);
        break;
      }
      // Called after every field, including skipped ones, so each readFieldBegin is paired with an
      // end.
      protocol.readFieldEnd();
    }
  }

  public void setAccessInfo(AccessInfo accessInfo)
  {
    this.accessInfo = accessInfo;
  }

  /**
   * Passing true does nothing, because an object field only becomes set when a non-null value is
   * assigned. Passing false clears the field, which drops it from equals and write.
   */
  public void setAccessInfoIsSet(boolean value)
  {
    if (!value)
      this.accessInfo = null;
  }

  public void setAggregationsIsSet(boolean value)
  {
    if (!value)
      this.aggregations = null;
  }

  public void setIdentityByInvitationsGuid(Map<String, Identity> identityByInvitationsGuid)
  {
    this.identityByInvitationsGuid = identityByInvitationsGuid;
  }

  public void setIdentityByInvitationsGuidIsSet(boolean value)
  {
    if (!value)
      this.identityByInvitationsGuid = null;
  }

  public void setInvitations(List<WorkspaceInvitation> invitations)
  {
    this.invitations = invitations;
  }

  public void setInvitationsIsSet(boolean value)
  {
    if (!value)
      this.invitations = null;
  }

  /**
   * Sets both the value and the flag, so even setMember(false) makes the field present and
   * written.
   */
  public void setMember(boolean member)
  {
    this.member = member;
    setMemberIsSet(true);
  }

  /**
   * Unlike the object-field variants, true here marks member present without changing its value.
   */
  public void setMemberIsSet(boolean value)
  {
    this.__isset_vector[0] = value;
  }

  public void setMemberships(List<WorkspaceMembership> memberships)
  {
    this.memberships = memberships;
  }

  public void setMembershipsIsSet(boolean value)
  {
    if (!value)
      this.memberships = null;
  }

  public void setNotebookGuids(List<String> notebookGuids)
  {
    this.notebookGuids = notebookGuids;
  }

  public void setNotebookGuidsIsSet(boolean value)
  {
    if (!value)
      this.notebookGuids = null;
  }

  public void setNotebookRestrictionsIsSet(boolean value)
  {
    if (!value)
      this.notebookRestrictions = null;
  }

  public void setWorkspaceIsSet(boolean value)
  {
    if (!value)
      this.workspace = null;
  }

  public void setWorkspaceRestrictionsIsSet(boolean value)
  {
    if (!value)
      this.workspaceRestrictions = null;
  }

  @Override
  public void write(TProtocol protocol)
    throws TException
  {
    // Fields are written in ascending id order and only when set, so a reader sees nothing at all
    // for unset fields.
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetWorkspace())
    {
      protocol.writeFieldBegin(WORKSPACE_FIELD_DESC);
      this.workspace.write(protocol);
      protocol.writeFieldEnd();
    }
    if (isSetInvitations())
    {
      protocol.writeFieldBegin(INVITATIONS_FIELD_DESC);
      // The list header carries the element type and a count taken from size(), so the list must
      // not change between this call and the end of the loop.
      protocol.writeListBegin(new TList(TType.STRUCT, this.invitations.size()));
      for (WorkspaceInvitation invitation : this.invitations)
      {
        invitation.write(protocol);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
    }
    if (isSetIdentityByInvitationsGuid())
    {
      protocol.writeFieldBegin(IDENTITY_BY_INVITATIONS_GUID_FIELD_DESC);
      // Entries follow the map's own iteration order, so for a HashMap the wire order may differ
      // from insertion order. read rebuilds the map by key, so order does not affect the result.
      protocol.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, this.identityByInvitationsGuid.size()));
      for (Map.Entry<String, Identity> entry : this.identityByInvitationsGuid.entrySet())
      {
        protocol.writeString(entry.getKey());
        entry.getValue().write(protocol);
      }
      protocol.writeMapEnd();
      protocol.writeFieldEnd();
    }
    if (isSetMemberships())
    {
      protocol.writeFieldBegin(MEMBERSHIPS_FIELD_DESC);
      protocol.writeListBegin(new TList(TType.STRUCT, this.memberships.size()));
      for (WorkspaceMembership membership : this.memberships)
      {
        membership.write(protocol);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
    }
    if (isSetWorkspaceRestrictions())
    {
      protocol.writeFieldBegin(WORKSPACE_RESTRICTIONS_FIELD_DESC);
      this.workspaceRestrictions.write(protocol);
      protocol.writeFieldEnd();
    }
    if (isSetNotebookGuids())
    {
      protocol.writeFieldBegin(NOTEBOOK_GUIDS_FIELD_DESC);
      protocol.writeListBegin(new TList(TType.STRING, this.notebookGuids.size()));
      for (String notebookGuid : this.notebookGuids)
      {
        protocol.writeString(notebookGuid);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
    }
    if (isSetAccessInfo())
    {
      protocol.writeFieldBegin(ACCESS_INFO_FIELD_DESC);
      this.accessInfo.write(protocol);
      protocol.writeFieldEnd();
    }
    if (isSetNotebookRestrictions())
    {
      protocol.writeFieldBegin(NOTEBOOK_RESTRICTIONS_FIELD_DESC);
      this.notebookRestrictions.write(protocol);
      protocol.writeFieldEnd();
    }
    if (isSetAggregations())
    {
      protocol.writeFieldBegin(AGGREGATIONS_FIELD_DESC);
      this.aggregations.write(protocol);
      protocol.writeFieldEnd();
    }
    if (isSetMember())
    {
      protocol.writeFieldBegin(MEMBER_FIELD_DESC);
      protocol.writeBool(this.member);
      protocol.writeFieldEnd();
    }
    // This STOP marker is what ends read's loop on the receiving side.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
