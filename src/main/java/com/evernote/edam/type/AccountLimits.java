/*
 * A Thrift struct of twelve optional numeric limits for an account: three are 64-bit and nine are
 * 32-bit. Because primitives cannot be null, each field pairs with a flag in __isset_vector. The
 * setters and read raise that flag, the IsSet setters can clear it, and equals and write only
 * consider fields whose flag is up. The copy constructor duplicates both values and flags, so a
 * copy compares equal to its source. read accepts fields in any order and skips unknown ids or
 * mismatched types, while write emits the set fields in id order and ends with STOP.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Limits that apply to an account of one service level.
 */
public class AccountLimits implements TBase<AccountLimits> {
  /**
   * Passed to writeStructBegin at the start of every write call.
   */
  public static final TStruct STRUCT_DESC = new TStruct("AccountLimits");

  /**
   * Each descriptor pairs the name, wire type and field id used by write. read matches on the id
   * and type only, so changing an id here without changing read's case labels would make the two
   * disagree.
   */
  public static final TField USER_MAIL_LIMIT_DAILY_FIELD_DESC = new TField("userMailLimitDaily", TType.I32, (short) 1);
  /**
   * noteSizeMax, resourceSizeMax and uploadLimit are declared I64 and read with readI64; the other
   * nine fields are I32.
   */
  public static final TField NOTE_SIZE_MAX_FIELD_DESC = new TField("noteSizeMax", TType.I64, (short) 2);
  public static final TField RESOURCE_SIZE_MAX_FIELD_DESC = new TField("resourceSizeMax", TType.I64, (short) 3);
  public static final TField USER_LINKED_NOTEBOOK_MAX_FIELD_DESC = new TField("userLinkedNotebookMax", TType.I32, (short) 4);
  public static final TField UPLOAD_LIMIT_FIELD_DESC = new TField("uploadLimit", TType.I64, (short) 5);
  public static final TField USER_NOTE_COUNT_MAX_FIELD_DESC = new TField("userNoteCountMax", TType.I32, (short) 6);
  public static final TField USER_NOTEBOOK_COUNT_MAX_FIELD_DESC = new TField("userNotebookCountMax", TType.I32, (short) 7);
  public static final TField USER_TAG_COUNT_MAX_FIELD_DESC = new TField("userTagCountMax", TType.I32, (short) 8);
  public static final TField NOTE_TAG_COUNT_MAX_FIELD_DESC = new TField("noteTagCountMax", TType.I32, (short) 9);
  public static final TField USER_SAVED_SEARCHES_MAX_FIELD_DESC = new TField("userSavedSearchesMax", TType.I32, (short) 10);
  public static final TField NOTE_RESOURCE_COUNT_MAX_FIELD_DESC = new TField("noteResourceCountMax", TType.I32, (short) 11);
  /**
   * Field 12 is the highest id, and both read's switch and write's chain of checks end with it.
   * Any new field needs a descriptor, a flag index, a read case and a write branch before it can
   * round-trip.
   */
  public static final TField USER_ADVERTISED_DEVICE_LIMIT_FIELD_DESC = new TField("userAdvertisedDeviceLimit", TType.I32, (short) 12);

  /**
   * Primitive storage starts at 0, and a 0 here means nothing until the matching flag says the
   * field was set.
   */
  private int userMailLimitDaily;
  private long noteSizeMax;
  private long resourceSizeMax;
  private int userLinkedNotebookMax;
  private long uploadLimit;
  private int userNoteCountMax;
  private int userNotebookCountMax;
  private int userTagCountMax;
  private int noteTagCountMax;
  private int userSavedSearchesMax;
  private int noteResourceCountMax;
  private int userAdvertisedDeviceLimit;

