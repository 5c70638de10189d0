/*
 * Holds a set of exchange rates relative to the US dollar together with an effective date, and
 * moves them through a Thrift protocol. Presence of the primitive date is kept in a boolean
 * vector, while presence of the rate map is simply a non-null map. Equals, the copy constructor
 * and write all rely on those presence checks. Read fills fields from field headers until a stop
 * marker, and write emits only present fields, so a struct written and read back keeps the same
 * set of present fields.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class USDExchangeRates implements TBase<USDExchangeRates> {

  /**
   * Meaningful only when the flag at __EFFECTIVEDATE_ISSET_ID is true; a stored 0 with the flag
   * clear is treated as absent.
   */
  private long effectiveDate;
  private Map<String,Double> rates;

  public USDExchangeRates() {
  }

  public long getEffectiveDate() {
    return this.effectiveDate;
  }

  // Returns true if field effectiveDate is set (has been assigned a value) and false otherwise
  public boolean isSetEffectiveDate() {
    return __isset_vector[__EFFECTIVEDATE_ISSET_ID];
  }

  public void setEffectiveDate(long effectiveDate) {
    this.effectiveDate = effectiveDate;
    // Raising the flag is what makes write emit the date and equals compare it; assigning the
    // field alone would leave it absent.
    setEffectiveDateIsSet(true);
  }

  public void setEffectiveDateIsSet(boolean __value) {
    __isset_vector[__EFFECTIVEDATE_ISSET_ID] = __value;
  }

  public Map<String,Double> getRates() {
    return this.rates;
  }

  public boolean isSetRates() {
    return this.rates != null;
  }

  /**
   * Stores the given map itself, so later changes by the caller show through here; passing null
   * makes the field absent.
   */
  public void setRates(Map<String,Double> rates) {
    this.rates = rates;
  }

  /**
   * Only false has an effect, clearing the map; true cannot create presence because presence is a
   * non-null map.
   */
  public void setRatesIsSet(boolean __value) {
    if (!__value) {
      this.rates = null;
    }
  }

  public void putToRates(String key, double val) {
    // Creates the map on the first insert, so this works on a fresh instance; a repeated key
    // replaces its earlier rate.
    if (this.rates == null) {
      this.rates = new HashMap<String,Double>();
    }
    this.rates.put(key, val);
  }

  public boolean equals(Object that) {
    if (that == null)
      return false;

    if (that instanceof USDExchangeRates) {
      if (this == that)
        return true;
      USDExchangeRates _that = (USDExchangeRates)that;
      
      // Two absent dates are equal whatever numbers they store; a present date only matches
      // another present date with the same value.
      if (!(this.isSetEffectiveDate() == _that.isSetEffectiveDate() && (!this.isSetEffectiveDate() || this.effectiveDate == _that.effectiveDate)))
        return false;

      if (!(this.isSetRates() == _that.isSetRates() && (!this.isSetRates() || this.rates.equals(_that.rates))))
        return false;

      return true;
    }
    return false;
  }

  public int hashCode() {
    return 0;
  }

  public USDExchangeRates(USDExchangeRates other) {
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.effectiveDate = other.effectiveDate;
    if (other.isSetRates()) {
      // A new map is built so the two objects do not share one map; keys and values carry over as
      // the same String and Double objects.
      Map<String,Double> __this__rates = new HashMap<String,Double>();
      for (Entry<String, Double> other_element : other.rates.entrySet()) {

        String other_element_key = other_element.getKey();
        Double other_element_value = other_element.getValue();

        String __this__rates_copy_key = other_element_key;

        Double __this__rates_copy_value = other_element_value;

        __this__rates.put(__this__rates_copy_key, __this__rates_copy_value);
      }
      this.rates = __this__rates;
    }
  }

/**
 * Fields not found in the input keep whatever values this object already held.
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
        case 1:
          // A known id with an unexpected wire type is skipped rather than read, keeping the
          // stream aligned on the next field header.
          if (field.type == TType.I64) {
            this.effectiveDate = iprot.readI64();
            setEffectiveDateIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.MAP) {
            {
              TMap map = iprot.readMapBegin();
              // Capacity is twice the declared entry count, e.g. 3 entries gives 6; a key repeated
              // in the input keeps its last value.
              this.rates = new HashMap<String,Double>(2*map.size);
              for (int i = 0; i < map.size; ++i)
              {
                String key;
                double value;
                key = iprot.readString();
                value = iprot.readDouble();
                this.rates.put(key, value);
              }
              iprot.readMapEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids are skipped, so data carrying extra fields can still be read.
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
    // Fields go out in id order and only when present, then the stop marker that ends read's loop.
    if (isSetEffectiveDate()) {
      oprot.writeFieldBegin(EFFECTIVE_DATE_FIELD_DESC);
      oprot.writeI64(this.effectiveDate);
      oprot.writeFieldEnd();
    }
    if (isSetRates()) {
      oprot.writeFieldBegin(RATES_FIELD_DESC);
      {
        oprot.writeMapBegin(new TMap(TType.STRING, TType.DOUBLE, this.rates.size()));
        for (Entry<String, Double> entry : this.rates.entrySet())
        {
          oprot.writeString(entry.getKey());
          oprot.writeDouble(entry.getValue());
        }
        oprot.writeMapEnd();
      }
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * One slot per primitive field, since a long cannot be null to signal absence.
   */
  private boolean[] __isset_vector = new boolean[1];
  public final static int __EFFECTIVEDATE_ISSET_ID = 0;

  public final static TStruct STRUCT_DESC = new TStruct("USDExchangeRates");
  /**
   * The name, wire type and id here must agree with the case label and type check in read; e.g.
   * rates is id 2 sent as MAP.
   */
  public final static TField EFFECTIVE_DATE_FIELD_DESC = new TField("effectiveDate", TType.I64, (short) 1);
  public final static TField RATES_FIELD_DESC = new TField("rates", TType.MAP, (short) 2);

}
