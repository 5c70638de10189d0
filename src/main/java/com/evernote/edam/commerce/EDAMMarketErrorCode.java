package com.evernote.edam.commerce;

import com.evernote.thrift.TEnum;

/**
 * Used to describe specific error conditions associated with an EDAMMarketException.
 * 
 */
public enum EDAMMarketErrorCode implements TEnum{
  /**
   * Unknown error.
   */
  UNKNOWN(1),
  
  /**
   * Cart validation failed.
   */
  INVALID_CART_CONTENT(10),
  
  /**
   * The available stock does not meet the requirement.
   */
  INSUFFICIENT_STOCK(11),
  
  /**
   * The order is too large.
   */
  ORDER_TOO_LARGE(12),
  
  /**
   * Shipping to the requested country is not supported.
   */
  UNSUPPORTED_SHIPPING_COUNTRY(13),
  
  /**
   * The ship-to address is invalid.
   */
  INVALID_ADDRESS(14),
  
  /**
   * The payment method is invalid.
   */
  INVALID_PAYMENT_METHOD(15),
  
  /**
   * The shipping method is not available.
   */
  UNAVAILABLE_SHIPPING_METHOD(16),
  
  /**
   * Checkout comment is invalid.
   */
  INVALID_CHECKOUT_COMMENT(17),
  
  /**
   * The cart is expired.
   */
  EXPIRED_CART(18),
  
  /**
   * The product is unknown.
   */
  UNKNOWN_PRODUCT(19),
  
  /**
   * The product is not valid for the current market.
   */
  INVALID_PRODUCT_FOR_MARKET(20),
  
  /**
   * The catalog definition is invalid.
   */
  INVALID_CATALOG_DEFINITION(21),
  
  /**
   * The provided cart version does not match.
   */
  MISMATCHED_CART_VERSION(22),
  
  /**
   * The requested cart item quantity is invalid.
   */
  INVALID_CART_ITEM_QUANTITY(23),
  
  /**
   * The shipping method in the cart is invalid.
   */
  INVALID_SHIPPING_METHOD(24),
  
  /**
   * The cart is empty and cannot be checked out.
   */
  EMPTY_CART(25),
  
  /**
   * The cart segment is invalid.
   */
  INVALID_CART_SEGMENT(26),

  /**
   * The business Tax Identification Number is invalid.
   */
  INVALID_BUSINESS_TIN(27),
  
  /**
   * The tax information is invalid.
   */
  INVALID_TAX_INFORMATION(28),
  
  /**
   * Unknown payment error.
   */
  PAYMENT_UNKNOWN_ERROR(30),
  
  /**
   * Payment error caused by the user's input.
   */
  PAYMENT_USER_ERROR(31),
  
  /**
   * Payment fraud error.
   */
  PAYMENT_FRAUD_ERROR(32),

  /**
   * Payment gateway error.
   */
  PAYMENT_GATEWAY_ERROR(33),
  
  /**
   * Payment acquirer error.
   */
  PAYMENT_ACQUIRER_ERROR(34),
  
  /**
   * Issuing bank errors.
   */
  PAYMENT_ISSUING_BANK_ERROR(35),
  
  /**
   * Payment is duplicated.
   */
  PAYMENT_DUPLICATE_ERROR(36),

  /**
   * Unknown fulfillment error.
   */
  FULFILLMENT_UNKNOWN_ERROR(50);
  
  /**
   * The integers are the wire codes, grouped as 10-28 for cart and checkout, 30-36 for payment and
   * 50 for fulfillment. Numbers 2-9, 29 and 37-49 have no constant, so renumbering or reusing them
   * breaks agreement with peers.
   */
  private final int value;

  private EDAMMarketErrorCode(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static EDAMMarketErrorCode findByValue(int value) { 
    // A code from a peer that is not listed here, such as 29, yields null rather than an
    // exception, so callers must handle a null error code.
    switch (value) {
      case 1:
        return UNKNOWN;
      case 10:
        return INVALID_CART_CONTENT;
      case 11:
        return INSUFFICIENT_STOCK;
      case 12:
        return ORDER_TOO_LARGE;
      case 13:
        return UNSUPPORTED_SHIPPING_COUNTRY;
      case 14:
        return INVALID_ADDRESS;
      case 15:
        return INVALID_PAYMENT_METHOD;
      case 16:
        return UNAVAILABLE_SHIPPING_METHOD;
      case 17:
        return INVALID_CHECKOUT_COMMENT;
      case 18:
        return EXPIRED_CART;
      case 19:
        return UNKNOWN_PRODUCT;
      case 20:
        return INVALID_PRODUCT_FOR_MARKET;
      case 21:
        return INVALID_CATALOG_DEFINITION;
      case 22:
        return MISMATCHED_CART_VERSION;
      case 23:
        return INVALID_CART_ITEM_QUANTITY;
      case 24:
        return INVALID_SHIPPING_METHOD;
      case 25:
        return EMPTY_CART;
      case 26:
        return INVALID_CART_SEGMENT;
      case 27:
        return INVALID_BUSINESS_TIN;
      case 28:
        return INVALID_TAX_INFORMATION;
      case 30:
        return PAYMENT_UNKNOWN_ERROR;
      case 31:
        return PAYMENT_USER_ERROR;
      case 32:
        return PAYMENT_FRAUD_ERROR;
      case 33:
        return PAYMENT_GATEWAY_ERROR;
      case 34:
        return PAYMENT_ACQUIRER_ERROR;
      case 35:
        return PAYMENT_ISSUING_BANK_ERROR;
      case 36:
        return PAYMENT_DUPLICATE_ERROR;
      case 50:
        return FULFILLMENT_UNKNOWN_ERROR;
      // Unlisted codes map to null, not to UNKNOWN. A caller that wants UNKNOWN as a fallback must
      // substitute it itself.
      default:
        return null;
    }
  }
}