  // isset id assignments
  private static final int __USERMAILLIMITDAILY_ISSET_ID = 0;
  /**
   * The indexes run from 0 to 11 in field-id order, each one less than its field id. Every index
   * must be unique and below the array length, or two fields would share a flag or the array
   * access would throw ArrayIndexOutOfBoundsException.
   */
  private static final int __NOTESIZEMAX_ISSET_ID = 1;
  private static final int __RESOURCESIZEMAX_ISSET_ID = 2;
  private static final int __USERLINKEDNOTEBOOKMAX_ISSET_ID = 3;
  private static final int __UPLOADLIMIT_ISSET_ID = 4;
  private static final int __USERNOTECOUNTMAX_ISSET_ID = 5;
  private static final int __USERNOTEBOOKCOUNTMAX_ISSET_ID = 6;
  private static final int __USERTAGCOUNTMAX_ISSET_ID = 7;
  private static final int __NOTETAGCOUNTMAX_ISSET_ID = 8;
  private static final int __USERSAVEDSEARCHESMAX_ISSET_ID = 9;
  private static final int __NOTERESOURCECOUNTMAX_ISSET_ID = 10;
  private static final int __USERADVERTISEDDEVICELIMIT_ISSET_ID = 11;
  /**
   * Twelve flags, one per field, all false on a fresh instance; the length must grow with any new
   * index.
   */
  private boolean[] __isset_vector = new boolean[12];

  /**
   * A fresh instance has every field unset, so write emits an empty struct and equals matches only
   * other fully unset instances.
   */
  public AccountLimits() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public AccountLimits(AccountLimits other) {
    // The flags are copied into this instance's own array, allocated at length 12 by the field
    // initializer, so later IsSet changes on either object stay separate. A null other throws
    // NullPointerException here, before any field is copied.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // Values are copied even for unset fields, so a copy carries over stale values as well. All
    // the fields are primitives, so no object is shared.
    this.userMailLimitDaily = other.userMailLimitDaily;
    this.noteSizeMax = other.noteSizeMax;
    this.resourceSizeMax = other.resourceSizeMax;
    this.userLinkedNotebookMax = other.userLinkedNotebookMax;
    this.uploadLimit = other.uploadLimit;
    this.userNoteCountMax = other.userNoteCountMax;
    this.userNotebookCountMax = other.userNotebookCountMax;
    this.userTagCountMax = other.userTagCountMax;
    this.noteTagCountMax = other.noteTagCountMax;
    this.userSavedSearchesMax = other.userSavedSearchesMax;
    this.noteResourceCountMax = other.noteResourceCountMax;
    this.userAdvertisedDeviceLimit = other.userAdvertisedDeviceLimit;
  }

  /**
   * Returns 0 both when the field is unset and when it was set to 0; pair it with
   * isSetUserMailLimitDaily to tell the two apart.
   */
  public int getUserMailLimitDaily() {
    return this.userMailLimitDaily;
  }

  /**
   * Any int is accepted, including negatives and 0. Setting the value also raises its flag, which
   * is what makes write send it.
   */
  public void setUserMailLimitDaily(int userMailLimitDaily) {
    this.userMailLimitDaily = userMailLimitDaily;
    setUserMailLimitDailyIsSet(true);
  }

  /** Returns true if field userMailLimitDaily is set (has been assigned a value) and false otherwise */
  public boolean isSetUserMailLimitDaily() {
    return __isset_vector[__USERMAILLIMITDAILY_ISSET_ID];
  }

  /**
   * Clearing the flag does not reset the stored value. getUserMailLimitDaily still returns it, but
   * write and equals ignore it.
   */
  public void setUserMailLimitDailyIsSet(boolean value) {
    __isset_vector[__USERMAILLIMITDAILY_ISSET_ID] = value;
  }

  /**
   * Returns a long, so a value above Integer.MAX_VALUE survives, because the field, the wire type
   * and the reader are all 64-bit.
   */
  public long getNoteSizeMax() {
    return this.noteSizeMax;
  }

  /**
   * Takes a long to match the I64 wire type; setting 0 still marks the field as present.
   */
  public void setNoteSizeMax(long noteSizeMax) {
    this.noteSizeMax = noteSizeMax;
    setNoteSizeMaxIsSet(true);
  }

  /** Returns true if field noteSizeMax is set (has been assigned a value) and false otherwise */
  public boolean isSetNoteSizeMax() {
    return __isset_vector[__NOTESIZEMAX_ISSET_ID];
  }

