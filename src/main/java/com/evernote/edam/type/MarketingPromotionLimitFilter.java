/*
 * Holds one limit filter for a marketing promotion, made up of an id, an optional small count and
 * an optional time unit, and serialises it through Thrift. The id and the count are primitives
 * whose presence is tracked in a two-slot boolean vector, while the time unit is present when it
 * is non-null. `read` parses fields by id until STOP and then calls `validate`. `write` calls
 * `validate` first, so the id is the only field that must be set before the object crosses the
 * wire.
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
 * Marketing Promotion Limit Filter
 *
 * Attributes:
 *  - id
 *  - limitCount
 *  - limitTimeUnit
 */
public class MarketingPromotionLimitFilter implements TBase<MarketingPromotionLimitFilter>{
  public static final TStruct STRUCT_DESC = new TStruct("MarketingPromotionLimitFilter");
  /**
   * limitCount travels as a single signed byte, so it only holds values from -128 to 127.
   */
  public static final TField ID_FIELD_DESC = new TField("id", TType.I32, (short)1);
  public static final TField LIMIT_COUNT_FIELD_DESC = new TField("limitCount", TType.BYTE, (short)2);
  public static final TField LIMIT_TIME_UNIT_FIELD_DESC = new TField("limitTimeUnit", TType.I32, (short)3);

  private int id;
  private byte limitCount;
  /**
   * 
   * @see MarketingPromotionLimitTimeUnit
   */
  private MarketingPromotionLimitTimeUnit limitTimeUnit;

  // isset id assignments
  public static final int __ID_ISSET_ID = 0;
  public static final int __LIMITCOUNT_ISSET_ID = 1;
  /**
   * There are two slots, for id and limitCount; limitTimeUnit has no slot because null already
   * marks it absent.
   */
  private boolean[] __isset_vector = new boolean[2];

  public MarketingPromotionLimitFilter() {
  }

  /**
   * Sets only the required id; limitCount and limitTimeUnit remain absent and are omitted by
   * `write`.
   */
  public MarketingPromotionLimitFilter(
      int id)
  {
    this();
    this.id = id;
    setIdIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public MarketingPromotionLimitFilter(MarketingPromotionLimitFilter other) {
    // Copies the flags into a new array so that later changes to the copy's presence leave the
    // source unchanged.
    __isset_vector = new boolean[2];
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.id = other.id;
    this.limitCount = other.limitCount;
    if (other.isSetLimitTimeUnit()) {
      this.limitTimeUnit = other.limitTimeUnit;
    }
  }

  public int getId() {
    return this.id;
  }

  public void setId(int id) {
    this.id = id;
    setIdIsSet(true);
  }

  /** Returns true if field id is set (has been assigned a value) and false otherwise */
  public boolean isSetId() {
    return __isset_vector[__ID_ISSET_ID];
  }

  public void setIdIsSet(boolean __value) {
    __isset_vector[__ID_ISSET_ID] = __value;
  }

  public byte getLimitCount() {
    return this.limitCount;
  }

  public void setLimitCount(byte limitCount) {
    this.limitCount = limitCount;
    setLimitCountIsSet(true);
  }

  /** Returns true if field limitCount is set (has been assigned a value) and false otherwise */
  public boolean isSetLimitCount() {
    return __isset_vector[__LIMITCOUNT_ISSET_ID];
  }

  public void setLimitCountIsSet(boolean __value) {
    __isset_vector[__LIMITCOUNT_ISSET_ID] = __value;
  }

  /**
   * 
   * @see MarketingPromotionLimitTimeUnit
   */
  public MarketingPromotionLimitTimeUnit getLimitTimeUnit() {
    return this.limitTimeUnit;
  }

  /**
   * 
   * @see MarketingPromotionLimitTimeUnit
   */
  public void setLimitTimeUnit(MarketingPromotionLimitTimeUnit limitTimeUnit) {
    this.limitTimeUnit = limitTimeUnit;
  }

  /** Returns true if field limitTimeUnit is set (has been assigned a value) and false otherwise */
  public boolean isSetLimitTimeUnit() {
    return this.limitTimeUnit != null;
  }

  public void setLimitTimeUnitIsSet(boolean __value) {
    if (!__value) {
      this.limitTimeUnit = null;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof MarketingPromotionLimitFilter))
      return false;
    if (this == o)
      return true;
    MarketingPromotionLimitFilter that = (MarketingPromotionLimitFilter) o;

    // id is compared by value only, whether or not its flag is set.
    if (this.id != that.id)
      return false;

    // A set limitCount never equals an unset one. For example, an object with count 0 set differs
    // from a fresh object, even though both hold 0.
    boolean this_present_limitCount = this.isSetLimitCount();
    boolean that_present_limitCount = that.isSetLimitCount();
    if (this_present_limitCount || that_present_limitCount) {
      if (!(this_present_limitCount && that_present_limitCount))
        return false;
      if (this.limitCount != that.limitCount)
        return false;
    }

    boolean this_present_limitTimeUnit = this.isSetLimitTimeUnit();
    boolean that_present_limitTimeUnit = that.isSetLimitTimeUnit();
    if (this_present_limitTimeUnit || that_present_limitTimeUnit) {
      if (!(this_present_limitTimeUnit && that_present_limitTimeUnit))
        return false;
      if (!this.limitTimeUnit.equals(that.limitTimeUnit))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0, which keeps the hash consistent with `equals`.
    return 0;
  }

  /**
   * Fields arrive in any order and are dispatched by id. A mismatched wire type or an unknown id
   * is skipped, and the loop stops at STOP, after which `validate` demands the id.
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
          if (field.type == TType.I32) {
            this.id = iprot.readI32();
            setIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // LIMIT_COUNT
          if (field.type == TType.BYTE) {
            this.limitCount = iprot.readByte();
            setLimitCountIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // LIMIT_TIME_UNIT
          if (field.type == TType.I32) {
            // If findByValue yields null for the number read, `limitTimeUnit` stays absent, and
            // `write` will then omit the field.
            this.limitTimeUnit = MarketingPromotionLimitTimeUnit.findByValue(iprot.readI32());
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

    // Only the id is required here, so a stream that carries no count or time unit still reads
    // successfully.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Only the id is written unconditionally; limitCount and limitTimeUnit are emitted only when
    // present.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    oprot.writeFieldBegin(ID_FIELD_DESC);
    oprot.writeI32(this.id);
    oprot.writeFieldEnd();
    if (isSetLimitCount()) {
      oprot.writeFieldBegin(LIMIT_COUNT_FIELD_DESC);
      oprot.writeByte(this.limitCount);
      oprot.writeFieldEnd();
    }
    if (isSetLimitTimeUnit()) {
      oprot.writeFieldBegin(LIMIT_TIME_UNIT_FIELD_DESC);
      oprot.writeI32(this.limitTimeUnit.getValue());
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Throws a TProtocolException when the id flag is unset, which is the case after the no-argument
   * constructor until `setId` is called.
   */
  public void validate() throws TException {
    // check for required fields
    if (!isSetId()) {
      throw new TProtocolException("Required field 'id' is unset! Struct:" + toString());
    }

  }

}
