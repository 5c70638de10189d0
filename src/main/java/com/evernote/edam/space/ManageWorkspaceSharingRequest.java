/*
 * Holds a request that names a workspace by a GUID string and carries three optional lists:
 * memberships to update, invitations to create or update, and membership GUID strings to remove.
 * It converts itself to and from a Thrift protocol stream. A field counts as present exactly when
 * it is non-null, so the isSet methods, equals and write all rely on null checks rather than
 * separate flags. Callers fill the request through the setters, or through the addTo methods that
 * create a list on first use, and then call write. read does the reverse, filling fields as they
 * arrive on the stream and handing each struct element to that element's own read.
 */
package com.evernote.edam.space;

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

public class ManageWorkspaceSharingRequest implements TBase<ManageWorkspaceSharingRequest> {
    /**
     * Descriptors used by write. The short ids 1 to 4 are the values read switches on, so an id
     * here must match its case in read or that field is skipped when read back.
     */
    public static final TStruct STRUCT_DESC = new TStruct("ManageWorkspaceSharingRequest");
    public static final TField WORKSPACE_GUID_FIELD_DESC = new TField("workspaceGuid", TType.STRING, (short) 1);
    public static final TField MEMBERSHIPS_TO_UPDATE_FIELD_DESC = new TField("membershipsToUpdate", TType.LIST, (short) 2);
    public static final TField INVITATIONS_TO_CREATE_OR_UPDATE_FIELD_DESC = new TField("invitationsToCreateOrUpdate", TType.LIST, (short) 3);
    public static final TField MEMBERSHIPS_TO_REMOVE_FIELD_DESC = new TField("membershipsToRemove", TType.LIST, (short) 4);
    /**
     * Each field is unset while null. An empty list still counts as set and is written as a
     * zero-length list.
     */
    private List<WorkspaceInvitation> invitationsToCreateOrUpdate;
    private List<String> membershipsToRemove;
    private List<WorkspaceMembership> membershipsToUpdate;
    private String workspaceGuid;

    /**
     * The list is created lazily on the first add, so after one call
     * isSetInvitationsToCreateOrUpdate returns true. The argument is appended as given, without
     * checks.
     */
    public void addToInvitationsToCreateOrUpdate(WorkspaceInvitation workspaceInvitation) {
        if (this.invitationsToCreateOrUpdate == null) {
            this.invitationsToCreateOrUpdate = new ArrayList();
        }
        this.invitationsToCreateOrUpdate.add(workspaceInvitation);
    }

    /**
     * Same lazy creation as the other add methods, but the elements are plain GUID strings rather
     * than structs.
     */
    public void addToMembershipsToRemove(String membershipGuid) {
        if (this.membershipsToRemove == null) {
            this.membershipsToRemove = new ArrayList();
        }
        this.membershipsToRemove.add(membershipGuid);
    }

    public void addToMembershipsToUpdate(WorkspaceMembership workspaceMembership) {
        if (this.membershipsToUpdate == null) {
            this.membershipsToUpdate = new ArrayList();
        }
        this.membershipsToUpdate.add(workspaceMembership);
    }

