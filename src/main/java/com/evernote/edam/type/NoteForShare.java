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
 * Thrift structure describing a note that is shared, together with its
 * resources. Primitive fields track their "set" state in __isset_vector.
 */
public class NoteForShare implements TBase<NoteForShare> {
  /**
   * The GUID of this note.
   */
  private String guid;
  /**
   * The title of the note.
   */
  private String title;
  /**
   * The content of the note.
   */
  private String content;
  /**
   * The hash of the note's content.
   */
  private byte[] contentHash;
  /**
   * The length of the note's content.
   */
  private int contentLength;
  /**
   * The time the note was created.
   */
  private long created;
  /**
   * The time the note was modified.
   */
  private long updated;
  /**
   * The time the note was deleted.
   */
  private long deleted;
  /**
   * The name of the notebook that contains the note.
   */
  private String notebookName;
  /**
   * The resources attached to the note.
   */
  private List<ResourceForShare> resources;
  private String contentClass;
  /**
   * ID of the user who created the note.
   */
  private int creatorId;
  /**
   * GUID of the notebook in which the note is stored.
   */
  private String notebookGuid;
  /**
   * The ENML content of the note.
   */
  private String enml;
  /**
   * Positions in __isset_vector; they must stay distinct and below its length.
   */
  public static final int __CONTENTLENGTH_ISSET_ID = 0;
  public static final int __CREATED_ISSET_ID = 1;
  public static final int __UPDATED_ISSET_ID = 2;
  public static final int __DELETED_ISSET_ID = 3;
  public static final int __CREATORID_ISSET_ID = 4;
  /**
   * One flag per primitive field, indexed by the __*_ISSET_ID constants 0 to 4. A new primitive
   * field needs a new id and a larger array, or the copy constructor and the set checks will fall
   * out of step.
   */
  private boolean[] __isset_vector = new boolean[5];
  public static final TStruct STRUCT_DESC = new TStruct("NoteForShare");
  /**
   * The numeric ids 1 to 14 identify fields on the wire. Changing one breaks exchange with peers
   * that still use the old id.
   */
  public static final TField GUID_FIELD_DESC = new TField("guid",
      TType.STRING, (short) 1);
  public static final TField TITLE_FIELD_DESC = new TField("title",
      TType.STRING, (short) 2);
  public static final TField CONTENT_FIELD_DESC = new TField("content",
      TType.STRING, (short) 3);
  public static final TField CONTENT_HASH_FIELD_DESC = new TField(
      "contentHash", TType.STRING, (short) 4);
  public static final TField CONTENT_LENGTH_FIELD_DESC = new TField(
      "contentLength", TType.I32, (short) 5);
  public static final TField CREATED_FIELD_DESC = new TField("created",
      TType.I64, (short) 6);
  public static final TField UPDATED_FIELD_DESC = new TField("updated",
      TType.I64, (short) 7);
  public static final TField DELETED_FIELD_DESC = new TField("deleted",
      TType.I64, (short) 8);
  public static final TField NOTEBOOK_NAME_FIELD_DESC = new TField("notebookName",
      TType.STRING, (short) 9);
  public static final TField RESOURCES_FIELD_DESC = new TField("resources",
      TType.LIST, (short) 10);
  public static final TField CONTENT_CLASS_FIELD_DESC = new TField("contentClass",
      TType.STRING, (short) 11);
  public static final TField CREATOR_ID_FIELD_DESC = new TField("creatorId",
      TType.I32, (short) 12);
  public static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid",
      TType.STRING, (short) 13);
  public static final TField ENML_FIELD_DESC = new TField("enml",
      TType.STRING, (short) 14);
  
  public NoteForShare() {
  }
  
  /**
   * Copies the set flags first, then the values. Primitive values are copied whether or not they
   * are set, and the flags decide whether they count. Strings are shared. contentHash is copied
   * into a new array, and each resource is copied with its own copy constructor, so changes to
   * those on the source do not reach this copy. A null argument throws NullPointerException.
   */
  public NoteForShare(final NoteForShare other) {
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
    if (other.isSetContentHash()) {
      this.contentHash = new byte[other.contentHash.length];
      System.arraycopy(other.contentHash, 0, this.contentHash, 0,
          other.contentHash.length);
    }
    // Copied unconditionally; when the flag is clear the value is carried along but ignored by
    // equals and write.
    this.contentLength = other.contentLength;
    this.created = other.created;
    this.updated = other.updated;
    this.deleted = other.deleted;
    if (other.isSetNotebookName()) {
      this.notebookName = other.notebookName;
    }
    if (other.isSetResources()) {
      final List<ResourceForShare> resourcesCopy = new ArrayList<ResourceForShare>();
      for (final ResourceForShare element : other.resources) {
        resourcesCopy.add(new ResourceForShare(element));
      }
      this.resources = resourcesCopy;
    }
    if (other.isSetContentClass()) {
      this.contentClass = other.contentClass;
    }
    this.creatorId = other.creatorId;
    if (other.isSetNotebookGuid()) {
      this.notebookGuid = other.notebookGuid;
    }
    if (other.isSetEnml()) {
      this.enml = other.enml;
    }
  }
  
  /**
   * Creates the list on first use, which also makes resources count as set.
   */
  public void addToResources(final ResourceForShare elem) {
    if (this.resources == null) {
      this.resources = new ArrayList<ResourceForShare>();
    }
    this.resources.add(elem);
  }
  
  /**
   * The GUID of this note.
   */
  public String getGuid() {
    return this.guid;
  }
  
  /**
   * The GUID of this note.
   */
  public void setGuid(final String guid) {
    this.guid = guid;
  }
  
  /**
   * Returns true if field guid is set (has been asigned a value) and false otherwise
   */
  public boolean isSetGuid() {
    return this.guid != null;
  }
  
  /**
   * Only false has an effect here. Passing true does not mark the field set, because presence of
   * an object field is just a non-null value.
   */
  public void setGuidIsSet(final boolean value) {
    if (!value) {
      this.guid = null;
    }
  }
  
  /**
   * The title of the note.
   */
  public String getTitle() {
    return this.title;
  }
  
  /**
   * The title of the note.
   */
  public void setTitle(final String title) {
    this.title = title;
  }
  
  /**
   * Returns true if field title is set (has been asigned a value) and false otherwise
   */
  public boolean isSetTitle() {
    return this.title != null;
  }
  
  public void setTitleIsSet(final boolean value) {
    if (!value) {
      this.title = null;
    }
  }
  
  /**
   * The content of the note.
   */
  public String getContent() {
    return this.content;
  }
  
  /**
   * The content of the note.
   */
  public void setContent(final String content) {
    this.content = content;
  }
  
  /**
   * Returns true if field content is set (has been asigned a value) and false otherwise
   */
  public boolean isSetContent() {
    return this.content != null;
  }
  
  public void setContentIsSet(final boolean value) {
    if (!value) {
      this.content = null;
    }
  }
  
  /**
   * The hash of the note's content.
   */
  public byte[] getContentHash() {
    return this.contentHash;
  }
  
  /**
   * The hash of the note's content.
   */
  public void setContentHash(final byte[] contentHash) {
    // The array is stored without copying, so later changes to the caller's array show up in this
    // object.
    this.contentHash = contentHash;
  }
  
  /**
   * Returns true if field contentHash is set (has been asigned a value) and false otherwise
   */
  public boolean isSetContentHash() {
    return this.contentHash != null;
  }
  
  public void setContentHashIsSet(final boolean value) {
    if (!value) {
      this.contentHash = null;
    }
  }
  
  /**
   * The length of the note's content.
   */
  public int getContentLength() {
    // Returns 0 when the field was never set; use isSetContentLength to tell that apart from a
    // real 0.
    return this.contentLength;
  }
  
  /**
   * The length of the note's content.
   */
  public void setContentLength(final int contentLength) {
    // Assigning through the setter raises the set flag; writing the field directly would not.
    this.contentLength = contentLength;
    setContentLengthIsSet(true);
  }
  
  /**
   * Returns true if field contentLength is set (has been asigned a value) and false otherwise
   */
  public boolean isSetContentLength() {
    return __isset_vector[__CONTENTLENGTH_ISSET_ID];
  }
  
  /**
   * Clearing the flag does not reset the stored number, so getContentLength still returns the old
   * value while the field counts as unset.
   */
  public void setContentLengthIsSet(final boolean value) {
    __isset_vector[__CONTENTLENGTH_ISSET_ID] = value;
  }
  
  /**
   * The time the note was created.
   */
  public long getCreated() {
    return this.created;
  }
  
  /**
   * The time the note was created.
   */
  public void setCreated(final long created) {
    this.created = created;
    setCreatedIsSet(true);
  }
  
  /**
   * Returns true if field created is set (has been asigned a value) and false otherwise
   */
  public boolean isSetCreated() {
    return __isset_vector[__CREATED_ISSET_ID];
  }
  
  public void setCreatedIsSet(final boolean value) {
    __isset_vector[__CREATED_ISSET_ID] = value;
  }
  
  /**
   * The time the note was modified.
   */
  public long getUpdated() {
    return this.updated;
  }
  
  /**
   * The time the note was modified.
   */
  public void setUpdated(final long updated) {
    this.updated = updated;
    setUpdatedIsSet(true);
  }
  
  /**
   * Returns true if field updated is set (has been asigned a value) and false otherwise
   */
  public boolean isSetUpdated() {
    return __isset_vector[__UPDATED_ISSET_ID];
  }
  
  public void setUpdatedIsSet(final boolean value) {
    __isset_vector[__UPDATED_ISSET_ID] = value;
  }
  
  /**
   * The time the note was deleted.
   */
  public long getDeleted() {
    return this.deleted;
  }
  
  /**
   * The time the note was deleted.
   */
  public void setDeleted(final long deleted) {
    this.deleted = deleted;
    setDeletedIsSet(true);
  }
  
  /**
   * Returns true if field deleted is set (has been asigned a value) and false otherwise
   */
  public boolean isSetDeleted() {
    return __isset_vector[__DELETED_ISSET_ID];
  }
  
  public void setDeletedIsSet(final boolean value) {
    __isset_vector[__DELETED_ISSET_ID] = value;
  }
  
  /**
   * The name of the notebook that contains the note.
   */
  public String getNotebookName() {
    return this.notebookName;
  }
  
  /**
   * The name of the notebook that contains the note.
   */
  public void setNotebookName(final String notebookName) {
    this.notebookName = notebookName;
  }
  
  /**
   * Returns true if field notebookName is set (has been asigned a value) and false otherwise
   */
  public boolean isSetNotebookName() {
    return this.notebookName != null;
  }
  
  public void setNotebookNameIsSet(final boolean value) {
    if (!value) {
      this.notebookName = null;
    }
  }
  
  /**
   * The resources attached to the note.
   */
  public List<ResourceForShare> getResources() {
    // Returns the internal list itself; changes made through it change this note, and null means
    // the field is unset.
    return this.resources;
  }
  
  /**
   * The resources attached to the note.
   */
  public void setResources(final List<ResourceForShare> resources) {
    // The list is kept as given, not copied; passing null unsets the field.
    this.resources = resources;
  }
  
  /**
   * Returns true if field resources is set (has been asigned a value) and false otherwise
   */
  public boolean isSetResources() {
    return this.resources != null;
  }
  
  public void setResourcesIsSet(final boolean value) {
    if (!value) {
      this.resources = null;
    }
  }
  
  public String getContentClass() {
    return this.contentClass;
  }
  
  public void setContentClass(final String contentClass) {
    this.contentClass = contentClass;
  }
  
  /**
   * Returns true if field contentClass is set (has been asigned a value) and false otherwise
   */
  public boolean isSetContentClass() {
    return this.contentClass != null;
  }
  
  public void setContentClassIsSet(final boolean value) {
    if (!value) {
      this.contentClass = null;
    }
  }
  
  /**
   * ID of the user who created the note.
   */
  public int getCreatorId() {
    return this.creatorId;
  }
  
  /**
   * ID of the user who created the note.
   */
  public void setCreatorId(final int creatorId) {
    this.creatorId = creatorId;
    setCreatorIdIsSet(true);
  }
  
  /**
   * Returns true if field creatorId is set (has been asigned a value) and false otherwise
   */
  public boolean isSetCreatorId() {
    return __isset_vector[__CREATORID_ISSET_ID];
  }
  
  public void setCreatorIdIsSet(final boolean value) {
    __isset_vector[__CREATORID_ISSET_ID] = value;
  }
  
  /**
   * GUID of the notebook in which the note is stored.
   */
  public String getNotebookGuid() {
    return this.notebookGuid;
  }
  
  /**
   * GUID of the notebook in which the note is stored.
   */
  public void setNotebookGuid(final String notebookGuid) {
    this.notebookGuid = notebookGuid;
  }
  
  /**
   * Returns true if field notebookGuid is set (has been asigned a value) and false otherwise
   */
  public boolean isSetNotebookGuid() {
    return this.notebookGuid != null;
  }
  
  public void setNotebookGuidIsSet(final boolean value) {
    if (!value) {
      this.notebookGuid = null;
    }
  }
  
  /**
   * The ENML content of the note.
   */
  public String getEnml() {
    return this.enml;
  }
  
  /**
   * The ENML content of the note.
   */
  public void setEnml(final String enml) {
    this.enml = enml;
  }
  
  /**
   * Returns true if field enml is set (has been asigned a value) and false otherwise
   */
  public boolean isSetEnml() {
    return this.enml != null;
  }
  
  public void setEnmlIsSet(final boolean value) {
    if (!value) {
      this.enml = null;
    }
  }
  
  @Override
  public boolean equals(final Object object) {
    if (!(object instanceof NoteForShare)) {
      return false;
    }
    // The type check comes first, so a null argument never reaches the cast.
    if (this == object) {
      return true;
    }
    final NoteForShare that = (NoteForShare) object;
    
    // Presence is checked first, so a field set on one side only makes the notes unequal before
    // any value is compared.
    final boolean this_present_guid = isSetGuid();
    final boolean that_present_guid = that.isSetGuid();
    if (this_present_guid || that_present_guid) {
      if (!(this_present_guid && that_present_guid)) {
        return false;
      }
      if (!this.guid.equals(that.guid)) {
        return false;
      }
    }
    
    final boolean this_present_title = isSetTitle();
    final boolean that_present_title = that.isSetTitle();
    if (this_present_title || that_present_title) {
      if (!(this_present_title && that_present_title)) {
        return false;
      }
      if (!this.title.equals(that.title)) {
        return false;
      }
    }
    
    final boolean this_present_content = isSetContent();
    final boolean that_present_content = that.isSetContent();
    if (this_present_content || that_present_content) {
      if (!(this_present_content && that_present_content)) {
        return false;
      }
      if (!this.content.equals(that.content)) {
        return false;
      }
    }
    
    final boolean this_present_contentHash = isSetContentHash();
    final boolean that_present_contentHash = that.isSetContentHash();
    if (this_present_contentHash || that_present_contentHash) {
      if (!(this_present_contentHash && that_present_contentHash)) {
        return false;
      }
      // The hash arrays are compared by their bytes, not by reference, so a copy made by the copy
      // constructor still equals its source.
      if (TBaseHelper.compareTo(this.contentHash, that.contentHash) != 0) {
        return false;
      }
    }
    
    final boolean this_present_contentLength = isSetContentLength();
    final boolean that_present_contentLength = that.isSetContentLength();
    if (this_present_contentLength || that_present_contentLength) {
      if (!(this_present_contentLength && that_present_contentLength)) {
        return false;
      }
      if (this.contentLength != that.contentLength) {
        return false;
      }
    }
    
    final boolean this_present_created = isSetCreated();
    final boolean that_present_created = that.isSetCreated();
    if (this_present_created || that_present_created) {
      if (!(this_present_created && that_present_created)) {
        return false;
      }
      if (this.created != that.created) {
        return false;
      }
    }
    
    final boolean this_present_updated = isSetUpdated();
    final boolean that_present_updated = that.isSetUpdated();
    if (this_present_updated || that_present_updated) {
      if (!(this_present_updated && that_present_updated)) {
        return false;
      }
      if (this.updated != that.updated) {
        return false;
      }
    }
    
    final boolean this_present_deleted = isSetDeleted();
    final boolean that_present_deleted = that.isSetDeleted();
    if (this_present_deleted || that_present_deleted) {
      if (!(this_present_deleted && that_present_deleted)) {
        return false;
      }
      if (this.deleted != that.deleted) {
        return false;
      }
    }
    
    final boolean this_present_notebookName = isSetNotebookName();
    final boolean that_present_notebookName = that.isSetNotebookName();
    if (this_present_notebookName || that_present_notebookName) {
      if (!(this_present_notebookName && that_present_notebookName)) {
        return false;
      }
      if (!this.notebookName.equals(that.notebookName)) {
        return false;
      }
    }
    
    final boolean this_present_resources = isSetResources();
    final boolean that_present_resources = that.isSetResources();
    if (this_present_resources || that_present_resources) {
      if (!(this_present_resources && that_present_resources)) {
        return false;
      }
      // List equality calls ResourceForShare.equals element by element, in order; the same
      // resources in another order are not equal.
      if (!this.resources.equals(that.resources)) {
        return false;
      }
    }
    
    final boolean this_present_contentClass = isSetContentClass();
    final boolean that_present_contentClass = that.isSetContentClass();
    if (this_present_contentClass || that_present_contentClass) {
      if (!(this_present_contentClass && that_present_contentClass)) {
        return false;
      }
      if (!this.contentClass.equals(that.contentClass)) {
        return false;
      }
    }
    
    final boolean this_present_creatorId = isSetCreatorId();
    final boolean that_present_creatorId = that.isSetCreatorId();
    if (this_present_creatorId || that_present_creatorId) {
      if (!(this_present_creatorId && that_present_creatorId)) {
        return false;
      }
      if (this.creatorId != that.creatorId) {
        return false;
      }
    }
    
    final boolean this_present_notebookGuid = isSetNotebookGuid();
    final boolean that_present_notebookGuid = that.isSetNotebookGuid();
    if (this_present_notebookGuid || that_present_notebookGuid) {
      if (!(this_present_notebookGuid && that_present_notebookGuid)) {
        return false;
      }
      if (!this.notebookGuid.equals(that.notebookGuid)) {
        return false;
      }
    }
    
    final boolean this_present_enml = isSetEnml();
    final boolean that_present_enml = that.isSetEnml();
    if (this_present_enml || that_present_enml) {
      if (!(this_present_enml && that_present_enml)) {
        return false;
      }
      if (!this.enml.equals(that.enml)) {
        return false;
      }
    }
    
    return true;
  }
  
  @Override
  public int hashCode() {
    // Every instance hashes to the same value. This stays consistent with equals, which ignores
    // unset fields and compares contentHash by its bytes, so two equal objects can never hash
    // differently.
    return 0;
  }
  
  /**
   * Fields are filled in as they arrive and nothing is cleared first. A field missing from the
   * stream keeps whatever value and set state this object already had. Reading into a fresh
   * instance leaves absent fields unset.
   */
  public void read(final TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      final TField field = iprot.readFieldBegin();
      // STOP marks the end of the struct; write always emits it last, so this loop ends on input
      // produced by write.
      if (field.type == TType.STOP) {
        break;
      }
      // Field ids here must match the ids in the *_FIELD_DESC constants. An id that is unknown, or
      // known but carrying an unexpected type, is skipped rather than failing, so data from peers
      // with other fields still reads.
      switch (field.id) {
      case 1: // GUID
        if (field.type == TType.STRING) {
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
          this.contentHash = iprot.readBytes();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 5: // CONTENT_LENGTH
        if (field.type == TType.I32) {
          this.contentLength = iprot.readI32();
          // Primitive fields have no null to signal presence, so the set flag has to be raised
          // next to each assignment. Otherwise write would drop the value and equals would ignore
          // it.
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
      case 9: // NOTEBOOK_NAME
        if (field.type == TType.STRING) {
          this.notebookName = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 10: // RESOURCES
        if (field.type == TType.LIST) {
          {
            final TList list = iprot.readListBegin();
            // The list is replaced, not appended to, and exactly list.size elements are read
            // before readListEnd.
            this.resources = new ArrayList<ResourceForShare>(list.size);
            for (int i = 0; i < list.size; ++i) {
              ResourceForShare element;
              element = new ResourceForShare();
              // Each element reads its own struct, including its stop marker, before the next one
              // starts.
              element.read(iprot);
              this.resources.add(element);
            }
            iprot.readListEnd();
          }
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 11: // CONTENT_CLASS
        if (field.type == TType.STRING) {
          this.contentClass = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 12: // CREATOR_ID
        if (field.type == TType.I32) {
          this.creatorId = iprot.readI32();
          setCreatorIdIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 13: // NOTEBOOK_GUID
        if (field.type == TType.STRING) {
          this.notebookGuid = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 14: // ENML
        if (field.type == TType.STRING) {
          this.enml = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      // Ids beyond 14 are consumed and discarded so the stream stays aligned on the next field.
      default:
        TProtocolUtil.skip(iprot, field.type);
        break;
      }
      // Called after every field, including skipped ones, to keep reads paired with the protocol's
      // field framing.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }
  
  /**
   * Only set fields are written, in ascending id order. A null String or list and a cleared
   * primitive flag both leave the field out of the output entirely.
   */
  public void write(final TProtocol oprot) throws TException {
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
      // The hash goes out as binary under the STRING wire type, which matches readBytes on the
      // read side.
      oprot.writeBinary(this.contentHash);
      oprot.writeFieldEnd();
    }
    // A primitive field is written only when its flag is set, even if its value is nonzero.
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
    if (isSetNotebookName()) {
      oprot.writeFieldBegin(NOTEBOOK_NAME_FIELD_DESC);
      oprot.writeString(this.notebookName);
      oprot.writeFieldEnd();
    }
    if (isSetResources()) {
      oprot.writeFieldBegin(RESOURCES_FIELD_DESC);
      {
        // The element type is declared as STRUCT and the count is taken from the list size at this
        // moment, so the list must not change while it is being written.
        oprot.writeListBegin(new TList(TType.STRUCT, this.resources.size()));
        for (final ResourceForShare resource : this.resources) {
          resource.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetContentClass()) {
      oprot.writeFieldBegin(CONTENT_CLASS_FIELD_DESC);
      oprot.writeString(this.contentClass);
      oprot.writeFieldEnd();
    }
    if (isSetCreatorId()) {
      oprot.writeFieldBegin(CREATOR_ID_FIELD_DESC);
      oprot.writeI32(this.creatorId);
      oprot.writeFieldEnd();
    }
    if (isSetNotebookGuid()) {
      oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
      oprot.writeString(this.notebookGuid);
      oprot.writeFieldEnd();
    }
    if (isSetEnml()) {
      oprot.writeFieldBegin(ENML_FIELD_DESC);
      oprot.writeString(this.enml);
      oprot.writeFieldEnd();
    }
    // The stop marker is what ends the reader's field loop; omitting it would make read run past
    // this struct.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
  
}
