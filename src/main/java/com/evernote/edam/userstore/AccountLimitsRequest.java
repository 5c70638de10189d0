/*
 * Holds a request made of a required service level and an optional boolean flag, and converts it
 * to and from a Thrift protocol stream. The service level counts as set whenever it is non-null.
 * The flag's presence is kept in a separate one-slot boolean array, because a primitive cannot be
 * null. Both read and write call validate, so a struct without a service level can be neither
 * decoded nor encoded; read checks only after the STOP marker, once every field has been consumed.
 */
package com.evernote.edam.userstore;

import com.evernote.edam.type.ServiceLevel;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class AccountLimitsRequest implements TBase<AccountLimitsRequest> {

    public static final TStruct STRUCT_DESC = new TStruct("AccountLimitsRequest");
    /**
     * Field IDs 1 and 2 and their wire types must match the cases in read and the order used in
     * write.
     */
    public static final TField SERVICE_LEVEL_FIELD_DESC = new TField("serviceLevel", TType.I32, (short) 1);
    public static final TField ET_ACCOUNT_FIELD_DESC = new TField("etAccount", TType.BOOL, (short) 2);
    /**
     * Slot of etAccount in issetVector, although the accessors below index slot 0 directly.
     */
    public static final int __ETACCOUNT_ISSET_ID = 0;
    /**
     * Presence flags for primitive fields, which have no null to mark them as absent.
     */
    private boolean[] issetVector;
    private boolean etAccount;
    private ServiceLevel serviceLevel;

    public AccountLimitsRequest() {
        this.issetVector = new boolean[1];
    }

    /**
     * Calls this() first so the presence array exists before any setter runs; the flag starts
     * unset.
     */
    public AccountLimitsRequest(ServiceLevel serviceLevel) {
        this();
        this.serviceLevel = serviceLevel;
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof AccountLimitsRequest)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        AccountLimitsRequest accountLimitsRequest = (AccountLimitsRequest) that;
        boolean thisHasServiceLevel = isSetServiceLevel();
        boolean thatHasServiceLevel = accountLimitsRequest.isSetServiceLevel();
        // Two objects match on serviceLevel only when both lack it or both hold equal values; one
        // set and one unset is a mismatch.
        if ((thisHasServiceLevel || thatHasServiceLevel) && !(thisHasServiceLevel && thatHasServiceLevel && this.serviceLevel.equals(accountLimitsRequest.serviceLevel))) {
            return false;
        }
        boolean thisHasEtAccount = isSetEtAccount();
        boolean thatHasEtAccount = accountLimitsRequest.isSetEtAccount();
        // The stored flag is compared only when both sides mark it set, so two unset instances
        // holding true and false are still equal.
        return (!thisHasEtAccount && !thatHasEtAccount) || (thisHasEtAccount && thatHasEtAccount && this.etAccount == accountLimitsRequest.etAccount);
    }

    public ServiceLevel getServiceLevel() {
        return this.serviceLevel;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isEtAccount() {
        return this.etAccount;
    }

    public boolean isSetEtAccount() {
        return this.issetVector[0];
    }

    public boolean isSetServiceLevel() {
        return this.serviceLevel != null;
    }

    @Override
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            if (field.type == TType.STOP) {
                tProtocol.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                case (short) 1:
                    // A field with a known ID but the wrong wire type is skipped rather than
                    // decoded, leaving the current value untouched.
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.serviceLevel = ServiceLevel.findByValue(tProtocol.readI32());
                    break;
                case (short) 2:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.etAccount = tProtocol.readBool();
                    // Records presence, since the raw boolean alone cannot tell a received false
                    // from a field that was never sent.
                    setEtAccountIsSet(true);
                    break;
                default:
                    TProtocolUtil.skip(tProtocol, field.type);
                    break;
            }
            tProtocol.readFieldEnd();
        }
    }

    public void setEtAccount(boolean etAccount) {
        this.etAccount = etAccount;
        setEtAccountIsSet(true);
    }

    /**
     * Clearing the flag leaves the stored boolean in place, but write and equals then ignore it.
     */
    public void setEtAccountIsSet(boolean isSet) {
        this.issetVector[0] = isSet;
    }

    public void setServiceLevel(ServiceLevel serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    /**
     * Passing true does nothing; the service level becomes set only when a non-null value is
     * assigned.
     */
    public void setServiceLevelIsSet(boolean isSet) {
        if (!isSet) {
            this.serviceLevel = null;
        }
    }

    public void validate() throws TException {
        if (!isSetServiceLevel()) {
            throw new TProtocolException("Required field 'serviceLevel' is unset! Struct:" + toString());
        }
    }

    @Override
    public void write(TProtocol tProtocol) throws TException {
        // Validation runs before writeStructBegin, so a missing service level throws before any
        // bytes reach the protocol.
        validate();
        tProtocol.writeStructBegin(STRUCT_DESC);
        if (this.serviceLevel != null) {
            tProtocol.writeFieldBegin(SERVICE_LEVEL_FIELD_DESC);
            tProtocol.writeI32(this.serviceLevel.getValue());
            tProtocol.writeFieldEnd();
        }
        if (isSetEtAccount()) {
            tProtocol.writeFieldBegin(ET_ACCOUNT_FIELD_DESC);
            tProtocol.writeBool(this.etAccount);
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
