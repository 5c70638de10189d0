/*
 * Holds one global marketing promotion entry and converts it to and from the Thrift wire format.
 * `read` consumes fields by numeric id until a STOP marker, and `write` emits them in ascending id
 * order. Presence of the primitive fields is tracked in a shared boolean vector, while the object
 * fields count as present when they are non-null. Both `read` and `write` call `validate`, so an
 * instance only crosses the wire once globalId, type, online, startTime and endTime are all set.
 * The entry picture URLs, entry text and entryShowNew are optional and are written only when
 * present.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Marketing Promotion Global
 *
 * Attributes:
 *  - globalId
 *  - type
 *  - entryPicUrl
 *  - entryPicX2Url
 *  - entryText
 *  - entryShowNew
 *  - online
 *  - startTime
 *  - endTime
 */
public class MarketingPromotionGlobal implements TBase<MarketingPromotionGlobal>{
  /**
   * Each descriptor pairs a field name with its wire type and numeric id; the ids must match the
   * case labels in `read`, or incoming fields fall through to the skip branch.
   */
  public static final TStruct STRUCT_DESC = new TStruct("MarketingPromotionGlobal");
  public static final TField GLOBAL_ID_FIELD_DESC = new TField("globalId", TType.I32, (short)1);
  public static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short)2);
  public static final TField ENTRY_PIC_URL_FIELD_DESC = new TField("entryPicUrl", TType.STRING, (short)3);
  public static final TField ENTRY_PIC_X2_URL_FIELD_DESC = new TField("entryPicX2Url", TType.STRING, (short)4);
  public static final TField ENTRY_TEXT_FIELD_DESC = new TField("entryText", TType.STRING, (short)5);
  public static final TField ENTRY_SHOW_NEW_FIELD_DESC = new TField("entryShowNew", TType.BOOL, (short)6);
  public static final TField ONLINE_FIELD_DESC = new TField("online", TType.BOOL, (short)7);
  public static final TField START_TIME_FIELD_DESC = new TField("startTime", TType.I64, (short)8);
  public static final TField END_TIME_FIELD_DESC = new TField("endTime", TType.I64, (short)9);

  /**
   * Primitive fields cannot be null, so whether they hold a real value is recorded in
   * `__isset_vector` rather than in the field itself.
   */
  private int globalId;
  /**
   * 
   * @see MarketingPromotionGlobalType
   */
  private MarketingPromotionGlobalType type;
  /**
   * For these String fields, null means absent: `isSet*`, `equals` and `write` all test for null.
   */
  private String entryPicUrl;
  private String entryPicX2Url;
  private String entryText;
  private boolean entryShowNew;
  private boolean online;
  private long startTime;
  private long endTime;

  // isset id assignments
  public static final int __GLOBALID_ISSET_ID = 0;
  public static final int __ENTRYSHOWNEW_ISSET_ID = 1;
  public static final int __ONLINE_ISSET_ID = 2;
  public static final int __STARTTIME_ISSET_ID = 3;
  public static final int __ENDTIME_ISSET_ID = 4;
  /**
   * The array length of 5 matches the index constants 0 through 4; adding another primitive field
   * needs a new index and a longer array here and in the copy constructor.
   */
  private boolean[] __isset_vector = new boolean[5];

  /**
   * Leaves every field unset, so `write` throws until the five required fields have been assigned
   * through setters.
   */
  public MarketingPromotionGlobal() {
  }

  /**
   * Takes exactly the fields that `validate` requires and marks each primitive among them as set;
   * the optional entry fields and entryShowNew stay absent.
   */
  public MarketingPromotionGlobal(
      int globalId,
      MarketingPromotionGlobalType type,
      boolean online,
      long startTime,
      long endTime)
  {
    this();
    this.globalId = globalId;
    setGlobalIdIsSet(true);
    this.type = type;
    this.online = online;
    setOnlineIsSet(true);
    this.startTime = startTime;
    setStartTimeIsSet(true);
    this.endTime = endTime;
    setEndTimeIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public MarketingPromotionGlobal(MarketingPromotionGlobal other) {
    // A fresh array is allocated so that changing presence flags on the copy does not affect the
    // source object.
    __isset_vector = new boolean[5];
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.globalId = other.globalId;
    if (other.isSetType()) {
      this.type = other.type;
    }
    if (other.isSetEntryPicUrl()) {
      this.entryPicUrl = other.entryPicUrl;
    }
    if (other.isSetEntryPicX2Url()) {
      this.entryPicX2Url = other.entryPicX2Url;
    }
    if (other.isSetEntryText()) {
      this.entryText = other.entryText;
    }
    // The primitives are copied whether or not they are set, which is consistent because their
    // flags were copied from the same source just above.
    this.entryShowNew = other.entryShowNew;
    this.online = other.online;
    this.startTime = other.startTime;
    this.endTime = other.endTime;
  }

  public int getGlobalId() {
    return this.globalId;
  }

  public void setGlobalId(int globalId) {
    this.globalId = globalId;
    setGlobalIdIsSet(true);
  }

  /** Returns true if field globalId is set (has been assigned a value) and false otherwise */
  public boolean isSetGlobalId() {
    return __isset_vector[__GLOBALID_ISSET_ID];
  }

  /**
   * Clearing the flag keeps the stored number: `getGlobalId` still returns it, but `validate` will
   * then reject the object.
   */
  public void setGlobalIdIsSet(boolean __value) {
    __isset_vector[__GLOBALID_ISSET_ID] = __value;
  }

  /**
   * 
   * @see MarketingPromotionGlobalType
   */
  public MarketingPromotionGlobalType getType() {
    return this.type;
  }

  /**
   * 
   * @see MarketingPromotionGlobalType
   */
  public void setType(MarketingPromotionGlobalType type) {
    this.type = type;
  }

  /** Returns true if field type is set (has been assigned a value) and false otherwise */
  public boolean isSetType() {
    return this.type != null;
  }

  /**
   * Passing true has no effect, because presence of `type` comes only from a non-null value;
   * passing false removes the value.
   */
  public void setTypeIsSet(boolean __value) {
    if (!__value) {
      this.type = null;
    }
  }

  public String getEntryPicUrl() {
    return this.entryPicUrl;
  }

  public void setEntryPicUrl(String entryPicUrl) {
    this.entryPicUrl = entryPicUrl;
  }

  /** Returns true if field entryPicUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetEntryPicUrl() {
    return this.entryPicUrl != null;
  }

  public void setEntryPicUrlIsSet(boolean __value) {
    if (!__value) {
      this.entryPicUrl = null;
    }
  }

  public String getEntryPicX2Url() {
    return this.entryPicX2Url;
  }

  public void setEntryPicX2Url(String entryPicX2Url) {
    this.entryPicX2Url = entryPicX2Url;
  }

  /** Returns true if field entryPicX2Url is set (has been assigned a value) and false otherwise */
  public boolean isSetEntryPicX2Url() {
    return this.entryPicX2Url != null;
  }

  public void setEntryPicX2UrlIsSet(boolean __value) {
    if (!__value) {
      this.entryPicX2Url = null;
    }
  }

  public String getEntryText() {
    return this.entryText;
  }

  public void setEntryText(String entryText) {
    this.entryText = entryText;
  }

  /** Returns true if field entryText is set (has been assigned a value) and false otherwise */
  public boolean isSetEntryText() {
    return this.entryText != null;
  }

  public void setEntryTextIsSet(boolean __value) {
    if (!__value) {
      this.entryText = null;
    }
  }

  public boolean isEntryShowNew() {
    return this.entryShowNew;
  }

  /**
   * Marking the flag means `write` emits the field even when the value is false; an unset flag
   * omits it entirely.
   */
  public void setEntryShowNew(boolean entryShowNew) {
    this.entryShowNew = entryShowNew;
    setEntryShowNewIsSet(true);
  }

  /** Returns true if field entryShowNew is set (has been assigned a value) and false otherwise */
  public boolean isSetEntryShowNew() {
    return __isset_vector[__ENTRYSHOWNEW_ISSET_ID];
  }

  public void setEntryShowNewIsSet(boolean __value) {
    __isset_vector[__ENTRYSHOWNEW_ISSET_ID] = __value;
  }

  public boolean isOnline() {
    return this.online;
  }

  public void setOnline(boolean online) {
    this.online = online;
    setOnlineIsSet(true);
  }

  /** Returns true if field online is set (has been assigned a value) and false otherwise */
  public boolean isSetOnline() {
    return __isset_vector[__ONLINE_ISSET_ID];
  }

  public void setOnlineIsSet(boolean __value) {
    __isset_vector[__ONLINE_ISSET_ID] = __value;
  }

  public long getStartTime() {
    return this.startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
    setStartTimeIsSet(true);
  }

  /** Returns true if field startTime is set (has been assigned a value) and false otherwise */
  public boolean isSetStartTime() {
    return __isset_vector[__STARTTIME_ISSET_ID];
  }

  public void setStartTimeIsSet(boolean __value) {
    __isset_vector[__STARTTIME_ISSET_ID] = __value;
  }

  public long getEndTime() {
    return this.endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
    setEndTimeIsSet(true);
  }

  /** Returns true if field endTime is set (has been assigned a value) and false otherwise */
  public boolean isSetEndTime() {
    return __isset_vector[__ENDTIME_ISSET_ID];
  }

  public void setEndTimeIsSet(boolean __value) {
    __isset_vector[__ENDTIME_ISSET_ID] = __value;
  }

  @Override
  public boolean equals(Object o) {
    // The instanceof test also rejects null before any field access.
    if (!(o instanceof MarketingPromotionGlobal))
      return false;
    if (this == o)
      return true;
    MarketingPromotionGlobal that = (MarketingPromotionGlobal) o;

    // The required primitives are compared by value alone; their presence flags play no part in
    // equality.
    if (this.globalId != that.globalId)
      return false;

    // Optional fields follow one pattern: both absent counts as a match and only one present is a
    // mismatch. When both are present the values are compared, so a null type versus ENTRY returns
    // false, while two nulls pass on to the next field.
    boolean this_present_type = this.isSetType();
    boolean that_present_type = that.isSetType();
    if (this_present_type || that_present_type) {
      if (!(this_present_type && that_present_type))
        return false;
      if (!this.type.equals(that.type))
        return false;
    }

    boolean this_present_entryPicUrl = this.isSetEntryPicUrl();
    boolean that_present_entryPicUrl = that.isSetEntryPicUrl();
    if (this_present_entryPicUrl || that_present_entryPicUrl) {
      if (!(this_present_entryPicUrl && that_present_entryPicUrl))
        return false;
      if (!this.entryPicUrl.equals(that.entryPicUrl))
        return false;
    }

    boolean this_present_entryPicX2Url = this.isSetEntryPicX2Url();
    boolean that_present_entryPicX2Url = that.isSetEntryPicX2Url();
    if (this_present_entryPicX2Url || that_present_entryPicX2Url) {
      if (!(this_present_entryPicX2Url && that_present_entryPicX2Url))
        return false;
      if (!this.entryPicX2Url.equals(that.entryPicX2Url))
        return false;
    }

    boolean this_present_entryText = this.isSetEntryText();
    boolean that_present_entryText = that.isSetEntryText();
    if (this_present_entryText || that_present_entryText) {
      if (!(this_present_entryText && that_present_entryText))
        return false;
      if (!this.entryText.equals(that.entryText))
        return false;
    }

    // entryShowNew is compared by its flag first, so two objects with the flag unset are equal
    // even if their raw boolean values differ.
    boolean this_present_entryShowNew = this.isSetEntryShowNew();
    boolean that_present_entryShowNew = that.isSetEntryShowNew();
    if (this_present_entryShowNew || that_present_entryShowNew) {
      if (!(this_present_entryShowNew && that_present_entryShowNew))
        return false;
      if (this.entryShowNew != that.entryShowNew)
        return false;
    }

    if (this.online != that.online)
      return false;

    if (this.startTime != that.startTime)
      return false;

    return this.endTime == that.endTime;
  }

  @Override
  public int hashCode() {
    // A constant hash keeps equal objects hashing equally regardless of which fields are set.
    return 0;
  }

  /**
   * Fields are read in whatever order the stream supplies. An id with the wrong wire type is
   * skipped rather than rejected, and any unknown id is skipped too, so data from a newer peer
   * with extra fields still parses.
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
      switch (field.id)
      {
        case 1: // GLOBAL_ID
          if (field.type == TType.I32) {
            this.globalId = iprot.readI32();
            setGlobalIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // TYPE
          if (field.type == TType.I32) {
            // findByValue maps 1 to ENTRY and every other number to null. An unrecognised number
            // therefore leaves `type` absent, and the `validate` call below throws.
            this.type = MarketingPromotionGlobalType.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // ENTRY_PIC_URL
          if (field.type == TType.STRING) {
            this.entryPicUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // ENTRY_PIC_X2_URL
          if (field.type == TType.STRING) {
            this.entryPicX2Url = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // ENTRY_TEXT
          if (field.type == TType.STRING) {
            this.entryText = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // ENTRY_SHOW_NEW
          if (field.type == TType.BOOL) {
            this.entryShowNew = iprot.readBool();
            setEntryShowNewIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // ONLINE
          if (field.type == TType.BOOL) {
            this.online = iprot.readBool();
            setOnlineIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // START_TIME
          if (field.type == TType.I64) {
            this.startTime = iprot.readI64();
            setStartTimeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // END_TIME
          if (field.type == TType.I64) {
            this.endTime = iprot.readI64();
            setEndTimeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Validation runs after the whole struct is consumed, so fields read before the failure remain
    // assigned on this object when the exception propagates.
    validate();
  }

  /**
   * Validating first means a struct with a missing required field throws before anything,
   * including the struct header, is written.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    oprot.writeFieldBegin(GLOBAL_ID_FIELD_DESC);
    oprot.writeI32(this.globalId);
    oprot.writeFieldEnd();
    // This null test is the same condition that `isSetType` checks.
    if (this.type != null) {
      oprot.writeFieldBegin(TYPE_FIELD_DESC);
      oprot.writeI32(this.type.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetEntryPicUrl()) {
      oprot.writeFieldBegin(ENTRY_PIC_URL_FIELD_DESC);
      oprot.writeString(this.entryPicUrl);
      oprot.writeFieldEnd();
    }
    if (isSetEntryPicX2Url()) {
      oprot.writeFieldBegin(ENTRY_PIC_X2_URL_FIELD_DESC);
      oprot.writeString(this.entryPicX2Url);
      oprot.writeFieldEnd();
    }
    if (isSetEntryText()) {
      oprot.writeFieldBegin(ENTRY_TEXT_FIELD_DESC);
      oprot.writeString(this.entryText);
      oprot.writeFieldEnd();
    }
    if (isSetEntryShowNew()) {
      oprot.writeFieldBegin(ENTRY_SHOW_NEW_FIELD_DESC);
      oprot.writeBool(this.entryShowNew);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(ONLINE_FIELD_DESC);
    oprot.writeBool(this.online);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(START_TIME_FIELD_DESC);
    oprot.writeI64(this.startTime);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(END_TIME_FIELD_DESC);
    oprot.writeI64(this.endTime);
    oprot.writeFieldEnd();
    // The STOP marker is what ends the reader's field loop on the receiving side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * The checks run in field order and throw on the first missing one; the message appends the
   * object's `toString` text.
   */
  public void validate() throws TException {
    // check for required fields
    if (!isSetGlobalId()) {
      throw new TProtocolException("Required field 'globalId' is unset! Struct:" + toString());
    }

    if (!isSetType()) {
      throw new TProtocolException("Required field 'type' is unset! Struct:" + toString());
    }

    if (!isSetOnline()) {
      throw new TProtocolException("Required field 'online' is unset! Struct:" + toString());
    }

    if (!isSetStartTime()) {
      throw new TProtocolException("Required field 'startTime' is unset! Struct:" + toString());
    }

    if (!isSetEndTime()) {
      throw new TProtocolException("Required field 'endTime' is unset! Struct:" + toString());
    }

  }

}
