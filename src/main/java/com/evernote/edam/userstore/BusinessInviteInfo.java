/*
 * Holds a single 32-bit business id and moves it to and from a Thrift protocol as a struct whose
 * only field has id 1. Because an int cannot be null, whether the id was assigned is kept in a
 * separate flag array. The setter, the one-argument constructor and read all raise that flag,
 * while write and equals ignore it.
 */
package com.evernote.edam.userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class BusinessInviteInfo implements TBase<BusinessInviteInfo> {
    private int businessId;
    public static final TField BUSINESS_ID_FIELD_DESC = new TField("businessId", TType.I32, (short) 1);
    public static final TStruct STRUCT_DESC = new TStruct("BusinessInviteInfo");
    public static final int __BUSINESSID_ISSET_ID = 0;
    /**
     * Slot 0 (__BUSINESSID_ISSET_ID) records whether businessId was assigned. It starts false, so
     * a default-built instance reports unset even though getBusinessId returns 0.
     */
    private boolean[] __isset_vector = new boolean[1];

    public BusinessInviteInfo() {
    }

    public int getBusinessId() {
        return this.businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
        setBusinessIdIsSet(true);
    }

    public boolean isSetBusinessId() {
        return this.__isset_vector[0];
    }

    public void setBusinessIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public BusinessInviteInfo(int businessId) {
        this();
        this.businessId = businessId;
        setBusinessIdIsSet(true);
    }

    @Override
    public void read(TProtocol iproto) throws TException {
        iproto.readStructBegin();
        while (true) {
            TField field = iproto.readFieldBegin();
            if (field.type == TType.STOP) {
                iproto.readStructEnd();
                return;
            }
            // Field 1 is accepted only when it arrives as I32. Any other type, or any unknown id,
            // is skipped so the reader stays aligned with the stream, and businessId keeps its
            // prior value.
            switch (field.id) {
                case (short) 1:
                    if (field.type == TType.I32) {
                        this.businessId = iproto.readI32();
                        setBusinessIdIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(iproto, field.type);
                    break;
                default:
                    TProtocolUtil.skip(iproto, field.type);
                    break;
            }
            iproto.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Nothing is validated here: the id is written even when its flag is false, so an empty
        // instance serializes as business id 0.
        oprot.writeStructBegin(STRUCT_DESC);
        oprot.writeFieldBegin(BUSINESS_ID_FIELD_DESC);
        oprot.writeI32(this.businessId);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BusinessInviteInfo)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        BusinessInviteInfo that = (BusinessInviteInfo) obj;
        return this.businessId == that.businessId;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, which stays consistent with equals comparing only
        // businessId.
        return 0;
    }
}
