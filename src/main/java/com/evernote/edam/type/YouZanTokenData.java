/*
 * Carries the payload of a token as a Thrift struct with five numbered fields: access token,
 * expiry, scope, authority id and refresh token. Only expires is a primitive, so a one-slot
 * boolean vector tracks whether it was set, while each string field is present exactly when
 * non-null. read decodes fields from a protocol stream and write encodes them, each running
 * validate so that accessToken, expires and scope must all be present, while authorityId and
 * refreshToken are optional. YouZanToken nests this struct, delegating to its read and write and
 * using its copy constructor.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class YouZanTokenData implements TBase<YouZanTokenData> {
    public static final TStruct STRUCT_DESC = new TStruct("YouZanTokenData");
    public static final TField ACCESS_TOKEN_FIELD_DESC = new TField("accessToken", TType.STRING, (short) 1);
    public static final TField EXPIRES_FIELD_DESC = new TField("expires", TType.I64, (short) 2);
    public static final TField SCOPE_FIELD_DESC = new TField("scope", TType.STRING, (short) 3);
    public static final TField AUTHORITY_ID_FIELD_DESC = new TField("authorityId", TType.STRING, (short) 4);
    public static final TField REFRESH_TOKEN_FIELD_DESC = new TField("refreshToken", TType.STRING, (short) 5);
    /**
     * Index of the expires flag in __isset_vector; the accessors use the literal 0 directly.
     */
    public static final int __EXPIRES_ISSET_ID = 0;
    private String accessToken;
    private String authorityId;
    /**
     * One-slot presence vector for expires; a long cannot be null, so a zero expiry and an unset
     * one are told apart only by this flag.
     */
    private boolean[] __isset_vector;
    private long expires;
    private String refreshToken;
    private String scope;

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isSetAccessToken() {
        return this.accessToken != null;
    }

    /**
     * Presence of a string field is just its non-null value, so true has no effect and false
     * clears the value; the scope, authorityId and refreshToken variants behave the same way.
     */
    public void setAccessTokenIsSet(boolean value) {
        if (!value) {
            this.accessToken = null;
        }
    }

    public long getExpires() {
        return this.expires;
    }

    /**
     * Setting expires through this method also flags it present; assigning the field directly, as
     * read and the constructors do, needs a separate setExpiresIsSet(true).
     */
    public void setExpires(long expires) {
        this.expires = expires;
        setExpiresIsSet(true);
    }

    public boolean isSetExpires() {
        return this.__isset_vector[0];
    }

    public void setExpiresIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public String getScope() {
        return this.scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public boolean isSetScope() {
        return this.scope != null;
    }

    public void setScopeIsSet(boolean value) {
        if (!value) {
            this.scope = null;
        }
    }

    public String getAuthorityId() {
        return this.authorityId;
    }

    public void setAuthorityId(String authorityId) {
        this.authorityId = authorityId;
    }

    public boolean isSetAuthorityId() {
        return this.authorityId != null;
    }

    public void setAuthorityIdIsSet(boolean value) {
        if (!value) {
            this.authorityId = null;
        }
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public boolean isSetRefreshToken() {
        return this.refreshToken != null;
    }

    public void setRefreshTokenIsSet(boolean value) {
        if (!value) {
            this.refreshToken = null;
        }
    }

    /**
     * Fields are compared in declaration order, and the first mismatch returns false. expires is
     * compared by value only, so an unset expiry equals a set expiry of 0; each string field must
     * be null on both sides or present and equal by String.equals.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof YouZanTokenData)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        YouZanTokenData that = (YouZanTokenData) obj;
        boolean this_present_accessToken = isSetAccessToken();
        boolean that_present_accessToken = that.isSetAccessToken();
        if (this_present_accessToken || that_present_accessToken) {
            if (!this_present_accessToken || !that_present_accessToken) {
                return false;
            }
            if (!this.accessToken.equals(that.accessToken)) {
                return false;
            }
        }
        if (this.expires != that.expires) {
            return false;
        }
        boolean this_present_scope = isSetScope();
        boolean that_present_scope = that.isSetScope();
        if (this_present_scope || that_present_scope) {
            if (!this_present_scope || !that_present_scope) {
                return false;
            }
            if (!this.scope.equals(that.scope)) {
                return false;
            }
        }
        boolean this_present_authorityId = isSetAuthorityId();
        boolean that_present_authorityId = that.isSetAuthorityId();
        if (this_present_authorityId || that_present_authorityId) {
            if (!this_present_authorityId || !that_present_authorityId) {
                return false;
            }
            if (!this.authorityId.equals(that.authorityId)) {
                return false;
            }
        }
        boolean this_present_refreshToken = isSetRefreshToken();
        boolean that_present_refreshToken = that.isSetRefreshToken();
        if (this_present_refreshToken || that_present_refreshToken) {
            if (this_present_refreshToken && that_present_refreshToken) {
                if (!this.refreshToken.equals(that.refreshToken)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        return 0;
    }

    /**
     * Loops over incoming fields until STOP, matching each by id and expected wire type; a wrong
     * type or an unknown id is skipped, so unrecognised data does not fail the read. Fields absent
     * from the stream are left untouched, so decoding into a reused object can keep earlier
     * values.
     */
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            if (field.type == TType.STOP) {
                tProtocol.readStructEnd();
                // Validation waits for STOP, so field order on the wire does not matter; a stream
                // lacking accessToken, expires or scope throws here only after all of its fields
                // are consumed.
                validate();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.accessToken = tProtocol.readString();
                        break;
                    }
                case 2:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.expires = tProtocol.readI64();
                        // The field is assigned directly, bypassing setExpires, so the flag must
                        // be raised here or validate would reject a freshly decoded struct.
                        setExpiresIsSet(true);
                        break;
                    }
                case 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.scope = tProtocol.readString();
                        break;
                    }
                case 4:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.authorityId = tProtocol.readString();
                        break;
                    }
                case 5:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.refreshToken = tProtocol.readString();
                        break;
                    }
                default:
                    TProtocolUtil.skip(tProtocol, field.type);
                    break;
            }
            tProtocol.readFieldEnd();
        }
    }

    /**
     * validate is called first, so a struct missing a required field throws before any bytes are
     * written. expires is always emitted, even when 0; each string field is emitted only when
     * non-null, so an unset optional field is left out entirely rather than written empty.
     */
    public void write(TProtocol tProtocol) throws TException {
        validate();
        tProtocol.writeStructBegin(STRUCT_DESC);
        if (this.accessToken != null) {
            tProtocol.writeFieldBegin(ACCESS_TOKEN_FIELD_DESC);
            tProtocol.writeString(this.accessToken);
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldBegin(EXPIRES_FIELD_DESC);
        tProtocol.writeI64(this.expires);
        tProtocol.writeFieldEnd();
        if (this.scope != null) {
            tProtocol.writeFieldBegin(SCOPE_FIELD_DESC);
            tProtocol.writeString(this.scope);
            tProtocol.writeFieldEnd();
        }
        if (this.authorityId != null && isSetAuthorityId()) {
            tProtocol.writeFieldBegin(AUTHORITY_ID_FIELD_DESC);
            tProtocol.writeString(this.authorityId);
            tProtocol.writeFieldEnd();
        }
        if (this.refreshToken != null && isSetRefreshToken()) {
            tProtocol.writeFieldBegin(REFRESH_TOKEN_FIELD_DESC);
            tProtocol.writeString(this.refreshToken);
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }

    /**
     * Checks accessToken, then expires, then scope, and reports only the first one missing; for
     * example, an object with only scope set fails on accessToken. authorityId and refreshToken
     * are not checked.
     */
    public void validate() throws TException {
        if (!isSetAccessToken()) {
            throw new TProtocolException(new StringBuilder().append("Required field 'accessToken' is unset! Struct:").append(toString()).toString());
        } else if (!isSetExpires()) {
            throw new TProtocolException(new StringBuilder().append("Required field 'expires' is unset! Struct:").append(toString()).toString());
        } else if (!isSetScope()) {
            throw new TProtocolException(new StringBuilder().append("Required field 'scope' is unset! Struct:").append(toString()).toString());
        }
    }

    public YouZanTokenData() {
        this.__isset_vector = new boolean[1];
    }

    /**
     * Flags expires as set, but null accessToken or scope arguments leave those fields unset, so
     * validate would still throw on write.
     */
    public YouZanTokenData(String accessToken, long expires, String scope) {
        this();
        this.accessToken = accessToken;
        this.expires = expires;
        setExpiresIsSet(true);
        this.scope = scope;
    }

    public YouZanTokenData(YouZanTokenData other) {
        this.__isset_vector = new boolean[1];
        // Copies the single presence flag, so an unset expires in the source stays unset in the
        // copy even though its value is copied regardless.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        // Strings are copied by reference, which is enough because Java strings are immutable; a
        // null field in the source stays null here.
        if (other.isSetAccessToken()) {
            this.accessToken = other.accessToken;
        }
        this.expires = other.expires;
        if (other.isSetScope()) {
            this.scope = other.scope;
        }
        if (other.isSetAuthorityId()) {
            this.authorityId = other.authorityId;
        }
        if (other.isSetRefreshToken()) {
            this.refreshToken = other.refreshToken;
        }
    }
}
