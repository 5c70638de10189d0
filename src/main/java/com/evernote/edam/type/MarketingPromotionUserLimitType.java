/*
 * Thrift enum for which users a promotion limit covers, converting constants to their wire
 * integers with getValue and back with findByValue.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * Which users a marketing promotion limit applies to.
 * No constant is used by this client, so findByValue returns null for every value.
 */
public enum MarketingPromotionUserLimitType implements TEnum {
  /**
   * The semicolon ends an empty constant list, which Java needs before any field or method in an
   * enum body.
   */
  ;

  /**
   * The integer each constant would be written as, fixed by the constructor.
   */
  private final int value;

  private MarketingPromotionUserLimitType(int value) {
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
  public static MarketingPromotionUserLimitType findByValue(int value) { 
    switch (value) {
      default:
        return null;
    }
  }
}
