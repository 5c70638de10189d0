package com.evernote.edam.commerce;

import com.evernote.thrift.TEnum;

/**
 * Type of a commerce service.
 */
public enum CommerceServiceType implements TEnum{

  /**
   * The integers are the wire encoding, so renumbering breaks exchange with peers. No constant
   * uses 5.
   */
  ADYEN_CREDITCARD(1),
  
  CASH_ON_DELIVERY(2),
  
  REPLACEMENT(3),
  
  ADYEN_ALIPAY_REDIRECT(4),
  
  ADYEN_IDEAL(6),
  
  ADYEN_GIROPAY(7),
  
  ADYEN_SOFORT(8),
  
  ALIPAY_DIRECT(9),
  ;

  private final int value;

  private CommerceServiceType(int value) {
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
  public static CommerceServiceType findByValue(int value) { 
    switch (value) {
      case 1:
        return ADYEN_CREDITCARD;
      case 2:
        return CASH_ON_DELIVERY;
      case 3:
        return REPLACEMENT;
      case 4:
        return ADYEN_ALIPAY_REDIRECT;
      case 6:
        return ADYEN_IDEAL;
      case 7:
        return ADYEN_GIROPAY;
      case 8:
        return ADYEN_SOFORT;
      case 9:
        return ALIPAY_DIRECT;
      // Unlisted values, including 5, 0 and negatives, map to null.
      default:
        return null;
    }
  }
}
