package com.evernote.edam.utility;

import com.evernote.thrift.TEnum;

/**
 * Each constant carries the number sent on the wire; changing one breaks exchange with peers that
 * use the old numbers.
 */
public enum IncentiveType implements TEnum {
  GNOME_FIFTY_PERCENT_OFF(1),
  GNOME_TWENTY_FIVE_PERCENT_OFF(2),
  GNOME_FORTY_PERCENT_OFF(3),
  GNOME_TEN_PERCENT_OFF(4),
  GNOME_ONE_MONTH_TRIAL(5),
  GNOME_THREE_MONTHS_FREE(6),
  GNOME_SIX_MONTHS_FREE(7);

  private final int value;

  private IncentiveType(int value) {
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
  public static IncentiveType findByValue(int value) { 
    // Inverse of getValue; 0, negative numbers and numbers above 7 give null.
    switch (value) {
      case 1:
        return GNOME_FIFTY_PERCENT_OFF;
      case 2:
        return GNOME_TWENTY_FIVE_PERCENT_OFF;
      case 3:
        return GNOME_FORTY_PERCENT_OFF;
      case 4:
        return GNOME_TEN_PERCENT_OFF;
      case 5:
        return GNOME_ONE_MONTH_TRIAL;
      case 6:
        return GNOME_THREE_MONTHS_FREE;
      case 7:
        return GNOME_SIX_MONTHS_FREE;
      default:
        return null;
    }
  }
}
