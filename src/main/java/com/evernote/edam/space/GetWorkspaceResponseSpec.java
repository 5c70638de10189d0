/*
 * Holds ten optional boolean flags and moves them to and from a Thrift protocol stream, tracking
 * for each flag whether it was set at all. Each setter stores the value and turns on that flag's
 * bit in a shared ten-slot presence array. write emits only flags whose bit is on, while read
 * fills flags and bits from incoming fields and skips anything it does not recognise. equals
 * compares presence bits first and values only where both sides are set. The static block builds
 * the wire descriptors with ids 1–4 and 6–11, so no flag uses id 5.
 */
package com.evernote.edam.space;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Implements TBase so generic Thrift code can call read and write on it. No constructor is
 * declared, so a new instance starts with every flag false and every presence bit clear.
 */
public class GetWorkspaceResponseSpec implements TBase<GetWorkspaceResponseSpec> {
    /**
     * Slot numbers in __isset_vector for each flag, assigned in wire-id order. From
     * includeNotebookGuids on, a slot differs from its wire id: wire id 6 uses slot 4 and wire id
     * 11 uses slot 9. The accessors below index the array with literals equal to these constants.
     */
    public static final int __INCLUDEACCESSINFO_ISSET_ID = 5;
    public static final int __INCLUDEAGGREGATIONS_ISSET_ID = 8;
    public static final int __INCLUDEDISCOVERABLEWORKSPACES_ISSET_ID = 7;
    public static final int __INCLUDEIDENTITYBYINVITATIONSGUID_ISSET_ID = 1;
    public static final int __INCLUDEINVITATIONS_ISSET_ID = 0;
    public static final int __INCLUDEMEMBERSHIPS_ISSET_ID = 2;
    public static final int __INCLUDENOTEBOOKGUIDS_ISSET_ID = 4;
    public static final int __INCLUDENOTEBOOKRESTRICTIONS_ISSET_ID = 6;
    public static final int __INCLUDEOPENWORKSPACES_ISSET_ID = 9;
    public static final int __INCLUDEWORKSPACERESTRICTIONS_ISSET_ID = 3;
    /**
     * Wire descriptors (name, BOOL type, field id) built in the static block. write passes them to
     * writeFieldBegin, while read matches incoming fields on the numeric id alone.
     */
    public static final TField INCLUDE_ACCESS_INFO_FIELD_DESC;
    public static final TField INCLUDE_AGGREGATIONS_FIELD_DESC;
    public static final TField INCLUDE_DISCOVERABLE_WORKSPACES_FIELD_DESC;
    public static final TField INCLUDE_IDENTITY_BY_INVITATIONS_GUID_FIELD_DESC;
    public static final TField INCLUDE_INVITATIONS_FIELD_DESC;
    public static final TField INCLUDE_MEMBERSHIPS_FIELD_DESC;
    public static final TField INCLUDE_NOTEBOOK_GUIDS_FIELD_DESC;
    public static final TField INCLUDE_NOTEBOOK_RESTRICTIONS_FIELD_DESC;
    public static final TField INCLUDE_OPEN_WORKSPACES_FIELD_DESC;
    public static final TField INCLUDE_WORKSPACE_RESTRICTIONS_FIELD_DESC;
    /**
     * Struct descriptor handed to writeStructBegin in write.
     */
    public static final TStruct STRUCT_DESC;
    /**
     * A false here can mean either an explicit false or a flag that was never set; only the
     * matching presence bit tells the two apart.
     */
    private boolean includeAccessInfo;
    private boolean includeAggregations;
    private boolean includeDiscoverableWorkspaces;
    private boolean includeIdentityByInvitationsGuid;
    private boolean includeInvitations;
    private boolean includeMemberships;
    private boolean includeNotebookGuids;
    private boolean includeNotebookRestrictions;
    private boolean includeOpenWorkspaces;
    private boolean includeWorkspaceRestrictions;
    /**
     * One presence bit per flag, indexed by the slot constants above. Its length of 10 matches the
     * ten flags. write and equals consult these bits before they look at any value.
     */
    private boolean[] __isset_vector = new boolean[10];

    /**
     * Returns false both for a flag that was never set and for one set to false;
     * isSetIncludeInvitations tells them apart.
     */
    public boolean isIncludeInvitations() {
        return this.includeInvitations;
    }

