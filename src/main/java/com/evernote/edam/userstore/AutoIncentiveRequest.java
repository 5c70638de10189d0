/*
 * Models an automatic-incentive request as a Thrift struct of four string fields and moves it to
 * and from a TProtocol stream. A field counts as set exactly when it is non-null, so the IsSet
 * setters, equals and write all rely on that null test. read fills fields by their numeric id,
 * skips ids or wire types it does not recognise, and then calls validate. write calls validate
 * before emitting anything, so both directions reject an instance lacking authenticationToken or
 * deviceIdentifier. consumerKey and consumerSecret may stay null and are then left out of the
 * stream.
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

public class AutoIncentiveRequest
    implements TBase<AutoIncentiveRequest>
{
    /**
     * Struct name handed to writeStructBegin when this object is serialised.
     */
    public static final TStruct STRUCT_DESC = new TStruct("AutoIncentiveRequest");
    /**
     * The ids 1 to 4 and the STRING types in these descriptors must match the case labels and type
     * checks in read, or a written object will not read back into the same fields.
     */
    public static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    public static final TField CONSUMER_KEY_FIELD_DESC = new TField("consumerKey", TType.STRING, (short) 2);
    public static final TField CONSUMER_SECRET_FIELD_DESC = new TField("consumerSecret", TType.STRING, (short) 3);
    public static final TField DEVICE_IDENTIFIER_FIELD_DESC = new TField("deviceIdentifier", TType.STRING, (short) 4);
    /**
     * Null means unset. validate requires this field and deviceIdentifier; the other two are
     * optional.
     */
    private String authenticationToken;
    private String consumerKey;
    private String consumerSecret;
    private String deviceIdentifier;
    
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof AutoIncentiveRequest)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        final AutoIncentiveRequest autoIncentiveRequest = (AutoIncentiveRequest)o;
        final boolean thisHasAuthenticationToken = this.isSetAuthenticationToken();
        final boolean thatHasAuthenticationToken = autoIncentiveRequest.isSetAuthenticationToken();
        if ((thisHasAuthenticationToken || thatHasAuthenticationToken) && (!thisHasAuthenticationToken || !thatHasAuthenticationToken || !this.authenticationToken.equals(autoIncentiveRequest.authenticationToken))) {
            return false;
        }
        final boolean thisHasConsumerKey = this.isSetConsumerKey();
        final boolean thatHasConsumerKey = autoIncentiveRequest.isSetConsumerKey();
        if ((thisHasConsumerKey || thatHasConsumerKey) && (!thisHasConsumerKey || !thatHasConsumerKey || !this.consumerKey.equals(autoIncentiveRequest.consumerKey))) {
            return false;
        }
        final boolean thisHasConsumerSecret = this.isSetConsumerSecret();
        final boolean thatHasConsumerSecret = autoIncentiveRequest.isSetConsumerSecret();
        if ((thisHasConsumerSecret || thatHasConsumerSecret) && (!thisHasConsumerSecret || !thatHasConsumerSecret || !this.consumerSecret.equals(autoIncentiveRequest.consumerSecret))) {
            return false;
        }
        final boolean thisHasDeviceIdentifier = this.isSetDeviceIdentifier();
        final boolean thatHasDeviceIdentifier = autoIncentiveRequest.isSetDeviceIdentifier();
        return (!thisHasDeviceIdentifier && !thatHasDeviceIdentifier) || (thisHasDeviceIdentifier && thatHasDeviceIdentifier && this.deviceIdentifier.equals(autoIncentiveRequest.deviceIdentifier));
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
            // A STOP field marks the end of the struct; the loop reads fields until it sees one.
            if (fieldBegin.type == TType.STOP) {
                break;
            }
            switch (fieldBegin.id) {
                // Java selects a case by value whatever its position, so this leading default
                // still only catches ids other than 1 to 4. Unknown ids are skipped, which lets a
                // stream with extra fields still parse.
                default: {
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                }
                case 4:
                    // A known id arriving with an unexpected wire type is skipped rather than
                    // read, so the field keeps its previous value.
                    if (fieldBegin.type == TType.STRING) {
                        this.deviceIdentifier = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                case 3:
                    if (fieldBegin.type == TType.STRING) {
                        this.consumerSecret = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                case 2:
                    if (fieldBegin.type == TType.STRING) {
                        this.consumerKey = tProtocol.readString();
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
            // Called for every field, including skipped ones, to keep the protocol's field framing
            // balanced.
            tProtocol.readFieldEnd();
        }
        tProtocol.readStructEnd();
        // Runs only after the whole struct is consumed, so a stream missing field 1 or 4 parses
        // fully and then throws TProtocolException.
        this.validate();
    }
    
    public void setAuthenticationToken(final String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }
    
    /**
     * Passing false clears the field. Passing true does nothing, because for a string being set is
     * simply having a non-null value.
     */
    public void setAuthenticationTokenIsSet(final boolean value) {
        if (!value) {
            this.authenticationToken = null;
        }
    }
    
    public void setConsumerKey(final String consumerKey) {
        this.consumerKey = consumerKey;
    }
    
    public void setConsumerKeyIsSet(final boolean value) {
        if (!value) {
            this.consumerKey = null;
        }
    }
    
    public void setConsumerSecret(final String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }
    
    public void setConsumerSecretIsSet(final boolean value) {
        if (!value) {
            this.consumerSecret = null;
        }
    }
    
    public void setDeviceIdentifier(final String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }
    
    public void setDeviceIdentifierIsSet(final boolean value) {
        if (!value) {
            this.deviceIdentifier = null;
        }
    }
    
    /**
     * Checks authenticationToken before deviceIdentifier, so when both are missing the message
     * names only authenticationToken.
     */
    public void validate() throws TException {
        if (!this.isSetAuthenticationToken()) {
            throw new TProtocolException("Required field 'authenticationToken' is unset! Struct:" + this.toString());
        }
        if (!this.isSetDeviceIdentifier()) {
            throw new TProtocolException("Required field 'deviceIdentifier' is unset! Struct:" + this.toString());
        }
    }
    
    @Override
    public void write(final TProtocol tProtocol) throws TException {
        // Validates before writeStructBegin, so an invalid instance writes nothing to the stream.
        this.validate();
        tProtocol.writeStructBegin(AutoIncentiveRequest.STRUCT_DESC);
        // Equivalent to isSetAuthenticationToken; validate has already ensured this field and
        // deviceIdentifier are non-null.
        if (this.authenticationToken != null) {
            tProtocol.writeFieldBegin(AutoIncentiveRequest.AUTHENTICATION_TOKEN_FIELD_DESC);
            tProtocol.writeString(this.authenticationToken);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetConsumerKey()) {
            tProtocol.writeFieldBegin(AutoIncentiveRequest.CONSUMER_KEY_FIELD_DESC);
            tProtocol.writeString(this.consumerKey);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetConsumerSecret()) {
            tProtocol.writeFieldBegin(AutoIncentiveRequest.CONSUMER_SECRET_FIELD_DESC);
            tProtocol.writeString(this.consumerSecret);
            tProtocol.writeFieldEnd();
        }
        if (this.deviceIdentifier != null) {
            tProtocol.writeFieldBegin(AutoIncentiveRequest.DEVICE_IDENTIFIER_FIELD_DESC);
            tProtocol.writeString(this.deviceIdentifier);
            tProtocol.writeFieldEnd();
        }
        // Writes the STOP marker that ends the reader's loop in read.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
    
    public AutoIncentiveRequest() {
        super();
    }
    
    /**
     * Fills the two fields validate requires and leaves consumerKey and consumerSecret null.
     * Passing null for either argument still produces an instance that write rejects.
     */
    public AutoIncentiveRequest(final String authenticationToken, final String deviceIdentifier) {
        this();
        this.authenticationToken = authenticationToken;
        this.deviceIdentifier = deviceIdentifier;
    }
    
    public String getAuthenticationToken() {
        return this.authenticationToken;
    }
    
    public String getConsumerKey() {
        return this.consumerKey;
    }
    
    public String getConsumerSecret() {
        return this.consumerSecret;
    }
    
    public String getDeviceIdentifier() {
        return this.deviceIdentifier;
    }
    
    /**
     * This and the following isSet methods are plain null tests and drive both equals and write.
     */
    public boolean isSetAuthenticationToken() {
        return this.authenticationToken != null;
    }
    
    public boolean isSetConsumerKey() {
        return this.consumerKey != null;
    }
    
    public boolean isSetConsumerSecret() {
        return this.consumerSecret != null;
    }
    
    public boolean isSetDeviceIdentifier() {
        return this.deviceIdentifier != null;
    }
}