  /**
   * Passing false hides noteSizeMax from write and equals without touching the stored long.
   * Passing true marks whatever value is stored as present, which is 0 on a fresh instance.
   */
  public void setNoteSizeMaxIsSet(boolean value) {
    __isset_vector[__NOTESIZEMAX_ISSET_ID] = value;
  }

  public long getResourceSizeMax() {
    return this.resourceSizeMax;
  }

  /**
   * Stores the value and raises flag index 2, so write then sends it as field 3.
   */
  public void setResourceSizeMax(long resourceSizeMax) {
    this.resourceSizeMax = resourceSizeMax;
    setResourceSizeMaxIsSet(true);
  }

  /** Returns true if field resourceSizeMax is set (has been assigned a value) and false otherwise */
  public boolean isSetResourceSizeMax() {
    return __isset_vector[__RESOURCESIZEMAX_ISSET_ID];
  }

  public void setResourceSizeMaxIsSet(boolean value) {
    __isset_vector[__RESOURCESIZEMAX_ISSET_ID] = value;
  }

  public int getUserLinkedNotebookMax() {
    return this.userLinkedNotebookMax;
  }

  /**
   * Stores the int and raises flag index 3, so write sends it as field 4 with type I32.
   */
  public void setUserLinkedNotebookMax(int userLinkedNotebookMax) {
    this.userLinkedNotebookMax = userLinkedNotebookMax;
    setUserLinkedNotebookMaxIsSet(true);
  }

  /** Returns true if field userLinkedNotebookMax is set (has been assigned a value) and false otherwise */
  public boolean isSetUserLinkedNotebookMax() {
    return __isset_vector[__USERLINKEDNOTEBOOKMAX_ISSET_ID];
  }

  public void setUserLinkedNotebookMaxIsSet(boolean value) {
    __isset_vector[__USERLINKEDNOTEBOOKMAX_ISSET_ID] = value;
  }

  public long getUploadLimit() {
    return this.uploadLimit;
  }

  /**
   * uploadLimit is the third 64-bit field. Its flag sits at index 4, and it goes on the wire as
   * field 5.
   */
  public void setUploadLimit(long uploadLimit) {
    this.uploadLimit = uploadLimit;
    setUploadLimitIsSet(true);
  }

  /** Returns true if field uploadLimit is set (has been assigned a value) and false otherwise */
  public boolean isSetUploadLimit() {
    return __isset_vector[__UPLOADLIMIT_ISSET_ID];
  }

  /**
   * Setting true without a prior setUploadLimit marks the default 0 as a real value, which write
   * will then send.
   */
  public void setUploadLimitIsSet(boolean value) {
    __isset_vector[__UPLOADLIMIT_ISSET_ID] = value;
  }

  public int getUserNoteCountMax() {
    return this.userNoteCountMax;
  }

  /**
   * Flag index 5, wire field 6. The value is not range-checked.
   */
  public void setUserNoteCountMax(int userNoteCountMax) {
    this.userNoteCountMax = userNoteCountMax;
    setUserNoteCountMaxIsSet(true);
  }

  /** Returns true if field userNoteCountMax is set (has been assigned a value) and false otherwise */
  public boolean isSetUserNoteCountMax() {
    return __isset_vector[__USERNOTECOUNTMAX_ISSET_ID];
  }

  public void setUserNoteCountMaxIsSet(boolean value) {
    __isset_vector[__USERNOTECOUNTMAX_ISSET_ID] = value;
  }

  public int getUserNotebookCountMax() {
    return this.userNotebookCountMax;
  }

  /**
   * Flag index 6, wire field 7.
   */
  public void setUserNotebookCountMax(int userNotebookCountMax) {
    this.userNotebookCountMax = userNotebookCountMax;
    setUserNotebookCountMaxIsSet(true);
  }

  /** Returns true if field userNotebookCountMax is set (has been assigned a value) and false otherwise */
  public boolean isSetUserNotebookCountMax() {
    return __isset_vector[__USERNOTEBOOKCOUNTMAX_ISSET_ID];
  }

  public void setUserNotebookCountMaxIsSet(boolean value) {
    __isset_vector[__USERNOTEBOOKCOUNTMAX_ISSET_ID] = value;
  }

  public int getUserTagCountMax() {
    return this.userTagCountMax;
  }