    /**
     * Stores the value and marks it present, so write emits it even when it is false. Every setter
     * below follows this pattern for its own slot.
     */
    public void setIncludeInvitations(boolean includeInvitations) {
        this.includeInvitations = includeInvitations;
        setIncludeInvitationsIsSet(true);
    }

    public boolean isSetIncludeInvitations() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the bit leaves the stored value in place, but write then omits the field and equals
     * ignores the value.
     */
    public void setIncludeInvitationsIsSet(boolean set) {
        this.__isset_vector[0] = set;
    }

    public boolean isIncludeIdentityByInvitationsGuid() {
        return this.includeIdentityByInvitationsGuid;
    }

    public void setIncludeIdentityByInvitationsGuid(boolean includeIdentityByInvitationsGuid) {
        this.includeIdentityByInvitationsGuid = includeIdentityByInvitationsGuid;
        setIncludeIdentityByInvitationsGuidIsSet(true);
    }

    public boolean isSetIncludeIdentityByInvitationsGuid() {
        return this.__isset_vector[1];
    }

    public void setIncludeIdentityByInvitationsGuidIsSet(boolean set) {
        this.__isset_vector[1] = set;
    }

    public boolean isIncludeMemberships() {
        return this.includeMemberships;
    }

    public void setIncludeMemberships(boolean includeMemberships) {
        this.includeMemberships = includeMemberships;
        setIncludeMembershipsIsSet(true);
    }

    public boolean isSetIncludeMemberships() {
        return this.__isset_vector[2];
    }

    public void setIncludeMembershipsIsSet(boolean set) {
        this.__isset_vector[2] = set;
    }

    public boolean isIncludeWorkspaceRestrictions() {
        return this.includeWorkspaceRestrictions;
    }

    public void setIncludeWorkspaceRestrictions(boolean includeWorkspaceRestrictions) {
        this.includeWorkspaceRestrictions = includeWorkspaceRestrictions;
        setIncludeWorkspaceRestrictionsIsSet(true);
    }

    public boolean isSetIncludeWorkspaceRestrictions() {
        return this.__isset_vector[3];
    }

    public void setIncludeWorkspaceRestrictionsIsSet(boolean set) {
        this.__isset_vector[3] = set;
    }

    public boolean isIncludeNotebookGuids() {
        return this.includeNotebookGuids;
    }

    /**
     * Wire id 6 but presence slot 4, so the two numberings must be kept apart when flags are added
     * or reordered.
     */
    public void setIncludeNotebookGuids(boolean includeNotebookGuids) {
        this.includeNotebookGuids = includeNotebookGuids;
        setIncludeNotebookGuidsIsSet(true);
    }

    public boolean isSetIncludeNotebookGuids() {
        return this.__isset_vector[4];
    }

    public void setIncludeNotebookGuidsIsSet(boolean set) {
        this.__isset_vector[4] = set;
    }

    public boolean isIncludeAccessInfo() {
        return this.includeAccessInfo;
    }

    public void setIncludeAccessInfo(boolean includeAccessInfo) {
        this.includeAccessInfo = includeAccessInfo;
        setIncludeAccessInfoIsSet(true);
    }

    public boolean isSetIncludeAccessInfo() {
        return this.__isset_vector[5];
    }

    public void setIncludeAccessInfoIsSet(boolean set) {
        this.__isset_vector[5] = set;
    }

    public boolean isIncludeNotebookRestrictions() {
        return this.includeNotebookRestrictions;
    }

    public void setIncludeNotebookRestrictions(boolean includeNotebookRestrictions) {
        this.includeNotebookRestrictions = includeNotebookRestrictions;
        setIncludeNotebookRestrictionsIsSet(true);
    }

    public boolean isSetIncludeNotebookRestrictions() {
        return this.__isset_vector[6];
    }

    public void setIncludeNotebookRestrictionsIsSet(boolean set) {
        this.__isset_vector[6] = set;
    }

    public boolean isIncludeDiscoverableWorkspaces() {
        return this.includeDiscoverableWorkspaces;
    }

