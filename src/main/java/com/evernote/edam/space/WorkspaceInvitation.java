/*
 * Carries a workspace invitation as four optional fields: a nested common invitation struct, a
 * workspace GUID string, a privilege enum and a nested contact struct. It serializes them over a
 * Thrift protocol. Every field is a reference, so null alone marks absence and no flag array is
 * kept. write emits present fields in id order and hands the two nested structs to their own
 * write, read rebuilds them through their own read, and equals pairs presence and value for each
 * field in turn.
 */
package com.evernote.edam.space;

import com.evernote.edam.membership.InvitationCommon;
import com.evernote.edam.type.Contact;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class WorkspaceInvitation implements TBase<WorkspaceInvitation> {
    private InvitationCommon common;
    private String workspaceGuid;
    private WorkspacePrivilegeLevel privilege;
    private Contact contact;
    public static final TStruct STRUCT_DESC = new TStruct("WorkspaceInvitation");
    /**
     * Ids 1 to 4 with these wire types are what read switches on and write emits, so both sides of
     * an exchange must agree on them.
     */
    public static final TField COMMON_FIELD_DESC = new TField("common", TType.STRUCT, (short)1);
    public static final TField WORKSPACE_GUID_FIELD_DESC = new TField("workspaceGuid", TType.STRING, (short)2);
    public static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short)3);
    public static final TField CONTACT_FIELD_DESC = new TField("contact", TType.STRUCT, (short)4);

    @Override
    public boolean equals(Object that) {
        // instanceof also rejects null, so comparing with null returns false without touching any
        // field.
        if (!(that instanceof WorkspaceInvitation)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        WorkspaceInvitation workspaceInvitation = (WorkspaceInvitation)that;
        boolean thisPresentCommon = isSetCommon();
        boolean thatPresentCommon = workspaceInvitation.isSetCommon();
        // Absent on both sides passes; present on one side only fails; present on both defers to
        // the nested struct's own equals.
        if (thisPresentCommon || thatPresentCommon) {
            if (!(thisPresentCommon && thatPresentCommon && this.common.equals(workspaceInvitation.common))) {
                return false;
            }
        }
        boolean thisPresentWorkspaceGuid = isSetWorkspaceGuid();
        boolean thatPresentWorkspaceGuid = workspaceInvitation.isSetWorkspaceGuid();
        if (thisPresentWorkspaceGuid || thatPresentWorkspaceGuid) {
            if (!(thisPresentWorkspaceGuid && thatPresentWorkspaceGuid && this.workspaceGuid.equals(workspaceInvitation.workspaceGuid))) {
                return false;
            }
        }
        boolean thisPresentPrivilege = isSetPrivilege();
        boolean thatPresentPrivilege = workspaceInvitation.isSetPrivilege();
        if (thisPresentPrivilege || thatPresentPrivilege) {
            // Enum constants compare by identity, so two invitations match here only when they
            // hold the same privilege constant.
            if (!(thisPresentPrivilege && thatPresentPrivilege && this.privilege.equals(workspaceInvitation.privilege))) {
                return false;
            }
        }
        boolean thisPresentContact = isSetContact();
        boolean thatPresentContact = workspaceInvitation.isSetContact();
        if (thisPresentContact || thatPresentContact) {
            if (!(thisPresentContact && thatPresentContact && this.contact.equals(workspaceInvitation.contact))) {
                return false;
            }
        }
        // Reached only when all four fields matched under the presence and value rules above.
        return true;
    }

    /**
     * Returns the stored nested object itself, so changes made through it show up in this
     * invitation and in what write emits.
     */
    public InvitationCommon getCommon() {
        return this.common;
    }

    public Contact getContact() {
        return this.contact;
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

    public boolean isSetContact() {
        return this.contact != null;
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
                // Each case checks the wire type before reading, so a known id arriving with
                // another type is skipped rather than misread.
                switch (field.id) {
                    case 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // A new InvitationCommon is built for each occurrence, so if id 1
                            // appears twice the later one replaces the earlier; the nested read
                            // consumes up to its own STOP.
                            this.common = new InvitationCommon();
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
                            // The wire integer is mapped back to an enum through findByValue, the
                            // reverse of the getValue call in write.
                            this.privilege = WorkspacePrivilegeLevel.findByValue(iprot.readI32());
                            break;
                        }
                    case 4:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // Same pattern as common: a fresh Contact reads its own fields and
                            // STOP from the same stream.
                            this.contact = new Contact();
                            this.contact.read(iprot);
                            break;
                        }
                    // Ids outside 1 to 4 are skipped whole, so extra fields do not stop the read.
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            } else {
                // Returns at STOP; fields absent from the stream keep the values this object held
                // before the call.
                iprot.readStructEnd();
                return;
            }
        }
    }

    /**
     * Passing null has the same effect as setCommonIsSet(false): the field becomes absent and
     * write omits it.
     */
    public void setCommon(InvitationCommon invitationCommon) {
        this.common = invitationCommon;
    }

    /**
     * Only false has an effect, nulling the field; true cannot create a value and leaves the field
     * as is.
     */
    public void setCommonIsSet(boolean value) {
        if (!value) {
            this.common = null;
        }
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setContactIsSet(boolean value) {
        if (!value) {
            this.contact = null;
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
        // Each field is written only when non-null, so an invitation with nothing set produces
        // just the struct markers and STOP.
        if (isSetCommon()) {
            oprot.writeFieldBegin(COMMON_FIELD_DESC);
            // The nested struct writes its own begin, fields and STOP inside this one field.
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
            // The privilege goes out as the enum's getValue integer, which read turns back with
            // findByValue.
            oprot.writeI32(this.privilege.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetContact()) {
            oprot.writeFieldBegin(CONTACT_FIELD_DESC);
            this.contact.write(oprot);
            oprot.writeFieldEnd();
        }
        // The STOP marker ends the reader's field loop; without it read would run on into the
        // following data.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * One constant for every instance keeps hashCode consistent with equals, since equal objects
     * always get equal hash codes.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