  /**
   * Flag index 7, wire field 8.
   */
  public void setUserTagCountMax(int userTagCountMax) {
    this.userTagCountMax = userTagCountMax;
    setUserTagCountMaxIsSet(true);
  }

  /** Returns true if field userTagCountMax is set (has been assigned a value) and false otherwise */
  public boolean isSetUserTagCountMax() {
    return __isset_vector[__USERTAGCOUNTMAX_ISSET_ID];
  }

  public void setUserTagCountMaxIsSet(boolean value) {
    __isset_vector[__USERTAGCOUNTMAX_ISSET_ID] = value;
  }

  public int getNoteTagCountMax() {
    return this.noteTagCountMax;
  }

  /**
   * Flag index 8, wire field 9.
   */
  public void setNoteTagCountMax(int noteTagCountMax) {
    this.noteTagCountMax = noteTagCountMax;
    setNoteTagCountMaxIsSet(true);
  }

  /** Returns true if field noteTagCountMax is set (has been assigned a value) and false otherwise */
  public boolean isSetNoteTagCountMax() {
    return __isset_vector[__NOTETAGCOUNTMAX_ISSET_ID];
  }

  public void setNoteTagCountMaxIsSet(boolean value) {
    __isset_vector[__NOTETAGCOUNTMAX_ISSET_ID] = value;
  }

  public int getUserSavedSearchesMax() {
    return this.userSavedSearchesMax;
  }

  /**
   * Flag index 9, wire field 10.
   */
  public void setUserSavedSearchesMax(int userSavedSearchesMax) {
    this.userSavedSearchesMax = userSavedSearchesMax;
    setUserSavedSearchesMaxIsSet(true);
  }

  /** Returns true if field userSavedSearchesMax is set (has been assigned a value) and false otherwise */
  public boolean isSetUserSavedSearchesMax() {
    return __isset_vector[__USERSAVEDSEARCHESMAX_ISSET_ID];
  }

  public void setUserSavedSearchesMaxIsSet(boolean value) {
    __isset_vector[__USERSAVEDSEARCHESMAX_ISSET_ID] = value;
  }

  public int getNoteResourceCountMax() {
    return this.noteResourceCountMax;
  }

  /**
   * Flag index 10, wire field 11.
   */
  public void setNoteResourceCountMax(int noteResourceCountMax) {
    this.noteResourceCountMax = noteResourceCountMax;
    setNoteResourceCountMaxIsSet(true);
  }

  /** Returns true if field noteResourceCountMax is set (has been assigned a value) and false otherwise */
  public boolean isSetNoteResourceCountMax() {
    return __isset_vector[__NOTERESOURCECOUNTMAX_ISSET_ID];
  }

  public void setNoteResourceCountMaxIsSet(boolean value) {
    __isset_vector[__NOTERESOURCECOUNTMAX_ISSET_ID] = value;
  }

  public int getUserAdvertisedDeviceLimit() {
    return this.userAdvertisedDeviceLimit;
  }

  /**
   * Flag index 11, which is the last slot in the twelve-element array, and wire field 12.
   */
  public void setUserAdvertisedDeviceLimit(int userAdvertisedDeviceLimit) {
    this.userAdvertisedDeviceLimit = userAdvertisedDeviceLimit;
    setUserAdvertisedDeviceLimitIsSet(true);
  }

  /** Returns true if field userAdvertisedDeviceLimit is set (has been assigned a value) and false otherwise */
  public boolean isSetUserAdvertisedDeviceLimit() {
    // Reads the last flag slot; an index of 12 or more would throw, since the array has twelve
    // entries.
    return __isset_vector[__USERADVERTISEDDEVICELIMIT_ISSET_ID];
  }

  public void setUserAdvertisedDeviceLimitIsSet(boolean value) {
    __isset_vector[__USERADVERTISEDDEVICELIMIT_ISSET_ID] = value;
  }

