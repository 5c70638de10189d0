/*
 * Holds the details describing one note card (note and notebook identifiers, title, snippet,
 * last-edit time and editor, and two URLs) and moves them to and from a Thrift protocol. Each
 * string field counts as present when it is non-null. The one primitive field, lastEdited, cannot
 * be null, so its presence is tracked by a separate flag array. Setters, the isSet queries,
 * equals, read and write all use that same notion of presence, so an unset field is left off the
 * wire and ignored by equality. read accepts fields by numeric id in any order, while write emits
 * them in id order 1 to 8 followed by a stop marker.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Field order in equals and write follows the wire ids 1 to 8, not the alphabetical order in which
 * the private fields are declared.
 */
public class NoteCardMetadata implements TBase<NoteCardMetadata> {
    /**
     * Wire descriptors pair each field name with its Thrift type and numeric id. read switches on
     * the id, and a value is accepted only when its type matches the one given here.
     */
    public static final TStruct STRUCT_DESC = new TStruct("NoteCardMetadata");
    public static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short) 1);
    public static final TField NOTE_TITLE_FIELD_DESC = new TField("noteTitle", TType.STRING, (short) 2);
    public static final TField LAST_EDITED_FIELD_DESC = new TField("lastEdited", TType.I64, (short) 3);
    public static final TField LAST_EDITOR_NAME_FIELD_DESC = new TField("lastEditorName", TType.STRING, (short) 4);
    public static final TField SNIPPET_FIELD_DESC = new TField("snippet", TType.STRING, (short) 5);
    public static final TField LAST_EDITOR_PHOTO_URL_FIELD_DESC = new TField("lastEditorPhotoUrl", TType.STRING, (short) 6);
    public static final TField NOTE_THUMBNAIL_URL_FIELD_DESC = new TField("noteThumbnailUrl", TType.STRING, (short) 7);
    public static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 8);
    /**
     * Index of lastEdited's flag in __isset_vector; the accessors below use the literal 0 for the
     * same slot.
     */
    public static final int __LASTEDITED_ISSET_ID = 0;
    /**
     * Meaningful only while its flag in __isset_vector is true; a default 0 with the flag false
     * counts as absent.
     */
    private long lastEdited;
    private String lastEditorName;
    private String lastEditorPhotoUrl;
    private String noteGuid;
    private String noteThumbnailUrl;
    private String noteTitle;
    private String notebookGuid;
    private String snippet;
    /**
     * One presence flag per primitive field; it has length 1 because lastEdited is the only
     * primitive here.
     */
    private boolean[] __isset_vector = new boolean[1];

    /**
     * Compares field by field with presence checked first. A field set on one side but not the
     * other makes the objects unequal, a field unset on both is skipped, and only fields set on
     * both have their values compared. For example, two instances that both lack noteTitle but
     * agree on every other set field are equal.
     */
    public boolean equals(Object that) {
        // Also rejects null, since instanceof is false for null.
        if (!(that instanceof NoteCardMetadata)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        NoteCardMetadata other = (NoteCardMetadata) that;
        boolean this_present_noteGuid = isSetNoteGuid();
        boolean that_present_noteGuid = other.isSetNoteGuid();
        if (this_present_noteGuid || that_present_noteGuid) {
            if (!this_present_noteGuid || !that_present_noteGuid) {
                return false;
            }
            if (!this.noteGuid.equals(other.noteGuid)) {
                return false;
            }
        }
        boolean this_present_noteTitle = isSetNoteTitle();
        boolean that_present_noteTitle = other.isSetNoteTitle();
        if (this_present_noteTitle || that_present_noteTitle) {
            if (!this_present_noteTitle || !that_present_noteTitle) {
                return false;
            }
            if (!this.noteTitle.equals(other.noteTitle)) {
                return false;
            }
        }
        // Presence of the long comes from the flag, so two objects holding lastEdited values 5 and
        // 9 with both flags false still pass this check.
        boolean this_present_lastEdited = isSetLastEdited();
        boolean that_present_lastEdited = other.isSetLastEdited();
        if (this_present_lastEdited || that_present_lastEdited) {
            if (!this_present_lastEdited || !that_present_lastEdited) {
                return false;
            }
            if (this.lastEdited != other.lastEdited) {
                return false;
            }
        }
        boolean this_present_lastEditorName = isSetLastEditorName();
        boolean that_present_lastEditorName = other.isSetLastEditorName();
        if (this_present_lastEditorName || that_present_lastEditorName) {
            if (!this_present_lastEditorName || !that_present_lastEditorName) {
                return false;
            }
            if (!this.lastEditorName.equals(other.lastEditorName)) {
                return false;
            }
        }
        boolean this_present_snippet = isSetSnippet();
        boolean that_present_snippet = other.isSetSnippet();
        if (this_present_snippet || that_present_snippet) {
            if (!this_present_snippet || !that_present_snippet) {
                return false;
            }
            if (!this.snippet.equals(other.snippet)) {
                return false;
            }
        }
        boolean this_present_lastEditorPhotoUrl = isSetLastEditorPhotoUrl();
        boolean that_present_lastEditorPhotoUrl = other.isSetLastEditorPhotoUrl();
        if (this_present_lastEditorPhotoUrl || that_present_lastEditorPhotoUrl) {
            if (!this_present_lastEditorPhotoUrl || !that_present_lastEditorPhotoUrl) {
                return false;
            }
            if (!this.lastEditorPhotoUrl.equals(other.lastEditorPhotoUrl)) {
                return false;
            }
        }
        boolean this_present_noteThumbnailUrl = isSetNoteThumbnailUrl();
        boolean that_present_noteThumbnailUrl = other.isSetNoteThumbnailUrl();
        if (this_present_noteThumbnailUrl || that_present_noteThumbnailUrl) {
            if (!this_present_noteThumbnailUrl || !that_present_noteThumbnailUrl) {
                return false;
            }
            if (!this.noteThumbnailUrl.equals(other.noteThumbnailUrl)) {
                return false;
            }
        }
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
        return true;
    }

    /**
     * Returns 0 for every instance, which keeps equal objects sharing a hash code whatever fields
     * they set.
     */
    public int hashCode() {
        return 0;
    }

    public long getLastEdited() {
        return this.lastEdited;
    }

    public String getLastEditorName() {
        return this.lastEditorName;
    }

    public String getLastEditorPhotoUrl() {
        return this.lastEditorPhotoUrl;
    }

    public String getNoteGuid() {
        return this.noteGuid;
    }

    public String getNoteThumbnailUrl() {
        return this.noteThumbnailUrl;
    }

    public String getNoteTitle() {
        return this.noteTitle;
    }

    public String getNotebookGuid() {
        return this.notebookGuid;
    }

    public String getSnippet() {
        return this.snippet;
    }

    /**
     * Reads the flag rather than the value, so getLastEdited can return 0 while this reports
     * false.
     */
    public boolean isSetLastEdited() {
        return this.__isset_vector[0];
    }

    /**
     * String fields have no flag: null means absent, so an empty string counts as set.
     */
    public boolean isSetLastEditorName() {
        return this.lastEditorName != null;
    }

    public boolean isSetLastEditorPhotoUrl() {
        return this.lastEditorPhotoUrl != null;
    }

    public boolean isSetNoteGuid() {
        return this.noteGuid != null;
    }

    public boolean isSetNoteThumbnailUrl() {
        return this.noteThumbnailUrl != null;
    }

    public boolean isSetNoteTitle() {
        return this.noteTitle != null;
    }

    public boolean isSetNotebookGuid() {
        return this.notebookGuid != null;
    }

    public boolean isSetSnippet() {
        return this.snippet != null;
    }

    /**
     * Stores the value and raises the flag together. If only the field were assigned, write and
     * equals would treat it as absent.
     */
    public void setLastEdited(long lastEdited) {
        this.lastEdited = lastEdited;
        setLastEditedIsSet(true);
    }

    /**
     * Clearing the flag keeps the stored number, so getLastEdited still returns it while write and
     * equals treat the field as absent.
     */
    public void setLastEditedIsSet(boolean __value) {
        this.__isset_vector[0] = __value;
    }

    public void setLastEditorName(String lastEditorName) {
        this.lastEditorName = lastEditorName;
    }

    /**
     * Only false has an effect, by nulling the field. Passing true cannot mark a null string as
     * present; a value has to be supplied through setLastEditorName, and the other string IsSet
     * methods behave the same way.
     */
    public void setLastEditorNameIsSet(boolean __value) {
        if (!__value) {
            this.lastEditorName = null;
        }
    }

    public void setLastEditorPhotoUrl(String lastEditorPhotoUrl) {
        this.lastEditorPhotoUrl = lastEditorPhotoUrl;
    }

    public void setLastEditorPhotoUrlIsSet(boolean __value) {
        if (!__value) {
            this.lastEditorPhotoUrl = null;
        }
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public void setNoteGuidIsSet(boolean __value) {
        if (!__value) {
            this.noteGuid = null;
        }
    }

    public void setNoteThumbnailUrl(String noteThumbnailUrl) {
        this.noteThumbnailUrl = noteThumbnailUrl;
    }

    public void setNoteThumbnailUrlIsSet(boolean __value) {
        if (!__value) {
            this.noteThumbnailUrl = null;
        }
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }

    public void setNoteTitleIsSet(boolean __value) {
        if (!__value) {
            this.noteTitle = null;
        }
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public void setNotebookGuidIsSet(boolean __value) {
        if (!__value) {
            this.notebookGuid = null;
        }
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setSnippetIsSet(boolean __value) {
        if (!__value) {
            this.snippet = null;
        }
    }

    /**
     * Reads fields until the STOP marker, matching each by id. A field with an unexpected type or
     * an unknown id is skipped whole through TProtocolUtil.skip, so mismatched or extra data does
     * not abort the read. Fields are not cleared first, so any field absent from the input keeps
     * whatever this instance held before.
     */
    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.noteGuid = iprot.readString();
                        break;
                    }
                case 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.noteTitle = iprot.readString();
                        break;
                    }
                case 3:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.lastEdited = iprot.readI64();
                        // Raising the flag here makes a value read from the wire count as present;
                        // without it write and equals would ignore the value.
                        setLastEditedIsSet(true);
                        break;
                    }
                case 4:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.lastEditorName = iprot.readString();
                        break;
                    }
                case 5:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.snippet = iprot.readString();
                        break;
                    }
                case 6:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.lastEditorPhotoUrl = iprot.readString();
                        break;
                    }
                case 7:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.noteThumbnailUrl = iprot.readString();
                        break;
                    }
                case 8:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.notebookGuid = iprot.readString();
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Runs after every field, including skipped ones, to close the field the protocol
            // opened.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Emits only present fields, always in id order 1 to 8 regardless of the order they were read
     * in, then the STOP marker that read's loop waits for. With only noteGuid and lastEdited set,
     * the output holds field 1, then field 3, then STOP.
     */
    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetNoteGuid()) {
            oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
            oprot.writeString(this.noteGuid);
            oprot.writeFieldEnd();
        }
        if (isSetNoteTitle()) {
            oprot.writeFieldBegin(NOTE_TITLE_FIELD_DESC);
            oprot.writeString(this.noteTitle);
            oprot.writeFieldEnd();
        }
        if (isSetLastEdited()) {
            oprot.writeFieldBegin(LAST_EDITED_FIELD_DESC);
            oprot.writeI64(this.lastEdited);
            oprot.writeFieldEnd();
        }
        if (isSetLastEditorName()) {
            oprot.writeFieldBegin(LAST_EDITOR_NAME_FIELD_DESC);
            oprot.writeString(this.lastEditorName);
            oprot.writeFieldEnd();
        }
        if (isSetSnippet()) {
            oprot.writeFieldBegin(SNIPPET_FIELD_DESC);
            oprot.writeString(this.snippet);
            oprot.writeFieldEnd();
        }
        if (isSetLastEditorPhotoUrl()) {
            oprot.writeFieldBegin(LAST_EDITOR_PHOTO_URL_FIELD_DESC);
            oprot.writeString(this.lastEditorPhotoUrl);
            oprot.writeFieldEnd();
        }
        if (isSetNoteThumbnailUrl()) {
            oprot.writeFieldBegin(NOTE_THUMBNAIL_URL_FIELD_DESC);
            oprot.writeString(this.noteThumbnailUrl);
            oprot.writeFieldEnd();
        }
        if (isSetNotebookGuid()) {
            oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
            oprot.writeString(this.notebookGuid);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