    public void setIncludeDiscoverableWorkspaces(boolean includeDiscoverableWorkspaces) {
        this.includeDiscoverableWorkspaces = includeDiscoverableWorkspaces;
        setIncludeDiscoverableWorkspacesIsSet(true);
    }

    public boolean isSetIncludeDiscoverableWorkspaces() {
        return this.__isset_vector[7];
    }

    public void setIncludeDiscoverableWorkspacesIsSet(boolean set) {
        this.__isset_vector[7] = set;
    }

    public boolean isIncludeAggregations() {
        return this.includeAggregations;
    }

    public void setIncludeAggregations(boolean includeAggregations) {
        this.includeAggregations = includeAggregations;
        setIncludeAggregationsIsSet(true);
    }

    public boolean isSetIncludeAggregations() {
        return this.__isset_vector[8];
    }

    public void setIncludeAggregationsIsSet(boolean set) {
        this.__isset_vector[8] = set;
    }

    /**
     * Uses slot 9, the last index of the ten-element presence array.
     */
    public boolean isIncludeOpenWorkspaces() {
        return this.includeOpenWorkspaces;
    }

    public void setIncludeOpenWorkspaces(boolean includeOpenWorkspaces) {
        this.includeOpenWorkspaces = includeOpenWorkspaces;
        setIncludeOpenWorkspacesIsSet(true);
    }

    public boolean isSetIncludeOpenWorkspaces() {
        return this.__isset_vector[9];
    }

    public void setIncludeOpenWorkspacesIsSet(boolean set) {
        this.__isset_vector[9] = set;
    }

