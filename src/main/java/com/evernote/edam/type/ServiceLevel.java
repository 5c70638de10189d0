/*
 * Maps each account tier to the fixed integer code it carries over Thrift. getValue gives the code
 * to write, and findByValue turns a code that was read back into a constant.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * Account tiers. BASIC through PRO rise in value (BUSINESS sits between PREMIUM and PRO, and
 * tier views skip it); PLUS_MINUS is treated like BASIC.
 */
public enum ServiceLevel implements TEnum {
  BASIC(1),
  PLUS(2),
  PREMIUM(3),
  BUSINESS(4),
  PRO(5),
  PLUS_MINUS(6);

  private final int value;

  private ServiceLevel(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  public static ServiceLevel findByValue(int value) { 
    // Codes are matched exactly, not by range. Anything outside 1 to 6, such as 0 or 7, yields
    // null, so callers must handle an unknown tier.
    switch (value) {
      case 1:
        return BASIC;
      case 2:
        return PLUS;
      case 3:
        return PREMIUM;
      case 4:
        return BUSINESS;
      case 5:
        return PRO;
      case 6:
        return PLUS_MINUS;
      default:
        return null;
    }
  }
}
