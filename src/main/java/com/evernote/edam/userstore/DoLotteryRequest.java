/*
 * Carries the parameters of a lottery call and serializes them as a Thrift struct with field ids 1
 * to 8: an auth token, four optional consumer and device strings, a timestamp, a sign string and a
 * pid. String fields count as set when non-null, while the two primitives, timeStamp and pid, use
 * slots 0 and 1 of a flag array. read fills fields as they arrive and then calls validate, and
 * write calls validate before emitting anything. So authenticationToken, timeStamp, sign and pid
 * must be present on both paths, while the other four may be absent.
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

public class DoLotteryRequest implements TBase<DoLotteryRequest> {
    /**
     * authenticationToken and sign are required by validate. consumerKey, consumerSecret,
     * deviceIdentifier and deviceDescription are optional and are left out of the output when
     * null.
     */
    private String authenticationToken;
    private String consumerKey;
    private String consumerSecret;
    private String deviceIdentifier;
    private String deviceDescription;
    /**
     * timeStamp and pid are primitives, so their set state lives in __isset_vector rather than in
     * a null check.
     */
    private long timeStamp;
    private String sign;
    private int pid;
    public static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    public static final TField CONSUMER_KEY_FIELD_DESC = new TField("consumerKey", TType.STRING, (short) 2);
    public static final TField CONSUMER_SECRET_FIELD_DESC = new TField("consumerSecret", TType.STRING, (short) 3);
    public static final TField DEVICE_IDENTIFIER_FIELD_DESC = new TField("deviceIdentifier", TType.STRING, (short) 4);
    public static final TField DEVICE_DESCRIPTION_FIELD_DESC = new TField("deviceDescription", TType.STRING, (short) 5);
    public static final TField TIME_STAMP_FIELD_DESC = new TField("timeStamp", TType.I64, (short) 6);
    public static final TField SIGN_FIELD_DESC = new TField("sign", TType.STRING, (short) 7);
    public static final TField PID_FIELD_DESC = new TField("pid", TType.I32, (short) 8);
    public static final TStruct STRUCT_DESC = new TStruct("DoLotteryRequest");
    public static final int __TIMESTAMP_ISSET_ID = 0;
    public static final int __PID_ISSET_ID = 1;
    /**
     * Index 0 tracks timeStamp and index 1 tracks pid, matching __TIMESTAMP_ISSET_ID and
     * __PID_ISSET_ID.
     */
    private boolean[] __isset_vector = new boolean[2];

    public String getAuthenticationToken() {
        return this.authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    /**
     * Passing false clears the token to null. Passing true does nothing, because presence of a
     * string field is derived purely from it being non-null.
     */
    public void setAuthenticationTokenIsSet(boolean value) {
        if (!value) {
            this.authenticationToken = null;
        }
    }

    public String getConsumerKey() {
        return this.consumerKey;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    /**
     * Same rule as for the token: only false has an effect, clearing the field so write omits
     * field 2.
     */
    public void setConsumerKeyIsSet(boolean value) {
        if (!value) {
            this.consumerKey = null;
        }
    }

    public String getConsumerSecret() {
        return this.consumerSecret;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    public void setConsumerSecretIsSet(boolean value) {
        if (!value) {
            this.consumerSecret = null;
        }
    }

    public String getDeviceIdentifier() {
        return this.deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setDeviceIdentifierIsSet(boolean value) {
        if (!value) {
            this.deviceIdentifier = null;
        }
    }

    public String getDeviceDescription() {
        return this.deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public void setDeviceDescriptionIsSet(boolean value) {
        if (!value) {
            this.deviceDescription = null;
        }
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    /**
     * Assigning through the setter also raises flag 0. Writing the field any other way without the
     * flag would leave validate reporting timeStamp as unset.
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
        setTimeStampIsSet(true);
    }

    public boolean isSetTimeStamp() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag does not reset the stored value. The next write still fails, because
     * validate checks the flag and not the number.
     */
    public void setTimeStampIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public String getSign() {
        return this.sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSignIsSet(boolean value) {
        if (!value) {
            this.sign = null;
        }
    }

    public int getPid() {
        return this.pid;
    }

    /**
     * Like setTimeStamp, this raises flag 1, which validate requires before pid can be written.
     */
    public void setPid(int pid) {
        this.pid = pid;
        setPidIsSet(true);
    }

    public boolean isSetPid() {
        return this.__isset_vector[1];
    }

    public void setPidIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Sets all four fields that validate requires, raising both flags. A request built this way
     * passes validate as long as the token and sign given are non-null; the optional strings stay
     * null.
     */
    public DoLotteryRequest(String authenticationToken, long timeStamp, String sign, int pid) {
        this();
        this.authenticationToken = authenticationToken;
        this.timeStamp = timeStamp;
        setTimeStampIsSet(true);
        this.sign = sign;
        this.pid = pid;
        setPidIsSet(true);
    }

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

    public boolean isSetDeviceDescription() {
        return this.deviceDescription != null;
    }

    public boolean isSetSign() {
        return this.sign != null;
    }

    @Override
    public void read(TProtocol iproto) throws TException {
        iproto.readStructBegin();
        while (true) {
            TField field = iproto.readFieldBegin();
            // On STOP the struct is closed and only then validated, so a stream missing a required
            // field is consumed in full before TProtocolException is thrown.
            if (field.type == TType.STOP) {
                iproto.readStructEnd();
                validate();
                return;
            }
            // Each case accepts its field only with the declared type. A mismatch or an unknown id
            // is skipped, and the field keeps its prior value. For example, field 6 arriving as
            // STRING is skipped, flag 0 stays false, and validate then throws for timeStamp.
            switch (field.id) {
                case (short) 1:
                    if (field.type == TType.STRING) {
                        this.authenticationToken = iproto.readString();
                        break;
                    }
                    TProtocolUtil.skip(iproto, field.type);
                    break;
                case (short) 2:
                    if (field.type == TType.STRING) {
                        this.consumerKey = iproto.readString();
                        break;
                    }
                    TProtocolUtil.skip(iproto, field.type);
                    break;
                case (short) 3:
                    if (field.type == TType.STRING) {
                        this.consumerSecret = iproto.readString();
                        break;
                    }
                    TProtocolUtil.skip(iproto, field.type);
                    break;
                case (short) 4:
                    if (field.type == TType.STRING) {
                        this.deviceIdentifier = iproto.readString();
                        break;
                    }
                    TProtocolUtil.skip(iproto, field.type);
                    break;
                case (short) 5:
                    if (field.type == TType.STRING) {
                        this.deviceDescription = iproto.readString();
                        break;
                    }
                    TProtocolUtil.skip(iproto, field.type);
                    break;
                case (short) 6:
                    if (field.type == TType.I64) {
                        this.timeStamp = iproto.readI64();
                        setTimeStampIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(iproto, field.type);
                    break;
                case (short) 7:
                    if (field.type == TType.STRING) {
                        this.sign = iproto.readString();
                        break;
                    }
                    TProtocolUtil.skip(iproto, field.type);
                    break;
                case (short) 8:
                    if (field.type == TType.I32) {
                        this.pid = iproto.readI32();
                        setPidIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(iproto, field.type);
                    break;
                default:
                    TProtocolUtil.skip(iproto, field.type);
                    break;
            }
            // Each field, whether read or skipped, is closed here before the next field header is
            // read.
            iproto.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Validation runs first so that a failing request writes nothing to the protocol.
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        // Strings are emitted only when non-null. For the token and sign, validate has already
        // guaranteed that, while the four optional strings may be omitted.
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            oprot.writeString(this.authenticationToken);
            oprot.writeFieldEnd();
        }
        if (this.consumerKey != null && isSetConsumerKey()) {
            oprot.writeFieldBegin(CONSUMER_KEY_FIELD_DESC);
            oprot.writeString(this.consumerKey);
            oprot.writeFieldEnd();
        }
        if (this.consumerSecret != null && isSetConsumerSecret()) {
            oprot.writeFieldBegin(CONSUMER_SECRET_FIELD_DESC);
            oprot.writeString(this.consumerSecret);
            oprot.writeFieldEnd();
        }
        if (this.deviceIdentifier != null && isSetDeviceIdentifier()) {
            oprot.writeFieldBegin(DEVICE_IDENTIFIER_FIELD_DESC);
            oprot.writeString(this.deviceIdentifier);
            oprot.writeFieldEnd();
        }
        if (this.deviceDescription != null && isSetDeviceDescription()) {
            oprot.writeFieldBegin(DEVICE_DESCRIPTION_FIELD_DESC);
            oprot.writeString(this.deviceDescription);
            oprot.writeFieldEnd();
        }
        // timeStamp and pid are written unconditionally, since validate has already confirmed both
        // of their flags.
        oprot.writeFieldBegin(TIME_STAMP_FIELD_DESC);
        oprot.writeI64(this.timeStamp);
        oprot.writeFieldEnd();
        if (this.sign != null) {
            oprot.writeFieldBegin(SIGN_FIELD_DESC);
            oprot.writeString(this.sign);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(PID_FIELD_DESC);
        oprot.writeI32(this.pid);
        oprot.writeFieldEnd();
        // The STOP marker ends the field list and is what read's loop waits for.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DoLotteryRequest)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // Each string field is compared by presence first: two nulls match, a null against a value
        // fails, and two values must be equal. For example, sign null against "a" returns false.
        DoLotteryRequest that = (DoLotteryRequest) obj;
        boolean this_present_authenticationToken;
        boolean that_present_authenticationToken;
        if (this.authenticationToken != null) {
            this_present_authenticationToken = true;
        } else {
            this_present_authenticationToken = false;
        }
        if (that.authenticationToken != null) {
            that_present_authenticationToken = true;
        } else {
            that_present_authenticationToken = false;
        }
        if ((this_present_authenticationToken || that_present_authenticationToken) && (!this_present_authenticationToken || !that_present_authenticationToken || !this.authenticationToken.equals(that.authenticationToken))) {
            return false;
        }
        boolean this_present_consumerKey;
        boolean that_present_consumerKey;
        if (this.consumerKey != null) {
            this_present_consumerKey = true;
        } else {
            this_present_consumerKey = false;
        }
        if (that.consumerKey != null) {
            that_present_consumerKey = true;
        } else {
            that_present_consumerKey = false;
        }
        if ((this_present_consumerKey || that_present_consumerKey) && (!this_present_consumerKey || !that_present_consumerKey || !this.consumerKey.equals(that.consumerKey))) {
            return false;
        }
        boolean this_present_consumerSecret;
        boolean that_present_consumerSecret;
        if (this.consumerSecret != null) {
            this_present_consumerSecret = true;
        } else {
            this_present_consumerSecret = false;
        }
        if (that.consumerSecret != null) {
            that_present_consumerSecret = true;
        } else {
            that_present_consumerSecret = false;
        }
        if ((this_present_consumerSecret || that_present_consumerSecret) && (!this_present_consumerSecret || !that_present_consumerSecret || !this.consumerSecret.equals(that.consumerSecret))) {
            return false;
        }
        boolean this_present_deviceIdentifier;
        boolean that_present_deviceIdentifier;
        if (this.deviceIdentifier != null) {
            this_present_deviceIdentifier = true;
        } else {
            this_present_deviceIdentifier = false;
        }
        if (that.deviceIdentifier != null) {
            that_present_deviceIdentifier = true;
        } else {
            that_present_deviceIdentifier = false;
        }
        if ((this_present_deviceIdentifier || that_present_deviceIdentifier) && (!this_present_deviceIdentifier || !that_present_deviceIdentifier || !this.deviceIdentifier.equals(that.deviceIdentifier))) {
            return false;
        }
        boolean this_present_deviceDescription;
        boolean that_present_deviceDescription;
        if (this.deviceDescription != null) {
            this_present_deviceDescription = true;
        } else {
            this_present_deviceDescription = false;
        }
        if (that.deviceDescription != null) {
            that_present_deviceDescription = true;
        } else {
            that_present_deviceDescription = false;
        }
        if ((this_present_deviceDescription || that_present_deviceDescription) && (!this_present_deviceDescription || !that_present_deviceDescription || !this.deviceDescription.equals(that.deviceDescription))) {
            return false;
        }
        // Primitives are compared by value only and their flags are not consulted, so an unset 0
        // equals a set 0.
        if (this.timeStamp != that.timeStamp) {
            return false;
        }
        boolean this_present_sign;
        boolean that_present_sign;
        if (this.sign != null) {
            this_present_sign = true;
        } else {
            this_present_sign = false;
        }
        if (that.sign != null) {
            that_present_sign = true;
        } else {
            that_present_sign = false;
        }
        if ((this_present_sign || that_present_sign) && (!this_present_sign || !that_present_sign || !this.sign.equals(that.sign))) {
            return false;
        }
        if (this.pid != that.pid) {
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
     * Explicitly nulls the four optional strings. The required fields keep Java defaults with both
     * flags false, so a bare instance fails validate until they are set.
     */
    public DoLotteryRequest() {
        this.consumerKey = null;
        this.consumerSecret = null;
        this.deviceIdentifier = null;
        this.deviceDescription = null;
    }

    /**
     * Checks the required fields in the order token, timeStamp, sign, pid, and throws
     * TProtocolException naming the first one missing. The message appends the struct's
     * toString().
     */
    public void validate() throws TException {
        if (this.authenticationToken == null) {
            throw new TProtocolException("Required field 'authenticationToken' is unset! Struct:" + toString());
        } else if (!isSetTimeStamp()) {
            throw new TProtocolException("Required field 'timeStamp' is unset! Struct:" + toString());
        } else if (this.sign == null) {
            throw new TProtocolException("Required field 'sign' is unset! Struct:" + toString());
        } else if (!isSetPid()) {
            throw new TProtocolException("Required field 'pid' is unset! Struct:" + toString());
        }
    }
}
