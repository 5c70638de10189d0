/*
 * Holds two optional phone number strings and moves them to and from a Thrift protocol stream.
 * Each field is present exactly when non-null, so no presence vector is needed and the setters and
 * IsSet methods act on the fields directly. read fills fields as they arrive and skips anything
 * unknown or mistyped. write emits only non-null fields followed by a stop marker, and equals
 * treats a field absent on both sides as a match and otherwise compares the strings.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class UserLoginChannel implements TBase<UserLoginChannel>
{
    /**
     * Assigned in the static block at the end; ids 1 and 2 there are what read switches on.
     */
    public static final TStruct STRUCT_DESC;
    public static final TField PHONE_NUMBER_FIELD_DESC;
    public static final TField ET_PHONE_NUMBER_FIELD_DESC;
    private String phoneNumber;
    private String etPhoneNumber;
    
    public UserLoginChannel() {
    }
    
    /**
     * Strings are shared with the source, which is harmless since they are immutable; null fields
     * stay null.
     */
    public UserLoginChannel(final UserLoginChannel other) {
        if (other.isSetPhoneNumber()) {
            this.phoneNumber = other.phoneNumber;
        }
        if (other.isSetEtPhoneNumber()) {
            this.etPhoneNumber = other.etPhoneNumber;
        }
    }
    
    public String getPhoneNumber() {
        return this.phoneNumber;
    }
    
    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    
    /**
     * Only false has an effect, clearing the field; true does nothing.
     */
    public void setPhoneNumberIsSet(final boolean __value) {
        if (!__value) {
            this.phoneNumber = null;
        }
    }
    
    public boolean isSetPhoneNumber() {
        return this.phoneNumber != null;
    }
    
    public String getEtPhoneNumber() {
        return this.etPhoneNumber;
    }
    
    public void setEtPhoneNumber(final String etPhoneNumber) {
        this.etPhoneNumber = etPhoneNumber;
    }
    
    public void setEtPhoneNumberIsSet(final boolean __value) {
        if (!__value) {
            this.etPhoneNumber = null;
        }
    }
    
    public boolean isSetEtPhoneNumber() {
        return this.etPhoneNumber != null;
    }
    
    /**
     * Loops until the STOP field. An id other than 1 or 2, or a field that is not a string, is
     * skipped, and a field missing from the stream keeps its previous value.
     */
    public void read(final TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            final TField __field = iprot.readFieldBegin();
            if (__field.type == TType.STOP) {
                break;
            }
            switch (__field.id) {
                case 1: {
                    if (__field.type == TType.STRING) {
                        this.phoneNumber = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                }
                case 2: {
                    if (__field.type == TType.STRING) {
                        this.etPhoneNumber = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                }
                default: {
                    TProtocolUtil.skip(iprot, __field.type);
                    break;
                }
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
    
    /**
     * A null field is omitted rather than written as empty, so a reader sees it as absent.
     */
    public void write(final TProtocol oprot) throws TException {
        oprot.writeStructBegin(UserLoginChannel.STRUCT_DESC);
        if (this.phoneNumber != null && this.isSetPhoneNumber()) {
            oprot.writeFieldBegin(UserLoginChannel.PHONE_NUMBER_FIELD_DESC);
            oprot.writeString(this.phoneNumber);
            oprot.writeFieldEnd();
        }
        if (this.etPhoneNumber != null && this.isSetEtPhoneNumber()) {
            oprot.writeFieldBegin(UserLoginChannel.ET_PHONE_NUMBER_FIELD_DESC);
            oprot.writeString(this.etPhoneNumber);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
    
    @Override
    public boolean equals(final Object object) {
        if (!(object instanceof UserLoginChannel)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final UserLoginChannel that = (UserLoginChannel)object;
        final boolean this_present_phoneNumber = this.isSetPhoneNumber();
        final boolean that_present_phoneNumber = that.isSetPhoneNumber();
        // Present on only one side is a mismatch, while absent on both counts as equal; e.g. two
        // new empty objects are equal.
        if (this_present_phoneNumber || that_present_phoneNumber) {
            if (!this_present_phoneNumber || !that_present_phoneNumber) {
                return false;
            }
            if (!this.phoneNumber.equals(that.phoneNumber)) {
                return false;
            }
        }
        final boolean this_present_etPhoneNumber = this.isSetEtPhoneNumber();
        final boolean that_present_etPhoneNumber = that.isSetEtPhoneNumber();
        if (this_present_etPhoneNumber || that_present_etPhoneNumber) {
            if (!this_present_etPhoneNumber || !that_present_etPhoneNumber) {
                return false;
            }
            if (!this.etPhoneNumber.equals(that.etPhoneNumber)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns the same constant for every instance, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }
    
    static {
        // Field ids here must match the case labels in read.
        STRUCT_DESC = new TStruct("UserLoginChannel");
        PHONE_NUMBER_FIELD_DESC = new TField("phoneNumber", TType.STRING, (short)1);
        ET_PHONE_NUMBER_FIELD_DESC = new TField("etPhoneNumber", TType.STRING, (short)2);
    }
}
