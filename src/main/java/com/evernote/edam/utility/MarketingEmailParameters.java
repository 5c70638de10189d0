/*
 * Wraps one optional marketing-email type as a Thrift struct and moves it to and from a TProtocol
 * stream. Presence is a null check on the field, so write emits the field only when it is
 * non-null. read fills it from an I32 code, and equals treats two instances that are both unset as
 * equal.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MarketingEmailParameters implements TBase<MarketingEmailParameters> {
  public static final TStruct STRUCT_DESC = new TStruct("MarketingEmailParameters");
  public static final TField MARKETING_EMAIL_TYPE_FIELD_DESC = new TField("marketingEmailType", TType.I32, (short) 1);

  private MarketingEmailType marketingEmailType;

  public MarketingEmailType getMarketingEmailType() {
    return marketingEmailType;
  }

  public void setMarketingEmailType(MarketingEmailType marketingEmailType) {
    this.marketingEmailType = marketingEmailType;
  }

  /**
   * Returns true if field marketingEmailType is set (has been asigned a value) and false otherwise
   */
  public boolean isSetMarketingEmailType() {
    return this.marketingEmailType != null;
  }

  /**
   * Only false does anything, by nulling the field; true cannot make the field present, since that
   * takes a non-null value through setMarketingEmailType.
   */
  public void setMarketingEmailTypeIsSet(boolean __value) {
    if (!__value) {
      this.marketingEmailType = null;
    }
  }

  /**
   * Reads until STOP; an id other than 1, or id 1 with a wire type other than I32, is skipped so
   * that decoding stays aligned. If no field 1 arrives, the value the instance already held is
   * kept.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { break; }
      switch (field.id) {
      case 1: // MARKETING_EMAIL_TYPE
        if (field.type == TType.I32) {
          // The integer code is mapped back through findByValue, the counterpart of the getValue
          // call in write.
          this.marketingEmailType = MarketingEmailType.findByValue(iprot.readI32());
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

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.isSetMarketingEmailType()) {
      oprot.writeFieldBegin(MARKETING_EMAIL_TYPE_FIELD_DESC);
      oprot.writeI32(this.marketingEmailType.getValue());
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object _that) {
    if (!(_that instanceof MarketingEmailParameters)) {
      return false;
    }
    if (this == _that) {
      return true;
    }

    MarketingEmailParameters that = (MarketingEmailParameters)_that;

    boolean this_present_marketingEmailType = true && this.isSetMarketingEmailType();
    boolean that_present_marketingEmailType = true && that.isSetMarketingEmailType();
    // A type set on one side but not the other makes the two unequal; unset on both sides counts
    // as a match.
    if (this_present_marketingEmailType || that_present_marketingEmailType) {
      if (!(this_present_marketingEmailType && that_present_marketingEmailType)) {
        return false;
      }

      // Reached only when both sides are non-null.
      if (!this.marketingEmailType.equals(that.marketingEmailType)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    // The same hash for every instance, which stays consistent with equals.
    return 0;
  }

}
