package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

public enum MarketingPromotionStatus implements TEnum {
  NOT_START(1),
  WARM_UP(2),
  PROCESSING(3),
  ENDED(4),
  SUCCESS(5),
  FAILED(6),
  INVALID(7);

  private final int value;

  private MarketingPromotionStatus(int value) {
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
  public static MarketingPromotionStatus findByValue(int value) { 
    // These numbers are the wire values. Anything outside 1 to 7 yields null, and renumbering a
    // constant changes what peers decode.
    switch (value) {
      case 1:
        return NOT_START;
      case 2:
        return WARM_UP;
      case 3:
        return PROCESSING;
      case 4:
        return ENDED;
      case 5:
        return SUCCESS;
      case 6:
        return FAILED;
      case 7:
        return INVALID;
      default:
        return null;
    }
  }
}
