/*
 * Describes a user to expunge by an identity string and its identity type, optionally with a
 * nested OneTimePasswordParam, and converts it to and from a Thrift struct with field ids 1 to 3.
 * Every field is an object, so set means non-null and no flag array is kept. validate requires
 * identity and identityType and runs at the end of read and at the start of write. otpParam is
 * optional and is read and written by delegating to its own read and write methods.
 */
package com.evernote.edam.userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class ExpungeUserParam implements TBase<ExpungeUserParam> {
    private String identity;
    private String identityType;
    /**
     * Optional nested struct, left out of the output when null.
     */
    private OneTimePasswordParam otpParam;
    public static final TField IDENTITY_FIELD_DESC = new TField("identity", TType.STRING, (short) 1);
    public static final TField IDENTITY_TYPE_FIELD_DESC = new TField("identityType", TType.STRING, (short) 2);
    public static final TField OTP_PARAM_FIELD_DESC = new TField("otpParam", TType.STRUCT, (short) 3);
    public static final TStruct STRUCT_DESC = new TStruct("ExpungeUserParam");

    public String getIdentity() {
        return this.identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * Passing false clears identity to null. Passing true has no effect, since presence is only
     * the non-null check.
     */
    public void setIdentityIsSet(boolean value) {
        if (!value) {
            this.identity = null;
        }
    }

    public String getIdentityType() {
        return this.identityType;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    /**
     * Same rule as setIdentityIsSet: false clears identityType, which then makes validate throw.
     */
    public void setIdentityTypeIsSet(boolean value) {
        if (!value) {
            this.identityType = null;
        }
    }

    public OneTimePasswordParam getOtpParam() {
        return this.otpParam;
    }

    public void setOtpParam(OneTimePasswordParam otpParam) {
        this.otpParam = otpParam;
    }

    /**
     * Clearing otpParam only drops field 3 from the output, because validate does not require it.
     */
    public void setOtpParamIsSet(boolean value) {
        if (!value) {
            this.otpParam = null;
        }
    }

    /**
     * Sets both required fields, so the instance passes validate when they are non-null. otpParam
     * stays null, so field 3 is not written.
     */
    public ExpungeUserParam(String identity, String identityType) {
        this();
        this.identity = identity;
        this.identityType = identityType;
    }

    public boolean isSetIdentity() {
        return this.identity != null;
    }

    public boolean isSetIdentityType() {
        return this.identityType != null;
    }

    public boolean isSetOtpParam() {
        return this.otpParam != null;
    }

    @Override
    public void read(TProtocol iproto) throws TException {
        iproto.readStructBegin();
        while (true) {
            TField field = iproto.readFieldBegin();
            if (field.type == TType.STOP) {
                iproto.readStructEnd();
                validate();
                return;
            }
            // A field is taken only with its declared type. Other types and unknown ids are
            // skipped, which keeps the reader aligned with the stream.
            switch (field.id) {
                case (short) 1:
                    if (field.type == TType.STRING) {
                        this.identity = iproto.readString();
                        break;
                    }
                    TProtocolUtil.skip(iproto, field.type);
                    break;
                case (short) 2:
                    if (field.type == TType.STRING) {
                        this.identityType = iproto.readString();
                        break;
                    }
                    TProtocolUtil.skip(iproto, field.type);
                    break;
                case (short) 3:
                    if (field.type == TType.STRUCT) {
                        // A fresh OneTimePasswordParam replaces any existing one before reading
                        // its own fields, so a second field 3 in the stream overwrites the first.
                        this.otpParam = new OneTimePasswordParam();
                        this.otpParam.read(iproto);
                        break;
                    }
                    TProtocolUtil.skip(iproto, field.type);
                    break;
                default:
                    TProtocolUtil.skip(iproto, field.type);
                    break;
            }
            iproto.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Validation comes before writeStructBegin, so a missing identity or identityType throws
        // before anything reaches the protocol.
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.identity != null) {
            oprot.writeFieldBegin(IDENTITY_FIELD_DESC);
            oprot.writeString(this.identity);
            oprot.writeFieldEnd();
        }
        if (this.identityType != null) {
            oprot.writeFieldBegin(IDENTITY_TYPE_FIELD_DESC);
            oprot.writeString(this.identityType);
            oprot.writeFieldEnd();
        }
        if (this.otpParam != null && isSetOtpParam()) {
            oprot.writeFieldBegin(OTP_PARAM_FIELD_DESC);
            this.otpParam.write(oprot);
            oprot.writeFieldEnd();
        }
        // The STOP marker ends the field list that read loops over.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ExpungeUserParam)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // Fields are matched by presence, then value: both null matches, one null fails, and both
        // set must be equal. otpParam equality is delegated to OneTimePasswordParam.equals.
        ExpungeUserParam that = (ExpungeUserParam) obj;
        boolean this_present_identity;
        boolean that_present_identity;
        if (this.identity != null) {
            this_present_identity = true;
        } else {
            this_present_identity = false;
        }
        if (that.identity != null) {
            that_present_identity = true;
        } else {
            that_present_identity = false;
        }
        if ((this_present_identity || that_present_identity) && (!this_present_identity || !that_present_identity || !this.identity.equals(that.identity))) {
            return false;
        }
        boolean this_present_identityType;
        boolean that_present_identityType;
        if (this.identityType != null) {
            this_present_identityType = true;
        } else {
            this_present_identityType = false;
        }
        if (that.identityType != null) {
            that_present_identityType = true;
        } else {
            that_present_identityType = false;
        }
        if ((this_present_identityType || that_present_identityType) && (!this_present_identityType || !that_present_identityType || !this.identityType.equals(that.identityType))) {
            return false;
        }
        boolean this_present_otpParam;
        boolean that_present_otpParam;
        if (this.otpParam != null) {
            this_present_otpParam = true;
        } else {
            this_present_otpParam = false;
        }
        if (that.otpParam != null) {
            that_present_otpParam = true;
        } else {
            that_present_otpParam = false;
        }
        if ((this_present_otpParam || that_present_otpParam) && (!this_present_otpParam || !that_present_otpParam || !this.otpParam.equals(that.otpParam))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, which stays consistent with equals.
        return 0;
    }

    /**
     * Leaves all fields null, so validate fails until identity and identityType are set.
     */
    public ExpungeUserParam() {
    }

    /**
     * identity is checked before identityType, so when both are missing only identity is named in
     * the exception.
     */
    public void validate() throws TException {
        if (this.identity == null) {
            throw new TProtocolException("Required field 'identity' is unset! Struct:" + toString());
        } else if (this.identityType == null) {
            throw new TProtocolException("Required field 'identityType' is unset! Struct:" + toString());
        }
    }
}
