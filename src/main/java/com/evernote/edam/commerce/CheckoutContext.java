/*
 * Holds the inputs for a checkout and moves them to and from a Thrift protocol. The inputs are two
 * int ids, a shipping address struct, a payment method struct, a comment, a service type enum, a
 * business tax id and tax information. Presence is tracked two ways: a reference field counts as
 * set when non-null, while the two int ids use flags in a boolean array, because an int cannot be
 * null. write emits only present fields, in ascending id order, and ends with a stop marker. read
 * consumes fields until that marker, skipping unknown ids or mismatched types. The copy
 * constructor, equals and write all test presence the same way.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class CheckoutContext
  implements TBase<CheckoutContext>
{
  /**
   * Indexes into __isset_vector: slot 0 flags existingShippingAddressId and slot 1 flags
   * existingPaymentMethodId, matching the reads and writes in the isSet and IsSet methods below.
   */
  public static final int __EXISTINGPAYMENTMETHODID_ISSET_ID = 1;
  public static final int __EXISTINGSHIPPINGADDRESSID_ISSET_ID = 0;
  public static final TField BUSINESS_TAX_ID_FIELD_DESC;
  public static final TField CHECKOUT_COMMENT_FIELD_DESC;
  public static final TField COMMERCE_SERVICE_TYPE_FIELD_DESC;
  public static final TField EXISTING_PAYMENT_METHOD_ID_FIELD_DESC;
  public static final TField EXISTING_SHIPPING_ADDRESS_ID_FIELD_DESC;
  public static final TField ORDER_TAX_INFORMATION_FIELD_DESC;
  public static final TField PAYMENT_METHOD_FIELD_DESC;
  public static final TField SHIPPING_ADDRESS_FIELD_DESC;
  public static final TStruct STRUCT_DESC = new TStruct("CheckoutContext");
  // Tracks whether the primitive int fields have been assigned
  private boolean[] __isset_vector = new boolean[2];
  private String businessTaxId;
  private String checkoutComment;
  private CommerceServiceType commerceServiceType;
  private int existingPaymentMethodId;
  private int existingShippingAddressId;
  private OrderTaxInformation orderTaxInformation;
  private PaymentMethod paymentMethod;
  private UserAddress shippingAddress;

  /**
   * These descriptors give each field its wire id (1 to 4, then 6 to 9) and type. read's switch
   * uses the same ids, and it skips a field whose arriving type differs from the one listed here.
   */
  static
  {
    EXISTING_SHIPPING_ADDRESS_ID_FIELD_DESC = new TField("existingShippingAddressId", TType.I32, (short)1);
    SHIPPING_ADDRESS_FIELD_DESC = new TField("shippingAddress", TType.STRUCT, (short)2);
    EXISTING_PAYMENT_METHOD_ID_FIELD_DESC = new TField("existingPaymentMethodId", TType.I32, (short)3);
    PAYMENT_METHOD_FIELD_DESC = new TField("paymentMethod", TType.STRUCT, (short)4);
    CHECKOUT_COMMENT_FIELD_DESC = new TField("checkoutComment", TType.STRING, (short)6);
    COMMERCE_SERVICE_TYPE_FIELD_DESC = new TField("commerceServiceType", TType.I32, (short)7);
    BUSINESS_TAX_ID_FIELD_DESC = new TField("businessTaxId", TType.STRING, (short)8);
    ORDER_TAX_INFORMATION_FIELD_DESC = new TField("orderTaxInformation", TType.STRUCT, (short)9);
  }

  public CheckoutContext()
  {
  }

  /**
   * Flags are copied first, so the two int ids keep their presence state. Their values are then
   * copied unconditionally, even when the flag is false.
   */
  public CheckoutContext(CheckoutContext other)
  {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.existingShippingAddressId = other.existingShippingAddressId;
    // Nested structs are rebuilt through their own copy constructors rather than sharing the other
    // instance's reference. Strings and the enum value are assigned as-is.
    if (other.isSetShippingAddress())
      this.shippingAddress = new UserAddress(other.shippingAddress);
    this.existingPaymentMethodId = other.existingPaymentMethodId;
    if (other.isSetPaymentMethod())
      this.paymentMethod = new PaymentMethod(other.paymentMethod);
    if (other.isSetCheckoutComment())
      this.checkoutComment = other.checkoutComment;
    if (other.isSetCommerceServiceType())
      this.commerceServiceType = other.commerceServiceType;
    if (other.isSetBusinessTaxId())
      this.businessTaxId = other.businessTaxId;
    if (other.isSetOrderTaxInformation())
      this.orderTaxInformation = new OrderTaxInformation(other.orderTaxInformation);
  }

  /**
   * For each field, both absent counts as a match, exactly one present returns false, and both
   * present compares values. Unset int ids are never compared. For example, two objects whose
   * shipping id flags are both false are equal even if one holds 5 and the other 0. A null
   * argument fails the instanceof test and returns false.
   */
  public boolean equals(Object object)
  {
    if (!(object instanceof CheckoutContext))
      return false;
    if (this == object)
      return true;
    CheckoutContext that = (CheckoutContext)object;
    boolean thisPresent = isSetExistingShippingAddressId();
    boolean thatPresent = that.isSetExistingShippingAddressId();
    if (thisPresent || thatPresent)
    {
      if (!thisPresent || !thatPresent)
        return false;
      if (this.existingShippingAddressId != that.existingShippingAddressId)
        return false;
    }
    thisPresent = isSetShippingAddress();
    thatPresent = that.isSetShippingAddress();
    if (thisPresent || thatPresent)
    {
      if (!thisPresent || !thatPresent)
        return false;
      if (!this.shippingAddress.equals(that.shippingAddress))
        return false;
    }
    thisPresent = isSetExistingPaymentMethodId();
    thatPresent = that.isSetExistingPaymentMethodId();
    if (thisPresent || thatPresent)
    {
      if (!thisPresent || !thatPresent)
        return false;
      if (this.existingPaymentMethodId != that.existingPaymentMethodId)
        return false;
    }
    thisPresent = isSetPaymentMethod();
    thatPresent = that.isSetPaymentMethod();
    if (thisPresent || thatPresent)
    {
      if (!thisPresent || !thatPresent)
        return false;
      if (!this.paymentMethod.equals(that.paymentMethod))
        return false;
    }
    thisPresent = isSetCheckoutComment();
    thatPresent = that.isSetCheckoutComment();
    if (thisPresent || thatPresent)
    {
      if (!thisPresent || !thatPresent)
        return false;
      if (!this.checkoutComment.equals(that.checkoutComment))
        return false;
    }
    thisPresent = isSetCommerceServiceType();
    thatPresent = that.isSetCommerceServiceType();
    if (thisPresent || thatPresent)
    {
      if (!thisPresent || !thatPresent)
        return false;
      if (!this.commerceServiceType.equals(that.commerceServiceType))
        return false;
    }
    thisPresent = isSetBusinessTaxId();
    thatPresent = that.isSetBusinessTaxId();
    if (thisPresent || thatPresent)
    {
      if (!thisPresent || !thatPresent)
        return false;
      if (!this.businessTaxId.equals(that.businessTaxId))
        return false;
    }
    thisPresent = isSetOrderTaxInformation();
    thatPresent = that.isSetOrderTaxInformation();
    if (thisPresent || thatPresent)
    {
      if (!thisPresent || !thatPresent)
        return false;
      if (!this.orderTaxInformation.equals(that.orderTaxInformation))
        return false;
    }
    return true;
  }

  public String getBusinessTaxId()
  {
    return this.businessTaxId;
  }

  public String getCheckoutComment()
  {
    return this.checkoutComment;
  }

  public CommerceServiceType getCommerceServiceType()
  {
    return this.commerceServiceType;
  }

  public int getExistingPaymentMethodId()
  {
    return this.existingPaymentMethodId;
  }

  public int getExistingShippingAddressId()
  {
    return this.existingShippingAddressId;
  }

  public OrderTaxInformation getOrderTaxInformation()
  {
    return this.orderTaxInformation;
  }

  public PaymentMethod getPaymentMethod()
  {
    return this.paymentMethod;
  }

  public UserAddress getShippingAddress()
  {
    return this.shippingAddress;
  }

  /**
   * Returns the same constant for every instance, so objects that equals treats as equal always
   * share a hash code.
   */
  public int hashCode()
  {
    return 0;
  }

  public boolean isSetBusinessTaxId()
  {
    return this.businessTaxId != null;
  }

  public boolean isSetCheckoutComment()
  {
    return this.checkoutComment != null;
  }

  public boolean isSetCommerceServiceType()
  {
    return this.commerceServiceType != null;
  }

  /**
   * Presence here comes from the flag, not the value, so a stored 0 can still count as set.
   */
  public boolean isSetExistingPaymentMethodId()
  {
    return this.__isset_vector[1];
  }

  public boolean isSetExistingShippingAddressId()
  {
    return this.__isset_vector[0];
  }

  public boolean isSetOrderTaxInformation()
  {
    return this.orderTaxInformation != null;
  }

  public boolean isSetPaymentMethod()
  {
    return this.paymentMethod != null;
  }

  public boolean isSetShippingAddress()
  {
    return this.shippingAddress != null;
  }

  /**
   * Existing field values are not cleared first, so any field that is absent from the input keeps
   * whatever this object already held.
   */
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      if (field.type == TType.STOP)
        break;
      // Java matches case labels regardless of their position, so listing default first only
      // handles ids with no case, such as 5 or 10.
      switch (field.id)
      {
      default:
        // Skipping consumes the unknown field's whole value, including nested content, so the next
        // readFieldBegin starts at a field boundary.
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 1:
        if (field.type == TType.I32)
        {
          this.existingShippingAddressId = protocol.readI32();
          // The flag must be raised here. Otherwise a received value, including 0, would look
          // unset to isSet, equals and write.
          setExistingShippingAddressIdIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 2:
        if (field.type == TType.STRUCT)
        {
          // A fresh struct is created before reading, so the nested data never merges into a
          // previously held address.
          this.shippingAddress = new UserAddress();
          this.shippingAddress.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 3:
        if (field.type == TType.I32)
        {
          this.existingPaymentMethodId = protocol.readI32();
          setExistingPaymentMethodIdIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 4:
        if (field.type == TType.STRUCT)
        {
          this.paymentMethod = new PaymentMethod();
          this.paymentMethod.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 6:
        if (field.type == TType.STRING)
          this.checkoutComment = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 7:
        if (field.type == TType.I32)
          this.commerceServiceType = CommerceServiceType.findByValue(protocol.readI32());
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 8:
        if (field.type == TType.STRING)
          this.businessTaxId = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 9:
        if (field.type == TType.STRUCT)
        {
          this.orderTaxInformation = new OrderTaxInformation();
          this.orderTaxInformation.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      }
      // Called after every field, including skipped ones, to keep the protocol's begin and end
      // calls paired.
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
  }

  public void setBusinessTaxId(String businessTaxId)
  {
    this.businessTaxId = businessTaxId;
  }

  /**
   * For reference fields, passing true has no effect; only false changes state, by nulling the
   * field. The same pattern holds for every reference-field IsSet method below.
   */
  public void setBusinessTaxIdIsSet(boolean value)
  {
    if (!value)
      this.businessTaxId = null;
  }

  /**
   * Passing null here leaves the comment unset, so write omits field 6.
   */
  public void setCheckoutComment(String checkoutComment)
  {
    this.checkoutComment = checkoutComment;
  }

  public void setCheckoutCommentIsSet(boolean value)
  {
    if (!value)
      this.checkoutComment = null;
  }

  public void setCommerceServiceType(CommerceServiceType commerceServiceType)
  {
    this.commerceServiceType = commerceServiceType;
  }

  public void setCommerceServiceTypeIsSet(boolean value)
  {
    if (!value)
      this.commerceServiceType = null;
  }

  /**
   * Setting the value also raises the flag. After setExistingPaymentMethodId(0), isSet returns
   * true and write emits field 3 with value 0, whereas a fresh instance holding 0 emits nothing.
   */
  public void setExistingPaymentMethodId(int existingPaymentMethodId)
  {
    this.existingPaymentMethodId = existingPaymentMethodId;
    setExistingPaymentMethodIdIsSet(true);
  }

  /**
   * Clearing the flag leaves the stored int in place, but write, equals and the isSet check all
   * ignore it from then on.
   */
  public void setExistingPaymentMethodIdIsSet(boolean value)
  {
    this.__isset_vector[1] = value;
  }

  public void setExistingShippingAddressId(int existingShippingAddressId)
  {
    this.existingShippingAddressId = existingShippingAddressId;
    setExistingShippingAddressIdIsSet(true);
  }

  public void setExistingShippingAddressIdIsSet(boolean value)
  {
    this.__isset_vector[0] = value;
  }

  /**
   * Passing null makes the tax information unset, so write omits field 9 and equals treats it as
   * absent.
   */
  public void setOrderTaxInformation(OrderTaxInformation orderTaxInformation)
  {
    this.orderTaxInformation = orderTaxInformation;
  }

  public void setOrderTaxInformationIsSet(boolean value)
  {
    if (!value)
      this.orderTaxInformation = null;
  }

  public void setPaymentMethod(PaymentMethod paymentMethod)
  {
    this.paymentMethod = paymentMethod;
  }

  public void setPaymentMethodIsSet(boolean value)
  {
    if (!value)
      this.paymentMethod = null;
  }

  /**
   * The struct is stored by reference, not copied, so later changes to the caller's object show up
   * here.
   */
  public void setShippingAddress(UserAddress shippingAddress)
  {
    this.shippingAddress = shippingAddress;
  }

  public void setShippingAddressIsSet(boolean value)
  {
    if (!value)
      this.shippingAddress = null;
  }

  /**
   * Fields are written in ascending id order, and any field that isSet reports false is left out
   * entirely rather than written as a default.
   */
  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetExistingShippingAddressId())
    {
      protocol.writeFieldBegin(EXISTING_SHIPPING_ADDRESS_ID_FIELD_DESC);
      protocol.writeI32(this.existingShippingAddressId);
      protocol.writeFieldEnd();
    }
    if (isSetShippingAddress())
    {
      protocol.writeFieldBegin(SHIPPING_ADDRESS_FIELD_DESC);
      this.shippingAddress.write(protocol);
      protocol.writeFieldEnd();
    }
    if (isSetExistingPaymentMethodId())
    {
      protocol.writeFieldBegin(EXISTING_PAYMENT_METHOD_ID_FIELD_DESC);
      protocol.writeI32(this.existingPaymentMethodId);
      protocol.writeFieldEnd();
    }
    if (isSetPaymentMethod())
    {
      protocol.writeFieldBegin(PAYMENT_METHOD_FIELD_DESC);
      this.paymentMethod.write(protocol);
      protocol.writeFieldEnd();
    }
    if (isSetCheckoutComment())
    {
      protocol.writeFieldBegin(CHECKOUT_COMMENT_FIELD_DESC);
      protocol.writeString(this.checkoutComment);
      protocol.writeFieldEnd();
    }
    if (isSetCommerceServiceType())
    {
      protocol.writeFieldBegin(COMMERCE_SERVICE_TYPE_FIELD_DESC);
      // The enum is sent as its integer value, which read turns back into a constant through
      // findByValue.
      protocol.writeI32(this.commerceServiceType.getValue());
      protocol.writeFieldEnd();
    }
    if (isSetBusinessTaxId())
    {
      protocol.writeFieldBegin(BUSINESS_TAX_ID_FIELD_DESC);
      protocol.writeString(this.businessTaxId);
      protocol.writeFieldEnd();
    }
    if (isSetOrderTaxInformation())
    {
      protocol.writeFieldBegin(ORDER_TAX_INFORMATION_FIELD_DESC);
      this.orderTaxInformation.write(protocol);
      protocol.writeFieldEnd();
    }
    // The stop marker is what ends the reading loop in read. Without it, a reader would keep
    // calling readFieldBegin past the struct.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
