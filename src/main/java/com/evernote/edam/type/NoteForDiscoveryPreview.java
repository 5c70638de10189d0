/*
 * Defines a Thrift-serializable record for a note shown in a discovery preview: identifiers,
 * title, content and its hash and length, timestamps, notebook details, attached resource records,
 * creator id and tag names. Each field is optional. Object fields count as present when non-null,
 * and the five primitive fields record presence in a boolean vector. The setters, the copy
 * constructor and read() keep that presence state up to date. equals() and write() consult only
 * that state, so a primitive value is ignored unless its flag is on. read() and write() use the
 * same numeric field ids 1 to 14 and stream the resource list through
 * ResourceForDiscoveryPreview's own read and write.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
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

/**
 * Mutable value holder implementing TBase. No instance is synchronized, so one instance must not
 * be read from a protocol while another thread reads or changes it.
 */
public class NoteForDiscoveryPreview implements TBase<NoteForDiscoveryPreview>
{
    /**
     * Slots in the presence vector for the primitive fields. The accessor methods index the vector
     * with literals 0 to 4 that match these constants, so a renumbering must change both places.
     */
    public static final int __CONTENTLENGTH_ISSET_ID = 0;
    public static final int __CREATED_ISSET_ID = 1;
    public static final int __CREATORID_ISSET_ID = 4;
    public static final int __DELETED_ISSET_ID = 3;
    public static final int __UPDATED_ISSET_ID = 2;
    /**
     * Shared, immutable wire descriptors. write() passes them to the protocol, and read() matches
     * on the same numeric ids in its switch rather than on the names.
     */
    public static final TStruct STRUCT_DESC;
    public static final TField CONTENT_CLASS_FIELD_DESC;
    public static final TField CONTENT_FIELD_DESC;
    public static final TField CONTENT_HASH_FIELD_DESC;
    public static final TField CONTENT_LENGTH_FIELD_DESC;
    public static final TField CREATED_FIELD_DESC;
    public static final TField CREATOR_ID_FIELD_DESC;
    public static final TField DELETED_FIELD_DESC;
    public static final TField GUID_FIELD_DESC;
    public static final TField NOTEBOOK_GUID_FIELD_DESC;
    public static final TField NOTEBOOK_NAME_FIELD_DESC;
    public static final TField RESOURCES_FIELD_DESC;
    public static final TField TAG_NAMES_FIELD_DESC;
    public static final TField TITLE_FIELD_DESC;
    public static final TField UPDATED_FIELD_DESC;
    private String content;
    private String contentClass;
    /**
     * Raw bytes. The descriptor marks the field as STRING on the wire, while write() sends it with
     * writeBinary and read() loads it with readBytes.
     */
    private byte[] contentHash;
    /**
     * Primitive fields have no null state, so whether they carry a value is tracked only in
     * __isset_vector. A zero here may be either an explicit zero or an unset field.
     */
    private int contentLength;
    private long created;
    private int creatorId;
    private long deleted;
    private String guid;
    private String notebookGuid;
    private String notebookName;
    /**
     * Null means absent. An empty list counts as present and is written as a zero-length list.
     */
    private List<ResourceForDiscoveryPreview> resources;
    private List<String> tagNames;
    private String title;
    private long updated;
    
