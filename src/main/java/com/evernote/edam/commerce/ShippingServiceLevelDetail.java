/*
 * Holds one shipping quote (service level, delivery-day range, currency, costs, international flag
 * and origin country) and converts it to and from a Thrift protocol stream. Each field can be
 * present or absent. The three object fields count as present when they are non-null, and the five
 * primitive fields are tracked by a separate boolean flag array. The setters, read, the copy
 * constructor and the setXxxIsSet methods all update that presence state. write and equals then
 * consult it, so only present fields are sent or compared.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * <p>
 * Shipping service and cost details.
 * </p>
 */
public class ShippingServiceLevelDetail implements TBase<ShippingServiceLevelDetail> {
  /**
   * These descriptors pair each field name with its wire type and numeric id. write emits them,
   * and the case labels in read must use the same ids (1 to 8), or a round trip would drop or
   * misplace fields.
   */
  public static final TStruct STRUCT_DESC = new TStruct("ShippingServiceLevelDetail");
  public static final TField LEVEL_FIELD_DESC = new TField("level", TType.I32, (short)1);
  public static final TField ESTIMATED_MIN_DELIVERY_TIME_IN_DAYS_FIELD_DESC = new TField("estimatedMinDeliveryTimeInDays", TType.I32, (short)2);
  public static final TField ESTIMATED_MAX_DELIVERY_TIME_IN_DAYS_FIELD_DESC = new TField("estimatedMaxDeliveryTimeInDays", TType.I32, (short)3);
  public static final TField CURRENCY_FIELD_DESC = new TField("currency", TType.STRING, (short)4);
  public static final TField ESTIMATED_COST_FIELD_DESC = new TField("estimatedCost", TType.I32, (short)5);
  public static final TField INTERNATIONAL_FIELD_DESC = new TField("international", TType.BOOL, (short)6);
  public static final TField ESTIMATED_IMPORT_COST_FIELD_DESC = new TField("estimatedImportCost", TType.I32, (short)7);
  public static final TField ORIGIN_COUNTRY_FIELD_DESC = new TField("originCountry", TType.STRING, (short)8);

  /**
   * The type of shipping service being quoted.
   */
  private ShippingServiceLevel level;
  /**
   * The estimated minimum delivery time in days for this service level.
   */
  private int estimatedMinDeliveryTimeInDays;
  /**
   * The estimated maximum delivery time in days for this service level.
   */
  private int estimatedMaxDeliveryTimeInDays;
  /**
   * The currency of the cost estimates.
   */
  private String currency;
  /**
   * The estimated shipping cost.
   */
  private int estimatedCost;
  /**
   * True if the shipment is international.
   */
  private boolean international;
  /**
   * The estimated import cost.
   */
  private int estimatedImportCost;
  /**
   * Originating country for the quoted shipment
   */
  private String originCountry;

  /**
   * Holds one flag per primitive field only, which is why the size is 5 and not 8. The index
   * constants below pick the slot for each field, and level, currency and originCountry use null
   * to mean unset instead.
   */
  private boolean[] __isset_vector = new boolean[5];
  public static final int __ESTIMATEDMINDELIVERYTIMEINDAYS_ISSET_ID = 0;
  public static final int __ESTIMATEDMAXDELIVERYTIMEINDAYS_ISSET_ID = 1;
  public static final int __ESTIMATEDCOST_ISSET_ID = 2;
  public static final int __INTERNATIONAL_ISSET_ID = 3;
  public static final int __ESTIMATEDIMPORTCOST_ISSET_ID = 4;

  /**
   * Starts with every flag false and every object field null, so a new instance has no fields
   * present and write emits only the stop marker.
   */
  public ShippingServiceLevelDetail() {
  }

