/*
 * Holds a resource's fields as a Thrift struct with seven optional fields, and moves it to and
 * from a TProtocol stream. The six reference fields count as present when non-null. The int size
 * has its own flag in __isset_vector. equals, write and the copy constructor all ask the isSet
 * methods rather than reading the raw values. read fills fields from the stream, and write emits
 * only the present ones followed by a stop marker, which is what read's loop waits for.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class ResourceForShare implements TBase<ResourceForShare> {

    /**
     * Index of the size flag within __isset_vector; size is the only primitive field, so the flag
     * array has one slot.
     */
    public static final int __SIZE_ISSET_ID = 0;
    public static final TStruct STRUCT_DESC = new TStruct(
            "ResourceForShare");
    /**
     * Descriptors used by write: each TField pairs a field name with its wire type and id. The ids
     * 1 to 7 are the same numbers read switches on, so changing one here requires changing the
     * matching case.
     */
    public static final TField GUID_FIELD_DESC = new TField("guid",
            TType.STRING, (short) 1);
    public static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid",
            TType.STRING, (short) 2);
    public static final TField MIME_FIELD_DESC = new TField("mime",
            TType.STRING, (short) 3);
    public static final TField BODY_HASH_FIELD_DESC = new TField("bodyHash",
            TType.STRING, (short) 4);
    public static final TField SIZE_FIELD_DESC = new TField("size",
            TType.I32, (short) 5);
    public static final TField COS_KEY_FIELD_DESC = new TField("cosKey",
            TType.STRING, (short) 6);
    public static final TField FILE_NAME_FIELD_DESC = new TField(
            "fileName", TType.STRING, (short) 7);
    /**
     * Reference fields count as present when non-null; assigning null through a setter marks them
     * absent.
     */
    private String guid;
    private String noteGuid;
    private String mime;
    private byte[] bodyHash;
    /**
     * Defaults to 0, and a 0 only counts as a value once the size flag is set, so check isSetSize
     * before trusting it.
     */
    private int size;
    private String cosKey;
    private String fileName;
    /**
     * One presence flag per primitive field, indexed by the __..._ISSET_ID constants.
     */
    private boolean[] __isset_vector = new boolean[1];

    public ResourceForShare() {
    }

    /**
     * Compares field by field in id order. A field absent on both sides is skipped, a field
     * present on only one side makes the objects unequal, and a field present on both is compared
     * by value. For example, two instances with guid "a" and size unset are equal even if one
     * still holds an old size number behind a cleared flag, because an unset size is never
     * compared.
     */
    public boolean equals(Object that) {
        if (!(that instanceof ResourceForShare)) {
            return false;
        }
        if (this == that) {
            return true;
        }

        ResourceForShare typedThat = (ResourceForShare) that;

        boolean this_present_guid = this.isSetGuid();
        boolean that_present_guid = typedThat.isSetGuid();
        if (this_present_guid || that_present_guid) {
            if (!(this_present_guid && that_present_guid)) {
                return false;
            }
            // Both guids are non-null here, since for reference fields presence means non-null.
            if (!this.guid.equals(typedThat.guid)) {
                return false;
            }
        }

        boolean this_present_noteGuid = this.isSetNoteGuid();
        boolean that_present_noteGuid = typedThat.isSetNoteGuid();
        if (this_present_noteGuid || that_present_noteGuid) {
            if (!(this_present_noteGuid && that_present_noteGuid)) {
                return false;
            }
            if (!this.noteGuid.equals(typedThat.noteGuid)) {
                return false;
            }
        }

        boolean this_present_mime = this.isSetMime();
        boolean that_present_mime = typedThat.isSetMime();
        if (this_present_mime || that_present_mime) {
            if (!(this_present_mime && that_present_mime)) {
                return false;
            }
            if (!this.mime.equals(typedThat.mime)) {
                return false;
            }
        }

        boolean this_present_bodyHash = this.isSetBodyHash();
        boolean that_present_bodyHash = typedThat.isSetBodyHash();
        if (this_present_bodyHash || that_present_bodyHash) {
            if (!(this_present_bodyHash && that_present_bodyHash)) {
                return false;
            }
            // Byte arrays go through TBaseHelper.compareTo, where a nonzero result means they
            // differ; equals on arrays would only compare references.
            if (TBaseHelper.compareTo(this.bodyHash, typedThat.bodyHash) != 0) {
                return false;
            }
        }

        boolean this_present_size = this.isSetSize();
        boolean that_present_size = typedThat.isSetSize();
        if (this_present_size || that_present_size) {
            if (!(this_present_size && that_present_size)) {
                return false;
            }
            if (this.size != typedThat.size) {
                return false;
            }
        }

        boolean this_present_cosKey = this.isSetCosKey();
        boolean that_present_cosKey = typedThat.isSetCosKey();
        if (this_present_cosKey || that_present_cosKey) {
            if (!(this_present_cosKey && that_present_cosKey)) {
                return false;
            }
            if (!this.cosKey.equals(typedThat.cosKey)) {
                return false;
            }
        }

        boolean this_present_fileName = this.isSetFileName();
        boolean that_present_fileName = typedThat.isSetFileName();
        if (this_present_fileName || that_present_fileName) {
            if (!(this_present_fileName && that_present_fileName)) {
                return false;
            }
            if (!this.fileName.equals(typedThat.fileName)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the stored array itself, so changing its bytes changes this object.
     */
    public byte[] getBodyHash() {
        return this.bodyHash;
    }

    public String getCosKey() {
        return this.cosKey;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getGuid() {
        return this.guid;
    }

    public String getMime() {
        return this.mime;
    }

    public String getNoteGuid() {
        return this.noteGuid;
    }

    public int getSize() {
        return this.size;
    }

    /**
     * Every instance hashes to 0, which stays consistent with equals whatever fields are set.
     */
    public int hashCode() {
        return 0;
    }

    public boolean isSetBodyHash() {
        return this.bodyHash != null;
    }

    public boolean isSetCosKey() {
        return this.cosKey != null;
    }

    public boolean isSetFileName() {
        return this.fileName != null;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public boolean isSetMime() {
        return this.mime != null;
    }

    public boolean isSetNoteGuid() {
        return this.noteGuid != null;
    }

    /**
     * size cannot use null for absence, so this reads its slot in the flag array instead.
     */
    public boolean isSetSize() {
        return this.__isset_vector[__SIZE_ISSET_ID];
    }

    /**
     * Reads fields until the STOP marker; fields may arrive in any order, and a repeated id
     * overwrites the earlier value. Unknown ids, or a known id with an unexpected wire type, are
     * skipped so the rest of the stream still parses. Fields missing from the stream keep whatever
     * this instance already held, so reading into a fresh instance avoids mixing old and new data.
     */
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
                    if (field.type == TType.STRING) {
                        this.guid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.noteGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.mime = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        // Read as raw bytes, matching writeBinary in write, while the other
                        // string-typed ids use readString.
                        this.bodyHash = iprot.readBytes();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.I32) {
                        this.size = iprot.readI32();
                        // Without this flag the value just read would be ignored by equals and
                        // write.
                        setSizeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.cosKey = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.fileName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void setBodyHash(byte[] bodyHash) {
        this.bodyHash = bodyHash;
    }

    /**
     * Passing true has no effect; a reference field only becomes present by assigning it a
     * non-null value.
     */
    public void setBodyHashIsSet(boolean value) {
        if (!value) {
            this.bodyHash = null;
        }
    }

    public void setCosKey(String cosKey) {
        this.cosKey = cosKey;
    }

    public void setCosKeyIsSet(boolean value) {
        if (!value) {
            this.cosKey = null;
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileNameIsSet(boolean value) {
        if (!value) {
            this.fileName = null;
        }
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setMimeIsSet(boolean value) {
        if (!value) {
            this.mime = null;
        }
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public void setNoteGuidIsSet(boolean value) {
        if (!value) {
            this.noteGuid = null;
        }
    }

    /**
     * Always raises the flag, so setSize(0) makes 0 an explicit value that write will emit.
     */
    public void setSize(int size) {
        this.size = size;
        setSizeIsSet(true);
    }

    /**
     * Clearing the flag leaves the old number in size; getSize still returns it, but equals and
     * write ignore it.
     */
    public void setSizeIsSet(boolean value) {
        this.__isset_vector[__SIZE_ISSET_ID] = value;
    }

    /**
     * Emits only present fields, in ascending id order, then a field stop marker that ends read's
     * loop. For example, an instance with only guid set and setSize(0) called writes field 1 as a
     * string, then field 5 as an i32 of 0, then STOP.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        if (this.isSetNoteGuid()) {
            oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
            oprot.writeString(this.noteGuid);
            oprot.writeFieldEnd();
        }
        if (this.isSetMime()) {
            oprot.writeFieldBegin(MIME_FIELD_DESC);
            oprot.writeString(this.mime);
            oprot.writeFieldEnd();
        }
        if (this.isSetBodyHash()) {
            oprot.writeFieldBegin(BODY_HASH_FIELD_DESC);
            oprot.writeBinary(this.bodyHash);
            oprot.writeFieldEnd();
        }
        if (this.isSetSize()) {
            oprot.writeFieldBegin(SIZE_FIELD_DESC);
            oprot.writeI32(this.size);
            oprot.writeFieldEnd();
        }
        if (this.isSetCosKey()) {
            oprot.writeFieldBegin(COS_KEY_FIELD_DESC);
            oprot.writeString(this.cosKey);
            oprot.writeFieldEnd();
        }
        if (this.isSetFileName()) {
            oprot.writeFieldBegin(FILE_NAME_FIELD_DESC);
            oprot.writeString(this.fileName);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Builds a copy whose flags and values match other. Strings are shared because they are
     * immutable, while bodyHash gets its own array, so later changes to one byte array do not show
     * in the other.
     */
    public ResourceForShare(ResourceForShare other) {
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        if (other.isSetGuid()) {
            this.guid = other.guid;
        }
        if (other.isSetNoteGuid()) {
            this.noteGuid = other.noteGuid;
        }
        if (other.isSetMime()) {
            this.mime = other.mime;
        }
        if (other.isSetBodyHash()) {
            this.bodyHash = new byte[other.bodyHash.length];
            System.arraycopy(other.bodyHash, 0, this.bodyHash, 0, other.bodyHash.length);
        }
        // Copied unconditionally; whether it counts is decided by the flag copied above.
        this.size = other.size;
        if (other.isSetCosKey()) {
            this.cosKey = other.cosKey;
        }
        if (other.isSetFileName()) {
            this.fileName = other.fileName;
        }
    }
}
