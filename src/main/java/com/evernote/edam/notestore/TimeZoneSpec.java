/*
 * A Thrift struct describing a time zone by an optional string id, a raw UTC offset and a
 * daylight-saving adjustment in milliseconds, and two 64-bit values for the next entry into and
 * exit from daylight saving. The string counts as set when non-null. The four primitive fields
 * cannot be null, so each has a flag in a shared boolean array that its setter and read raise.
 * equals, read and write all consult those flags, so a field holding 0 that was never assigned is
 * treated as absent. read accepts fields in any order, and write emits set fields in id order and
 * ends with STOP.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Description of the device time zone, used to find the matching server time zone.
 */
public class TimeZoneSpec implements TBase<TimeZoneSpec> {
  public static final TStruct STRUCT_DESC = new TStruct("TimeZoneSpec");
  public static final TField ID_FIELD_DESC = new TField("id", TType.STRING, (short)1);
  public static final TField RAW_UTCOFFSET_MILLIS_FIELD_DESC = new TField("rawUTCOffsetMillis", TType.I32, (short)2);
  public static final TField DST_SAVINGS_ADJUSTMENT_MILLIS_FIELD_DESC = new TField("dstSavingsAdjustmentMillis", TType.I32, (short)3);
  public static final TField NEXT_ENTER_DAYLIGHT_SAVINGS_FIELD_DESC = new TField("nextEnterDaylightSavings", TType.I64, (short)4);
  public static final TField NEXT_LEAVE_DAYLIGHT_SAVINGS_FIELD_DESC = new TField("nextLeaveDaylightSavings", TType.I64, (short)5);

  /**
   * Absent when null; no separate flag exists for this field.
   */
  private String id;
  /**
   * The getter returns 0 when this field was never set, so check isSetRawUTCOffsetMillis to tell
   * that apart from a real zero offset.
   */
  private int rawUTCOffsetMillis;
  private int dstSavingsAdjustmentMillis;
  private long nextEnterDaylightSavings;
  private long nextLeaveDaylightSavings;

  /**
   * These are indexes into __isset_vector, one per primitive field, so
   * setDstSavingsAdjustmentMillis raises index 1. Every index must stay below the array length of
   * 4, so a new primitive field needs both a new index and a longer array.
   */
  public static final int __RAWUTCOFFSETMILLIS_ISSET_ID = 0;
  public static final int __DSTSAVINGSADJUSTMENTMILLIS_ISSET_ID = 1;
  public static final int __NEXTENTERDAYLIGHTSAVINGS_ISSET_ID = 2;
  public static final int __NEXTLEAVEDAYLIGHTSAVINGS_ISSET_ID = 3;
  /**
   * Per-instance presence flags, all false on construction, so Java's default 0 in the primitive
   * fields is never mistaken for a received value.
   */
  private boolean[] __isset_vector = new boolean[4];

  public TimeZoneSpec() {
  }

