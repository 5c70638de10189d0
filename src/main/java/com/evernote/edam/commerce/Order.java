/*
 * Holds one commerce order and converts it to and from a TProtocol stream. Each wire field has a
 * getter, a setter, a presence test and a presence toggle. Object and list fields count as present
 * when non-null. The eleven primitive fields instead keep presence flags in one shared boolean
 * array, which setters, read, write, equals and the copy constructor all consult. read fills
 * fields by numeric id and skips anything it does not recognise, write emits only present fields
 * using the static descriptors at the bottom, and equals compares presence before it compares
 * values.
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

/**
 * A mutable data holder with no synchronization anywhere, so callers that share one instance
 * across threads must coordinate access themselves. TBase supplies the read/write contract that
 * lets nested structs and lists serialize by calling each other's read and write.
 */
public class Order implements TBase<Order>  {

  /**
   * For every reference-typed field from here on, null means absent. isSetX is a null test and
   * write skips null fields, so passing null to a setter is how a field is removed from the
   * serialized form.
   */
  private String orderId;
  /**
   * A primitive cannot be null, so presence for this long lives in slot 0 of the isset array
   * rather than in the value. A stored value of 0 can therefore be either present or absent, and
   * only the flag tells which.
   */
  private long createDate;
  private OrderType orderType;
  private OrderStatus orderStatus;
  /**
   * Null and empty differ here. A null list is absent and not written. An empty ArrayList is
   * present and is written as a LIST field with size 0, and equals treats the two cases as
   * unequal.
   */
  private List<OrderItem> orderItems;
  private String contactEmail;
  private String contactPhone;
  private UserAddress shippingAddr;
  private PaymentMethod paymentMethod;
  private List<OrderShipment> orderShipments;
  private String currency;
  /**
   * The seven int cost fields are stored exactly as given and nothing in this class relates them
   * to each other. Setting baseCost or taxCost does not recompute totalCost, and no arithmetic is
   * done on them, so overflow can only come from callers.
   */
  private int baseCost;
  private int shippingCost;
  private int taxCost;
  private int taxRate;
  private int cashOnDeliveryCost;
  private int importCost;
  private int totalCost;
  private CommerceServiceType commerceServiceType;
  private FulfillmentServiceType fulfillmentServiceType;
  private EDAMMarketErrorCode errorCode;
  private String errorReason;
  private String marketCountry;
  /**
   * The display strings are independent of the int costs above. No method here formats one from
   * the other, so a caller that updates a cost must update the matching display string itself if
   * the two are to agree.
   */
  private String displayBaseCost;
  private String displaySubtotalNontaxableCost;
  private String displaySubtotalTaxableCost;
  private String displayShippingCost;
  private String displayTaxCost;
  private String displayCodCost;
  private String displayImportCost;
  private String displayTotalCost;
  private String businessTaxId;
  private String parentOrderId;
  /**
   * A list of plain strings. Unlike the struct lists, its elements are written with writeString
   * rather than by asking each element to write itself.
   */
  private List<String> childOrderIds;
  private TaxType taxType;
  /**
   * For these two booleans, false is both the default and a legitimate value. The isset flags in
   * slots 8 and 9 are the only way to tell an explicit false from a field that was never set.
   */
  private boolean importDutyCalculated;
  private boolean taxCalculated;
  private ShippingSLA shippingSLA;
  /**
   * The second long field, with presence tracked in slot 10, the last slot of the isset array.
   */
  private long itemAvailabilityDate;

  /**
   * Leaves every reference field null and every primitive at zero or false with its flag cleared,
   * so a fresh Order has no present fields and write emits only the struct wrapper and the stop
   * marker.
   */
  public Order() {
  }

  /**
   * One flag per primitive field, indexed by the constants below from 0 to 10. The length of 11
   * must stay equal to the highest index plus one. A new primitive field needs a new constant and
   * a larger array, otherwise its flag access throws ArrayIndexOutOfBoundsException. The copy
   * constructor sizes its own array from this length.
   */
  private boolean[] __isset_vector = new boolean[11];
  /**
   * These indexes are public and fixed. Each pairs one primitive field with its slot, and every
   * accessor, read branch and write branch for that field must use the same constant.
   */
  public static final int __CREATEDATE_ISSET_ID = 0;
  public static final int __BASECOST_ISSET_ID = 1;
  public static final int __SHIPPINGCOST_ISSET_ID = 2;
  public static final int __TAXCOST_ISSET_ID = 3;
  public static final int __TAXRATE_ISSET_ID = 4;
  public static final int __CASHONDELIVERYCOST_ISSET_ID = 5;
  public static final int __IMPORTCOST_ISSET_ID = 6;
  public static final int __TOTALCOST_ISSET_ID = 7;
  public static final int __IMPORTDUTYCALCULATED_ISSET_ID = 8;
  public static final int __TAXCALCULATED_ISSET_ID = 9;
  public static final int __ITEMAVAILABILITYDATE_ISSET_ID = 10;

