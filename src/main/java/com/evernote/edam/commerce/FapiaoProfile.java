/*
 * Holds a profile record of eight optional fields and converts it to and from a Thrift protocol
 * stream. The four primitive fields (id, userId, created, updated) track presence in a boolean
 * vector, because an int or long cannot be null. The four object fields count as present whenever
 * they are non-null. read fills fields from tagged values and marks primitives as set. write emits
 * only present fields, in tag order 1 to 8. equals compares presence first and then values, so the
 * presence flags must stay in step with the setters.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class FapiaoProfile implements TBase<FapiaoProfile> {
    /**
     * Each constant is a slot index into __isset_vector for one primitive field, for example
     * created uses slot 2; the matching isSet and setIsSet methods read and write that slot.
     */
    public static final int __CREATED_ISSET_ID = 2;
    public static final int __ID_ISSET_ID = 0;
    public static final int __UPDATED_ISSET_ID = 3;
    public static final int __USERID_ISSET_ID = 1;
    /**
     * Each field descriptor pairs a wire type with a numeric tag, and read's switch matches those
     * same tags 1 to 8.
     */
    public static final TStruct STRUCT_DESC = new TStruct("FapiaoProfile");
    public static final TField ADDRESS_FIELD_DESC = new TField("address", TType.STRUCT, (short) 6);
    public static final TField CATEGORY_FIELD_DESC = new TField("category", TType.I32, (short) 5);
    public static final TField CREATED_FIELD_DESC = new TField("created", TType.I64, (short) 7);
    public static final TField CUSTOMER_TYPE_FIELD_DESC = new TField("customerType", TType.I32, (short) 3);
    public static final TField ID_FIELD_DESC = new TField("id", TType.I32, (short) 1);
    public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 4);
    public static final TField UPDATED_FIELD_DESC = new TField("updated", TType.I64, (short) 8);
    public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short) 2);
    private UserAddress address;
    private FapiaoCategory category;
    private long created;
    private FapiaoCustomerType customerType;
    private int id;
    /**
     * Holds one flag per primitive field, so an id of 0 that was never assigned can be told apart
     * from an id explicitly set to 0.
     */
    private boolean[] __isset_vector = new boolean[4];
    private String name;
    private long updated;
    private int userId;

    public FapiaoProfile() {
    }

    /**
     * Copies the presence flags first so the copy's primitives are set exactly where the source's
     * are. The address gets its own copy through UserAddress's copy constructor, while the enum
     * constants and the immutable name String are shared by reference.
     */
    public FapiaoProfile(FapiaoProfile other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.id = other.id;
        this.userId = other.userId;
        if (other.isSetCustomerType()) {
            this.customerType = other.customerType;
        }
        if (other.isSetName()) {
            this.name = other.name;
        }
        if (other.isSetCategory()) {
            this.category = other.category;
        }
        if (other.isSetAddress()) {
            this.address = new UserAddress(other.address);
        }
        this.created = other.created;
        this.updated = other.updated;
    }

    /**
     * For each field, a value present on only one side makes the objects unequal, and fields unset
     * on both sides are skipped. For example, two profiles with id unset but raw ids 5 and 7 still
     * compare equal, while name "a" against an unset name does not.
     */
    public boolean equals(Object that) {
        if (!(that instanceof FapiaoProfile)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        FapiaoProfile other = (FapiaoProfile) that;
        boolean this_present_id = isSetId();
        boolean that_present_id = other.isSetId();
        // Reads as: if either side has the field, both must have it and the values must match.
        if ((this_present_id || that_present_id) && (!this_present_id || !that_present_id || this.id != other.id)) {
            return false;
        }
        boolean this_present_userId = isSetUserId();
        boolean that_present_userId = other.isSetUserId();
        if ((this_present_userId || that_present_userId) && (!this_present_userId || !that_present_userId || this.userId != other.userId)) {
            return false;
        }
        boolean this_present_customerType = isSetCustomerType();
        boolean that_present_customerType = other.isSetCustomerType();
        if ((this_present_customerType || that_present_customerType) && (!this_present_customerType || !that_present_customerType || !this.customerType.equals(other.customerType))) {
            return false;
        }
        boolean this_present_name = isSetName();
        boolean that_present_name = other.isSetName();
        if ((this_present_name || that_present_name) && (!this_present_name || !that_present_name || !this.name.equals(other.name))) {
            return false;
        }
        boolean this_present_category = isSetCategory();
        boolean that_present_category = other.isSetCategory();
        if ((this_present_category || that_present_category) && (!this_present_category || !that_present_category || !this.category.equals(other.category))) {
            return false;
        }
        boolean this_present_address = isSetAddress();
        boolean that_present_address = other.isSetAddress();
        if ((this_present_address || that_present_address) && (!this_present_address || !that_present_address || !this.address.equals(other.address))) {
            return false;
        }
        boolean this_present_created = isSetCreated();
        boolean that_present_created = other.isSetCreated();
        if ((this_present_created || that_present_created) && (!this_present_created || !that_present_created || this.created != other.created)) {
            return false;
        }
        boolean this_present_updated = isSetUpdated();
        boolean that_present_updated = other.isSetUpdated();
        if ((this_present_updated || that_present_updated) && (!this_present_updated || !that_present_updated || this.updated != other.updated)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a constant for every instance, which keeps it consistent with equals whatever the
     * field values are.
     */
    public int hashCode() {
        return 0;
    }

    public UserAddress getAddress() {
        return this.address;
    }

    public FapiaoCategory getCategory() {
        return this.category;
    }

    public long getCreated() {
        return this.created;
    }

    public FapiaoCustomerType getCustomerType() {
        return this.customerType;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public long getUpdated() {
        return this.updated;
    }

    public int getUserId() {
        return this.userId;
    }

    /**
     * Object fields have no flag slot; assigning null is the only way to mark them absent.
     */
    public boolean isSetAddress() {
        return this.address != null;
    }

    public boolean isSetCategory() {
        return this.category != null;
    }

    public boolean isSetCreated() {
        return this.__isset_vector[2];
    }

    public boolean isSetCustomerType() {
        return this.customerType != null;
    }

    public boolean isSetId() {
        return this.__isset_vector[0];
    }

    public boolean isSetName() {
        return this.name != null;
    }

    public boolean isSetUpdated() {
        return this.__isset_vector[3];
    }

    public boolean isSetUserId() {
        return this.__isset_vector[1];
    }

    /**
     * Loops over field headers until a STOP header ends the struct. A known tag with the expected
     * wire type is stored, and a wrong type or unknown tag is skipped, so unexpected fields do not
     * stop the read. Fields missing from the stream keep whatever value the object already held.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField __field = iprot.readFieldBegin();
            if (__field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (__field.id) {
                case 1:
                    if (__field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                    this.id = iprot.readI32();
                    setIdIsSet(true);
                    break;
                case 2:
                    if (__field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                    this.userId = iprot.readI32();
                    setUserIdIsSet(true);
                    break;
                case 3:
                    if (__field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                    // findByValue yields null for an unrecognized number, which leaves
                    // customerType unset rather than failing.
                    this.customerType = FapiaoCustomerType.findByValue(iprot.readI32());
                    break;
                case 4:
                    if (__field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                    this.name = iprot.readString();
                    break;
                case 5:
                    if (__field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                    // As with customerType, an unrecognized code leaves category null and
                    // therefore unset.
                    this.category = FapiaoCategory.findByValue(iprot.readI32());
                    break;
                case 6:
                    if (__field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                    // A fresh UserAddress replaces any existing one before the nested struct is
                    // read into it.
                    this.address = new UserAddress();
                    this.address.read(iprot);
                    break;
                case 7:
                    if (__field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                    this.created = iprot.readI64();
                    setCreatedIsSet(true);
                    break;
                case 8:
                    if (__field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                    this.updated = iprot.readI64();
                    setUpdatedIsSet(true);
                    break;
                default:
                    TProtocolUtil.skip(iprot, __field.type);
                    break;
            }
            // Runs after every field, skipped ones included, to keep the protocol's field framing
            // balanced.
            iprot.readFieldEnd();
        }
    }

    /**
     * Passing null clears the field's presence, because isSetAddress only tests for non-null.
     */
    public void setAddress(UserAddress address) {
        this.address = address;
    }

    /**
     * Passing true has no effect; an object field becomes present only when a non-null value is
     * assigned.
     */
    public void setAddressIsSet(boolean value) {
        if (!value) {
            this.address = null;
        }
    }

    public void setCategory(FapiaoCategory category) {
        this.category = category;
    }

    public void setCategoryIsSet(boolean value) {
        if (!value) {
            this.category = null;
        }
    }

    /**
     * Primitive setters always raise the presence flag, so write will emit the value even when it
     * is 0.
     */
    public void setCreated(long created) {
        this.created = created;
        setCreatedIsSet(true);
    }

    public void setCreatedIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setCustomerType(FapiaoCustomerType customerType) {
        this.customerType = customerType;
    }

    public void setCustomerTypeIsSet(boolean value) {
        if (!value) {
            this.customerType = null;
        }
    }

    public void setId(int id) {
        this.id = id;
        setIdIsSet(true);
    }

    /**
     * Clearing the flag leaves the stored int in place, but write and equals ignore it from then
     * on.
     */
    public void setIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameIsSet(boolean value) {
        if (!value) {
            this.name = null;
        }
    }

    public void setUpdated(long updated) {
        this.updated = updated;
        setUpdatedIsSet(true);
    }

    public void setUpdatedIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setUserId(int userId) {
        this.userId = userId;
        setUserIdIsSet(true);
    }

    public void setUserIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Writes the struct header, then each present field with its descriptor and value. It ends
     * with a stop marker, which is what ends read's loop on the other side.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetId()) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeI32(this.id);
            oprot.writeFieldEnd();
        }
        if (isSetUserId()) {
            oprot.writeFieldBegin(USER_ID_FIELD_DESC);
            oprot.writeI32(this.userId);
            oprot.writeFieldEnd();
        }
        if (isSetCustomerType()) {
            oprot.writeFieldBegin(CUSTOMER_TYPE_FIELD_DESC);
            // Enums are sent as their integer code, which findByValue maps back to a constant on
            // read.
            oprot.writeI32(this.customerType.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
            oprot.writeFieldEnd();
        }
        if (isSetCategory()) {
            oprot.writeFieldBegin(CATEGORY_FIELD_DESC);
            oprot.writeI32(this.category.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetAddress()) {
            oprot.writeFieldBegin(ADDRESS_FIELD_DESC);
            // The nested address writes its own struct framing between this field's begin and end
            // markers.
            this.address.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetCreated()) {
            oprot.writeFieldBegin(CREATED_FIELD_DESC);
            oprot.writeI64(this.created);
            oprot.writeFieldEnd();
        }
        if (isSetUpdated()) {
            oprot.writeFieldBegin(UPDATED_FIELD_DESC);
            oprot.writeI64(this.updated);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