  /**
   * Produces an independent copy of the presence state: the flag array is copied element by
   * element, not shared. Primitive values are copied even when unset, and the String and enum
   * fields are copied as references, which is enough because both types are immutable.
   */
  public ShippingServiceLevelDetail(
    ShippingServiceLevelDetail other) {
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // Copies the reference only when it is non-null. If the source field is null, this instance's
    // field stays at its default of null.
    if (other.isSetLevel()) {
      this.level = other.level;
    }
    this.estimatedMinDeliveryTimeInDays = other.estimatedMinDeliveryTimeInDays;
    this.estimatedMaxDeliveryTimeInDays = other.estimatedMaxDeliveryTimeInDays;
    if (other.isSetCurrency()) {
      this.currency = other.currency;
    }
    this.estimatedCost = other.estimatedCost;
    this.international = other.international;
    this.estimatedImportCost = other.estimatedImportCost;
    if (other.isSetOriginCountry()) {
      this.originCountry = other.originCountry;
    }
  }

  /**
   * The type of shipping service being quoted.
   */
  public ShippingServiceLevel getLevel() {
    return this.level;
  }

  /**
   * The type of shipping service being quoted.
   */
  public void setLevel(ShippingServiceLevel level) {
    // Does not touch the flag array, because presence for this field is just non-null. Passing
    // null therefore marks level as unset.
    this.level = level;
  }

  /**
   * @return true if field level is set (has been assigned a value) and false otherwise
   */
  public boolean isSetLevel() {
    return this.level != null;
  }

  /**
   * Only the false case does anything, by clearing the field to null. Calling this with true
   * cannot make the field present; a value has to be assigned through setLevel or read.
   */
  public void setLevelIsSet(boolean value) {
    if (!value) {
      this.level = null;
    }
  }

  /**
   * The estimated minimum delivery time in days for this service level.
   */
  public int getEstimatedMinDeliveryTimeInDays() {
    return this.estimatedMinDeliveryTimeInDays;
  }

  /**
   * The estimated minimum delivery time in days for this service level.
   */
  public void setEstimatedMinDeliveryTimeInDays(int estimatedMinDeliveryTimeInDays) {
    this.estimatedMinDeliveryTimeInDays = estimatedMinDeliveryTimeInDays;
    // Marks the field present even when the value is 0. This lets write and equals tell an
    // explicit 0 apart from a field that was never assigned.
    setEstimatedMinDeliveryTimeInDaysIsSet(true);
  }

  /**
   * @return true if field estimatedMinDeliveryTimeInDays is set (has been assigned a value) and false otherwise
   */
  public boolean isSetEstimatedMinDeliveryTimeInDays() {
    // Reports only the flag, not the value, so a field set to 0 and then flagged false through the
    // IsSet setter reads as absent even though the stored value is still 0.
    return __isset_vector[__ESTIMATEDMINDELIVERYTIMEINDAYS_ISSET_ID];
  }

  public void setEstimatedMinDeliveryTimeInDaysIsSet(boolean value) {
    __isset_vector[__ESTIMATEDMINDELIVERYTIMEINDAYS_ISSET_ID] = value;
  }

  /**
   * The estimated maximum delivery time in days for this service level.
   */
  public int getEstimatedMaxDeliveryTimeInDays() {
    return this.estimatedMaxDeliveryTimeInDays;
  }

  /**
   * The estimated maximum delivery time in days for this service level.
   */
  public void setEstimatedMaxDeliveryTimeInDays(int estimatedMaxDeliveryTimeInDays) {
    this.estimatedMaxDeliveryTimeInDays = estimatedMaxDeliveryTimeInDays;
    setEstimatedMaxDeliveryTimeInDaysIsSet(true);
  }

  /**
   * @return true if field estimatedMaxDeliveryTimeInDays is set (has been assigned a value) and false otherwise
   */
  public boolean isSetEstimatedMaxDeliveryTimeInDays() {
    return __isset_vector[__ESTIMATEDMAXDELIVERYTIMEINDAYS_ISSET_ID];
  }

  public void setEstimatedMaxDeliveryTimeInDaysIsSet(boolean value) {
    __isset_vector[__ESTIMATEDMAXDELIVERYTIMEINDAYS_ISSET_ID] = value;
  }

  /**
   * The currency of the cost estimates.
   */
  public String getCurrency() {
    return this.currency;
  }

  /**
   * The currency of the cost estimates.
   */
  public void setCurrency(String currency) {
    this.currency = currency;
  }

  /**
   * @return true if field currency is set (has been assigned a value) and false otherwise
   */
  public boolean isSetCurrency() {
    return this.currency != null;
  }

