/*
 * A Thrift enum of three privilege levels with wire values 1 to 3, converted from an int by
 * findByValue.
 */
package com.evernote.edam.space;

import com.evernote.thrift.TEnum;

/**
 * Privilege of a workspace member. READ is the lowest and EDIT_AND_MANAGE the highest of the
 * three levels the members list shows in its permission spinner (position = value - 1).
 */
public enum WorkspacePrivilegeLevel implements TEnum {
  READ(1),
  EDIT(2),
  EDIT_AND_MANAGE(3);

  private final int value;

  private WorkspacePrivilegeLevel(int value) {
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
  public static WorkspacePrivilegeLevel findByValue(int value) { 
    // Values outside 1 to 3, including 0, return null rather than throwing, so callers must check
    // the result before using it.
    switch (value) {
      case 1:
        return READ;
      case 2:
        return EDIT;
      case 3:
        return EDIT_AND_MANAGE;
      default:
        return null;
    }
  }
}
