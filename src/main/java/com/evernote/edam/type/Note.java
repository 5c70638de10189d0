/*
 * Holds one note as a Thrift struct of seventeen optional fields, plus the bookkeeping that
 * records which of them are set. Object fields count as set when non-null, while the six primitive
 * fields each keep a flag in __isset_vector, and the setters, isSet methods, copy constructor,
 * equals, read and write all use that same rule. read fills fields from a TProtocol until a stop
 * marker, and write sends only the set fields in id order, so a note read and written again keeps
 * the fields it arrived with. Nested Resource, NoteAttributes, SharedNote and NoteRestrictions
 * values are read, written and copied through their own methods.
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
import java.util.List;

/**
 * A single note with its content, resources and attributes. Ids 1 to 8 match NoteForShare.
 */
public class Note implements TBase<Note> {
  /**
   * Struct name handed to writeStructBegin at the start of write.
   */
  public static final TStruct STRUCT_DESC = new TStruct("Note");

  /**
   * Each descriptor pairs a field name with its wire type and id; write sends these, and the case
   * in read must use the same id and type, otherwise an incoming value is skipped instead of
   * stored.
   */
  public static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
  public static final TField TITLE_FIELD_DESC = new TField("title", TType.STRING, (short) 2);
  public static final TField CONTENT_FIELD_DESC = new TField("content", TType.STRING, (short) 3);
  public static final TField CONTENT_HASH_FIELD_DESC = new TField("contentHash", TType.STRING, (short) 4);
  public static final TField CONTENT_LENGTH_FIELD_DESC = new TField("contentLength", TType.I32, (short) 5);
  public static final TField CREATED_FIELD_DESC = new TField("created", TType.I64, (short) 6);
  public static final TField UPDATED_FIELD_DESC = new TField("updated", TType.I64, (short) 7);
  public static final TField DELETED_FIELD_DESC = new TField("deleted", TType.I64, (short) 8);
  public static final TField ACTIVE_FIELD_DESC = new TField("active", TType.BOOL, (short) 9);
  public static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 10);
  public static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 11);
  public static final TField TAG_GUIDS_FIELD_DESC = new TField("tagGuids", TType.LIST, (short) 12);
  public static final TField RESOURCES_FIELD_DESC = new TField("resources", TType.LIST, (short) 13);
  public static final TField ATTRIBUTES_FIELD_DESC = new TField("attributes", TType.STRUCT, (short) 14);
  public static final TField TAG_NAMES_FIELD_DESC = new TField("tagNames", TType.LIST, (short) 15);
  public static final TField SHARED_NOTES_FIELD_DESC = new TField("sharedNotes", TType.LIST, (short) 16);
  public static final TField RESTRICTIONS_FIELD_DESC = new TField("restrictions", TType.STRUCT, (short) 17);

  /**
   * Object-typed fields use null to mean unset, so they have no flag slot; passing null to their
   * setter unsets them.
   */
  private String guid;
  private String title;
  private String content;
  private byte[] contentHash;
  /**
   * Primitive fields can never be null, so whether each one is set lives in __isset_vector at the
   * index given by the matching constant below.
   */
  private int contentLength;
  private long created;
  private long updated;
  private long deleted;
  private boolean active;
  private int updateSequenceNum;
  private String notebookGuid;
  private List<String> tagGuids;
  private List<Resource> resources;
  private NoteAttributes attributes;
  private List<String> tagNames;
  private List<SharedNote> sharedNotes;
  private NoteRestrictions restrictions;

  // isset id assignments
  private static final int __CONTENTLENGTH_ISSET_ID = 0;
  private static final int __CREATED_ISSET_ID = 1;
  private static final int __UPDATED_ISSET_ID = 2;
  private static final int __DELETED_ISSET_ID = 3;
  private static final int __ACTIVE_ISSET_ID = 4;
  private static final int __UPDATESEQUENCENUM_ISSET_ID = 5;
  /**
   * Six slots, one per primitive field, indexed 0 to 5 by the constants above; a new primitive
   * field needs a new index and a longer array, or its flag access throws
   * ArrayIndexOutOfBoundsException.
   */
  private boolean[] __isset_vector = new boolean[6];

  /**
   * Starts with every field unset: object fields null and all flags false, so write on a fresh
   * note emits only the stop marker.
   */
  public Note() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Note(Note other) {
    // Flags are copied in one call first; the primitive values below are then copied
    // unconditionally, because a value whose flag is false stays unset in the copy and is never
    // written or compared.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.isSetGuid()) {
      this.guid = other.guid;
    }
    if (other.isSetTitle()) {
      this.title = other.title;
    }
    if (other.isSetContent()) {
      this.content = other.content;
    }
    // The byte array is cloned so later edits to either note's hash don't show in the other; the
    // strings above can be shared because Java strings are immutable.
    if (other.isSetContentHash()) {
      this.contentHash = other.contentHash.clone();
    }
    this.contentLength = other.contentLength;
    this.created = other.created;
    this.updated = other.updated;
    this.deleted = other.deleted;
    this.active = other.active;
    this.updateSequenceNum = other.updateSequenceNum;
    if (other.isSetNotebookGuid()) {
      this.notebookGuid = other.notebookGuid;
    }
    if (other.isSetTagGuids()) {
      // A new list holding the same String elements, so adding to or removing from the copy's list
      // leaves the source's list untouched.
      this.tagGuids = new ArrayList<String>(other.tagGuids);
    }
    if (other.isSetResources()) {
      // Each resource is duplicated through its own copy constructor, keeping list order, so the
      // copy gets its own Resource objects.
      List<Resource> __this__resources = new ArrayList<Resource>();
      for (Resource other_element : other.resources) {
        __this__resources.add(new Resource(other_element));
      }
      this.resources = __this__resources;
    }
    if (other.isSetAttributes()) {
      // The nested struct is copied through its copy constructor rather than shared by reference.
      this.attributes = new NoteAttributes(other.attributes);
    }
    if (other.isSetTagNames()) {
      this.tagNames = new ArrayList<String>(other.tagNames);
    }
    if (other.isSetSharedNotes()) {
      // Shared notes are copied element by element the same way as resources, keeping order.
      List<SharedNote> __this__sharedNotes = new ArrayList<SharedNote>();
      for (SharedNote other_element : other.sharedNotes) {
        __this__sharedNotes.add(new SharedNote(other_element));
      }
      this.sharedNotes = __this__sharedNotes;
    }
    if (other.isSetRestrictions()) {
      this.restrictions = new NoteRestrictions(other.restrictions);
    }
  }

  public String getGuid() {
    return this.guid;
  }

  /**
   * Passing null here makes isSetGuid false and write leaves field 1 out; there is no separate
   * flag to keep in step.
   */
  public void setGuid(String guid) {
    this.guid = guid;
  }

  /** Returns true if field guid is set (has been assigned a value) and false otherwise */
  public boolean isSetGuid() {
    return this.guid != null;
  }

  /**
   * Only false has an effect, clearing the value; true changes nothing, because a string field
   * counts as set only while a non-null value is stored.
   */
  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /** Returns true if field title is set (has been assigned a value) and false otherwise */
  public boolean isSetTitle() {
    return this.title != null;
  }

  /**
   * Same rule as for guid: false nulls the title, true is a no-op.
   */
  public void setTitleIsSet(boolean value) {
    if (!value) {
      this.title = null;
    }
  }

  public String getContent() {
    return this.content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  /** Returns true if field content is set (has been assigned a value) and false otherwise */
  public boolean isSetContent() {
    return this.content != null;
  }

  public void setContentIsSet(boolean value) {
    if (!value) {
      this.content = null;
    }
  }

  /**
   * Returns the stored array itself, not a copy, so writing into it changes this note's hash.
   */
  public byte[] getContentHash() {
    return this.contentHash;
  }

  /**
   * Keeps the caller's array without copying; the caller and this note then share one array.
   */
  public void setContentHash(byte[] contentHash) {
    this.contentHash = contentHash;
  }

  /** Returns true if field contentHash is set (has been assigned a value) and false otherwise */
  public boolean isSetContentHash() {
    return this.contentHash != null;
  }

  public void setContentHashIsSet(boolean value) {
    if (!value) {
      this.contentHash = null;
    }
  }

  public int getContentLength() {
    return this.contentLength;
  }

  /**
   * Storing the value also raises its flag, so write sends field 5 even when the value is 0.
   */
  public void setContentLength(int contentLength) {
    this.contentLength = contentLength;
    setContentLengthIsSet(true);
  }

  /** Returns true if field contentLength is set (has been assigned a value) and false otherwise */
  public boolean isSetContentLength() {
    return __isset_vector[__CONTENTLENGTH_ISSET_ID];
  }

  /**
   * Clearing the flag leaves the number in place: after setContentLength(42) then
   * setContentLengthIsSet(false), getContentLength still returns 42, but write skips field 5 and
   * equals ignores it.
   */
  public void setContentLengthIsSet(boolean value) {
    __isset_vector[__CONTENTLENGTH_ISSET_ID] = value;
  }

  public long getCreated() {
    return this.created;
  }

  /**
   * created, updated and deleted follow one pattern: store the long, then raise the flag at its
   * own index (1, 2 or 3).
   */
  public void setCreated(long created) {
    this.created = created;
    setCreatedIsSet(true);
  }

  /** Returns true if field created is set (has been assigned a value) and false otherwise */
  public boolean isSetCreated() {
    return __isset_vector[__CREATED_ISSET_ID];
  }

  public void setCreatedIsSet(boolean value) {
    __isset_vector[__CREATED_ISSET_ID] = value;
  }

  public long getUpdated() {
    return this.updated;
  }

  public void setUpdated(long updated) {
    this.updated = updated;
    setUpdatedIsSet(true);
  }

  /** Returns true if field updated is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdated() {
    return __isset_vector[__UPDATED_ISSET_ID];
  }

  public void setUpdatedIsSet(boolean value) {
    __isset_vector[__UPDATED_ISSET_ID] = value;
  }

  public long getDeleted() {
    return this.deleted;
  }

  public void setDeleted(long deleted) {
    this.deleted = deleted;
    setDeletedIsSet(true);
  }

  /** Returns true if field deleted is set (has been assigned a value) and false otherwise */
  public boolean isSetDeleted() {
    return __isset_vector[__DELETED_ISSET_ID];
  }

  public void setDeletedIsSet(boolean value) {
    __isset_vector[__DELETED_ISSET_ID] = value;
  }

  /**
   * Returns false both when active is unset and when it was set to false; only isSetActive tells
   * these two cases apart.
   */
  public boolean isActive() {
    return this.active;
  }

  public void setActive(boolean active) {
    this.active = active;
    setActiveIsSet(true);
  }

  /** Returns true if field active is set (has been assigned a value) and false otherwise */
  public boolean isSetActive() {
    return __isset_vector[__ACTIVE_ISSET_ID];
  }

  public void setActiveIsSet(boolean value) {
    __isset_vector[__ACTIVE_ISSET_ID] = value;
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  /**
   * Raises flag 5 along with the value, so a sequence number of 0 that was set explicitly is still
   * written.
   */
  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }

  /** Returns true if field updateSequenceNum is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateSequenceNum() {
    return __isset_vector[__UPDATESEQUENCENUM_ISSET_ID];
  }

  public void setUpdateSequenceNumIsSet(boolean value) {
    __isset_vector[__UPDATESEQUENCENUM_ISSET_ID] = value;
  }

  public String getNotebookGuid() {
    return this.notebookGuid;
  }

  /**
   * A null argument unsets the notebook guid, the same as setNotebookGuidIsSet(false).
   */
  public void setNotebookGuid(String notebookGuid) {
    this.notebookGuid = notebookGuid;
  }

  /** Returns true if field notebookGuid is set (has been assigned a value) and false otherwise */
  public boolean isSetNotebookGuid() {
    return this.notebookGuid != null;
  }

  public void setNotebookGuidIsSet(boolean value) {
    if (!value) {
      this.notebookGuid = null;
    }
  }

  /**
   * Returns the live list, so edits through it change what write sends and what equals compares.
   */
  public List<String> getTagGuids() {
    return this.tagGuids;
  }

  /**
   * Keeps the given list without copying; later changes the caller makes to it show up in this
   * note.
   */
  public void setTagGuids(List<String> tagGuids) {
    this.tagGuids = tagGuids;
  }

  /** Returns true if field tagGuids is set (has been assigned a value) and false otherwise */
  public boolean isSetTagGuids() {
    return this.tagGuids != null;
  }

  public void setTagGuidsIsSet(boolean value) {
    if (!value) {
      this.tagGuids = null;
    }
  }

  /**
   * Creates the list on first use, so the first call also makes resources set; after
   * setResources(null) the next call starts a new empty list.
   */
  public void addToResources(Resource elem) {
    if (this.resources == null) {
      this.resources = new ArrayList<Resource>();
    }
    this.resources.add(elem);
  }

  public List<Resource> getResources() {
    return this.resources;
  }

  public void setResources(List<Resource> resources) {
    this.resources = resources;
  }

  /** Returns true if field resources is set (has been assigned a value) and false otherwise */
  public boolean isSetResources() {
    return this.resources != null;
  }

  public void setResourcesIsSet(boolean value) {
    if (!value) {
      this.resources = null;
    }
  }

  public NoteAttributes getAttributes() {
    return this.attributes;
  }

  /**
   * Stores the NoteAttributes reference as given; it is not copied.
   */
  public void setAttributes(NoteAttributes attributes) {
    this.attributes = attributes;
  }

  /** Returns true if field attributes is set (has been assigned a value) and false otherwise */
  public boolean isSetAttributes() {
    return this.attributes != null;
  }

  public void setAttributesIsSet(boolean value) {
    if (!value) {
      this.attributes = null;
    }
  }

  /**
   * Lazily creates the tag name list in the same way as addToResources, keeping elements in
   * insertion order.
   */
  public void addToTagNames(String elem) {
    if (this.tagNames == null) {
      this.tagNames = new ArrayList<String>();
    }
    this.tagNames.add(elem);
  }

  public List<String> getTagNames() {
    return this.tagNames;
  }

  public void setTagNames(List<String> tagNames) {
    this.tagNames = tagNames;
  }

  /** Returns true if field tagNames is set (has been assigned a value) and false otherwise */
  public boolean isSetTagNames() {
    return this.tagNames != null;
  }

  public void setTagNamesIsSet(boolean value) {
    if (!value) {
      this.tagNames = null;
    }
  }

  public List<SharedNote> getSharedNotes() {
    return this.sharedNotes;
  }

  /**
   * The list is stored without copying, so this note and the caller share it.
   */
  public void setSharedNotes(List<SharedNote> sharedNotes) {
    this.sharedNotes = sharedNotes;
  }

  /** Returns true if field sharedNotes is set (has been assigned a value) and false otherwise */
  public boolean isSetSharedNotes() {
    return this.sharedNotes != null;
  }

  public void setSharedNotesIsSet(boolean value) {
    if (!value) {
      this.sharedNotes = null;
    }
  }

  public NoteRestrictions getRestrictions() {
    return this.restrictions;
  }

  /**
   * Stores the reference directly; a null argument unsets field 17.
   */
  public void setRestrictions(NoteRestrictions restrictions) {
    this.restrictions = restrictions;
  }

  /** Returns true if field restrictions is set (has been assigned a value) and false otherwise */
  public boolean isSetRestrictions() {
    return this.restrictions != null;
  }

  public void setRestrictionsIsSet(boolean value) {
    if (!value) {
      this.restrictions = null;
    }
  }

  /**
   * A null or non-Note argument gives false; a Note argument is passed to the typed overload.
   */
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Note)
      return this.equals((Note) that);
    return false;
  }

  /**
   * For each field in id order: both unset counts as equal, only one set returns false at once,
   * and both set compares the values; the first difference ends the check.
   */
  public boolean equals(Note that) {
    if (that == null)
      return false;

    boolean this_present_guid = this.isSetGuid();
    boolean that_present_guid = that.isSetGuid();
    if (this_present_guid || that_present_guid) {
      if (!(this_present_guid && that_present_guid))
        return false;
      // Reached only when both guids are non-null, so calling equals on this.guid cannot hit a
      // null.
      if (!this.guid.equals(that.guid))
        return false;
    }

    boolean this_present_title = this.isSetTitle();
    boolean that_present_title = that.isSetTitle();
    if (this_present_title || that_present_title) {
      if (!(this_present_title && that_present_title))
        return false;
      if (!this.title.equals(that.title))
        return false;
    }

    boolean this_present_content = this.isSetContent();
    boolean that_present_content = that.isSetContent();
    if (this_present_content || that_present_content) {
      if (!(this_present_content && that_present_content))
        return false;
      if (!this.content.equals(that.content))
        return false;
    }

    boolean this_present_contentHash = this.isSetContentHash();
    boolean that_present_contentHash = that.isSetContentHash();
    if (this_present_contentHash || that_present_contentHash) {
      if (!(this_present_contentHash && that_present_contentHash))
        return false;
      // Byte arrays are compared by content through TBaseHelper.compareTo, which returns 0 for
      // equal bytes, so two separate arrays holding the same bytes count as equal.
      if (TBaseHelper.compareTo(this.contentHash, that.contentHash) != 0)
        return false;
    }

    boolean this_present_contentLength = this.isSetContentLength();
    boolean that_present_contentLength = that.isSetContentLength();
    if (this_present_contentLength || that_present_contentLength) {
      if (!(this_present_contentLength && that_present_contentLength))
        return false;
      // Values are compared only when both flags are set, so differing numbers left behind cleared
      // flags don't make two notes unequal.
      if (this.contentLength != that.contentLength)
        return false;
    }

    boolean this_present_created = this.isSetCreated();
    boolean that_present_created = that.isSetCreated();
    if (this_present_created || that_present_created) {
      if (!(this_present_created && that_present_created))
        return false;
      if (this.created != that.created)
        return false;
    }

    boolean this_present_updated = this.isSetUpdated();
    boolean that_present_updated = that.isSetUpdated();
    if (this_present_updated || that_present_updated) {
      if (!(this_present_updated && that_present_updated))
        return false;
      if (this.updated != that.updated)
        return false;
    }

    boolean this_present_deleted = this.isSetDeleted();
    boolean that_present_deleted = that.isSetDeleted();
    if (this_present_deleted || that_present_deleted) {
      if (!(this_present_deleted && that_present_deleted))
        return false;
      if (this.deleted != that.deleted)
        return false;
    }

    boolean this_present_active = this.isSetActive();
    boolean that_present_active = that.isSetActive();
    if (this_present_active || that_present_active) {
      if (!(this_present_active && that_present_active))
        return false;
      if (this.active != that.active)
        return false;
    }

    boolean this_present_updateSequenceNum = this.isSetUpdateSequenceNum();
    boolean that_present_updateSequenceNum = that.isSetUpdateSequenceNum();
    if (this_present_updateSequenceNum || that_present_updateSequenceNum) {
      if (!(this_present_updateSequenceNum && that_present_updateSequenceNum))
        return false;
      if (this.updateSequenceNum != that.updateSequenceNum)
        return false;
    }

    boolean this_present_notebookGuid = this.isSetNotebookGuid();
    boolean that_present_notebookGuid = that.isSetNotebookGuid();
    if (this_present_notebookGuid || that_present_notebookGuid) {
      if (!(this_present_notebookGuid && that_present_notebookGuid))
        return false;
      if (!this.notebookGuid.equals(that.notebookGuid))
        return false;
    }

    boolean this_present_tagGuids = this.isSetTagGuids();
    boolean that_present_tagGuids = that.isSetTagGuids();
    if (this_present_tagGuids || that_present_tagGuids) {
      if (!(this_present_tagGuids && that_present_tagGuids))
        return false;
      // Uses List.equals, so order and duplicates matter: ["a","b"] and ["b","a"] are not equal.
      if (!this.tagGuids.equals(that.tagGuids))
        return false;
    }

    boolean this_present_resources = this.isSetResources();
    boolean that_present_resources = that.isSetResources();
    if (this_present_resources || that_present_resources) {
      if (!(this_present_resources && that_present_resources))
        return false;
      // Resources are compared pairwise in list order through Resource.equals.
      if (!this.resources.equals(that.resources))
        return false;
    }

    boolean this_present_attributes = this.isSetAttributes();
    boolean that_present_attributes = that.isSetAttributes();
    if (this_present_attributes || that_present_attributes) {
      if (!(this_present_attributes && that_present_attributes))
        return false;
      // Nested attributes are compared with NoteAttributes.equals, which applies the same
      // set/unset rule field by field.
      if (!this.attributes.equals(that.attributes))
        return false;
    }

    boolean this_present_tagNames = this.isSetTagNames();
    boolean that_present_tagNames = that.isSetTagNames();
    if (this_present_tagNames || that_present_tagNames) {
      if (!(this_present_tagNames && that_present_tagNames))
        return false;
      if (!this.tagNames.equals(that.tagNames))
        return false;
    }

    boolean this_present_sharedNotes = this.isSetSharedNotes();
    boolean that_present_sharedNotes = that.isSetSharedNotes();
    if (this_present_sharedNotes || that_present_sharedNotes) {
      if (!(this_present_sharedNotes && that_present_sharedNotes))
        return false;
      if (!this.sharedNotes.equals(that.sharedNotes))
        return false;
    }

    boolean this_present_restrictions = this.isSetRestrictions();
    boolean that_present_restrictions = that.isSetRestrictions();
    if (this_present_restrictions || that_present_restrictions) {
      if (!(this_present_restrictions && that_present_restrictions))
        return false;
      if (!this.restrictions.equals(that.restrictions))
        return false;
    }

    // Every field either matched or was unset on both sides.
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Reads fields one at a time until the stop marker, choosing a branch by field id. Fields
   * missing from the input keep whatever value this object already held, so reading into a note
   * that was used before merges the data rather than replacing the note; if an id appears twice,
   * the later value wins.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // The stop marker is the only exit from the loop, so input that ends without one leaves the
      // loop only through an exception thrown by the protocol.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        // A known id with an unexpected wire type is skipped instead of failing, just like an
        // unknown id in default, so data with added or retyped fields still parses.
        case 1: // GUID
          if (field.type == TType.STRING) {
            // A string field becomes set simply by being non-null, so there is no flag to update
            // here.
            this.guid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // TITLE
          if (field.type == TType.STRING) {
            this.title = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // CONTENT
          if (field.type == TType.STRING) {
            this.content = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // CONTENT_HASH
          if (field.type == TType.STRING) {
            // Binary values travel under the STRING wire type, which is why this branch checks
            // STRING but calls readBytes.
            this.contentHash = iprot.readBytes();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // CONTENT_LENGTH
          if (field.type == TType.I32) {
            // The flag must be raised right after the value is read, or write and equals would
            // treat the value as absent.
            this.contentLength = iprot.readI32();
            setContentLengthIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // CREATED
          if (field.type == TType.I64) {
            this.created = iprot.readI64();
            setCreatedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // UPDATED
          if (field.type == TType.I64) {
            this.updated = iprot.readI64();
            setUpdatedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // DELETED
          if (field.type == TType.I64) {
            this.deleted = iprot.readI64();
            setDeletedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // ACTIVE
          if (field.type == TType.BOOL) {
            // Same pattern for the boolean: read the value, then raise flag 4.
            this.active = iprot.readBool();
            setActiveIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10: // UPDATE_SEQUENCE_NUM
          if (field.type == TType.I32) {
            this.updateSequenceNum = iprot.readI32();
            setUpdateSequenceNumIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11: // NOTEBOOK_GUID
          if (field.type == TType.STRING) {
            this.notebookGuid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 12: // TAG_GUIDS
          if (field.type == TType.LIST) {
            // The list header gives the element count, which is also used as the initial capacity;
            // a negative count makes the ArrayList constructor throw IllegalArgumentException.
            TList _list9 = iprot.readListBegin();
            List<String> _c9 = new ArrayList<String>(_list9.size);
            for (int _i9 = 0; _i9 < _list9.size; ++_i9) {
              String _e9 = iprot.readString();
              _c9.add(_e9);
            }
            iprot.readListEnd();
            // The newly built list replaces any list already held rather than being appended to
            // it.
            this.tagGuids = _c9;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 13: // RESOURCES
          if (field.type == TType.LIST) {
            TList _list10 = iprot.readListBegin();
            List<Resource> _c10 = new ArrayList<Resource>(_list10.size);
            for (int _i10 = 0; _i10 < _list10.size; ++_i10) {
              // Each element is a fresh Resource filled by its own read, which consumes that
              // struct's fields, through its stop marker, from the same protocol.
              Resource _s11 = new Resource();
              _s11.read(iprot);
              Resource _e10 = _s11;
              _c10.add(_e10);
            }
            iprot.readListEnd();
            this.resources = _c10;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 14: // ATTRIBUTES
          if (field.type == TType.STRUCT) {
            NoteAttributes _s12 = new NoteAttributes();
            // The nested struct reads itself from the current position; a new object is used, so
            // any previous attributes are discarded.
            _s12.read(iprot);
            this.attributes = _s12;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 15: // TAG_NAMES
          if (field.type == TType.LIST) {
            TList _list13 = iprot.readListBegin();
            List<String> _c13 = new ArrayList<String>(_list13.size);
            for (int _i13 = 0; _i13 < _list13.size; ++_i13) {
              String _e13 = iprot.readString();
              _c13.add(_e13);
            }
            iprot.readListEnd();
            // Tag names replace any earlier list as a whole, like tag guids.
            this.tagNames = _c13;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 16: // SHARED_NOTES
          if (field.type == TType.LIST) {
            TList _list14 = iprot.readListBegin();
            List<SharedNote> _c14 = new ArrayList<SharedNote>(_list14.size);
            for (int _i14 = 0; _i14 < _list14.size; ++_i14) {
              // Shared notes are read one struct at a time, in the order they arrive.
              SharedNote _s15 = new SharedNote();
              _s15.read(iprot);
              SharedNote _e14 = _s15;
              _c14.add(_e14);
            }
            iprot.readListEnd();
            this.sharedNotes = _c14;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 17: // RESTRICTIONS
          if (field.type == TType.STRUCT) {
            // A fresh NoteRestrictions replaces any earlier one after reading its own fields.
            NoteRestrictions _s16 = new NoteRestrictions();
            _s16.read(iprot);
            this.restrictions = _s16;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Ids outside 1 to 17 are skipped according to their type, so the fields after them still
        // line up.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // Called after every field, whether it was stored or skipped, so it stays paired with
      // readFieldBegin.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Sends the set fields in ascending id order, each framed by field begin and end calls, then a
   * stop marker. Unset fields are left out entirely rather than sent as defaults, so the receiver
   * can tell an unset field from one set to zero, false or empty.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetGuid()) {
      oprot.writeFieldBegin(GUID_FIELD_DESC);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetTitle()) {
      oprot.writeFieldBegin(TITLE_FIELD_DESC);
      oprot.writeString(this.title);
      oprot.writeFieldEnd();
    }
    if (isSetContent()) {
      oprot.writeFieldBegin(CONTENT_FIELD_DESC);
      oprot.writeString(this.content);
      oprot.writeFieldEnd();
    }
    if (isSetContentHash()) {
      oprot.writeFieldBegin(CONTENT_HASH_FIELD_DESC);
      // Sent as binary; read takes it back with readBytes under the STRING type.
      oprot.writeBinary(this.contentHash);
      oprot.writeFieldEnd();
    }
    // Tested through the flag, not the value, so a set length of 0 is written and an unset 42 is
    // not.
    if (isSetContentLength()) {
      oprot.writeFieldBegin(CONTENT_LENGTH_FIELD_DESC);
      oprot.writeI32(this.contentLength);
      oprot.writeFieldEnd();
    }
    if (isSetCreated()) {
      oprot.writeFieldBegin(CREATED_FIELD_DESC);
      oprot.writeI64(this.created);
      oprot.writeFieldEnd();
    }
    if (isSetUpdated()) {
      oprot.writeFieldBegin(UPDATED_FIELD_DESC);
      oprot.writeI64(this.updated);
      oprot.writeFieldEnd();
    }
    if (isSetDeleted()) {
      oprot.writeFieldBegin(DELETED_FIELD_DESC);
      oprot.writeI64(this.deleted);
      oprot.writeFieldEnd();
    }
    if (isSetActive()) {
      oprot.writeFieldBegin(ACTIVE_FIELD_DESC);
      oprot.writeBool(this.active);
      oprot.writeFieldEnd();
    }
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
      oprot.writeI32(this.updateSequenceNum);
      oprot.writeFieldEnd();
    }
    if (isSetNotebookGuid()) {
      oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
      oprot.writeString(this.notebookGuid);
      oprot.writeFieldEnd();
    }
    if (isSetTagGuids()) {
      oprot.writeFieldBegin(TAG_GUIDS_FIELD_DESC);
      // The list header carries the element type and the current size; the number of elements
      // written after it must match that size.
      oprot.writeListBegin(new TList(TType.STRING, this.tagGuids.size()));
      for (String _e17 : this.tagGuids) {
        oprot.writeString(_e17);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetResources()) {
      oprot.writeFieldBegin(RESOURCES_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRUCT, this.resources.size()));
      // Each resource writes itself as a nested struct, stop marker included.
      for (Resource _e18 : this.resources) {
        _e18.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetAttributes()) {
      oprot.writeFieldBegin(ATTRIBUTES_FIELD_DESC);
      // The nested struct writes its own begin, fields, stop marker and end inside this field.
      this.attributes.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetTagNames()) {
      oprot.writeFieldBegin(TAG_NAMES_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRING, this.tagNames.size()));
      for (String _e19 : this.tagNames) {
        oprot.writeString(_e19);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetSharedNotes()) {
      oprot.writeFieldBegin(SHARED_NOTES_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRUCT, this.sharedNotes.size()));
      // Shared notes are written in list order, the same order read adds them back in.
      for (SharedNote _e20 : this.sharedNotes) {
        _e20.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetRestrictions()) {
      oprot.writeFieldBegin(RESTRICTIONS_FIELD_DESC);
      this.restrictions.write(oprot);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the reader's loop; without it read would go on taking whatever follows
    // as fields of this struct.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
