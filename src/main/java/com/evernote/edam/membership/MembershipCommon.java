/*
 * Holds the fields shared by a membership as a Thrift struct, and converts it to and from a
 * TProtocol stream. Presence is tracked per field. The string and the RecipientType reference are
 * present when non-null, while the five numeric fields keep a flag in a boolean array that setters
 * and read raise. write sends only present fields and then a stop marker, which is the condition
 * read loops until. equals treats presence as part of each field's value.
 */
package com.evernote.edam.membership;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MembershipCommon implements TBase<MembershipCommon> {
    /**
     * Slots in __isset_vector for the five primitive fields. The numbering differs from
     * InvitationCommon's; entityOwnerId is slot 2 here but slot 0 there, so indices cannot be
     * copied between the two classes.
     */
    public static final int __ENTITYOWNERID_ISSET_ID = 2;
    public static final int __RECIPIENTID_ISSET_ID = 0;
    public static final int __SERVICECREATED_ISSET_ID = 3;
    public static final int __SERVICEUPDATED_ISSET_ID = 4;
    public static final int __SHARERUSERID_ISSET_ID = 1;
    /**
     * The wire ids used are 1, 2, 3, 4, 7, 9 and 10. Ids 5, 6 and 8 have no field here, so read
     * drops them through its default branch.
     */
    public static final TField ENTITY_OWNER_ID_FIELD_DESC = new TField("entityOwnerId", TType.I32, (short) 7);
    public static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    public static final TField RECIPIENT_ID_FIELD_DESC = new TField("recipientId", TType.I64, (short) 3);
    public static final TField RECIPIENT_TYPE_FIELD_DESC = new TField("recipientType", TType.I32, (short) 2);
    public static final TField SERVICE_CREATED_FIELD_DESC = new TField("serviceCreated", TType.I64, (short) 9);
    public static final TField SERVICE_UPDATED_FIELD_DESC = new TField("serviceUpdated", TType.I64, (short) 10);
    public static final TField SHARER_USER_ID_FIELD_DESC = new TField("sharerUserId", TType.I32, (short) 4);
    public static final TStruct STRUCT_DESC = new TStruct("MembershipCommon");
    private int entityOwnerId;
    private String guid;
    private long recipientId;
    /**
     * An enum reference, so like the string it is present exactly when non-null and needs no flag.
     */
    private RecipientType recipientType;
    private long serviceCreated;
    private long serviceUpdated;
    private int sharerUserId;
    /**
     * Flags for recipientId, sharerUserId, entityOwnerId, serviceCreated and serviceUpdated, at
     * slots 0 through 4 in that order. They let a stored 0 differ from a field never set.
     */
    private boolean[] __isset_vector = new boolean[5];

    @Override
    public boolean equals(Object that) {
        // Checked before the identity test, so a null argument yields false without reaching the
        // cast.
        if (!(that instanceof MembershipCommon)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        MembershipCommon otherMembershipCommon = (MembershipCommon) that;
        // Each field counts as equal when absent on both sides, and differs when present on only
        // one. For example, recipientId 42 set on one instance and left unset on the other makes
        // them unequal, even if the unset one happens to hold 42.
        boolean thisPresentGuid = isSetGuid();
        boolean thatPresentGuid = otherMembershipCommon.isSetGuid();
        if ((thisPresentGuid || thatPresentGuid) && (!thisPresentGuid || !thatPresentGuid || !this.guid.equals(otherMembershipCommon.guid))) {
            return false;
        }
        boolean thisPresentRecipientType = isSetRecipientType();
        boolean thatPresentRecipientType = otherMembershipCommon.isSetRecipientType();
        // RecipientType values are compared with equals, and only after both sides are known to be
        // non-null.
        if ((thisPresentRecipientType || thatPresentRecipientType) && (!thisPresentRecipientType || !thatPresentRecipientType || !this.recipientType.equals(otherMembershipCommon.recipientType))) {
            return false;
        }
        boolean thisPresentRecipientId = isSetRecipientId();
        boolean thatPresentRecipientId = otherMembershipCommon.isSetRecipientId();
        if ((thisPresentRecipientId || thatPresentRecipientId) && (!thisPresentRecipientId || !thatPresentRecipientId || this.recipientId != otherMembershipCommon.recipientId)) {
            return false;
        }
        boolean thisPresentSharerUserId = isSetSharerUserId();
        boolean thatPresentSharerUserId = otherMembershipCommon.isSetSharerUserId();
        if ((thisPresentSharerUserId || thatPresentSharerUserId) && (!thisPresentSharerUserId || !thatPresentSharerUserId || this.sharerUserId != otherMembershipCommon.sharerUserId)) {
            return false;
        }
        boolean thisPresentEntityOwnerId = isSetEntityOwnerId();
        boolean thatPresentEntityOwnerId = otherMembershipCommon.isSetEntityOwnerId();
        if ((thisPresentEntityOwnerId || thatPresentEntityOwnerId) && (!thisPresentEntityOwnerId || !thatPresentEntityOwnerId || this.entityOwnerId != otherMembershipCommon.entityOwnerId)) {
            return false;
        }
        boolean thisPresentServiceCreated = isSetServiceCreated();
        boolean thatPresentServiceCreated = otherMembershipCommon.isSetServiceCreated();
        if ((thisPresentServiceCreated || thatPresentServiceCreated) && (!thisPresentServiceCreated || !thatPresentServiceCreated || this.serviceCreated != otherMembershipCommon.serviceCreated)) {
            return false;
        }
        boolean thisPresentServiceUpdated = isSetServiceUpdated();
        boolean thatPresentServiceUpdated = otherMembershipCommon.isSetServiceUpdated();
        // The final field returns directly. Falling through to return true means all seven fields
        // matched or were absent on both sides.
        if (thisPresentServiceUpdated || thatPresentServiceUpdated) {
            return thisPresentServiceUpdated && thatPresentServiceUpdated && this.serviceUpdated == otherMembershipCommon.serviceUpdated;
        }
        return true;
    }

    public int getEntityOwnerId() {
        return this.entityOwnerId;
    }

    public String getGuid() {
        return this.guid;
    }

    public long getRecipientId() {
        return this.recipientId;
    }

    public RecipientType getRecipientType() {
        return this.recipientType;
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

    public boolean isSetEntityOwnerId() {
        return this.__isset_vector[2];
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    /**
     * Reads slot 0. getRecipientId returns the stored long whether or not this is set, so check
     * this flag to tell a real 0 from an absent field.
     */
    public boolean isSetRecipientId() {
        return this.__isset_vector[0];
    }

    /**
     * Presence is a null check, so setRecipientType(null) and setRecipientTypeIsSet(false) both
     * leave the field absent.
     */
    public boolean isSetRecipientType() {
        return this.recipientType != null;
    }

    public boolean isSetServiceCreated() {
        return this.__isset_vector[3];
    }

    public boolean isSetServiceUpdated() {
        return this.__isset_vector[4];
    }

    public boolean isSetSharerUserId() {
        return this.__isset_vector[1];
    }

    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        // Reads onto the existing object without resetting it, so any field absent from the stream
        // keeps its earlier value and flag.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            // Any id arriving with a mismatched wire type is skipped rather than rejected, and the
            // field stays as it was.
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
                        // The wire carries the enum's int, and findByValue maps it back. If that
                        // yields null, the field simply reads as absent, since presence here is a
                        // null check.
                        this.recipientType = RecipientType.findByValue(iprot.readI32());
                        break;
                    }
                case 3:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.recipientId = iprot.readI64();
                        // The flag must be raised by hand, because assigning the long does not
                        // record that the field arrived.
                        setRecipientIdIsSet(true);
                        break;
                    }
                case 4:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.sharerUserId = iprot.readI32();
                        setSharerUserIdIsSet(true);
                        break;
                    }
                case 7:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.entityOwnerId = iprot.readI32();
                        setEntityOwnerIdIsSet(true);
                        break;
                    }
                case 9:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.serviceCreated = iprot.readI64();
                        setServiceCreatedIsSet(true);
                        break;
                    }
                case 10:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.serviceUpdated = iprot.readI64();
                        setServiceUpdatedIsSet(true);
                        break;
                    }
                // Reached for ids 5, 6 and 8, for anything above 10, and for any other unknown id.
                // The value is consumed so the next readFieldBegin starts at a field boundary.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void setEntityOwnerId(int entityOwnerId) {
        this.entityOwnerId = entityOwnerId;
        setEntityOwnerIdIsSet(true);
    }

    public void setEntityOwnerIdIsSet(boolean __isset_value) {
        this.__isset_vector[2] = __isset_value;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    /**
     * Always marks the field present. Unsetting goes through setRecipientIdIsSet(false), which
     * keeps the number but hides it from write and equals.
     */
    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
        setRecipientIdIsSet(true);
    }

    public void setRecipientIdIsSet(boolean __isset_value) {
        this.__isset_vector[0] = __isset_value;
    }

    public void setRecipientType(RecipientType recipientType) {
        this.recipientType = recipientType;
    }

    /**
     * Only false does anything, by nulling the enum. True cannot mark it present, because presence
     * requires a non-null value.
     */
    public void setRecipientTypeIsSet(boolean value) {
        if (!value) {
            this.recipientType = null;
        }
    }

    public void setServiceCreated(long serviceCreated) {
        this.serviceCreated = serviceCreated;
        setServiceCreatedIsSet(true);
    }

    public void setServiceCreatedIsSet(boolean __isset_value) {
        this.__isset_vector[3] = __isset_value;
    }

    public void setServiceUpdated(long serviceUpdated) {
        this.serviceUpdated = serviceUpdated;
        setServiceUpdatedIsSet(true);
    }

    public void setServiceUpdatedIsSet(boolean __isset_value) {
        this.__isset_vector[4] = __isset_value;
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
        // Present fields are written in ascending id order: 1, 2, 3, 4, 7, 9, 10. Absent fields
        // produce no bytes.
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        if (isSetRecipientType()) {
            oprot.writeFieldBegin(RECIPIENT_TYPE_FIELD_DESC);
            // getValue is called only after the guard above has confirmed a non-null enum. The int
            // written is the one read passes to findByValue.
            oprot.writeI32(this.recipientType.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetRecipientId()) {
            oprot.writeFieldBegin(RECIPIENT_ID_FIELD_DESC);
            oprot.writeI64(this.recipientId);
            oprot.writeFieldEnd();
        }
        if (isSetSharerUserId()) {
            oprot.writeFieldBegin(SHARER_USER_ID_FIELD_DESC);
            oprot.writeI32(this.sharerUserId);
            oprot.writeFieldEnd();
        }
        if (isSetEntityOwnerId()) {
            oprot.writeFieldBegin(ENTITY_OWNER_ID_FIELD_DESC);
            oprot.writeI32(this.entityOwnerId);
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
        // The stop marker ends read's loop. Dropping it would make a reader treat whatever follows
        // as more fields.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Returns one constant for every instance, so objects that equals accepts always have matching
     * hash codes.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
