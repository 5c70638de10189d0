/*
 * Models a request to bind an account to a third party as a Thrift struct of two string fields,
 * authenticationToken (id 1) and thirdPartyAuthCode (id 2), and moves it to and from a TProtocol
 * stream. Each field counts as set exactly when it is non-null. read accepts a stream holding
 * either field, both or neither, and write emits only the fields that are non-null, so an empty
 * instance serialises to just a STOP marker.
 */
package com.evernote.edam.userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class BindWithThirdPartyRequest
    implements TBase<BindWithThirdPartyRequest>
{
    public static final TStruct STRUCT_DESC;
    public static final TField AUTHENTICATION_TOKEN_FIELD_DESC;
    public static final TField THIRD_PARTY_AUTH_CODE_FIELD_DESC;
    private String authenticationToken;
    private String thirdPartyAuthCode;
    
    static {
        STRUCT_DESC = new TStruct("BindWithThirdPartyRequest");
        AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
        THIRD_PARTY_AUTH_CODE_FIELD_DESC = new TField("thirdPartyAuthCode", TType.STRING, (short)2);
    }
    
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof BindWithThirdPartyRequest)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        final BindWithThirdPartyRequest bindWithThirdPartyRequest = (BindWithThirdPartyRequest)o;
        final boolean thisHasAuthenticationToken = this.isSetAuthenticationToken();
        final boolean thatHasAuthenticationToken = bindWithThirdPartyRequest.isSetAuthenticationToken();
        if ((thisHasAuthenticationToken || thatHasAuthenticationToken) && (!thisHasAuthenticationToken || !thatHasAuthenticationToken || !this.authenticationToken.equals(bindWithThirdPartyRequest.authenticationToken))) {
            return false;
        }
        final boolean thisHasThirdPartyAuthCode = this.isSetThirdPartyAuthCode();
        final boolean thatHasThirdPartyAuthCode = bindWithThirdPartyRequest.isSetThirdPartyAuthCode();
        return (!thisHasThirdPartyAuthCode && !thatHasThirdPartyAuthCode) || (thisHasThirdPartyAuthCode && thatHasThirdPartyAuthCode && this.thirdPartyAuthCode.equals(bindWithThirdPartyRequest.thirdPartyAuthCode));
    }
    
    @Override
    public int hashCode() {
        return 0;
    }
    
    @Override
    public void read(final TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            final TField fieldBegin = tProtocol.readFieldBegin();
            if (fieldBegin.type == TType.STOP) {
                break;
            }
            switch (fieldBegin.id) {
                // Placed first but reached only for ids other than 1 and 2, since Java matches
                // cases by value. Unknown ids are skipped so that extra fields do not break
                // parsing.
                default: {
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                }
                case 2:
                    // A wrong wire type for id 2 is skipped instead of read, leaving
                    // thirdPartyAuthCode unchanged.
                    if (fieldBegin.type == TType.STRING) {
                        this.thirdPartyAuthCode = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                case 1:
                    if (fieldBegin.type == TType.STRING) {
                        this.authenticationToken = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
            }
            tProtocol.readFieldEnd();
        }
        // Returns with no required-field check, unlike the two AutoIncentive structs, so an empty
        // struct reads successfully.
        tProtocol.readStructEnd();
    }
    
    public void setAuthenticationToken(final String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }
    
    /**
     * Passing false nulls the token. Passing true has no effect, because being set means only
     * being non-null.
     */
    public void setAuthenticationTokenIsSet(final boolean value) {
        if (!value) {
            this.authenticationToken = null;
        }
    }
    
    public void setThirdPartyAuthCode(final String thirdPartyAuthCode) {
        this.thirdPartyAuthCode = thirdPartyAuthCode;
    }
    
    public void setThirdPartyAuthCodeIsSet(final boolean value) {
        if (!value) {
            this.thirdPartyAuthCode = null;
        }
    }
    
    @Override
    public void write(final TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(BindWithThirdPartyRequest.STRUCT_DESC);
        if (this.isSetAuthenticationToken()) {
            tProtocol.writeFieldBegin(BindWithThirdPartyRequest.AUTHENTICATION_TOKEN_FIELD_DESC);
            tProtocol.writeString(this.authenticationToken);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetThirdPartyAuthCode()) {
            tProtocol.writeFieldBegin(BindWithThirdPartyRequest.THIRD_PARTY_AUTH_CODE_FIELD_DESC);
            tProtocol.writeString(this.thirdPartyAuthCode);
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
    
    public String getAuthenticationToken() {
        return this.authenticationToken;
    }
    
    public String getThirdPartyAuthCode() {
        return this.thirdPartyAuthCode;
    }
    
    /**
     * This and isSetThirdPartyAuthCode are null tests that decide both equality and which fields
     * write emits.
     */
    public boolean isSetAuthenticationToken() {
        return this.authenticationToken != null;
    }
    
    public boolean isSetThirdPartyAuthCode() {
        return this.thirdPartyAuthCode != null;
    }
}
