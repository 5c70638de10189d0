/*
 * Carries a notebook's identifier, name and note count, and converts it to and from a Thrift
 * protocol. The two strings count as present when non-null, while noteCount, an int, relies on a
 * flag in __isset_vector. equals, write and the isSet methods all follow that one rule. read
 * accepts fields by id in any order, and write emits them in id order followed by a stop marker.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class NotebookSummary implements TBase<NotebookSummary> {
    public static final TStruct STRUCT_DESC = new TStruct("NotebookSummary");
    public static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 1);
    public static final TField NOTEBOOK_NAME_FIELD_DESC = new TField("notebookName", TType.STRING, (short) 2);
    public static final TField NOTE_COUNT_FIELD_DESC = new TField("noteCount", TType.I32, (short) 3);
    /**
     * Index of noteCount's flag; isSetNoteCount and setNoteCountIsSet use slot 0 directly.
     */
    public static final int __NOTECOUNT_ISSET_ID = 0;
    private int noteCount;
    private String notebookGuid;
    private String notebookName;
    private boolean[] __isset_vector = new boolean[1];

    /**
     * Fields set on only one side make the objects unequal, and fields unset on both are ignored.
     * So a fresh instance, whose count is 0 with the flag false, differs from one where
     * setNoteCount(0) was called.
     */
    public boolean equals(Object that) {
        if (!(that instanceof NotebookSummary)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        NotebookSummary other = (NotebookSummary) that;
        boolean this_present_notebookGuid = isSetNotebookGuid();
        boolean that_present_notebookGuid = other.isSetNotebookGuid();
        if (this_present_notebookGuid || that_present_notebookGuid) {
            if (!this_present_notebookGuid || !that_present_notebookGuid) {
                return false;
            }
            if (!this.notebookGuid.equals(other.notebookGuid)) {
                return false;
            }
        }
        boolean this_present_notebookName = isSetNotebookName();
        boolean that_present_notebookName = other.isSetNotebookName();
        if (this_present_notebookName || that_present_notebookName) {
            if (!this_present_notebookName || !that_present_notebookName) {
                return false;
            }
            if (!this.notebookName.equals(other.notebookName)) {
                return false;
            }
        }
        boolean this_present_noteCount = isSetNoteCount();
        boolean that_present_noteCount = other.isSetNoteCount();
        if (this_present_noteCount || that_present_noteCount) {
            if (!this_present_noteCount || !that_present_noteCount) {
                return false;
            }
            if (this.noteCount != other.noteCount) {
                return false;
            }
        }
        return true;
    }

    /**
     * Constant 0 for every instance, which stays consistent with equals.
     */
    public int hashCode() {
        return 0;
    }

    public int getNoteCount() {
        return this.noteCount;
    }

    public String getNotebookGuid() {
        return this.notebookGuid;
    }

    public String getNotebookName() {
        return this.notebookName;
    }

    /**
     * Flag-based, so a fresh instance reports false even though getNoteCount returns 0.
     */
    public boolean isSetNoteCount() {
        return this.__isset_vector[0];
    }

    public boolean isSetNotebookGuid() {
        return this.notebookGuid != null;
    }

    public boolean isSetNotebookName() {
        return this.notebookName != null;
    }

    /**
     * Sets the value and the flag together; both are needed for write and equals to see the count.
     */
    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
        setNoteCountIsSet(true);
    }

    /**
     * Clearing leaves the number in place; only presence changes.
     */
    public void setNoteCountIsSet(boolean __value) {
        this.__isset_vector[0] = __value;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    /**
     * Passing true does nothing, because presence of a string is simply whether it is non-null.
     */
    public void setNotebookGuidIsSet(boolean __value) {
        if (!__value) {
            this.notebookGuid = null;
        }
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }

    public void setNotebookNameIsSet(boolean __value) {
        if (!__value) {
            this.notebookName = null;
        }
    }

    /**
     * Loops over fields until STOP and returns from inside the loop right after readStructEnd.
     * Mismatched types and unknown ids are skipped rather than failing the read, and fields
     * missing from the input keep their earlier values.
     */
    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.notebookGuid = iprot.readString();
                        break;
                    }
                case 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.notebookName = iprot.readString();
                        break;
                    }
                case 3:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.noteCount = iprot.readI32();
                        // Needed so that a count of 0 read from the wire still counts as present.
                        setNoteCountIsSet(true);
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * Writes ids 1, 2 and 3 for whichever fields are present, then STOP. An empty instance
     * produces just the struct with its stop marker.
     */
    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetNotebookGuid()) {
            oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
            oprot.writeString(this.notebookGuid);
            oprot.writeFieldEnd();
        }
        if (isSetNotebookName()) {
            oprot.writeFieldBegin(NOTEBOOK_NAME_FIELD_DESC);
            oprot.writeString(this.notebookName);
            oprot.writeFieldEnd();
        }
        if (isSetNoteCount()) {
            oprot.writeFieldBegin(NOTE_COUNT_FIELD_DESC);
            oprot.writeI32(this.noteCount);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
