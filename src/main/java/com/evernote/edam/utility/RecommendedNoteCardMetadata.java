/*
 * Bundles a note card metadata struct with an optional string, a list of further note card
 * metadata entries, a workspace and a boolean flag, and converts them to and from a Thrift
 * protocol. Object fields count as set when non-null. The primitive isAccessible needs a separate
 * flag kept in __isset_vector, which its setter, read and setIsAccessibleIsSet all update. write
 * emits the set fields in id order 1 to 5, then a stop marker; read fills them by id until that
 * marker, and equals compares each field under the same set rule.
 */
package com.evernote.edam.utility;

import com.evernote.edam.space.Workspace;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecommendedNoteCardMetadata implements TBase<RecommendedNoteCardMetadata>
{
    /**
     * Index of the isAccessible flag in __isset_vector; the code itself reads and writes slot 0
     * directly.
     */
    public static final int __ISACCESSIBLE_ISSET_ID = 0;
    public static final TStruct STRUCT_DESC;
    public static final TField NOTE_CARD_FIELD_DESC;
    public static final TField JSON_REASON_FIELD_DESC;
    public static final TField CONNECTED_BY_FIELD_DESC;
    public static final TField WORKSPACE_FIELD_DESC;
    public static final TField IS_ACCESSIBLE_FIELD_DESC;
    private List<NoteCardMetadata> connectedBy;
    private boolean isAccessible;
    private String jsonReason;
    private NoteCardMetadata noteCard;
    private Workspace workspace;
    /**
     * One slot per primitive field; slot 0 records whether isAccessible has been assigned, since a
     * boolean cannot be null.
     */
    private boolean[] __isset_vector;
    
    public RecommendedNoteCardMetadata() {
        // Sized 1 for the single primitive field, so a new object starts with isAccessible unset
        // and false.
        this.__isset_vector = new boolean[1];
    }
    
    /**
     * Creates the list on first use, so calling this on an object with no list sets connectedBy.
     * Duplicates are kept, as ArrayList allows them.
     */
    public void addToConnectedBy(final NoteCardMetadata noteCardMetadata) {
        if (this.connectedBy == null) {
            this.connectedBy = new ArrayList<NoteCardMetadata>();
        }
        this.connectedBy.add(noteCardMetadata);
    }
    
    @Override
    public boolean equals(final Object o) {
        // Null input fails instanceof and returns false.
        if (!(o instanceof RecommendedNoteCardMetadata)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        final RecommendedNoteCardMetadata recommendedNoteCardMetadata = (RecommendedNoteCardMetadata)o;
        checkNoteCard: {
            if (!this.isSetNoteCard() && !recommendedNoteCardMetadata.isSetNoteCard()) {
                break checkNoteCard;
            }
            if (this.isSetNoteCard() && recommendedNoteCardMetadata.isSetNoteCard()) {
                if (this.noteCard.equals(recommendedNoteCardMetadata.noteCard)) {
                    break checkNoteCard;
                }
            }
            return false;
        }
        checkJsonReason: {
            if (!this.isSetJsonReason() && !recommendedNoteCardMetadata.isSetJsonReason()) {
                break checkJsonReason;
            }
            if (this.isSetJsonReason() && recommendedNoteCardMetadata.isSetJsonReason()) {
                if (this.jsonReason.equals(recommendedNoteCardMetadata.jsonReason)) {
                    break checkJsonReason;
                }
            }
            return false;
        }
        checkConnectedBy: {
            if (!this.isSetConnectedBy() && !recommendedNoteCardMetadata.isSetConnectedBy()) {
                break checkConnectedBy;
            }
            if (this.isSetConnectedBy() && recommendedNoteCardMetadata.isSetConnectedBy()) {
                // List equality depends on order and on each element's equals, so the same cards
                // in a different order are not equal.
                if (this.connectedBy.equals(recommendedNoteCardMetadata.connectedBy)) {
                    break checkConnectedBy;
                }
            }
            return false;
        }
        checkWorkspace: {
            if (!this.isSetWorkspace() && !recommendedNoteCardMetadata.isSetWorkspace()) {
                break checkWorkspace;
            }
            if (this.isSetWorkspace() && recommendedNoteCardMetadata.isSetWorkspace()) {
                if (this.workspace.equals(recommendedNoteCardMetadata.workspace)) {
                    break checkWorkspace;
                }
            }
            return false;
        }
        // Compared only when set on both sides. An object after setIsAccessible(false) does not
        // equal a new one, even though isIsAccessible returns false for both.
        checkIsAccessible: {
            if (!this.isSetIsAccessible() && !recommendedNoteCardMetadata.isSetIsAccessible()) {
                break checkIsAccessible;
            }
            if (this.isSetIsAccessible() && recommendedNoteCardMetadata.isSetIsAccessible()) {
                if (this.isAccessible == recommendedNoteCardMetadata.isAccessible) {
                    break checkIsAccessible;
                }
            }
            return false;
        }
        return true;
    }
    
    public List<NoteCardMetadata> getConnectedBy() {
        // Returns the stored list itself, so changes made through it alter this object.
        return this.connectedBy;
    }
    
    public String getJsonReason() {
        return this.jsonReason;
    }
    
    public NoteCardMetadata getNoteCard() {
        return this.noteCard;
    }
    
    public Workspace getWorkspace() {
        return this.workspace;
    }
    
    @Override
    public int hashCode() {
        // Same value for every instance, which stays consistent with equals.
        return 0;
    }
    
    /**
     * Returns false both when unset and when set to false; use isSetIsAccessible to tell these
     * apart.
     */
    public boolean isIsAccessible() {
        return this.isAccessible;
    }
    
    public boolean isSetConnectedBy() {
        return this.connectedBy != null;
    }
    
    public boolean isSetIsAccessible() {
        // Reads the flag kept in slot 0 rather than testing for null, because the field is a
        // primitive.
        return this.__isset_vector[0];
    }
    
    public boolean isSetJsonReason() {
        return this.jsonReason != null;
    }
    
    public boolean isSetNoteCard() {
        return this.noteCard != null;
    }
    
    public boolean isSetWorkspace() {
        return this.workspace != null;
    }
    
    @Override
    public void read(final TProtocol tProtocol) throws TException {
        // Fields not in the input keep their current values, because read never resets them.
        tProtocol.readStructBegin();
        while (true) {
            final TField fieldBegin = tProtocol.readFieldBegin();
            if (fieldBegin.type == TType.STOP) {
                break;
            }
            switch (fieldBegin.id) {
                default:
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                case 1:
                    if (fieldBegin.type == TType.STRUCT) {
                        (this.noteCard = new NoteCardMetadata()).read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                case 2:
                    if (fieldBegin.type == TType.STRING) {
                        this.jsonReason = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                case 3:
                    // The list header gives the element count, which both sizes the ArrayList and
                    // bounds the loop; for a count of 3, exactly three NoteCardMetadata structs
                    // are read in order. Any list already held is replaced, not appended to.
                    if (fieldBegin.type == TType.LIST) {
                        final TList listBegin = tProtocol.readListBegin();
                        this.connectedBy = new ArrayList<NoteCardMetadata>(listBegin.size);
                        for (int i = 0; i < listBegin.size; ++i) {
                            final NoteCardMetadata noteCardMetadata = new NoteCardMetadata();
                            noteCardMetadata.read(tProtocol);
                            this.connectedBy.add(noteCardMetadata);
                        }
                        // Closes the list before the field ends, mirroring writeListEnd in write.
                        tProtocol.readListEnd();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                case 4:
                    if (fieldBegin.type == TType.STRUCT) {
                        (this.workspace = new Workspace()).read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                case 5:
                    // A bool field records its value and marks it set. Without
                    // setIsAccessibleIsSet(true), a value of true read here would still report as
                    // unset and be dropped by write.
                    if (fieldBegin.type == TType.BOOL) {
                        this.isAccessible = tProtocol.readBool();
                        this.setIsAccessibleIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
            }
            tProtocol.readFieldEnd();
        }
        tProtocol.readStructEnd();
    }
    
    public void setConnectedBy(final List<NoteCardMetadata> connectedBy) {
        // Stores the given list reference without copying, so later changes to that list show up
        // here.
        this.connectedBy = connectedBy;
    }
    
    public void setConnectedByIsSet(final boolean b) {
        if (!b) {
            this.connectedBy = null;
        }
    }
    
    public void setIsAccessible(final boolean isAccessible) {
        // Marking the flag keeps write from omitting the value; a value of false is still written,
        // because it is set.
        this.isAccessible = isAccessible;
        this.setIsAccessibleIsSet(true);
    }
    
    public void setIsAccessibleIsSet(final boolean b) {
        // Unlike the other IsSet setters, true here does mark the field set, leaving isAccessible
        // at whatever value it holds.
        this.__isset_vector[0] = b;
    }
    
    public void setJsonReason(final String jsonReason) {
        this.jsonReason = jsonReason;
    }
    
    public void setJsonReasonIsSet(final boolean b) {
        // false clears the string to null; true has no effect.
        if (!b) {
            this.jsonReason = null;
        }
    }
    
    public void setNoteCard(final NoteCardMetadata noteCard) {
        this.noteCard = noteCard;
    }
    
    public void setNoteCardIsSet(final boolean b) {
        if (!b) {
            this.noteCard = null;
        }
    }
    
    public void setWorkspace(final Workspace workspace) {
        this.workspace = workspace;
    }
    
    public void setWorkspaceIsSet(final boolean b) {
        if (!b) {
            this.workspace = null;
        }
    }
    
    @Override
    public void write(final TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(RecommendedNoteCardMetadata.STRUCT_DESC);
        if (this.isSetNoteCard()) {
            tProtocol.writeFieldBegin(RecommendedNoteCardMetadata.NOTE_CARD_FIELD_DESC);
            this.noteCard.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetJsonReason()) {
            tProtocol.writeFieldBegin(RecommendedNoteCardMetadata.JSON_REASON_FIELD_DESC);
            tProtocol.writeString(this.jsonReason);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetConnectedBy()) {
            tProtocol.writeFieldBegin(RecommendedNoteCardMetadata.CONNECTED_BY_FIELD_DESC);
            // The list header carries element type STRUCT and the current size, which read uses as
            // its loop count.
            tProtocol.writeListBegin(new TList(TType.STRUCT, this.connectedBy.size()));
            final Iterator<NoteCardMetadata> iterator = this.connectedBy.iterator();
            while (iterator.hasNext()) {
                iterator.next().write(tProtocol);
            }
            tProtocol.writeListEnd();
            tProtocol.writeFieldEnd();
        }
        if (this.isSetWorkspace()) {
            tProtocol.writeFieldBegin(RecommendedNoteCardMetadata.WORKSPACE_FIELD_DESC);
            this.workspace.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        // Written only when flagged set, so an unset flag is absent from the output and a reader
        // leaves its own flag unset.
        if (this.isSetIsAccessible()) {
            tProtocol.writeFieldBegin(RecommendedNoteCardMetadata.IS_ACCESSIBLE_FIELD_DESC);
            tProtocol.writeBool(this.isAccessible);
            tProtocol.writeFieldEnd();
        }
        // The stop marker ends the field loop in read.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
    
    static {
        STRUCT_DESC = new TStruct("RecommendedNoteCardMetadata");
        NOTE_CARD_FIELD_DESC = new TField("noteCard", TType.STRUCT, (short)1);
        JSON_REASON_FIELD_DESC = new TField("jsonReason", TType.STRING, (short)2);
        // Id 3 is typed LIST here; read checks for LIST on id 3 and otherwise skips the field.
        CONNECTED_BY_FIELD_DESC = new TField("connectedBy", TType.LIST, (short)3);
        WORKSPACE_FIELD_DESC = new TField("workspace", TType.STRUCT, (short)4);
        IS_ACCESSIBLE_FIELD_DESC = new TField("isAccessible", TType.BOOL, (short)5);
    }
}
