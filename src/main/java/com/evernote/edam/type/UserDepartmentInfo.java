/*
 * Carries an email string, an integer department id and a department name, and converts them to
 * and from a Thrift protocol stream. The two strings are present whenever they are non-null. The
 * int's presence lives in a one-slot boolean vector that setDepartmentId, read and the copy
 * constructor keep up to date. read accepts fields in any order and skips unknown or mistyped
 * ones, while write emits only present fields and then a stop marker.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class UserDepartmentInfo implements TBase<UserDepartmentInfo>
{
    /**
     * Filled by the static block at the end of the class. write uses these for the struct header
     * and each field, and the numbers given there are the ids that read switches on.
     */
    public static final TStruct STRUCT_DESC;
    public static final TField EMAIL_FIELD_DESC;
    public static final TField DEPARTMENT_ID_FIELD_DESC;
    public static final TField DEPARTMENT_NAME_FIELD_DESC;
    public static final int __DEPARTMENTID_ISSET_ID = 0;
    /**
     * Slot 0 records whether departmentId has been set, since the int's default of 0 alone cannot
     * tell unset from zero.
     */
    private boolean[] __isset_vector;
    private String email;
    private int departmentId;
    private String departmentName;
    
    public UserDepartmentInfo() {
        this.__isset_vector = new boolean[1];
    }
    
    public UserDepartmentInfo(final UserDepartmentInfo other) {
        this.__isset_vector = new boolean[1];
        // Copies the presence flag along with the value, so an unset departmentId stays unset in
        // the copy.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetEmail()) {
            this.email = other.email;
        }
        this.departmentId = other.departmentId;
        if (other.isSetDepartmentName()) {
            this.departmentName = other.departmentName;
        }
    }
    
    public String getEmail() {
        return this.email;
    }
    
    public void setEmail(final String email) {
        this.email = email;
    }
    
    /**
     * Only false has an effect and clears email to null; true does nothing, since a string counts
     * as present by being non-null.
     */
    public void setEmailIsSet(final boolean __value) {
        if (!__value) {
            this.email = null;
        }
    }
    
    public int getDepartmentId() {
        return this.departmentId;
    }
    
    /**
     * Sets the flag too, so even 0 counts as present and is written.
     */
    public void setDepartmentId(final int departmentId) {
        this.departmentId = departmentId;
        this.setDepartmentIdIsSet(true);
    }
    
    public String getDepartmentName() {
        return this.departmentName;
    }
    
    public void setDepartmentName(final String departmentName) {
        this.departmentName = departmentName;
    }
    
    public void setDepartmentNameIsSet(final boolean __value) {
        if (!__value) {
            this.departmentName = null;
        }
    }
    
    public boolean isSetEmail() {
        return this.email != null;
    }
    
    public boolean isSetDepartmentId() {
        return this.__isset_vector[0];
    }
    
    /**
     * Clearing the flag keeps the stored number but makes write omit it and equals ignore it.
     */
    public void setDepartmentIdIsSet(final boolean __value) {
        this.__isset_vector[0] = __value;
    }
    
    public boolean isSetDepartmentName() {
        return this.departmentName != null;
    }
    
    /**
     * Reads until STOP. A field whose id is unknown, or whose wire type differs from the expected
     * one, is skipped rather than failing. Fields missing from the stream keep whatever value they
     * had before.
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
                        this.email = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                }
                case 2: {
                    if (__field.type == TType.I32) {
                        // The flag is set only after the int has been read, so a mistyped field 2
                        // leaves departmentId unset.
                        this.departmentId = iprot.readI32();
                        this.setDepartmentIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                }
                case 3: {
                    if (__field.type == TType.STRING) {
                        this.departmentName = iprot.readString();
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
     * Absent fields are left out entirely, so a reader sees them as missing rather than as empty
     * or zero.
     */
    public void write(final TProtocol oprot) throws TException {
        oprot.writeStructBegin(UserDepartmentInfo.STRUCT_DESC);
        if (this.email != null && this.isSetEmail()) {
            oprot.writeFieldBegin(UserDepartmentInfo.EMAIL_FIELD_DESC);
            oprot.writeString(this.email);
            oprot.writeFieldEnd();
        }
        if (this.isSetDepartmentId()) {
            oprot.writeFieldBegin(UserDepartmentInfo.DEPARTMENT_ID_FIELD_DESC);
            oprot.writeI32(this.departmentId);
            oprot.writeFieldEnd();
        }
        if (this.departmentName != null && this.isSetDepartmentName()) {
            oprot.writeFieldBegin(UserDepartmentInfo.DEPARTMENT_NAME_FIELD_DESC);
            oprot.writeString(this.departmentName);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
    
    @Override
    public boolean equals(final Object object) {
        if (!(object instanceof UserDepartmentInfo)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final UserDepartmentInfo that = (UserDepartmentInfo)object;
        final boolean this_present_email = this.isSetEmail();
        final boolean that_present_email = that.isSetEmail();
        if (this_present_email || that_present_email) {
            if (!this_present_email || !that_present_email) {
                return false;
            }
            if (!this.email.equals(that.email)) {
                return false;
            }
        }
        final boolean this_present_departmentId = this.isSetDepartmentId();
        final boolean that_present_departmentId = that.isSetDepartmentId();
        // departmentId values are compared only when both sides flag them present; e.g. two
        // objects with unset ids holding 3 and 7 are still equal.
        if (this_present_departmentId || that_present_departmentId) {
            if (!this_present_departmentId || !that_present_departmentId) {
                return false;
            }
            if (this.departmentId != that.departmentId) {
                return false;
            }
        }
        final boolean this_present_departmentName = this.isSetDepartmentName();
        final boolean that_present_departmentName = that.isSetDepartmentName();
        if (this_present_departmentName || that_present_departmentName) {
            if (!this_present_departmentName || !that_present_departmentName) {
                return false;
            }
            if (!this.departmentName.equals(that.departmentName)) {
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
        // Field ids 1 to 3 here must match the case labels in read.
        STRUCT_DESC = new TStruct("UserDepartmentInfo");
        EMAIL_FIELD_DESC = new TField("email", TType.STRING, (short)1);
        DEPARTMENT_ID_FIELD_DESC = new TField("departmentId", TType.I32, (short)2);
        DEPARTMENT_NAME_FIELD_DESC = new TField("departmentName", TType.STRING, (short)3);
    }
}
