/*
 * Holds the arguments of a request that pairs an int user id with a set of note GUID strings and
 * one target GUID string, and moves them to and from a Thrift protocol stream. read fills the
 * fields from a struct whose fields may arrive in any order, keyed by field id. write emits them
 * in id order 1, 2, 3, followed by a stop marker. The int userId records its presence in a
 * one-slot boolean vector because a primitive cannot be null, while the set and the string count
 * as present whenever they are non-null.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.HashSet;
import java.util.Set;

public class UpdateNbGuidsParameters implements TBase<UpdateNbGuidsParameters>
{
    /**
     * Descriptors that write passes to the protocol; the short values are the wire field ids that
     * read switches on.
     */
    public static final TStruct STRUCT_DESC = new TStruct("UpdateNbGuidsParameters");
    public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short)1);
    public static final TField NOTE_GUIDS_FIELD_DESC = new TField("noteGuids", TType.SET, (short)2);
    public static final TField TARGET_NB_GUID_FIELD_DESC = new TField("targetNbGuid", TType.STRING, (short)3);
    /**
     * Index of userId's flag inside __isset_vector.
     */
    public static final int __USERID_ISSET_ID = 0;
    /**
     * Presence flags for primitive fields; slot 0 belongs to userId, and every constructor
     * allocates exactly one slot.
     */
    private boolean[] __isset_vector;
    private int userId;
    private Set<String> noteGuids;
    private String targetNbGuid;
    
    public UpdateNbGuidsParameters() {
        this.__isset_vector = new boolean[1];
    }
    
    /**
     * The note GUID set is rebuilt as a new HashSet, so later adds on either object do not affect
     * the other. The strings themselves are shared, which is harmless because Java strings are
     * immutable.
     */
    public UpdateNbGuidsParameters(final UpdateNbGuidsParameters other) {
        this.__isset_vector = new boolean[1];
        // Copies userId's presence flag, so a copy of an unset userId stays unset.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.userId = other.userId;
        if (other.isSetNoteGuids()) {
            final Set<String> __this__noteGuids = new HashSet<String>();
            for (final String other_element : other.noteGuids) {
                __this__noteGuids.add(other_element);
            }
            this.noteGuids = __this__noteGuids;
        }
        if (other.isSetTargetNbGuid()) {
            this.targetNbGuid = other.targetNbGuid;
        }
    }
    
    /**
     * Marks userId present but stores the given set by reference, so later changes the caller
     * makes to that set show up in this object. A null set or string leaves that field absent.
     */
    public UpdateNbGuidsParameters(final int userId, final Set<String> noteGuids, final String targetNbGuid) {
        this();
        this.userId = userId;
        this.setUserIdIsSet(true);
        this.noteGuids = noteGuids;
        this.targetNbGuid = targetNbGuid;
    }
    
    /**
     * Creates the set on first add, so calling this on a fresh object turns noteGuids from absent
     * to present. Adding a GUID already in the set leaves it unchanged.
     */
    public void addToNoteGuids(final String element) {
        if (this.noteGuids == null) {
            this.noteGuids = new HashSet<String>();
        }
        this.noteGuids.add(element);
    }
    
    public int getUserId() {
        return this.userId;
    }
    
    public void setUserId(final int userId) {
        this.userId = userId;
        this.setUserIdIsSet(true);
    }
    
    public boolean isSetUserId() {
        return this.__isset_vector[0];
    }
    
    /**
     * Clearing the flag leaves the stored int in place; write still emits it and equals still
     * compares it.
     */
    public void setUserIdIsSet(final boolean __value) {
        this.__isset_vector[0] = __value;
    }
    
    public Set<String> getNoteGuids() {
        return this.noteGuids;
    }
    
    public void setNoteGuids(final Set<String> noteGuids) {
        this.noteGuids = noteGuids;
    }
    
    public boolean isSetNoteGuids() {
        return this.noteGuids != null;
    }
    
    /**
     * Only false has an effect, nulling the set; passing true cannot make a null set present.
     */
    public void setNoteGuidsIsSet(final boolean __value) {
        if (!__value) {
            this.noteGuids = null;
        }
    }
    
    public String getTargetNbGuid() {
        return this.targetNbGuid;
    }
    
    public void setTargetNbGuid(final String targetNbGuid) {
        this.targetNbGuid = targetNbGuid;
    }
    
    public boolean isSetTargetNbGuid() {
        return this.targetNbGuid != null;
    }
    
    public void setTargetNbGuidIsSet(final boolean __value) {
        if (!__value) {
            this.targetNbGuid = null;
        }
    }
    
    /**
     * Loops over fields until the STOP marker. A known id with an unexpected wire type, or an
     * unknown id, is skipped rather than failing. Fields that are not on the wire keep their
     * current values.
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
                    if (__field.type == TType.I32) {
                        this.userId = iprot.readI32();
                        this.setUserIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                }
                case 2: {
                    if (__field.type == TType.SET) {
                        final TSet set = iprot.readSetBegin();
                        // Sizes the new set at twice the announced count, e.g. 5 elements give an
                        // initial capacity of 10, which keeps the load under HashSet's default
                        // 0.75 factor while filling. Duplicate strings on the wire collapse into
                        // one entry.
                        this.noteGuids = new HashSet<String>(2 * set.size);
                        for (int i = 0; i < set.size; ++i) {
                            final String element = iprot.readString();
                            this.noteGuids.add(element);
                        }
                        iprot.readSetEnd();
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                }
                case 3: {
                    if (__field.type == TType.STRING) {
                        this.targetNbGuid = iprot.readString();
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
     * userId is written unconditionally, even when its presence flag is false, whereas the set and
     * the target GUID are written only when non-null.
     */
    public void write(final TProtocol oprot) throws TException {
        oprot.writeStructBegin(UpdateNbGuidsParameters.STRUCT_DESC);
        oprot.writeFieldBegin(UpdateNbGuidsParameters.USER_ID_FIELD_DESC);
        oprot.writeI32(this.userId);
        oprot.writeFieldEnd();
        if (this.noteGuids != null) {
            oprot.writeFieldBegin(UpdateNbGuidsParameters.NOTE_GUIDS_FIELD_DESC);
            // The set header declares string elements and the current size, which must match the
            // number of writeString calls that follow.
            oprot.writeSetBegin(new TSet(TType.STRING, this.noteGuids.size()));
            for (final String element : this.noteGuids) {
                oprot.writeString(element);
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        if (this.targetNbGuid != null) {
            oprot.writeFieldBegin(UpdateNbGuidsParameters.TARGET_NB_GUID_FIELD_DESC);
            oprot.writeString(this.targetNbGuid);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
    
    @Override
    public boolean equals(final Object object) {
        // The instanceof test also returns false for null.
        if (!(object instanceof UpdateNbGuidsParameters)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final UpdateNbGuidsParameters that = (UpdateNbGuidsParameters)object;
        // userId is compared by value alone, ignoring its presence flag, so an unset 0 equals a
        // set 0.
        if (this.userId != that.userId) {
            return false;
        }
        final boolean this_present_noteGuids = this.isSetNoteGuids();
        final boolean that_present_noteGuids = that.isSetNoteGuids();
        // Absent on both sides counts as equal; present on only one side is a mismatch.
        if (this_present_noteGuids || that_present_noteGuids) {
            if (!this_present_noteGuids || !that_present_noteGuids) {
                return false;
            }
            if (!this.noteGuids.equals(that.noteGuids)) {
                return false;
            }
        }
        final boolean this_present_targetNbGuid = this.isSetTargetNbGuid();
        final boolean that_present_targetNbGuid = that.isSetTargetNbGuid();
        if (this_present_targetNbGuid || that_present_targetNbGuid) {
            if (!this_present_targetNbGuid || !that_present_targetNbGuid) {
                return false;
            }
            if (!this.targetNbGuid.equals(that.targetNbGuid)) {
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
}
