/*
 * Carries the outcome of an automatic-incentive request: a boolean success flag, an int day count,
 * four strings and a ServiceLevel enum, all serialised as a Thrift struct. Primitive fields cannot
 * be null, so their set state lives in __isset_vector (slot 0 for success, slot 1 for
 * incentiveDays), while object fields use null as unset. read fills fields by id, raises the
 * matching flag for each primitive it reads, and then calls validate, which requires only success.
 * write validates first, always emits success, and emits every other field only when it is set.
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

public class AutoIncentiveResult
    implements TBase<AutoIncentiveResult>
{
    public static final TStruct STRUCT_DESC;
    public static final TField SUCCESS_FIELD_DESC;
    public static final TField PIC_URL_FIELD_DESC;
    public static final TField BUTTON_TXT_FIELD_DESC;
    public static final TField BUTTON_URL_FIELD_DESC;
    public static final TField INCENTIVE_DAYS_FIELD_DESC;
    public static final TField INCENTIVE_NAME_FIELD_DESC;
    public static final TField SERVICE_LEVEL_FIELD_DESC;
    /**
     * Slot indexes into __isset_vector. setSuccessIsSet and setIncentiveDaysIsSet use the literals
     * 0 and 1, which must stay in step with these constants.
     */
    public static final int __SUCCESS_ISSET_ID = 0;
    public static final int __INCENTIVEDAYS_ISSET_ID = 1;
    private boolean success;
    private String picUrl;
    private String buttonTxt;
    private String buttonUrl;
    private int incentiveDays;
    private String incentiveName;
    private ServiceLevel serviceLevel;
    /**
     * One flag per primitive field. Both start false, so a freshly built instance fails validate
     * until success is assigned.
     */
    private boolean[] __isset_vector = new boolean[2];
    
    static {
        STRUCT_DESC = new TStruct("AutoIncentiveResult");
        SUCCESS_FIELD_DESC = new TField("success", TType.BOOL, (short)1);
        PIC_URL_FIELD_DESC = new TField("picUrl", TType.STRING, (short)2);
        BUTTON_TXT_FIELD_DESC = new TField("buttonTxt", TType.STRING, (short)3);
        BUTTON_URL_FIELD_DESC = new TField("buttonUrl", TType.STRING, (short)4);
        INCENTIVE_DAYS_FIELD_DESC = new TField("incentiveDays", TType.I32, (short)5);
        INCENTIVE_NAME_FIELD_DESC = new TField("incentiveName", TType.STRING, (short)6);
        // serviceLevel travels as I32 because the enum is written as its int value and rebuilt
        // from that int in read.
        SERVICE_LEVEL_FIELD_DESC = new TField("serviceLevel", TType.I32, (short)7);
    }
    
    public AutoIncentiveResult() {
    }
    
    /**
     * Raises the success flag together with the value, so the instance passes validate straight
     * away.
     */
    public AutoIncentiveResult(final boolean success) {
        this();
        this.success = success;
        this.setSuccessIsSet(true);
    }
    
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof AutoIncentiveResult)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        final AutoIncentiveResult autoIncentiveResult = (AutoIncentiveResult)o;
        if (this.success != autoIncentiveResult.success) {
            return false;
        }
        final boolean thisHasPicUrl = this.isSetPicUrl();
        final boolean thatHasPicUrl = autoIncentiveResult.isSetPicUrl();
        if ((thisHasPicUrl || thatHasPicUrl) && (!thisHasPicUrl || !thatHasPicUrl || !this.picUrl.equals(autoIncentiveResult.picUrl))) {
            return false;
        }
        final boolean thisHasButtonTxt = this.isSetButtonTxt();
        final boolean thatHasButtonTxt = autoIncentiveResult.isSetButtonTxt();
        if ((thisHasButtonTxt || thatHasButtonTxt) && (!thisHasButtonTxt || !thatHasButtonTxt || !this.buttonTxt.equals(autoIncentiveResult.buttonTxt))) {
            return false;
        }
        final boolean thisHasButtonUrl = this.isSetButtonUrl();
        final boolean thatHasButtonUrl = autoIncentiveResult.isSetButtonUrl();
        if ((thisHasButtonUrl || thatHasButtonUrl) && (!thisHasButtonUrl || !thatHasButtonUrl || !this.buttonUrl.equals(autoIncentiveResult.buttonUrl))) {
            return false;
        }
        final boolean thisHasIncentiveDays = this.isSetIncentiveDays();
        final boolean thatHasIncentiveDays = autoIncentiveResult.isSetIncentiveDays();
        if ((thisHasIncentiveDays || thatHasIncentiveDays) && (!thisHasIncentiveDays || !thatHasIncentiveDays || this.incentiveDays != autoIncentiveResult.incentiveDays)) {
            return false;
        }
        final boolean thisHasIncentiveName = this.isSetIncentiveName();
        final boolean thatHasIncentiveName = autoIncentiveResult.isSetIncentiveName();
        if ((thisHasIncentiveName || thatHasIncentiveName) && (!thisHasIncentiveName || !thatHasIncentiveName || !this.incentiveName.equals(autoIncentiveResult.incentiveName))) {
            return false;
        }
        final boolean thisHasServiceLevel = this.isSetServiceLevel();
        final boolean thatHasServiceLevel = autoIncentiveResult.isSetServiceLevel();
        return (!thisHasServiceLevel && !thatHasServiceLevel) || (thisHasServiceLevel && thatHasServiceLevel && this.serviceLevel.equals(autoIncentiveResult.serviceLevel));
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
                case 1: {
                    if (fieldBegin.type == TType.BOOL) {
                        this.success = tProtocol.readBool();
                        // The flag must be raised alongside the value; without it, the validate
                        // call at the end of read would throw even though success was present in
                        // the stream.
                        this.setSuccessIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                }
                case 2: {
                    if (fieldBegin.type == TType.STRING) {
                        this.picUrl = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                }
                case 3: {
                    if (fieldBegin.type == TType.STRING) {
                        this.buttonTxt = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                }
                case 4: {
                    if (fieldBegin.type == TType.STRING) {
                        this.buttonUrl = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                }
                case 5: {
                    if (fieldBegin.type == TType.I32) {
                        this.incentiveDays = tProtocol.readI32();
                        // Marks the count as present, so write and equals treat it as a real value
                        // even when it is 0.
                        this.setIncentiveDaysIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                }
                case 6: {
                    if (fieldBegin.type == TType.STRING) {
                        this.incentiveName = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                }
                case 7: {
                    if (fieldBegin.type == TType.I32) {
                        // Turns the wire int back into the enum through ServiceLevel.findByValue,
                        // the counterpart of getValue in write.
                        this.serviceLevel = ServiceLevel.findByValue(tProtocol.readI32());
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                }
                // Unknown ids and mistyped known ids are skipped, so they never change the fields
                // already read.
                default: {
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                }
            }
            tProtocol.readFieldEnd();
        }
        tProtocol.readStructEnd();
        // Throws if field 1 never arrived; every other field may be absent from the stream.
        this.validate();
    }
    
    public void setButtonTxt(final String buttonTxt) {
        this.buttonTxt = buttonTxt;
    }
    
    /**
     * Passing false clears the string. Passing true changes nothing, since a non-null value is
     * what marks a string as set.
     */
    public void setButtonTxtIsSet(final boolean value) {
        if (!value) {
            this.buttonTxt = null;
        }
    }
    
    public void setButtonUrl(final String buttonUrl) {
        this.buttonUrl = buttonUrl;
    }
    
    public void setButtonUrlIsSet(final boolean value) {
        if (!value) {
            this.buttonUrl = null;
        }
    }
    
    /**
     * Any int value, including 0, counts as set and will be written.
     */
    public void setIncentiveDays(final int incentiveDays) {
        this.incentiveDays = incentiveDays;
        this.setIncentiveDaysIsSet(true);
    }
    
    /**
     * Clearing the flag leaves the int in place. write and equals then ignore it, but
     * getIncentiveDays still returns the old number.
     */
    public void setIncentiveDaysIsSet(final boolean value) {
        this.__isset_vector[1] = value;
    }
    
    public void setIncentiveName(final String incentiveName) {
        this.incentiveName = incentiveName;
    }
    
    public void setIncentiveNameIsSet(final boolean value) {
        if (!value) {
            this.incentiveName = null;
        }
    }
    
    public void setPicUrl(final String picUrl) {
        this.picUrl = picUrl;
    }
    
    public void setPicUrlIsSet(final boolean value) {
        if (!value) {
            this.picUrl = null;
        }
    }
    
    public void setServiceLevel(final ServiceLevel serviceLevel) {
        this.serviceLevel = serviceLevel;
    }
    
    /**
     * Passing false nulls the enum, which drops field 7 from write.
     */
    public void setServiceLevelIsSet(final boolean value) {
        if (!value) {
            this.serviceLevel = null;
        }
    }
    
    /**
     * Raises flag 0 as well. Calling setSuccessIsSet(false) afterwards makes validate fail even
     * though the boolean still holds a value.
     */
    public void setSuccess(final boolean success) {
        this.success = success;
        this.setSuccessIsSet(true);
    }
    
    public void setSuccessIsSet(final boolean value) {
        this.__isset_vector[0] = value;
    }
    
    /**
     * Only success is required; the remaining six fields are optional.
     */
    public void validate() throws TException {
        if (!this.isSetSuccess()) {
            throw new TProtocolException("Required field 'success' is unset! Struct:" + this.toString());
        }
    }
    
    @Override
    public void write(final TProtocol tProtocol) throws TException {
        this.validate();
        tProtocol.writeStructBegin(AutoIncentiveResult.STRUCT_DESC);
        // Written unconditionally, because validate has just confirmed that success is set.
        tProtocol.writeFieldBegin(AutoIncentiveResult.SUCCESS_FIELD_DESC);
        tProtocol.writeBool(this.success);
        tProtocol.writeFieldEnd();
        if (this.isSetPicUrl()) {
            tProtocol.writeFieldBegin(AutoIncentiveResult.PIC_URL_FIELD_DESC);
            tProtocol.writeString(this.picUrl);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetButtonTxt()) {
            tProtocol.writeFieldBegin(AutoIncentiveResult.BUTTON_TXT_FIELD_DESC);
            tProtocol.writeString(this.buttonTxt);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetButtonUrl()) {
            tProtocol.writeFieldBegin(AutoIncentiveResult.BUTTON_URL_FIELD_DESC);
            tProtocol.writeString(this.buttonUrl);
            tProtocol.writeFieldEnd();
        }
        // Tested through the flag rather than the value, since 0 is a legitimate count.
        if (this.isSetIncentiveDays()) {
            tProtocol.writeFieldBegin(AutoIncentiveResult.INCENTIVE_DAYS_FIELD_DESC);
            tProtocol.writeI32(this.incentiveDays);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetIncentiveName()) {
            tProtocol.writeFieldBegin(AutoIncentiveResult.INCENTIVE_NAME_FIELD_DESC);
            tProtocol.writeString(this.incentiveName);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetServiceLevel()) {
            tProtocol.writeFieldBegin(AutoIncentiveResult.SERVICE_LEVEL_FIELD_DESC);
            // Writes the enum's int value as I32, mirroring the findByValue call in read.
            tProtocol.writeI32(this.serviceLevel.getValue());
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
    
    public String getButtonTxt() {
        return this.buttonTxt;
    }
    
    public String getButtonUrl() {
        return this.buttonUrl;
    }
    
    /**
     * Returns 0 when the count was never set; call isSetIncentiveDays to tell that case from a
     * real 0.
     */
    public int getIncentiveDays() {
        return this.incentiveDays;
    }
    
    public String getIncentiveName() {
        return this.incentiveName;
    }
    
    public String getPicUrl() {
        return this.picUrl;
    }
    
    /**
     * Null when field 7 was absent or when setServiceLevelIsSet(false) cleared it.
     */
    public ServiceLevel getServiceLevel() {
        return this.serviceLevel;
    }
    
    public boolean isSetButtonTxt() {
        return this.buttonTxt != null;
    }
    
    public boolean isSetButtonUrl() {
        return this.buttonUrl != null;
    }
    
    public boolean isSetIncentiveDays() {
        return this.__isset_vector[1];
    }
    
    public boolean isSetIncentiveName() {
        return this.incentiveName != null;
    }
    
    public boolean isSetPicUrl() {
        return this.picUrl != null;
    }
    
    public boolean isSetServiceLevel() {
        return this.serviceLevel != null;
    }
    
    /**
     * Reflects flag 0, not the boolean itself.
     */
    public boolean isSetSuccess() {
        return this.__isset_vector[0];
    }
    
    /**
     * Returns false both when success was read as false and when it was never set; isSetSuccess
     * tells the two cases apart.
     */
    public boolean isSuccess() {
        return this.success;
    }
}