  /**
   * Returns null when the field is absent. Callers that need to tell absent from present should
   * use isSetOrderId rather than compare the result to an empty string.
   */
  public String getOrderId() {
    return this.orderId;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public boolean isSetOrderId() {
    return this.orderId != null;
  }

  /**
   * For reference fields, passing true does nothing, because presence is simply non-null and
   * cannot be forced without a value. Only false has an effect, and it discards the stored value.
   * Every reference field below follows this same rule.
   */
  public void setOrderIdIsSet(boolean value) {
    if (!value) {
      this.orderId = null;
    }
  }

  public long getCreateDate() {
    return this.createDate;
  }

  /**
   * Stores the value and then raises its flag, so even setCreateDate(0) makes the field present
   * and causes write to emit it.
   */
  public void setCreateDate(long createDate) {
    this.createDate = createDate;
    setCreateDateIsSet(true);
  }

  /**
   * Reads only the flag and never the value. After setCreateDate(0) it returns true, while on a
   * fresh Order, which also holds 0, it returns false.
   */
  public boolean isSetCreateDate() {
    return __isset_vector[__CREATEDATE_ISSET_ID];
  }

  /**
   * Clearing the flag leaves the stored long untouched. For example, after setCreateDate(5)
   * followed by setCreateDateIsSet(false), getCreateDate still returns 5, but isSetCreateDate is
   * false, write omits the field and equals ignores it.
   */
  public void setCreateDateIsSet(boolean value) {
    __isset_vector[__CREATEDATE_ISSET_ID] = value;
  }

  /**
   * Returns the enum reference or null. No default constant is substituted when the field is
   * absent.
   */
  public OrderType getOrderType() {
    return this.orderType;
  }

  public void setOrderType(OrderType orderType) {
    this.orderType = orderType;
  }

  public boolean isSetOrderType() {
    return this.orderType != null;
  }

  public void setOrderTypeIsSet(boolean value) {
    if (!value) {
      this.orderType = null;
    }
  }

  public OrderStatus getOrderStatus() {
    return this.orderStatus;
  }

  public void setOrderStatus(OrderStatus orderStatus) {
    this.orderStatus = orderStatus;
  }

  public boolean isSetOrderStatus() {
    return this.orderStatus != null;
  }

  public void setOrderStatusIsSet(boolean value) {
    if (!value) {
      this.orderStatus = null;
    }
  }

  /**
   * Creates the list on first use, so adding an item to an absent field makes it present with one
   * element. Elements must be non-null, because write later calls write on each element and would
   * throw NullPointerException on a null entry.
   */
  public void addToOrderItems(OrderItem elem) {
    if (this.orderItems == null) {
      this.orderItems = new ArrayList<OrderItem>();
    }
    this.orderItems.add(elem);
  }

  /**
   * Returns the stored list itself, not a copy. Adding or removing through the result changes this
   * order, and the result is null when the field is absent.
   */
  public List<OrderItem> getOrderItems() {
    return this.orderItems;
  }

  /**
   * Keeps the caller's list by reference, so later changes the caller makes to that list show up
   * in this order. Passing null makes the field absent.
   */
  public void setOrderItems(List<OrderItem> orderItems) {
    this.orderItems = orderItems;
  }

  public boolean isSetOrderItems() {
    return this.orderItems != null;
  }

  public void setOrderItemsIsSet(boolean value) {
    if (!value) {
      this.orderItems = null;
    }
  }

  public String getContactEmail() {
    return this.contactEmail;
  }

  public void setContactEmail(String contactEmail) {
    this.contactEmail = contactEmail;
  }

  public boolean isSetContactEmail() {
    return this.contactEmail != null;
  }

  public void setContactEmailIsSet(boolean value) {
    if (!value) {
      this.contactEmail = null;
    }
  }

  public String getContactPhone() {
    return this.contactPhone;
  }

  public void setContactPhone(String contactPhone) {
    this.contactPhone = contactPhone;
  }

  public boolean isSetContactPhone() {
    return this.contactPhone != null;
  }

  public void setContactPhoneIsSet(boolean value) {
    if (!value) {
      this.contactPhone = null;
    }
  }

  /**
   * The nested address is returned by reference, so mutating it changes this order directly. The
   * copy constructor is the only place a separate address is built.
   */
  public UserAddress getShippingAddr() {
    return this.shippingAddr;
  }

  public void setShippingAddr(UserAddress shippingAddr) {
    this.shippingAddr = shippingAddr;
  }

  public boolean isSetShippingAddr() {
    return this.shippingAddr != null;
  }

  public void setShippingAddrIsSet(boolean value) {
    if (!value) {
      this.shippingAddr = null;
    }
  }

  public PaymentMethod getPaymentMethod() {
    return this.paymentMethod;
  }

  public void setPaymentMethod(PaymentMethod paymentMethod) {
    this.paymentMethod = paymentMethod;
  }

  public boolean isSetPaymentMethod() {
    return this.paymentMethod != null;
  }

  public void setPaymentMethodIsSet(boolean value) {
    if (!value) {
      this.paymentMethod = null;
    }
  }

  /**
   * Same lazy pattern as addToOrderItems: the first call creates an empty ArrayList, and each call
   * appends one shipment, which must be non-null for write to succeed.
   */
  public void addToOrderShipments(OrderShipment elem) {
    if (this.orderShipments == null) {
      this.orderShipments = new ArrayList<OrderShipment>();
    }
    this.orderShipments.add(elem);
  }

  /**
   * Returns the live list or null, with the same sharing rules as getOrderItems.
   */
  public List<OrderShipment> getOrderShipments() {
    return this.orderShipments;
  }

  public void setOrderShipments(List<OrderShipment> orderShipments) {
    this.orderShipments = orderShipments;
  }

  public boolean isSetOrderShipments() {
    return this.orderShipments != null;
  }

  public void setOrderShipmentsIsSet(boolean value) {
    if (!value) {
      this.orderShipments = null;
    }
  }

  /**
   * currency is a free-form string here. Nothing checks it against the cost fields or the market
   * country.
   */
  public String getCurrency() {
    return this.currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public boolean isSetCurrency() {
    return this.currency != null;
  }

  public void setCurrencyIsSet(boolean value) {
    if (!value) {
      this.currency = null;
    }
  }

  /**
   * Returns 0 both when baseCost was never set and when 0 was set explicitly. Only isSetBaseCost
   * distinguishes the two cases.
   */
  public int getBaseCost() {
    return this.baseCost;
  }

  /**
   * Marks baseCost present as a side effect. Serialization and equals then include it even when
   * the value is 0.
   */
  public void setBaseCost(int baseCost) {
    this.baseCost = baseCost;
    setBaseCostIsSet(true);
  }

  public boolean isSetBaseCost() {
    return __isset_vector[__BASECOST_ISSET_ID];
  }

  /**
   * Lowering this flag hides the stored value from write and equals without zeroing it. Raising it
   * by hand makes whatever int is stored count as present.
   */
  public void setBaseCostIsSet(boolean value) {
    __isset_vector[__BASECOST_ISSET_ID] = value;
  }

  public int getShippingCost() {
    return this.shippingCost;
  }

  public void setShippingCost(int shippingCost) {
    this.shippingCost = shippingCost;
    setShippingCostIsSet(true);
  }

  public boolean isSetShippingCost() {
    return __isset_vector[__SHIPPINGCOST_ISSET_ID];
  }

  public void setShippingCostIsSet(boolean value) {
    __isset_vector[__SHIPPINGCOST_ISSET_ID] = value;
  }

  public int getTaxCost() {
    return this.taxCost;
  }

  public void setTaxCost(int taxCost) {
    this.taxCost = taxCost;
    setTaxCostIsSet(true);
  }

  public boolean isSetTaxCost() {
    return __isset_vector[__TAXCOST_ISSET_ID];
  }

  public void setTaxCostIsSet(boolean value) {
    __isset_vector[__TAXCOST_ISSET_ID] = value;
  }

  /**
   * taxRate is stored as a plain int with no scaling or range check. Any conversion to a fraction
   * belongs to code that reads it.
   */
  public int getTaxRate() {
    return this.taxRate;
  }

  /**
   * Sets the value and raises slot 4, so this field is serialized with id 28 even though it sits
   * among the low-numbered cost fields in memory.
   */
  public void setTaxRate(int taxRate) {
    this.taxRate = taxRate;
    setTaxRateIsSet(true);
  }

  public boolean isSetTaxRate() {
    return __isset_vector[__TAXRATE_ISSET_ID];
  }

  public void setTaxRateIsSet(boolean value) {
    __isset_vector[__TAXRATE_ISSET_ID] = value;
  }

  public int getCashOnDeliveryCost() {
    return this.cashOnDeliveryCost;
  }

  public void setCashOnDeliveryCost(int cashOnDeliveryCost) {
    this.cashOnDeliveryCost = cashOnDeliveryCost;
    setCashOnDeliveryCostIsSet(true);
  }

  public boolean isSetCashOnDeliveryCost() {
    return __isset_vector[__CASHONDELIVERYCOST_ISSET_ID];
  }

  public void setCashOnDeliveryCostIsSet(boolean value) {
    __isset_vector[__CASHONDELIVERYCOST_ISSET_ID] = value;
  }

  public int getImportCost() {
    return this.importCost;
  }

  public void setImportCost(int importCost) {
    this.importCost = importCost;
    setImportCostIsSet(true);
  }

  public boolean isSetImportCost() {
    return __isset_vector[__IMPORTCOST_ISSET_ID];
  }

  public void setImportCostIsSet(boolean value) {
    __isset_vector[__IMPORTCOST_ISSET_ID] = value;
  }

  /**
   * Returns the stored total as given. It is not the sum of the other cost fields, which this
   * class never adds together.
   */
  public int getTotalCost() {
    return this.totalCost;
  }

  /**
   * Setting the total does not touch the component costs or displayTotalCost, so all three must be
   * kept consistent by the caller.
   */
  public void setTotalCost(int totalCost) {
    this.totalCost = totalCost;
    setTotalCostIsSet(true);
  }

  public boolean isSetTotalCost() {
    return __isset_vector[__TOTALCOST_ISSET_ID];
  }

  public void setTotalCostIsSet(boolean value) {
    __isset_vector[__TOTALCOST_ISSET_ID] = value;
  }

  /**
   * Enum-typed fields are serialized as their int value. A value read from the wire becomes
   * whatever the enum's findByValue returns for that int.
   */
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

  public FulfillmentServiceType getFulfillmentServiceType() {
    return this.fulfillmentServiceType;
  }

  public void setFulfillmentServiceType(FulfillmentServiceType fulfillmentServiceType) {
    this.fulfillmentServiceType = fulfillmentServiceType;
  }

  public boolean isSetFulfillmentServiceType() {
    return this.fulfillmentServiceType != null;
  }

  public void setFulfillmentServiceTypeIsSet(boolean value) {
    if (!value) {
      this.fulfillmentServiceType = null;
    }
  }

  /**
   * errorCode and errorReason are independent fields, and either can be present without the other.
   */
  public EDAMMarketErrorCode getErrorCode() {
    return this.errorCode;
  }

  public void setErrorCode(EDAMMarketErrorCode errorCode) {
    this.errorCode = errorCode;
  }

  public boolean isSetErrorCode() {
    return this.errorCode != null;
  }

  public void setErrorCodeIsSet(boolean value) {
    if (!value) {
      this.errorCode = null;
    }
  }

  public String getErrorReason() {
    return this.errorReason;
  }

  public void setErrorReason(String errorReason) {
    this.errorReason = errorReason;
  }

  public boolean isSetErrorReason() {
    return this.errorReason != null;
  }

  public void setErrorReasonIsSet(boolean value) {
    if (!value) {
      this.errorReason = null;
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

  /**
   * The display strings compare with String.equals in equals, so two orders with equal int costs
   * but differently formatted display strings are unequal.
   */
  public String getDisplayBaseCost() {
    return this.displayBaseCost;
  }

  public void setDisplayBaseCost(String displayBaseCost) {
    this.displayBaseCost = displayBaseCost;
  }

  public boolean isSetDisplayBaseCost() {
    return this.displayBaseCost != null;
  }

  public void setDisplayBaseCostIsSet(boolean value) {
    if (!value) {
      this.displayBaseCost = null;
    }
  }

  public String getDisplaySubtotalNontaxableCost() {
    return this.displaySubtotalNontaxableCost;
  }

  public void setDisplaySubtotalNontaxableCost(String displaySubtotalNontaxableCost) {
    this.displaySubtotalNontaxableCost = displaySubtotalNontaxableCost;
  }

  public boolean isSetDisplaySubtotalNontaxableCost() {
    return this.displaySubtotalNontaxableCost != null;
  }

  public void setDisplaySubtotalNontaxableCostIsSet(boolean value) {
    if (!value) {
      this.displaySubtotalNontaxableCost = null;
    }
  }

  public String getDisplaySubtotalTaxableCost() {
    return this.displaySubtotalTaxableCost;
  }

  public void setDisplaySubtotalTaxableCost(String displaySubtotalTaxableCost) {
    this.displaySubtotalTaxableCost = displaySubtotalTaxableCost;
  }

  public boolean isSetDisplaySubtotalTaxableCost() {
    return this.displaySubtotalTaxableCost != null;
  }

  public void setDisplaySubtotalTaxableCostIsSet(boolean value) {
    if (!value) {
      this.displaySubtotalTaxableCost = null;
    }
  }

  public String getDisplayShippingCost() {
    return this.displayShippingCost;
  }

  public void setDisplayShippingCost(String displayShippingCost) {
    this.displayShippingCost = displayShippingCost;
  }

  public boolean isSetDisplayShippingCost() {
    return this.displayShippingCost != null;
  }

  public void setDisplayShippingCostIsSet(boolean value) {
    if (!value) {
      this.displayShippingCost = null;
    }
  }

  public String getDisplayTaxCost() {
    return this.displayTaxCost;
  }

  public void setDisplayTaxCost(String displayTaxCost) {
    this.displayTaxCost = displayTaxCost;
  }

  public boolean isSetDisplayTaxCost() {
    return this.displayTaxCost != null;
  }

  public void setDisplayTaxCostIsSet(boolean value) {
    if (!value) {
      this.displayTaxCost = null;
    }
  }

  public String getDisplayCodCost() {
    return this.displayCodCost;
  }

  public void setDisplayCodCost(String displayCodCost) {
    this.displayCodCost = displayCodCost;
  }

  public boolean isSetDisplayCodCost() {
    return this.displayCodCost != null;
  }

  public void setDisplayCodCostIsSet(boolean value) {
    if (!value) {
      this.displayCodCost = null;
    }
  }

  public String getDisplayImportCost() {
    return this.displayImportCost;
  }

  public void setDisplayImportCost(String displayImportCost) {
    this.displayImportCost = displayImportCost;
  }

  public boolean isSetDisplayImportCost() {
    return this.displayImportCost != null;
  }

  public void setDisplayImportCostIsSet(boolean value) {
    if (!value) {
      this.displayImportCost = null;
    }
  }

  public String getDisplayTotalCost() {
    return this.displayTotalCost;
  }

  public void setDisplayTotalCost(String displayTotalCost) {
    this.displayTotalCost = displayTotalCost;
  }

  public boolean isSetDisplayTotalCost() {
    return this.displayTotalCost != null;
  }

  public void setDisplayTotalCostIsSet(boolean value) {
    if (!value) {
      this.displayTotalCost = null;
    }
  }

  public String getBusinessTaxId() {
    return this.businessTaxId;
  }

  public void setBusinessTaxId(String businessTaxId) {
    this.businessTaxId = businessTaxId;
  }

  public boolean isSetBusinessTaxId() {
    return this.businessTaxId != null;
  }

  public void setBusinessTaxIdIsSet(boolean value) {
    if (!value) {
      this.businessTaxId = null;
    }
  }

  public String getParentOrderId() {
    return this.parentOrderId;
  }

  public void setParentOrderId(String parentOrderId) {
    this.parentOrderId = parentOrderId;
  }

  public boolean isSetParentOrderId() {
    return this.parentOrderId != null;
  }

  public void setParentOrderIdIsSet(boolean value) {
    if (!value) {
      this.parentOrderId = null;
    }
  }

  /**
   * Lazily creates the id list like the other addTo methods. Strings are appended as given, and
   * duplicates are kept.
   */
  public void addToChildOrderIds(String elem) {
    if (this.childOrderIds == null) {
      this.childOrderIds = new ArrayList<String>();
    }
    this.childOrderIds.add(elem);
  }

  /**
   * Returns the live list of child ids or null. Changes through it alter this order.
   */
  public List<String> getChildOrderIds() {
    return this.childOrderIds;
  }

  public void setChildOrderIds(List<String> childOrderIds) {
    this.childOrderIds = childOrderIds;
  }

  public boolean isSetChildOrderIds() {
    return this.childOrderIds != null;
  }

  public void setChildOrderIdsIsSet(boolean value) {
    if (!value) {
      this.childOrderIds = null;
    }
  }

  /**
   * Same null-means-absent rule as the other enum fields, serialized with id 33.
   */
  public TaxType getTaxType() {
    return this.taxType;
  }

  public void setTaxType(TaxType taxType) {
    this.taxType = taxType;
  }

  public boolean isSetTaxType() {
    return this.taxType != null;
  }

  public void setTaxTypeIsSet(boolean value) {
    if (!value) {
      this.taxType = null;
    }
  }

  /**
   * Returns false both for an explicit false and for a field that was never set. Callers that care
   * about the difference must check isSetImportDutyCalculated.
   */
  public boolean isImportDutyCalculated() {
    return this.importDutyCalculated;
  }

  /**
   * Raises slot 8 even for false, so an explicit false is written to the stream while an unset
   * field is not.
   */
  public void setImportDutyCalculated(boolean importDutyCalculated) {
    this.importDutyCalculated = importDutyCalculated;
    setImportDutyCalculatedIsSet(true);
  }

  public boolean isSetImportDutyCalculated() {
    return __isset_vector[__IMPORTDUTYCALCULATED_ISSET_ID];
  }

  /**
   * Clearing this flag leaves the boolean value unchanged but drops the field from write and
   * equals.
   */
  public void setImportDutyCalculatedIsSet(boolean value) {
    __isset_vector[__IMPORTDUTYCALCULATED_ISSET_ID] = value;
  }

  public boolean isTaxCalculated() {
    return this.taxCalculated;
  }

  /**
   * Sets the value and flag 9 together. This is the normal way to make the field present.
   */
  public void setTaxCalculated(boolean taxCalculated) {
    this.taxCalculated = taxCalculated;
    setTaxCalculatedIsSet(true);
  }

  public boolean isSetTaxCalculated() {
    return __isset_vector[__TAXCALCULATED_ISSET_ID];
  }

  public void setTaxCalculatedIsSet(boolean value) {
    __isset_vector[__TAXCALCULATED_ISSET_ID] = value;
  }

  /**
   * The SLA is a nested struct, read and written through its own read and write methods, and
   * deep-built by its copy constructor.
   */
  public ShippingSLA getShippingSLA() {
    return this.shippingSLA;
  }

  public void setShippingSLA(ShippingSLA shippingSLA) {
    this.shippingSLA = shippingSLA;
  }

  public boolean isSetShippingSLA() {
    return this.shippingSLA != null;
  }

  public void setShippingSLAIsSet(boolean value) {
    if (!value) {
      this.shippingSLA = null;
    }
  }

  /**
   * Returns 0 when the date was never set. isSetItemAvailabilityDate tells whether 0 is a real
   * value.
   */
  public long getItemAvailabilityDate() {
    return this.itemAvailabilityDate;
  }

  /**
   * Raises slot 10 along with the value, so the field is written as an I64 with id 37.
   */
  public void setItemAvailabilityDate(long itemAvailabilityDate) {
    this.itemAvailabilityDate = itemAvailabilityDate;
    setItemAvailabilityDateIsSet(true);
  }

  public boolean isSetItemAvailabilityDate() {
    return __isset_vector[__ITEMAVAILABILITYDATE_ISSET_ID];
  }

  /**
   * Clearing slot 10 keeps the stored long but removes the field from serialization and
   * comparison.
   */
  public void setItemAvailabilityDateIsSet(boolean value) {
    __isset_vector[__ITEMAVAILABILITYDATE_ISSET_ID] = value;
  }

  /**
   * Compares field by field in declaration order and returns false at the first difference. For
   * each field, presence is checked first: a field present on one side only makes the orders
   * unequal, a field absent on both sides is skipped, and the values are compared only when both
   * sides have it.
   */
  @Override
  public boolean equals(Object obj) {
    // The instanceof test is false for null, so equals(null) returns false before any field is
    // read. Subclass instances also pass this check.
    if (!(obj instanceof Order))
      return false;
    // An identity shortcut taken after the type check. Comparing an order with itself returns true
    // without walking any fields.
    if (this == obj)
      return true;
    Order that = (Order) obj;

    // The leading true && has no effect, so each flag is simply the presence test. The same shape
    // repeats for every field below.
    boolean this_present_orderId = true && this.isSetOrderId();
    boolean that_present_orderId = true && that.isSetOrderId();
    if (this_present_orderId || that_present_orderId) {
      // Exactly one side has the field. For example, this has orderId "A" and that has none, so
      // the orders are unequal regardless of the other fields.
      if (!(this_present_orderId && that_present_orderId))
        return false;
      // Both sides are present, so this.orderId is non-null and calling equals on it cannot throw
      // a NullPointerException.
      if (!this.orderId.equals(that.orderId))
        return false;
    }

    boolean this_present_createDate = true && this.isSetCreateDate();
    boolean that_present_createDate = true && that.isSetCreateDate();
    // Primitive presence comes from the flags, not the values. If one order had setCreateDate(0)
    // called and the other never set it, both hold 0, yet this branch returns false.
    if (this_present_createDate || that_present_createDate) {
      if (!(this_present_createDate && that_present_createDate))
        return false;
      // Both flags are raised, so the raw longs are compared directly.
      if (this.createDate != that.createDate)
        return false;
    }

    boolean this_present_orderType = true && this.isSetOrderType();
    boolean that_present_orderType = true && that.isSetOrderType();
    if (this_present_orderType || that_present_orderType) {
      if (!(this_present_orderType && that_present_orderType))
        return false;
      if (!this.orderType.equals(that.orderType))
        return false;
    }

    boolean this_present_orderStatus = true && this.isSetOrderStatus();
    boolean that_present_orderStatus = true && that.isSetOrderStatus();
    if (this_present_orderStatus || that_present_orderStatus) {
      if (!(this_present_orderStatus && that_present_orderStatus))
        return false;
      if (!this.orderStatus.equals(that.orderStatus))
        return false;
    }

    boolean this_present_orderItems = true && this.isSetOrderItems();
    boolean that_present_orderItems = true && that.isSetOrderItems();
    if (this_present_orderItems || that_present_orderItems) {
      if (!(this_present_orderItems && that_present_orderItems))
        return false;
      // List.equals compares element by element in order. Items [x, y] versus [y, x] are unequal,
      // and an empty list versus an absent list is already rejected by the presence check above.
      if (!this.orderItems.equals(that.orderItems))
        return false;
    }

    boolean this_present_contactEmail = true && this.isSetContactEmail();
    boolean that_present_contactEmail = true && that.isSetContactEmail();
    if (this_present_contactEmail || that_present_contactEmail) {
      if (!(this_present_contactEmail && that_present_contactEmail))
        return false;
      if (!this.contactEmail.equals(that.contactEmail))
        return false;
    }

    boolean this_present_contactPhone = true && this.isSetContactPhone();
    boolean that_present_contactPhone = true && that.isSetContactPhone();
    if (this_present_contactPhone || that_present_contactPhone) {
      if (!(this_present_contactPhone && that_present_contactPhone))
        return false;
      if (!this.contactPhone.equals(that.contactPhone))
        return false;
    }

    boolean this_present_shippingAddr = true && this.isSetShippingAddr();
    boolean that_present_shippingAddr = true && that.isSetShippingAddr();
    if (this_present_shippingAddr || that_present_shippingAddr) {
      if (!(this_present_shippingAddr && that_present_shippingAddr))
        return false;
      // Delegates to the nested struct's own equals, so the depth of the comparison is whatever
      // UserAddress defines.
      if (!this.shippingAddr.equals(that.shippingAddr))
        return false;
    }

    boolean this_present_paymentMethod = true && this.isSetPaymentMethod();
    boolean that_present_paymentMethod = true && that.isSetPaymentMethod();
    if (this_present_paymentMethod || that_present_paymentMethod) {
      if (!(this_present_paymentMethod && that_present_paymentMethod))
        return false;
      if (!this.paymentMethod.equals(that.paymentMethod))
        return false;
    }

    boolean this_present_orderShipments = true && this.isSetOrderShipments();
    boolean that_present_orderShipments = true && that.isSetOrderShipments();
    if (this_present_orderShipments || that_present_orderShipments) {
      if (!(this_present_orderShipments && that_present_orderShipments))
        return false;
      if (!this.orderShipments.equals(that.orderShipments))
        return false;
    }

    boolean this_present_currency = true && this.isSetCurrency();
    boolean that_present_currency = true && that.isSetCurrency();
    if (this_present_currency || that_present_currency) {
      if (!(this_present_currency && that_present_currency))
        return false;
      if (!this.currency.equals(that.currency))
        return false;
    }

    boolean this_present_baseCost = true && this.isSetBaseCost();
    boolean that_present_baseCost = true && that.isSetBaseCost();
    if (this_present_baseCost || that_present_baseCost) {
      if (!(this_present_baseCost && that_present_baseCost))
        return false;
      // Compares ints only when both baseCost flags are raised. Two orders that both leave
      // baseCost unset are equal on this field even if their stored ints differ.
      if (this.baseCost != that.baseCost)
        return false;
    }

    boolean this_present_shippingCost = true && this.isSetShippingCost();
    boolean that_present_shippingCost = true && that.isSetShippingCost();
    if (this_present_shippingCost || that_present_shippingCost) {
      if (!(this_present_shippingCost && that_present_shippingCost))
        return false;
      if (this.shippingCost != that.shippingCost)
        return false;
    }

    boolean this_present_taxCost = true && this.isSetTaxCost();
    boolean that_present_taxCost = true && that.isSetTaxCost();
    if (this_present_taxCost || that_present_taxCost) {
      if (!(this_present_taxCost && that_present_taxCost))
        return false;
      if (this.taxCost != that.taxCost)
        return false;
    }

    boolean this_present_taxRate = true && this.isSetTaxRate();
    boolean that_present_taxRate = true && that.isSetTaxRate();
    if (this_present_taxRate || that_present_taxRate) {
      if (!(this_present_taxRate && that_present_taxRate))
        return false;
      if (this.taxRate != that.taxRate)
        return false;
    }

    boolean this_present_cashOnDeliveryCost = true && this.isSetCashOnDeliveryCost();
    boolean that_present_cashOnDeliveryCost = true && that.isSetCashOnDeliveryCost();
    if (this_present_cashOnDeliveryCost || that_present_cashOnDeliveryCost) {
      if (!(this_present_cashOnDeliveryCost && that_present_cashOnDeliveryCost))
        return false;
      if (this.cashOnDeliveryCost != that.cashOnDeliveryCost)
        return false;
    }

    boolean this_present_importCost = true && this.isSetImportCost();
    boolean that_present_importCost = true && that.isSetImportCost();
    if (this_present_importCost || that_present_importCost) {
      if (!(this_present_importCost && that_present_importCost))
        return false;
      if (this.importCost != that.importCost)
        return false;
    }

    boolean this_present_totalCost = true && this.isSetTotalCost();
    boolean that_present_totalCost = true && that.isSetTotalCost();
    if (this_present_totalCost || that_present_totalCost) {
      if (!(this_present_totalCost && that_present_totalCost))
        return false;
      if (this.totalCost != that.totalCost)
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

    boolean this_present_fulfillmentServiceType = true && this.isSetFulfillmentServiceType();
    boolean that_present_fulfillmentServiceType = true && that.isSetFulfillmentServiceType();
    if (this_present_fulfillmentServiceType || that_present_fulfillmentServiceType) {
      if (!(this_present_fulfillmentServiceType && that_present_fulfillmentServiceType))
        return false;
      if (!this.fulfillmentServiceType.equals(that.fulfillmentServiceType))
        return false;
    }

    boolean this_present_errorCode = true && this.isSetErrorCode();
    boolean that_present_errorCode = true && that.isSetErrorCode();
    if (this_present_errorCode || that_present_errorCode) {
      if (!(this_present_errorCode && that_present_errorCode))
        return false;
      if (!this.errorCode.equals(that.errorCode))
        return false;
    }

    boolean this_present_errorReason = true && this.isSetErrorReason();
    boolean that_present_errorReason = true && that.isSetErrorReason();
    if (this_present_errorReason || that_present_errorReason) {
      if (!(this_present_errorReason && that_present_errorReason))
        return false;
      if (!this.errorReason.equals(that.errorReason))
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

    boolean this_present_displayBaseCost = true && this.isSetDisplayBaseCost();
    boolean that_present_displayBaseCost = true && that.isSetDisplayBaseCost();
    if (this_present_displayBaseCost || that_present_displayBaseCost) {
      if (!(this_present_displayBaseCost && that_present_displayBaseCost))
        return false;
      if (!this.displayBaseCost.equals(that.displayBaseCost))
        return false;
    }

    boolean this_present_displaySubtotalNontaxableCost = true && this.isSetDisplaySubtotalNontaxableCost();
    boolean that_present_displaySubtotalNontaxableCost = true && that.isSetDisplaySubtotalNontaxableCost();
    if (this_present_displaySubtotalNontaxableCost || that_present_displaySubtotalNontaxableCost) {
      if (!(this_present_displaySubtotalNontaxableCost && that_present_displaySubtotalNontaxableCost))
        return false;
      if (!this.displaySubtotalNontaxableCost.equals(that.displaySubtotalNontaxableCost))
        return false;
    }

    boolean this_present_displaySubtotalTaxableCost = true && this.isSetDisplaySubtotalTaxableCost();
    boolean that_present_displaySubtotalTaxableCost = true && that.isSetDisplaySubtotalTaxableCost();
    if (this_present_displaySubtotalTaxableCost || that_present_displaySubtotalTaxableCost) {
      if (!(this_present_displaySubtotalTaxableCost && that_present_displaySubtotalTaxableCost))
        return false;
      if (!this.displaySubtotalTaxableCost.equals(that.displaySubtotalTaxableCost))
        return false;
    }

    boolean this_present_displayShippingCost = true && this.isSetDisplayShippingCost();
    boolean that_present_displayShippingCost = true && that.isSetDisplayShippingCost();
    if (this_present_displayShippingCost || that_present_displayShippingCost) {
      if (!(this_present_displayShippingCost && that_present_displayShippingCost))
        return false;
      if (!this.displayShippingCost.equals(that.displayShippingCost))
        return false;
    }

    boolean this_present_displayTaxCost = true && this.isSetDisplayTaxCost();
    boolean that_present_displayTaxCost = true && that.isSetDisplayTaxCost();
    if (this_present_displayTaxCost || that_present_displayTaxCost) {
      if (!(this_present_displayTaxCost && that_present_displayTaxCost))
        return false;
      if (!this.displayTaxCost.equals(that.displayTaxCost))
        return false;
    }

    boolean this_present_displayCodCost = true && this.isSetDisplayCodCost();
    boolean that_present_displayCodCost = true && that.isSetDisplayCodCost();
    if (this_present_displayCodCost || that_present_displayCodCost) {
      if (!(this_present_displayCodCost && that_present_displayCodCost))
        return false;
      if (!this.displayCodCost.equals(that.displayCodCost))
        return false;
    }

    boolean this_present_displayImportCost = true && this.isSetDisplayImportCost();
    boolean that_present_displayImportCost = true && that.isSetDisplayImportCost();
    if (this_present_displayImportCost || that_present_displayImportCost) {
      if (!(this_present_displayImportCost && that_present_displayImportCost))
        return false;
      if (!this.displayImportCost.equals(that.displayImportCost))
        return false;
    }

    boolean this_present_displayTotalCost = true && this.isSetDisplayTotalCost();
    boolean that_present_displayTotalCost = true && that.isSetDisplayTotalCost();
    if (this_present_displayTotalCost || that_present_displayTotalCost) {
      if (!(this_present_displayTotalCost && that_present_displayTotalCost))
        return false;
      if (!this.displayTotalCost.equals(that.displayTotalCost))
        return false;
    }

    boolean this_present_businessTaxId = true && this.isSetBusinessTaxId();
    boolean that_present_businessTaxId = true && that.isSetBusinessTaxId();
    if (this_present_businessTaxId || that_present_businessTaxId) {
      if (!(this_present_businessTaxId && that_present_businessTaxId))
        return false;
      if (!this.businessTaxId.equals(that.businessTaxId))
        return false;
    }

    boolean this_present_parentOrderId = true && this.isSetParentOrderId();
    boolean that_present_parentOrderId = true && that.isSetParentOrderId();
    if (this_present_parentOrderId || that_present_parentOrderId) {
      if (!(this_present_parentOrderId && that_present_parentOrderId))
        return false;
      if (!this.parentOrderId.equals(that.parentOrderId))
        return false;
    }

    boolean this_present_childOrderIds = true && this.isSetChildOrderIds();
    boolean that_present_childOrderIds = true && that.isSetChildOrderIds();
    if (this_present_childOrderIds || that_present_childOrderIds) {
      if (!(this_present_childOrderIds && that_present_childOrderIds))
        return false;
      // Child ids are compared in order with String.equals, so the same ids in a different order
      // make the orders unequal.
      if (!this.childOrderIds.equals(that.childOrderIds))
        return false;
    }

    boolean this_present_taxType = true && this.isSetTaxType();
    boolean that_present_taxType = true && that.isSetTaxType();
    if (this_present_taxType || that_present_taxType) {
      if (!(this_present_taxType && that_present_taxType))
        return false;
      if (!this.taxType.equals(that.taxType))
        return false;
    }

    boolean this_present_importDutyCalculated = true && this.isSetImportDutyCalculated();
    boolean that_present_importDutyCalculated = true && that.isSetImportDutyCalculated();
    if (this_present_importDutyCalculated || that_present_importDutyCalculated) {
      if (!(this_present_importDutyCalculated && that_present_importDutyCalculated))
        return false;
      // Boolean values are compared only after both flags agree. An explicit false and an unset
      // field differ here even though both values read false.
      if (this.importDutyCalculated != that.importDutyCalculated)
        return false;
    }

    boolean this_present_taxCalculated = true && this.isSetTaxCalculated();
    boolean that_present_taxCalculated = true && that.isSetTaxCalculated();
    if (this_present_taxCalculated || that_present_taxCalculated) {
      if (!(this_present_taxCalculated && that_present_taxCalculated))
        return false;
      if (this.taxCalculated != that.taxCalculated)
        return false;
    }

    boolean this_present_shippingSLA = true && this.isSetShippingSLA();
    boolean that_present_shippingSLA = true && that.isSetShippingSLA();
    if (this_present_shippingSLA || that_present_shippingSLA) {
      if (!(this_present_shippingSLA && that_present_shippingSLA))
        return false;
      if (!this.shippingSLA.equals(that.shippingSLA))
        return false;
    }

    boolean this_present_itemAvailabilityDate = true && this.isSetItemAvailabilityDate();
    boolean that_present_itemAvailabilityDate = true && that.isSetItemAvailabilityDate();
    if (this_present_itemAvailabilityDate || that_present_itemAvailabilityDate) {
      if (!(this_present_itemAvailabilityDate && that_present_itemAvailabilityDate))
        return false;
      if (this.itemAvailabilityDate != that.itemAvailabilityDate)
        return false;
    }

    // Reached only when every field has matched in presence and, where present, in value.
    return true;
  }

  @Override
  public int hashCode() {
    // Returns 0 for every instance. This keeps the equals/hashCode contract whatever fields are
    // set, and leaves hash-based collections to tell Orders apart through equals alone.
    return 0;
  }

  /**
   * Reads one struct from the protocol into this instance. Fields missing from the stream keep
   * their current values, because nothing is cleared first. Reusing an instance therefore carries
   * old data over, and a fresh Order is needed for a clean decode.
   */
  @Override
  public void read(TProtocol iprot) throws TException {
    TField field;
    // Opens the struct. It must be matched by readStructEnd after the stop marker, so the
    // protocol's nesting stays balanced for nested reads.
    iprot.readStructBegin();
    while (true)
    {
      // Each header carries the field's type and numeric id. A STOP type marks the end of the
      // struct, which matches the writeFieldStop at the end of write.
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      // Dispatches on the numeric id. Each case must match the id in the corresponding descriptor
      // at the bottom of the class, because write uses those descriptors. Fields may arrive in any
      // order.
      switch (field.id)
      {
        case 1:
          // When the wire type differs from the expected one, the value is skipped and this field
          // keeps its previous contents instead of being set to a wrongly typed value.
          if (field.type == TType.STRING) {
            this.orderId = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.I64) {
            // The value is stored before the flag is raised, so a read that throws part way leaves
            // the flag unchanged.
            this.createDate = iprot.readI64();
            setCreateDateIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.I32) {
            // The wire carries the enum's int value, and findByValue turns it back into a
            // constant. What it yields for an int the enum does not know is up to that enum.
            this.orderType = OrderType.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if (field.type == TType.I32) {
            this.orderStatus = OrderStatus.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5:
          if (field.type == TType.LIST) {
            {
              // The list header gives the element count. Exactly that many OrderItem structs are
              // then read in sequence, each consuming its own fields from the stream.
              TList itemList = iprot.readListBegin();
              // Replaces any existing list rather than appending to it. The header size is used
              // only as the initial capacity, and a negative size would make the ArrayList
              // constructor throw IllegalArgumentException.
              this.orderItems = new ArrayList<OrderItem>(itemList.size);
              for (int i = 0; i < itemList.size; ++i)
              {
                OrderItem item;
                item = new OrderItem();
                item.read(iprot);
                this.orderItems.add(item);
              }
              // Closes the list so the next readFieldBegin starts at the following field header.
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6:
          if (field.type == TType.STRING) {
            this.contactEmail = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7:
          if (field.type == TType.STRING) {
            this.contactPhone = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8:
          if (field.type == TType.STRUCT) {
            // Always builds a new address and fills it from the stream, replacing any earlier one
            // instead of merging into it.
            this.shippingAddr = new UserAddress();
            this.shippingAddr.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9:
          if (field.type == TType.LIST) {
            {
              TList shipmentList = iprot.readListBegin();
              // Same replace-then-fill pattern as orderItems, with each OrderShipment reading its
              // own nested struct.
              this.orderShipments = new ArrayList<OrderShipment>(shipmentList.size);
              for (int i = 0; i < shipmentList.size; ++i)
              {
                OrderShipment shipment;
                shipment = new OrderShipment();
                shipment.read(iprot);
                this.orderShipments.add(shipment);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10:
          if (field.type == TType.STRING) {
            this.currency = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11:
          if (field.type == TType.I32) {
            this.baseCost = iprot.readI32();
            setBaseCostIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 12:
          if (field.type == TType.I32) {
            this.shippingCost = iprot.readI32();
            setShippingCostIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 13:
          if (field.type == TType.I32) {
            this.taxCost = iprot.readI32();
            setTaxCostIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 14:
          if (field.type == TType.I32) {
            this.cashOnDeliveryCost = iprot.readI32();
            setCashOnDeliveryCostIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 15:
          if (field.type == TType.I32) {
            this.commerceServiceType = CommerceServiceType.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 16:
          if (field.type == TType.I32) {
            this.fulfillmentServiceType = FulfillmentServiceType.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 17:
          if (field.type == TType.I32) {
            this.errorCode = EDAMMarketErrorCode.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 18:
          if (field.type == TType.STRING) {
            this.errorReason = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 19:
          if (field.type == TType.STRING) {
            this.marketCountry = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Ids do not follow the field layout: totalCost is id 20, after the service type and error
        // fields, and the switch simply handles whichever id arrives.
        case 20:
          if (field.type == TType.I32) {
            this.totalCost = iprot.readI32();
            setTotalCostIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 21:
          if (field.type == TType.STRING) {
            this.displayBaseCost = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 22:
          if (field.type == TType.STRING) {
            this.displayShippingCost = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 23:
          if (field.type == TType.STRING) {
            this.displayTaxCost = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 24:
          if (field.type == TType.STRING) {
            this.displayCodCost = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 25:
          if (field.type == TType.STRING) {
            this.displayTotalCost = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 26:
          if (field.type == TType.I32) {
            this.importCost = iprot.readI32();
            setImportCostIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 27:
          if (field.type == TType.STRING) {
            this.displayImportCost = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 28:
          if (field.type == TType.I32) {
            this.taxRate = iprot.readI32();
            setTaxRateIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 29:
          if (field.type == TType.STRUCT) {
            // paymentMethod has id 29 although it sits next to shippingAddr in the class. Only the
            // id matters for decoding.
            this.paymentMethod = new PaymentMethod();
            this.paymentMethod.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 30:
          if (field.type == TType.STRING) {
            this.businessTaxId = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 31:
          if (field.type == TType.STRING) {
            this.parentOrderId = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 32:
          if (field.type == TType.LIST) {
            {
              TList idList = iprot.readListBegin();
              // Child ids are read as plain strings, one per element in the header count, into a
              // new list that replaces any previous one.
              this.childOrderIds = new ArrayList<String>(idList.size);
              for (int i = 0; i < idList.size; ++i)
              {
                String childOrderId;
                childOrderId = iprot.readString();
                this.childOrderIds.add(childOrderId);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 33:
          if (field.type == TType.I32) {
            this.taxType = TaxType.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 34:
          // The two calculated flags must arrive as BOOL on the wire. Any other type is skipped,
          // and the flag stays as it was.
          if (field.type == TType.BOOL) {
            this.importDutyCalculated = iprot.readBool();
            setImportDutyCalculatedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 35:
          if (field.type == TType.BOOL) {
            this.taxCalculated = iprot.readBool();
            setTaxCalculatedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 36:
          if (field.type == TType.STRUCT) {
            this.shippingSLA = new ShippingSLA();
            this.shippingSLA.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 37:
          if (field.type == TType.I64) {
            this.itemAvailabilityDate = iprot.readI64();
            setItemAvailabilityDateIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // The two subtotal display strings carry the highest ids, 38 and 39, even though they are
        // declared among the other display fields.
        case 38:
          if (field.type == TType.STRING) {
            this.displaySubtotalNontaxableCost = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 39:
          if (field.type == TType.STRING) {
            this.displaySubtotalTaxableCost = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are skipped whole by type, so a stream that contains fields this class
          // does not define still parses, and those values are discarded.
          TProtocolUtil.skip(iprot, field.type);
      }
      // Called after every field, including skipped ones, so that the field begin and end calls
      // stay paired.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    // For reference fields, the null guard and isSet test the same condition, so a null field is
    // left out of the stream entirely.
    if (this.orderId != null)
      if (isSetOrderId()) {
        oprot.writeFieldBegin(ORDER_ID_FIELD_DESC);
        oprot.writeString(this.orderId);
        oprot.writeFieldEnd();
      }
    // Primitive fields are written only when their flag is raised. A stored value whose flag was
    // cleared is never sent.
    if (isSetCreateDate()) {
      oprot.writeFieldBegin(CREATE_DATE_FIELD_DESC);
      oprot.writeI64(this.createDate);
      oprot.writeFieldEnd();
    }
    if (this.orderType != null)
      if (isSetOrderType()) {
        oprot.writeFieldBegin(ORDER_TYPE_FIELD_DESC);
        // Enums go out as their int value, which read turns back into a constant through
        // findByValue.
        oprot.writeI32(this.orderType.getValue());
        oprot.writeFieldEnd();
      }
    if (this.orderStatus != null)
      if (isSetOrderStatus()) {
        oprot.writeFieldBegin(ORDER_STATUS_FIELD_DESC);
        oprot.writeI32(this.orderStatus.getValue());
        oprot.writeFieldEnd();
      }
    if (this.orderItems != null)
      if (isSetOrderItems()) {
        oprot.writeFieldBegin(ORDER_ITEMS_FIELD_DESC);
        {
          // The list header records STRUCT as the element type and the current size, and then each
          // element writes itself. The size is taken once, so the list must not change while it is
          // being written.
          oprot.writeListBegin(new TList(TType.STRUCT, this.orderItems.size()));
          for (OrderItem item : this.orderItems)
          {
            item.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    if (this.contactEmail != null)
      if (isSetContactEmail()) {
        oprot.writeFieldBegin(CONTACT_EMAIL_FIELD_DESC);
        oprot.writeString(this.contactEmail);
        oprot.writeFieldEnd();
      }
    if (this.contactPhone != null)
      if (isSetContactPhone()) {
        oprot.writeFieldBegin(CONTACT_PHONE_FIELD_DESC);
        oprot.writeString(this.contactPhone);
        oprot.writeFieldEnd();
      }
    if (this.shippingAddr != null)
      if (isSetShippingAddr()) {
        oprot.writeFieldBegin(SHIPPING_ADDR_FIELD_DESC);
        this.shippingAddr.write(oprot);
        oprot.writeFieldEnd();
      }
    if (this.orderShipments != null)
      if (isSetOrderShipments()) {
        oprot.writeFieldBegin(ORDER_SHIPMENTS_FIELD_DESC);
        {
          oprot.writeListBegin(new TList(TType.STRUCT, this.orderShipments.size()));
          for (OrderShipment shipment : this.orderShipments)
          {
            shipment.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    if (this.currency != null)
      if (isSetCurrency()) {
        oprot.writeFieldBegin(CURRENCY_FIELD_DESC);
        oprot.writeString(this.currency);
        oprot.writeFieldEnd();
      }
    if (isSetBaseCost()) {
      oprot.writeFieldBegin(BASE_COST_FIELD_DESC);
      oprot.writeI32(this.baseCost);
      oprot.writeFieldEnd();
    }
    if (isSetShippingCost()) {
      oprot.writeFieldBegin(SHIPPING_COST_FIELD_DESC);
      oprot.writeI32(this.shippingCost);
      oprot.writeFieldEnd();
    }
    if (isSetTaxCost()) {
      oprot.writeFieldBegin(TAX_COST_FIELD_DESC);
      oprot.writeI32(this.taxCost);
      oprot.writeFieldEnd();
    }
    if (isSetCashOnDeliveryCost()) {
      oprot.writeFieldBegin(CASH_ON_DELIVERY_COST_FIELD_DESC);
      oprot.writeI32(this.cashOnDeliveryCost);
      oprot.writeFieldEnd();
    }
    if (this.commerceServiceType != null)
      if (isSetCommerceServiceType()) {
        oprot.writeFieldBegin(COMMERCE_SERVICE_TYPE_FIELD_DESC);
        oprot.writeI32(this.commerceServiceType.getValue());
        oprot.writeFieldEnd();
      }
    if (this.fulfillmentServiceType != null)
      if (isSetFulfillmentServiceType()) {
        oprot.writeFieldBegin(FULFILLMENT_SERVICE_TYPE_FIELD_DESC);
        oprot.writeI32(this.fulfillmentServiceType.getValue());
        oprot.writeFieldEnd();
      }
    if (this.errorCode != null)
      if (isSetErrorCode()) {
        oprot.writeFieldBegin(ERROR_CODE_FIELD_DESC);
        oprot.writeI32(this.errorCode.getValue());
        oprot.writeFieldEnd();
      }
    if (this.errorReason != null)
      if (isSetErrorReason()) {
        oprot.writeFieldBegin(ERROR_REASON_FIELD_DESC);
        oprot.writeString(this.errorReason);
        oprot.writeFieldEnd();
      }
    if (this.marketCountry != null)
      if (isSetMarketCountry()) {
        oprot.writeFieldBegin(MARKET_COUNTRY_FIELD_DESC);
        oprot.writeString(this.marketCountry);
        oprot.writeFieldEnd();
      }
    // totalCost, id 20, is written here between the market country and the display strings, out of
    // numeric order. This does not affect decoding by read.
    if (isSetTotalCost()) {
      oprot.writeFieldBegin(TOTAL_COST_FIELD_DESC);
      oprot.writeI32(this.totalCost);
      oprot.writeFieldEnd();
    }
    if (this.displayBaseCost != null)
      if (isSetDisplayBaseCost()) {
        oprot.writeFieldBegin(DISPLAY_BASE_COST_FIELD_DESC);
        oprot.writeString(this.displayBaseCost);
        oprot.writeFieldEnd();
      }
    if (this.displayShippingCost != null)
      if (isSetDisplayShippingCost()) {
        oprot.writeFieldBegin(DISPLAY_SHIPPING_COST_FIELD_DESC);
        oprot.writeString(this.displayShippingCost);
        oprot.writeFieldEnd();
      }
    if (this.displayTaxCost != null)
      if (isSetDisplayTaxCost()) {
        oprot.writeFieldBegin(DISPLAY_TAX_COST_FIELD_DESC);
        oprot.writeString(this.displayTaxCost);
        oprot.writeFieldEnd();
      }
    if (this.displayCodCost != null)
      if (isSetDisplayCodCost()) {
        oprot.writeFieldBegin(DISPLAY_COD_COST_FIELD_DESC);
        oprot.writeString(this.displayCodCost);
        oprot.writeFieldEnd();
      }
    if (this.displayTotalCost != null)
      if (isSetDisplayTotalCost()) {
        oprot.writeFieldBegin(DISPLAY_TOTAL_COST_FIELD_DESC);
        oprot.writeString(this.displayTotalCost);
        oprot.writeFieldEnd();
      }
    if (isSetImportCost()) {
      oprot.writeFieldBegin(IMPORT_COST_FIELD_DESC);
      oprot.writeI32(this.importCost);
      oprot.writeFieldEnd();
    }
    if (this.displayImportCost != null)
      if (isSetDisplayImportCost()) {
        oprot.writeFieldBegin(DISPLAY_IMPORT_COST_FIELD_DESC);
        oprot.writeString(this.displayImportCost);
        oprot.writeFieldEnd();
      }
    if (isSetTaxRate()) {
      oprot.writeFieldBegin(TAX_RATE_FIELD_DESC);
      oprot.writeI32(this.taxRate);
      oprot.writeFieldEnd();
    }
    // paymentMethod, id 29, is written after taxRate, id 28, and before businessTaxId, id 30.
    if (this.paymentMethod != null)
      if (isSetPaymentMethod()) {
        oprot.writeFieldBegin(PAYMENT_METHOD_FIELD_DESC);
        this.paymentMethod.write(oprot);
        oprot.writeFieldEnd();
      }
    if (this.businessTaxId != null)
      if (isSetBusinessTaxId()) {
        oprot.writeFieldBegin(BUSINESS_TAX_ID_FIELD_DESC);
        oprot.writeString(this.businessTaxId);
        oprot.writeFieldEnd();
      }
    if (this.parentOrderId != null)
      if (isSetParentOrderId()) {
        oprot.writeFieldBegin(PARENT_ORDER_ID_FIELD_DESC);
        oprot.writeString(this.parentOrderId);
        oprot.writeFieldEnd();
      }
    if (this.childOrderIds != null)
      if (isSetChildOrderIds()) {
        oprot.writeFieldBegin(CHILD_ORDER_IDS_FIELD_DESC);
        {
          // Child ids are announced as STRING elements and written one by one with writeString.
          oprot.writeListBegin(new TList(TType.STRING, this.childOrderIds.size()));
          for (String childOrderId : this.childOrderIds)
          {
            oprot.writeString(childOrderId);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    if (this.taxType != null)
      if (isSetTaxType()) {
        oprot.writeFieldBegin(TAX_TYPE_FIELD_DESC);
        oprot.writeI32(this.taxType.getValue());
        oprot.writeFieldEnd();
      }
    if (isSetImportDutyCalculated()) {
      oprot.writeFieldBegin(IMPORT_DUTY_CALCULATED_FIELD_DESC);
      // Booleans are written with writeBool only when their flag is raised, so an unset flag omits
      // the field and an explicit false is written.
      oprot.writeBool(this.importDutyCalculated);
      oprot.writeFieldEnd();
    }
    if (isSetTaxCalculated()) {
      oprot.writeFieldBegin(TAX_CALCULATED_FIELD_DESC);
      oprot.writeBool(this.taxCalculated);
      oprot.writeFieldEnd();
    }
    if (this.shippingSLA != null)
      if (isSetShippingSLA()) {
        oprot.writeFieldBegin(SHIPPING_SLA_FIELD_DESC);
        this.shippingSLA.write(oprot);
        oprot.writeFieldEnd();
      }
    if (isSetItemAvailabilityDate()) {
      oprot.writeFieldBegin(ITEM_AVAILABILITY_DATE_FIELD_DESC);
      oprot.writeI64(this.itemAvailabilityDate);
      oprot.writeFieldEnd();
    }
    // The subtotal display strings are written last, matching their position as the highest ids.
    if (this.displaySubtotalNontaxableCost != null)
      if (isSetDisplaySubtotalNontaxableCost()) {
        oprot.writeFieldBegin(DISPLAY_SUBTOTAL_NONTAXABLE_COST_FIELD_DESC);
        oprot.writeString(this.displaySubtotalNontaxableCost);
        oprot.writeFieldEnd();
      }
    if (this.displaySubtotalTaxableCost != null)
      if (isSetDisplaySubtotalTaxableCost()) {
        oprot.writeFieldBegin(DISPLAY_SUBTOTAL_TAXABLE_COST_FIELD_DESC);
        oprot.writeString(this.displaySubtotalTaxableCost);
        oprot.writeFieldEnd();
      }
    // Writes the stop marker that ends read's loop. Without it, a reader would go on consuming
    // bytes that belong to whatever follows.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Builds an independent Order from another one. Presence flags are copied wholesale, primitives
   * are copied by value, and lists are rebuilt so that adding to or removing from one order's
   * lists does not affect the other.
   */
  public Order(Order other) {
    // The field initializer has already created an 11-slot array by the time this runs, so its
    // length sizes the new array, and the source flags are then copied over in one step.
    __isset_vector = new boolean[__isset_vector.length];
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.isSetOrderId()) {
      this.orderId = other.orderId;
    }
    // Primitives are copied whether or not they are present. Presence comes from the flags copied
    // above, so a hidden stale value stays hidden in the copy.
    this.createDate = other.createDate;
    if (other.isSetOrderType()) {
      this.orderType = other.orderType;
    }
    if (other.isSetOrderStatus()) {
      this.orderStatus = other.orderStatus;
    }
    if (other.isSetOrderItems()) {
      // Builds a new list and passes each element through OrderItem's copy constructor, so the
      // copy's list holds its own element objects.
      List<OrderItem> __this__orderItems = new ArrayList<OrderItem>();
      for (OrderItem other_element : other.orderItems) {
        __this__orderItems.add(new OrderItem(other_element));
      }
      this.orderItems = __this__orderItems;
    }
    if (other.isSetContactEmail()) {
      this.contactEmail = other.contactEmail;
    }
    if (other.isSetContactPhone()) {
      this.contactPhone = other.contactPhone;
    }
    if (other.isSetShippingAddr()) {
      // The nested address goes through its copy constructor, and the nested payment method and
      // SLA below are handled the same way.
      this.shippingAddr = new UserAddress(other.shippingAddr);
    }
    if (other.isSetPaymentMethod()) {
      this.paymentMethod = new PaymentMethod(other.paymentMethod);
    }
    if (other.isSetOrderShipments()) {
      List<OrderShipment> __this__orderShipments = new ArrayList<OrderShipment>();
      for (OrderShipment other_element : other.orderShipments) {
        __this__orderShipments.add(new OrderShipment(other_element));
      }
      this.orderShipments = __this__orderShipments;
    }
    if (other.isSetCurrency()) {
      this.currency = other.currency;
    }
    // All seven int costs are copied unconditionally. Their presence is already settled by the
    // array copy.
    this.baseCost = other.baseCost;
    this.shippingCost = other.shippingCost;
    this.taxCost = other.taxCost;
    this.taxRate = other.taxRate;
    this.cashOnDeliveryCost = other.cashOnDeliveryCost;
    this.importCost = other.importCost;
    this.totalCost = other.totalCost;
    if (other.isSetCommerceServiceType()) {
      this.commerceServiceType = other.commerceServiceType;
    }
    if (other.isSetFulfillmentServiceType()) {
      this.fulfillmentServiceType = other.fulfillmentServiceType;
    }
    if (other.isSetErrorCode()) {
      this.errorCode = other.errorCode;
    }
    if (other.isSetErrorReason()) {
      this.errorReason = other.errorReason;
    }
    if (other.isSetMarketCountry()) {
      this.marketCountry = other.marketCountry;
    }
    if (other.isSetDisplayBaseCost()) {
      this.displayBaseCost = other.displayBaseCost;
    }
    if (other.isSetDisplaySubtotalNontaxableCost()) {
      this.displaySubtotalNontaxableCost = other.displaySubtotalNontaxableCost;
    }
    if (other.isSetDisplaySubtotalTaxableCost()) {
      this.displaySubtotalTaxableCost = other.displaySubtotalTaxableCost;
    }
    if (other.isSetDisplayShippingCost()) {
      this.displayShippingCost = other.displayShippingCost;
    }
    if (other.isSetDisplayTaxCost()) {
      this.displayTaxCost = other.displayTaxCost;
    }
    if (other.isSetDisplayCodCost()) {
      this.displayCodCost = other.displayCodCost;
    }
    if (other.isSetDisplayImportCost()) {
      this.displayImportCost = other.displayImportCost;
    }
    if (other.isSetDisplayTotalCost()) {
      this.displayTotalCost = other.displayTotalCost;
    }
    if (other.isSetBusinessTaxId()) {
      this.businessTaxId = other.businessTaxId;
    }
    if (other.isSetParentOrderId()) {
      this.parentOrderId = other.parentOrderId;
    }
    if (other.isSetChildOrderIds()) {
      // Builds a new list of the same strings. Strings are immutable, so sharing the element
      // objects does not link the two orders.
      List<String> __this__childOrderIds = new ArrayList<String>();
      for (String other_element : other.childOrderIds) {
        __this__childOrderIds.add(other_element);
      }
      this.childOrderIds = __this__childOrderIds;
    }
    if (other.isSetTaxType()) {
      this.taxType = other.taxType;
    }
    // Both booleans are copied as values, and their presence comes from flags 8 and 9 copied
    // earlier.
    this.importDutyCalculated = other.importDutyCalculated;
    this.taxCalculated = other.taxCalculated;
    if (other.isSetShippingSLA()) {
      this.shippingSLA = new ShippingSLA(other.shippingSLA);
    }
    this.itemAvailabilityDate = other.itemAvailabilityDate;
  }

  /**
   * The struct descriptor passed to writeStructBegin, named after the struct.
   */
  public static final TStruct STRUCT_DESC = new TStruct("Order");
  /**
   * Each descriptor pairs a wire name and type with the numeric id that read's switch matches on.
   * Changing an id here without changing the matching case in read would make written fields
   * unreadable by this class.
   */
  public static final TField ORDER_ID_FIELD_DESC = new TField("orderId", TType.STRING, (short)1);
  public static final TField CREATE_DATE_FIELD_DESC = new TField("createDate", TType.I64, (short)2);
  public static final TField ORDER_TYPE_FIELD_DESC = new TField("orderType", TType.I32, (short)3);
  public static final TField ORDER_STATUS_FIELD_DESC = new TField("orderStatus", TType.I32, (short)4);
  public static final TField ORDER_ITEMS_FIELD_DESC = new TField("orderItems", TType.LIST, (short)5);
  public static final TField CONTACT_EMAIL_FIELD_DESC = new TField("contactEmail", TType.STRING, (short)6);
  public static final TField CONTACT_PHONE_FIELD_DESC = new TField("contactPhone", TType.STRING, (short)7);
  public static final TField SHIPPING_ADDR_FIELD_DESC = new TField("shippingAddr", TType.STRUCT, (short)8);
  /**
   * Declared beside shippingAddr but carrying id 29. Its wire id and its position in the class are
   * unrelated.
   */
  public static final TField PAYMENT_METHOD_FIELD_DESC = new TField("paymentMethod", TType.STRUCT, (short)29);
  public static final TField ORDER_SHIPMENTS_FIELD_DESC = new TField("orderShipments", TType.LIST, (short)9);
  public static final TField CURRENCY_FIELD_DESC = new TField("currency", TType.STRING, (short)10);
  public static final TField BASE_COST_FIELD_DESC = new TField("baseCost", TType.I32, (short)11);
  public static final TField SHIPPING_COST_FIELD_DESC = new TField("shippingCost", TType.I32, (short)12);
  public static final TField TAX_COST_FIELD_DESC = new TField("taxCost", TType.I32, (short)13);
  /**
   * taxRate's id 28 places it among the later additions on the wire, while its presence slot, 4,
   * sits among the other costs.
   */
  public static final TField TAX_RATE_FIELD_DESC = new TField("taxRate", TType.I32, (short)28);
  public static final TField CASH_ON_DELIVERY_COST_FIELD_DESC = new TField("cashOnDeliveryCost", TType.I32, (short)14);
  public static final TField IMPORT_COST_FIELD_DESC = new TField("importCost", TType.I32, (short)26);
  public static final TField TOTAL_COST_FIELD_DESC = new TField("totalCost", TType.I32, (short)20);
  public static final TField COMMERCE_SERVICE_TYPE_FIELD_DESC = new TField("commerceServiceType", TType.I32, (short)15);
  public static final TField FULFILLMENT_SERVICE_TYPE_FIELD_DESC = new TField("fulfillmentServiceType", TType.I32, (short)16);
  public static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short)17);
  public static final TField ERROR_REASON_FIELD_DESC = new TField("errorReason", TType.STRING, (short)18);
  public static final TField MARKET_COUNTRY_FIELD_DESC = new TField("marketCountry", TType.STRING, (short)19);
  public static final TField DISPLAY_BASE_COST_FIELD_DESC = new TField("displayBaseCost", TType.STRING, (short)21);
  /**
   * The nontaxable and taxable subtotal strings use ids 38 and 39, the two highest in the struct.
   */
  public static final TField DISPLAY_SUBTOTAL_NONTAXABLE_COST_FIELD_DESC = new TField("displaySubtotalNontaxableCost", TType.STRING, (short)38);
  public static final TField DISPLAY_SUBTOTAL_TAXABLE_COST_FIELD_DESC = new TField("displaySubtotalTaxableCost", TType.STRING, (short)39);
  public static final TField DISPLAY_SHIPPING_COST_FIELD_DESC = new TField("displayShippingCost", TType.STRING, (short)22);
  public static final TField DISPLAY_TAX_COST_FIELD_DESC = new TField("displayTaxCost", TType.STRING, (short)23);
  public static final TField DISPLAY_COD_COST_FIELD_DESC = new TField("displayCodCost", TType.STRING, (short)24);
  public static final TField DISPLAY_IMPORT_COST_FIELD_DESC = new TField("displayImportCost", TType.STRING, (short)27);
  public static final TField DISPLAY_TOTAL_COST_FIELD_DESC = new TField("displayTotalCost", TType.STRING, (short)25);
  public static final TField BUSINESS_TAX_ID_FIELD_DESC = new TField("businessTaxId", TType.STRING, (short)30);
  public static final TField PARENT_ORDER_ID_FIELD_DESC = new TField("parentOrderId", TType.STRING, (short)31);
  /**
   * The LIST type here is the field's type. The element type, STRING, is given separately in the
   * list header that write emits.
   */
  public static final TField CHILD_ORDER_IDS_FIELD_DESC = new TField("childOrderIds", TType.LIST, (short)32);
  public static final TField TAX_TYPE_FIELD_DESC = new TField("taxType", TType.I32, (short)33);
  public static final TField IMPORT_DUTY_CALCULATED_FIELD_DESC = new TField("importDutyCalculated", TType.BOOL, (short)34);
  public static final TField TAX_CALCULATED_FIELD_DESC = new TField("taxCalculated", TType.BOOL, (short)35);
  public static final TField SHIPPING_SLA_FIELD_DESC = new TField("shippingSLA", TType.STRUCT, (short)36);
  /**
   * The last primitive field, written as I64 with id 37. Its presence uses slot 10, the final
   * index of the isset array.
   */
  public static final TField ITEM_AVAILABILITY_DATE_FIELD_DESC = new TField("itemAvailabilityDate", TType.I64, (short)37);

}