  /**
   * As with level, passing false clears the string to null, and passing true leaves the field
   * unchanged.
   */
  public void setCurrencyIsSet(boolean value) {
    if (!value) {
      this.currency = null;
    }
  }

  /**
   * The estimated shipping cost.
   */
  public int getEstimatedCost() {
    return this.estimatedCost;
  }

  /**
   * The estimated shipping cost.
   */
  public void setEstimatedCost(int estimatedCost) {
    this.estimatedCost = estimatedCost;
    setEstimatedCostIsSet(true);
  }

  /**
   * @return true if field estimatedCost is set (has been assigned a value) and false otherwise
   */
  public boolean isSetEstimatedCost() {
    return __isset_vector[__ESTIMATEDCOST_ISSET_ID];
  }

  public void setEstimatedCostIsSet(boolean value) {
    __isset_vector[__ESTIMATEDCOST_ISSET_ID] = value;
  }

  /**
   * True if the shipment is international.
   */
  public boolean isInternational() {
    return this.international;
  }

  /**
   * True if the shipment is international.
   */
  public void setInternational(boolean international) {
    this.international = international;
    setInternationalIsSet(true);
  }

  /**
   * @return true if field international is set (has been assigned a value) and false otherwise
   */
  public boolean isSetInternational() {
    return __isset_vector[__INTERNATIONAL_ISSET_ID];
  }

  public void setInternationalIsSet(boolean value) {
    __isset_vector[__INTERNATIONAL_ISSET_ID] = value;
  }

  /**
   * The estimated import cost.
   */
  public int getEstimatedImportCost() {
    return this.estimatedImportCost;
  }

  /**
   * The estimated import cost.
   */
  public void setEstimatedImportCost(int estimatedImportCost) {
    this.estimatedImportCost = estimatedImportCost;
    setEstimatedImportCostIsSet(true);
  }

  /**
   * @return true if field estimatedImportCost is set (has been assigned a value) and false otherwise
   */
  public boolean isSetEstimatedImportCost() {
    return __isset_vector[__ESTIMATEDIMPORTCOST_ISSET_ID];
  }

  public void setEstimatedImportCostIsSet(boolean value) {
    __isset_vector[__ESTIMATEDIMPORTCOST_ISSET_ID] = value;
  }

  /**
   * Originating country for the quoted shipment
   */
  public String getOriginCountry() {
    return this.originCountry;
  }

  /**
   * Originating country for the quoted shipment
   */
  public void setOriginCountry(String originCountry) {
    this.originCountry = originCountry;
  }

  /**
   * @return true if field originCountry is set (has been assigned a value) and false otherwise
   */
  public boolean isSetOriginCountry() {
    return this.originCountry != null;
  }

  /**
   * Passing false clears the origin country to null. Passing true has no effect.
   */
  public void setOriginCountryIsSet(boolean value) {
    if (!value) {
      this.originCountry = null;
    }
  }

