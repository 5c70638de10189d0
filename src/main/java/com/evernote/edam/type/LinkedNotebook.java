/*
 * Holds a Thrift struct of nine optional strings and two optional ints, and moves it to and from a
 * Thrift protocol. A string field is present when it is non-null, but an int cannot be null, so
 * the two int fields track presence in a separate flag array that their setters, read and the copy
 * constructor keep in step. equals and write look only at present fields, so a cleared int keeps
 * its old number in memory yet drops out of comparisons and output. read and write walk the fields
 * by id, and write ends with the stop marker that read's loop waits for.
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
 * A notebook of another account that this account has joined.
 */
public class LinkedNotebook implements TBase<LinkedNotebook> {
  public static final TStruct STRUCT_DESC = new TStruct("LinkedNotebook");

  /**
   * Each id here must match a case label in read; the two ints use I32 so that read's type check
   * and write's writeI32 agree.
   */
  public static final TField SHARE_NAME_FIELD_DESC = new TField("shareName", TType.STRING, (short) 1);
  public static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 2);
  public static final TField SHARD_ID_FIELD_DESC = new TField("shardId", TType.STRING, (short) 3);
  public static final TField SHARED_NOTEBOOK_GLOBAL_ID_FIELD_DESC = new TField("sharedNotebookGlobalId", TType.STRING, (short) 4);
  public static final TField URI_FIELD_DESC = new TField("uri", TType.STRING, (short) 5);
  public static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 6);
  public static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 7);
  public static final TField NOTE_STORE_URL_FIELD_DESC = new TField("noteStoreUrl", TType.STRING, (short) 8);
  public static final TField WEB_API_URL_PREFIX_FIELD_DESC = new TField("webApiUrlPrefix", TType.STRING, (short) 9);
  public static final TField STACK_FIELD_DESC = new TField("stack", TType.STRING, (short) 10);
  public static final TField BUSINESS_ID_FIELD_DESC = new TField("businessId", TType.I32, (short) 11);

  private String shareName;
  private String username;
  private String shardId;
  private String sharedNotebookGlobalId;
  private String uri;
  private String guid;
  /**
   * Meaningful only while its slot in __isset_vector is set.
   */
  private int updateSequenceNum;
  private String noteStoreUrl;
  private String webApiUrlPrefix;
  private String stack;
  private int businessId;

  // isset id assignments
  private static final int __UPDATESEQUENCENUM_ISSET_ID = 0;
  /**
   * These indexes select slots in __isset_vector; another int field would need its own index and a
   * longer array.
   */
  private static final int __BUSINESSID_ISSET_ID = 1;
  /**
   * One flag per int field; a new object starts with both false, so its ints count as absent even
   * though they hold 0.
   */
  private boolean[] __isset_vector = new boolean[2];

  public LinkedNotebook() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public LinkedNotebook(LinkedNotebook other) {
    // Copying the flags first carries each int's presence over unchanged; the strings below are
    // shared references, which is harmless since Java strings are immutable.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.isSetShareName()) {
      // Unset strings stay null in the copy, so presence matches the source.
      this.shareName = other.shareName;
    }
    if (other.isSetUsername()) {
      this.username = other.username;
    }
    if (other.isSetShardId()) {
      this.shardId = other.shardId;
    }
    if (other.isSetSharedNotebookGlobalId()) {
      this.sharedNotebookGlobalId = other.sharedNotebookGlobalId;
    }
    if (other.isSetUri()) {
      this.uri = other.uri;
    }
    if (other.isSetGuid()) {
      this.guid = other.guid;
    }
    // The int is copied whether or not it is present, because presence lives in the flags already
    // copied, not in the value.
    this.updateSequenceNum = other.updateSequenceNum;
    if (other.isSetNoteStoreUrl()) {
      this.noteStoreUrl = other.noteStoreUrl;
    }
    if (other.isSetWebApiUrlPrefix()) {
      this.webApiUrlPrefix = other.webApiUrlPrefix;
    }
    if (other.isSetStack()) {
      this.stack = other.stack;
    }
    this.businessId = other.businessId;
  }

  public String getShareName() {
    return this.shareName;
  }

  /**
   * Passing null makes the field absent, the same as calling setShareNameIsSet(false).
   */
  public void setShareName(String shareName) {
    this.shareName = shareName;
  }

  /** Returns true if field shareName is set (has been assigned a value) and false otherwise */
  public boolean isSetShareName() {
    return this.shareName != null;
  }

  /**
   * Passing true has no effect; a string field becomes present only when a non-null value is
   * assigned.
   */
  public void setShareNameIsSet(boolean value) {
    if (!value) {
      this.shareName = null;
    }
  }

  public String getUsername() {
    return this.username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  /** Returns true if field username is set (has been assigned a value) and false otherwise */
  public boolean isSetUsername() {
    return this.username != null;
  }

  public void setUsernameIsSet(boolean value) {
    if (!value) {
      this.username = null;
    }
  }

  public String getShardId() {
    return this.shardId;
  }

  public void setShardId(String shardId) {
    this.shardId = shardId;
  }

  /** Returns true if field shardId is set (has been assigned a value) and false otherwise */
  public boolean isSetShardId() {
    return this.shardId != null;
  }

  public void setShardIdIsSet(boolean value) {
    if (!value) {
      this.shardId = null;
    }
  }

  public String getSharedNotebookGlobalId() {
    return this.sharedNotebookGlobalId;
  }

  public void setSharedNotebookGlobalId(String sharedNotebookGlobalId) {
    this.sharedNotebookGlobalId = sharedNotebookGlobalId;
  }

  /** Returns true if field sharedNotebookGlobalId is set (has been assigned a value) and false otherwise */
  public boolean isSetSharedNotebookGlobalId() {
    return this.sharedNotebookGlobalId != null;
  }

  public void setSharedNotebookGlobalIdIsSet(boolean value) {
    if (!value) {
      this.sharedNotebookGlobalId = null;
    }
  }

  public String getUri() {
    return this.uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  /** Returns true if field uri is set (has been assigned a value) and false otherwise */
  public boolean isSetUri() {
    return this.uri != null;
  }

  public void setUriIsSet(boolean value) {
    if (!value) {
      this.uri = null;
    }
  }

  public String getGuid() {
    return this.guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  /** Returns true if field guid is set (has been assigned a value) and false otherwise */
  public boolean isSetGuid() {
    return this.guid != null;
  }

  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }

  /**
   * Returns 0 when never set; isSetUpdateSequenceNum tells that apart from a real 0.
   */
  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  /**
   * Assigning also raises the flag, so even 0 counts as present: setUpdateSequenceNum(0) makes
   * isSetUpdateSequenceNum true, and write then emits field 7.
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
   * Clearing the flag keeps the stored number, so getUpdateSequenceNum still returns it while
   * equals and write treat the field as absent.
   */
  public void setUpdateSequenceNumIsSet(boolean value) {
    __isset_vector[__UPDATESEQUENCENUM_ISSET_ID] = value;
  }

  public String getNoteStoreUrl() {
    return this.noteStoreUrl;
  }

  public void setNoteStoreUrl(String noteStoreUrl) {
    this.noteStoreUrl = noteStoreUrl;
  }

  /** Returns true if field noteStoreUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetNoteStoreUrl() {
    return this.noteStoreUrl != null;
  }

  public void setNoteStoreUrlIsSet(boolean value) {
    if (!value) {
      this.noteStoreUrl = null;
    }
  }

  public String getWebApiUrlPrefix() {
    return this.webApiUrlPrefix;
  }

  public void setWebApiUrlPrefix(String webApiUrlPrefix) {
    this.webApiUrlPrefix = webApiUrlPrefix;
  }

  /** Returns true if field webApiUrlPrefix is set (has been assigned a value) and false otherwise */
  public boolean isSetWebApiUrlPrefix() {
    return this.webApiUrlPrefix != null;
  }

  public void setWebApiUrlPrefixIsSet(boolean value) {
    if (!value) {
      this.webApiUrlPrefix = null;
    }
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
   * Returns 0 when never set, so check isSetBusinessId before trusting the value.
   */
  public int getBusinessId() {
    return this.businessId;
  }

  /**
   * Follows the same flag rule as setUpdateSequenceNum: any value, 0 included, marks the field
   * present.
   */
  public void setBusinessId(int businessId) {
    this.businessId = businessId;
    setBusinessIdIsSet(true);
  }

  /** Returns true if field businessId is set (has been assigned a value) and false otherwise */
  public boolean isSetBusinessId() {
    return __isset_vector[__BUSINESSID_ISSET_ID];
  }

  /**
   * Setting true without calling setBusinessId marks whatever number is stored as present, which
   * is 0 on a new object.
   */
  public void setBusinessIdIsSet(boolean value) {
    __isset_vector[__BUSINESSID_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof LinkedNotebook)
      return this.equals((LinkedNotebook) that);
    return false;
  }

  /**
   * Fields are compared in id order and the first mismatch returns false; a field absent on both
   * sides is skipped, while one present on only one side means the objects differ.
   */
  public boolean equals(LinkedNotebook that) {
    if (that == null)
      return false;

    boolean this_present_shareName = this.isSetShareName();
    boolean that_present_shareName = that.isSetShareName();
    if (this_present_shareName || that_present_shareName) {
      if (!(this_present_shareName && that_present_shareName))
        return false;
      // Strings compare by content, not by reference.
      if (!this.shareName.equals(that.shareName))
        return false;
    }

    boolean this_present_username = this.isSetUsername();
    boolean that_present_username = that.isSetUsername();
    if (this_present_username || that_present_username) {
      if (!(this_present_username && that_present_username))
        return false;
      if (!this.username.equals(that.username))
        return false;
    }

    boolean this_present_shardId = this.isSetShardId();
    boolean that_present_shardId = that.isSetShardId();
    if (this_present_shardId || that_present_shardId) {
      if (!(this_present_shardId && that_present_shardId))
        return false;
      if (!this.shardId.equals(that.shardId))
        return false;
    }

    boolean this_present_sharedNotebookGlobalId = this.isSetSharedNotebookGlobalId();
    boolean that_present_sharedNotebookGlobalId = that.isSetSharedNotebookGlobalId();
    if (this_present_sharedNotebookGlobalId || that_present_sharedNotebookGlobalId) {
      if (!(this_present_sharedNotebookGlobalId && that_present_sharedNotebookGlobalId))
        return false;
      if (!this.sharedNotebookGlobalId.equals(that.sharedNotebookGlobalId))
        return false;
    }

    boolean this_present_uri = this.isSetUri();
    boolean that_present_uri = that.isSetUri();
    if (this_present_uri || that_present_uri) {
      if (!(this_present_uri && that_present_uri))
        return false;
      if (!this.uri.equals(that.uri))
        return false;
    }

    boolean this_present_guid = this.isSetGuid();
    boolean that_present_guid = that.isSetGuid();
    if (this_present_guid || that_present_guid) {
      if (!(this_present_guid && that_present_guid))
        return false;
      if (!this.guid.equals(that.guid))
        return false;
    }

    // For the ints, presence comes from the flags, so a stale number behind a cleared flag never
    // affects the result.
    boolean this_present_updateSequenceNum = this.isSetUpdateSequenceNum();
    boolean that_present_updateSequenceNum = that.isSetUpdateSequenceNum();
    if (this_present_updateSequenceNum || that_present_updateSequenceNum) {
      if (!(this_present_updateSequenceNum && that_present_updateSequenceNum))
        return false;
      if (this.updateSequenceNum != that.updateSequenceNum)
        return false;
    }

    boolean this_present_noteStoreUrl = this.isSetNoteStoreUrl();
    boolean that_present_noteStoreUrl = that.isSetNoteStoreUrl();
    if (this_present_noteStoreUrl || that_present_noteStoreUrl) {
      if (!(this_present_noteStoreUrl && that_present_noteStoreUrl))
        return false;
      if (!this.noteStoreUrl.equals(that.noteStoreUrl))
        return false;
    }

    boolean this_present_webApiUrlPrefix = this.isSetWebApiUrlPrefix();
    boolean that_present_webApiUrlPrefix = that.isSetWebApiUrlPrefix();
    if (this_present_webApiUrlPrefix || that_present_webApiUrlPrefix) {
      if (!(this_present_webApiUrlPrefix && that_present_webApiUrlPrefix))
        return false;
      if (!this.webApiUrlPrefix.equals(that.webApiUrlPrefix))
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

    // For example, businessId 5 on one side and 7 on the other, with both flags clear, never
    // reaches the value check, and the objects can still be equal.
    boolean this_present_businessId = this.isSetBusinessId();
    boolean that_present_businessId = that.isSetBusinessId();
    if (this_present_businessId || that_present_businessId) {
      if (!(this_present_businessId && that_present_businessId))
        return false;
      if (this.businessId != that.businessId)
        return false;
    }

    return true;
  }

  /**
   * A constant hash stays consistent with equals, which ignores absent fields and stale int
   * values.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Reads fields until the stop marker; fields missing from the stream keep their current values
   * and flags because nothing is reset first, and a repeated id overwrites the earlier value.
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
        case 1: // SHARE_NAME
          if (field.type == TType.STRING) {
            this.shareName = iprot.readString();
          } else { 
            // A known id with an unexpected wire type is skipped rather than failing the read,
            // which leaves the field as it was.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // USERNAME
          if (field.type == TType.STRING) {
            this.username = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // SHARD_ID
          if (field.type == TType.STRING) {
            this.shardId = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // SHARED_NOTEBOOK_GLOBAL_ID
          if (field.type == TType.STRING) {
            this.sharedNotebookGlobalId = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // URI
          if (field.type == TType.STRING) {
            this.uri = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // GUID
          if (field.type == TType.STRING) {
            this.guid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // UPDATE_SEQUENCE_NUM
          // For instance, a stream holding only field 7 with value 42 leaves updateSequenceNum at
          // 42 and present, and businessId at 0 and absent.
          if (field.type == TType.I32) {
            this.updateSequenceNum = iprot.readI32();
            // The flag must be raised here because the assignment alone leaves
            // isSetUpdateSequenceNum false, and write would then drop the value just read.
            setUpdateSequenceNumIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // NOTE_STORE_URL
          if (field.type == TType.STRING) {
            this.noteStoreUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // WEB_API_URL_PREFIX
          if (field.type == TType.STRING) {
            this.webApiUrlPrefix = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10: // STACK
          if (field.type == TType.STRING) {
            this.stack = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11: // BUSINESS_ID
          if (field.type == TType.I32) {
            this.businessId = iprot.readI32();
            // Same reason as field 7: without the flag, a businessId just read would be left out
            // of the next write.
            setBusinessIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Ids this class does not know are skipped, so a stream with extra fields still parses.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Writes fields in ascending id order and omits absent ones, so a new object with nothing set
   * writes only the stop marker.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    // Each string is written only when non-null, so an absent field puts nothing on the wire.
    if (isSetShareName()) {
      oprot.writeFieldBegin(SHARE_NAME_FIELD_DESC);
      oprot.writeString(this.shareName);
      oprot.writeFieldEnd();
    }
    if (isSetUsername()) {
      oprot.writeFieldBegin(USERNAME_FIELD_DESC);
      oprot.writeString(this.username);
      oprot.writeFieldEnd();
    }
    if (isSetShardId()) {
      oprot.writeFieldBegin(SHARD_ID_FIELD_DESC);
      oprot.writeString(this.shardId);
      oprot.writeFieldEnd();
    }
    if (isSetSharedNotebookGlobalId()) {
      oprot.writeFieldBegin(SHARED_NOTEBOOK_GLOBAL_ID_FIELD_DESC);
      oprot.writeString(this.sharedNotebookGlobalId);
      oprot.writeFieldEnd();
    }
    if (isSetUri()) {
      oprot.writeFieldBegin(URI_FIELD_DESC);
      oprot.writeString(this.uri);
      oprot.writeFieldEnd();
    }
    if (isSetGuid()) {
      oprot.writeFieldBegin(GUID_FIELD_DESC);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    // Only the flag decides whether the int is written, since an int can never be null.
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
      oprot.writeI32(this.updateSequenceNum);
      oprot.writeFieldEnd();
    }
    if (isSetNoteStoreUrl()) {
      oprot.writeFieldBegin(NOTE_STORE_URL_FIELD_DESC);
      oprot.writeString(this.noteStoreUrl);
      oprot.writeFieldEnd();
    }
    if (isSetWebApiUrlPrefix()) {
      oprot.writeFieldBegin(WEB_API_URL_PREFIX_FIELD_DESC);
      oprot.writeString(this.webApiUrlPrefix);
      oprot.writeFieldEnd();
    }
    if (isSetStack()) {
      oprot.writeFieldBegin(STACK_FIELD_DESC);
      oprot.writeString(this.stack);
      oprot.writeFieldEnd();
    }
    if (isSetBusinessId()) {
      oprot.writeFieldBegin(BUSINESS_ID_FIELD_DESC);
      oprot.writeI32(this.businessId);
      oprot.writeFieldEnd();
    }
    // Ends the field list; read's loop stops only at this marker.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
