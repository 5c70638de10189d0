/*
 * Holds a filter with two optional fields, a set of workspace types and a boolean about workspaces
 * without membership, and moves it to and from a Thrift protocol. A non-null set marks the first
 * field as present. The primitive boolean cannot be null, so its presence lives in a separate flag
 * in __isset_vector, raised by its setter and by read. write emits only present fields, read fills
 * only the fields it finds in the stream, and equals counts a field absent on both sides as a
 * match.
 */
package com.evernote.edam.space;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WorkspaceFilter implements TBase<WorkspaceFilter> {
    /**
     * Slot in __isset_vector that holds the boolean field's presence flag; the accessors index
     * slot 0 directly rather than through this constant.
     */
    public static final int __INCLUDEWORKSPACESWITHOUTMEMBERSHIP_ISSET_ID = 0;
    private Set<WorkspaceType> includeTypes;
    private boolean includeWorkspacesWithoutMembership;
    /**
     * Starts all false, so a new instance reports the boolean as unset even though its value reads
     * as false.
     */
    private boolean[] __isset_vector = new boolean[1];
    public static final TStruct STRUCT_DESC = new TStruct("WorkspaceFilter");
    /**
     * Id 1 and wire type SET are what read matches and write emits; the elements travel as I32
     * enum values.
     */
    public static final TField INCLUDE_TYPES_FIELD_DESC = new TField("includeTypes", TType.SET, (short)1);
    public static final TField INCLUDE_WORKSPACES_WITHOUT_MEMBERSHIP_FIELD_DESC = new TField("includeWorkspacesWithoutMembership", TType.BOOL, (short)2);

    /**
     * Creates the set on first add, so an unset field becomes present holding one element; adding
     * an element already there leaves the set unchanged.
     */
    public void addToIncludeTypes(WorkspaceType elem) {
        if (this.includeTypes == null) {
            this.includeTypes = new HashSet();
        }
        this.includeTypes.add(elem);
    }

    @Override
    public boolean equals(Object that) {
        // instanceof also rejects null, so a null argument returns false before any field is
        // touched.
        if (!(that instanceof WorkspaceFilter)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        WorkspaceFilter workspaceFilter = (WorkspaceFilter)that;
        boolean thisPresentIncludeTypes = isSetIncludeTypes();
        boolean thatPresentIncludeTypes = workspaceFilter.isSetIncludeTypes();
        // Absent on both sides passes; present on one side only fails; present on both falls
        // through to Set.equals, which ignores element order.
        if (thisPresentIncludeTypes || thatPresentIncludeTypes) {
            if (!(thisPresentIncludeTypes && thatPresentIncludeTypes && this.includeTypes.equals(workspaceFilter.includeTypes))) {
                return false;
            }
        }
        boolean thisPresentWithoutMembership = isSetIncludeWorkspacesWithoutMembership();
        boolean thatPresentWithoutMembership = workspaceFilter.isSetIncludeWorkspacesWithoutMembership();
        // Values are compared only when both flags are up: if both were lowered with
        // setIncludeWorkspacesWithoutMembershipIsSet(false), one holding true and the other false
        // still compare equal.
        if (thatPresentWithoutMembership || thisPresentWithoutMembership) {
            if (!thisPresentWithoutMembership || !thatPresentWithoutMembership || this.includeWorkspacesWithoutMembership != workspaceFilter.includeWorkspacesWithoutMembership) {
                return false;
            }
        }
        return true;
    }

    public Set<WorkspaceType> getIncludeTypes() {
        return this.includeTypes;
    }

    public boolean isIncludeWorkspacesWithoutMembership() {
        return this.includeWorkspacesWithoutMembership;
    }

    public boolean isSetIncludeTypes() {
        return this.includeTypes != null;
    }

    public boolean isSetIncludeWorkspacesWithoutMembership() {
        return this.__isset_vector[0];
    }

    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type != TType.STOP) {
                switch (field.id) {
                    case 1:
                        // A field with id 1 but another wire type is skipped rather than misread,
                        // leaving includeTypes as it was.
                        if (field.type != TType.SET) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            TSet _set65 = iprot.readSetBegin();
                            // The capacity is twice the wire count, so for 3 elements a capacity
                            // of 6 is requested; repeated values on the wire collapse into one
                            // element.
                            this.includeTypes = new HashSet(_set65.size * 2);
                            for (int _i66 = 0; _i66 < _set65.size; _i66++) {
                                this.includeTypes.add(WorkspaceType.findByValue(iprot.readI32()));
                            }
                            iprot.readSetEnd();
                            break;
                        }
                    case 2:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.includeWorkspacesWithoutMembership = iprot.readBool();
                            // Raising the flag makes write and equals treat the value as present,
                            // including when it is false.
                            setIncludeWorkspacesWithoutMembershipIsSet(true);
                            break;
                        }
                    // Ids other than 1 and 2 are skipped, so extra fields in the stream are passed
                    // over.
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            } else {
                // The loop ends only at STOP; fields missing from the stream keep whatever values
                // this object held before the call.
                iprot.readStructEnd();
                return;
            }
        }
    }

    public void setIncludeTypes(Set<WorkspaceType> includeTypes) {
        this.includeTypes = includeTypes;
    }

    /**
     * false drops the set; true does nothing, since presence follows from a non-null set and there
     * is none to create.
     */
    public void setIncludeTypesIsSet(boolean value) {
        if (!value) {
            this.includeTypes = null;
        }
    }

    /**
     * Always marks the value present, so setting false still puts the field on the wire.
     */
    public void setIncludeWorkspacesWithoutMembership(boolean includeWorkspacesWithoutMembership) {
        this.includeWorkspacesWithoutMembership = includeWorkspacesWithoutMembership;
        setIncludeWorkspacesWithoutMembershipIsSet(true);
    }

    public void setIncludeWorkspacesWithoutMembershipIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Fields go out in id order and only when present; an empty but non-null set is still
        // written, with size 0.
        if (isSetIncludeTypes()) {
            oprot.writeFieldBegin(INCLUDE_TYPES_FIELD_DESC);
            oprot.writeSetBegin(new TSet(TType.I32, this.includeTypes.size()));
            // Elements are written in the set's iteration order, each as its enum's getValue
            // integer.
            Iterator<WorkspaceType> iterator = this.includeTypes.iterator();
            while (iterator.hasNext()) {
                oprot.writeI32(iterator.next().getValue());
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        if (isSetIncludeWorkspacesWithoutMembership()) {
            oprot.writeFieldBegin(INCLUDE_WORKSPACES_WITHOUT_MEMBERSHIP_FIELD_DESC);
            oprot.writeBool(this.includeWorkspacesWithoutMembership);
            oprot.writeFieldEnd();
        }
        // The STOP marker is what ends read's loop on the receiving side.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Every instance hashes to the same constant, which keeps equal objects on equal hash codes as
     * equals requires.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
