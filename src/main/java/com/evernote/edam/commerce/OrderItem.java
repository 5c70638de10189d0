/*
 * Holds one order line as a Thrift struct and converts it to and from a TProtocol stream. The
 * struct has an SKU string, an integer quantity, three integer per-unit amounts and three optional
 * strings. Presence is tracked in two ways: a string field counts as set when it is non-null,
 * while each of the four int fields has a flag in __isset_vector. Setters and read raise those
 * flags, write emits only present fields, and equals compares presence before values, so an item
 * read back from written output matches the one that was written.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class OrderItem implements TBase<OrderItem>{
  /**
   * Struct name handed to writeStructBegin at the start of every write.
   */
  public static final TStruct STRUCT_DESC = new TStruct("OrderItem");

  /**
   * Wire ids are not in declaration order: unitListPrice is 3, unitTax is 4, unitBasePrice is 7
   * and displayUnitBasePrice is 8. The case labels in read must use the same id and type as these
   * descriptors, or the field is skipped on decode.
   */
  public static final TField SKU_FIELD_DESC = new TField("sku", TType.STRING, (short)1);
  public static final TField QUANTITY_FIELD_DESC = new TField("quantity", TType.I32, (short)2);
  public static final TField UNIT_BASE_PRICE_FIELD_DESC = new TField("unitBasePrice", TType.I32, (short)7);
  public static final TField UNIT_LIST_PRICE_FIELD_DESC = new TField("unitListPrice", TType.I32, (short)3);
  public static final TField UNIT_TAX_FIELD_DESC = new TField("unitTax", TType.I32, (short)4);
  public static final TField DISPLAY_UNIT_BASE_PRICE_FIELD_DESC = new TField("displayUnitBasePrice", TType.STRING, (short)8);
  public static final TField DISPLAY_UNIT_PRICE_FIELD_DESC = new TField("displayUnitPrice", TType.STRING, (short)5);
  public static final TField TAX_EXEMPTION_REASON_FIELD_DESC = new TField("taxExemptionReason", TType.STRING, (short)6);

  private String sku;
  private int quantity;
  private int unitBasePrice;
  private int unitListPrice;
  private int unitTax;
  private String displayUnitBasePrice;
  private String displayUnitPrice;
  private String taxExemptionReason;

  /**
   * Indexes into __isset_vector. The accessors below use the literal indexes 0 to 3 rather than
   * these constants, so the two must stay in step.
   */
  public static final int __QUANTITY_ISSET_ID = 0;
  public static final int __UNITBASEPRICE_ISSET_ID = 1;
  public static final int __UNITLISTPRICE_ISSET_ID = 2;
  public static final int __UNITTAX_ISSET_ID = 3;
  /**
   * One presence flag per int field, all false on construction; its length of 4 matches the four
   * index constants.
   */
  private boolean[] __isset_vector = new boolean[4];


  public OrderItem() {
  }

  /**
   * Copies the flags wholesale first, then copies each int even when its flag is false. That is
   * harmless because the flag, not the value, decides presence. Strings are shared by reference,
   * which is fine because Java strings are immutable.
   */
  public OrderItem(OrderItem other)
  {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    if (other.isSetSku()) {
      this.sku = other.sku;
    }
    this.quantity = other.quantity;
    this.unitBasePrice = other.unitBasePrice;
    this.unitListPrice = other.unitListPrice;
    this.unitTax = other.unitTax;
    if (other.isSetDisplayUnitBasePrice()) {
      this.displayUnitBasePrice = other.displayUnitBasePrice;
    }
    if (other.isSetDisplayUnitPrice()) {
      this.displayUnitPrice = other.displayUnitPrice;
    }
    if (other.isSetTaxExemptionReason())
      this.taxExemptionReason = other.taxExemptionReason;
  }

  public String getSku()
  {
    return this.sku;
  }

  public void setSku(String sku) {
    this.sku = sku;
  }

  public boolean isSetSku()
  {
    return this.sku != null;
  }

  /**
   * Only false has an effect, clearing the field to null; passing true does nothing, because a
   * string's presence follows from its value.
   */
  public void setSkuIsSet(boolean value) {
    if (!value)
      this.sku = null;
  }

  public int getQuantity()
  {
    return this.quantity;
  }

  /**
   * Setting any value, even 0, marks the field present, so write will emit it and equals will
   * compare it.
   */
  public void setQuantity(int quantity) {
    this.quantity = quantity;
    setQuantityIsSet(true);
  }

  public boolean isSetQuantity()
  {
    return this.__isset_vector[0];
  }

  /**
   * Clearing the flag leaves the stored int in place; the field is then neither written nor
   * compared.
   */
  public void setQuantityIsSet(boolean value) {
    this.__isset_vector[0] = value;
  }

  public int getUnitBasePrice()
  {
    return this.unitBasePrice;
  }

  public void setUnitBasePrice(int unitBasePrice) {
    this.unitBasePrice = unitBasePrice;
    setUnitBasePriceIsSet(true);
  }

  public boolean isSetUnitBasePrice()
  {
    return this.__isset_vector[1];
  }

  public void setUnitBasePriceIsSet(boolean value) {
    this.__isset_vector[1] = value;
  }

  public int getUnitListPrice()
  {
    return this.unitListPrice;
  }

  public void setUnitListPrice(int unitListPrice) {
    this.unitListPrice = unitListPrice;
    setUnitListPriceIsSet(true);
  }

  public boolean isSetUnitListPrice()
  {
    return this.__isset_vector[2];
  }

  public void setUnitListPriceIsSet(boolean value) {
    this.__isset_vector[2] = value;
  }

  public int getUnitTax()
  {
    return this.unitTax;
  }

  public void setUnitTax(int unitTax) {
    this.unitTax = unitTax;
    setUnitTaxIsSet(true);
  }

  public boolean isSetUnitTax()
  {
    return this.__isset_vector[3];
  }

  public void setUnitTaxIsSet(boolean value) {
    this.__isset_vector[3] = value;
  }

  public String getDisplayUnitBasePrice()
  {
    return this.displayUnitBasePrice;
  }

  public void setDisplayUnitBasePrice(String displayUnitBasePrice) {
    this.displayUnitBasePrice = displayUnitBasePrice;
  }

  public boolean isSetDisplayUnitBasePrice()
  {
    return this.displayUnitBasePrice != null;
  }

  public void setDisplayUnitBasePriceIsSet(boolean value) {
    if (!value)
      this.displayUnitBasePrice = null;
  }

  public String getDisplayUnitPrice()
  {
    return this.displayUnitPrice;
  }

  public void setDisplayUnitPrice(String displayUnitPrice) {
    this.displayUnitPrice = displayUnitPrice;
  }

  public boolean isSetDisplayUnitPrice()
  {
    return this.displayUnitPrice != null;
  }

  public void setDisplayUnitPriceIsSet(boolean value) {
    if (!value)
      this.displayUnitPrice = null;
  }

  public String getTaxExemptionReason()
  {
    return this.taxExemptionReason;
  }

  public void setTaxExemptionReason(String taxExemptionReason) {
    this.taxExemptionReason = taxExemptionReason;
  }

  public boolean isSetTaxExemptionReason()
  {
    return this.taxExemptionReason != null;
  }

  public void setTaxExemptionReasonIsSet(boolean value) {
    if (!value)
      this.taxExemptionReason = null;
  }

  /**
   * Reads fields until the STOP marker, matching each by id and expected type; a wrong type or an
   * unknown id is skipped rather than failing. Fields absent from the stream keep whatever value
   * and flag this object already had, so reading into a used instance does not reset it.
   */
  public void read(TProtocol iprot)
    throws TException
  {
    iprot.readStructBegin();
    while (true)
    {
      TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id)
      {
      case 1:
        if (field.type == TType.STRING) {
          // No flag is needed here: assigning a non-null string is what makes isSetSku true.
          this.sku = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 2:
        if (field.type == TType.I32) {
          // Raising the flag after the assignment is what lets a decoded 0 count as present.
          this.quantity = iprot.readI32();
          setQuantityIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 3:
        if (field.type == TType.I32) {
          this.unitListPrice = iprot.readI32();
          setUnitListPriceIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 4:
        if (field.type == TType.I32) {
          this.unitTax = iprot.readI32();
          setUnitTaxIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 5:
        if (field.type == TType.STRING) {
          this.displayUnitPrice = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 6:
        if (field.type == TType.STRING) {
          this.taxExemptionReason = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 7:
        if (field.type == TType.I32) {
          this.unitBasePrice = iprot.readI32();
          setUnitBasePriceIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 8:
        if (field.type == TType.STRING) {
          this.displayUnitBasePrice = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      // Skipping consumes the field's whole value, however deeply nested, so the next
      // readFieldBegin starts at a field boundary.
      default:
        TProtocolUtil.skip(iprot, field.type);
      }
      // Called for every field, including skipped ones, to keep the protocol's field framing
      // balanced.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Emits present fields in ascending id order (1 through 8), which is why unitBasePrice and
   * displayUnitBasePrice come last. No field is required, so an empty item writes only the stop
   * marker.
   */
  public void write(TProtocol oprot)
    throws TException
  {
    oprot.writeStructBegin(STRUCT_DESC);

    if ((isSetSku())) {
      oprot.writeFieldBegin(SKU_FIELD_DESC);
      oprot.writeString(this.sku);
      oprot.writeFieldEnd();
    }

    if ((isSetQuantity())) {
      oprot.writeFieldBegin(QUANTITY_FIELD_DESC);
      oprot.writeI32(this.quantity);
      oprot.writeFieldEnd();
    }

    if ((isSetUnitListPrice())) {
      oprot.writeFieldBegin(UNIT_LIST_PRICE_FIELD_DESC);
      oprot.writeI32(this.unitListPrice);
      oprot.writeFieldEnd();
    }

    if ((isSetUnitTax())) {
      oprot.writeFieldBegin(UNIT_TAX_FIELD_DESC);
      oprot.writeI32(this.unitTax);
      oprot.writeFieldEnd();
    }

    if ((isSetDisplayUnitPrice())) {
      oprot.writeFieldBegin(DISPLAY_UNIT_PRICE_FIELD_DESC);
      oprot.writeString(this.displayUnitPrice);
      oprot.writeFieldEnd();
    }

    if ((isSetTaxExemptionReason())) {
      oprot.writeFieldBegin(TAX_EXEMPTION_REASON_FIELD_DESC);
      oprot.writeString(this.taxExemptionReason);
      oprot.writeFieldEnd();
    }

    if ((isSetUnitBasePrice())) {
      oprot.writeFieldBegin(UNIT_BASE_PRICE_FIELD_DESC);
      oprot.writeI32(this.unitBasePrice);
      oprot.writeFieldEnd();
    }

    if ((isSetDisplayUnitBasePrice())) {
      oprot.writeFieldBegin(DISPLAY_UNIT_BASE_PRICE_FIELD_DESC);
      oprot.writeString(this.displayUnitBasePrice);
      oprot.writeFieldEnd();
    }
    // The stop marker is what ends read's loop on the other side; leaving it out would make the
    // reader consume the following data as fields.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Two items are equal when every field has the same presence on both sides and the same value
   * wherever both have it. The null and type check runs before the identity check.
   */
  public boolean equals(Object that) {
    if ((that == null) || (!(that instanceof OrderItem))) {
      return false;
    }
    if (this == that) {
      return true;
    }
    OrderItem otherThat = (OrderItem)that;

    boolean this_present_sku = isSetSku();
    boolean that_present_sku = otherThat.isSetSku();
    // With sku null on one side and "A" on the other, the inner test returns false; when both are
    // null, the comparison moves on to quantity.
    if ((this_present_sku) || (that_present_sku)) {
      if ((!this_present_sku) || (!that_present_sku)) {
        return false;
      }
      if (!this.sku.equals(otherThat.sku)) {
        return false;
      }
    }

    boolean this_present_quantity = isSetQuantity();
    boolean that_present_quantity = otherThat.isSetQuantity();
    if ((this_present_quantity) || (that_present_quantity)) {
      if ((!this_present_quantity) || (!that_present_quantity)) {
        return false;
      }
      // Values are compared only when both flags are raised. For example, two items with quantity
      // 3 and 5 but both flags false still pass this step.
      if (this.quantity != otherThat.quantity) {
        return false;
      }
    }

    boolean this_present_unitBasePrice = isSetUnitBasePrice();
    boolean that_present_unitBasePrice = otherThat.isSetUnitBasePrice();
    if ((this_present_unitBasePrice) || (that_present_unitBasePrice)) {
      if ((!this_present_unitBasePrice) || (!that_present_unitBasePrice)) {
        return false;
      }
      if (this.unitBasePrice != otherThat.unitBasePrice) {
        return false;
      }
    }

    boolean this_present_unitListPrice = isSetUnitListPrice();
    boolean that_present_unitListPrice = otherThat.isSetUnitListPrice();
    if ((this_present_unitListPrice) || (that_present_unitListPrice)) {
      if ((!this_present_unitListPrice) || (!that_present_unitListPrice)) {
        return false;
      }
      if (this.unitListPrice != otherThat.unitListPrice) {
        return false;
      }
    }

    boolean this_present_unitTax = isSetUnitTax();
    boolean that_present_unitTax = otherThat.isSetUnitTax();
    if ((this_present_unitTax) || (that_present_unitTax)) {
      if ((!this_present_unitTax) || (!that_present_unitTax)) {
        return false;
      }
      if (this.unitTax != otherThat.unitTax) {
        return false;
      }
    }

    boolean this_present_displayUnitBasePrice = isSetDisplayUnitBasePrice();
    boolean that_present_displayUnitBasePrice = otherThat.isSetDisplayUnitBasePrice();
    if ((this_present_displayUnitBasePrice) || (that_present_displayUnitBasePrice)) {
      if ((!this_present_displayUnitBasePrice) || (!that_present_displayUnitBasePrice)) {
        return false;
      }
      // Dereferencing is safe at this point because both presence checks above mean non-null.
      if (!this.displayUnitBasePrice.equals(otherThat.displayUnitBasePrice)) {
        return false;
      }
    }

    boolean this_present_displayUnitPrice = isSetDisplayUnitPrice();
    boolean that_present_displayUnitPrice = otherThat.isSetDisplayUnitPrice();
    if ((this_present_displayUnitPrice) || (that_present_displayUnitPrice)) {
      if ((!this_present_displayUnitPrice) || (!that_present_displayUnitPrice)) {
        return false;
      }
      if (!this.displayUnitPrice.equals(otherThat.displayUnitPrice)) {
        return false;
      }
    }

    boolean this_present_taxExemptionReason = isSetTaxExemptionReason();
    boolean that_present_taxExemptionReason = otherThat.isSetTaxExemptionReason();
    if ((this_present_taxExemptionReason) || (that_present_taxExemptionReason)) {
      if ((!this_present_taxExemptionReason) || (!that_present_taxExemptionReason)) {
        return false;
      }
      if (!this.taxExemptionReason.equals(otherThat.taxExemptionReason)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Returns 0 for every instance. This keeps the rule that equal objects have equal hashes, but
   * every OrderItem lands in the same hash bucket.
   */
  public int hashCode() {
    return 0;
  }
}