    /**
     * Reads flags until a STOP field arrives. A known id with BOOL type stores the value and sets
     * its presence bit. A known id with another type, or an unknown id, is passed to
     * TProtocolUtil.skip so the stream stays aligned. Bits are only ever set here, never cleared,
     * so flags already set on this object survive when the incoming data omits them.
     */
    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // STOP marks the end of the struct. readStructEnd is called before returning to pair
            // with readStructBegin.
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            // Matching is by numeric id only. For example, a BOOL field with id 6 lands in
            // includeNotebookGuids whatever name the sender used.
            switch (field.id) {
                case 1:
                    // A type mismatch is skipped rather than raised as an error, leaving the flag
                    // and its presence bit as they were.
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.includeInvitations = iprot.readBool();
                        setIncludeInvitationsIsSet(true);
                        break;
                    }
                case 2:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.includeIdentityByInvitationsGuid = iprot.readBool();
                        setIncludeIdentityByInvitationsGuidIsSet(true);
                        break;
                    }
                case 3:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.includeMemberships = iprot.readBool();
                        setIncludeMembershipsIsSet(true);
                        break;
                    }
                case 4:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.includeWorkspaceRestrictions = iprot.readBool();
                        setIncludeWorkspaceRestrictionsIsSet(true);
                        break;
                    }
                case 6:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.includeNotebookGuids = iprot.readBool();
                        setIncludeNotebookGuidsIsSet(true);
                        break;
                    }
                case 7:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.includeAccessInfo = iprot.readBool();
                        setIncludeAccessInfoIsSet(true);
                        break;
                    }
                case 8:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.includeNotebookRestrictions = iprot.readBool();
                        setIncludeNotebookRestrictionsIsSet(true);
                        break;
                    }
                case 9:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.includeDiscoverableWorkspaces = iprot.readBool();
                        setIncludeDiscoverableWorkspacesIsSet(true);
                        break;
                    }
                case 10:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.includeAggregations = iprot.readBool();
                        setIncludeAggregationsIsSet(true);
                        break;
                    }
                case 11:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.includeOpenWorkspaces = iprot.readBool();
                        setIncludeOpenWorkspacesIsSet(true);
                        break;
                    }
                // Covers unknown ids, including 5, which no flag here uses. Skipping consumes the
                // value so the next readFieldBegin starts at a field header.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Runs after every field, whether it was stored or skipped, pairing with
            // readFieldBegin.
            iprot.readFieldEnd();
        }
    }

    /**
     * Emits only flags whose presence bit is set, in wire-id order 1–4 then 6–11, followed by a
     * STOP field. For example, a spec with only includeMemberships set to false writes one BOOL
     * field with id 3 and value false, then STOP.
     */
    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetIncludeInvitations()) {
            oprot.writeFieldBegin(INCLUDE_INVITATIONS_FIELD_DESC);
            oprot.writeBool(this.includeInvitations);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeIdentityByInvitationsGuid()) {
            oprot.writeFieldBegin(INCLUDE_IDENTITY_BY_INVITATIONS_GUID_FIELD_DESC);
            oprot.writeBool(this.includeIdentityByInvitationsGuid);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeMemberships()) {
            oprot.writeFieldBegin(INCLUDE_MEMBERSHIPS_FIELD_DESC);
            oprot.writeBool(this.includeMemberships);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeWorkspaceRestrictions()) {
            oprot.writeFieldBegin(INCLUDE_WORKSPACE_RESTRICTIONS_FIELD_DESC);
            oprot.writeBool(this.includeWorkspaceRestrictions);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeNotebookGuids()) {
            oprot.writeFieldBegin(INCLUDE_NOTEBOOK_GUIDS_FIELD_DESC);
            oprot.writeBool(this.includeNotebookGuids);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeAccessInfo()) {
            oprot.writeFieldBegin(INCLUDE_ACCESS_INFO_FIELD_DESC);
            oprot.writeBool(this.includeAccessInfo);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeNotebookRestrictions()) {
            oprot.writeFieldBegin(INCLUDE_NOTEBOOK_RESTRICTIONS_FIELD_DESC);
            oprot.writeBool(this.includeNotebookRestrictions);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeDiscoverableWorkspaces()) {
            oprot.writeFieldBegin(INCLUDE_DISCOVERABLE_WORKSPACES_FIELD_DESC);
            oprot.writeBool(this.includeDiscoverableWorkspaces);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeAggregations()) {
            oprot.writeFieldBegin(INCLUDE_AGGREGATIONS_FIELD_DESC);
            oprot.writeBool(this.includeAggregations);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeOpenWorkspaces()) {
            oprot.writeFieldBegin(INCLUDE_OPEN_WORKSPACES_FIELD_DESC);
            oprot.writeBool(this.includeOpenWorkspaces);
            oprot.writeFieldEnd();
        }
        // The STOP field ends the loop in read. Without it, a reader would treat the following
        // bytes as another field header.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Checks each flag in the same order as write. Two objects are equal when the same flags are
     * set with the same values, whatever their unset fields hold.
     */
    public boolean equals(Object that) {
        if (that == null || !(that instanceof GetWorkspaceResponseSpec)) {
            return false;
        }
        // Identity shortcut, reached only after the type check has already rejected null and other
        // classes.
        if (this == that) {
            return true;
        }
        GetWorkspaceResponseSpec thatConstruct = (GetWorkspaceResponseSpec) that;
        // Unequal when exactly one side has the flag set, or when both have it set with different
        // values. When neither side has it set, the stored values are ignored. For example, an
        // unset flag and one explicitly set to false are unequal, even though both getters return
        // false.
        if ((isSetIncludeInvitations() || thatConstruct.isSetIncludeInvitations()) && (!isSetIncludeInvitations() || !thatConstruct.isSetIncludeInvitations() || this.includeInvitations != thatConstruct.isIncludeInvitations())) {
            return false;
        }
        if ((isSetIncludeIdentityByInvitationsGuid() || thatConstruct.isSetIncludeIdentityByInvitationsGuid()) && (!isSetIncludeIdentityByInvitationsGuid() || !thatConstruct.isSetIncludeIdentityByInvitationsGuid() || this.includeIdentityByInvitationsGuid != thatConstruct.isIncludeIdentityByInvitationsGuid())) {
            return false;
        }
        if ((isSetIncludeMemberships() || thatConstruct.isSetIncludeMemberships()) && (!isSetIncludeMemberships() || !thatConstruct.isSetIncludeMemberships() || this.includeMemberships != thatConstruct.isIncludeMemberships())) {
            return false;
        }
        if ((isSetIncludeWorkspaceRestrictions() || thatConstruct.isSetIncludeWorkspaceRestrictions()) && (!isSetIncludeWorkspaceRestrictions() || !thatConstruct.isSetIncludeWorkspaceRestrictions() || this.includeWorkspaceRestrictions != thatConstruct.isIncludeWorkspaceRestrictions())) {
            return false;
        }
        if ((isSetIncludeNotebookGuids() || thatConstruct.isSetIncludeNotebookGuids()) && (!isSetIncludeNotebookGuids() || !thatConstruct.isSetIncludeNotebookGuids() || this.includeNotebookGuids != thatConstruct.isIncludeNotebookGuids())) {
            return false;
        }
        if ((isSetIncludeAccessInfo() || thatConstruct.isSetIncludeAccessInfo()) && (!isSetIncludeAccessInfo() || !thatConstruct.isSetIncludeAccessInfo() || this.includeAccessInfo != thatConstruct.isIncludeAccessInfo())) {
            return false;
        }
        if ((isSetIncludeNotebookRestrictions() || thatConstruct.isSetIncludeNotebookRestrictions()) && (!isSetIncludeNotebookRestrictions() || !thatConstruct.isSetIncludeNotebookRestrictions() || this.includeNotebookRestrictions != thatConstruct.isIncludeNotebookRestrictions())) {
            return false;
        }
        if ((isSetIncludeDiscoverableWorkspaces() || thatConstruct.isSetIncludeDiscoverableWorkspaces()) && (!isSetIncludeDiscoverableWorkspaces() || !thatConstruct.isSetIncludeDiscoverableWorkspaces() || this.includeDiscoverableWorkspaces != thatConstruct.isIncludeDiscoverableWorkspaces())) {
            return false;
        }
        if ((isSetIncludeAggregations() || thatConstruct.isSetIncludeAggregations()) && (!isSetIncludeAggregations() || !thatConstruct.isSetIncludeAggregations() || this.includeAggregations != thatConstruct.isIncludeAggregations())) {
            return false;
        }
        if ((isSetIncludeOpenWorkspaces() || thatConstruct.isSetIncludeOpenWorkspaces()) && (!isSetIncludeOpenWorkspaces() || !thatConstruct.isSetIncludeOpenWorkspaces() || this.includeOpenWorkspaces != thatConstruct.isIncludeOpenWorkspaces())) {
            return false;
        }
        // Reached only when all ten flags match on presence and, where present, on value.
        return true;
    }

    /**
     * Returns the same value for every instance. This keeps the rule that equal objects have equal
     * hashes without reading any field.
     */
    public int hashCode() {
        return 0;
    }

    static {
        // Runs once at class load and assigns the final descriptors. The ids here must agree with
        // the case labels in read, because write sends these ids while read matches literal
        // numbers.
        STRUCT_DESC = new TStruct("GetWorkspaceResponseSpec");
        INCLUDE_INVITATIONS_FIELD_DESC = new TField("includeInvitations", TType.BOOL, (short) 1);
        INCLUDE_IDENTITY_BY_INVITATIONS_GUID_FIELD_DESC = new TField("includeIdentityByInvitationsGuid", TType.BOOL, (short) 2);
        INCLUDE_MEMBERSHIPS_FIELD_DESC = new TField("includeMemberships", TType.BOOL, (short) 3);
        INCLUDE_WORKSPACE_RESTRICTIONS_FIELD_DESC = new TField("includeWorkspaceRestrictions", TType.BOOL, (short) 4);
        // Id 5 is skipped in the numbering, so from here on wire ids no longer equal presence
        // slots.
        INCLUDE_NOTEBOOK_GUIDS_FIELD_DESC = new TField("includeNotebookGuids", TType.BOOL, (short) 6);
        INCLUDE_ACCESS_INFO_FIELD_DESC = new TField("includeAccessInfo", TType.BOOL, (short) 7);
        INCLUDE_NOTEBOOK_RESTRICTIONS_FIELD_DESC = new TField("includeNotebookRestrictions", TType.BOOL, (short) 8);
        INCLUDE_DISCOVERABLE_WORKSPACES_FIELD_DESC = new TField("includeDiscoverableWorkspaces", TType.BOOL, (short) 9);
        INCLUDE_AGGREGATIONS_FIELD_DESC = new TField("includeAggregations", TType.BOOL, (short) 10);
        INCLUDE_OPEN_WORKSPACES_FIELD_DESC = new TField("includeOpenWorkspaces", TType.BOOL, (short) 11);
    }
}