  /**
   * Fills this instance from a serialized struct. Fields may arrive in any order and any subset,
   * and fields that are not sent keep their current values and presence. The loop runs until the
   * STOP field marker.
   */
  public void read(TProtocol iprot) throws TException {
    TField __field;
    iprot.readStructBegin();
    while (true)
    {
      // Each iteration reads one field header, which supplies the type and id that decide how the
      // following value is consumed.
      __field = iprot.readFieldBegin();
      if (__field.type == TType.STOP) { 
        break;
      }
      // Dispatches on the numeric id. Each case still checks the wire type, and on a mismatch it
      // skips the value instead of misreading it.
      switch (__field.id)
      {
        case 1:
          if (__field.type == TType.I32) {
            // The integer is turned into an enum through findByValue. A code with no matching
            // constant, such as 4, stores null, which leaves level reported as unset.
            this.level = ShippingServiceLevel.findByValue(iprot.readI32());
          } else { 
            // Skipping consumes the whole value of the unexpected type, so the next readFieldBegin
            // starts at a correct field boundary.
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          if (__field.type == TType.I32) {
            this.estimatedMinDeliveryTimeInDays = iprot.readI32();
            // Sets the flag only after a successful read, so a field that is skipped because of a
            // type mismatch keeps its previous presence state.
            setEstimatedMinDeliveryTimeInDaysIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 3:
          if (__field.type == TType.I32) {
            this.estimatedMaxDeliveryTimeInDays = iprot.readI32();
            setEstimatedMaxDeliveryTimeInDaysIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 4:
          if (__field.type == TType.STRING) {
            // No flag call is needed here: the string becomes present simply by being non-null.
            this.currency = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 5:
          if (__field.type == TType.I32) {
            this.estimatedCost = iprot.readI32();
            setEstimatedCostIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 6:
          if (__field.type == TType.BOOL) {
            this.international = iprot.readBool();
            setInternationalIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 7:
          if (__field.type == TType.I32) {
            this.estimatedImportCost = iprot.readI32();
            setEstimatedImportCostIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 8:
          if (__field.type == TType.STRING) {
            this.originCountry = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        // Ids this struct does not define are skipped. This lets data that carries extra fields
        // still be read, and those extra fields are discarded.
        default:
          TProtocolUtil.skip(iprot, __field.type);
          break;
      }
      // readFieldEnd is called after every field, including skipped ones, so each readFieldBegin
      // is balanced by exactly one end call.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Writes only the fields that are present, in id order from 1 to 8, then the stop marker. For
   * example, an instance with only estimatedCost set to 250 writes a single I32 field with id 5
   * followed by STOP.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    // The level is sent as the integer code from getValue, not as a name, so the reader can
    // rebuild it with findByValue.
    if (this.level != null) {
      if (isSetLevel()) {
        oprot.writeFieldBegin(LEVEL_FIELD_DESC);
        oprot.writeI32(this.level.getValue());
        oprot.writeFieldEnd();
      }
    }
    // An unset primitive is omitted entirely rather than written as 0, which keeps presence intact
    // across a round trip.
    if (isSetEstimatedMinDeliveryTimeInDays()) {
      oprot.writeFieldBegin(ESTIMATED_MIN_DELIVERY_TIME_IN_DAYS_FIELD_DESC);
      oprot.writeI32(this.estimatedMinDeliveryTimeInDays);
      oprot.writeFieldEnd();
    }
    if (isSetEstimatedMaxDeliveryTimeInDays()) {
      oprot.writeFieldBegin(ESTIMATED_MAX_DELIVERY_TIME_IN_DAYS_FIELD_DESC);
      oprot.writeI32(this.estimatedMaxDeliveryTimeInDays);
      oprot.writeFieldEnd();
    }
    // A null currency is left out of the stream rather than written as an empty string.
    if (this.currency != null) {
      if (isSetCurrency()) {
        oprot.writeFieldBegin(CURRENCY_FIELD_DESC);
        oprot.writeString(this.currency);
        oprot.writeFieldEnd();
      }
    }
    if (isSetEstimatedCost()) {
      oprot.writeFieldBegin(ESTIMATED_COST_FIELD_DESC);
      oprot.writeI32(this.estimatedCost);
      oprot.writeFieldEnd();
    }
    if (isSetInternational()) {
      oprot.writeFieldBegin(INTERNATIONAL_FIELD_DESC);
      oprot.writeBool(this.international);
      oprot.writeFieldEnd();
    }
    if (isSetEstimatedImportCost()) {
      oprot.writeFieldBegin(ESTIMATED_IMPORT_COST_FIELD_DESC);
      oprot.writeI32(this.estimatedImportCost);
      oprot.writeFieldEnd();
    }
    if (this.originCountry != null) {
      if (isSetOriginCountry()) {
        oprot.writeFieldBegin(ORIGIN_COUNTRY_FIELD_DESC);
        oprot.writeString(this.originCountry);
        oprot.writeFieldEnd();
      }
    }
    // The stop marker is required, because read only leaves its loop when it sees a STOP field.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Compares presence first and values second, field by field, and returns false at the first
   * difference. Two instances with no fields set are equal. A default instance and one with
   * estimatedCost explicitly set to 0 are not equal, even though both store 0.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ShippingServiceLevelDetail))
      return false;
    if (this == obj)
      return true;
    ShippingServiceLevelDetail that = (ShippingServiceLevelDetail)obj;

    boolean this_present_level = true && this.isSetLevel();
    boolean that_present_level = true && that.isSetLevel();
    // The block runs when at least one side has the field. The next check rejects the case where
    // only one side has it, so the value comparison below runs only when both are present, and it
    // never dereferences a null.
    if (this_present_level || that_present_level) {
      if (!(this_present_level && that_present_level))
        return false;
      // Enum constants are singletons, so equals here amounts to identity of the two constants.
      if (!this.level.equals(that.level))
        return false;
    }

    boolean this_present_estimatedMinDeliveryTimeInDays = true && this.isSetEstimatedMinDeliveryTimeInDays();
    boolean that_present_estimatedMinDeliveryTimeInDays = true && that.isSetEstimatedMinDeliveryTimeInDays();
    if (this_present_estimatedMinDeliveryTimeInDays || that_present_estimatedMinDeliveryTimeInDays) {
      if (!(this_present_estimatedMinDeliveryTimeInDays && that_present_estimatedMinDeliveryTimeInDays))
        return false;
      if (this.estimatedMinDeliveryTimeInDays != that.estimatedMinDeliveryTimeInDays)
        return false;
    }

    boolean this_present_estimatedMaxDeliveryTimeInDays = true && this.isSetEstimatedMaxDeliveryTimeInDays();
    boolean that_present_estimatedMaxDeliveryTimeInDays = true && that.isSetEstimatedMaxDeliveryTimeInDays();
    if (this_present_estimatedMaxDeliveryTimeInDays || that_present_estimatedMaxDeliveryTimeInDays) {
      if (!(this_present_estimatedMaxDeliveryTimeInDays && that_present_estimatedMaxDeliveryTimeInDays))
        return false;
      if (this.estimatedMaxDeliveryTimeInDays != that.estimatedMaxDeliveryTimeInDays)
        return false;
    }

    boolean this_present_currency = true && this.isSetCurrency();
    boolean that_present_currency = true && that.isSetCurrency();
    if (this_present_currency || that_present_currency) {
      if (!(this_present_currency && that_present_currency))
        return false;
      // Uses String.equals, so the comparison is exact and case-sensitive. For example, "usd" does
      // not match "USD".
      if (!this.currency.equals(that.currency))
        return false;
    }

    boolean this_present_estimatedCost = true && this.isSetEstimatedCost();
    boolean that_present_estimatedCost = true && that.isSetEstimatedCost();
    if (this_present_estimatedCost || that_present_estimatedCost) {
      if (!(this_present_estimatedCost && that_present_estimatedCost))
        return false;
      if (this.estimatedCost != that.estimatedCost)
        return false;
    }

    boolean this_present_international = true && this.isSetInternational();
    boolean that_present_international = true && that.isSetInternational();
    if (this_present_international || that_present_international) {
      if (!(this_present_international && that_present_international))
        return false;
      if (this.international != that.international)
        return false;
    }

    boolean this_present_estimatedImportCost = true && this.isSetEstimatedImportCost();
    boolean that_present_estimatedImportCost = true && that.isSetEstimatedImportCost();
    if (this_present_estimatedImportCost || that_present_estimatedImportCost) {
      if (!(this_present_estimatedImportCost && that_present_estimatedImportCost))
        return false;
      if (this.estimatedImportCost != that.estimatedImportCost)
        return false;
    }

    // The origin country is compared the same way as currency: both sides must have it or neither,
    // and the strings must match exactly.
    boolean this_present_originCountry = true && this.isSetOriginCountry();
    boolean that_present_originCountry = true && that.isSetOriginCountry();
    if (this_present_originCountry || that_present_originCountry) {
      if (!(this_present_originCountry && that_present_originCountry))
        return false;
      if (!this.originCountry.equals(that.originCountry))
        return false;
    }

    // Reaching this point means every field had the same presence on both sides, and every present
    // field had the same value.
    return true;
  }

  @Override
  public int hashCode() {
    // Returns the constant 0 for every instance. Objects that are equal therefore always share a
    // hash code, but all instances land in the same bucket of a hash-based collection.
    return 0;
  }

}
