/*
 * Wraps the outcome of a note move as two nested Note structs, the source note and the created
 * note, and converts them to and from the Thrift wire format. Each field is present when non-null.
 * Reading and writing each note is handed to Note's own read and write, nested inside this
 * struct's field begin and end markers. equals compares the notes with Note.equals only when both
 * sides hold one.
 */
package com.evernote.edam.utility;

import com.evernote.edam.type.Note;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MoveNoteBetweenAccountsResult implements TBase<MoveNoteBetweenAccountsResult> {
    public static final TField CREATED_NOTE_FIELD_DESC;
    public static final TStruct STRUCT_DESC;
    public static final TField SOURCE_NOTE_FIELD_DESC;
    /**
     * Both notes are held by reference; the setters store the passed Note without copying it.
     */
    private Note createdNote;
    private Note sourceNote;

    public MoveNoteBetweenAccountsResult() {
    }

    public Note getSourceNote() {
        return this.sourceNote;
    }

    public void setSourceNote(Note sourceNote) {
        this.sourceNote = sourceNote;
    }

    public boolean isSetSourceNote() {
        return this.sourceNote != null;
    }

    /**
     * Passing false nulls the note; true is a no-op, because presence is non-null.
     */
    public void setSourceNoteIsSet(boolean value) {
        if (!value) {
            this.sourceNote = null;
        }
    }

    public Note getCreatedNote() {
        return this.createdNote;
    }

    public void setCreatedNote(Note createdNote) {
        this.createdNote = createdNote;
    }

    public boolean isSetCreatedNote() {
        return this.createdNote != null;
    }

    public void setCreatedNoteIsSet(boolean value) {
        if (!value) {
            this.createdNote = null;
        }
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MoveNoteBetweenAccountsResult)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        MoveNoteBetweenAccountsResult that = (MoveNoteBetweenAccountsResult) object;
        boolean this_present_sourceNote = isSetSourceNote();
        boolean that_present_sourceNote = that.isSetSourceNote();
        // If exactly one side holds a source note the results differ; if both do, Note.equals
        // decides.
        if ((this_present_sourceNote || that_present_sourceNote) && !(this_present_sourceNote && that_present_sourceNote && this.sourceNote.equals(that.sourceNote))) {
            return false;
        }
        boolean this_present_createdNote = isSetCreatedNote();
        boolean that_present_createdNote = that.isSetCreatedNote();
        if ((this_present_createdNote || that_present_createdNote) && !(this_present_createdNote && that_present_createdNote && this.createdNote.equals(that.createdNote))) {
            return false;
        }
        return true;
    }

    /**
     * Every instance returns the same hash, which keeps hashing consistent with equals.
     */
    public int hashCode() {
        return 0;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // A new Note is created for each decoded field and filled from the same
                    // protocol, so a previously held note is replaced rather than updated.
                    this.sourceNote = new Note();
                    this.sourceNote.read(iprot);
                    break;
                case 2:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.createdNote = new Note();
                    this.createdNote.read(iprot);
                    break;
                default:
                    // Unknown ids, and ids 1 or 2 with a non-struct type, are skipped whole,
                    // leaving the existing notes untouched.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.sourceNote != null && isSetSourceNote()) {
            oprot.writeFieldBegin(SOURCE_NOTE_FIELD_DESC);
            // The note writes its own contents between this struct's field begin and end markers.
            this.sourceNote.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.createdNote != null && isSetCreatedNote()) {
            oprot.writeFieldBegin(CREATED_NOTE_FIELD_DESC);
            this.createdNote.write(oprot);
            oprot.writeFieldEnd();
        }
        // The stop marker lets read's loop end after at most these two fields.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    static {
        STRUCT_DESC = new TStruct("MoveNoteBetweenAccountsResult");
        // Both fields use the STRUCT type, matching the type checks that read applies before
        // calling Note.read.
        SOURCE_NOTE_FIELD_DESC = new TField("sourceNote", TType.STRUCT, (short) 1);
        CREATED_NOTE_FIELD_DESC = new TField("createdNote", TType.STRUCT, (short) 2);
    }
}
