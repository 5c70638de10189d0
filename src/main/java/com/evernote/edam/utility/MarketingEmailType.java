/*
 * Pairs each marketing email kind with the integer used on the wire; getValue and findByValue
 * convert in opposite directions.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TEnum;

/**
 * Kind of marketing email the app may ask for.
 */
public enum MarketingEmailType implements TEnum {
  DESKTOP_UPSELL(1);

  private final int value;

  private MarketingEmailType(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }

  /**
   * Finds the constant with the given integer value.
   * @return null if the value is not found.
   */
  public static MarketingEmailType findByValue(int value) { 
    // Only 1 maps to a constant; any other integer, including 0 or a negative, returns null, so
    // callers must check the result before use.
    switch (value) {
      case 1:
        return DESKTOP_UPSELL;
      default:
        return null;
    }
  }
}
