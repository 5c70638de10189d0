/*
 * Holds the result of a workspace invitation call as a Thrift struct with four optional struct
 * fields: an invitation, a membership, an identity and an error response. A field counts as
 * present only when its reference is non-null, and equals, write and the isSet helpers all test
 * that same condition. read fills the fields from a protocol stream by field id and skips anything
 * unknown or of the wrong type. write emits only the present fields and then a stop marker, so a
 * struct that is written and read back keeps the same set of fields.
 */
package com.evernote.edam.space;

import com.evernote.edam.type.Identity;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class ManageWorkspaceInvitationResponse implements TBase<ManageWorkspaceInvitationResponse> {
    /**
     * write uses these descriptors, and their short ids 1 to 4 are what read's switch matches on,
     * so changing an id here without changing the matching case breaks the round trip.
     */
    public static final TStruct STRUCT_DESC = new TStruct("ManageWorkspaceInvitationResponse");
    public static final TField INVITATION_FIELD_DESC = new TField("invitation", TType.STRUCT, (short) 1);
    public static final TField MEMBERSHIP_FIELD_DESC = new TField("membership", TType.STRUCT, (short) 2);
    public static final TField IDENTITY_FIELD_DESC = new TField("identity", TType.STRUCT, (short) 3);
    public static final TField ERROR_RESPONSE_FIELD_DESC = new TField("errorResponse", TType.STRUCT, (short) 4);
    /**
     * Each of these four fields is optional: null means absent, and an absent field is never
     * written.
     */
    private ErrorResponse errorResponse;
    private Identity identity;
    private WorkspaceInvitation invitation;
    private WorkspaceMembership membership;

    @Override
    public boolean equals(Object obj) {
        // A null argument fails this instanceof test, so equals(null) returns false before the
        // identity shortcut is reached.
        if (!(obj instanceof ManageWorkspaceInvitationResponse)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        ManageWorkspaceInvitationResponse manageWorkspaceInvitationResponse = (ManageWorkspaceInvitationResponse) obj;
        boolean thisHasInvitation = isSetInvitation();
        boolean thatHasInvitation = manageWorkspaceInvitationResponse.isSetInvitation();
        // A field matches when it is unset on both sides; if only one side has it, or both have
        // values that differ, the objects are unequal. For example, invitation set here and null
        // there gives (true || false) && !(false), which is true, so false is returned.
        if ((thisHasInvitation || thatHasInvitation) && !(thisHasInvitation && thatHasInvitation && this.invitation.equals(manageWorkspaceInvitationResponse.invitation))) {
            return false;
        }
        boolean thisHasMembership = isSetMembership();
        boolean thatHasMembership = manageWorkspaceInvitationResponse.isSetMembership();
        if ((thisHasMembership || thatHasMembership) && !(thisHasMembership && thatHasMembership && this.membership.equals(manageWorkspaceInvitationResponse.membership))) {
            return false;
        }
        boolean thisHasIdentity = isSetIdentity();
        boolean thatHasIdentity = manageWorkspaceInvitationResponse.isSetIdentity();
        if ((thisHasIdentity || thatHasIdentity) && !(thisHasIdentity && thatHasIdentity && this.identity.equals(manageWorkspaceInvitationResponse.identity))) {
            return false;
        }
        boolean thisHasErrorResponse = isSetErrorResponse();
        boolean thatHasErrorResponse = manageWorkspaceInvitationResponse.isSetErrorResponse();
        // The last field folds the same test into the return value, so true comes back only after
        // every field has passed.
        return !((thisHasErrorResponse || thatHasErrorResponse) && !(thisHasErrorResponse && thatHasErrorResponse && this.errorResponse.equals(manageWorkspaceInvitationResponse.errorResponse)));
    }

    public ErrorResponse getErrorResponse() {
        return this.errorResponse;
    }

    public Identity getIdentity() {
        return this.identity;
    }

    public WorkspaceInvitation getInvitation() {
        return this.invitation;
    }

    public WorkspaceMembership getMembership() {
        return this.membership;
    }

    @Override
    public int hashCode() {
        // Every instance returns 0, which stays consistent with equals because any two objects it
        // calls equal share that value.
        return 0;
    }

    public boolean isSetErrorResponse() {
        return this.errorResponse != null;
    }

    public boolean isSetIdentity() {
        return this.identity != null;
    }

    public boolean isSetInvitation() {
        return this.invitation != null;
    }

    public boolean isSetMembership() {
        return this.membership != null;
    }

    @Override // com.evernote.thrift.TBase
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            // Fields are read one at a time until the protocol reports a STOP type, which ends the
            // struct.
            TField field = tProtocol.readFieldBegin();
            if (field.type == TType.STOP) {
                tProtocol.readStructEnd();
                return;
            }
            // Dispatch is by numeric id, not by name. A known id whose wire type is not STRUCT is
            // skipped rather than failing, and ids other than 1 to 4 are skipped so that extra
            // fields do not stop the read. Fields missing from the stream keep the values this
            // object already held, and a repeated id replaces the earlier value.
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        // A fresh object is made for each occurrence and filled by its own read,
                        // which consumes the nested struct up to its own stop marker.
                        this.invitation = new WorkspaceInvitation();
                        this.invitation.read(tProtocol);
                        break;
                    }
                case 2:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.membership = new WorkspaceMembership();
                        this.membership.read(tProtocol);
                        break;
                    }
                case 3:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.identity = new Identity();
                        this.identity.read(tProtocol);
                        break;
                    }
                case 4:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.errorResponse = new ErrorResponse();
                        this.errorResponse.read(tProtocol);
                        break;
                    }
                default:
                    TProtocolUtil.skip(tProtocol, field.type);
                    break;
            }
            tProtocol.readFieldEnd();
        }
    }

    public void setErrorResponse(ErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }

    /**
     * Only false has an effect, and it clears the field; true leaves the field as it is, because
     * being set just means holding a non-null reference.
     */
    public void setErrorResponseIsSet(boolean value) {
        if (!value) {
            this.errorResponse = null;
        }
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public void setIdentityIsSet(boolean value) {
        if (!value) {
            this.identity = null;
        }
    }

    public void setInvitation(WorkspaceInvitation workspaceInvitation) {
        this.invitation = workspaceInvitation;
    }

    public void setInvitationIsSet(boolean value) {
        if (!value) {
            this.invitation = null;
        }
    }

    public void setMembership(WorkspaceMembership workspaceMembership) {
        this.membership = workspaceMembership;
    }

    public void setMembershipIsSet(boolean value) {
        if (!value) {
            this.membership = null;
        }
    }

    @Override // com.evernote.thrift.TBase
    public void write(TProtocol tProtocol) throws TException {
        // Fields go out in id order from 1 to 4 and only when non-null, so an empty response
        // writes just the struct framing and the stop marker.
        tProtocol.writeStructBegin(STRUCT_DESC);
        if (isSetInvitation()) {
            tProtocol.writeFieldBegin(INVITATION_FIELD_DESC);
            this.invitation.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        if (isSetMembership()) {
            tProtocol.writeFieldBegin(MEMBERSHIP_FIELD_DESC);
            this.membership.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        if (isSetIdentity()) {
            tProtocol.writeFieldBegin(IDENTITY_FIELD_DESC);
            this.identity.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        if (isSetErrorResponse()) {
            tProtocol.writeFieldBegin(ERROR_RESPONSE_FIELD_DESC);
            this.errorResponse.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        // The stop marker is what ends read's loop on the receiving side.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
