/*
 * Holds the reply to a workspace sharing request and converts it to and from a Thrift protocol
 * stream. The reply carries a boolean containsNoErrors and three optional lists of response
 * structs: one for memberships updated, one for invitations created or updated, and one for
 * memberships removed. The three lists count as present when non-null. The primitive boolean
 * cannot be null, so its presence is tracked in a one-slot flag array, which setContainsNoErrors,
 * read, isSetContainsNoErrors, equals and write all consult. read fills fields as they appear on
 * the stream and hands each list element to that element type's own read. write emits only present
 * fields, handing each element to its own write.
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

public class ManageWorkspaceSharingResponse implements TBase<ManageWorkspaceSharingResponse> {
    /**
     * Index of the containsNoErrors presence flag in __isset_vector. The array needs only one slot
     * because containsNoErrors is the only primitive field.
     */
    public static final int __CONTAINSNOERRORS_ISSET_ID = 0;
    public static final TStruct STRUCT_DESC = new TStruct("ManageWorkspaceSharingResponse");
    /**
     * Field ids 1 to 4 must match the cases in read, or the field is skipped when read back.
     */
    public static final TField CONTAINS_NO_ERRORS_FIELD_DESC = new TField("containsNoErrors", TType.BOOL, (short) 1);
    public static final TField MEMBERSHIPS_TO_UPDATE_RESPONSE_FIELD_DESC = new TField("membershipsToUpdateResponse", TType.LIST, (short) 2);
    public static final TField INVITATIONS_TO_CREATE_OR_UPDATE_RESPONSE_FIELD_DESC = new TField("invitationsToCreateOrUpdateResponse", TType.LIST, (short) 3);
    public static final TField MEMBERSHIPS_TO_REMOVE_RESPONSE_FIELD_DESC = new TField("membershipsToRemoveResponse", TType.LIST, (short) 4);
    /**
     * Defaults to false. Without the presence flag, that default could not be told apart from an
     * explicit false.
     */
    private boolean containsNoErrors;
    private List<ManageWorkspaceInvitationResponse> invitationsToCreateOrUpdateResponse;
    private List<ManageWorkspaceRemoveResponse> membershipsToRemoveResponse;
    private List<ManageWorkspaceMembershipResponse> membershipsToUpdateResponse;
    /**
     * Starts all false, so a new response reports containsNoErrors as unset until
     * setContainsNoErrors or read assigns it.
     */
    private boolean[] __isset_vector = new boolean[1];

    /**
     * The list is created on first use, so a single call is enough to make this field count as
     * set.
     */
    public void addToInvitationsToCreateOrUpdateResponse(ManageWorkspaceInvitationResponse manageWorkspaceInvitationResponse) {
        if (this.invitationsToCreateOrUpdateResponse == null) {
            this.invitationsToCreateOrUpdateResponse = new ArrayList();
        }
        this.invitationsToCreateOrUpdateResponse.add(manageWorkspaceInvitationResponse);
    }

    public void addToMembershipsToRemoveResponse(ManageWorkspaceRemoveResponse manageWorkspaceRemoveResponse) {
        if (this.membershipsToRemoveResponse == null) {
            this.membershipsToRemoveResponse = new ArrayList();
        }
        this.membershipsToRemoveResponse.add(manageWorkspaceRemoveResponse);
    }

    public void addToMembershipsToUpdateResponse(ManageWorkspaceMembershipResponse manageWorkspaceMembershipResponse) {
        if (this.membershipsToUpdateResponse == null) {
            this.membershipsToUpdateResponse = new ArrayList();
        }
        this.membershipsToUpdateResponse.add(manageWorkspaceMembershipResponse);
    }

    /**
     * For containsNoErrors the comparison goes through the presence flag, not the value alone. A
     * response read from a stream whose field 1 is false (flag set) differs from a new response
     * (flag unset), even though both hold false. The list fields follow the same rule with null as
     * unset, so an empty list differs from a null one. Lists compare in order through List.equals.
     */
    public boolean equals(Object that) {
        if (!(that instanceof ManageWorkspaceSharingResponse)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        ManageWorkspaceSharingResponse manageWorkspaceSharingResponse = (ManageWorkspaceSharingResponse) that;
        boolean thisHasContainsNoErrors = isSetContainsNoErrors();
        boolean thatHasContainsNoErrors = manageWorkspaceSharingResponse.isSetContainsNoErrors();
        if ((thisHasContainsNoErrors || thatHasContainsNoErrors) && !(thisHasContainsNoErrors && thatHasContainsNoErrors && this.containsNoErrors == manageWorkspaceSharingResponse.containsNoErrors)) {
            return false;
        }
        boolean thisHasMembershipsToUpdateResponse = isSetMembershipsToUpdateResponse();
        boolean thatHasMembershipsToUpdateResponse = manageWorkspaceSharingResponse.isSetMembershipsToUpdateResponse();
        if ((thisHasMembershipsToUpdateResponse || thatHasMembershipsToUpdateResponse) && !(thisHasMembershipsToUpdateResponse && thatHasMembershipsToUpdateResponse && this.membershipsToUpdateResponse.equals(manageWorkspaceSharingResponse.membershipsToUpdateResponse))) {
            return false;
        }
        boolean thisHasInvitationsToCreateOrUpdateResponse = isSetInvitationsToCreateOrUpdateResponse();
        boolean thatHasInvitationsToCreateOrUpdateResponse = manageWorkspaceSharingResponse.isSetInvitationsToCreateOrUpdateResponse();
        if ((thisHasInvitationsToCreateOrUpdateResponse || thatHasInvitationsToCreateOrUpdateResponse) && !(thisHasInvitationsToCreateOrUpdateResponse && thatHasInvitationsToCreateOrUpdateResponse && this.invitationsToCreateOrUpdateResponse.equals(manageWorkspaceSharingResponse.invitationsToCreateOrUpdateResponse))) {
            return false;
        }
        boolean thisHasMembershipsToRemoveResponse = isSetMembershipsToRemoveResponse();
        boolean thatHasMembershipsToRemoveResponse = manageWorkspaceSharingResponse.isSetMembershipsToRemoveResponse();
        if ((thisHasMembershipsToRemoveResponse || thatHasMembershipsToRemoveResponse) && !(thisHasMembershipsToRemoveResponse && thatHasMembershipsToRemoveResponse && this.membershipsToRemoveResponse.equals(manageWorkspaceSharingResponse.membershipsToRemoveResponse))) {
            return false;
        }
        return true;
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it change what write
     * sends.
     */
    public List<ManageWorkspaceInvitationResponse> getInvitationsToCreateOrUpdateResponse() {
        return this.invitationsToCreateOrUpdateResponse;
    }

    public List<ManageWorkspaceRemoveResponse> getMembershipsToRemoveResponse() {
        return this.membershipsToRemoveResponse;
    }

    public List<ManageWorkspaceMembershipResponse> getMembershipsToUpdateResponse() {
        return this.membershipsToUpdateResponse;
    }

    /**
     * Returns 0 for every instance, so responses that are equal always share a hash.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Returns false both when the value was set to false and when it was never set. Use
     * isSetContainsNoErrors to tell the two cases apart.
     */
    public boolean isContainsNoErrors() {
        return this.containsNoErrors;
    }

    public boolean isSetContainsNoErrors() {
        return this.__isset_vector[0];
    }

    public boolean isSetInvitationsToCreateOrUpdateResponse() {
        return this.invitationsToCreateOrUpdateResponse != null;
    }

    public boolean isSetMembershipsToRemoveResponse() {
        return this.membershipsToRemoveResponse != null;
    }

    public boolean isSetMembershipsToUpdateResponse() {
        return this.membershipsToUpdateResponse != null;
    }

    /**
     * Loops until the STOP marker. Unknown ids, and known ids with a mismatched wire type, are
     * skipped rather than failing. A field missing from the stream keeps its earlier value, and
     * for containsNoErrors also its earlier presence flag.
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
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        } else {
                            // The flag is raised only after a successful readBool. A field 1
                            // arriving with a non-BOOL type is skipped and leaves the flag as it
                            // was.
                            this.containsNoErrors = tProtocol.readBool();
                            setContainsNoErrorsIsSet(true);
                            break;
                        }
                    case 2:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        } else {
                            list = tProtocol.readListBegin();
                            // Capacity comes from the declared size. Assigning a new list drops
                            // whatever the field held before, so a repeated field id keeps only
                            // its last list.
                            this.membershipsToUpdateResponse = new ArrayList(list.size);
                            for (i = 0; i < list.size; i++) {
                                ManageWorkspaceMembershipResponse manageWorkspaceMembershipResponse = new ManageWorkspaceMembershipResponse();
                                manageWorkspaceMembershipResponse.read(tProtocol);
                                this.membershipsToUpdateResponse.add(manageWorkspaceMembershipResponse);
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
                            this.invitationsToCreateOrUpdateResponse = new ArrayList(list.size);
                            for (i = 0; i < list.size; i++) {
                                ManageWorkspaceInvitationResponse manageWorkspaceInvitationResponse = new ManageWorkspaceInvitationResponse();
                                manageWorkspaceInvitationResponse.read(tProtocol);
                                this.invitationsToCreateOrUpdateResponse.add(manageWorkspaceInvitationResponse);
                            }
                            tProtocol.readListEnd();
                            break;
                        }
                    case 4:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(tProtocol, field.type);
                            break;
                        } else {
                            list = tProtocol.readListBegin();
                            this.membershipsToRemoveResponse = new ArrayList(list.size);
                            for (i = 0; i < list.size; i++) {
                                ManageWorkspaceRemoveResponse manageWorkspaceRemoveResponse = new ManageWorkspaceRemoveResponse();
                                manageWorkspaceRemoveResponse.read(tProtocol);
                                this.membershipsToRemoveResponse.add(manageWorkspaceRemoveResponse);
                            }
                            tProtocol.readListEnd();
                            break;
                        }
                    default:
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                }
                // Called after every field, skipped or not, so the protocol's begin/end field
                // calls stay paired.
                tProtocol.readFieldEnd();
            } else {
                tProtocol.readStructEnd();
                return;
            }
        }
    }

    /**
     * Sets the value and raises the flag together, so write includes field 1 even when the value
     * is false.
     */
    public void setContainsNoErrors(boolean containsNoErrors) {
        this.containsNoErrors = containsNoErrors;
        setContainsNoErrorsIsSet(true);
    }

    /**
     * Unlike the IsSet setters for the list fields, this one honours true as well as false,
     * because the flag is separate from the value. Clearing it leaves containsNoErrors holding its
     * old value, but write and equals then treat the field as absent.
     */
    public void setContainsNoErrorsIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setInvitationsToCreateOrUpdateResponse(List<ManageWorkspaceInvitationResponse> list) {
        this.invitationsToCreateOrUpdateResponse = list;
    }

    /**
     * Only false acts, setting the list to null. True changes nothing, because a list is set only
     * while it is non-null.
     */
    public void setInvitationsToCreateOrUpdateResponseIsSet(boolean value) {
        if (!value) {
            this.invitationsToCreateOrUpdateResponse = null;
        }
    }

    public void setMembershipsToRemoveResponse(List<ManageWorkspaceRemoveResponse> list) {
        this.membershipsToRemoveResponse = list;
    }

    public void setMembershipsToRemoveResponseIsSet(boolean value) {
        if (!value) {
            this.membershipsToRemoveResponse = null;
        }
    }

    public void setMembershipsToUpdateResponse(List<ManageWorkspaceMembershipResponse> list) {
        this.membershipsToUpdateResponse = list;
    }

    public void setMembershipsToUpdateResponseIsSet(boolean value) {
        if (!value) {
            this.membershipsToUpdateResponse = null;
        }
    }

    /**
     * Writes present fields in id order, then a final field stop. containsNoErrors is written only
     * when its flag is raised, so a fresh response sends no field 1 at all, and a reader of that
     * stream leaves its own value and flag untouched.
     */
    public void write(TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(STRUCT_DESC);
        if (isSetContainsNoErrors()) {
            tProtocol.writeFieldBegin(CONTAINS_NO_ERRORS_FIELD_DESC);
            tProtocol.writeBool(this.containsNoErrors);
            tProtocol.writeFieldEnd();
        }
        if (isSetMembershipsToUpdateResponse()) {
            tProtocol.writeFieldBegin(MEMBERSHIPS_TO_UPDATE_RESPONSE_FIELD_DESC);
            // All three response lists are declared with STRUCT elements. The header size is taken
            // from the list at this moment; for example, two membership results give a size-2
            // header followed by two nested structs.
            tProtocol.writeListBegin(new TList(TType.STRUCT, this.membershipsToUpdateResponse.size()));
            for (ManageWorkspaceMembershipResponse membershipResponse : this.membershipsToUpdateResponse) {
                membershipResponse.write(tProtocol);
            }
            tProtocol.writeListEnd();
            tProtocol.writeFieldEnd();
        }
        if (isSetInvitationsToCreateOrUpdateResponse()) {
            tProtocol.writeFieldBegin(INVITATIONS_TO_CREATE_OR_UPDATE_RESPONSE_FIELD_DESC);
            tProtocol.writeListBegin(new TList(TType.STRUCT, this.invitationsToCreateOrUpdateResponse.size()));
            for (ManageWorkspaceInvitationResponse invitationResponse : this.invitationsToCreateOrUpdateResponse) {
                invitationResponse.write(tProtocol);
            }
            tProtocol.writeListEnd();
            tProtocol.writeFieldEnd();
        }
        if (isSetMembershipsToRemoveResponse()) {
            tProtocol.writeFieldBegin(MEMBERSHIPS_TO_REMOVE_RESPONSE_FIELD_DESC);
            // Removal results are structs here, whereas the matching request field is a list of
            // plain strings.
            tProtocol.writeListBegin(new TList(TType.STRUCT, this.membershipsToRemoveResponse.size()));
            for (ManageWorkspaceRemoveResponse removeResponse : this.membershipsToRemoveResponse) {
                removeResponse.write(tProtocol);
            }
            tProtocol.writeListEnd();
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
