/*
 * Holds the fields shared by an invitation as a Thrift struct, and converts it to and from a
 * TProtocol stream. Each field is either present or absent. The two strings count as present when
 * non-null. The four numeric fields cannot be null, so they record presence in a five-slot boolean
 * array that their setters and read update. write emits only present fields and ends with a stop
 * marker; read consumes fields until that marker. equals compares presence as well as value, field
 * by field.
 */
package com.evernote.edam.membership;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class InvitationCommon implements TBase<InvitationCommon> {
    /**
     * Slot numbers in __isset_vector for the five primitive fields. The isSet and setIsSet methods
     * below use the same numbers as literals rather than these constants, so changing a slot means
     * changing both places.
     */
    public static final int __ENTITYOWNERID_ISSET_ID = 0;
    public static final int __SERVICEASSIGNED_ISSET_ID = 4;
    public static final int __SERVICECREATED_ISSET_ID = 2;
    public static final int __SERVICEUPDATED_ISSET_ID = 3;
    public static final int __SHARERUSERID_ISSET_ID = 1;
    /**
     * Each descriptor pairs a wire name and type with a field id. write emits these descriptors,
     * and read matches incoming ids against the same numbers in its switch, so an id must change
     * in both places together.
     */
    public static final TField ENTITY_OWNER_ID_FIELD_DESC = new TField("entityOwnerId", TType.I32, (short) 2);
    public static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    public static final TField MEMBERSHIP_GUID_FIELD_DESC = new TField("membershipGuid", TType.STRING, (short) 7);
    public static final TField SERVICE_ASSIGNED_FIELD_DESC = new TField("serviceAssigned", TType.I64, (short) 6);
    public static final TField SERVICE_CREATED_FIELD_DESC = new TField("serviceCreated", TType.I64, (short) 4);
    public static final TField SERVICE_UPDATED_FIELD_DESC = new TField("serviceUpdated", TType.I64, (short) 5);
    public static final TField SHARER_USER_ID_FIELD_DESC = new TField("sharerUserId", TType.I32, (short) 3);
    public static final TStruct STRUCT_DESC = new TStruct("InvitationCommon");
    private int entityOwnerId;
    private String guid;
    private String membershipGuid;
    private long serviceAssigned;
    private long serviceCreated;
    private long serviceUpdated;
    private int sharerUserId;
    /**
     * One flag per primitive field, indexed by the ISSET_ID constants. Without it, a value of 0
     * could not be told apart from a field that was never set, and write would emit defaults.
     */
    private boolean[] __isset_vector = new boolean[5];

    @Override
    public boolean equals(Object that) {
        // The instanceof test comes first, so null and objects of other types return false before
        // any cast.
        if (!(that instanceof InvitationCommon)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        InvitationCommon otherInvitationCommon = (InvitationCommon) that;
        // Every field is checked the same way. If neither side has it, it is skipped; if only one
        // side has it, the objects differ; if both have it, the values must match. For example,
        // two instances with guid unset and entityOwnerId 7 on both are equal, while one with
        // entityOwnerId unset differs from one holding 0.
        boolean thisPresentGuid = isSetGuid();
        boolean thatPresentGuid = otherInvitationCommon.isSetGuid();
        if ((thisPresentGuid || thatPresentGuid) && (!thisPresentGuid || !thatPresentGuid || !this.guid.equals(otherInvitationCommon.guid))) {
            return false;
        }
        // Only the flags and the values of present fields are compared. A stale number left behind
        // by setEntityOwnerIdIsSet(false) therefore never affects equality.
        boolean thisPresentEntityOwnerId = isSetEntityOwnerId();
        boolean thatPresentEntityOwnerId = otherInvitationCommon.isSetEntityOwnerId();
        if ((thisPresentEntityOwnerId || thatPresentEntityOwnerId) && (!thisPresentEntityOwnerId || !thatPresentEntityOwnerId || this.entityOwnerId != otherInvitationCommon.entityOwnerId)) {
            return false;
        }
        boolean thisPresentSharerUserId = isSetSharerUserId();
        boolean thatPresentSharerUserId = otherInvitationCommon.isSetSharerUserId();
        if ((thisPresentSharerUserId || thatPresentSharerUserId) && (!thisPresentSharerUserId || !thatPresentSharerUserId || this.sharerUserId != otherInvitationCommon.sharerUserId)) {
            return false;
        }
        boolean thisPresentServiceCreated = isSetServiceCreated();
        boolean thatPresentServiceCreated = otherInvitationCommon.isSetServiceCreated();
        if ((thisPresentServiceCreated || thatPresentServiceCreated) && (!thisPresentServiceCreated || !thatPresentServiceCreated || this.serviceCreated != otherInvitationCommon.serviceCreated)) {
            return false;
        }
        boolean thisPresentServiceUpdated = isSetServiceUpdated();
        boolean thatPresentServiceUpdated = otherInvitationCommon.isSetServiceUpdated();
        if ((thisPresentServiceUpdated || thatPresentServiceUpdated) && (!thisPresentServiceUpdated || !thatPresentServiceUpdated || this.serviceUpdated != otherInvitationCommon.serviceUpdated)) {
            return false;
        }
        boolean thisPresentServiceAssigned = isSetServiceAssigned();
        boolean thatPresentServiceAssigned = otherInvitationCommon.isSetServiceAssigned();
        if ((thisPresentServiceAssigned || thatPresentServiceAssigned) && (!thisPresentServiceAssigned || !thatPresentServiceAssigned || this.serviceAssigned != otherInvitationCommon.serviceAssigned)) {
            return false;
        }
        boolean thisPresentMembershipGuid = isSetMembershipGuid();
        boolean thatPresentMembershipGuid = otherInvitationCommon.isSetMembershipGuid();
        // The last field returns its own result directly. Reaching the final return true means
        // every field matched or was absent on both sides.
        if (thisPresentMembershipGuid || thatPresentMembershipGuid) {
            return thisPresentMembershipGuid && thatPresentMembershipGuid && this.membershipGuid.equals(otherInvitationCommon.membershipGuid);
        }
        return true;
    }

    public int getEntityOwnerId() {
        return this.entityOwnerId;
    }

    public String getGuid() {
        return this.guid;
    }

    public String getMembershipGuid() {
        return this.membershipGuid;
    }

    public long getServiceAssigned() {
        return this.serviceAssigned;
    }

    public long getServiceCreated() {
        return this.serviceCreated;
    }

    public long getServiceUpdated() {
        return this.serviceUpdated;
    }

    public int getSharerUserId() {
        return this.sharerUserId;
    }

    /**
     * Reads slot 0, which __ENTITYOWNERID_ISSET_ID names. The getter returns the raw int even when
     * this flag is false, so callers should check this first.
     */
    public boolean isSetEntityOwnerId() {
        return this.__isset_vector[0];
    }

    /**
     * The string fields need no flag because null means absent, so setGuid(null) also unsets the
     * field.
     */
    public boolean isSetGuid() {
        return this.guid != null;
    }

    public boolean isSetMembershipGuid() {
        return this.membershipGuid != null;
    }

    public boolean isSetServiceAssigned() {
        return this.__isset_vector[4];
    }

    public boolean isSetServiceCreated() {
        return this.__isset_vector[2];
    }

    public boolean isSetServiceUpdated() {
        return this.__isset_vector[3];
    }

    public boolean isSetSharerUserId() {
        return this.__isset_vector[1];
    }

    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        // Fields are applied onto the current object without clearing it first. Any field missing
        // from the input keeps whatever value and presence it had before.
        iprot.readStructBegin();
        // Handles one field per pass until the STOP marker that write ends with. readStructEnd
        // runs only on that exit.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            // A known id arriving with an unexpected wire type is skipped, and so is any unknown
            // id. Input with extra or retyped fields therefore reads without error, and the
            // skipped field keeps its prior state.
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.guid = iprot.readString();
                        break;
                    }
                case 2:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.entityOwnerId = iprot.readI32();
                        // Marks presence explicitly, because the int value alone cannot show that
                        // the field arrived.
                        setEntityOwnerIdIsSet(true);
                        break;
                    }
                case 3:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.sharerUserId = iprot.readI32();
                        setSharerUserIdIsSet(true);
                        break;
                    }
                case 4:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.serviceCreated = iprot.readI64();
                        setServiceCreatedIsSet(true);
                        break;
                    }
                case 5:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.serviceUpdated = iprot.readI64();
                        setServiceUpdatedIsSet(true);
                        break;
                    }
                case 6:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.serviceAssigned = iprot.readI64();
                        setServiceAssignedIsSet(true);
                        break;
                    }
                case 7:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.membershipGuid = iprot.readString();
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Each field, whether read or skipped, is closed before the next readFieldBegin.
            iprot.readFieldEnd();
        }
    }

    /**
     * Setting a numeric field always marks it present. To clear it, call
     * setEntityOwnerIdIsSet(false); that leaves the old number in place but hides it from write
     * and equals.
     */
    public void setEntityOwnerId(int entityOwnerId) {
        this.entityOwnerId = entityOwnerId;
        setEntityOwnerIdIsSet(true);
    }

    public void setEntityOwnerIdIsSet(boolean __isset_value) {
        this.__isset_vector[0] = __isset_value;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Only false has an effect, and it nulls the string. Passing true cannot mark a string
     * present, since the string's presence is its non-null value.
     */
    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    public void setMembershipGuid(String membershipGuid) {
        this.membershipGuid = membershipGuid;
    }

    public void setMembershipGuidIsSet(boolean value) {
        if (!value) {
            this.membershipGuid = null;
        }
    }

    public void setServiceAssigned(long serviceAssigned) {
        this.serviceAssigned = serviceAssigned;
        setServiceAssignedIsSet(true);
    }

    public void setServiceAssignedIsSet(boolean __isset_value) {
        this.__isset_vector[4] = __isset_value;
    }

    public void setServiceCreated(long serviceCreated) {
        this.serviceCreated = serviceCreated;
        setServiceCreatedIsSet(true);
    }

    public void setServiceCreatedIsSet(boolean __isset_value) {
        this.__isset_vector[2] = __isset_value;
    }

    public void setServiceUpdated(long serviceUpdated) {
        this.serviceUpdated = serviceUpdated;
        setServiceUpdatedIsSet(true);
    }

    public void setServiceUpdatedIsSet(boolean __isset_value) {
        this.__isset_vector[3] = __isset_value;
    }

    public void setSharerUserId(int sharerUserId) {
        this.sharerUserId = sharerUserId;
        setSharerUserIdIsSet(true);
    }

    public void setSharerUserIdIsSet(boolean __isset_value) {
        this.__isset_vector[1] = __isset_value;
    }

    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        // Fields go out in ascending id order, 1 through 7. Absent fields are left out entirely
        // rather than written as defaults.
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        if (isSetEntityOwnerId()) {
            oprot.writeFieldBegin(ENTITY_OWNER_ID_FIELD_DESC);
            oprot.writeI32(this.entityOwnerId);
            oprot.writeFieldEnd();
        }
        if (isSetSharerUserId()) {
            oprot.writeFieldBegin(SHARER_USER_ID_FIELD_DESC);
            oprot.writeI32(this.sharerUserId);
            oprot.writeFieldEnd();
        }
        if (isSetServiceCreated()) {
            oprot.writeFieldBegin(SERVICE_CREATED_FIELD_DESC);
            oprot.writeI64(this.serviceCreated);
            oprot.writeFieldEnd();
        }
        if (isSetServiceUpdated()) {
            oprot.writeFieldBegin(SERVICE_UPDATED_FIELD_DESC);
            oprot.writeI64(this.serviceUpdated);
            oprot.writeFieldEnd();
        }
        if (isSetServiceAssigned()) {
            oprot.writeFieldBegin(SERVICE_ASSIGNED_FIELD_DESC);
            oprot.writeI64(this.serviceAssigned);
            oprot.writeFieldEnd();
        }
        if (isSetMembershipGuid()) {
            oprot.writeFieldBegin(MEMBERSHIP_GUID_FIELD_DESC);
            oprot.writeString(this.membershipGuid);
            oprot.writeFieldEnd();
        }
        // The stop marker is what ends the field loop in read. Without it, a reader would keep
        // consuming the following bytes as fields.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Every instance hashes to the same constant, so any two objects that equals accepts always
     * share a hash code.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