  /**
   * Delegates to the typed overload only for AccountLimits instances, including subclasses; any
   * other type is unequal.
   */
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof AccountLimits)
      return this.equals((AccountLimits) that);
    return false;
  }

  /**
   * Walks the twelve fields in id order under one rule: both unset matches, one set and one unset
   * fails, and both set must hold equal values. The first mismatch returns false. For example, if
   * A has noteSizeMax set to 0 and B has it unset, they differ, while two instances with every
   * field unset are equal whatever values they store.
   */
  public boolean equals(AccountLimits that) {
    if (that == null)
      return false;

    boolean this_present_userMailLimitDaily = this.isSetUserMailLimitDaily();
    boolean that_present_userMailLimitDaily = that.isSetUserMailLimitDaily();
    if (this_present_userMailLimitDaily || that_present_userMailLimitDaily) {
      if (!(this_present_userMailLimitDaily && that_present_userMailLimitDaily))
        return false;
      if (this.userMailLimitDaily != that.userMailLimitDaily)
        return false;
    }

    boolean this_present_noteSizeMax = this.isSetNoteSizeMax();
    boolean that_present_noteSizeMax = that.isSetNoteSizeMax();
    if (this_present_noteSizeMax || that_present_noteSizeMax) {
      if (!(this_present_noteSizeMax && that_present_noteSizeMax))
        return false;
      // 64-bit values are compared with != directly, just like the 32-bit ones.
      if (this.noteSizeMax != that.noteSizeMax)
        return false;
    }

    boolean this_present_resourceSizeMax = this.isSetResourceSizeMax();
    boolean that_present_resourceSizeMax = that.isSetResourceSizeMax();
    if (this_present_resourceSizeMax || that_present_resourceSizeMax) {
      if (!(this_present_resourceSizeMax && that_present_resourceSizeMax))
        return false;
      if (this.resourceSizeMax != that.resourceSizeMax)
        return false;
    }

    boolean this_present_userLinkedNotebookMax = this.isSetUserLinkedNotebookMax();
    boolean that_present_userLinkedNotebookMax = that.isSetUserLinkedNotebookMax();
    if (this_present_userLinkedNotebookMax || that_present_userLinkedNotebookMax) {
      if (!(this_present_userLinkedNotebookMax && that_present_userLinkedNotebookMax))
        return false;
      if (this.userLinkedNotebookMax != that.userLinkedNotebookMax)
        return false;
    }

    boolean this_present_uploadLimit = this.isSetUploadLimit();
    boolean that_present_uploadLimit = that.isSetUploadLimit();
    if (this_present_uploadLimit || that_present_uploadLimit) {
      if (!(this_present_uploadLimit && that_present_uploadLimit))
        return false;
      if (this.uploadLimit != that.uploadLimit)
        return false;
    }

    boolean this_present_userNoteCountMax = this.isSetUserNoteCountMax();
    boolean that_present_userNoteCountMax = that.isSetUserNoteCountMax();
    if (this_present_userNoteCountMax || that_present_userNoteCountMax) {
      if (!(this_present_userNoteCountMax && that_present_userNoteCountMax))
        return false;
      if (this.userNoteCountMax != that.userNoteCountMax)
        return false;
    }

    boolean this_present_userNotebookCountMax = this.isSetUserNotebookCountMax();
    boolean that_present_userNotebookCountMax = that.isSetUserNotebookCountMax();
    if (this_present_userNotebookCountMax || that_present_userNotebookCountMax) {
      if (!(this_present_userNotebookCountMax && that_present_userNotebookCountMax))
        return false;
      if (this.userNotebookCountMax != that.userNotebookCountMax)
        return false;
    }

    boolean this_present_userTagCountMax = this.isSetUserTagCountMax();
    boolean that_present_userTagCountMax = that.isSetUserTagCountMax();
    if (this_present_userTagCountMax || that_present_userTagCountMax) {
      if (!(this_present_userTagCountMax && that_present_userTagCountMax))
        return false;
      if (this.userTagCountMax != that.userTagCountMax)
        return false;
    }

    boolean this_present_noteTagCountMax = this.isSetNoteTagCountMax();
    boolean that_present_noteTagCountMax = that.isSetNoteTagCountMax();
    if (this_present_noteTagCountMax || that_present_noteTagCountMax) {
      if (!(this_present_noteTagCountMax && that_present_noteTagCountMax))
        return false;
      if (this.noteTagCountMax != that.noteTagCountMax)
        return false;
    }

    boolean this_present_userSavedSearchesMax = this.isSetUserSavedSearchesMax();
    boolean that_present_userSavedSearchesMax = that.isSetUserSavedSearchesMax();
    if (this_present_userSavedSearchesMax || that_present_userSavedSearchesMax) {
      if (!(this_present_userSavedSearchesMax && that_present_userSavedSearchesMax))
        return false;
      if (this.userSavedSearchesMax != that.userSavedSearchesMax)
        return false;
    }

    boolean this_present_noteResourceCountMax = this.isSetNoteResourceCountMax();
    boolean that_present_noteResourceCountMax = that.isSetNoteResourceCountMax();
    if (this_present_noteResourceCountMax || that_present_noteResourceCountMax) {
      if (!(this_present_noteResourceCountMax && that_present_noteResourceCountMax))
        return false;
      if (this.noteResourceCountMax != that.noteResourceCountMax)
        return false;
    }

    boolean this_present_userAdvertisedDeviceLimit = this.isSetUserAdvertisedDeviceLimit();
    boolean that_present_userAdvertisedDeviceLimit = that.isSetUserAdvertisedDeviceLimit();
    if (this_present_userAdvertisedDeviceLimit || that_present_userAdvertisedDeviceLimit) {
      if (!(this_present_userAdvertisedDeviceLimit && that_present_userAdvertisedDeviceLimit))
        return false;
      if (this.userAdvertisedDeviceLimit != that.userAdvertisedDeviceLimit)
        return false;
    }

    return true;
  }

  /**
   * A constant hash keeps the contract with equals, since any two equal instances hash alike; it
   * does not vary with field values.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Loops over field headers until STOP, dispatching on the field id. Each case checks the wire
   * type before reading, so a mismatched type is skipped and its flag stays down; on a match the
   * value is stored and the flag raised. A field id seen twice keeps the last value.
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
        // Field 1 expects I32. For example, a header with id 1 and type I32 followed by 500 leaves
        // userMailLimitDaily at 500 with flag 0 raised.
        case 1: // USER_MAIL_LIMIT_DAILY
          if (field.type == TType.I32) {
            this.userMailLimitDaily = iprot.readI32();
            setUserMailLimitDailyIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Field 2 is 64-bit, so the check is against I64; an I32 sent under id 2 is skipped, not
        // widened.
        case 2: // NOTE_SIZE_MAX
          if (field.type == TType.I64) {
            this.noteSizeMax = iprot.readI64();
            setNoteSizeMaxIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // RESOURCE_SIZE_MAX
          if (field.type == TType.I64) {
            this.resourceSizeMax = iprot.readI64();
            setResourceSizeMaxIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // USER_LINKED_NOTEBOOK_MAX
          if (field.type == TType.I32) {
            this.userLinkedNotebookMax = iprot.readI32();
            setUserLinkedNotebookMaxIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // uploadLimit also requires I64, and readI64 returns the full long with no narrowing.
        case 5: // UPLOAD_LIMIT
          if (field.type == TType.I64) {
            this.uploadLimit = iprot.readI64();
            setUploadLimitIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // USER_NOTE_COUNT_MAX
          if (field.type == TType.I32) {
            this.userNoteCountMax = iprot.readI32();
            setUserNoteCountMaxIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // USER_NOTEBOOK_COUNT_MAX
          if (field.type == TType.I32) {
            this.userNotebookCountMax = iprot.readI32();
            setUserNotebookCountMaxIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // USER_TAG_COUNT_MAX
          if (field.type == TType.I32) {
            this.userTagCountMax = iprot.readI32();
            setUserTagCountMaxIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // NOTE_TAG_COUNT_MAX
          if (field.type == TType.I32) {
            this.noteTagCountMax = iprot.readI32();
            setNoteTagCountMaxIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10: // USER_SAVED_SEARCHES_MAX
          if (field.type == TType.I32) {
            this.userSavedSearchesMax = iprot.readI32();
            setUserSavedSearchesMaxIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11: // NOTE_RESOURCE_COUNT_MAX
          if (field.type == TType.I32) {
            this.noteResourceCountMax = iprot.readI32();
            setNoteResourceCountMaxIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 12: // USER_ADVERTISED_DEVICE_LIMIT
          if (field.type == TType.I32) {
            this.userAdvertisedDeviceLimit = iprot.readI32();
            setUserAdvertisedDeviceLimitIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Ids outside 1 to 12 are skipped by their wire type, so a newer server's extra fields are
        // discarded without error.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // readFieldEnd closes each field, including skipped ones, before the next header is read.
      iprot.readFieldEnd();
    }
    // Finishes at readStructEnd without checking which flags were raised, so any subset of the
    // twelve fields is accepted, including none.
    iprot.readStructEnd();
  }

  /**
   * Writes the struct header, then each set field in ascending id order with its descriptor and
   * value, then STOP. Unset fields are left out rather than written as 0, so a reader sees them as
   * absent. An instance with no flags raised produces only the header and STOP.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetUserMailLimitDaily()) {
      oprot.writeFieldBegin(USER_MAIL_LIMIT_DAILY_FIELD_DESC);
      oprot.writeI32(this.userMailLimitDaily);
      oprot.writeFieldEnd();
    }
    // 64-bit fields go out with writeI64 to match the I64 type in their descriptors.
    if (isSetNoteSizeMax()) {
      oprot.writeFieldBegin(NOTE_SIZE_MAX_FIELD_DESC);
      oprot.writeI64(this.noteSizeMax);
      oprot.writeFieldEnd();
    }
    if (isSetResourceSizeMax()) {
      oprot.writeFieldBegin(RESOURCE_SIZE_MAX_FIELD_DESC);
      oprot.writeI64(this.resourceSizeMax);
      oprot.writeFieldEnd();
    }
    if (isSetUserLinkedNotebookMax()) {
      oprot.writeFieldBegin(USER_LINKED_NOTEBOOK_MAX_FIELD_DESC);
      oprot.writeI32(this.userLinkedNotebookMax);
      oprot.writeFieldEnd();
    }
    if (isSetUploadLimit()) {
      oprot.writeFieldBegin(UPLOAD_LIMIT_FIELD_DESC);
      oprot.writeI64(this.uploadLimit);
      oprot.writeFieldEnd();
    }
    if (isSetUserNoteCountMax()) {
      oprot.writeFieldBegin(USER_NOTE_COUNT_MAX_FIELD_DESC);
      oprot.writeI32(this.userNoteCountMax);
      oprot.writeFieldEnd();
    }
    if (isSetUserNotebookCountMax()) {
      oprot.writeFieldBegin(USER_NOTEBOOK_COUNT_MAX_FIELD_DESC);
      oprot.writeI32(this.userNotebookCountMax);
      oprot.writeFieldEnd();
    }
    if (isSetUserTagCountMax()) {
      oprot.writeFieldBegin(USER_TAG_COUNT_MAX_FIELD_DESC);
      oprot.writeI32(this.userTagCountMax);
      oprot.writeFieldEnd();
    }
    if (isSetNoteTagCountMax()) {
      oprot.writeFieldBegin(NOTE_TAG_COUNT_MAX_FIELD_DESC);
      oprot.writeI32(this.noteTagCountMax);
      oprot.writeFieldEnd();
    }
    if (isSetUserSavedSearchesMax()) {
      oprot.writeFieldBegin(USER_SAVED_SEARCHES_MAX_FIELD_DESC);
      oprot.writeI32(this.userSavedSearchesMax);
      oprot.writeFieldEnd();
    }
    if (isSetNoteResourceCountMax()) {
      oprot.writeFieldBegin(NOTE_RESOURCE_COUNT_MAX_FIELD_DESC);
      oprot.writeI32(this.noteResourceCountMax);
      oprot.writeFieldEnd();
    }
    if (isSetUserAdvertisedDeviceLimit()) {
      oprot.writeFieldBegin(USER_ADVERTISED_DEVICE_LIMIT_FIELD_DESC);
      oprot.writeI32(this.userAdvertisedDeviceLimit);
      oprot.writeFieldEnd();
    }
    // The STOP marker is what ends read's loop on the receiving side; without it, a reader would
    // keep consuming bytes as field headers.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
