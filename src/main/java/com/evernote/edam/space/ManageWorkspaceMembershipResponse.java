/*
 * Holds the result of a workspace membership call as a Thrift struct with an optional membership
 * (id 1) and an optional error response (id 2). A field counts as present only when its reference
 * is non-null, and equals, write and the isSet helpers all rely on that test. read fills the
 * fields from a protocol stream by id and skips unknown or mistyped entries. write emits only the
 * present fields, in id order, and then a stop marker.
 */
package com.evernote.edam.space;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class ManageWorkspaceMembershipResponse implements TBase<ManageWorkspaceMembershipResponse> {
    public static final TStruct STRUCT_DESC = new TStruct("ManageWorkspaceMembershipResponse");
    /**
     * These ids must match the cases in read's switch, or written fields will be skipped when they
     * are read back.
     */
    public static final TField MEMBERSHIP_FIELD_DESC = new TField("membership", TType.STRUCT, (short) 1);
    public static final TField ERROR_RESPONSE_FIELD_DESC = new TField("errorResponse", TType.STRUCT, (short) 2);
    private ErrorResponse errorResponse;
    private WorkspaceMembership membership;

    @Override
    public boolean equals(Object obj) {
        // A null argument or an object of another type returns false before the identity check.
        if (!(obj instanceof ManageWorkspaceMembershipResponse)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        ManageWorkspaceMembershipResponse manageWorkspaceMembershipResponse = (ManageWorkspaceMembershipResponse) obj;
        boolean thisHasMembership = isSetMembership();
        boolean thatHasMembership = manageWorkspaceMembershipResponse.isSetMembership();
        // A field that is unset on both sides matches; if it is set on just one side, or set to
        // unequal values on both, false is returned. For example, two responses with no membership
        // and equal error responses are equal.
        if ((thisHasMembership || thatHasMembership) && !(thisHasMembership && thatHasMembership && this.membership.equals(manageWorkspaceMembershipResponse.membership))) {
            return false;
        }
        boolean thisHasErrorResponse = isSetErrorResponse();
        boolean thatHasErrorResponse = manageWorkspaceMembershipResponse.isSetErrorResponse();
        return !((thisHasErrorResponse || thatHasErrorResponse) && !(thisHasErrorResponse && thatHasErrorResponse && this.errorResponse.equals(manageWorkspaceMembershipResponse.errorResponse)));
    }

    public ErrorResponse getErrorResponse() {
        return this.errorResponse;
    }

    public WorkspaceMembership getMembership() {
        return this.membership;
    }

    @Override
    public int hashCode() {
        // The constant 0 keeps hashCode consistent with equals for every pair that equals accepts.
        return 0;
    }

    public boolean isSetErrorResponse() {
        return this.errorResponse != null;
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
            // A STRUCT-typed field 1 or 2 becomes a new object that reads itself from the stream;
            // any other type or id is skipped. Fields absent from the stream keep their prior
            // values, and a repeated id overwrites the earlier value.
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.membership = new WorkspaceMembership();
                        this.membership.read(tProtocol);
                        break;
                    }
                case 2:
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
     * Passing true does nothing; only false clears the error response.
     */
    public void setErrorResponseIsSet(boolean value) {
        if (!value) {
            this.errorResponse = null;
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
        tProtocol.writeStructBegin(STRUCT_DESC);
        // The membership is written before the error response, following id order, and each is
        // written only when it is non-null.
        if (isSetMembership()) {
            tProtocol.writeFieldBegin(MEMBERSHIP_FIELD_DESC);
            this.membership.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        if (isSetErrorResponse()) {
            tProtocol.writeFieldBegin(ERROR_RESPONSE_FIELD_DESC);
            this.errorResponse.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        // The stop marker ends read's loop on the receiving side.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
