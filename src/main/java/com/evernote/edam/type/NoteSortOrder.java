/*
 * Lists note sort orders with their integer wire values, and findByValue maps an integer back to a
 * constant.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * Orders in which a note search can return notes.
 */
public enum NoteSortOrder implements TEnum {
  UPDATED(1);

  private final int value;

  private NoteSortOrder(int value) {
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
  public static NoteSortOrder findByValue(int value) { 
    // Any value other than 1 yields null, so callers decoding input must check for it.
    switch (value) {
      case 1:
        return UPDATED;
      default:
        return null;
    }
  }
}
