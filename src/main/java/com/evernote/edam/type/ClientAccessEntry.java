/*
 * Holds one record of client access as a Thrift struct with eleven optional fields and moves it to
 * and from a TProtocol stream. Each field keeps its own presence state. The four string fields
 * count as present when they are non-null. The seven primitive fields use slots in a shared
 * boolean array, because a primitive has no null. The getters and setters, read, write, equals and
 * the copy constructor all use these presence checks, so a field that is not marked present is
 * never written and never compared.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * A mutable value holder with no synchronization. Callers fill it through setters or read, then
 * pass it to write. Only fields marked present take part in serialization and equality.
 */
public class ClientAccessEntry implements TBase<ClientAccessEntry>{
    /**
     * Struct name passed to writeStructBegin. The field descriptors below pair each wire id (1 to
     * 11) with the Thrift type that read expects for that id.
     */
    public static final TStruct STRUCT_DESC = new TStruct("ClientAccessEntry");
    /**
     * Field id 1 holds a 64-bit value. read accepts id 1 only when its wire type is I64 and skips
     * any other type.
     */
    public static final TField ACCESS_TIME_FIELD_DESC = new TField("accessTime", TType.I64, (short)1);
    public static final TField APP_NAME_FIELD_DESC = new TField("appName", TType.STRING, (short)2);
    public static final TField DEVICE_NAME_FIELD_DESC = new TField("deviceName", TType.STRING, (short)3);
    public static final TField IP_ADDRESS_FIELD_DESC = new TField("ipAddress", TType.STRING, (short)4);
    public static final TField LOCATION_FIELD_DESC = new TField("location", TType.STRING, (short)5);
    public static final TField BROWSER_TYPE_FIELD_DESC = new TField("browserType", TType.I32, (short)6);
    public static final TField API_KEY_ID_FIELD_DESC = new TField("apiKeyId", TType.I32, (short)7);
    public static final TField LONG_SESSION_CREATED_FIELD_DESC = new TField("longSessionCreated", TType.I64, (short)8);
    public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short)9);
    public static final TField AUTHENTICATED_CLIENT_USER_ID_FIELD_DESC = new TField("authenticatedClientUserId", TType.I32, (short)10);
    public static final TField BUSINESS_ADMIN_FIELD_DESC = new TField("businessAdmin", TType.BOOL, (short)11);
    /**
     * Index into __isset_vector for accessTime. The accessors below use the literal indices 0 to
     * 6, which match these constants in order.
     */
    public static final int __ACCESSTIME_ISSET_ID = 0;
    public static final int __BROWSERTYPE_ISSET_ID = 1;
    public static final int __APIKEYID_ISSET_ID = 2;
    public static final int __LONGSESSIONCREATED_ISSET_ID = 3;
    public static final int __USERID_ISSET_ID = 4;
    public static final int __AUTHENTICATEDCLIENTUSERID_ISSET_ID = 5;
    public static final int __BUSINESSADMIN_ISSET_ID = 6;
    /**
     * Presence flags for the seven primitive fields, indexed 0 to 6 in the order of the constants
     * above. A new instance starts with every flag false, so a fresh entry writes none of these
     * fields.
     */
    private boolean[] __isset_vector = new boolean[7];
    private long accessTime;
    private String appName;
    private String deviceName;
    private String ipAddress;
    private String location;
    private int browserType;
    private int apiKeyId;
    private long longSessionCreated;
    private int userId;
    private int authenticatedClientUserId;
    private boolean businessAdmin;

    public long getAccessTime() {
        return this.accessTime;
    }

    /**
     * Storing a value also marks the field present. Any value counts, including 0, because
     * presence comes from the flag and not from the stored number.
     */
    public void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
        setAccessTimeIsSet(true);
    }

    /**
     * Reports the flag only. After setAccessTimeIsSet(false), the old number stays in the field
     * but is treated as absent.
     */
    public boolean isSetAccessTime() {
        return this.__isset_vector[0];
    }

    /**
     * Sets or clears the presence flag without touching the stored value. Clearing it stops write
     * from emitting field 1 and makes equals ignore the stored number.
     */
    public void setAccessTimeIsSet(boolean set) {
        this.__isset_vector[0] = set;
    }

    public String getAppName() {
        return this.appName;
    }

    /**
     * Presence for strings is non-null. Passing null therefore unsets the field, and passing an
     * empty string keeps it present.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * True exactly when appName is non-null. No separate flag exists for string fields.
     */
    public boolean isSetAppName() {
        return this.appName != null;
    }

    /**
     * Only false has an effect: it nulls the field. Passing true cannot mark a null string
     * present, so a value must be assigned through the setter.
     */
    public void setAppNameIsSet(boolean set) {
        if(!set) {
            this.appName = null;
        }
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isSetDeviceName() {
        return this.deviceName != null;
    }

    public void setDeviceNameIsSet(boolean set) {
        if(!set) {
            this.deviceName = null;
        }
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public boolean isSetIpAddress() {
        return this.ipAddress != null;
    }

    public void setIpAddressIsSet(boolean set) {
        if(!set) {
            this.ipAddress = null;
        }
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isSetLocation() {
        return this.location != null;
    }

    public void setLocationIsSet(boolean set) {
        if(!set) {
            this.location = null;
        }
    }

    public int getBrowserType() {
        return this.browserType;
    }

    /**
     * Same pattern as accessTime, using slot 1. The same shape holds for apiKeyId (slot 2),
     * longSessionCreated (3), userId (4), authenticatedClientUserId (5) and businessAdmin (6).
     */
    public void setBrowserType(int browserType) {
        this.browserType = browserType;
        setBrowserTypeIsSet(true);
    }

    public boolean isSetBrowserType() {
        return this.__isset_vector[1];
    }

    public void setBrowserTypeIsSet(boolean set) {
        this.__isset_vector[1] = set;
    }

    public int getApiKeyId() {
        return this.apiKeyId;
    }

    public void setApiKeyId(int apiKeyId) {
        this.apiKeyId = apiKeyId;
        setApiKeyIdIsSet(true);
    }

    public boolean isSetApiKeyId() {
        return this.__isset_vector[2];
    }

    public void setApiKeyIdIsSet(boolean set) {
        this.__isset_vector[2] = set;
    }

    public long getLongSessionCreated() {
        return this.longSessionCreated;
    }

    public void setLongSessionCreated(long longSessionCreated) {
        this.longSessionCreated = longSessionCreated;
        setLongSessionCreatedIsSet(true);
    }

    public boolean isSetLongSessionCreated() {
        return this.__isset_vector[3];
    }

    public void setLongSessionCreatedIsSet(boolean set) {
        this.__isset_vector[3] = set;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
        setUserIdIsSet(true);
    }

    public boolean isSetUserId() {
        return this.__isset_vector[4];
    }

    public void setUserIdIsSet(boolean set) {
        this.__isset_vector[4] = set;
    }

    public int getAuthenticatedClientUserId() {
        return this.authenticatedClientUserId;
    }

    public void setAuthenticatedClientUserId(int authenticatedClientUserId) {
        this.authenticatedClientUserId = authenticatedClientUserId;
        setAuthenticatedClientUserIdIsSet(true);
    }

    public boolean isSetAuthenticatedClientUserId() {
        return this.__isset_vector[5];
    }

    public void setAuthenticatedClientUserIdIsSet(boolean set) {
        this.__isset_vector[5] = set;
    }

    /**
     * Returns false both when the field was never set and when it was set to false. Use
     * isSetBusinessAdmin to tell these cases apart.
     */
    public boolean isBusinessAdmin() {
        return this.businessAdmin;
    }

    public void setBusinessAdmin(boolean businessAdmin) {
        this.businessAdmin = businessAdmin;
        setBusinessAdminIsSet(true);
    }

    public boolean isSetBusinessAdmin() {
        return this.__isset_vector[6];
    }

    public void setBusinessAdminIsSet(boolean set) {
        this.__isset_vector[6] = set;
    }

    /**
     * Fills this instance from the stream field by field until a STOP marker. It never clears
     * fields first, so on a reused instance, values absent from the stream keep their earlier
     * contents and presence.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Loops over field headers in whatever order they arrive. Only the STOP marker ends the
        // loop, so a stream with no STOP keeps reading until the protocol throws.
        while(true) {
            TField field = iprot.readFieldBegin();
            // STOP carries no field body. The struct end is read here, before returning, so the
            // protocol is left positioned after this struct.
            if(field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }

            // Dispatches on the numeric id, not the name, so renaming a field does not affect
            // decoding. If an id appears twice, the later value overwrites the earlier one.
            switch(field.id) {
            case 1:
                // A known id with an unexpected wire type is skipped rather than misread. For
                // example, id 1 arriving as I32 leaves accessTime and its flag unchanged.
                if(field.type == TType.I64) {
                    this.accessTime = iprot.readI64();
                    this.setAccessTimeIsSet(true);
                } else {
                    // skip consumes the whole value of the given type, including nested containers
                    // or structs, so the next readFieldBegin starts at a field header.
                    TProtocolUtil.skip(iprot, field.type);
                }
                break;
            case 2:
                if(field.type == TType.STRING) {
                    // String fields need no flag call. Assigning a non-null result is enough to
                    // make isSetAppName true.
                    this.appName = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                break;
            case 3:
                if(field.type == TType.STRING) {
                    this.deviceName = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                break;
            case 4:
                if(field.type == TType.STRING) {
                    this.ipAddress = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                break;
            case 5:
                if(field.type == TType.STRING) {
                    this.location = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                break;
            case 6:
                if(field.type == TType.I32) {
                    this.browserType = iprot.readI32();
                    this.setBrowserTypeIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                break;
            case 7:
                if(field.type == TType.I32) {
                    this.apiKeyId = iprot.readI32();
                    this.setApiKeyIdIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                break;
            case 8:
                if(field.type == TType.I64) {
                    this.longSessionCreated = iprot.readI64();
                    this.setLongSessionCreatedIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                break;
            case 9:
                if(field.type == TType.I32) {
                    this.userId = iprot.readI32();
                    this.setUserIdIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                break;
            case 10:
                if(field.type == TType.I32) {
                    this.authenticatedClientUserId = iprot.readI32();
                    this.setAuthenticatedClientUserIdIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                break;
            case 11:
                if(field.type == TType.BOOL) {
                    // BOOL must be checked exactly. The flag is set even when the value read is
                    // false, so a transmitted false still counts as present.
                    this.businessAdmin = iprot.readBool();
                    this.setBusinessAdminIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                break;
            // Unknown ids, such as fields added to the struct elsewhere, are consumed and dropped.
            // Older readers can therefore still parse newer data.
            default:
                TProtocolUtil.skip(iprot, field.type);
            }

            // Runs after every field, including skipped and unknown ones, so the begin and end
            // calls stay paired for protocols that track nesting.
            iprot.readFieldEnd();
        }
    }

    /**
     * Writes only present fields, in ascending id order 1 to 11, followed by a STOP marker. For
     * example, an entry with only appName and userId set produces field 2, then field 9, then
     * STOP.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Checks the presence flag, not the value, so accessTime 0 is still written once it has
        // been set. An unset accessTime is omitted even if a number is stored.
        if(this.isSetAccessTime()) {
            oprot.writeFieldBegin(ACCESS_TIME_FIELD_DESC);
            oprot.writeI64(this.accessTime);
            oprot.writeFieldEnd();
        }

        // A null appName is left out entirely, so writeString is never handed null from here.
        if(this.isSetAppName()) {
            oprot.writeFieldBegin(APP_NAME_FIELD_DESC);
            oprot.writeString(this.appName);
            oprot.writeFieldEnd();
        }

        if(this.isSetDeviceName()) {
            oprot.writeFieldBegin(DEVICE_NAME_FIELD_DESC);
            oprot.writeString(this.deviceName);
            oprot.writeFieldEnd();
        }

        if(this.isSetIpAddress()) {
            oprot.writeFieldBegin(IP_ADDRESS_FIELD_DESC);
            oprot.writeString(this.ipAddress);
            oprot.writeFieldEnd();
        }

        if(this.isSetLocation()) {
            oprot.writeFieldBegin(LOCATION_FIELD_DESC);
            oprot.writeString(this.location);
            oprot.writeFieldEnd();
        }

        if(this.isSetBrowserType()) {
            oprot.writeFieldBegin(BROWSER_TYPE_FIELD_DESC);
            oprot.writeI32(this.browserType);
            oprot.writeFieldEnd();
        }

        if(this.isSetApiKeyId()) {
            oprot.writeFieldBegin(API_KEY_ID_FIELD_DESC);
            oprot.writeI32(this.apiKeyId);
            oprot.writeFieldEnd();
        }

        if(this.isSetLongSessionCreated()) {
            oprot.writeFieldBegin(LONG_SESSION_CREATED_FIELD_DESC);
            oprot.writeI64(this.longSessionCreated);
            oprot.writeFieldEnd();
        }

        if(this.isSetUserId()) {
            oprot.writeFieldBegin(USER_ID_FIELD_DESC);
            oprot.writeI32(this.userId);
            oprot.writeFieldEnd();
        }

        if(this.isSetAuthenticatedClientUserId()) {
            oprot.writeFieldBegin(AUTHENTICATED_CLIENT_USER_ID_FIELD_DESC);
            oprot.writeI32(this.authenticatedClientUserId);
            oprot.writeFieldEnd();
        }

        if(this.isSetBusinessAdmin()) {
            oprot.writeFieldBegin(BUSINESS_ADMIN_FIELD_DESC);
            oprot.writeBool(this.businessAdmin);
            oprot.writeFieldEnd();
        }

        // The STOP marker is what ends read's loop on the receiving side. Without it, a reader
        // would run into whatever bytes follow.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Compares presence first, then values, one field at a time in id order, and returns false at
     * the first mismatch. A field absent on both sides counts as matching, whatever value is
     * stored in it.
     */
    public boolean equals(Object that) {
        // Also returns false for null, since instanceof is false for null. This check runs before
        // the identity test.
        if(!(that instanceof ClientAccessEntry)) {
            return false;
        } else if(this == that) {
            return true;
        } else {
            ClientAccessEntry other = (ClientAccessEntry)that;
            boolean this_present_accessTime = this.isSetAccessTime();
            boolean that_present_accessTime = other.isSetAccessTime();
            // Presence must agree. One side set and the other unset gives false, even when the
            // stored numbers are the same. For example, accessTime 0 set on one side and unset on
            // the other is unequal.
            if(!this_present_accessTime && !that_present_accessTime || this_present_accessTime && that_present_accessTime) {
                // The value is compared only when both sides are present. Two entries with
                // accessTime unset but different stored numbers, such as 5 and 7 left over after
                // clearing the flag, still match here.
                if(!this_present_accessTime || !that_present_accessTime || this.accessTime == other.accessTime) {
                    boolean this_present_appName = this.isSetAppName();
                    boolean that_present_appName = other.isSetAppName();
                    if(!this_present_appName && !that_present_appName || this_present_appName && that_present_appName) {
                        // The presence check above guarantees both strings are non-null here, so
                        // calling equals on this.appName cannot throw. The comparison is exact and
                        // case-sensitive.
                        if(!this_present_appName || !that_present_appName || this.appName.equals(other.appName)) {
                            boolean this_present_deviceName = this.isSetDeviceName();
                            boolean that_present_deviceName = other.isSetDeviceName();
                            if(!this_present_deviceName && !that_present_deviceName || this_present_deviceName && that_present_deviceName) {
                                // Same rule, written as an early return. The remaining fields
                                // follow this form through businessAdmin, each nesting one level
                                // deeper.
                                if(this_present_deviceName && that_present_deviceName && !this.deviceName.equals(other.deviceName)) {
                                    return false;
                                }

                                boolean this_present_ipAddress = this.isSetIpAddress();
                                boolean that_present_ipAddress = other.isSetIpAddress();
                                if(!this_present_ipAddress && !that_present_ipAddress || this_present_ipAddress && that_present_ipAddress) {
                                    if(this_present_ipAddress && that_present_ipAddress && !this.ipAddress.equals(other.ipAddress)) {
                                        return false;
                                    }

                                    boolean this_present_location = this.isSetLocation();
                                    boolean that_present_location = other.isSetLocation();
                                    if(!this_present_location && !that_present_location || this_present_location && that_present_location) {
                                        if(this_present_location && that_present_location && !this.location.equals(other.location)) {
                                            return false;
                                        }

                                        boolean this_present_browserType = this.isSetBrowserType();
                                        boolean that_present_browserType = other.isSetBrowserType();
                                        if(!this_present_browserType && !that_present_browserType || this_present_browserType && that_present_browserType) {
                                            if(this_present_browserType && that_present_browserType && this.browserType != other.browserType) {
                                                return false;
                                            }

                                            boolean this_present_apiKeyId = this.isSetApiKeyId();
                                            boolean that_present_apiKeyId = other.isSetApiKeyId();
                                            if(!this_present_apiKeyId && !that_present_apiKeyId || this_present_apiKeyId && that_present_apiKeyId) {
                                                if(this_present_apiKeyId && that_present_apiKeyId && this.apiKeyId != other.apiKeyId) {
                                                    return false;
                                                }

                                                boolean this_present_longSessionCreated = this.isSetLongSessionCreated();
                                                boolean that_present_longSessionCreated = other.isSetLongSessionCreated();
                                                if(!this_present_longSessionCreated && !that_present_longSessionCreated || this_present_longSessionCreated && that_present_longSessionCreated) {
                                                    if(this_present_longSessionCreated && that_present_longSessionCreated && this.longSessionCreated != other.longSessionCreated) {
                                                        return false;
                                                    }

                                                    boolean this_present_userId = this.isSetUserId();
                                                    boolean that_present_userId = other.isSetUserId();
                                                    if(!this_present_userId && !that_present_userId || this_present_userId && that_present_userId) {
                                                        if(this_present_userId && that_present_userId && this.userId != other.userId) {
                                                            return false;
                                                        }

                                                        boolean this_present_authenticatedClientUserId = this.isSetAuthenticatedClientUserId();
                                                        boolean that_present_authenticatedClientUserId = other.isSetAuthenticatedClientUserId();
                                                        if(!this_present_authenticatedClientUserId && !that_present_authenticatedClientUserId || this_present_authenticatedClientUserId && that_present_authenticatedClientUserId) {
                                                            if(this_present_authenticatedClientUserId && that_present_authenticatedClientUserId && this.authenticatedClientUserId != other.authenticatedClientUserId) {
                                                                return false;
                                                            }

                                                            boolean this_present_businessAdmin = this.isSetBusinessAdmin();
                                                            boolean that_present_businessAdmin = other.isSetBusinessAdmin();
                                                            if(!this_present_businessAdmin && !that_present_businessAdmin || this_present_businessAdmin && that_present_businessAdmin) {
                                                                if(this_present_businessAdmin && that_present_businessAdmin && this.businessAdmin != other.businessAdmin) {
                                                                    return false;
                                                                }

                                                                // Reached only when all eleven fields agree in
                                                                // presence and, where present, in value.
                                                                return true;
                                                            } else {
                                                                return false;
                                                            }
                                                        } else {
                                                            return false;
                                                        }
                                                    } else {
                                                        return false;
                                                    }
                                                } else {
                                                    return false;
                                                }
                                            } else {
                                                return false;
                                            }
                                        } else {
                                            return false;
                                        }
                                    } else {
                                        return false;
                                    }
                                } else {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Every instance gives the same hash. This stays consistent with equals, because equal entries
     * always share a hash code, and hash-based collections then fall back to equals to tell
     * entries apart.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * All strings start null, all presence flags false and all primitives at zero, so a new entry
     * writes only the STOP marker.
     */
    public ClientAccessEntry() {
    }

    /**
     * Builds a copy of other with the same presence and values. A null argument throws
     * NullPointerException on the first access to other's flags.
     */
    public ClientAccessEntry(ClientAccessEntry other) {
        boolean[] __this__isset_vector = this.__isset_vector;
        boolean[] __other__isset_vector = other.__isset_vector;
        // Copies all seven presence flags at once. Both arrays have length 7, so the copy always
        // fits.
        System.arraycopy(__other__isset_vector, 0, __this__isset_vector, 0, __other__isset_vector.length);
        this.accessTime = other.accessTime;
        // The guard copies only non-null strings. Because this instance's strings start null, the
        // result is the same as copying unconditionally. String references are shared, which is
        // fine because Java strings are immutable.
        if(other.isSetAppName()) {
            this.appName = other.appName;
        }

        if(other.isSetDeviceName()) {
            this.deviceName = other.deviceName;
        }

        if(other.isSetIpAddress()) {
            this.ipAddress = other.ipAddress;
        }

        if(other.isSetLocation()) {
            this.location = other.location;
        }

        // Primitives are copied whatever their flags say, so stored values of unset fields carry
        // over too. They stay hidden because the copied flags still mark them absent.
        this.browserType = other.browserType;
        this.apiKeyId = other.apiKeyId;
        this.longSessionCreated = other.longSessionCreated;
        this.userId = other.userId;
        this.authenticatedClientUserId = other.authenticatedClientUserId;
        this.businessAdmin = other.businessAdmin;
    }
}
