/*
 * Maps recipient kinds to the integer codes used on the wire, with USER, value 1, as the only
 * kind.
 */
package com.evernote.edam.membership;

import com.evernote.thrift.TEnum;

/**
 * Kind of recipient of a membership or invitation.
 */
public enum RecipientType implements TEnum {
  USER(1);

  private final int value;

  private RecipientType(int value) {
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
  public static RecipientType findByValue(int value) { 
    // Any code other than 1, including 0, returns null instead of throwing.
    switch (value) {
      case 1:
        return USER;
      default:
        return null;
    }
  }
}
