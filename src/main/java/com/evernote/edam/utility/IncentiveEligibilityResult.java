/*
 * Holds an incentive-eligibility answer as a Thrift struct with five optional fields, and converts
 * it to and from a TProtocol stream. The two primitive fields, the eligibility flag and the time
 * to live, record presence in a boolean array because a boolean or long cannot be null. The enum
 * and the two strings count as present whenever they are non-null. write emits only present
 * fields, read marks fields present as it decodes them, and equals compares presence before
 * values, so all three depend on the same presence rules.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class IncentiveEligibilityResult implements TBase<IncentiveEligibilityResult> {
  public static final TStruct STRUCT_DESC = new TStruct("IncentiveEligibilityResult");
  /**
   * The short ids 1 to 5 in these descriptors must match the case labels in read, since read
   * dispatches on the numeric id and not on the field name.
   */
  public static final TField ELIGIBLE_FOR_INCENTIVE_FIELD_DESC = new TField("eligibleForIncentive", TType.BOOL, (short) 1);
  public static final TField TIME_TO_LIVE_FIELD_DESC = new TField("timeToLive", TType.I64, (short) 2);
  public static final TField INCENTIVE_TYPE_FIELD_DESC = new TField("incentiveType", TType.I32, (short) 3);
  public static final TField PROMO_CODE_FIELD_DESC = new TField("promoCode", TType.STRING, (short) 4);
  public static final TField PROMO_SIG_FIELD_DESC = new TField("promoSig", TType.STRING, (short) 5);
  /**
   * Indexes into __isset_vector, one slot per primitive field; another primitive field would need
   * its own index and a larger array.
   */
  public static final int __ELIGIBLEFORINCENTIVE_ISSET_ID = 0;
  public static final int __TIMETOLIVE_ISSET_ID = 1;

  private boolean eligibleForIncentive;
  private long timeToLive;
  private IncentiveType incentiveType;
  private String promoCode;
  private String promoSig;
  /**
   * Presence slots for the two primitive fields; both start false, so a new instance writes
   * neither field until its setter runs.
   */
  private boolean[] __isset_vector = new boolean[2];

  public boolean isEligibleForIncentive() {
    return eligibleForIncentive;
  }

  public void setEligibleForIncentive(boolean eligibleForIncentive) {
    this.eligibleForIncentive = eligibleForIncentive;
    // Marking the flag present is what makes write emit the field and equals compare it; assigning
    // the field alone would leave it invisible to both.
    setEligibleForIncentiveIsSet(true);
  }

  public long getTimeToLive() {
    return timeToLive;
  }

  public void setTimeToLive(long timeToLive) {
    this.timeToLive = timeToLive;
    setTimeToLiveIsSet(true);
  }

  public IncentiveType getIncentiveType() {
    return incentiveType;
  }

  public void setIncentiveType(IncentiveType incentiveType) {
    // Passing null here makes the field unset, because presence for this field is only a null
    // check.
    this.incentiveType = incentiveType;
  }

  public String getPromoCode() {
    return promoCode;
  }

  public void setPromoCode(String promoCode) {
    this.promoCode = promoCode;
  }

  public String getPromoSig() {
    return promoSig;
  }

  public void setPromoSig(String promoSig) {
    this.promoSig = promoSig;
  }

  /**
   * Returns true if field eligibleForIncentive is set (has been asigned a value) and false otherwise
   */
  public boolean isSetEligibleForIncentive() {
    return __isset_vector[__ELIGIBLEFORINCENTIVE_ISSET_ID];
  }

  /**
   * Clearing the slot leaves the stored value in place: after setTimeToLive(5) and then
   * setTimeToLiveIsSet(false), getTimeToLive still returns 5, but write skips the field and equals
   * ignores it.
   */
  public void setEligibleForIncentiveIsSet(boolean __value) {
    this.__isset_vector[__ELIGIBLEFORINCENTIVE_ISSET_ID] = __value;
  }

  /**
   * Returns true if field timeToLive is set (has been asigned a value) and false otherwise
   */
  public boolean isSetTimeToLive() {
    return __isset_vector[__TIMETOLIVE_ISSET_ID];
  }

  public void setTimeToLiveIsSet(boolean __value) {
    this.__isset_vector[__TIMETOLIVE_ISSET_ID] = __value;
  }

  /**
   * Returns true if field incentiveType is set (has been asigned a value) and false otherwise
   */
  public boolean isSetIncentiveType() {
    return this.incentiveType != null;
  }

  /**
   * Only false has an effect, by nulling the field; true cannot mark it present, since that takes
   * a non-null value through setIncentiveType.
   */
  public void setIncentiveTypeIsSet(boolean __value) {
    if (!__value) {
      this.incentiveType = null;
    }
  }

  /**
   * Returns true if field promoCode is set (has been asigned a value) and false otherwise
   */
  public boolean isSetPromoCode() {
    return this.promoCode != null;
  }

  public void setPromoCodeIsSet(boolean __value) {
    if (!__value) {
      this.promoCode = null;
    }
  }

  /**
   * Returns true if field promoSig is set (has been asigned a value) and false otherwise
   */
  public boolean isSetPromoSig() {
    return this.promoSig != null;
  }

  public void setPromoSigIsSet(boolean __value) {
    if (!__value) {
      this.promoSig = null;
    }
  }

  /**
   * Decodes fields until the STOP marker, in whatever order the stream gives them. Nothing is
   * reset first, so a field missing from the stream keeps whatever value and presence this
   * instance already had.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { break; }
      switch (field.id) {
      case 1: // ELIGIBLE_FOR_INCENTIVE
        // A known id that arrives with an unexpected wire type is skipped rather than misread,
        // which keeps the stream aligned for the next field.
        if (field.type == TType.BOOL) {
          this.eligibleForIncentive = iprot.readBool();
          setEligibleForIncentiveIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 2: // TIME_TO_LIVE
        if (field.type == TType.I64) {
          this.timeToLive = iprot.readI64();
          setTimeToLiveIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 3: // INCENTIVE_TYPE
        if (field.type == TType.I32) {
          // findByValue returns null for any integer outside 1 to 7, so an unrecognized incentive
          // code leaves this field unset, and write will then leave it out.
          this.incentiveType = IncentiveType.findByValue(iprot.readI32());
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 4: // PROMO_CODE
        if (field.type == TType.STRING) {
          this.promoCode = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 5: // PROMO_SIG
        if (field.type == TType.STRING) {
          this.promoSig = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      // Ids this class does not know are skipped whole, so a stream carrying extra field ids still
      // decodes.
      default:
        TProtocolUtil.skip(iprot, field.type);
        break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Writes the present fields in ascending id order and then a field stop, the marker that read
   * loops until.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.isSetEligibleForIncentive()) {
      oprot.writeFieldBegin(ELIGIBLE_FOR_INCENTIVE_FIELD_DESC);
      oprot.writeBool(this.eligibleForIncentive);
      oprot.writeFieldEnd();
    }
    if (this.isSetTimeToLive()) {
      oprot.writeFieldBegin(TIME_TO_LIVE_FIELD_DESC);
      oprot.writeI64(this.timeToLive);
      oprot.writeFieldEnd();
    }
    if (this.isSetIncentiveType()) {
      oprot.writeFieldBegin(INCENTIVE_TYPE_FIELD_DESC);
      // The enum goes out as its integer code through getValue, the inverse of the findByValue
      // lookup in read.
      oprot.writeI32(this.incentiveType.getValue());
      oprot.writeFieldEnd();
    }
    if (this.isSetPromoCode()) {
      oprot.writeFieldBegin(PROMO_CODE_FIELD_DESC);
      oprot.writeString(this.promoCode);
      oprot.writeFieldEnd();
    }
    if (this.isSetPromoSig()) {
      oprot.writeFieldBegin(PROMO_SIG_FIELD_DESC);
      oprot.writeString(this.promoSig);
      oprot.writeFieldEnd();
    }
    // The stop marker is what ends a reader's field loop; without it the reader would go on into
    // whatever bytes follow.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Two instances are equal when each field is either unset in both, or set in both with equal
   * values. A field set on only one side makes them unequal even if the stored values match, and
   * the values of unset primitive fields are never compared.
   */
  @Override
  public boolean equals(Object _that) {
    if (!(_that instanceof IncentiveEligibilityResult)) {
      return false;
    }
    if (this == _that) {
      return true;
    }

    IncentiveEligibilityResult that = (IncentiveEligibilityResult)_that;

    boolean this_present_eligibleForIncentive = true && this.isSetEligibleForIncentive();
    boolean that_present_eligibleForIncentive = true && that.isSetEligibleForIncentive();
    if (this_present_eligibleForIncentive || that_present_eligibleForIncentive) {
      if (!(this_present_eligibleForIncentive && that_present_eligibleForIncentive)) {
        return false;
      }

      if (this.eligibleForIncentive != that.eligibleForIncentive) {
        return false;
      }
    }

    boolean this_present_timeToLive = true && this.isSetTimeToLive();
    boolean that_present_timeToLive = true && that.isSetTimeToLive();
    if (this_present_timeToLive || that_present_timeToLive) {
      if (!(this_present_timeToLive && that_present_timeToLive)) {
        return false;
      }

      if (this.timeToLive != that.timeToLive) {
        return false;
      }
    }

    boolean this_present_incentiveType = true && this.isSetIncentiveType();
    boolean that_present_incentiveType = true && that.isSetIncentiveType();
    if (this_present_incentiveType || that_present_incentiveType) {
      if (!(this_present_incentiveType && that_present_incentiveType)) {
        return false;
      }

      // Reached only when both sides are non-null, so this call cannot hit a null.
      if (!this.incentiveType.equals(that.incentiveType)) {
        return false;
      }
    }

    boolean this_present_promoCode = true && this.isSetPromoCode();
    boolean that_present_promoCode = true && that.isSetPromoCode();
    if (this_present_promoCode || that_present_promoCode) {
      if (!(this_present_promoCode && that_present_promoCode)) {
        return false;
      }

      if (!this.promoCode.equals(that.promoCode)) {
        return false;
      }
    }

    boolean this_present_promoSig = true && this.isSetPromoSig();
    boolean that_present_promoSig = true && that.isSetPromoSig();
    if (this_present_promoSig || that_present_promoSig) {
      if (!(this_present_promoSig && that_present_promoSig)) {
        return false;
      }

      if (!this.promoSig.equals(that.promoSig)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance returns the same hash, which keeps equal objects sharing a hash whatever
    // fields they have set.
    return 0;
  }

}
