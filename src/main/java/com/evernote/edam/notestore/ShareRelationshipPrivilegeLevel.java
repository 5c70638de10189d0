/*
 * Maps the four share privilege levels to the integers 1 to 4 used on the wire, in both
 * directions: getValue gives a constant's number and findByValue turns a number back into its
 * constant.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TEnum;

/**
 * Privilege of a notebook share, from the lowest to the highest.
 */
public enum ShareRelationshipPrivilegeLevel implements TEnum {
  READ_NOTEBOOK(1),
  READ_NOTEBOOK_PLUS_ACTIVITY(2),
  MODIFY_NOTEBOOK_PLUS_ACTIVITY(3),
  FULL_ACCESS(4);

  private final int value;

  private ShareRelationshipPrivilegeLevel(int value) {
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
  public static ShareRelationshipPrivilegeLevel findByValue(int value) { 
    // Any number outside 1 to 4, such as 0 or 5, yields null, so callers must check the result
    // before use.
    switch (value) {
      case 1:
        return READ_NOTEBOOK;
      case 2:
        return READ_NOTEBOOK_PLUS_ACTIVITY;
      case 3:
        return MODIFY_NOTEBOOK_PLUS_ACTIVITY;
      case 4:
        return FULL_ACCESS;
      default:
        return null;
    }
  }
}