  public String getId() {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /** Returns true if field id is set (has been assigned a value) and false otherwise */
  public boolean isSetId() {
    return this.id != null;
  }

  public void setIdIsSet(boolean value) {
    if (!value) {
      this.id = null;
    }
  }

  public int getRawUTCOffsetMillis() {
    return this.rawUTCOffsetMillis;
  }

  /**
   * Raising the flag together with the value is what makes write send the field and equals compare
   * it.
   */
  public void setRawUTCOffsetMillis(int rawUTCOffsetMillis) {
    this.rawUTCOffsetMillis = rawUTCOffsetMillis;
    setRawUTCOffsetMillisIsSet(true);
  }

  /** Returns true if field rawUTCOffsetMillis is set (has been assigned a value) and false otherwise */
  public boolean isSetRawUTCOffsetMillis() {
    return __isset_vector[__RAWUTCOFFSETMILLIS_ISSET_ID];
  }

  /**
   * Clearing the flag leaves the stored int in place. The getter still returns it, but write and
   * equals ignore it.
   */
  public void setRawUTCOffsetMillisIsSet(boolean value) {
    __isset_vector[__RAWUTCOFFSETMILLIS_ISSET_ID] = value;
  }

  public int getDstSavingsAdjustmentMillis() {
    return this.dstSavingsAdjustmentMillis;
  }

  public void setDstSavingsAdjustmentMillis(int dstSavingsAdjustmentMillis) {
    this.dstSavingsAdjustmentMillis = dstSavingsAdjustmentMillis;
    setDstSavingsAdjustmentMillisIsSet(true);
  }

  /** Returns true if field dstSavingsAdjustmentMillis is set (has been assigned a value) and false otherwise */
  public boolean isSetDstSavingsAdjustmentMillis() {
    return __isset_vector[__DSTSAVINGSADJUSTMENTMILLIS_ISSET_ID];
  }

  public void setDstSavingsAdjustmentMillisIsSet(boolean value) {
    __isset_vector[__DSTSAVINGSADJUSTMENTMILLIS_ISSET_ID] = value;
  }

  /**
   * Returns 0 both when the field is unset and when it was set to 0; pair it with
   * isSetNextEnterDaylightSavings to tell the two apart.
   */
  public long getNextEnterDaylightSavings() {
    return this.nextEnterDaylightSavings;
  }

  public void setNextEnterDaylightSavings(long nextEnterDaylightSavings) {
    this.nextEnterDaylightSavings = nextEnterDaylightSavings;
    setNextEnterDaylightSavingsIsSet(true);
  }

  /** Returns true if field nextEnterDaylightSavings is set (has been assigned a value) and false otherwise */
  public boolean isSetNextEnterDaylightSavings() {
    return __isset_vector[__NEXTENTERDAYLIGHTSAVINGS_ISSET_ID];
  }

  public void setNextEnterDaylightSavingsIsSet(boolean value) {
    __isset_vector[__NEXTENTERDAYLIGHTSAVINGS_ISSET_ID] = value;
  }

  public long getNextLeaveDaylightSavings() {
    return this.nextLeaveDaylightSavings;
  }

  public void setNextLeaveDaylightSavings(long nextLeaveDaylightSavings) {
    this.nextLeaveDaylightSavings = nextLeaveDaylightSavings;
    setNextLeaveDaylightSavingsIsSet(true);
  }

  /** Returns true if field nextLeaveDaylightSavings is set (has been assigned a value) and false otherwise */
  public boolean isSetNextLeaveDaylightSavings() {
    return __isset_vector[__NEXTLEAVEDAYLIGHTSAVINGS_ISSET_ID];
  }

  public void setNextLeaveDaylightSavingsIsSet(boolean value) {
    __isset_vector[__NEXTLEAVEDAYLIGHTSAVINGS_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof TimeZoneSpec)
      return this.equals((TimeZoneSpec)that);
    return false;
  }

  /**
   * Every field is compared under the same rule: both absent matches, exactly one present fails,
   * and both present must hold equal values. For example, one side with rawUTCOffsetMillis set to
   * 0 and the other with it unset are unequal, even though both getters return 0.
   */
  public boolean equals(TimeZoneSpec that) {
    if (that == null)
      return false;

    boolean this_present_id = true && this.isSetId();
    boolean that_present_id = true && that.isSetId();
    if (this_present_id || that_present_id) {
      if (!(this_present_id && that_present_id))
        return false;
      if (!this.id.equals(that.id))
        return false;
    }

    boolean this_present_rawUTCOffsetMillis = true && this.isSetRawUTCOffsetMillis();
    boolean that_present_rawUTCOffsetMillis = true && that.isSetRawUTCOffsetMillis();
    if (this_present_rawUTCOffsetMillis || that_present_rawUTCOffsetMillis) {
      if (!(this_present_rawUTCOffsetMillis && that_present_rawUTCOffsetMillis))
        return false;
      if (this.rawUTCOffsetMillis != that.rawUTCOffsetMillis)
        return false;
    }

    boolean this_present_dstSavingsAdjustmentMillis = true && this.isSetDstSavingsAdjustmentMillis();
    boolean that_present_dstSavingsAdjustmentMillis = true && that.isSetDstSavingsAdjustmentMillis();
    if (this_present_dstSavingsAdjustmentMillis || that_present_dstSavingsAdjustmentMillis) {
      if (!(this_present_dstSavingsAdjustmentMillis && that_present_dstSavingsAdjustmentMillis))
        return false;
      if (this.dstSavingsAdjustmentMillis != that.dstSavingsAdjustmentMillis)
        return false;
    }

    boolean this_present_nextEnterDaylightSavings = true && this.isSetNextEnterDaylightSavings();
    boolean that_present_nextEnterDaylightSavings = true && that.isSetNextEnterDaylightSavings();
    if (this_present_nextEnterDaylightSavings || that_present_nextEnterDaylightSavings) {
      if (!(this_present_nextEnterDaylightSavings && that_present_nextEnterDaylightSavings))
        return false;
      if (this.nextEnterDaylightSavings != that.nextEnterDaylightSavings)
        return false;
    }

    boolean this_present_nextLeaveDaylightSavings = true && this.isSetNextLeaveDaylightSavings();
    boolean that_present_nextLeaveDaylightSavings = true && that.isSetNextLeaveDaylightSavings();
    if (this_present_nextLeaveDaylightSavings || that_present_nextLeaveDaylightSavings) {
      if (!(this_present_nextLeaveDaylightSavings && that_present_nextLeaveDaylightSavings))
        return false;
      if (this.nextLeaveDaylightSavings != that.nextLeaveDaylightSavings)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash keeps equal specs hashing equal regardless of which flags are raised.
    return 0;
  }

  /**
   * Fields are matched by id in whatever order they arrive, and a repeated id overwrites the
   * earlier value. Each primitive branch raises its flag only after its read call returns, so a
   * field skipped for a wrong wire type stays absent.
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
        case 1: // ID
          if (field.type == TType.STRING) {
            this.id = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // RAW_UTCOFFSET_MILLIS
          // The type check means a field sent under id 2 with another declared type is skipped by
          // that type instead of being read as I32.
          if (field.type == TType.I32) {
            this.rawUTCOffsetMillis = iprot.readI32();
            setRawUTCOffsetMillisIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // DST_SAVINGS_ADJUSTMENT_MILLIS
          if (field.type == TType.I32) {
            this.dstSavingsAdjustmentMillis = iprot.readI32();
            setDstSavingsAdjustmentMillisIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // NEXT_ENTER_DAYLIGHT_SAVINGS
          if (field.type == TType.I64) {
            this.nextEnterDaylightSavings = iprot.readI64();
            setNextEnterDaylightSavingsIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // NEXT_LEAVE_DAYLIGHT_SAVINGS
          if (field.type == TType.I64) {
            this.nextLeaveDaylightSavings = iprot.readI64();
            setNextLeaveDaylightSavingsIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are consumed by their wire type, so fields from a newer schema do not stop
          // parsing.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    validate();

    // Only set fields are written, in ascending id order. Unset ones are left out entirely, which
    // a reader sees as absent.
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetId()) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeString(this.id);
      oprot.writeFieldEnd();
    }
    if (isSetRawUTCOffsetMillis()) {
      oprot.writeFieldBegin(RAW_UTCOFFSET_MILLIS_FIELD_DESC);
      oprot.writeI32(this.rawUTCOffsetMillis);
      oprot.writeFieldEnd();
    }
    if (isSetDstSavingsAdjustmentMillis()) {
      oprot.writeFieldBegin(DST_SAVINGS_ADJUSTMENT_MILLIS_FIELD_DESC);
      oprot.writeI32(this.dstSavingsAdjustmentMillis);
      oprot.writeFieldEnd();
    }
    if (isSetNextEnterDaylightSavings()) {
      oprot.writeFieldBegin(NEXT_ENTER_DAYLIGHT_SAVINGS_FIELD_DESC);
      oprot.writeI64(this.nextEnterDaylightSavings);
      oprot.writeFieldEnd();
    }
    if (isSetNextLeaveDaylightSavings()) {
      oprot.writeFieldBegin(NEXT_LEAVE_DAYLIGHT_SAVINGS_FIELD_DESC);
      oprot.writeI64(this.nextLeaveDaylightSavings);
      oprot.writeFieldEnd();
    }
    // The STOP marker ends the field list; read loops until it sees one.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
