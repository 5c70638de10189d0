/*
 * Holds one promotion's status for transfer over a Thrift protocol: an optional string, a flag, a
 * 32-bit count and a 64-bit time. The string counts as present when it is non-null. The three
 * primitives count as present through a boolean flag array, which the setters and read switch on
 * and the IsSet methods can switch off. read fills fields from a stream. write emits only present
 * fields and then a STOP marker, and equals compares only presence and present values, so writing
 * and comparing treat the same fields as present.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class PromotionStatus implements TBase<PromotionStatus>{
  public static final TStruct STRUCT_DESC = new TStruct("PromotionStatus");
  /**
   * Each descriptor pairs a wire name with a Thrift type and field id. read checks ids 1 to 4 and
   * these same types as literals, so an id or type changed here must also be changed in read's
   * switch.
   */
  public static final TField PROMOTION_ID_FIELD_DESC = new TField("promotionId", TType.STRING, (short)1);
  public static final TField OPTED_OUT_FIELD_DESC = new TField("optedOut", TType.BOOL, (short)2);
  public static final TField SHOWN_COUNT_FIELD_DESC = new TField("shownCount", TType.I32, (short)3);
  public static final TField TIME_LAST_SHOWN_FIELD_DESC = new TField("timeLastShown", TType.I64, (short)4);

  private String promotionId;
  private boolean optedOut;
  private int shownCount;
  private long timeLastShown;

  /**
   * One presence flag for each primitive field, indexed by the three constants below. A primitive
   * cannot be null, so without these flags a false, 0 or 0L value could not be told apart from a
   * field that was never set. promotionId needs no slot because null marks it absent.
   */
  private boolean[] __isset_vector = new boolean[3];
  public static final int __OPTEDOUT_ISSET_ID = 0;
  public static final int __SHOWNCOUNT_ISSET_ID = 1;
  public static final int __TIMELASTSHOWN_ISSET_ID = 2;

  /**
   * Two instances are equal when each field is absent on both sides, or present on both with the
   * same value. The stored value of an absent primitive is ignored, so an object holding
   * shownCount 5 but flagged unset equals one whose shownCount was never touched. Example:
   * a.setOptedOut(false) with b untouched gives false, because presence differs even though both
   * hold false.
   */
  public boolean equals(Object object) {
    if (!(object instanceof PromotionStatus))
      return false;
    if (this == object)
      return true;
    PromotionStatus that = (PromotionStatus) object;

    boolean this_present_promotionId = true && this.isSetPromotionId();
    boolean that_present_promotionId = true && that.isSetPromotionId();
    if (this_present_promotionId || that_present_promotionId) {
      if (!(this_present_promotionId && that_present_promotionId))
        return false;
      if (!this.promotionId.equals(that.promotionId))
        return false;
    }

    boolean this_present_optedOut = true && this.isSetOptedOut();
    boolean that_present_optedOut = true && that.isSetOptedOut();
    if (this_present_optedOut || that_present_optedOut) {
      if (!(this_present_optedOut && that_present_optedOut))
        return false;
      if (this.optedOut != that.optedOut)
        return false;
    }

    boolean this_present_shownCount = true && this.isSetShownCount();
    boolean that_present_shownCount = true && that.isSetShownCount();
    if (this_present_shownCount || that_present_shownCount) {
      if (!(this_present_shownCount && that_present_shownCount))
        return false;
      if (this.shownCount != that.shownCount)
        return false;
    }

    boolean this_present_timeLastShown = true && this.isSetTimeLastShown();
    boolean that_present_timeLastShown = true && that.isSetTimeLastShown();
    if (this_present_timeLastShown || that_present_timeLastShown) {
      if (!(this_present_timeLastShown && that_present_timeLastShown))
        return false;
      if (this.timeLastShown != that.timeLastShown)
        return false;
    }

    return true;
  }

  /**
   * Returns the same value for every instance, which stays consistent with equals whatever fields
   * are set.
   */
  public int hashCode() {
    return 0;
  }

  public String getPromotionId() {
    return this.promotionId;
  }

  public void setPromotionId(String promotionId) {
    this.promotionId = promotionId;
  }

  // Returns true if field promotionId is set (has been asigned a value) and false otherwise
  public boolean isSetPromotionId() {
    return this.promotionId != null;
  }

  /**
   * Passing true does nothing, since the string is present exactly when non-null; only false
   * changes state, by clearing the value.
   */
  public void setPromotionIdIsSet(boolean value) {
    if (!value) {
      this.promotionId = null;
    }
  }

  public boolean isOptedOut() {
    return this.optedOut;
  }

  public void setOptedOut(boolean optedOut) {
    this.optedOut = optedOut;
    // Marks the field present so write emits it and equals compares it; a later
    // setOptedOutIsSet(false) hides it again without changing the stored value.
    setOptedOutIsSet(true);
  }

  // Returns true if field optedOut is set (has been asigned a value) and false otherwise
  public boolean isSetOptedOut() {
    return __isset_vector[__OPTEDOUT_ISSET_ID];
  }

  public void setOptedOutIsSet(boolean value) {
    __isset_vector[__OPTEDOUT_ISSET_ID] = value;
  }

  public int getShownCount() {
    return this.shownCount;
  }

  public void setShownCount(int shownCount) {
    this.shownCount = shownCount;
    setShownCountIsSet(true);
  }

  // Returns true if field shownCount is set (has been asigned a value) and false otherwise
  public boolean isSetShownCount() {
    return __isset_vector[__SHOWNCOUNT_ISSET_ID];
  }

  public void setShownCountIsSet(boolean value) {
    __isset_vector[__SHOWNCOUNT_ISSET_ID] = value;
  }

  public long getTimeLastShown() {
    return this.timeLastShown;
  }

  public void setTimeLastShown(long timeLastShown) {
    this.timeLastShown = timeLastShown;
    setTimeLastShownIsSet(true);
  }

  // Returns true if field timeLastShown is set (has been asigned a value) and false otherwise
  public boolean isSetTimeLastShown() {
    return __isset_vector[__TIMELASTSHOWN_ISSET_ID];
  }

  public void setTimeLastShownIsSet(boolean value) {
    __isset_vector[__TIMELASTSHOWN_ISSET_ID] = value;
  }

  /**
   * Reads fields in whatever order the stream gives until a STOP field arrives. Fields missing
   * from the stream keep their current values and flags, because nothing is reset first. A field
   * id outside 1 to 4, or a known id with an unexpected type, is passed to TProtocolUtil.skip so
   * the stream stays aligned for the next field.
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
        case 1: // PROMOTION_ID
          if (field.type == TType.STRING) {
            // No flag is set here, because for the string the value itself marks presence.
            this.promotionId = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // OPTED_OUT
          if (field.type == TType.BOOL) {
            this.optedOut = iprot.readBool();
            // The flag is set only after a successful read of the right type, so a skipped field
            // of the wrong type leaves the earlier presence as it was.
            setOptedOutIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // SHOWN_COUNT
          if (field.type == TType.I32) {
            this.shownCount = iprot.readI32();
            setShownCountIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // TIME_LAST_SHOWN
          if (field.type == TType.I64) {
            this.timeLastShown = iprot.readI64();
            setTimeLastShownIsSet(true);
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

  /**
   * Emits only present fields, in id order, then the STOP marker that read's loop waits for.
   * Absent fields are left out rather than written as defaults, so a reader of this output also
   * sees them as absent.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.promotionId != null) {
      if (isSetPromotionId()) {
        oprot.writeFieldBegin(PROMOTION_ID_FIELD_DESC);
        oprot.writeString(this.promotionId);
        oprot.writeFieldEnd();
      }
    }
    if (isSetOptedOut()) {
      oprot.writeFieldBegin(OPTED_OUT_FIELD_DESC);
      oprot.writeBool(this.optedOut);
      oprot.writeFieldEnd();
    }
    if (isSetShownCount()) {
      oprot.writeFieldBegin(SHOWN_COUNT_FIELD_DESC);
      oprot.writeI32(this.shownCount);
      oprot.writeFieldEnd();
    }
    if (isSetTimeLastShown()) {
      oprot.writeFieldBegin(TIME_LAST_SHOWN_FIELD_DESC);
      oprot.writeI64(this.timeLastShown);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
