/*
 * Maps the premium order status between its enum constant and the integer used on the wire.
 * getValue gives the number, and findByValue turns 1 back into NONE and returns null for any other
 * number.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * State of a premium order.
 */
public enum PremiumOrderStatus implements TEnum {
  NONE(1);

  private final int value;

  private PremiumOrderStatus(int value) {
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
  public static PremiumOrderStatus findByValue(int value) { 
    switch (value) {
      case 1:
        return NONE;
      default:
        return null;
    }
  }
}
