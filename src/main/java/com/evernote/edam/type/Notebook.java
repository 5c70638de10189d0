/*
 * Describes a notebook, with identity strings, a counter, timestamps, flags, a list of shared
 * entries and four nested structs, and serializes it to and from a Thrift protocol stream.
 * Object-valued fields count as present when non-null, while the five primitive fields keep their
 * presence in a separate boolean array that their setters and read update. write emits present
 * fields in id order and ends with a STOP marker; read loops until that marker and hands nested
 * structs and list elements to their own read methods. The copy constructor and equals follow the
 * same presence rules and recurse into nested types.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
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
 * A notebook with its sharing and publishing state.
 */
public class Notebook implements TBase<Notebook> {
  /**
   * Struct name passed to writeStructBegin.
   */
  public static final TStruct STRUCT_DESC = new TStruct("Notebook");

  /**
   * Ids 1 to 13 here must match the case labels in read. The types declared here are what read
   * checks before decoding each field.
   */
  public static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
  public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 2);
  public static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 3);
  public static final TField DEFAULT_NOTEBOOK_FIELD_DESC = new TField("defaultNotebook", TType.BOOL, (short) 4);
  public static final TField SERVICE_CREATED_FIELD_DESC = new TField("serviceCreated", TType.I64, (short) 5);
  public static final TField SERVICE_UPDATED_FIELD_DESC = new TField("serviceUpdated", TType.I64, (short) 6);
  public static final TField PUBLISHED_FIELD_DESC = new TField("published", TType.BOOL, (short) 7);
  public static final TField STACK_FIELD_DESC = new TField("stack", TType.STRING, (short) 8);
  public static final TField SHARED_NOTEBOOKS_FIELD_DESC = new TField("sharedNotebooks", TType.LIST, (short) 9);
  public static final TField BUSINESS_NOTEBOOK_FIELD_DESC = new TField("businessNotebook", TType.STRUCT, (short) 10);
  public static final TField CONTACT_FIELD_DESC = new TField("contact", TType.STRUCT, (short) 11);
  public static final TField RESTRICTIONS_FIELD_DESC = new TField("restrictions", TType.STRUCT, (short) 12);
  public static final TField RECIPIENT_SETTINGS_FIELD_DESC = new TField("recipientSettings", TType.STRUCT, (short) 13);

  /**
   * Reference fields use null to mean absent, so they have no entry in the presence array.
   */
  private String guid;
  private String name;
  /**
   * Primitive fields cannot be null, so their presence lives in __isset_vector; a zero or false
   * here may be an unset default.
   */
  private int updateSequenceNum;
  private boolean defaultNotebook;
  private long serviceCreated;
  private long serviceUpdated;
  private boolean published;
  private String stack;
  private List<SharedNotebook> sharedNotebooks;
  private BusinessNotebook businessNotebook;
  private User contact;
  private NotebookRestrictions restrictions;
  private NotebookRecipientSettings recipientSettings;

  // isset id assignments
  private static final int __UPDATESEQUENCENUM_ISSET_ID = 0;
  private static final int __DEFAULTNOTEBOOK_ISSET_ID = 1;
  private static final int __SERVICECREATED_ISSET_ID = 2;
  private static final int __SERVICEUPDATED_ISSET_ID = 3;
  private static final int __PUBLISHED_ISSET_ID = 4;
  /**
   * Only the five primitive fields have slots, indexed 0 to 4 by the constants above. A new
   * primitive field needs another index and a longer array.
   */
  private boolean[] __isset_vector = new boolean[5];

  public Notebook() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Notebook(Notebook other) {
    // Primitive presence flags are copied first. The primitive values below are copied whether or
    // not they are present.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // Strings are shared rather than rebuilt, which is sound because Java strings are immutable.
    if (other.isSetGuid()) {
      this.guid = other.guid;
    }
    if (other.isSetName()) {
      this.name = other.name;
    }
    this.updateSequenceNum = other.updateSequenceNum;
    this.defaultNotebook = other.defaultNotebook;
    this.serviceCreated = other.serviceCreated;
    this.serviceUpdated = other.serviceUpdated;
    this.published = other.published;
    if (other.isSetStack()) {
      this.stack = other.stack;
    }
    // Each list element is rebuilt through its own copy constructor, so changes to the copy's list
    // or to its elements do not reach other.
    if (other.isSetSharedNotebooks()) {
      List<SharedNotebook> __this__sharedNotebooks = new ArrayList<SharedNotebook>();
      for (SharedNotebook other_element : other.sharedNotebooks) {
        __this__sharedNotebooks.add(new SharedNotebook(other_element));
      }
      this.sharedNotebooks = __this__sharedNotebooks;
    }
    // Nested structs are copied through their copy constructors, so the new notebook holds
    // instances separate from the ones in other.
    if (other.isSetBusinessNotebook()) {
      this.businessNotebook = new BusinessNotebook(other.businessNotebook);
    }
    if (other.isSetContact()) {
      this.contact = new User(other.contact);
    }
    if (other.isSetRestrictions()) {
      this.restrictions = new NotebookRestrictions(other.restrictions);
    }
    if (other.isSetRecipientSettings()) {
      this.recipientSettings = new NotebookRecipientSettings(other.recipientSettings);
    }
  }

  public String getGuid() {
    return this.guid;
  }

  /**
   * Passing null makes the field absent; there is no separate flag to clear.
   */
  public void setGuid(String guid) {
    this.guid = guid;
  }

  /** Returns true if field guid is set (has been assigned a value) and false otherwise */
  public boolean isSetGuid() {
    return this.guid != null;
  }

  /**
   * Only false has an effect, and it clears the value. True cannot make a null field present, so
   * call setGuid with a value instead.
   */
  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** Returns true if field name is set (has been assigned a value) and false otherwise */
  public boolean isSetName() {
    return this.name != null;
  }

  public void setNameIsSet(boolean value) {
    if (!value) {
      this.name = null;
    }
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  /**
   * Assigning any value, including 0, marks the field present, so write emits it.
   */
  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }

  /** Returns true if field updateSequenceNum is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateSequenceNum() {
    return __isset_vector[__UPDATESEQUENCENUM_ISSET_ID];
  }

  /**
   * Clearing presence keeps the stored number, which write and equals then ignore until the field
   * is set again.
   */
  public void setUpdateSequenceNumIsSet(boolean value) {
    __isset_vector[__UPDATESEQUENCENUM_ISSET_ID] = value;
  }

  public boolean isDefaultNotebook() {
    return this.defaultNotebook;
  }

  public void setDefaultNotebook(boolean defaultNotebook) {
    this.defaultNotebook = defaultNotebook;
    setDefaultNotebookIsSet(true);
  }

  /** Returns true if field defaultNotebook is set (has been assigned a value) and false otherwise */
  public boolean isSetDefaultNotebook() {
    return __isset_vector[__DEFAULTNOTEBOOK_ISSET_ID];
  }

  public void setDefaultNotebookIsSet(boolean value) {
    __isset_vector[__DEFAULTNOTEBOOK_ISSET_ID] = value;
  }

  public long getServiceCreated() {
    return this.serviceCreated;
  }

  public void setServiceCreated(long serviceCreated) {
    this.serviceCreated = serviceCreated;
    setServiceCreatedIsSet(true);
  }

  /** Returns true if field serviceCreated is set (has been assigned a value) and false otherwise */
  public boolean isSetServiceCreated() {
    return __isset_vector[__SERVICECREATED_ISSET_ID];
  }

  public void setServiceCreatedIsSet(boolean value) {
    __isset_vector[__SERVICECREATED_ISSET_ID] = value;
  }

  public long getServiceUpdated() {
    return this.serviceUpdated;
  }

  public void setServiceUpdated(long serviceUpdated) {
    this.serviceUpdated = serviceUpdated;
    setServiceUpdatedIsSet(true);
  }

  /** Returns true if field serviceUpdated is set (has been assigned a value) and false otherwise */
  public boolean isSetServiceUpdated() {
    return __isset_vector[__SERVICEUPDATED_ISSET_ID];
  }

  public void setServiceUpdatedIsSet(boolean value) {
    __isset_vector[__SERVICEUPDATED_ISSET_ID] = value;
  }

  public boolean isPublished() {
    return this.published;
  }

  public void setPublished(boolean published) {
    this.published = published;
    setPublishedIsSet(true);
  }

  /** Returns true if field published is set (has been assigned a value) and false otherwise */
  public boolean isSetPublished() {
    return __isset_vector[__PUBLISHED_ISSET_ID];
  }

  public void setPublishedIsSet(boolean value) {
    __isset_vector[__PUBLISHED_ISSET_ID] = value;
  }

  public String getStack() {
    return this.stack;
  }

  public void setStack(String stack) {
    this.stack = stack;
  }

  /** Returns true if field stack is set (has been assigned a value) and false otherwise */
  public boolean isSetStack() {
    return this.stack != null;
  }

  public void setStackIsSet(boolean value) {
    if (!value) {
      this.stack = null;
    }
  }

  /**
   * Returns the stored list itself, so changes made through it alter this notebook and what write
   * later emits.
   */
  public List<SharedNotebook> getSharedNotebooks() {
    return this.sharedNotebooks;
  }

  /**
   * Stores the caller's list without copying, so the caller's later changes show up here; null
   * clears the field.
   */
  public void setSharedNotebooks(List<SharedNotebook> sharedNotebooks) {
    this.sharedNotebooks = sharedNotebooks;
  }

  /** Returns true if field sharedNotebooks is set (has been assigned a value) and false otherwise */
  public boolean isSetSharedNotebooks() {
    return this.sharedNotebooks != null;
  }

  public void setSharedNotebooksIsSet(boolean value) {
    if (!value) {
      this.sharedNotebooks = null;
    }
  }

  public BusinessNotebook getBusinessNotebook() {
    return this.businessNotebook;
  }

  /**
   * Keeps the passed reference rather than a copy, so later changes to that struct appear in this
   * notebook and in its serialized form.
   */
  public void setBusinessNotebook(BusinessNotebook businessNotebook) {
    this.businessNotebook = businessNotebook;
  }

  /** Returns true if field businessNotebook is set (has been assigned a value) and false otherwise */
  public boolean isSetBusinessNotebook() {
    return this.businessNotebook != null;
  }

  public void setBusinessNotebookIsSet(boolean value) {
    if (!value) {
      this.businessNotebook = null;
    }
  }

  public User getContact() {
    return this.contact;
  }

  public void setContact(User contact) {
    this.contact = contact;
  }

  /** Returns true if field contact is set (has been assigned a value) and false otherwise */
  public boolean isSetContact() {
    return this.contact != null;
  }

  public void setContactIsSet(boolean value) {
    if (!value) {
      this.contact = null;
    }
  }

  public NotebookRestrictions getRestrictions() {
    return this.restrictions;
  }

  public void setRestrictions(NotebookRestrictions restrictions) {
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

  public NotebookRecipientSettings getRecipientSettings() {
    return this.recipientSettings;
  }

  public void setRecipientSettings(NotebookRecipientSettings recipientSettings) {
    this.recipientSettings = recipientSettings;
  }

  /** Returns true if field recipientSettings is set (has been assigned a value) and false otherwise */
  public boolean isSetRecipientSettings() {
    return this.recipientSettings != null;
  }

  public void setRecipientSettingsIsSet(boolean value) {
    if (!value) {
      this.recipientSettings = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Notebook)
      return this.equals((Notebook) that);
    return false;
  }

  /**
   * A field held by one instance but not the other makes them unequal. When both hold a field,
   * strings and nested structs are compared with equals and primitives with !=, and fields absent
   * on both sides are skipped. Example: two notebooks with the same guid, where only one has
   * published set to false, are unequal.
   */
  public boolean equals(Notebook that) {
    if (that == null)
      return false;

    boolean this_present_guid = this.isSetGuid();
    boolean that_present_guid = that.isSetGuid();
    if (this_present_guid || that_present_guid) {
      if (!(this_present_guid && that_present_guid))
        return false;
      // The presence check above guarantees guid is non-null on both sides here, so this call
      // cannot throw.
      if (!this.guid.equals(that.guid))
        return false;
    }

    boolean this_present_name = this.isSetName();
    boolean that_present_name = that.isSetName();
    if (this_present_name || that_present_name) {
      if (!(this_present_name && that_present_name))
        return false;
      if (!this.name.equals(that.name))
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

    boolean this_present_defaultNotebook = this.isSetDefaultNotebook();
    boolean that_present_defaultNotebook = that.isSetDefaultNotebook();
    if (this_present_defaultNotebook || that_present_defaultNotebook) {
      if (!(this_present_defaultNotebook && that_present_defaultNotebook))
        return false;
      if (this.defaultNotebook != that.defaultNotebook)
        return false;
    }

    boolean this_present_serviceCreated = this.isSetServiceCreated();
    boolean that_present_serviceCreated = that.isSetServiceCreated();
    if (this_present_serviceCreated || that_present_serviceCreated) {
      if (!(this_present_serviceCreated && that_present_serviceCreated))
        return false;
      if (this.serviceCreated != that.serviceCreated)
        return false;
    }

    boolean this_present_serviceUpdated = this.isSetServiceUpdated();
    boolean that_present_serviceUpdated = that.isSetServiceUpdated();
    if (this_present_serviceUpdated || that_present_serviceUpdated) {
      if (!(this_present_serviceUpdated && that_present_serviceUpdated))
        return false;
      if (this.serviceUpdated != that.serviceUpdated)
        return false;
    }

    boolean this_present_published = this.isSetPublished();
    boolean that_present_published = that.isSetPublished();
    if (this_present_published || that_present_published) {
      if (!(this_present_published && that_present_published))
        return false;
      if (this.published != that.published)
        return false;
    }

    boolean this_present_stack = this.isSetStack();
    boolean that_present_stack = that.isSetStack();
    if (this_present_stack || that_present_stack) {
      if (!(this_present_stack && that_present_stack))
        return false;
      if (!this.stack.equals(that.stack))
        return false;
    }

    boolean this_present_sharedNotebooks = this.isSetSharedNotebooks();
    boolean that_present_sharedNotebooks = that.isSetSharedNotebooks();
    if (this_present_sharedNotebooks || that_present_sharedNotebooks) {
      if (!(this_present_sharedNotebooks && that_present_sharedNotebooks))
        return false;
      // List equality needs the same size and pairwise equal elements in the same order, using
      // SharedNotebook.equals.
      if (!this.sharedNotebooks.equals(that.sharedNotebooks))
        return false;
    }

    boolean this_present_businessNotebook = this.isSetBusinessNotebook();
    boolean that_present_businessNotebook = that.isSetBusinessNotebook();
    if (this_present_businessNotebook || that_present_businessNotebook) {
      if (!(this_present_businessNotebook && that_present_businessNotebook))
        return false;
      if (!this.businessNotebook.equals(that.businessNotebook))
        return false;
    }

    boolean this_present_contact = this.isSetContact();
    boolean that_present_contact = that.isSetContact();
    if (this_present_contact || that_present_contact) {
      if (!(this_present_contact && that_present_contact))
        return false;
      if (!this.contact.equals(that.contact))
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

    boolean this_present_recipientSettings = this.isSetRecipientSettings();
    boolean that_present_recipientSettings = that.isSetRecipientSettings();
    if (this_present_recipientSettings || that_present_recipientSettings) {
      if (!(this_present_recipientSettings && that_present_recipientSettings))
        return false;
      if (!this.recipientSettings.equals(that.recipientSettings))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Constant for every instance, which keeps it consistent with equals whatever the fields hold.
    return 0;
  }

  /**
   * Applies fields as they arrive, in any order. A field repeated in the stream keeps its last
   * value, and fields missing from the stream keep whatever this instance already held, so read
   * into a fresh Notebook to avoid mixing old and new data.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // GUID
          // A matching id with a different wire type is skipped, leaving the field unchanged
          // instead of failing the read.
          if (field.type == TType.STRING) {
            // String fields need no presence call, because the non-null value itself marks them
            // present.
            this.guid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // NAME
          if (field.type == TType.STRING) {
            this.name = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // UPDATE_SEQUENCE_NUM
          if (field.type == TType.I32) {
            // Value and presence are set together, so the field counts as present even when the
            // decoded number is 0.
            this.updateSequenceNum = iprot.readI32();
            setUpdateSequenceNumIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // DEFAULT_NOTEBOOK
          if (field.type == TType.BOOL) {
            this.defaultNotebook = iprot.readBool();
            setDefaultNotebookIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // SERVICE_CREATED
          if (field.type == TType.I64) {
            this.serviceCreated = iprot.readI64();
            setServiceCreatedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // SERVICE_UPDATED
          if (field.type == TType.I64) {
            this.serviceUpdated = iprot.readI64();
            setServiceUpdatedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // PUBLISHED
          if (field.type == TType.BOOL) {
            this.published = iprot.readBool();
            setPublishedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // STACK
          if (field.type == TType.STRING) {
            this.stack = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // SHARED_NOTEBOOKS
          if (field.type == TType.LIST) {
            // The list header gives the element count, which both presizes the ArrayList and
            // bounds the loop. Each element is a fresh SharedNotebook that reads its own struct
            // from the stream.
            TList _list28 = iprot.readListBegin();
            List<SharedNotebook> _c28 = new ArrayList<SharedNotebook>(_list28.size);
            for (int _i28 = 0; _i28 < _list28.size; ++_i28) {
              SharedNotebook _s29 = new SharedNotebook();
              _s29.read(iprot);
              SharedNotebook _e28 = _s29;
              _c28.add(_e28);
            }
            iprot.readListEnd();
            // The list is assigned only after every element has been read, so an exception partway
            // through leaves the previous list in place.
            this.sharedNotebooks = _c28;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10: // BUSINESS_NOTEBOOK
          if (field.type == TType.STRUCT) {
            // A nested struct is read into a new instance and then stored, replacing any existing
            // one rather than merging into it.
            BusinessNotebook _s30 = new BusinessNotebook();
            _s30.read(iprot);
            this.businessNotebook = _s30;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11: // CONTACT
          if (field.type == TType.STRUCT) {
            User _s31 = new User();
            _s31.read(iprot);
            this.contact = _s31;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 12: // RESTRICTIONS
          if (field.type == TType.STRUCT) {
            NotebookRestrictions _s32 = new NotebookRestrictions();
            _s32.read(iprot);
            this.restrictions = _s32;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 13: // RECIPIENT_SETTINGS
          if (field.type == TType.STRUCT) {
            NotebookRecipientSettings _s33 = new NotebookRecipientSettings();
            _s33.read(iprot);
            this.recipientSettings = _s33;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Ids this class does not define are skipped by type, so a stream with extra fields still
        // reads.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Writes present fields in ascending id order and finishes with a STOP marker, which read uses
   * to end its loop. Absent fields produce no output at all.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetGuid()) {
      oprot.writeFieldBegin(GUID_FIELD_DESC);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetName()) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
      oprot.writeI32(this.updateSequenceNum);
      oprot.writeFieldEnd();
    }
    if (isSetDefaultNotebook()) {
      oprot.writeFieldBegin(DEFAULT_NOTEBOOK_FIELD_DESC);
      oprot.writeBool(this.defaultNotebook);
      oprot.writeFieldEnd();
    }
    if (isSetServiceCreated()) {
      oprot.writeFieldBegin(SERVICE_CREATED_FIELD_DESC);
      oprot.writeI64(this.serviceCreated);
      oprot.writeFieldEnd();
    }
    if (isSetServiceUpdated()) {
      oprot.writeFieldBegin(SERVICE_UPDATED_FIELD_DESC);
      oprot.writeI64(this.serviceUpdated);
      oprot.writeFieldEnd();
    }
    if (isSetPublished()) {
      oprot.writeFieldBegin(PUBLISHED_FIELD_DESC);
      oprot.writeBool(this.published);
      oprot.writeFieldEnd();
    }
    if (isSetStack()) {
      oprot.writeFieldBegin(STACK_FIELD_DESC);
      oprot.writeString(this.stack);
      oprot.writeFieldEnd();
    }
    if (isSetSharedNotebooks()) {
      oprot.writeFieldBegin(SHARED_NOTEBOOKS_FIELD_DESC);
      // The header carries the count taken before iterating, so the list must not change during
      // write or the count and the elements written would disagree. A null element throws
      // NullPointerException at its write call.
      oprot.writeListBegin(new TList(TType.STRUCT, this.sharedNotebooks.size()));
      for (SharedNotebook _e34 : this.sharedNotebooks) {
        _e34.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetBusinessNotebook()) {
      oprot.writeFieldBegin(BUSINESS_NOTEBOOK_FIELD_DESC);
      this.businessNotebook.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetContact()) {
      oprot.writeFieldBegin(CONTACT_FIELD_DESC);
      this.contact.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetRestrictions()) {
      oprot.writeFieldBegin(RESTRICTIONS_FIELD_DESC);
      this.restrictions.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetRecipientSettings()) {
      oprot.writeFieldBegin(RECIPIENT_SETTINGS_FIELD_DESC);
      this.recipientSettings.write(oprot);
      oprot.writeFieldEnd();
    }
    // STOP closes the field sequence; without it, read would go on reading fields past the end of
    // this struct.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
