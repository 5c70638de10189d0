/*
 * Holds an optional User and an optional ThirdPartyAuthResult, and moves them to and from a Thrift
 * protocol. A field counts as set exactly when it is non-null, and the isSet checks drive the copy
 * constructor, equals and write alike. read fills fields by wire id, with user as 1 and
 * thirdPartyAuthResult as 2. write emits only the set fields in that id order and ends with a stop
 * marker. read never checks that either field is present.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class CreateNoPasswordUserResult implements TBase<CreateNoPasswordUserResult> {
    public static final TField THIRD_PARTY_AUTH_RESULT_FIELD_DESC;
    public static final TField USER_FIELD_DESC;
    /**
     * Wire descriptors built once in the static block; write hands them to the protocol so each
     * field carries its name, STRUCT type and id.
     */
    public static final TStruct STRUCT_DESC;
    private ThirdPartyAuthResult thirdPartyAuthResult;
    private User user;
    
    static {
        STRUCT_DESC = new TStruct("CreateNoPasswordUserResult");
        USER_FIELD_DESC = new TField("user", TType.STRUCT, (short)1);
        THIRD_PARTY_AUTH_RESULT_FIELD_DESC = new TField("thirdPartyAuthResult", TType.STRUCT, (short)2);
    }
    
    public CreateNoPasswordUserResult() {
    }
    
    /**
     * Each set member is passed to its own type's copy constructor, and an unset member stays null
     * here; the source itself must be non-null.
     */
    public CreateNoPasswordUserResult(final CreateNoPasswordUserResult createNoPasswordUserResult) {
        if (createNoPasswordUserResult.isSetUser()) {
            this.user = new User(createNoPasswordUserResult.user);
        }
        if (createNoPasswordUserResult.isSetThirdPartyAuthResult()) {
            this.thirdPartyAuthResult = new ThirdPartyAuthResult(createNoPasswordUserResult.thirdPartyAuthResult);
        }
    }
    
    /**
     * For each field, set-ness is compared first and then values: two unset fields match, one set
     * and one unset differ, and two set fields defer to their own equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof CreateNoPasswordUserResult)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        final CreateNoPasswordUserResult createNoPasswordUserResult = (CreateNoPasswordUserResult)o;
        final boolean thisSetUser = this.isSetUser();
        final boolean thatSetUser = createNoPasswordUserResult.isSetUser();
        if (thisSetUser || thatSetUser) {
            if (!thisSetUser || !thatSetUser) {
                return false;
            }
            if (!this.user.equals(createNoPasswordUserResult.user)) {
                return false;
            }
        }
        final boolean thisSetThirdPartyAuthResult = this.isSetThirdPartyAuthResult();
        final boolean thatSetThirdPartyAuthResult = createNoPasswordUserResult.isSetThirdPartyAuthResult();
        if (thisSetThirdPartyAuthResult || thatSetThirdPartyAuthResult) {
            if (!thisSetThirdPartyAuthResult || !thatSetThirdPartyAuthResult) {
                return false;
            }
            if (!this.thirdPartyAuthResult.equals(createNoPasswordUserResult.thirdPartyAuthResult)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns 0 for every instance, which keeps equal objects on equal hashes.
     */
    @Override
    public int hashCode() {
        return 0;
    }
    
    public ThirdPartyAuthResult getThirdPartyAuthResult() {
        return this.thirdPartyAuthResult;
    }
    
    public User getUser() {
        return this.user;
    }
    
    public boolean isSetThirdPartyAuthResult() {
        return this.thirdPartyAuthResult != null;
    }
    
    public boolean isSetUser() {
        return this.user != null;
    }
    
    /**
     * Reads fields until the protocol reports STOP, without clearing anything first, so a field
     * absent from the stream keeps its earlier value and a repeated id leaves the last one read.
     */
    @Override
    public void read(final TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            final TField field = tProtocol.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // Fields with other ids are skipped whole by their type rather than rejected.
            switch (field.id) {
                default: {
                    TProtocolUtil.skip(tProtocol, field.type);
                    break;
                }
                case 1: {
                    // An id of 1 arriving with any type but STRUCT, say an I32, is skipped, and
                    // user keeps its prior value instead of being misread.
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    (this.user = new User()).read(tProtocol);
                    break;
                }
                case 2: {
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    (this.thirdPartyAuthResult = new ThirdPartyAuthResult()).read(tProtocol);
                    break;
                }
            }
            tProtocol.readFieldEnd();
        }
        tProtocol.readStructEnd();
    }
    
    public void setThirdPartyAuthResult(final ThirdPartyAuthResult thirdPartyAuthResult) {
        this.thirdPartyAuthResult = thirdPartyAuthResult;
    }
    
    /**
     * Only false has an effect, clearing the field to null; true leaves it as is, since set-ness
     * follows from the value. setUserIsSet below works the same way.
     */
    public void setThirdPartyAuthResultIsSet(final boolean value) {
        if (!value) {
            this.thirdPartyAuthResult = null;
        }
    }
    
    public void setUser(final User user) {
        this.user = user;
    }
    
    public void setUserIsSet(final boolean value) {
        if (!value) {
            this.user = null;
        }
    }
    
    /**
     * An unset field gets no header at all, so the peer sees it as absent; the closing field stop
     * is what lets a read loop like the one above end.
     */
    @Override
    public void write(final TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(CreateNoPasswordUserResult.STRUCT_DESC);
        if (this.isSetUser()) {
            tProtocol.writeFieldBegin(CreateNoPasswordUserResult.USER_FIELD_DESC);
            this.user.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetThirdPartyAuthResult()) {
            tProtocol.writeFieldBegin(CreateNoPasswordUserResult.THIRD_PARTY_AUTH_RESULT_FIELD_DESC);
            this.thirdPartyAuthResult.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
