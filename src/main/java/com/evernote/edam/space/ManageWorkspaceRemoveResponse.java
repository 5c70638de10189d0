/*
 * Holds a Thrift response struct with an optional string guid (id 1), an optional error response
 * (id 2) and an optional membership (id 3). A field counts as present only when its reference is
 * non-null, and equals, write and the isSet helpers all use that test. read decodes fields from a
 * protocol stream by id, reading the guid as a string and the other two as nested structs, and
 * skips unknown or mistyped fields. write emits the present fields in id order and then a stop
 * marker.
 */
package com.evernote.edam.space;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class ManageWorkspaceRemoveResponse implements TBase<ManageWorkspaceRemoveResponse> {
    public static final TStruct STRUCT_DESC = new TStruct("ManageWorkspaceRemoveResponse");
    /**
     * The declaration order differs from the id order: membership has id 3 and errorResponse has
     * id 2. Both read and write go by the ids, so reordering these lines changes nothing on the
     * wire, but changing an id would.
     */
    public static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    public static final TField MEMBERSHIP_FIELD_DESC = new TField("membership", TType.STRUCT, (short) 3);
    public static final TField ERROR_RESPONSE_FIELD_DESC = new TField("errorResponse", TType.STRUCT, (short) 2);
    private ErrorResponse errorResponse;
    private String guid;
    private WorkspaceMembership membership;

    @Override
    public boolean equals(Object obj) {
        // A null argument fails the instanceof test, so it returns false.
        if (!(obj instanceof ManageWorkspaceRemoveResponse)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        ManageWorkspaceRemoveResponse manageWorkspaceRemoveResponse = (ManageWorkspaceRemoveResponse) obj;
        boolean thisHasGuid = isSetGuid();
        boolean thatHasGuid = manageWorkspaceRemoveResponse.isSetGuid();
        // guid is compared with String.equals, so the values must match character for character.
        // Null on both sides counts as a match, but null on one side does not; for example, guid
        // "a" against a null guid returns false here.
        if ((thisHasGuid || thatHasGuid) && !(thisHasGuid && thatHasGuid && this.guid.equals(manageWorkspaceRemoveResponse.guid))) {
            return false;
        }
        boolean thisHasMembership = isSetMembership();
        boolean thatHasMembership = manageWorkspaceRemoveResponse.isSetMembership();
        if ((thisHasMembership || thatHasMembership) && !(thisHasMembership && thatHasMembership && this.membership.equals(manageWorkspaceRemoveResponse.membership))) {
            return false;
        }
        boolean thisHasErrorResponse = isSetErrorResponse();
        boolean thatHasErrorResponse = manageWorkspaceRemoveResponse.isSetErrorResponse();
        return !((thisHasErrorResponse || thatHasErrorResponse) && !(thisHasErrorResponse && thatHasErrorResponse && this.errorResponse.equals(manageWorkspaceRemoveResponse.errorResponse)));
    }

    public ErrorResponse getErrorResponse() {
        return this.errorResponse;
    }

    public String getGuid() {
        return this.guid;
    }

    public WorkspaceMembership getMembership() {
        return this.membership;
    }

    @Override
    public int hashCode() {
        // The constant 0 stays consistent with equals, since every equal pair shares it.
        return 0;
    }

    public boolean isSetErrorResponse() {
        return this.errorResponse != null;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public boolean isSetMembership() {
        return this.membership != null;
    }

    @Override // com.evernote.thrift.TBase
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            if (field.type == TType.STOP) {
                tProtocol.readStructEnd();
                return;
            }
            // Case 1 expects a STRING and reads it directly, while cases 2 and 3 expect a STRUCT
            // and build nested objects. A type mismatch or an unknown id is skipped, and a field
            // missing from the stream leaves the existing value untouched.
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.guid = tProtocol.readString();
                        break;
                    }
                case 2:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        // A new object is made for each occurrence, so a repeated id replaces the
                        // earlier value instead of merging with it.
                        this.errorResponse = new ErrorResponse();
                        this.errorResponse.read(tProtocol);
                        break;
                    }
                case 3:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.membership = new WorkspaceMembership();
                        this.membership.read(tProtocol);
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

    public void setErrorResponseIsSet(boolean value) {
        if (!value) {
            this.errorResponse = null;
        }
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Only false has an effect, and it sets guid to null; true cannot mark the field set without
     * giving it a value.
     */
    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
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
        // Fields are written in id order 1, 2, 3 rather than the order the descriptors are
        // declared, and null fields are left out entirely.
        tProtocol.writeStructBegin(STRUCT_DESC);
        if (isSetGuid()) {
            tProtocol.writeFieldBegin(GUID_FIELD_DESC);
            tProtocol.writeString(this.guid);
            tProtocol.writeFieldEnd();
        }
        if (isSetErrorResponse()) {
            tProtocol.writeFieldBegin(ERROR_RESPONSE_FIELD_DESC);
            this.errorResponse.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        if (isSetMembership()) {
            tProtocol.writeFieldBegin(MEMBERSHIP_FIELD_DESC);
            this.membership.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        // The stop marker is what ends read's loop on the receiving side.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
