/*
 * Holds a shopping cart as a Thrift struct and converts it to and from a TProtocol stream. write
 * emits each present field tagged with its numeric id, and read rebuilds the fields from those
 * ids. The three primitive fields record presence in a shared boolean flag array, because an int
 * or long has no null; every object field counts as present when it is non-null. equals compares
 * presence and then value field by field. The copy constructor builds new CartItem copies for the
 * items list and shares references for every other field.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

public class Cart implements TBase<Cart>{
  /**
   * Each descriptor pairs a field name with its wire type and numeric id. write emits these ids,
   * ids 1 to 12, and read's switch matches on the same numbers, so changing an id or a type breaks
   * reading data written under the old value.
   */
  public static final TStruct STRUCT_DESC = new TStruct("Cart");
  public static final TField CART_VERSION_ID_FIELD_DESC = new TField("cartVersionId", TType.I64, (short)1);
  public static final TField ITEMS_FIELD_DESC = new TField("items", TType.LIST, (short)2);
  public static final TField REQUEST_COUNTRY_FIELD_DESC = new TField("requestCountry", TType.STRING, (short)3);
  public static final TField REQUEST_LANGUAGE_FIELD_DESC = new TField("requestLanguage", TType.STRING, (short)4);
  public static final TField SHIPPING_ADDR_ID_FIELD_DESC = new TField("shippingAddrId", TType.I32, (short)5);
  public static final TField SHIPPING_SERVICE_LEVEL_FIELD_DESC = new TField("shippingServiceLevel", TType.I32, (short)6);
  public static final TField COMMERCE_SERVICE_TYPE_FIELD_DESC = new TField("commerceServiceType", TType.I32, (short)7);
  public static final TField USER_PAYMENT_METHOD_ID_FIELD_DESC = new TField("userPaymentMethodId", TType.I32, (short)8);
  public static final TField SCHEDULED_DELIVERY_DATE_FIELD_DESC = new TField("scheduledDeliveryDate", TType.STRING, (short)9);
  public static final TField SCHEDULED_DELIVERY_TIME_RANGE_FIELD_DESC = new TField("scheduledDeliveryTimeRange", TType.I32, (short)10);
  public static final TField MARKET_COUNTRY_FIELD_DESC = new TField("marketCountry", TType.STRING, (short)11);
  public static final TField COMMENT_FIELD_DESC = new TField("comment", TType.STRING, (short)12);

  /**
   * Only cartVersionId, shippingAddrId and userPaymentMethodId are primitives, so only they need
   * flags in __isset_vector; for every other field, null means unset.
   */
  private long cartVersionId;
  private List<CartItem> items;
  private String requestCountry;
  private String requestLanguage;
  private int shippingAddrId;
  private ShippingServiceLevel shippingServiceLevel;
  private CommerceServiceType commerceServiceType;
  private int userPaymentMethodId;
  private String scheduledDeliveryDate;
  private CashOnDeliveryTimeRange scheduledDeliveryTimeRange;
  private String marketCountry;
  private String comment;

  /**
   * Holds one presence flag for each primitive field, indexed by the three constants below. The
   * array starts all false, so a new Cart has no field set.
   */
  private boolean[] __isset_vector = new boolean[3];
  public static final int __CARTVERSIONID_ISSET_ID = 0;
  public static final int __SHIPPINGADDRID_ISSET_ID = 1;
  public static final int __USERPAYMENTMETHODID_ISSET_ID = 2;

  public Cart() {
  }

  public long getCartVersionId() {
    return this.cartVersionId;
  }

  public void setCartVersionId(long cartVersionId) {
    this.cartVersionId = cartVersionId;
    // Marking the field set is what makes write emit it and equals compare it, even when the value
    // is 0.
    setCartVersionIdIsSet(true);
  }

  public boolean isSetCartVersionId() {
    return __isset_vector[__CARTVERSIONID_ISSET_ID];
  }

  /**
   * Clearing the flag leaves the stored number in place: getCartVersionId still returns it, but
   * write omits the field and equals treats it as absent.
   */
  public void setCartVersionIdIsSet(boolean value) {
    __isset_vector[__CARTVERSIONID_ISSET_ID] = value;
  }

  public List<CartItem> getItems() {
    return this.items;
  }

  /**
   * The list is stored by reference, not copied, so a later addToItems call appends to the
   * caller's own list; passing null makes the field unset.
   */
  public void setItems(List<CartItem> items) {
    this.items = items;
  }

  public boolean isSetItems() {
    return this.items != null;
  }

  /**
   * Passing true has no effect here, because presence for object fields comes only from a non-null
   * value.
   */
  public void setItemsIsSet(boolean value) {
    if (!value) {
      this.items = null;
    }
  }

  public String getRequestCountry() {
    return this.requestCountry;
  }

  public void setRequestCountry(String requestCountry) {
    this.requestCountry = requestCountry;
  }

  public boolean isSetRequestCountry() {
    return this.requestCountry != null;
  }

  public void setRequestCountryIsSet(boolean value) {
    if (!value) {
      this.requestCountry = null;
    }
  }

  public String getRequestLanguage() {
    return this.requestLanguage;
  }

  public void setRequestLanguage(String requestLanguage) {
    this.requestLanguage = requestLanguage;
  }

  public boolean isSetRequestLanguage() {
    return this.requestLanguage != null;
  }

  public void setRequestLanguageIsSet(boolean value) {
    if (!value) {
      this.requestLanguage = null;
    }
  }

  public int getShippingAddrId() {
    return this.shippingAddrId;
  }

  /**
   * Follows the same flag pattern as cartVersionId, with its flag at index 1.
   */
  public void setShippingAddrId(int shippingAddrId) {
    this.shippingAddrId = shippingAddrId;
    setShippingAddrIdIsSet(true);
  }

  public boolean isSetShippingAddrId() {
    return __isset_vector[__SHIPPINGADDRID_ISSET_ID];
  }

  public void setShippingAddrIdIsSet(boolean value) {
    __isset_vector[__SHIPPINGADDRID_ISSET_ID] = value;
  }

  public ShippingServiceLevel getShippingServiceLevel() {
    return this.shippingServiceLevel;
  }

  public void setShippingServiceLevel(ShippingServiceLevel shippingServiceLevel) {
    this.shippingServiceLevel = shippingServiceLevel;
  }

  public boolean isSetShippingServiceLevel() {
    return this.shippingServiceLevel != null;
  }

  /**
   * As with the other object fields, only false changes anything, by nulling the enum value.
   */
  public void setShippingServiceLevelIsSet(boolean value) {
    if (!value) {
      this.shippingServiceLevel = null;
    }
  }

  public CommerceServiceType getCommerceServiceType() {
    return this.commerceServiceType;
  }

  public void setCommerceServiceType(CommerceServiceType commerceServiceType) {
    this.commerceServiceType = commerceServiceType;
  }

  public boolean isSetCommerceServiceType() {
    return this.commerceServiceType != null;
  }

  public void setCommerceServiceTypeIsSet(boolean value) {
    if (!value) {
      this.commerceServiceType = null;
    }
  }

  public int getUserPaymentMethodId() {
    return this.userPaymentMethodId;
  }

  /**
   * Uses flag index 2; clearing that flag later keeps the stored id but hides it from write and
   * equals.
   */
  public void setUserPaymentMethodId(int userPaymentMethodId) {
    this.userPaymentMethodId = userPaymentMethodId;
    setUserPaymentMethodIdIsSet(true);
  }

  public boolean isSetUserPaymentMethodId() {
    return __isset_vector[__USERPAYMENTMETHODID_ISSET_ID];
  }

  public void setUserPaymentMethodIdIsSet(boolean value) {
    __isset_vector[__USERPAYMENTMETHODID_ISSET_ID] = value;
  }

  public String getScheduledDeliveryDate() {
    return this.scheduledDeliveryDate;
  }

  public void setScheduledDeliveryDate(String scheduledDeliveryDate) {
    this.scheduledDeliveryDate = scheduledDeliveryDate;
  }

  public boolean isSetScheduledDeliveryDate() {
    return this.scheduledDeliveryDate != null;
  }

  public void setScheduledDeliveryDateIsSet(boolean value) {
    if (!value) {
      this.scheduledDeliveryDate = null;
    }
  }

  public CashOnDeliveryTimeRange getScheduledDeliveryTimeRange() {
    return this.scheduledDeliveryTimeRange;
  }

  public void setScheduledDeliveryTimeRange(CashOnDeliveryTimeRange scheduledDeliveryTimeRange) {
    this.scheduledDeliveryTimeRange = scheduledDeliveryTimeRange;
  }

  public boolean isSetScheduledDeliveryTimeRange() {
    return this.scheduledDeliveryTimeRange != null;
  }

  public void setScheduledDeliveryTimeRangeIsSet(boolean value) {
    if (!value) {
      this.scheduledDeliveryTimeRange = null;
    }
  }

  public String getMarketCountry() {
    return this.marketCountry;
  }

  public void setMarketCountry(String marketCountry) {
    this.marketCountry = marketCountry;
  }

  public boolean isSetMarketCountry() {
    return this.marketCountry != null;
  }

  public void setMarketCountryIsSet(boolean value) {
    if (!value) {
      this.marketCountry = null;
    }
  }

  public String getComment() {
    return this.comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public boolean isSetComment() {
    return this.comment != null;
  }

  public void setCommentIsSet(boolean value) {
    if (!value) {
      this.comment = null;
    }
  }

  /**
   * Compares the fields in id order and returns false at the first one that is present on only one
   * side or differs in value. A field that is absent on both sides counts as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Cart))
      return false;
    if (this == o)
      return true;
    Cart that = (Cart) o;

    // For example, if this has cartVersionId set to 5 and that has it unset, exactly one side is
    // present and the method returns false on the next check.
    boolean this_present_cartVersionId = true && this.isSetCartVersionId();
    boolean that_present_cartVersionId = true && that.isSetCartVersionId();
    if (this_present_cartVersionId || that_present_cartVersionId) {
      if (!(this_present_cartVersionId && that_present_cartVersionId))
        return false;
      if (this.cartVersionId != that.cartVersionId)
        return false;
    }

    boolean this_present_items = true && this.isSetItems();
    boolean that_present_items = true && that.isSetItems();
    if (this_present_items || that_present_items) {
      if (!(this_present_items && that_present_items))
        return false;
      // Delegates to List.equals, so the two lists must hold equal CartItem elements, compared
      // with CartItem.equals, in the same order.
      if (!this.items.equals(that.items))
        return false;
    }

    boolean this_present_requestCountry = true && this.isSetRequestCountry();
    boolean that_present_requestCountry = true && that.isSetRequestCountry();
    if (this_present_requestCountry || that_present_requestCountry) {
      if (!(this_present_requestCountry && that_present_requestCountry))
        return false;
      if (!this.requestCountry.equals(that.requestCountry))
        return false;
    }

    boolean this_present_requestLanguage = true && this.isSetRequestLanguage();
    boolean that_present_requestLanguage = true && that.isSetRequestLanguage();
    if (this_present_requestLanguage || that_present_requestLanguage) {
      if (!(this_present_requestLanguage && that_present_requestLanguage))
        return false;
      if (!this.requestLanguage.equals(that.requestLanguage))
        return false;
    }

    // Presence of a primitive comes from its flag, so a Cart with shippingAddrId explicitly set to
    // 0 is not equal to one where it was never set.
    boolean this_present_shippingAddrId = true && this.isSetShippingAddrId();
    boolean that_present_shippingAddrId = true && that.isSetShippingAddrId();
    if (this_present_shippingAddrId || that_present_shippingAddrId) {
      if (!(this_present_shippingAddrId && that_present_shippingAddrId))
        return false;
      if (this.shippingAddrId != that.shippingAddrId)
        return false;
    }

    boolean this_present_shippingServiceLevel = true && this.isSetShippingServiceLevel();
    boolean that_present_shippingServiceLevel = true && that.isSetShippingServiceLevel();
    if (this_present_shippingServiceLevel || that_present_shippingServiceLevel) {
      if (!(this_present_shippingServiceLevel && that_present_shippingServiceLevel))
        return false;
      if (!this.shippingServiceLevel.equals(that.shippingServiceLevel))
        return false;
    }

    boolean this_present_commerceServiceType = true && this.isSetCommerceServiceType();
    boolean that_present_commerceServiceType = true && that.isSetCommerceServiceType();
    if (this_present_commerceServiceType || that_present_commerceServiceType) {
      if (!(this_present_commerceServiceType && that_present_commerceServiceType))
        return false;
      if (!this.commerceServiceType.equals(that.commerceServiceType))
        return false;
    }

    boolean this_present_userPaymentMethodId = true && this.isSetUserPaymentMethodId();
    boolean that_present_userPaymentMethodId = true && that.isSetUserPaymentMethodId();
    if (this_present_userPaymentMethodId || that_present_userPaymentMethodId) {
      if (!(this_present_userPaymentMethodId && that_present_userPaymentMethodId))
        return false;
      if (this.userPaymentMethodId != that.userPaymentMethodId)
        return false;
    }

    boolean this_present_scheduledDeliveryDate = true && this.isSetScheduledDeliveryDate();
    boolean that_present_scheduledDeliveryDate = true && that.isSetScheduledDeliveryDate();
    if (this_present_scheduledDeliveryDate || that_present_scheduledDeliveryDate) {
      if (!(this_present_scheduledDeliveryDate && that_present_scheduledDeliveryDate))
        return false;
      if (!this.scheduledDeliveryDate.equals(that.scheduledDeliveryDate))
        return false;
    }

    boolean this_present_scheduledDeliveryTimeRange = true && this.isSetScheduledDeliveryTimeRange();
    boolean that_present_scheduledDeliveryTimeRange = true && that.isSetScheduledDeliveryTimeRange();
    if (this_present_scheduledDeliveryTimeRange || that_present_scheduledDeliveryTimeRange) {
      if (!(this_present_scheduledDeliveryTimeRange && that_present_scheduledDeliveryTimeRange))
        return false;
      if (!this.scheduledDeliveryTimeRange.equals(that.scheduledDeliveryTimeRange))
        return false;
    }

    boolean this_present_marketCountry = true && this.isSetMarketCountry();
    boolean that_present_marketCountry = true && that.isSetMarketCountry();
    if (this_present_marketCountry || that_present_marketCountry) {
      if (!(this_present_marketCountry && that_present_marketCountry))
        return false;
      if (!this.marketCountry.equals(that.marketCountry))
        return false;
    }

    boolean this_present_comment = true && this.isSetComment();
    boolean that_present_comment = true && that.isSetComment();
    if (this_present_comment || that_present_comment) {
      if (!(this_present_comment && that_present_comment))
        return false;
      if (!this.comment.equals(that.comment))
        return false;
    }

    // Reached only when every one of the twelve fields matched in both presence and value.
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Reads fields until the STOP marker that write emits last. Fields absent from the stream are
   * not reset, so reading into a reused Cart keeps any values that were already there.
   */
  @Override
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      // A known id arriving with an unexpected wire type is skipped, not rejected, and the field
      // keeps its prior value.
      switch (field.id)
      {
        case 1:
          if (field.type == TType.I64) {
            this.cartVersionId = iprot.readI64();
            // The field is assigned directly rather than through the setter, so the flag has to be
            // set here; without it, write and equals would ignore the value just read.
            setCartVersionIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.LIST) {
            {
              TList list = iprot.readListBegin();
              // Replaces any existing list rather than appending to it, presized to the count from
              // the list header. Each CartItem.read call consumes one nested struct from the
              // stream.
              this.items = new ArrayList<CartItem>(list.size);
              for (int i = 0; i < list.size; ++i)
              {
                CartItem elem;
                elem = new CartItem();
                elem.read(iprot);
                this.items.add(elem);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.STRING) {
            this.requestCountry = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if (field.type == TType.STRING) {
            this.requestLanguage = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5:
          if (field.type == TType.I32) {
            this.shippingAddrId = iprot.readI32();
            setShippingAddrIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6:
          if (field.type == TType.I32) {
            // The wire carries an int, which findByValue maps back to the enum; whatever it
            // returns is stored as is.
            this.shippingServiceLevel = ShippingServiceLevel.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7:
          if (field.type == TType.I32) {
            this.commerceServiceType = CommerceServiceType.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8:
          if (field.type == TType.I32) {
            this.userPaymentMethodId = iprot.readI32();
            setUserPaymentMethodIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9:
          if (field.type == TType.STRING) {
            this.scheduledDeliveryDate = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10:
          if (field.type == TType.I32) {
            this.scheduledDeliveryTimeRange = CashOnDeliveryTimeRange.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11:
          if (field.type == TType.STRING) {
            this.marketCountry = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 12:
          if (field.type == TType.STRING) {
            this.comment = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids are skipped using their wire type, so a stream carrying extra fields still
        // parses.
        default:
          TProtocolUtil.skip(iprot, field.type);
          break;
      }
      // Closes each field before the loop reads the next field header.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Writes only present fields, in ascending id order, framed by struct begin and end markers.
   * Primitives are gated on their flags and object fields on being non-null.
   */
  @Override
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.isSetCartVersionId()) {
      oprot.writeFieldBegin(CART_VERSION_ID_FIELD_DESC);
      oprot.writeI64(this.cartVersionId);
      oprot.writeFieldEnd();
    }
    // For example, an items list of two carts' worth of CartItem objects writes a list header of
    // type STRUCT with size 2, then calls item.write twice.
    if (this.items != null) {
      if (isSetItems()) {
        oprot.writeFieldBegin(ITEMS_FIELD_DESC);
        {
          oprot.writeListBegin(new TList(TType.STRUCT, this.items.size()));
          for (CartItem item : this.items)
          {
            item.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.requestCountry != null) {
      if (isSetRequestCountry()) {
        oprot.writeFieldBegin(REQUEST_COUNTRY_FIELD_DESC);
        oprot.writeString(this.requestCountry);
        oprot.writeFieldEnd();
      }
    }
    if (this.requestLanguage != null) {
      if (isSetRequestLanguage()) {
        oprot.writeFieldBegin(REQUEST_LANGUAGE_FIELD_DESC);
        oprot.writeString(this.requestLanguage);
        oprot.writeFieldEnd();
      }
    }
    if (this.isSetShippingAddrId()) {
      oprot.writeFieldBegin(SHIPPING_ADDR_ID_FIELD_DESC);
      oprot.writeI32(this.shippingAddrId);
      oprot.writeFieldEnd();
    }
    if (this.shippingServiceLevel != null) {
      if (isSetShippingServiceLevel()) {
        oprot.writeFieldBegin(SHIPPING_SERVICE_LEVEL_FIELD_DESC);
        // Enums go out as their int value from getValue, the same number read passes to
        // findByValue.
        oprot.writeI32(this.shippingServiceLevel.getValue());
        oprot.writeFieldEnd();
      }
    }
    if (this.commerceServiceType != null) {
      if (isSetCommerceServiceType()) {
        oprot.writeFieldBegin(COMMERCE_SERVICE_TYPE_FIELD_DESC);
        oprot.writeI32(this.commerceServiceType.getValue());
        oprot.writeFieldEnd();
      }
    }
    if (this.isSetUserPaymentMethodId()) {
      oprot.writeFieldBegin(USER_PAYMENT_METHOD_ID_FIELD_DESC);
      oprot.writeI32(this.userPaymentMethodId);
      oprot.writeFieldEnd();
    }
    if (this.scheduledDeliveryDate != null) {
      if (isSetScheduledDeliveryDate()) {
        oprot.writeFieldBegin(SCHEDULED_DELIVERY_DATE_FIELD_DESC);
        oprot.writeString(this.scheduledDeliveryDate);
        oprot.writeFieldEnd();
      }
    }
    if (this.scheduledDeliveryTimeRange != null) {
      if (isSetScheduledDeliveryTimeRange()) {
        oprot.writeFieldBegin(SCHEDULED_DELIVERY_TIME_RANGE_FIELD_DESC);
        oprot.writeI32(this.scheduledDeliveryTimeRange.getValue());
        oprot.writeFieldEnd();
      }
    }
    if (this.marketCountry != null) {
      if (isSetMarketCountry()) {
        oprot.writeFieldBegin(MARKET_COUNTRY_FIELD_DESC);
        oprot.writeString(this.marketCountry);
        oprot.writeFieldEnd();
      }
    }
    if (this.comment != null) {
      if (isSetComment()) {
        oprot.writeFieldBegin(COMMENT_FIELD_DESC);
        oprot.writeString(this.comment);
        oprot.writeFieldEnd();
      }
    }
    // Writes the STOP marker that ends read's loop on the receiving side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Creates the list on first use, so adding to a Cart whose items field is unset makes the field
   * present with one element.
   */
  public void addToItems(CartItem elem) {
    if (this.items == null) {
      this.items = new ArrayList<CartItem>();
    }
    this.items.add(elem);
  }


  /**
   * Copies the presence flags by index, 0 for cartVersionId, 1 for shippingAddrId and 2 for
   * userPaymentMethodId, next to their values. Items are deep-copied through the CartItem copy
   * constructor, while strings and enums share references with other.
   */
  public Cart(Cart other) {
    __isset_vector[0] = other.__isset_vector[0];
    this.cartVersionId = other.cartVersionId;
    // When other has no items, this list stays null, so the copy also has items unset.
    if (other.isSetItems()) {
      List<CartItem> copiedItems = new ArrayList<CartItem>();
      for (CartItem otherElement : other.items) {
        copiedItems.add(new CartItem(otherElement));
      }
      this.items = copiedItems;
    }
    if (other.isSetRequestCountry()) {
      this.requestCountry = other.requestCountry;
    }
    if (other.isSetRequestLanguage()) {
      this.requestLanguage = other.requestLanguage;
    }
    __isset_vector[1] = other.__isset_vector[1];
    this.shippingAddrId = other.shippingAddrId;
    if (other.isSetShippingServiceLevel()) {
      this.shippingServiceLevel = other.shippingServiceLevel;
    }
    if (other.isSetCommerceServiceType()) {
      this.commerceServiceType = other.commerceServiceType;
    }
    __isset_vector[2] = other.__isset_vector[2];
    this.userPaymentMethodId = other.userPaymentMethodId;
    if (other.isSetScheduledDeliveryDate()) {
      this.scheduledDeliveryDate = other.scheduledDeliveryDate;
    }
    if (other.isSetScheduledDeliveryTimeRange()) {
      this.scheduledDeliveryTimeRange = other.scheduledDeliveryTimeRange;
    }
    if (other.isSetMarketCountry()) {
      this.marketCountry = other.marketCountry;
    }
    if (other.isSetComment()) {
      this.comment = other.comment;
    }
  }
}
