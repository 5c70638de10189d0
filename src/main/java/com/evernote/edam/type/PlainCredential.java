/*
 * Holds a user id and a password as a Thrift struct, and moves it to and from a TProtocol. The int
 * userId cannot be null, so its presence is tracked in a one-slot boolean array that the
 * two-argument constructor, setUserId and read set. The password counts as present when it is
 * non-null. write and equals use the userId value itself, not that flag.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class PlainCredential implements TBase<PlainCredential> {
    public static final int __USERID_ISSET_ID = 0;
    public static final TStruct STRUCT_DESC = new TStruct("PlainCredential");
    public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short) 1);
    public static final TField PASSWORD_FIELD_DESC = new TField("password", TType.STRING, (short) 2);
    private String password;
    private int userId;
    /**
     * Slot 0, named by __USERID_ISSET_ID, records whether userId was assigned; a fresh instance
     * starts with it false.
     */
    private boolean[] __isset_vector = new boolean[1];

    public PlainCredential() {
    }

    /**
     * Marks userId as set even when the id is 0, so isSetUserId can tell an explicit 0 apart from
     * the default.
     */
    public PlainCredential(int userId, String password) {
        this();
        this.userId = userId;
        setUserIdIsSet(true);
        this.password = password;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof PlainCredential)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        PlainCredential other = (PlainCredential) that;
        if (this.userId == other.userId) {
            boolean this_present_password = isSetPassword();
            boolean that_present_password = other.isSetPassword();
            if (this_present_password || that_present_password) {
                if (!this_present_password || !that_present_password) {
                    return false;
                }
                if (!this.password.equals(other.password)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public String getPassword() {
        return this.password;
    }

    public int getUserId() {
        return this.userId;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSetPassword() {
        return this.password != null;
    }

    public boolean isSetUserId() {
        return this.__isset_vector[0];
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
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.userId = iprot.readI32();
                        setUserIdIsSet(true);
                        break;
                    }
                case 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.password = iprot.readString();
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordIsSet(boolean value) {
        if (!value) {
            this.password = null;
        }
    }

    public void setUserId(int userId) {
        this.userId = userId;
        setUserIdIsSet(true);
    }

    /**
     * Unlike the object-field variants, both true and false take effect here, because the flag is
     * written directly.
     */
    public void setUserIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        oprot.writeFieldBegin(USER_ID_FIELD_DESC);
        oprot.writeI32(this.userId);
        oprot.writeFieldEnd();
        if (this.password != null) {
            oprot.writeFieldBegin(PASSWORD_FIELD_DESC);
            oprot.writeString(this.password);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
