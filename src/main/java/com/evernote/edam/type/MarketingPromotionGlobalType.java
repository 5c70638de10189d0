package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

public enum MarketingPromotionGlobalType implements TEnum {
  ENTRY(1);

  private final int value;

  private MarketingPromotionGlobalType(int value) {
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
  public static MarketingPromotionGlobalType findByValue(int value) { 
    // Any number but 1 yields null; read treats that as an unset type.
    switch (value) {
      case 1:
        return ENTRY;
      default:
        return null;
    }
  }
}
