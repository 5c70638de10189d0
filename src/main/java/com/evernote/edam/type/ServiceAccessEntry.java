/*
 * Holds one access record (a time, a service name, three int ids and a boolean) as a Thrift struct
 * that read fills from a TProtocol stream and write emits back. Five of its six fields are
 * primitives, so their presence lives in a five-slot __isset_vector, while serviceName is present
 * when non-null. Each primitive setter and each matching read case raises the field's flag.
 * equals, write and the copy constructor consult those flags, so a primitive whose flag is cleared
 * is treated as absent even though its number remains.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class ServiceAccessEntry implements TBase<ServiceAccessEntry> {

    /**
     * Flag slots follow declaration order, not wire ids. accessTime is slot 0 for id 1, userId is
     * slot 1 for id 3, and so on through businessAdmin, slot 4 for id 6. A new primitive field
     * needs the next slot and a larger array.
     */
    public static final int __ACCESSTIME_ISSET_ID = 0;
    public static final int __USERID_ISSET_ID = 1;
    public static final int __AUTHENTICATEDCLIENTUSERID_ISSET_ID = 2;
    public static final int __APIKEYID_ISSET_ID = 3;
    public static final int __BUSINESSADMIN_ISSET_ID = 4;
    public static final TStruct STRUCT_DESC = new TStruct(
            "ServiceAccessEntry");
    /**
     * Wire descriptors used by write; each id here must match the case number read dispatches on.
     */
    public static final TField ACCESS_TIME_FIELD_DESC = new TField(
            "accessTime", TType.I64, (short) 1);
    public static final TField SERVICE_NAME_FIELD_DESC = new TField(
            "serviceName", TType.STRING, (short) 2);
    public static final TField USER_ID_FIELD_DESC = new TField("userId",
            TType.I32, (short) 3);
    public static final TField AUTHENTICATED_CLIENT_USER_ID_FIELD_DESC = new TField(
            "authenticatedClientUserId", TType.I32, (short) 4);
    public static final TField API_KEY_ID_FIELD_DESC = new TField("apiKeyId",
            TType.I32, (short) 5);
    public static final TField BUSINESS_ADMIN_FIELD_DESC = new TField(
            "businessAdmin", TType.BOOL, (short) 6);
    /**
     * Travels as a 64-bit integer, unlike the three 32-bit id fields.
     */
    private long accessTime;
    private String serviceName;
    private int userId;
    private int authenticatedClientUserId;
    private int apiKeyId;
    private boolean businessAdmin;
    /**
     * Sized to the five flag slots; its length must cover the highest __..._ISSET_ID constant.
     */
    private boolean[] __isset_vector = new boolean[5];

    public ServiceAccessEntry() {
    }

    /**
     * Applies the same presence rule to each field: absent on both sides passes, present on one
     * side fails, present on both compares values. A primitive with its flag cleared is never
     * compared. So after setUserId(5) then setUserIdIsSet(false), the instance still equals one
     * that never set userId.
     */
    public boolean equals(Object that) {
        if (!(that instanceof ServiceAccessEntry)) {
            return false;
        }
        if (this == that) {
            return true;
        }

        ServiceAccessEntry typedThat = (ServiceAccessEntry) that;

        boolean this_present_accessTime = this.isSetAccessTime();
        boolean that_present_accessTime = typedThat.isSetAccessTime();
        if (this_present_accessTime || that_present_accessTime) {
            if (!(this_present_accessTime && that_present_accessTime)) {
                return false;
            }
            if (this.accessTime != typedThat.accessTime) {
                return false;
            }
        }

        boolean this_present_serviceName = this.isSetServiceName();
        boolean that_present_serviceName = typedThat.isSetServiceName();
        if (this_present_serviceName || that_present_serviceName) {
            if (!(this_present_serviceName && that_present_serviceName)) {
                return false;
            }
            // Only serviceName needs equals; it is the sole reference field, and the rest compare
            // with !=.
            if (!this.serviceName.equals(typedThat.serviceName)) {
                return false;
            }
        }

        boolean this_present_userId = this.isSetUserId();
        boolean that_present_userId = typedThat.isSetUserId();
        if (this_present_userId || that_present_userId) {
            if (!(this_present_userId && that_present_userId)) {
                return false;
            }
            if (this.userId != typedThat.userId) {
                return false;
            }
        }

        boolean this_present_authenticatedClientUserId = this.isSetAuthenticatedClientUserId();
        boolean that_present_authenticatedClientUserId = typedThat.isSetAuthenticatedClientUserId();
        if (this_present_authenticatedClientUserId || that_present_authenticatedClientUserId) {
            if (!(this_present_authenticatedClientUserId && that_present_authenticatedClientUserId)) {
                return false;
            }
            if (this.authenticatedClientUserId != typedThat.authenticatedClientUserId) {
                return false;
            }
        }

        boolean this_present_apiKeyId = this.isSetApiKeyId();
        boolean that_present_apiKeyId = typedThat.isSetApiKeyId();
        if (this_present_apiKeyId || that_present_apiKeyId) {
            if (!(this_present_apiKeyId && that_present_apiKeyId)) {
                return false;
            }
            if (this.apiKeyId != typedThat.apiKeyId) {
                return false;
            }
        }

        boolean this_present_businessAdmin = this.isSetBusinessAdmin();
        boolean that_present_businessAdmin = typedThat.isSetBusinessAdmin();
        if (this_present_businessAdmin || that_present_businessAdmin) {
            if (!(this_present_businessAdmin && that_present_businessAdmin)) {
                return false;
            }
            if (this.businessAdmin != typedThat.businessAdmin) {
                return false;
            }
        }

        return true;
    }

    public long getAccessTime() {
        return this.accessTime;
    }

    public int getApiKeyId() {
        return this.apiKeyId;
    }

    public int getAuthenticatedClientUserId() {
        return this.authenticatedClientUserId;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public int getUserId() {
        return this.userId;
    }

    /**
     * Returns 0 for every instance, which never contradicts equals.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Returns false both before any set and after setBusinessAdmin(false), so use
     * isSetBusinessAdmin to tell the two apart.
     */
    public boolean isBusinessAdmin() {
        return this.businessAdmin;
    }

    public boolean isSetAccessTime() {
        return this.__isset_vector[__ACCESSTIME_ISSET_ID];
    }

    public boolean isSetApiKeyId() {
        return this.__isset_vector[__APIKEYID_ISSET_ID];
    }

    public boolean isSetAuthenticatedClientUserId() {
        return this.__isset_vector[__AUTHENTICATEDCLIENTUSERID_ISSET_ID];
    }

    public boolean isSetBusinessAdmin() {
        return this.__isset_vector[__BUSINESSADMIN_ISSET_ID];
    }

    public boolean isSetServiceName() {
        return this.serviceName != null;
    }

    public boolean isSetUserId() {
        return this.__isset_vector[__USERID_ISSET_ID];
    }

    /**
     * Loops over fields until STOP, dispatching on id. A known id with a different wire type, and
     * any unknown id, is skipped instead of failing. Each primitive case stores the value and then
     * raises its flag. Fields absent from the stream leave this instance's earlier values and
     * flags untouched.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I64) {
                        this.accessTime = iprot.readI64();
                        setAccessTimeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.serviceName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        this.userId = iprot.readI32();
                        setUserIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.I32) {
                        this.authenticatedClientUserId = iprot.readI32();
                        setAuthenticatedClientUserIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.I32) {
                        this.apiKeyId = iprot.readI32();
                        setApiKeyIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.BOOL) {
                        // A BOOL of false still raises the flag, so an explicit false stays
                        // distinct from an absent field.
                        this.businessAdmin = iprot.readBool();
                        setBusinessAdminIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
        setAccessTimeIsSet(true);
    }

    /**
     * Only flips the flag; accessTime keeps its number, which getAccessTime still returns.
     */
    public void setAccessTimeIsSet(boolean value) {
        this.__isset_vector[__ACCESSTIME_ISSET_ID] = value;
    }

    public void setApiKeyId(int apiKeyId) {
        this.apiKeyId = apiKeyId;
        setApiKeyIdIsSet(true);
    }

    public void setApiKeyIdIsSet(boolean value) {
        this.__isset_vector[__APIKEYID_ISSET_ID] = value;
    }

    public void setAuthenticatedClientUserId(int authenticatedClientUserId) {
        this.authenticatedClientUserId = authenticatedClientUserId;
        setAuthenticatedClientUserIdIsSet(true);
    }

    public void setAuthenticatedClientUserIdIsSet(boolean value) {
        this.__isset_vector[__AUTHENTICATEDCLIENTUSERID_ISSET_ID] = value;
    }

    public void setBusinessAdmin(boolean businessAdmin) {
        this.businessAdmin = businessAdmin;
        setBusinessAdminIsSet(true);
    }

    public void setBusinessAdminIsSet(boolean value) {
        this.__isset_vector[__BUSINESSADMIN_ISSET_ID] = value;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Passing true is ignored; serviceName only becomes present through a non-null value.
     */
    public void setServiceNameIsSet(boolean value) {
        if (!value) {
            this.serviceName = null;
        }
    }

    public void setUserId(int userId) {
        this.userId = userId;
        setUserIdIsSet(true);
    }

    public void setUserIdIsSet(boolean value) {
        this.__isset_vector[__USERID_ISSET_ID] = value;
    }

    /**
     * Writes present fields in id order 1 through 6, then the stop marker that ends read's loop.
     * With only setAccessTime(1000) and setBusinessAdmin(false) called, the output is field 1 as
     * i64 1000, then field 6 as bool false, then STOP.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.isSetAccessTime()) {
            oprot.writeFieldBegin(ACCESS_TIME_FIELD_DESC);
            oprot.writeI64(this.accessTime);
            oprot.writeFieldEnd();
        }
        if (this.isSetServiceName()) {
            oprot.writeFieldBegin(SERVICE_NAME_FIELD_DESC);
            oprot.writeString(this.serviceName);
            oprot.writeFieldEnd();
        }
        if (this.isSetUserId()) {
            oprot.writeFieldBegin(USER_ID_FIELD_DESC);
            oprot.writeI32(this.userId);
            oprot.writeFieldEnd();
        }
        if (this.isSetAuthenticatedClientUserId()) {
            oprot.writeFieldBegin(AUTHENTICATED_CLIENT_USER_ID_FIELD_DESC);
            oprot.writeI32(this.authenticatedClientUserId);
            oprot.writeFieldEnd();
        }
        if (this.isSetApiKeyId()) {
            oprot.writeFieldBegin(API_KEY_ID_FIELD_DESC);
            oprot.writeI32(this.apiKeyId);
            oprot.writeFieldEnd();
        }
        if (this.isSetBusinessAdmin()) {
            oprot.writeFieldBegin(BUSINESS_ADMIN_FIELD_DESC);
            oprot.writeBool(this.businessAdmin);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Copies the flag array first, then every primitive unconditionally, so the copy reports
     * exactly the presence other does; serviceName is shared because strings are immutable.
     */
    public ServiceAccessEntry(ServiceAccessEntry other) {
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        this.accessTime = other.accessTime;
        if (other.isSetServiceName()) {
            this.serviceName = other.serviceName;
        }
        this.userId = other.userId;
        this.authenticatedClientUserId = other.authenticatedClientUserId;
        this.apiKeyId = other.apiKeyId;
        this.businessAdmin = other.businessAdmin;
    }
}
