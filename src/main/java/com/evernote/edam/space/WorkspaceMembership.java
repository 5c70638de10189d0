/*
 * Represents a workspace membership with three optional reference fields, a nested common
 * membership struct, a workspace GUID and a privilege enum, and reads and writes it over a Thrift
 * protocol. Presence is simply non-null, and the setXIsSet methods can only clear a field. write
 * emits present fields in id order 1 to 3 and ends with STOP. read loops over incoming fields
 * until STOP, skipping unknown ids and wrong wire types. equals pairs presence and value per
 * field.
 */
package com.evernote.edam.space;

import com.evernote.edam.membership.MembershipCommon;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class WorkspaceMembership implements TBase<WorkspaceMembership> {
    private MembershipCommon common;
    private String workspaceGuid;
    private WorkspacePrivilegeLevel privilege;
    public static final TStruct STRUCT_DESC = new TStruct("WorkspaceMembership");
    /**
     * read matches these ids and wire types and write emits them; a field with the right id but
     * another type is skipped on read.
     */
    public static final TField COMMON_FIELD_DESC = new TField("common", TType.STRUCT, (short)1);
    public static final TField WORKSPACE_GUID_FIELD_DESC = new TField("workspaceGuid", TType.STRING, (short)2);
    public static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short)3);

    @Override
    public boolean equals(Object that) {
        // A null or foreign-typed argument fails the instanceof test and returns false at once.
        if (!(that instanceof WorkspaceMembership)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        WorkspaceMembership workspaceMembership = (WorkspaceMembership)that;
        boolean thisPresentCommon = isSetCommon();
        boolean thatPresentCommon = workspaceMembership.isSetCommon();
        // A field missing on both sides counts as equal, for example two empty memberships compare
        // equal; missing on one side only makes them unequal.
        if (thisPresentCommon || thatPresentCommon) {
            if (!(thisPresentCommon && thatPresentCommon && this.common.equals(workspaceMembership.common))) {
                return false;
            }
        }
        boolean thisPresentWorkspaceGuid = isSetWorkspaceGuid();
        boolean thatPresentWorkspaceGuid = workspaceMembership.isSetWorkspaceGuid();
        if (thisPresentWorkspaceGuid || thatPresentWorkspaceGuid) {
            if (!(thisPresentWorkspaceGuid && thatPresentWorkspaceGuid && this.workspaceGuid.equals(workspaceMembership.workspaceGuid))) {
                return false;
            }
        }
        boolean thisPresentPrivilege = isSetPrivilege();
        boolean thatPresentPrivilege = workspaceMembership.isSetPrivilege();
        if (thisPresentPrivilege || thatPresentPrivilege) {
            // Only reached with both privileges non-null, so calling equals on this.privilege
            // cannot hit a null.
            if (!(thisPresentPrivilege && thatPresentPrivilege && this.privilege.equals(workspaceMembership.privilege))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the stored MembershipCommon itself, so edits through it change this membership
     * directly.
     */
    public MembershipCommon getCommon() {
        return this.common;
    }

    public WorkspacePrivilegeLevel getPrivilege() {
        return this.privilege;
    }

    public String getWorkspaceGuid() {
        return this.workspaceGuid;
    }

    public boolean isSetCommon() {
        return this.common != null;
    }

    public boolean isSetPrivilege() {
        return this.privilege != null;
    }

    public boolean isSetWorkspaceGuid() {
        return this.workspaceGuid != null;
    }

    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type != TType.STOP) {
                // Switch on field id; cases 1 to 3 each guard on wire type and fall back to
                // skipping.
                switch (field.id) {
                    case 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // A fresh MembershipCommon is built and reads itself from the same
                            // stream, consuming through its own STOP.
                            this.common = new MembershipCommon();
                            this.common.read(iprot);
                            break;
                        }
                    case 2:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.workspaceGuid = iprot.readString();
                            break;
                        }
                    case 3:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // The I32 becomes an enum through findByValue, mirroring getValue in
                            // write.
                            this.privilege = WorkspacePrivilegeLevel.findByValue(iprot.readI32());
                            break;
                        }
                    // Unrecognised ids are skipped whole, whatever their type, so the read carries
                    // on past them.
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            } else {
                // The loop exits only at STOP; fields not found in the stream keep the values held
                // before read.
                iprot.readStructEnd();
                return;
            }
        }
    }

    /**
     * Assigning null here makes the field absent, the same as setCommonIsSet(false).
     */
    public void setCommon(MembershipCommon membershipCommon) {
        this.common = membershipCommon;
    }

    /**
     * Only false does anything, nulling common; true leaves the field unchanged since there is no
     * value to supply.
     */
    public void setCommonIsSet(boolean value) {
        if (!value) {
            this.common = null;
        }
    }

    public void setPrivilege(WorkspacePrivilegeLevel workspacePrivilegeLevel) {
        this.privilege = workspacePrivilegeLevel;
    }

    public void setPrivilegeIsSet(boolean value) {
        if (!value) {
            this.privilege = null;
        }
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public void setWorkspaceGuidIsSet(boolean value) {
        if (!value) {
            this.workspaceGuid = null;
        }
    }

    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Null fields are left out entirely, so a membership with only a GUID writes a single
        // field before STOP.
        if (isSetCommon()) {
            oprot.writeFieldBegin(COMMON_FIELD_DESC);
            this.common.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetWorkspaceGuid()) {
            oprot.writeFieldBegin(WORKSPACE_GUID_FIELD_DESC);
            oprot.writeString(this.workspaceGuid);
            oprot.writeFieldEnd();
        }
        if (isSetPrivilege()) {
            oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
            // The privilege is sent as its getValue integer, not as a name.
            oprot.writeI32(this.privilege.getValue());
            oprot.writeFieldEnd();
        }
        // STOP closes the field list so the reader's loop terminates.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * A single constant for all instances still satisfies the rule that equal objects share a hash
     * code.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
