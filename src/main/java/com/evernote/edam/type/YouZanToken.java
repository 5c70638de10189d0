/*
 * Holds a token response as a Thrift struct with four numbered fields: a success flag, an integer
 * code, a nested YouZanTokenData and an optional message. The two primitive fields record presence
 * in a two-slot boolean vector, while the object fields count as present whenever they are
 * non-null. read fills the fields from a protocol stream and ends with validate, and write begins
 * with validate, so a struct lacking success, code or data can be neither decoded nor encoded. The
 * copy constructor duplicates the nested data object, so the copy does not share it with the
 * source.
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

public class YouZanToken implements TBase<YouZanToken> {
    public static final TStruct STRUCT_DESC = new TStruct("YouZanToken");
    public static final TField SUCCESS_FIELD_DESC = new TField("success", TType.BOOL, (short) 1);
    public static final TField CODE_FIELD_DESC = new TField("code", TType.I32, (short) 2);
    public static final TField DATA_FIELD_DESC = new TField("data", TType.STRUCT, (short) 3);
    public static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short) 4);
    /**
     * Slot indexes into __isset_vector; the accessors use the literal indexes 0 and 1, which match
     * these constants.
     */
    public static final int __CODE_ISSET_ID = 1;
    public static final int __SUCCESS_ISSET_ID = 0;
    private int code;
    private YouZanTokenData data;
    private String message;
    /**
     * Presence flags for the primitive fields, sized 2 by the constructors; a primitive cannot be
     * null, so without these an unset success or code could not be told from false or 0.
     */
    private boolean[] __isset_vector;
    private boolean success;

    public boolean isSuccess() {
        return this.success;
    }

    /**
     * Setting through this method also marks the field present, which validate needs before write
     * will succeed.
     */
    public void setSuccess(boolean success) {
        this.success = success;
        setSuccessIsSet(true);
    }

    public boolean isSetSuccess() {
        return this.__isset_vector[0];
    }

    public void setSuccessIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
        setCodeIsSet(true);
    }

    public boolean isSetCode() {
        return this.__isset_vector[1];
    }

    public void setCodeIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public YouZanTokenData getData() {
        return this.data;
    }

    public void setData(YouZanTokenData youZanTokenData) {
        this.data = youZanTokenData;
    }

    public boolean isSetData() {
        return this.data != null;
    }

    /**
     * Passing true does nothing, because presence of data is just a non-null reference; only false
     * has an effect, clearing the reference.
     */
    public void setDataIsSet(boolean value) {
        if (!value) {
            this.data = null;
        }
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSetMessage() {
        return this.message != null;
    }

    public void setMessageIsSet(boolean value) {
        if (!value) {
            this.message = null;
        }
    }

    /**
     * success and code are compared by value alone, ignoring their presence flags, so an unset
     * field equals a set field holding false or 0; data and message must be both absent or both
     * present and equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof YouZanToken)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        YouZanToken that = (YouZanToken) obj;
        if (this.success != that.success) {
            return false;
        }
        if (this.code != that.code) {
            return false;
        }
        boolean this_present_data = isSetData();
        boolean that_present_data = that.isSetData();
        if (this_present_data || that_present_data) {
            if (!this_present_data || !that_present_data) {
                return false;
            }
            if (!this.data.equals(that.data)) {
                return false;
            }
        }
        boolean this_present_message = isSetMessage();
        boolean that_present_message = that.isSetMessage();
        if (this_present_message || that_present_message) {
            if (this_present_message && that_present_message) {
                if (!this.message.equals(that.message)) {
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
     * Reads fields until the STOP marker and skips, rather than rejects, any field whose id is
     * unknown or whose wire type does not match. Fields absent from the stream keep whatever value
     * and flag the object already had, so reusing an instance can carry old values forward.
     */
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            if (field.type == TType.STOP) {
                tProtocol.readStructEnd();
                // Checked only after the whole struct is consumed, so fields may arrive in any
                // order.
                validate();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.success = tProtocol.readBool();
                        setSuccessIsSet(true);
                        break;
                    }
                case 2:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.code = tProtocol.readI32();
                        setCodeIsSet(true);
                        break;
                    }
                case 3:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        // A fresh nested object is built for each occurrence; its own read runs
                        // its validate, so a nested struct missing accessToken, expires or scope
                        // aborts this read with an exception.
                        this.data = new YouZanTokenData();
                        this.data.read(tProtocol);
                        break;
                    }
                case 4:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.message = tProtocol.readString();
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
     * validate runs before anything is written, so an incomplete struct throws without emitting
     * partial output; success and code are always written, data and message only when non-null.
     */
    public void write(TProtocol tProtocol) throws TException {
        validate();
        tProtocol.writeStructBegin(STRUCT_DESC);
        tProtocol.writeFieldBegin(SUCCESS_FIELD_DESC);
        tProtocol.writeBool(this.success);
        tProtocol.writeFieldEnd();
        tProtocol.writeFieldBegin(CODE_FIELD_DESC);
        tProtocol.writeI32(this.code);
        tProtocol.writeFieldEnd();
        if (this.data != null) {
            tProtocol.writeFieldBegin(DATA_FIELD_DESC);
            this.data.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        if (this.message != null && isSetMessage()) {
            tProtocol.writeFieldBegin(MESSAGE_FIELD_DESC);
            tProtocol.writeString(this.message);
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }

    /**
     * Checks success, then code, then data, and reports only the first one missing; for a freshly
     * constructed object the message names success. message is never checked, so it may stay null.
     */
    public void validate() throws TException {
        if (!isSetSuccess()) {
            throw new TProtocolException(new StringBuilder().append("Required field 'success' is unset! Struct:").append(toString()).toString());
        } else if (!isSetCode()) {
            throw new TProtocolException(new StringBuilder().append("Required field 'code' is unset! Struct:").append(toString()).toString());
        } else if (!isSetData()) {
            throw new TProtocolException(new StringBuilder().append("Required field 'data' is unset! Struct:").append(toString()).toString());
        }
    }

    public YouZanToken() {
        this.__isset_vector = new boolean[2];
    }

    /**
     * success and code are flagged as set here, but data is stored as given; a null data leaves
     * isSetData false, so a later write fails validation.
     */
    public YouZanToken(boolean success, int code, YouZanTokenData data) {
        this();
        this.success = success;
        setSuccessIsSet(true);
        this.code = code;
        setCodeIsSet(true);
        this.data = data;
    }

    public YouZanToken(YouZanToken other) {
        this.__isset_vector = new boolean[2];
        // Copies both presence flags so the copy reports the same set and unset primitives as the
        // source.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.success = other.success;
        this.code = other.code;
        if (other.isSetData()) {
            // Deep copy of the nested struct; the message string below is shared by reference,
            // which is enough because Java strings are immutable.
            this.data = new YouZanTokenData(other.data);
        }
        if (other.isSetMessage()) {
            this.message = other.message;
        }
    }
}
