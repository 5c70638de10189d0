package com.evernote.edam.commerce;

import com.evernote.thrift.TEnum;

/**
 * The time slots a customer may choose for Cash On Delivery.
 */
public enum CashOnDeliveryTimeRange implements TEnum {
  /**
   * These integers are the wire values. findByValue must map each one back, so renumbering changes
   * what peers decode.
   */
  RANGE_MORNING(1),
  RANGE_HOUR_12_TO_14(2),
  RANGE_HOUR_14_TO_16(3),
  RANGE_HOUR_16_TO_18(4),
  RANGE_HOUR_18_TO_20(5),
  RANGE_HOUR_20_TO_21(6);

  private final int value;

  private CashOnDeliveryTimeRange(int value) {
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
  public static CashOnDeliveryTimeRange findByValue(int value) { 
    // Any value outside 1 to 6, such as 0 or 7, yields null rather than an exception.
    switch (value) {
      case 1:
        return RANGE_MORNING;
      case 2:
        return RANGE_HOUR_12_TO_14;
      case 3:
        return RANGE_HOUR_14_TO_16;
      case 4:
        return RANGE_HOUR_16_TO_18;
      case 5:
        return RANGE_HOUR_18_TO_20;
      case 6:
        return RANGE_HOUR_20_TO_21;
      default:
        return null;
    }
  }
}
