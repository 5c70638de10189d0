/*
 * Bundles a refresh token, a user email, a Result enum and a name into one Thrift struct read from
 * and written to a TProtocol. All four fields are object references, and a field is present
 * exactly when it is non-null. read, write, equals and the isSet methods all share that rule. read
 * matches fields by id in any order, and write emits the present ones in id order 1 to 4.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class RegistrationRequestResult implements TBase<RegistrationRequestResult> {
    public static final TStruct STRUCT_DESC = new TStruct("RegistrationRequestResult");
    public static final TField REFRESH_TOKEN_FIELD_DESC = new TField("refreshToken", TType.STRING, (short) 1);
    public static final TField USER_EMAIL_FIELD_DESC = new TField("userEmail", TType.STRING, (short) 2);
    /**
     * The result travels as a 32-bit integer: write uses getValue and read uses
     * Result.findByValue.
     */
    public static final TField RESULT_FIELD_DESC = new TField("result", TType.I32, (short) 3);
    public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 4);
    private String name;
    private String refreshToken;
    private Result result;
    private String userEmail;

    public RegistrationRequestResult() {
    }

    /**
     * Every argument is stored as given, so any null argument leaves that field unset and it is
     * omitted on write.
     */
    public RegistrationRequestResult(String refreshToken, String userEmail, Result result, String name) {
        this();
        this.refreshToken = refreshToken;
        this.userEmail = userEmail;
        this.result = result;
        this.name = name;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof RegistrationRequestResult)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        RegistrationRequestResult other = (RegistrationRequestResult) that;
        boolean this_present_refreshToken = isSetRefreshToken();
        boolean that_present_refreshToken = other.isSetRefreshToken();
        if ((this_present_refreshToken || that_present_refreshToken) && (!this_present_refreshToken || !that_present_refreshToken || !this.refreshToken.equals(other.refreshToken))) {
            return false;
        }
        boolean this_present_userEmail = isSetUserEmail();
        boolean that_present_userEmail = other.isSetUserEmail();
        if ((this_present_userEmail || that_present_userEmail) && (!this_present_userEmail || !that_present_userEmail || !this.userEmail.equals(other.userEmail))) {
            return false;
        }
        boolean this_present_result = isSetResult();
        boolean that_present_result = other.isSetResult();
        if ((this_present_result || that_present_result) && (!this_present_result || !that_present_result || !this.result.equals(other.result))) {
            return false;
        }
        boolean this_present_name = isSetName();
        boolean that_present_name = other.isSetName();
        if (!this_present_name && !that_present_name) {
            return true;
        }
        if (!this_present_name || !that_present_name || !this.name.equals(other.name)) {
            return false;
        }
        return true;
    }

    public String getName() {
        return this.name;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public Result getResult() {
        return this.result;
    }

    public String getUserEmail() {
        return this.userEmail;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSetName() {
        return this.name != null;
    }

    public boolean isSetRefreshToken() {
        return this.refreshToken != null;
    }

    public boolean isSetResult() {
        return this.result != null;
    }

    public boolean isSetUserEmail() {
        return this.userEmail != null;
    }

    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.refreshToken = iprot.readString();
                        break;
                    }
                case 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.userEmail = iprot.readString();
                        break;
                    }
                case 3:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // The field holds whatever Result.findByValue returns for the received
                        // integer.
                        this.result = Result.findByValue(iprot.readI32());
                        break;
                    }
                case 4:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.name = iprot.readString();
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Passing false clears the name; passing true does nothing, because presence depends only on
     * the value being non-null. The other setXIsSet methods here behave the same way.
     */
    public void setNameIsSet(boolean value) {
        if (!value) {
            this.name = null;
        }
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setRefreshTokenIsSet(boolean value) {
        if (!value) {
            this.refreshToken = null;
        }
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public void setResultIsSet(boolean value) {
        if (!value) {
            this.result = null;
        }
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserEmailIsSet(boolean value) {
        if (!value) {
            this.userEmail = null;
        }
    }

    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.refreshToken != null) {
            oprot.writeFieldBegin(REFRESH_TOKEN_FIELD_DESC);
            oprot.writeString(this.refreshToken);
            oprot.writeFieldEnd();
        }
        if (this.userEmail != null) {
            oprot.writeFieldBegin(USER_EMAIL_FIELD_DESC);
            oprot.writeString(this.userEmail);
            oprot.writeFieldEnd();
        }
        if (this.result != null) {
            oprot.writeFieldBegin(RESULT_FIELD_DESC);
            oprot.writeI32(this.result.getValue());
            oprot.writeFieldEnd();
        }
        if (this.name != null) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
