/*
 * Maps five timing constants to the fixed integers 1 through 5 and back. getValue and findByValue
 * are the two directions of that mapping.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TEnum;

/**
 * When a tier selection display may be shown. Stored by value in the preferences.
 */
public enum TsdTiming implements TEnum {
  BEFORE_FLE(1),
  AFTER_FLE(2),
  IMMEDIATELY(3),
  SUITABLE(4),
  NOTE_CLOSE(5);

  private final int value;

  private TsdTiming(int value) {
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
  public static TsdTiming findByValue(int value) { 
    // findByValue round-trips with getValue, for example 4 and SUITABLE. A new constant needs a
    // matching case here, or its value decodes to null.
    switch (value) {
      case 1:
        return BEFORE_FLE;
      case 2:
        return AFTER_FLE;
      case 3:
        return IMMEDIATELY;
      case 4:
        return SUITABLE;
      case 5:
        return NOTE_CLOSE;
      default:
        return null;
    }
  }
}