    static {
        // The ids given here (1 to 14) must stay identical to the case labels in read(), or the
        // fields will be skipped as unknown when read back.
        STRUCT_DESC = new TStruct("NoteForDiscoveryPreview");
        GUID_FIELD_DESC = new TField("guid", TType.STRING, (short)1);
        TITLE_FIELD_DESC = new TField("title", TType.STRING, (short)2);
        CONTENT_FIELD_DESC = new TField("content", TType.STRING, (short)3);
        CONTENT_HASH_FIELD_DESC = new TField("contentHash", TType.STRING, (short)4);
        CONTENT_LENGTH_FIELD_DESC = new TField("contentLength", TType.I32, (short)5);
        CREATED_FIELD_DESC = new TField("created", TType.I64, (short)6);
        UPDATED_FIELD_DESC = new TField("updated", TType.I64, (short)7);
        DELETED_FIELD_DESC = new TField("deleted", TType.I64, (short)8);
        NOTEBOOK_NAME_FIELD_DESC = new TField("notebookName", TType.STRING, (short)9);
        RESOURCES_FIELD_DESC = new TField("resources", TType.LIST, (short)10);
        CONTENT_CLASS_FIELD_DESC = new TField("contentClass", TType.STRING, (short)11);
        CREATOR_ID_FIELD_DESC = new TField("creatorId", TType.I32, (short)12);
        NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short)13);
        TAG_NAMES_FIELD_DESC = new TField("tagNames", TType.LIST, (short)14);
    }
    
    /**
     * One flag per primitive field, indexed 0 contentLength, 1 created, 2 updated, 3 deleted, 4
     * creatorId. Its length of 5 must grow if another primitive field is added.
     */
    private boolean[] __isset_vector;
    
    /**
     * Starts with every field absent: object fields null and all five presence flags false.
     */
    public NoteForDiscoveryPreview() {
        this.__isset_vector = new boolean[5];
    }
    
    /**
     * Builds an independent copy of other, field by field; other must not be null.
     */
    public NoteForDiscoveryPreview(final NoteForDiscoveryPreview other) {
        this.__isset_vector = new boolean[5];
        // Copies the presence flags first, so the primitive values copied below keep their set or
        // unset state. For example, a source with created set to 1000 gives a copy whose flag 1 is
        // true and whose created is 1000.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        // Strings are immutable, so sharing the same reference is enough for the string fields.
        if (other.isSetGuid()) {
            this.guid = other.guid;
        }
        if (other.isSetTitle()) {
            this.title = other.title;
        }
        if (other.isSetContent()) {
            this.content = other.content;
        }
        if (other.isSetContentHash()) {
            // Allocates a new array and copies the bytes, so a later change to either array does
            // not show in the other.
            System.arraycopy(other.contentHash, 0, this.contentHash = new byte[other.contentHash.length], 0, other.contentHash.length);
        }
        // Primitives are copied whether or not their flag is set; the flags copied above decide
        // whether these values count.
        this.contentLength = other.contentLength;
        this.created = other.created;
        this.updated = other.updated;
        this.deleted = other.deleted;
        if (other.isSetNotebookName()) {
            this.notebookName = other.notebookName;
        }
        if (other.isSetResources()) {
            // Builds a new list and passes each element through the ResourceForDiscoveryPreview
            // copy constructor, so the copy does not share the source's list object.
            final List<ResourceForDiscoveryPreview> resources = new ArrayList<ResourceForDiscoveryPreview>();
            final Iterator<ResourceForDiscoveryPreview> iterator = other.resources.iterator();
            while (iterator.hasNext()) {
                resources.add(new ResourceForDiscoveryPreview(iterator.next()));
            }
            this.resources = resources;
        }
        if (other.isSetContentClass()) {
            this.contentClass = other.contentClass;
        }
        this.creatorId = other.creatorId;
        if (other.isSetNotebookGuid()) {
            this.notebookGuid = other.notebookGuid;
        }
        if (other.isSetTagNames()) {
            // A new list holding the same String references. Adding or removing tags on one object
            // does not affect the other.
            final ArrayList<String> list = new ArrayList<String>();
            final Iterator<String> tagIterator = other.tagNames.iterator();
            while (tagIterator.hasNext()) {
                list.add(tagIterator.next());
            }
            this.tagNames = list;
        }
    }
    
    /**
     * Creates the list on first use, which also makes the resources field count as present from
     * then on.
     */
    public void addToResources(final ResourceForDiscoveryPreview resourceForDiscoveryPreview) {
        if (this.resources == null) {
            this.resources = new ArrayList<ResourceForDiscoveryPreview>();
        }
        this.resources.add(resourceForDiscoveryPreview);
    }
    
    /**
     * Same lazy creation as addToResources. Duplicate and null names are appended as given.
     */
    public void addToTagNames(final String s) {
        if (this.tagNames == null) {
            this.tagNames = new ArrayList<String>();
        }
        this.tagNames.add(s);
    }
    
    @Override
    public boolean equals(final Object o) {
        // The type test comes before the identity test. Because null is not an instance of this
        // class, equals(null) returns false here.
        if (!(o instanceof NoteForDiscoveryPreview)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        final NoteForDiscoveryPreview noteForDiscoveryPreview = (NoteForDiscoveryPreview)o;
        final boolean thisHasGuid = this.isSetGuid();
        final boolean thatHasGuid = noteForDiscoveryPreview.isSetGuid();
        // The pattern for every field: if neither side has the field it is ignored, if one side
        // has it the result is false, and otherwise the values decide.
        if (thisHasGuid || thatHasGuid) {
            if (!thisHasGuid || !thatHasGuid) {
                return false;
            }
            if (!this.guid.equals(noteForDiscoveryPreview.guid)) {
                return false;
            }
        }
        final boolean thisHasTitle = this.isSetTitle();
        final boolean thatHasTitle = noteForDiscoveryPreview.isSetTitle();
        if (thisHasTitle || thatHasTitle) {
            if (!thisHasTitle || !thatHasTitle) {
                return false;
            }
            if (!this.title.equals(noteForDiscoveryPreview.title)) {
                return false;
            }
        }
        final boolean thisHasContent = this.isSetContent();
        final boolean thatHasContent = noteForDiscoveryPreview.isSetContent();
        if (thisHasContent || thatHasContent) {
            if (!thisHasContent || !thatHasContent) {
                return false;
            }
            if (!this.content.equals(noteForDiscoveryPreview.content)) {
                return false;
            }
        }
        final boolean thisHasContentHash = this.isSetContentHash();
        final boolean thatHasContentHash = noteForDiscoveryPreview.isSetContentHash();
        if (thisHasContentHash || thatHasContentHash) {
            if (!thisHasContentHash || !thatHasContentHash) {
                return false;
            }
            // Compares the bytes by content rather than by array reference, so two separately
            // loaded hashes with equal bytes match.
            if (TBaseHelper.compareTo(this.contentHash, noteForDiscoveryPreview.contentHash) != 0) {
                return false;
            }
        }
        final boolean thisHasContentLength = this.isSetContentLength();
        final boolean thatHasContentLength = noteForDiscoveryPreview.isSetContentLength();
        // Presence comes from the flag, not the value. Two objects whose contentLength flags are
        // both false are equal here even if one holds 5 and the other 7.
        if (thisHasContentLength || thatHasContentLength) {
            if (!thisHasContentLength || !thatHasContentLength) {
                return false;
            }
            if (this.contentLength != noteForDiscoveryPreview.contentLength) {
                return false;
            }
        }
        final boolean thisHasCreated = this.isSetCreated();
        final boolean thatHasCreated = noteForDiscoveryPreview.isSetCreated();
        if (thisHasCreated || thatHasCreated) {
            if (!thisHasCreated || !thatHasCreated) {
                return false;
            }
            if (this.created != noteForDiscoveryPreview.created) {
                return false;
            }
        }
        final boolean thisHasUpdated = this.isSetUpdated();
        final boolean thatHasUpdated = noteForDiscoveryPreview.isSetUpdated();
        if (thisHasUpdated || thatHasUpdated) {
            if (!thisHasUpdated || !thatHasUpdated) {
                return false;
            }
            if (this.updated != noteForDiscoveryPreview.updated) {
                return false;
            }
        }
        final boolean thisHasDeleted = this.isSetDeleted();
        final boolean thatHasDeleted = noteForDiscoveryPreview.isSetDeleted();
        if (thisHasDeleted || thatHasDeleted) {
            if (!thisHasDeleted || !thatHasDeleted) {
                return false;
            }
            if (this.deleted != noteForDiscoveryPreview.deleted) {
                return false;
            }
        }
        final boolean thisHasNotebookName = this.isSetNotebookName();
        final boolean thatHasNotebookName = noteForDiscoveryPreview.isSetNotebookName();
        if (thisHasNotebookName || thatHasNotebookName) {
            if (!thisHasNotebookName || !thatHasNotebookName) {
                return false;
            }
            if (!this.notebookName.equals(noteForDiscoveryPreview.notebookName)) {
                return false;
            }
        }
        final boolean thisHasResources = this.isSetResources();
        final boolean thatHasResources = noteForDiscoveryPreview.isSetResources();
        if (thisHasResources || thatHasResources) {
            if (!thisHasResources || !thatHasResources) {
                return false;
            }
            // Uses List.equals, which compares size and order and calls equals on each
            // ResourceForDiscoveryPreview element.
            if (!this.resources.equals(noteForDiscoveryPreview.resources)) {
                return false;
            }
        }
        final boolean thisHasContentClass = this.isSetContentClass();
        final boolean thatHasContentClass = noteForDiscoveryPreview.isSetContentClass();
        if (thisHasContentClass || thatHasContentClass) {
            if (!thisHasContentClass || !thatHasContentClass) {
                return false;
            }
            if (!this.contentClass.equals(noteForDiscoveryPreview.contentClass)) {
                return false;
            }
        }
        final boolean thisHasCreatorId = this.isSetCreatorId();
        final boolean thatHasCreatorId = noteForDiscoveryPreview.isSetCreatorId();
        if (thisHasCreatorId || thatHasCreatorId) {
            if (!thisHasCreatorId || !thatHasCreatorId) {
                return false;
            }
            if (this.creatorId != noteForDiscoveryPreview.creatorId) {
                return false;
            }
        }
        final boolean thisHasNotebookGuid = this.isSetNotebookGuid();
        final boolean thatHasNotebookGuid = noteForDiscoveryPreview.isSetNotebookGuid();
        if (thisHasNotebookGuid || thatHasNotebookGuid) {
            if (!thisHasNotebookGuid || !thatHasNotebookGuid) {
                return false;
            }
            if (!this.notebookGuid.equals(noteForDiscoveryPreview.notebookGuid)) {
                return false;
            }
        }
        final boolean thisHasTagNames = this.isSetTagNames();
        final boolean thatHasTagNames = noteForDiscoveryPreview.isSetTagNames();
        if (thisHasTagNames || thatHasTagNames) {
            if (!thisHasTagNames || !thatHasTagNames) {
                return false;
            }
            // Tag order matters: a list holding "a","b" does not equal one holding "b","a".
            if (!this.tagNames.equals(noteForDiscoveryPreview.tagNames)) {
                return false;
            }
        }
        return true;
    }
    
    public String getContent() {
        return this.content;
    }
    
    public String getContentClass() {
        return this.contentClass;
    }
    
    /**
     * Returns the internal array itself, so changing its bytes changes this object and what
     * write() sends.
     */
    public byte[] getContentHash() {
        return this.contentHash;
    }
    
    /**
     * Returns the stored int whether or not the field is set; check isSetContentLength() to tell a
     * real zero from an absent value.
     */
    public int getContentLength() {
        return this.contentLength;
    }
    
    public long getCreated() {
        return this.created;
    }
    
    public int getCreatorId() {
        return this.creatorId;
    }
    
    public long getDeleted() {
        return this.deleted;
    }
    
    public String getGuid() {
        return this.guid;
    }
    
    public String getNotebookGuid() {
        return this.notebookGuid;
    }
    
    public String getNotebookName() {
        return this.notebookName;
    }
    
    /**
     * Returns the live list (or null). Changes made through it, including adding elements, change
     * this object directly.
     */
    public List<ResourceForDiscoveryPreview> getResources() {
        return this.resources;
    }
    
    public List<String> getTagNames() {
        return this.tagNames;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public long getUpdated() {
        return this.updated;
    }
    
    /**
     * For object fields, presence is simply a non-null reference, so setting a field to null also
     * unsets it.
     */
    public boolean isSetContent() {
        return this.content != null;
    }
    
    public boolean isSetContentClass() {
        return this.contentClass != null;
    }
    
    public boolean isSetContentHash() {
        return this.contentHash != null;
    }
    
    /**
     * Primitive fields read their flag from the vector. The index here must match
     * __CONTENTLENGTH_ISSET_ID.
     */
    public boolean isSetContentLength() {
        return this.__isset_vector[0];
    }
    
    public boolean isSetCreated() {
        return this.__isset_vector[1];
    }
    
    public boolean isSetCreatorId() {
        return this.__isset_vector[4];
    }
    
    public boolean isSetDeleted() {
        return this.__isset_vector[3];
    }
    
    public boolean isSetGuid() {
        return this.guid != null;
    }
    
    public boolean isSetNotebookGuid() {
        return this.notebookGuid != null;
    }
    
    public boolean isSetNotebookName() {
        return this.notebookName != null;
    }
    
    public boolean isSetResources() {
        return this.resources != null;
    }
    
    public boolean isSetTagNames() {
        return this.tagNames != null;
    }
    
    public boolean isSetTitle() {
        return this.title != null;
    }
    
    public boolean isSetUpdated() {
        return this.__isset_vector[2];
    }
    
    @Override
    public void read(final TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            final TField fieldBegin = tProtocol.readFieldBegin();
            // STOP marks the end of the struct's fields. Everything read before it has already
            // been stored.
            if (fieldBegin.type == TType.STOP) {
                break;
            }
            switch (fieldBegin.id) {
                // Unknown field ids are consumed and dropped, so data from a sender with extra
                // fields can still be read.
                default:
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                case 1: {
                    // A known id with an unexpected wire type is skipped in the same way, and the
                    // field stays as it was.
                    if (fieldBegin.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, fieldBegin.type);
                        break;
                    }
                    this.guid = tProtocol.readString();
                    break;
                }
                case 2: {
                    if (fieldBegin.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, fieldBegin.type);
                        break;
                    }
                    this.title = tProtocol.readString();
                    break;
                }
                case 3: {
                    if (fieldBegin.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, fieldBegin.type);
                        break;
                    }
                    this.content = tProtocol.readString();
                    break;
                }
                case 4: {
                    if (fieldBegin.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, fieldBegin.type);
                        break;
                    }
                    // Reads the bytes into a new array owned by this object.
                    this.contentHash = tProtocol.readBytes();
                    break;
                }
                case 5: {
                    if (fieldBegin.type != TType.I32) {
                        TProtocolUtil.skip(tProtocol, fieldBegin.type);
                        break;
                    }
                    this.contentLength = tProtocol.readI32();
                    // Primitive fields must have their flag raised after the read, or
                    // isSetContentLength() and write() would treat the value as absent.
                    this.setContentLengthIsSet(true);
                    break;
                }
                case 6: {
                    if (fieldBegin.type != TType.I64) {
                        TProtocolUtil.skip(tProtocol, fieldBegin.type);
                        break;
                    }
                    this.created = tProtocol.readI64();
                    this.setCreatedIsSet(true);
                    break;
                }
                case 7: {
                    if (fieldBegin.type != TType.I64) {
                        TProtocolUtil.skip(tProtocol, fieldBegin.type);
                        break;
                    }
                    this.updated = tProtocol.readI64();
                    this.setUpdatedIsSet(true);
                    break;
                }
                case 8: {
                    if (fieldBegin.type != TType.I64) {
                        TProtocolUtil.skip(tProtocol, fieldBegin.type);
                        break;
                    }
                    this.deleted = tProtocol.readI64();
                    this.setDeletedIsSet(true);
                    break;
                }
                case 9: {
                    if (fieldBegin.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, fieldBegin.type);
                        break;
                    }
                    this.notebookName = tProtocol.readString();
                    break;
                }
                case 10: {
                    if (fieldBegin.type != TType.LIST) {
                        TProtocolUtil.skip(tProtocol, fieldBegin.type);
                        break;
                    }
                    // The list header gives the element count. Each element is then read as a
                    // nested struct by its own read() before readListEnd closes the list.
                    final TList resourceList = tProtocol.readListBegin();
                    // Replaces any existing list rather than appending to it. The list is created
                    // with room for the announced count.
                    this.resources = new ArrayList<ResourceForDiscoveryPreview>(resourceList.size);
                    for (int i = 0; i < resourceList.size; ++i) {
                        final ResourceForDiscoveryPreview resourceForDiscoveryPreview = new ResourceForDiscoveryPreview();
                        resourceForDiscoveryPreview.read(tProtocol);
                        this.resources.add(resourceForDiscoveryPreview);
                    }
                    tProtocol.readListEnd();
                    break;
                }
                case 11: {
                    if (fieldBegin.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, fieldBegin.type);
                        break;
                    }
                    this.contentClass = tProtocol.readString();
                    break;
                }
                case 12: {
                    if (fieldBegin.type != TType.I32) {
                        TProtocolUtil.skip(tProtocol, fieldBegin.type);
                        break;
                    }
                    this.creatorId = tProtocol.readI32();
                    this.setCreatorIdIsSet(true);
                    break;
                }
                case 13: {
                    if (fieldBegin.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, fieldBegin.type);
                        break;
                    }
                    this.notebookGuid = tProtocol.readString();
                    break;
                }
                case 14: {
                    if (fieldBegin.type != TType.LIST) {
                        TProtocolUtil.skip(tProtocol, fieldBegin.type);
                        break;
                    }
                    final TList tagList = tProtocol.readListBegin();
                    // A list already present is replaced, not merged, so a tag list from an
                    // earlier read is discarded.
                    this.tagNames = new ArrayList<String>(tagList.size);
                    for (int j = 0; j < tagList.size; ++j) {
                        this.tagNames.add(tProtocol.readString());
                    }
                    tProtocol.readListEnd();
                    break;
                }
            }
            // Called after every field, including skipped and unknown ones, to keep the protocol
            // positioned at the next field header.
            tProtocol.readFieldEnd();
        }
        // Closes the struct. No field is checked for being required, so a stream holding only a
        // STOP yields an object with every field absent.
        tProtocol.readStructEnd();
    }
    
    /**
     * Stores the reference as given. Passing null makes the field absent, exactly as
     * setContentIsSet(false) would.
     */
    public void setContent(final String content) {
        this.content = content;
    }
    
    public void setContentClass(final String contentClass) {
        this.contentClass = contentClass;
    }
    
    /**
     * Only false has an effect, clearing the field. Passing true cannot make an object field
     * present; a non-null value must be set instead.
     */
    public void setContentClassIsSet(final boolean b) {
        if (!b) {
            this.contentClass = null;
        }
    }
    
    /**
     * Keeps the caller's array without copying it, so later changes the caller makes to it show in
     * this object.
     */
    public void setContentHash(final byte[] contentHash) {
        this.contentHash = contentHash;
    }
    
    public void setContentHashIsSet(final boolean b) {
        if (!b) {
            this.contentHash = null;
        }
    }
    
    public void setContentIsSet(final boolean b) {
        if (!b) {
            this.content = null;
        }
    }
    
    /**
     * Setting any value, including 0, marks the field present, so it is then written and compared
     * in equals().
     */
    public void setContentLength(final int contentLength) {
        this.contentLength = contentLength;
        this.setContentLengthIsSet(true);
    }
    
    /**
     * Lets callers mark the field absent while the stored int remains. The value is then ignored
     * by write() and equals().
     */
    public void setContentLengthIsSet(final boolean b) {
        this.__isset_vector[0] = b;
    }
    
    public void setCreated(final long created) {
        this.created = created;
        this.setCreatedIsSet(true);
    }
    
    public void setCreatedIsSet(final boolean b) {
        this.__isset_vector[1] = b;
    }
    
    public void setCreatorId(final int creatorId) {
        this.creatorId = creatorId;
        this.setCreatorIdIsSet(true);
    }
    
    public void setCreatorIdIsSet(final boolean b) {
        this.__isset_vector[4] = b;
    }
    
    public void setDeleted(final long deleted) {
        this.deleted = deleted;
        this.setDeletedIsSet(true);
    }
    
    public void setDeletedIsSet(final boolean b) {
        this.__isset_vector[3] = b;
    }
    
    public void setGuid(final String guid) {
        this.guid = guid;
    }
    
    public void setGuidIsSet(final boolean b) {
        if (!b) {
            this.guid = null;
        }
    }
    
    public void setNotebookGuid(final String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }
    
    public void setNotebookGuidIsSet(final boolean b) {
        if (!b) {
            this.notebookGuid = null;
        }
    }
    
    public void setNotebookName(final String notebookName) {
        this.notebookName = notebookName;
    }
    
    public void setNotebookNameIsSet(final boolean b) {
        if (!b) {
            this.notebookName = null;
        }
    }
    
    /**
     * Keeps the caller's list object, so later changes the caller makes to that list show in this
     * object.
     */
    public void setResources(final List<ResourceForDiscoveryPreview> resources) {
        this.resources = resources;
    }
    
    public void setResourcesIsSet(final boolean b) {
        if (!b) {
            this.resources = null;
        }
    }
    
    public void setTagNames(final List<String> tagNames) {
        this.tagNames = tagNames;
    }
    
    public void setTagNamesIsSet(final boolean b) {
        if (!b) {
            this.tagNames = null;
        }
    }
    
    public void setTitle(final String title) {
        this.title = title;
    }
    
    public void setTitleIsSet(final boolean b) {
        if (!b) {
            this.title = null;
        }
    }
    
    public void setUpdated(final long updated) {
        this.updated = updated;
        this.setUpdatedIsSet(true);
    }
    
    public void setUpdatedIsSet(final boolean b) {
        this.__isset_vector[2] = b;
    }
    
    @Override
    public void write(final TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(NoteForDiscoveryPreview.STRUCT_DESC);
        // Each optional field is guarded by its presence check, so absent fields are left off the
        // wire entirely rather than sent as null or zero.
        if (this.isSetGuid()) {
            tProtocol.writeFieldBegin(NoteForDiscoveryPreview.GUID_FIELD_DESC);
            tProtocol.writeString(this.guid);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetTitle()) {
            tProtocol.writeFieldBegin(NoteForDiscoveryPreview.TITLE_FIELD_DESC);
            tProtocol.writeString(this.title);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetContent()) {
            tProtocol.writeFieldBegin(NoteForDiscoveryPreview.CONTENT_FIELD_DESC);
            tProtocol.writeString(this.content);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetContentHash()) {
            tProtocol.writeFieldBegin(NoteForDiscoveryPreview.CONTENT_HASH_FIELD_DESC);
            // Written as a binary value under a STRING-typed field header, matching the readBytes
            // call in read().
            tProtocol.writeBinary(this.contentHash);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetContentLength()) {
            tProtocol.writeFieldBegin(NoteForDiscoveryPreview.CONTENT_LENGTH_FIELD_DESC);
            tProtocol.writeI32(this.contentLength);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetCreated()) {
            tProtocol.writeFieldBegin(NoteForDiscoveryPreview.CREATED_FIELD_DESC);
            tProtocol.writeI64(this.created);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetUpdated()) {
            tProtocol.writeFieldBegin(NoteForDiscoveryPreview.UPDATED_FIELD_DESC);
            tProtocol.writeI64(this.updated);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetDeleted()) {
            tProtocol.writeFieldBegin(NoteForDiscoveryPreview.DELETED_FIELD_DESC);
            tProtocol.writeI64(this.deleted);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetNotebookName()) {
            tProtocol.writeFieldBegin(NoteForDiscoveryPreview.NOTEBOOK_NAME_FIELD_DESC);
            tProtocol.writeString(this.notebookName);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetResources()) {
            tProtocol.writeFieldBegin(NoteForDiscoveryPreview.RESOURCES_FIELD_DESC);
            // The header declares the element type as STRUCT and the current size. Each element
            // then writes itself, so the list must not change size during write().
            tProtocol.writeListBegin(new TList(TType.STRUCT, this.resources.size()));
            final Iterator<ResourceForDiscoveryPreview> iterator = this.resources.iterator();
            while (iterator.hasNext()) {
                iterator.next().write(tProtocol);
            }
            tProtocol.writeListEnd();
            tProtocol.writeFieldEnd();
        }
        if (this.isSetContentClass()) {
            tProtocol.writeFieldBegin(NoteForDiscoveryPreview.CONTENT_CLASS_FIELD_DESC);
            tProtocol.writeString(this.contentClass);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetCreatorId()) {
            tProtocol.writeFieldBegin(NoteForDiscoveryPreview.CREATOR_ID_FIELD_DESC);
            tProtocol.writeI32(this.creatorId);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetNotebookGuid()) {
            tProtocol.writeFieldBegin(NoteForDiscoveryPreview.NOTEBOOK_GUID_FIELD_DESC);
            tProtocol.writeString(this.notebookGuid);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetTagNames()) {
            tProtocol.writeFieldBegin(NoteForDiscoveryPreview.TAG_NAMES_FIELD_DESC);
            // Tag names go out as a list of STRING values, in list order, matching the loop in
            // read().
            tProtocol.writeListBegin(new TList(TType.STRING, this.tagNames.size()));
            final Iterator<String> tagIterator = this.tagNames.iterator();
            while (tagIterator.hasNext()) {
                tProtocol.writeString(tagIterator.next());
            }
            tProtocol.writeListEnd();
            tProtocol.writeFieldEnd();
        }
        // The STOP marker is what ends the field loop in read(). Without it a reader would carry
        // on into whatever data follows.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
    
    @Override
    public int hashCode() {
        return 0;
    }
}