    /**
     * The instanceof test also returns false for null. Each field then passes only if both sides
     * leave it unset, or both set it to equal values. For example, a request whose
     * membershipsToRemove is an empty list differs from one where it is null, because the empty
     * list counts as set. Lists compare element by element in order through List.equals.
     */
    public boolean equals(Object that) {
        if (!(that instanceof ManageWorkspaceSharingRequest)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        ManageWorkspaceSharingRequest manageWorkspaceSharingRequest = (ManageWorkspaceSharingRequest) that;
        boolean thisHasWorkspaceGuid = isSetWorkspaceGuid();
        boolean thatHasWorkspaceGuid = manageWorkspaceSharingRequest.isSetWorkspaceGuid();
        if ((thisHasWorkspaceGuid || thatHasWorkspaceGuid) && !(thisHasWorkspaceGuid && thatHasWorkspaceGuid && this.workspaceGuid.equals(manageWorkspaceSharingRequest.workspaceGuid))) {
            return false;
        }
        boolean thisHasMembershipsToUpdate = isSetMembershipsToUpdate();
        boolean thatHasMembershipsToUpdate = manageWorkspaceSharingRequest.isSetMembershipsToUpdate();
        if ((thisHasMembershipsToUpdate || thatHasMembershipsToUpdate) && !(thisHasMembershipsToUpdate && thatHasMembershipsToUpdate && this.membershipsToUpdate.equals(manageWorkspaceSharingRequest.membershipsToUpdate))) {
            return false;
        }
        boolean thisHasInvitationsToCreateOrUpdate = isSetInvitationsToCreateOrUpdate();
        boolean thatHasInvitationsToCreateOrUpdate = manageWorkspaceSharingRequest.isSetInvitationsToCreateOrUpdate();
        if ((thisHasInvitationsToCreateOrUpdate || thatHasInvitationsToCreateOrUpdate) && !(thisHasInvitationsToCreateOrUpdate && thatHasInvitationsToCreateOrUpdate && this.invitationsToCreateOrUpdate.equals(manageWorkspaceSharingRequest.invitationsToCreateOrUpdate))) {
            return false;
        }
        boolean thisHasMembershipsToRemove = isSetMembershipsToRemove();
        boolean thatHasMembershipsToRemove = manageWorkspaceSharingRequest.isSetMembershipsToRemove();
        if ((thisHasMembershipsToRemove || thatHasMembershipsToRemove) && !(thisHasMembershipsToRemove && thatHasMembershipsToRemove && this.membershipsToRemove.equals(manageWorkspaceSharingRequest.membershipsToRemove))) {
            return false;
        }
        return true;
    }

    /**
     * Returns the held list itself, so changes made through it change what write later sends.
     */
    public List<WorkspaceInvitation> getInvitationsToCreateOrUpdate() {
        return this.invitationsToCreateOrUpdate;
    }

    public List<String> getMembershipsToRemove() {
        return this.membershipsToRemove;
    }

    public List<WorkspaceMembership> getMembershipsToUpdate() {
        return this.membershipsToUpdate;
    }

    public String getWorkspaceGuid() {
        return this.workspaceGuid;
    }

    /**
     * Returns 0 for every instance, so requests that are equal always share a hash.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Presence is defined purely by non-null here, so there is no separate flag to keep in step
     * with the field.
     */
    public boolean isSetInvitationsToCreateOrUpdate() {
        return this.invitationsToCreateOrUpdate != null;
    }

    public boolean isSetMembershipsToRemove() {
        return this.membershipsToRemove != null;
    }

    public boolean isSetMembershipsToUpdate() {
        return this.membershipsToUpdate != null;
    }

    public boolean isSetWorkspaceGuid() {
        return this.workspaceGuid != null;
    }

    /**
     * Reads fields until the STOP marker that write emits last. Unknown field ids, and known ids
     * arriving with an unexpected wire type, are passed to TProtocolUtil.skip instead of failing,
     * so they do not stop parsing. A field absent from the stream keeps whatever value this object
     * already held.
     */
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            if (field.type != TType.STOP) {
                short fieldId = field.id;
                TList list;
                int i;
                switch (fieldId) {
                    case 1:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        } else {
                            this.workspaceGuid = tProtocol.readString();
                            break;
                        }
                    case 2:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        } else {
                            // A new list is allocated with the declared size as its initial
                            // capacity, replacing any earlier list, so a field id repeated in the
                            // stream keeps only its last occurrence. Each element is a fresh
                            // WorkspaceMembership that reads its own nested struct.
                            list = tProtocol.readListBegin();
                            this.membershipsToUpdate = new ArrayList(list.size);
                            for (i = 0; i < list.size; i++) {
                                WorkspaceMembership workspaceMembership = new WorkspaceMembership();
                                workspaceMembership.read(tProtocol);
                                this.membershipsToUpdate.add(workspaceMembership);
                            }
                            tProtocol.readListEnd();
                            break;
                        }
                    case 3:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        } else {
                            list = tProtocol.readListBegin();
                            this.invitationsToCreateOrUpdate = new ArrayList(list.size);
                            for (i = 0; i < list.size; i++) {
                                WorkspaceInvitation workspaceInvitation = new WorkspaceInvitation();
                                workspaceInvitation.read(tProtocol);
                                this.invitationsToCreateOrUpdate.add(workspaceInvitation);
                            }
                            tProtocol.readListEnd();
                            break;
                        }
                    case 4:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        } else {
                            // Elements of this list are read as plain strings, matching the STRING
                            // element type that write declares for it.
                            list = tProtocol.readListBegin();
                            this.membershipsToRemove = new ArrayList(list.size);
                            for (i = 0; i < list.size; i++) {
                                this.membershipsToRemove.add(tProtocol.readString());
                            }
                            tProtocol.readListEnd();
                            break;
                        }
                    default:
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                }
                // Runs after every field, including skipped ones, so the protocol's begin/end
                // field calls stay paired.
                tProtocol.readFieldEnd();
            } else {
                tProtocol.readStructEnd();
                return;
            }
        }
    }

    /**
     * Stores the caller's list itself. Passing null marks the field unset.
     */
    public void setInvitationsToCreateOrUpdate(List<WorkspaceInvitation> list) {
        this.invitationsToCreateOrUpdate = list;
    }

    /**
     * Only false has an effect, clearing the field to null. True leaves the field as it is,
     * because a list field becomes set only by holding a non-null value.
     */
    public void setInvitationsToCreateOrUpdateIsSet(boolean value) {
        if (!value) {
            this.invitationsToCreateOrUpdate = null;
        }
    }

    public void setMembershipsToRemove(List<String> list) {
        this.membershipsToRemove = list;
    }

    public void setMembershipsToRemoveIsSet(boolean value) {
        if (!value) {
            this.membershipsToRemove = null;
        }
    }

    public void setMembershipsToUpdate(List<WorkspaceMembership> list) {
        this.membershipsToUpdate = list;
    }

    public void setMembershipsToUpdateIsSet(boolean value) {
        if (!value) {
            this.membershipsToUpdate = null;
        }
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    /**
     * The same rule applies to the GUID: false clears it, and true does nothing.
     */
    public void setWorkspaceGuidIsSet(boolean value) {
        if (!value) {
            this.workspaceGuid = null;
        }
    }

    /**
     * Writes fields in id order 1 to 4, omitting any unset field, then ends with a field stop that
     * the loop in read waits for. Each list header carries its element type and current size. For
     * example, a membershipsToUpdate with two entries writes a STRUCT list header of size 2
     * followed by two nested structs, so the list must not change size while it is being written.
     */
    public void write(TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(STRUCT_DESC);
        if (isSetWorkspaceGuid()) {
            tProtocol.writeFieldBegin(WORKSPACE_GUID_FIELD_DESC);
            tProtocol.writeString(this.workspaceGuid);
            tProtocol.writeFieldEnd();
        }
        if (isSetMembershipsToUpdate()) {
            tProtocol.writeFieldBegin(MEMBERSHIPS_TO_UPDATE_FIELD_DESC);
            tProtocol.writeListBegin(new TList(TType.STRUCT, this.membershipsToUpdate.size()));
            for (WorkspaceMembership membership : this.membershipsToUpdate) {
                membership.write(tProtocol);
            }
            tProtocol.writeListEnd();
            tProtocol.writeFieldEnd();
        }
        if (isSetInvitationsToCreateOrUpdate()) {
            tProtocol.writeFieldBegin(INVITATIONS_TO_CREATE_OR_UPDATE_FIELD_DESC);
            tProtocol.writeListBegin(new TList(TType.STRUCT, this.invitationsToCreateOrUpdate.size()));
            for (WorkspaceInvitation invitation : this.invitationsToCreateOrUpdate) {
                invitation.write(tProtocol);
            }
            tProtocol.writeListEnd();
            tProtocol.writeFieldEnd();
        }
        if (isSetMembershipsToRemove()) {
            tProtocol.writeFieldBegin(MEMBERSHIPS_TO_REMOVE_FIELD_DESC);
            // This list is declared with STRING elements, unlike the two struct lists above, and
            // each GUID is written directly with writeString.
            tProtocol.writeListBegin(new TList(TType.STRING, this.membershipsToRemove.size()));
            for (String membershipGuid : this.membershipsToRemove) {
                tProtocol.writeString(membershipGuid);
            }
            tProtocol.writeListEnd();
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
