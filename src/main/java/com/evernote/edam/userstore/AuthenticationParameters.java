/*
 * Carries eleven optional login parameters (eight strings, one nested credential struct and two
 * booleans) and converts them to and from a Thrift protocol stream. Each reference field counts as
 * present when non-null; the two booleans record presence in a two-slot array instead. read fills
 * fields by numeric ID and skips anything unknown or mistyped, while write emits only present
 * fields in ID order and closes with a STOP marker. Neither direction calls any validation, so
 * every combination of fields, including none at all, is accepted.
 */
package com.evernote.edam.userstore;

import com.evernote.edam.type.OpenIdCredential;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class AuthenticationParameters implements TBase<AuthenticationParameters> {

    public static final TStruct STRUCT_DESC = new TStruct("AuthenticationParameters");
    public static final TField USERNAME_OR_EMAIL_FIELD_DESC = new TField("usernameOrEmail", TType.STRING, (short) 1);
    public static final TField PASSWORD_FIELD_DESC = new TField("password", TType.STRING, (short) 2);
    public static final TField SSO_LOGIN_TOKEN_FIELD_DESC = new TField("ssoLoginToken", TType.STRING, (short) 3);
    public static final TField CONSUMER_KEY_FIELD_DESC = new TField("consumerKey", TType.STRING, (short) 4);
    public static final TField CONSUMER_SECRET_FIELD_DESC = new TField("consumerSecret", TType.STRING, (short) 5);
    public static final TField DEVICE_IDENTIFIER_FIELD_DESC = new TField("deviceIdentifier", TType.STRING, (short) 6);
    public static final TField DEVICE_DESCRIPTION_FIELD_DESC = new TField("deviceDescription", TType.STRING, (short) 7);
    /**
     * The two boolean descriptors use TType.BOOL, and read accepts IDs 8 and 9 only when the wire
     * type is BOOL.
     */
    public static final TField SUPPORTS_TWO_FACTOR_FIELD_DESC = new TField("supportsTwoFactor", TType.BOOL, (short) 8);
    public static final TField SUPPORTS_BUSINESS_ONLY_ACCOUNTS_FIELD_DESC = new TField("supportsBusinessOnlyAccounts", TType.BOOL, (short) 9);
    /**
     * Field 10 is a nested struct; read and write hand it to OpenIdCredential's own read and write
     * methods.
     */
    public static final TField OPEN_ID_CREDENTIAL_FIELD_DESC = new TField("openIdCredential", TType.STRUCT, (short) 10);
    public static final TField THIRD_PARTY_AUTH_CODE_FIELD_DESC = new TField("thirdPartyAuthCode", TType.STRING, (short) 11);
    /**
     * Slot 0 of issetVector tracks supportsTwoFactor and slot 1 tracks
     * supportsBusinessOnlyAccounts; the accessors hard-code these same indices.
     */
    public static final int __SUPPORTSTWOFACTOR_ISSET_ID = 0;
    public static final int __SUPPORTSBUSINESSONLYACCOUNTS_ISSET_ID = 1;
    private String consumerKey;
    private String consumerSecret;
    private String deviceDescription;
    private String deviceIdentifier;
    /**
     * Only the two primitive fields need entries here, because each reference field uses null to
     * mean absent.
     */
    private boolean[] issetVector;
    private OpenIdCredential openIdCredential;
    private String password;
    private String ssoLoginToken;
    private boolean supportsBusinessOnlyAccounts;
    private boolean supportsTwoFactor;
    private String thirdPartyAuthCode;
    private String usernameOrEmail;

    /**
     * Sizes the presence array to two, one slot per boolean field, so both booleans start unset.
     */
    public AuthenticationParameters() {
        this.issetVector = new boolean[2];
    }

    @Override
    public boolean equals(Object that) {
        // Rejects null and other types first; the identity check after it is only a shortcut for
        // the same instance.
        if (!(that instanceof AuthenticationParameters)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        AuthenticationParameters authenticationParameters = (AuthenticationParameters) that;
        boolean thisIsSet = isSetUsernameOrEmail();
        boolean thatIsSet = authenticationParameters.isSetUsernameOrEmail();
        // Each field follows the same rule: both absent passes, both present with equal values
        // passes, and any other case ends the comparison with false.
        if ((thisIsSet || thatIsSet) && !(thisIsSet && thatIsSet && this.usernameOrEmail.equals(authenticationParameters.usernameOrEmail))) {
            return false;
        }
        thisIsSet = isSetPassword();
        thatIsSet = authenticationParameters.isSetPassword();
        if ((thisIsSet || thatIsSet) && !(thisIsSet && thatIsSet && this.password.equals(authenticationParameters.password))) {
            return false;
        }
        thisIsSet = isSetSsoLoginToken();
        thatIsSet = authenticationParameters.isSetSsoLoginToken();
        if ((thisIsSet || thatIsSet) && !(thisIsSet && thatIsSet && this.ssoLoginToken.equals(authenticationParameters.ssoLoginToken))) {
            return false;
        }
        thisIsSet = isSetConsumerKey();
        thatIsSet = authenticationParameters.isSetConsumerKey();
        if ((thisIsSet || thatIsSet) && !(thisIsSet && thatIsSet && this.consumerKey.equals(authenticationParameters.consumerKey))) {
            return false;
        }
        thisIsSet = isSetConsumerSecret();
        thatIsSet = authenticationParameters.isSetConsumerSecret();
        if ((thisIsSet || thatIsSet) && !(thisIsSet && thatIsSet && this.consumerSecret.equals(authenticationParameters.consumerSecret))) {
            return false;
        }
        thisIsSet = isSetDeviceIdentifier();
        thatIsSet = authenticationParameters.isSetDeviceIdentifier();
        if ((thisIsSet || thatIsSet) && !(thisIsSet && thatIsSet && this.deviceIdentifier.equals(authenticationParameters.deviceIdentifier))) {
            return false;
        }
        thisIsSet = isSetDeviceDescription();
        thatIsSet = authenticationParameters.isSetDeviceDescription();
        if ((thisIsSet || thatIsSet) && !(thisIsSet && thatIsSet && this.deviceDescription.equals(authenticationParameters.deviceDescription))) {
            return false;
        }
        thisIsSet = isSetSupportsTwoFactor();
        thatIsSet = authenticationParameters.isSetSupportsTwoFactor();
        // Booleans are compared with == and only when both sides mark them set, so unset instances
        // holding different raw values still match.
        if ((thisIsSet || thatIsSet) && !(thisIsSet && thatIsSet && this.supportsTwoFactor == authenticationParameters.supportsTwoFactor)) {
            return false;
        }
        thisIsSet = isSetSupportsBusinessOnlyAccounts();
        thatIsSet = authenticationParameters.isSetSupportsBusinessOnlyAccounts();
        if ((thisIsSet || thatIsSet) && !(thisIsSet && thatIsSet && this.supportsBusinessOnlyAccounts == authenticationParameters.supportsBusinessOnlyAccounts)) {
            return false;
        }
        thisIsSet = isSetOpenIdCredential();
        thatIsSet = authenticationParameters.isSetOpenIdCredential();
        // Nested credentials are compared through OpenIdCredential.equals, which is reached only
        // when both sides hold one.
        if ((thisIsSet || thatIsSet) && !(thisIsSet && thatIsSet && this.openIdCredential.equals(authenticationParameters.openIdCredential))) {
            return false;
        }
        thisIsSet = isSetThirdPartyAuthCode();
        thatIsSet = authenticationParameters.isSetThirdPartyAuthCode();
        // The last field returns the result directly, so it decides equality once every earlier
        // field has matched.
        return (!thisIsSet && !thatIsSet) || (thisIsSet && thatIsSet && this.thirdPartyAuthCode.equals(authenticationParameters.thirdPartyAuthCode));
    }

    public String getConsumerKey() {
        return this.consumerKey;
    }

    public String getConsumerSecret() {
        return this.consumerSecret;
    }

    public String getDeviceDescription() {
        return this.deviceDescription;
    }

    public String getDeviceIdentifier() {
        return this.deviceIdentifier;
    }

    public OpenIdCredential getOpenIdCredential() {
        return this.openIdCredential;
    }

    public String getPassword() {
        return this.password;
    }

    public String getSsoLoginToken() {
        return this.ssoLoginToken;
    }

    public String getThirdPartyAuthCode() {
        return this.thirdPartyAuthCode;
    }

    public String getUsernameOrEmail() {
        return this.usernameOrEmail;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Presence for string and struct fields is simply a null check, so assigning null through a
     * setter makes the field absent.
     */
    public boolean isSetConsumerKey() {
        return this.consumerKey != null;
    }

    public boolean isSetConsumerSecret() {
        return this.consumerSecret != null;
    }

    public boolean isSetDeviceDescription() {
        return this.deviceDescription != null;
    }

    public boolean isSetDeviceIdentifier() {
        return this.deviceIdentifier != null;
    }

    public boolean isSetOpenIdCredential() {
        return this.openIdCredential != null;
    }

    public boolean isSetPassword() {
        return this.password != null;
    }

    public boolean isSetSsoLoginToken() {
        return this.ssoLoginToken != null;
    }

    /**
     * Presence of the boolean fields comes from the flag array, not from the stored value.
     */
    public boolean isSetSupportsBusinessOnlyAccounts() {
        return this.issetVector[1];
    }

    public boolean isSetSupportsTwoFactor() {
        return this.issetVector[0];
    }

    public boolean isSetThirdPartyAuthCode() {
        return this.thirdPartyAuthCode != null;
    }

    public boolean isSetUsernameOrEmail() {
        return this.usernameOrEmail != null;
    }

    public boolean isSupportsBusinessOnlyAccounts() {
        return this.supportsBusinessOnlyAccounts;
    }

    public boolean isSupportsTwoFactor() {
        return this.supportsTwoFactor;
    }

    @Override
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            // Unlike AccountLimitsRequest, reading ends at STOP without any validation, so an
            // empty struct decodes without error.
            if (field.type == TType.STOP) {
                tProtocol.readStructEnd();
                return;
            }
            switch (field.id) {
                case (short) 1:
                    // A known ID carrying the wrong wire type is skipped, and the previous value
                    // of the field stays as it was.
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.usernameOrEmail = tProtocol.readString();
                    break;
                case (short) 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.password = tProtocol.readString();
                    break;
                case (short) 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.ssoLoginToken = tProtocol.readString();
                    break;
                case (short) 4:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.consumerKey = tProtocol.readString();
                    break;
                case (short) 5:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.consumerSecret = tProtocol.readString();
                    break;
                case (short) 6:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.deviceIdentifier = tProtocol.readString();
                    break;
                case (short) 7:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.deviceDescription = tProtocol.readString();
                    break;
                case (short) 8:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.supportsTwoFactor = tProtocol.readBool();
                    // Marks presence right after storing the value, so a received false is told
                    // apart from a field that was never sent.
                    setSupportsTwoFactorIsSet(true);
                    break;
                case (short) 9:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.supportsBusinessOnlyAccounts = tProtocol.readBool();
                    setSupportsBusinessOnlyAccountsIsSet(true);
                    break;
                case (short) 10:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    // Every incoming credential struct gets a fresh instance, replacing any object
                    // held before, and that instance then consumes the nested field data.
                    this.openIdCredential = new OpenIdCredential();
                    this.openIdCredential.read(tProtocol);
                    break;
                case (short) 11:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.thirdPartyAuthCode = tProtocol.readString();
                    break;
                // Unknown field IDs are skipped, so a stream carrying extra fields still decodes
                // the fields this class knows.
                default:
                    TProtocolUtil.skip(tProtocol, field.type);
                    break;
            }
            // readFieldEnd runs after every field, including skipped ones, keeping the protocol's
            // field framing in step.
            tProtocol.readFieldEnd();
        }
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    /**
     * Passing true has no effect; the field becomes present only once a non-null value is assigned
     * with the matching setter.
     */
    public void setConsumerKeyIsSet(boolean isSet) {
        if (!isSet) {
            this.consumerKey = null;
        }
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    public void setConsumerSecretIsSet(boolean isSet) {
        if (!isSet) {
            this.consumerSecret = null;
        }
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public void setDeviceDescriptionIsSet(boolean isSet) {
        if (!isSet) {
            this.deviceDescription = null;
        }
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setDeviceIdentifierIsSet(boolean isSet) {
        if (!isSet) {
            this.deviceIdentifier = null;
        }
    }

    public void setOpenIdCredential(OpenIdCredential openIdCredential) {
        this.openIdCredential = openIdCredential;
    }

    /**
     * Clearing presence drops the reference to the nested credential; the object itself is left
     * unchanged.
     */
    public void setOpenIdCredentialIsSet(boolean isSet) {
        if (!isSet) {
            this.openIdCredential = null;
        }
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordIsSet(boolean isSet) {
        if (!isSet) {
            this.password = null;
        }
    }

    public void setSsoLoginToken(String ssoLoginToken) {
        this.ssoLoginToken = ssoLoginToken;
    }

    public void setSsoLoginTokenIsSet(boolean isSet) {
        if (!isSet) {
            this.ssoLoginToken = null;
        }
    }

    /**
     * Setting a boolean always marks it present, even when the value is false, so it will be
     * written.
     */
    public void setSupportsBusinessOnlyAccounts(boolean supportsBusinessOnlyAccounts) {
        this.supportsBusinessOnlyAccounts = supportsBusinessOnlyAccounts;
        setSupportsBusinessOnlyAccountsIsSet(true);
    }

    /**
     * Clearing presence keeps the stored boolean, but write and equals then ignore it until it is
     * set again.
     */
    public void setSupportsBusinessOnlyAccountsIsSet(boolean isSet) {
        this.issetVector[1] = isSet;
    }

    public void setSupportsTwoFactor(boolean supportsTwoFactor) {
        this.supportsTwoFactor = supportsTwoFactor;
        setSupportsTwoFactorIsSet(true);
    }

    /**
     * Writes slot 0, the same slot that isSetSupportsTwoFactor reads.
     */
    public void setSupportsTwoFactorIsSet(boolean isSet) {
        this.issetVector[0] = isSet;
    }

    public void setThirdPartyAuthCode(String thirdPartyAuthCode) {
        this.thirdPartyAuthCode = thirdPartyAuthCode;
    }

    public void setThirdPartyAuthCodeIsSet(boolean isSet) {
        if (!isSet) {
            this.thirdPartyAuthCode = null;
        }
    }

    public void setUsernameOrEmail(String usernameOrEmail) {
        this.usernameOrEmail = usernameOrEmail;
    }

    public void setUsernameOrEmailIsSet(boolean isSet) {
        if (!isSet) {
            this.usernameOrEmail = null;
        }
    }

    @Override
    public void write(TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(STRUCT_DESC);
        // Fields are written in ascending ID order, 1 to 11, and each is emitted only when
        // present.
        if (this.usernameOrEmail != null && isSetUsernameOrEmail()) {
            tProtocol.writeFieldBegin(USERNAME_OR_EMAIL_FIELD_DESC);
            tProtocol.writeString(this.usernameOrEmail);
            tProtocol.writeFieldEnd();
        }
        if (this.password != null && isSetPassword()) {
            tProtocol.writeFieldBegin(PASSWORD_FIELD_DESC);
            tProtocol.writeString(this.password);
            tProtocol.writeFieldEnd();
        }
        if (this.ssoLoginToken != null && isSetSsoLoginToken()) {
            tProtocol.writeFieldBegin(SSO_LOGIN_TOKEN_FIELD_DESC);
            tProtocol.writeString(this.ssoLoginToken);
            tProtocol.writeFieldEnd();
        }
        if (this.consumerKey != null && isSetConsumerKey()) {
            tProtocol.writeFieldBegin(CONSUMER_KEY_FIELD_DESC);
            tProtocol.writeString(this.consumerKey);
            tProtocol.writeFieldEnd();
        }
        if (this.consumerSecret != null && isSetConsumerSecret()) {
            tProtocol.writeFieldBegin(CONSUMER_SECRET_FIELD_DESC);
            tProtocol.writeString(this.consumerSecret);
            tProtocol.writeFieldEnd();
        }
        if (this.deviceIdentifier != null && isSetDeviceIdentifier()) {
            tProtocol.writeFieldBegin(DEVICE_IDENTIFIER_FIELD_DESC);
            tProtocol.writeString(this.deviceIdentifier);
            tProtocol.writeFieldEnd();
        }
        if (this.deviceDescription != null && isSetDeviceDescription()) {
            tProtocol.writeFieldBegin(DEVICE_DESCRIPTION_FIELD_DESC);
            tProtocol.writeString(this.deviceDescription);
            tProtocol.writeFieldEnd();
        }
        // A boolean is written whenever its presence flag is set, whatever its value, so an
        // explicit false still reaches the stream.
        if (isSetSupportsTwoFactor()) {
            tProtocol.writeFieldBegin(SUPPORTS_TWO_FACTOR_FIELD_DESC);
            tProtocol.writeBool(this.supportsTwoFactor);
            tProtocol.writeFieldEnd();
        }
        if (isSetSupportsBusinessOnlyAccounts()) {
            tProtocol.writeFieldBegin(SUPPORTS_BUSINESS_ONLY_ACCOUNTS_FIELD_DESC);
            tProtocol.writeBool(this.supportsBusinessOnlyAccounts);
            tProtocol.writeFieldEnd();
        }
        // The nested credential writes its own struct framing between this field's begin and end
        // markers.
        if (this.openIdCredential != null && isSetOpenIdCredential()) {
            tProtocol.writeFieldBegin(OPEN_ID_CREDENTIAL_FIELD_DESC);
            this.openIdCredential.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        if (this.thirdPartyAuthCode != null && isSetThirdPartyAuthCode()) {
            tProtocol.writeFieldBegin(THIRD_PARTY_AUTH_CODE_FIELD_DESC);
            tProtocol.writeString(this.thirdPartyAuthCode);
            tProtocol.writeFieldEnd();
        }
        // The STOP marker ends the field list and is what read's loop waits for before it returns.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
