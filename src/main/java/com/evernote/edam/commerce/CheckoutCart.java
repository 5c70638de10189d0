/*
 * Carries checkout data: a 64-bit cart version id, three strings for request country, request
 * language and market country, a nested CheckoutCost, lists of CheckoutSegment and
 * EDAMMarketException, and a map from string keys to EDAMMarketErrorCode. Every field is optional.
 * The object fields mark presence by being non-null, and the one primitive uses a flag in
 * __isset_vector. read walks a Thrift stream field by field and hands nested structs to their own
 * read. write emits only present fields, in id order, followed by a stop marker.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckoutCart implements TBase<CheckoutCart> {

  public static final TStruct STRUCT_DESC = new TStruct("CheckoutCart");

  /**
   * Field ids 1 to 8 here must match the case labels in read, because read dispatches only on id
   * and wire type.
   */
  public static final TField CART_VERSION_ID_FIELD_DESC = new TField("cartVersionId", TType.I64, (short) 1);
  public static final TField REQUEST_COUNTRY_FIELD_DESC = new TField("requestCountry", TType.STRING, (short) 2);
  public static final TField REQUEST_LANGUAGE_FIELD_DESC = new TField("requestLanguage", TType.STRING, (short) 3);
  public static final TField MARKET_COUNTRY_FIELD_DESC = new TField("marketCountry", TType.STRING, (short) 4);
  public static final TField CHECKOUT_COST_FIELD_DESC = new TField("checkoutCost", TType.STRUCT, (short) 5);
  public static final TField CHECKOUT_SEGMENTS_FIELD_DESC = new TField("checkoutSegments", TType.LIST, (short) 6);
  public static final TField VALIDATION_ERRORS_FIELD_DESC = new TField("validationErrors", TType.LIST, (short) 7);
  public static final TField REMOVED_ITEMS_FIELD_DESC = new TField("removedItems", TType.MAP, (short) 8);

  private long cartVersionId;
  private String requestCountry;
  private String requestLanguage;
  private String marketCountry;
  private CheckoutCost checkoutCost;
  private List<CheckoutSegment> checkoutSegments;
  private List<EDAMMarketException> validationErrors;
  /**
   * After read, a value in this map may be null when findByValue returned null for the received
   * integer.
   */
  private Map<String,EDAMMarketErrorCode> removedItems;

  public static final int __CARTVERSIONID_ISSET_ID = 0;
  /**
   * Only cartVersionId needs a flag, since it is the sole primitive field; the other fields use
   * null for absent.
   */
  private boolean[] __isset_vector = new boolean[1];

  public CheckoutCart() {
  }

  public CheckoutCart(CheckoutCart other) {
    // Copying the flags first keeps the presence of cartVersionId in step with the source; the
    // long itself is copied whether set or not.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.cartVersionId = other.cartVersionId;
    if (other.isSetRequestCountry()) {
      this.requestCountry = other.requestCountry;
    }
    if (other.isSetRequestLanguage()) {
      this.requestLanguage = other.requestLanguage;
    }
    if (other.isSetMarketCountry()) {
      this.marketCountry = other.marketCountry;
    }
    if (other.isSetCheckoutCost()) {
      // Nested structs and list elements are rebuilt through their own copy constructors. The new
      // cart therefore holds new CheckoutCost and element objects rather than the source's
      // references.
      this.checkoutCost = new CheckoutCost(other.checkoutCost);
    }
    if (other.isSetCheckoutSegments()) {
      List<CheckoutSegment> copiedSegments = new ArrayList<CheckoutSegment>();
      for (CheckoutSegment segment : other.checkoutSegments) {
        copiedSegments.add(new CheckoutSegment(segment));
      }
      this.checkoutSegments = copiedSegments;
    }
    if (other.isSetValidationErrors()) {
      List<EDAMMarketException> copiedErrors = new ArrayList<EDAMMarketException>();
      for (EDAMMarketException error : other.validationErrors) {
        copiedErrors.add(new EDAMMarketException(error));
      }
      this.validationErrors = copiedErrors;
    }
    if (other.isSetRemovedItems()) {
      // The map itself is a new HashMap, but its keys and error code values are placed into it by
      // reference.
      Map<String,EDAMMarketErrorCode> copiedItems = new HashMap<String,EDAMMarketErrorCode>();
      for (Map.Entry<String, EDAMMarketErrorCode> entry : other.removedItems.entrySet()) {
        copiedItems.put(entry.getKey(), entry.getValue());
      }
      this.removedItems = copiedItems;
    }
  }

  public long getCartVersionId() {
    return this.cartVersionId;
  }

  public void setCartVersionId(long cartVersionId) {
    this.cartVersionId = cartVersionId;
    // Raising the flag is what makes write and equals consider the id, even when it is 0.
    setCartVersionIdIsSet(true);
  }

  // Returns true if field cartVersionId is set (has been asigned a value) and false otherwise
  public boolean isSetCartVersionId() {
    return __isset_vector[__CARTVERSIONID_ISSET_ID];
  }

  public void setCartVersionIdIsSet(boolean value) {
    // Passing false clears presence but keeps the stored long, so getCartVersionId still returns
    // the old number.
    __isset_vector[__CARTVERSIONID_ISSET_ID] = value;
  }

  public String getRequestCountry() {
    return this.requestCountry;
  }

  public void setRequestCountry(String requestCountry) {
    this.requestCountry = requestCountry;
  }

  // Returns true if field requestCountry is set (has been asigned a value) and false otherwise
  public boolean isSetRequestCountry() {
    return this.requestCountry != null;
  }

  /**
   * Passing true is ignored: a string field counts as set only once it holds a non-null value, and
   * the same holds for every object field below.
   */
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

  // Returns true if field requestLanguage is set (has been asigned a value) and false otherwise
  public boolean isSetRequestLanguage() {
    return this.requestLanguage != null;
  }

  public void setRequestLanguageIsSet(boolean value) {
    if (!value) {
      this.requestLanguage = null;
    }
  }

  public String getMarketCountry() {
    return this.marketCountry;
  }

  public void setMarketCountry(String marketCountry) {
    this.marketCountry = marketCountry;
  }

  // Returns true if field marketCountry is set (has been asigned a value) and false otherwise
  public boolean isSetMarketCountry() {
    return this.marketCountry != null;
  }

  public void setMarketCountryIsSet(boolean value) {
    if (!value) {
      this.marketCountry = null;
    }
  }

  public CheckoutCost getCheckoutCost() {
    return this.checkoutCost;
  }

  public void setCheckoutCost(CheckoutCost checkoutCost) {
    this.checkoutCost = checkoutCost;
  }

  // Returns true if field checkoutCost is set (has been asigned a value) and false otherwise
  public boolean isSetCheckoutCost() {
    return this.checkoutCost != null;
  }

  public void setCheckoutCostIsSet(boolean value) {
    if (!value) {
      this.checkoutCost = null;
    }
  }

  public void addToCheckoutSegments(CheckoutSegment elem) {
    // The list is created on the first add, so adding one element also makes the field present and
    // written.
    if (this.checkoutSegments == null) {
      this.checkoutSegments = new ArrayList<CheckoutSegment>();
    }
    this.checkoutSegments.add(elem);
  }

  /**
   * Returns the live list, not a copy, so changes made through it show up in write and equals.
   */
  public List<CheckoutSegment> getCheckoutSegments() {
    return this.checkoutSegments;
  }

  public void setCheckoutSegments(List<CheckoutSegment> checkoutSegments) {
    this.checkoutSegments = checkoutSegments;
  }

  // Returns true if field checkoutSegments is set (has been asigned a value) and false otherwise
  public boolean isSetCheckoutSegments() {
    return this.checkoutSegments != null;
  }

  public void setCheckoutSegmentsIsSet(boolean value) {
    if (!value) {
      this.checkoutSegments = null;
    }
  }

  public void addToValidationErrors(EDAMMarketException elem) {
    if (this.validationErrors == null) {
      this.validationErrors = new ArrayList<EDAMMarketException>();
    }
    this.validationErrors.add(elem);
  }

  public List<EDAMMarketException> getValidationErrors() {
    return this.validationErrors;
  }

  public void setValidationErrors(List<EDAMMarketException> validationErrors) {
    this.validationErrors = validationErrors;
  }

  // Returns true if field validationErrors is set (has been asigned a value) and false otherwise
  public boolean isSetValidationErrors() {
    return this.validationErrors != null;
  }

  public void setValidationErrorsIsSet(boolean value) {
    if (!value) {
      this.validationErrors = null;
    }
  }

  /**
   * Created lazily like the lists. A null val is stored here and later left out by write.
   */
  public void putToRemovedItems(String key, EDAMMarketErrorCode val) {
    if (this.removedItems == null) {
      this.removedItems = new HashMap<String,EDAMMarketErrorCode>();
    }
    this.removedItems.put(key, val);
  }

  public Map<String,EDAMMarketErrorCode> getRemovedItems() {
    return this.removedItems;
  }

  public void setRemovedItems(Map<String,EDAMMarketErrorCode> removedItems) {
    this.removedItems = removedItems;
  }

  // Returns true if field removedItems is set (has been asigned a value) and false otherwise
  public boolean isSetRemovedItems() {
    return this.removedItems != null;
  }

  public void setRemovedItemsIsSet(boolean value) {
    if (!value) {
      this.removedItems = null;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof CheckoutCart)) {
      return false;
    }
    if (this == o) {
      return true;
    }
    CheckoutCart that = (CheckoutCart) o;

    boolean this_present_cartVersionId = true && this.isSetCartVersionId();
    boolean that_present_cartVersionId = true && that.isSetCartVersionId();
    if (this_present_cartVersionId || that_present_cartVersionId) {
      if (!(this_present_cartVersionId && that_present_cartVersionId)) {
        return false;
      }
      if (this.cartVersionId != that.cartVersionId) {
        return false;
      }
    }

    boolean this_present_requestCountry = true && this.isSetRequestCountry();
    boolean that_present_requestCountry = true && that.isSetRequestCountry();
    if (this_present_requestCountry || that_present_requestCountry) {
      if (!(this_present_requestCountry && that_present_requestCountry)) {
        return false;
      }
      if (!this.requestCountry.equals(that.requestCountry)) {
        return false;
      }
    }

    boolean this_present_requestLanguage = true && this.isSetRequestLanguage();
    boolean that_present_requestLanguage = true && that.isSetRequestLanguage();
    if (this_present_requestLanguage || that_present_requestLanguage) {
      if (!(this_present_requestLanguage && that_present_requestLanguage)) {
        return false;
      }
      if (!this.requestLanguage.equals(that.requestLanguage)) {
        return false;
      }
    }

    boolean this_present_marketCountry = true && this.isSetMarketCountry();
    boolean that_present_marketCountry = true && that.isSetMarketCountry();
    if (this_present_marketCountry || that_present_marketCountry) {
      if (!(this_present_marketCountry && that_present_marketCountry)) {
        return false;
      }
      if (!this.marketCountry.equals(that.marketCountry)) {
        return false;
      }
    }

    boolean this_present_checkoutCost = true && this.isSetCheckoutCost();
    boolean that_present_checkoutCost = true && that.isSetCheckoutCost();
    if (this_present_checkoutCost || that_present_checkoutCost) {
      if (!(this_present_checkoutCost && that_present_checkoutCost)) {
        return false;
      }
      if (!this.checkoutCost.equals(that.checkoutCost)) {
        return false;
      }
    }

    boolean this_present_checkoutSegments = true && this.isSetCheckoutSegments();
    boolean that_present_checkoutSegments = true && that.isSetCheckoutSegments();
    if (this_present_checkoutSegments || that_present_checkoutSegments) {
      if (!(this_present_checkoutSegments && that_present_checkoutSegments)) {
        return false;
      }
      if (!this.checkoutSegments.equals(that.checkoutSegments)) {
        return false;
      }
    }

    boolean this_present_validationErrors = true && this.isSetValidationErrors();
    boolean that_present_validationErrors = true && that.isSetValidationErrors();
    if (this_present_validationErrors || that_present_validationErrors) {
      if (!(this_present_validationErrors && that_present_validationErrors)) {
        return false;
      }
      if (!this.validationErrors.equals(that.validationErrors)) {
        return false;
      }
    }

    boolean this_present_removedItems = true && this.isSetRemovedItems();
    boolean that_present_removedItems = true && that.isSetRemovedItems();
    if (this_present_removedItems || that_present_removedItems) {
      if (!(this_present_removedItems && that_present_removedItems)) {
        return false;
      }
      if (!this.removedItems.equals(that.removedItems)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returns 0 for every instance, which stays consistent with equals whatever the fields hold.
    return 0;
  }

  /**
   * Loops until the STOP field, dispatching on id and checking the wire type of each field. Fields
   * not in the stream keep their current values, so reading into a fresh instance avoids mixing
   * old and new data.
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
          if (__field.type == TType.I64) {
            this.cartVersionId = iprot.readI64();
            setCartVersionIdIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          if (__field.type == TType.STRING) {
            this.requestCountry = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 3:
          if (__field.type == TType.STRING) {
            this.requestLanguage = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 4:
          if (__field.type == TType.STRING) {
            this.marketCountry = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 5:
          if (__field.type == TType.STRUCT) {
            // A new CheckoutCost replaces any earlier one and reads its own fields from the
            // stream.
            this.checkoutCost = new CheckoutCost();
            this.checkoutCost.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 6:
          if (__field.type == TType.LIST) {
            {
              TList segmentList = iprot.readListBegin();
              // The list header gives the element count up front, so the list is sized to it and
              // exactly that many CheckoutSegment structs are read. A count of 0 yields a present,
              // empty list.
              this.checkoutSegments = new ArrayList<CheckoutSegment>(segmentList.size);
              for (int i = 0; i < segmentList.size; ++i)
              {
                CheckoutSegment segment;
                segment = new CheckoutSegment();
                segment.read(iprot);
                this.checkoutSegments.add(segment);
              }
              iprot.readListEnd();
            }
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 7:
          if (__field.type == TType.LIST) {
            {
              TList errorList = iprot.readListBegin();
              // Uses the same pattern for errors: each element is a full struct read by its own
              // read method.
              this.validationErrors = new ArrayList<EDAMMarketException>(errorList.size);
              for (int i = 0; i < errorList.size; ++i)
              {
                EDAMMarketException error;
                error = new EDAMMarketException();
                error.read(iprot);
                this.validationErrors.add(error);
              }
              iprot.readListEnd();
            }
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 8:
          if (__field.type == TType.MAP) {
            {
              TMap itemMap = iprot.readMapBegin();
              // Capacity is twice the entry count, so the map fills without resizing under the
              // default 0.75 load factor. For 3 entries, capacity 6 rounds up to 8, whose
              // threshold of 6 exceeds 3.
              this.removedItems = new HashMap<String,EDAMMarketErrorCode>(2*itemMap.size);
              for (int i = 0; i < itemMap.size; ++i)
              {
                String key;
                EDAMMarketErrorCode val;
                key = iprot.readString();
                // Keys and values alternate on the wire. Each i32 goes through findByValue, and
                // whatever comes back, null included, is stored under its key.
                val = EDAMMarketErrorCode.findByValue(iprot.readI32());
                this.removedItems.put(key, val);
              }
              iprot.readMapEnd();
            }
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, __field.type);
          break;
      }
      // readFieldEnd runs for every field, whether it was read or skipped, which keeps the
      // protocol's field framing balanced.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Fields go out in id order 1 to 8, each only when its isSet check is true. An unset field is
   * therefore absent on the wire rather than sent as a default.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.isSetCartVersionId()) {
      oprot.writeFieldBegin(CART_VERSION_ID_FIELD_DESC);
      oprot.writeI64(this.cartVersionId);
      oprot.writeFieldEnd();
    }
    if (this.isSetRequestCountry()) {
      oprot.writeFieldBegin(REQUEST_COUNTRY_FIELD_DESC);
      oprot.writeString(this.requestCountry);
      oprot.writeFieldEnd();
    }
    if (this.isSetRequestLanguage()) {
      oprot.writeFieldBegin(REQUEST_LANGUAGE_FIELD_DESC);
      oprot.writeString(this.requestLanguage);
      oprot.writeFieldEnd();
    }
    if (this.isSetMarketCountry()) {
      oprot.writeFieldBegin(MARKET_COUNTRY_FIELD_DESC);
      oprot.writeString(this.marketCountry);
      oprot.writeFieldEnd();
    }
    if (this.isSetCheckoutCost()) {
      oprot.writeFieldBegin(CHECKOUT_COST_FIELD_DESC);
      this.checkoutCost.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.isSetCheckoutSegments()) {
      oprot.writeFieldBegin(CHECKOUT_SEGMENTS_FIELD_DESC);
      {
        // The list header carries the element type and size before the elements; read uses that
        // size to bound its loop.
        oprot.writeListBegin(new TList(TType.STRUCT, this.checkoutSegments.size()));
        for (CheckoutSegment segment : this.checkoutSegments)
        {
          segment.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (this.isSetValidationErrors()) {
      oprot.writeFieldBegin(VALIDATION_ERRORS_FIELD_DESC);
      {
        oprot.writeListBegin(new TList(TType.STRUCT, this.validationErrors.size()));
        for (EDAMMarketException error : this.validationErrors)
        {
          error.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (this.isSetRemovedItems()) {
      oprot.writeFieldBegin(REMOVED_ITEMS_FIELD_DESC);
      {
        // The map header declares string keys (11) and i32 values (8). Each error code goes out as
        // its integer value; a code this version does not know (null) is left out.
        int count = 0;
        // The header needs the count before any entry is written, so a first pass counts the
        // non-null values. For a map {a: code, b: null} the header says 1 and only a is written.
        // If this count and the entries written below disagreed, a reader would consume the wrong
        // number of pairs.
        for (EDAMMarketErrorCode value : this.removedItems.values())
        {
          if (value != null) {
            count++;
          }
        }
        oprot.writeMapBegin(new TMap(TType.STRING, TType.I32, count));
        for (Map.Entry<String, EDAMMarketErrorCode> entry : this.removedItems.entrySet())
        {
          // Must skip exactly the entries that were left out of the count above.
          if (entry.getValue() == null) {
            continue;
          }
          oprot.writeString(entry.getKey());
          oprot.writeI32(entry.getValue().getValue());
        }
        oprot.writeMapEnd();
      }
      oprot.writeFieldEnd();
    }
    // The stop marker ends the struct, and read's loop breaks on it.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
