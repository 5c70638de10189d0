/*
 * Holds one cart line, a string sku and an int quantity, and reads it from or writes it to a
 * Thrift protocol stream. Presence of sku is a non-null value, and presence of quantity is a flag
 * in __isset_vector. read, write and equals all check that presence, so an unset field is neither
 * sent nor compared. write emits only the present fields and then a stop marker.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class CartItem implements TBase<CartItem> {

  public static final TStruct STRUCT_DESC = new TStruct("CartItem");

  public static final TField SKU_FIELD_DESC = new TField("sku", TType.STRING, (short) 1);
  public static final TField QUANTITY_FIELD_DESC = new TField("quantity", TType.I32, (short) 2);

  private String sku;

  private int quantity;

  public static final int __QUANTITY_ISSET_ID = 0;
  /**
   * One flag per primitive field. Index 0 marks whether quantity holds a real value, because an
   * int cannot be null and 0 is a valid quantity.
   */
  private boolean[] __isset_vector = new boolean[1];

  public CartItem(CartItem other) {
    // The flag array is copied before the fields, so the copy reports quantity as set exactly when
    // the source did. The int itself is copied even when it is unset.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.isSetSku()) {
      this.sku = other.sku;
    }
    this.quantity = other.quantity;
  }

  public CartItem() {
  }

  public String getSku() {
    return this.sku;
  }

  public void setSku(String sku) {
    this.sku = sku;
  }

  // Returns true if field sku is set (has been asigned a value) and false otherwise
  public boolean isSetSku() {
    return this.sku != null;
  }

  /**
   * Passing true does nothing here, because sku counts as present only when it is non-null; only
   * false changes anything, by clearing it.
   */
  public void setSkuIsSet(boolean value) {
    if (!value) {
      this.sku = null;
    }
  }

  public int getQuantity() {
    return this.quantity;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
    // Setting the value also raises the flag, so write will emit quantity even when it is 0.
    setQuantityIsSet(true);
  }

  // Returns true if field quantity is set (has been asigned a value) and false otherwise
  public boolean isSetQuantity() {
    return __isset_vector[__QUANTITY_ISSET_ID];
  }

  /**
   * Clearing the flag leaves the stored int untouched; write and equals then ignore it.
   */
  public void setQuantityIsSet(boolean value) {
    __isset_vector[__QUANTITY_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof CartItem)) {
      return false;
    }
    if (this == o) {
      return true;
    }
    CartItem that = (CartItem) o;

    boolean this_present_sku = true && this.isSetSku();
    boolean that_present_sku = true && that.isSetSku();
    if (this_present_sku || that_present_sku) {
      if (!(this_present_sku && that_present_sku)) {
        return false;
      }
      if (!this.sku.equals(that.sku)) {
        return false;
      }
    }

    boolean this_present_quantity = true && this.isSetQuantity();
    boolean that_present_quantity = true && that.isSetQuantity();
    if (this_present_quantity || that_present_quantity) {
      if (!(this_present_quantity && that_present_quantity)) {
        return false;
      }
      if (this.quantity != that.quantity) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0, which keeps equal objects on equal hashes whatever their fields
    // hold.
    return 0;
  }

  /**
   * Fields missing from the stream keep whatever value this object already had, so reading into a
   * reused instance can leave earlier data in place.
   */
  public void read(TProtocol iprot) throws TException {
    TField __field;
    iprot.readStructBegin();
    while (true)
    {
      __field = iprot.readFieldBegin();
      if (__field.type == TType.STOP) { 
        break;
      }
      switch (__field.id)
      {
        case 1:
          if (__field.type == TType.STRING) {
            this.sku = iprot.readString();
          } else {
            // A field with id 1 but the wrong wire type is skipped rather than failing, and sku
            // stays unchanged.
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          if (__field.type == TType.I32) {
            this.quantity = iprot.readI32();
            setQuantityIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        default:
          // Unknown field ids are skipped, so a stream carrying extra fields still parses.
          TProtocolUtil.skip(iprot, __field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.isSetSku()) {
      oprot.writeFieldBegin(SKU_FIELD_DESC);
      oprot.writeString(this.sku);
      oprot.writeFieldEnd();
    }
    if (this.isSetQuantity()) {
      oprot.writeFieldBegin(QUANTITY_FIELD_DESC);
      oprot.writeI32(this.quantity);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
