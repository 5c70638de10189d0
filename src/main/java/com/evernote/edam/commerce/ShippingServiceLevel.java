/*
 * Maps each shipping service level to the fixed integer code carried on the wire, and maps a code
 * back to its constant. The codes are not contiguous: 1 to 3 are used, then 10 to 14.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TEnum;

public enum ShippingServiceLevel implements TEnum {
  ONE_DAY_SHIPPING(1),
  TWO_DAY_SHIPPING(2),
  GROUND_SHIPPING(3),
  ECONOMY_INTL_SHIPPING(10),
  INTL_SHIPPING(11),
  PLUS_INTL_SHIPPING(12),
  PREMIUM_INTL_SHIPPING(13),
  FEDEX_INTL_ECONOMY(14);

  private final int value;

  private ShippingServiceLevel(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * Returns null for any code without a constant, such as 4 or 9, so callers must check the result
   * before using it.
   */
  public static ShippingServiceLevel findByValue(int value) {
    switch (value) {
      case 1:
        return ONE_DAY_SHIPPING;
      case 2:
        return TWO_DAY_SHIPPING;
      case 3:
        return GROUND_SHIPPING;
      case 10:
        return ECONOMY_INTL_SHIPPING;
      case 11:
        return INTL_SHIPPING;
      case 12:
        return PLUS_INTL_SHIPPING;
      case 13:
        return PREMIUM_INTL_SHIPPING;
      case 14:
        return FEDEX_INTL_ECONOMY;
      default:
        return null;
    }
  }
}
